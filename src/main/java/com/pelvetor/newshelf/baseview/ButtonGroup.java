/*
 * Finds six buttons in a given view, routes all their clicks through one handler and forwards each
 * click to a ButtonClickListener. The setting button toggles the other five: buttonAnimation
 * slides them into place or back out with a staggered start, and it flips isButtonsShow only after
 * the last button's animation ends. setButtonVisibility and hideButtonGroup reset the group to a
 * state where only the setting button can be visible. No click does anything until a listener has
 * been set.
 */
package com.pelvetor.newshelf.baseview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.pelvetor.comtools.AndroidTools;
import com.pelvetor.comtools.EndAnimationListener;
import com.pelvetor.comtools.MM;
import com.pelvetor.zlibrary.ui.android.R;

public class ButtonGroup implements View.OnClickListener {
	// 判断可见状态
	public boolean isButtonsShow = false;
	// 监听处理
	ButtonClickListener listener = null;
	// 动画
	int duration = 350;
	int startOffset = 40;
	// 滚动距离
	int[] moveW = { AndroidTools.dip2px(0), AndroidTools.dip2px(0), AndroidTools.dip2px(0),
			AndroidTools.dip2px(0), AndroidTools.dip2px(0) };
	/**
	 * Offsets run from 250 dp down to 50 dp by index, matching the buttons array order, so
	 * select-all travels farthest and move travels least.
	 */
	int[] moveH = { AndroidTools.dip2px(250), AndroidTools.dip2px(200),
			AndroidTools.dip2px(150), AndroidTools.dip2px(100), AndroidTools.dip2px(50) };
	public Button mSettingBtn;
	public Button mSelectAllBtn;
	public Button mInverseBtn;
	public Button mImportantBtn; 
	public Button mDeleteBtn;
	public Button mMoveBtn;

	public ButtonGroup(View view) {
		mSettingBtn = (Button) view.findViewById(R.id.setting);
		mSettingBtn.setOnClickListener(this);
		// When this flag is set, the setting button is GONE and drops out of the layout, instead
		// of merely being hidden.
		if(MM.forFuckingMeizu){
			mSettingBtn.setVisibility(View.GONE);
		}
		mSelectAllBtn = (Button) view.findViewById(R.id.select_all);
		mSelectAllBtn.setOnClickListener(this);

		mInverseBtn = (Button) view.findViewById(R.id.inverse);
		mInverseBtn.setOnClickListener(this);
		mImportantBtn = (Button) view.findViewById(R.id.important);
		mImportantBtn.setOnClickListener(this);
		mDeleteBtn = (Button) view.findViewById(R.id.delete);
		mDeleteBtn.setOnClickListener(this);
		mMoveBtn = (Button) view.findViewById(R.id.move);
		mMoveBtn.setOnClickListener(this);
	}

	public boolean isButtonsShow() {
		return isButtonsShow;
	}

	public void setButtonsShow(boolean isButtonsShow) {
		this.isButtonsShow = isButtonsShow;
	}

	// 设置需要监听的类
	public void setButtonGroupClickListener(ButtonClickListener buttonClick) {
		listener = buttonClick;
	}

	// 按钮滚出动画
	public void buttonAnimation() {
		// The order of this array must match the moveW and moveH indices.
		final Button[] buttons = { mSelectAllBtn, mInverseBtn, mImportantBtn,
				mDeleteBtn, mMoveBtn };
		for (int i = 0; i < buttons.length; i++) {
			TranslateAnimation animation;
			// When the buttons are shown, each slides from its place out to the offset. When
			// hidden, each slides from the offset back into place.
			if (isButtonsShow)
				animation = new TranslateAnimation(0, moveW[i], 0, moveH[i]);
			else
				animation = new TranslateAnimation(moveW[i], 0, moveH[i], 0);

			animation.setDuration(duration);
			animation.setStartOffset(startOffset * i);

			if(!isButtonsShow){
				// This applies (t-1)^5+1 only when sliding in, as an ease-out: at t = 0.5 the
				// value is 1 - 0.5^5 = 0.96875, so most of the travel happens early. Sliding out
				// uses the default interpolator.
				Interpolator in = new Interpolator() {
					@Override
					public float getInterpolation(float params) {
						return (params - 1) * (params - 1) * (params - 1) * (params - 1) * (params - 1) + 1;
					}
				};
				animation.setInterpolator(in);
			}

			// A final copy of the index is needed so the end callback can use it.
			final int fi = i;
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 设置滚出后可见（可点击） or 结束后不可见（点击无效果）
					buttons[fi].setVisibility(isButtonsShow ? View.INVISIBLE
							: View.VISIBLE);
					// 最后一个按钮动画结束
					if (fi == buttons.length - 1) {
						// XOR with true negates the flag. It runs only on the last button, so
						// earlier end callbacks still read the old state and all five buttons get
						// the same visibility.
						isButtonsShow = true ^ isButtonsShow;
					}
				}
			});
			buttons[i].startAnimation(animation);
		}
	}

	// 设置Button监听
	public void onClick(View v) {
		if (listener != null) {
			if (v == mSettingBtn) {
				// The toggle animation starts before the listener is told about the click.
				buttonAnimation();
				listener.onSettingClick();
			} else if (v == mSelectAllBtn) {
				listener.onSelectAllClick();
			} else if (v == mInverseBtn) {
				listener.onInverseClick();
			} else if (v == mImportantBtn) {
				listener.onImportantClick();
			} else if (v == mDeleteBtn) {
				listener.onDeleteClick();
			} else if (v == mMoveBtn) {
				listener.onMoveClick();
			}
		}
	}

	/**
	 * true：设置按钮消失 false：设置按钮显示，其余按钮隐藏
	 * */
	public void setButtonVisibility(boolean boo) {
		if (boo) {
			// The setting button slides right by its own width over 300 ms and is made invisible
			// when the slide ends, while the other five are hidden at once. getWidth is 0 before
			// layout, so then there is no visible slide.
			Animation animation = new TranslateAnimation(0, mSettingBtn.getWidth(), 0, 0);
			animation.setDuration(300);
			animation.setAnimationListener(new EndAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					mSettingBtn.setVisibility(View.INVISIBLE);
				}
			});
			mSettingBtn.startAnimation(animation);
			mSelectAllBtn.setVisibility(View.INVISIBLE);
			mInverseBtn.setVisibility(View.INVISIBLE);
			mImportantBtn.setVisibility(View.INVISIBLE);
			mDeleteBtn.setVisibility(View.INVISIBLE);
			mMoveBtn.setVisibility(View.INVISIBLE);
		} else {
			// The setting button slides back in from the right, and it is made visible immediately
			// so the slide can be seen.
			Animation animation = new TranslateAnimation(mSettingBtn.getWidth(), 0, 0, 0);
			animation.setDuration(300);
			mSettingBtn.startAnimation(animation);
			mSettingBtn.setVisibility(View.VISIBLE);
			mSelectAllBtn.setVisibility(View.INVISIBLE);
			mInverseBtn.setVisibility(View.INVISIBLE);
			mImportantBtn.setVisibility(View.INVISIBLE);
			mDeleteBtn.setVisibility(View.INVISIBLE);
			mMoveBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Reaches the same end state as setButtonVisibility(false), but without animation, and leaves
	 * isButtonsShow unchanged.
	 */
	public void hideButtonGroup(){
		mSettingBtn.setVisibility(View.VISIBLE);
		mSelectAllBtn.setVisibility(View.INVISIBLE);
		mInverseBtn.setVisibility(View.INVISIBLE);
		mImportantBtn.setVisibility(View.INVISIBLE);
		mDeleteBtn.setVisibility(View.INVISIBLE);
		mMoveBtn.setVisibility(View.INVISIBLE);
	}

	/** Listener */
	public interface ButtonClickListener {
		public void onSettingClick();

		public void onSelectAllClick();

		public void onInverseClick();

		public void onImportantClick();

		public void onDeleteClick();

		public void onMoveClick();
	}

}
