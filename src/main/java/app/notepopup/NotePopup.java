/*
 * Shows a note's text in a small popup near a screen point, and opens the note editor when the
 * text is tapped. showAt sets the text and shows the popup hidden and off-screen so it can be
 * measured. It then hands off to positionPopup, which on the UI thread centers the popup on x,
 * places it relative to y using the measured size, and makes it visible. A tap dismisses the popup
 * and starts InputNoteActivity with the current text, using a request code chosen by the type of
 * the hosting activity.
 */
package app.notepopup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.mupdf.MuPDFActivity;
import com.zenvivel.mmbookreader.InputNoteActivity;
import com.zenvivel.mmbookreader.MMBookReader;

import app.common.util.ActivityTransition;
import app.common.util.TextFormatUtils;
import app.gesture2.ReaderSettings;

public class NotePopup implements View.OnClickListener {

	private View anchorView;
	private PopupWindow popupWindow;
	private View contentView;
	private Context context;
	private int offset;
	private TextView noteText;
	
	public NotePopup(Context context, View anchorView) {
		this.anchorView = anchorView;
		this.context = context;
		// Extra vertical gap of 24 dp, converted to pixels, added below y only when the reader
		// animation type is 3.
		this.offset = TextFormatUtils.dpToPx(context, 24.0f) ;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.note_popup, null);
		noteText = (TextView) contentView.findViewById(R.id.note);
		noteText.setOnClickListener(this);
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		popupWindow .setFocusable(true); 
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public void showAt(final int x, final int y, final int extra, String note) {
		noteText.setText(note);
		// Kept invisible until positioned, so the user never sees it at the off-screen spot.
		popupWindow.getContentView().setVisibility(View.INVISIBLE);
		// Shown far off-screen first so the content view gets laid out and measured; positionPopup
		// reads those measured sizes.
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 10000, 10000);
		// The thread only posts positionPopup's work back to the UI thread, so the placement runs
		// as a later UI task, after the popup has been shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				positionPopup(x, y, extra);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		Intent intent = new Intent(context, InputNoteActivity.class);
		intent.putExtra("note", noteText.getText());
		// MMBookReader uses its own NoteRequestCode, while MuPDFActivity or PreViewActivity use
		// 10001; for any other context nothing is started after the dismiss.
		if (context instanceof MMBookReader)
			ActivityTransition.startActivityForResultWithAnim(intent,
					(MMBookReader) context, MMBookReader.NoteRequestCode);
		else if (context instanceof MuPDFActivity
				|| context instanceof PreViewActivity) {
			ActivityTransition.startActivityForResultWithAnim(intent,
					(MuPDFActivity) context, 10001);
		}
	}
	/**
	 * Requires context to be an Activity, because of the cast used for runOnUiThread.
	 */
	public void positionPopup(final int x, final int y, final int extra) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int height = popupWindow.getContentView()
								.getMeasuredHeight();
						int width = popupWindow.getContentView()
								.getMeasuredWidth();
						int py = y;
						if (ReaderSettings.getInstance().getAnimationType() == 3) {
							// Example: y = 500, extra = 40, offset = 72 px (24 dp at density 3)
							// gives py = 612.
							py = py + extra + offset;
						}
						// If py is greater than the popup height, the popup's bottom edge sits at
						// py: height 150 moves 612 to 462. Otherwise its top stays at py and it
						// extends downward.
						if (py > height) {
							py -= height;
						}
						// Centers on x horizontally: with width 200 and x = 300, the left edge is
						// 200.
						popupWindow.update(x- width / 2, py, popupWindow
								.getContentView().getMeasuredWidth(),
								popupWindow.getContentView().getMeasuredHeight());
						popupWindow.getContentView().setVisibility(View.VISIBLE);
					}
				});
	}
}
