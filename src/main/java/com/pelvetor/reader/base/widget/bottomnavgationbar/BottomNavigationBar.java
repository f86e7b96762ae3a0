package com.pelvetor.reader.base.widget.bottomnavgationbar;

import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.layout.Region2;

/**
 * The home screen's bottom tab bar: one item per entity, each an icon over a label. An entity's
 * label is its title, start and length its normal and selected icons, priority and offset its
 * normal and selected text colours. Choosing an item selects it and reports it; tapping the
 * selected item twice in quick succession reports a double click.
 */
public class BottomNavigationBar extends LinearLayout {

	public interface OnItemClickListener {
		void onBnbItemClick(int position);
	}

	public interface OnItemDoubleClickListener {
		void onBnbItemDoubleClick(int position);
	}

	private static final long DOUBLE_CLICK_MS = 300;

	private List<Region2> entities = new ArrayList<Region2>();
	private final List<ImageView> icons = new ArrayList<ImageView>();
	private final List<TextView> labels = new ArrayList<TextView>();
	private int currentPosition = -1;
	private long lastClickTime;
	private OnItemClickListener clickListener;
	private OnItemDoubleClickListener doubleClickListener;

	public BottomNavigationBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void setEntities(List<Region2> entities) {
		this.entities = entities;
		removeAllViews();
		icons.clear();
		labels.clear();
		for (int i = 0; i < entities.size(); i++) {
			final int position = i;
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(VERTICAL);
			item.setGravity(Gravity.CENTER);
			ImageView icon = new ImageView(getContext());
			TextView label = new TextView(getContext());
			label.setGravity(Gravity.CENTER);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			item.addView(icon);
			item.addView(label);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemTapped(position);
				}
			});
			addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
			icons.add(icon);
			labels.add(label);
			refreshItem(i);
		}
	}

	public List<Region2> getEntities() {
		return entities;
	}

	public void setOnBottomNavigationBarItemClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
	}

	public void setOnBottomNavigationBarItemDoubleClickListener(OnItemDoubleClickListener listener) {
		this.doubleClickListener = listener;
	}

	private void onItemTapped(int position) {
		long now = SystemClock.uptimeMillis();
		if (position == currentPosition && now - lastClickTime < DOUBLE_CLICK_MS) {
			if (doubleClickListener != null) {
				doubleClickListener.onBnbItemDoubleClick(position);
			}
		} else {
			setCurrentPosition(position);
		}
		lastClickTime = now;
	}

	/** Selects the item at position and reports it to the click listener. */
	public void setCurrentPosition(int position) {
		if (position < 0 || position >= entities.size()) {
			return;
		}
		currentPosition = position;
		for (int i = 0; i < entities.size(); i++) {
			entities.get(i).setSelected(i == position);
			refreshItem(i);
		}
		if (clickListener != null) {
			clickListener.onBnbItemClick(position);
		}
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/** Redraws one item from its entity. */
	public void refreshItem(int position) {
		Region2 entity = entities.get(position);
		boolean selected = entity.isSelected();
		icons.get(position).setImageResource(selected ? entity.getLength() : entity.getStart());
		labels.get(position).setText(entity.getLabel());
		labels.get(position).setTextColor(selected ? entity.getOffset() : entity.getPriority());
	}
}
