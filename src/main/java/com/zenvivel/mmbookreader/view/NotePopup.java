/*
 * Shows a small popup with a note's text near a screen point and, when the text is tapped, opens
 * the note input screen for that note. show fills the text, shows the popup invisibly so it gets
 * measured, then hops through a worker thread back onto the UI thread in updatePosition.
 * updatePosition places the popup from its measured size and then makes it visible. The context
 * must be an Activity.
 */
package com.zenvivel.mmbookreader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.launch.FormatUtils;
import com.pelvetor.mupdf.MuPDFActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenvivel.bookreader.android.ReaderSettings;
import com.zenvivel.mmbookreader.InputNoteActivity;
import com.zenvivel.mmbookreader.MMBookReader;

public class NotePopup implements View.OnClickListener {

	private Context context;
	private PopupWindow popupWindow;
	private TextView noteText;
	/**
	 * Vertical gap of 24dp in pixels, added only when the reader's animation type is 3.
	 */
	private int offset;
	private View contentView;
	private View anchorView;
	public NotePopup(Context context, View anchor) {
		this.anchorView = anchor;
		this.context = context;
		this.offset = FormatUtils.dpToPx(context, 24.0F);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.popup_window_note, null);
		noteText = (TextView) contentView.findViewById(R.id.note);
		noteText.setOnClickListener(this);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// Color value 0 is fully transparent, so only the inflated layout is drawn.
		popupWindow.setBackgroundDrawable(new ColorDrawable(00000000));
	}
	/**
	 * 
	 * @param x the X coordinate of an anchor on the screen
	 * @param y the Y coordinate of an anchor on the screen
	 */
	public void show(final int x ,final int y,final int hight,String text) {
		noteText.setText(text);
		popupWindow.getContentView().setVisibility(View.INVISIBLE);
		if (!(popupWindow instanceof PopupWindow)) {
			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 10000, 10000);
		} else {
			VdsAgent.showAtLocation(popupWindow, anchorView, Gravity.NO_GRAVITY, 10000, 10000);
		}
		// The position is applied in a later UI-thread message, so it reads the sizes measured for
		// the popup shown just above.
		new Thread(new Runnable() {
			@Override
			public void run() {
				updatePosition(x, y,hight);
			}
		}).start();
	}

	/**
	 * Casts context to Activity, so any other context throws ClassCastException.
	 */
	public void updatePosition(final int x, final int y,final int hight) {
		((Activity) this.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int height = popupWindow.getContentView().getMeasuredHeight();
				int width = popupWindow.getContentView().getMeasuredWidth();
				int offsetY = ReaderSettings.getInstance().getAnimationType() == 3? hight + offset :0;
				// With offsetY 112 and y 300, 412 exceeds a height of 100, so posY is 312 and the
				// popup's bottom sits at 412. With y 50, 50 is not above 100, so the top sits at
				// 50.
				int posY = y + offsetY > height ? y + offsetY - height : y + offsetY;
				// Centres on x: width 200 and x 150 give posX 50.
				int posX = x - width / 2;
				popupWindow.update(posX, posY, popupWindow
						.getContentView().getMeasuredWidth(), popupWindow
						.getContentView().getMeasuredHeight());
				popupWindow.getContentView().setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		popupWindow.dismiss();
		Intent intent = new Intent(context,InputNoteActivity.class);
		// Sends the shown text under the key "note" for editing.
		intent.putExtra("note", noteText.getText());
		// The request code depends on the host: 6 for MMBookReader, 10001 for MuPDFActivity. Other
		// hosts start nothing, though the popup is already dismissed.
		if(context instanceof MMBookReader) {
			ActivityTransition.startSlideInForResult(intent, (MMBookReader) context, 6);
		} else if(context instanceof MuPDFActivity) {
			ActivityTransition.startSlideInForResult(intent, (MuPDFActivity) context, 10001);
		}
		
	}
}
