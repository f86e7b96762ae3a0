/*
 * Popup of clickable items from the selection layout, shown horizontally centred at a given y
 * offset from the window top.
 */
package com.zenvivel.bookreader.android.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.pelvetor.zlibrary.ui.android.R;

public class SelectionWindow extends BookPopWindow {


	public SelectionWindow(Context context, View rootView, View.OnClickListener listener) {
		super(context, R.layout.selection_pop, rootView);

		// Only direct children receive the shared listener.
		int count = popView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = popView.getChildAt(i);
			view.setOnClickListener(listener);
		}
	}


	public void show(int y) {
		super.show(0, y, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

}
