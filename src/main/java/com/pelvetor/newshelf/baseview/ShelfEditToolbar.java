/*
 * Connects six buttons in the given view to a ToolbarListener and animates them. The setting
 * button slides sideways in showToolbar, while the other five slide vertically in a staggered
 * sequence in toggleButtons. The shared flag `expanded` decides each toggle's direction and flips
 * only when the last button's animation ends. Construct it with the inflated view first, then call
 * setListener, because clicks are dropped while no listener is set.
 */
package com.pelvetor.newshelf.baseview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.pelvetor.comtools.EndAnimationListener;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.newshelf.listener.ToolbarListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ShelfEditToolbar implements View.OnClickListener {
	public Button setting;
	public Button selectAll;
	public Button inverse;
	public Button important;
	public Button delete;
	public Button move;
	/**
	 * Flipped only at the end of the last toggle animation, so a toggleButtons call made while
	 * buttons are still moving still sees the old value and picks the same direction again.
	 */
	public boolean expanded = false;
	ToolbarListener listener = null;
	int duration = 350;
	int startOffset = 40;
	/**
	 * All zero, so the toggle animations move only vertically.
	 */
	int[] fromX = {AppUtils.dpToPx(0f), AppUtils.dpToPx(0f), AppUtils.dpToPx(0f), AppUtils.dpToPx(0f), AppUtils.dpToPx(0f)};
	/**
	 * Indexed like the buttons array in toggleButtons, so selectAll travels 250dp, inverse 200dp
	 * and so on, down to move at 50dp.
	 */
	int[] toY = {AppUtils.dpToPx(250f), AppUtils.dpToPx(200f), AppUtils.dpToPx(150f), AppUtils.dpToPx(100f), AppUtils.dpToPx(50f)};

	public ShelfEditToolbar(View view) {
		setting = (Button) view.findViewById(R.id.setting);
		setting.setOnClickListener(this);

		if (Logger.hideSetting) setting.setVisibility(View.GONE);

		selectAll = (Button) view.findViewById(R.id.select_all);
		selectAll.setOnClickListener(this);

		inverse = (Button) view.findViewById(R.id.inverse);
		inverse.setOnClickListener(this);

		important = (Button) view.findViewById(R.id.important);
		important.setOnClickListener(this);

		delete = (Button) view.findViewById(R.id.delete);
		delete.setOnClickListener(this);

		move = (Button) view.findViewById(R.id.move);
		move.setOnClickListener(this);

	}

	public void setListener(ToolbarListener listener) {
		this.listener = listener;
	}

	/**
	 * Expanding moves each button from toY[i] below its place up to its place, and collapsing does
	 * the reverse. Starts are staggered by 40ms times the index, so move (index 4) starts at 160ms
	 * and ends at 510ms, last of the five.
	 */
	public void toggleButtons() {
		final Button[] buttons = new Button[] { selectAll, inverse, important, delete, move };
		for (int i=0; buttons != null && i<buttons.length; i++) {
			TranslateAnimation animation;
			if (expanded) { // collapsing
				animation = new TranslateAnimation(0, fromX[i], 0, toY[i]);
			} else {
				animation = new TranslateAnimation(fromX[i], 0, toY[i], 0);
			}

			animation.setDuration(duration);
			animation.setStartOffset(startOffset*i);
			if (!expanded) {
				// Expanding uses (t-1)^5+1, an ease-out curve: at t=0.5 it gives 0.96875, so
				// almost all the travel happens early. Collapsing keeps the default interpolator.
				animation.setInterpolator(new Interpolator() {
					public float getInterpolation(float t) {
						t -= 1.0f;
						return t * t * t * t * t + 1;
					}
				});
			}
			final int selectedButtonIndex = i;
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					// Reads `expanded` before the last button flips it, so collapsing leaves each
					// button INVISIBLE and expanding leaves each one VISIBLE.
					buttons[selectedButtonIndex].setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
					// The last index has the largest start offset and the same duration as the
					// others, so its end marks the end of the whole toggle.
					if (selectedButtonIndex == buttons.length-1) {
						expanded = !expanded;
					}
				}

				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
			});

			buttons[i].startAnimation(animation);
		}
	}

	/**
	 * Hides the five buttons immediately without animation and leaves `expanded` unchanged.
	 */
	public void hideButtons() {
		final Button[] buttons = new Button[] { selectAll, inverse, important, delete, move };
		for (int i=0; buttons != null && i<buttons.length; i++) {
			buttons[i].setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * true slides setting right by its own width over 300ms and hides it when the slide ends.
	 * false slides it back in and makes it visible at once. Either way, the other five buttons are
	 * hidden immediately.
	 */
	public void showToolbar(boolean action) {
		if(action){
			Animation animation = new TranslateAnimation(0, setting.getWidth(), 0, 0);
			animation.setDuration(300);
			animation.setAnimationListener(new EndAnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					setting.setVisibility(View.INVISIBLE);
				}
				
			});
			setting.startAnimation(animation);
			selectAll.setVisibility(View.INVISIBLE);
			inverse.setVisibility(View.INVISIBLE);
			important.setVisibility(View.INVISIBLE);
			delete.setVisibility(View.INVISIBLE);
			move.setVisibility(View.INVISIBLE);
		}else{
			Animation animation = new TranslateAnimation(setting.getWidth(), 0, 0, 0);
			animation.setDuration(300);
			setting.startAnimation(animation);
			setting.setVisibility(View.VISIBLE);
			selectAll.setVisibility(View.INVISIBLE);
			inverse.setVisibility(View.INVISIBLE);
			important.setVisibility(View.INVISIBLE);
			delete.setVisibility(View.INVISIBLE);
			move.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Passes the click to the GrowingIO agent before routing it.
		VdsAgent.onClick(this, v);
		// Matches the clicked view by identity against the stored buttons, so only these six views
		// trigger a callback.
		if (listener != null) {
			if (v == setting) {
				listener.onSettingClick();
			} else if (v == selectAll) {
				listener.onSelectAllClick();
			} else if (v == inverse) {
				listener.onInverseClick();
			} else if (v == important) {
				listener.onImportantClick();
			} else if (v == delete) {
				listener.onDeleteClick();
			} else if (v == move) {
				listener.onMoveClick();
			}
		}
	}
}
