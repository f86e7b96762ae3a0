/*
 * Wraps a content-sized PopupWindow around a layout inflated from a resource id. Subclasses pick
 * the layout and the position; show either moves a popup that is already visible or anchors a new
 * one in the root view's window.
 */
package com.zenvivel.bookreader.android.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BookPopWindow {

	protected View rootView;
	protected ViewGroup popView;

	public PopupWindow selectionPop;

	protected BookPopWindow(Context context, int layoutId, View rootView) {
		this.rootView = rootView;
		LayoutInflater inflater = LayoutInflater.from(context);
		popView = (ViewGroup) inflater.inflate(layoutId, null);
		selectionPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	protected void show(int x, int y, int gravity) {
		if (selectionPop.isShowing()) {
			// A width and height of -1 keep the popup's current size, so only its position
			// changes.
			selectionPop.update(x, y, -1, -1);
		} else {
			selectionPop.showAtLocation(rootView, gravity, x, y);
		}
	}


	public boolean isShowing() {
		return selectionPop.isShowing();
	}


	public void hide() {
		selectionPop.dismiss();
	}

	public int getHeight() {
		return popView.getMeasuredHeight();
	}

}
