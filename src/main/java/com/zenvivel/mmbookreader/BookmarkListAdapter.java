/*
 * Rows and taps work directly on the activity's bookmark list, edit flag and selection set, which
 * the adapter reads on every call without copying. When any of them changes, notifyDataSetChanged
 * must run for the list to redraw.
 */
package com.zenvivel.mmbookreader;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.reader.data.Bookmark;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bookmark list of ReadInfoActivity. In edit mode a tap ticks or unticks a bookmark for deletion;
 * otherwise it returns the bookmark's location to the reader and closes the screen.
 */
class BookmarkListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final ReadInfoActivity activity;

	/**
	 * Attaching here means the list asks for rows at once, so activity.bookmarks must already be
	 * set.
	 */
	BookmarkListAdapter(ReadInfoActivity activity, ListView listView) {
		this.activity = activity;
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return activity.bookmarks.size();
	}

	@Override
	public Bookmark getItem(int position) {
		return (Bookmark) activity.bookmarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, parent, false);
		}
		ImageView selectIcon = (ImageView) convertView.findViewById(R.id.bmItem_select);
		TextView titleText = (TextView) convertView.findViewById(R.id.bmItem_time);
		TextView progressText = (TextView) convertView.findViewById(R.id.bkItem_progress);
		// Going by the code, the view with id bmItem_time shows the bookmark text and bmItem_ch
		// shows the creation time.
		TextView timeText = (TextView) convertView.findViewById(R.id.bmItem_ch);
		// Hidden on every bind, so a recycled row never shows it.
		convertView.findViewById(R.id.bmItem_layout).setVisibility(View.GONE);
		Bookmark bookmark = getItem(position);
		titleText.setTextColor(activity.theme.equals("night") ? Color.GRAY : activity.textColor);
		titleText.setText(bookmark.content);
		progressText.setText(bookmark.locationInfo);
		// createTime is read as epoch milliseconds and formatted in the default time zone.
		timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(bookmark.createTime)));
		// Both branches set visibility because a recycled row may come from the other mode.
		if (activity.editMode) {
			selectIcon.setVisibility(View.VISIBLE);
			selectIcon.setBackgroundResource(activity.selectedBookmarks.contains(bookmark)
					? R.drawable.mine_icon_wdsc_normal : R.drawable.mine_icon_wdsc_native);
		} else {
			selectIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bookmark bookmark = getItem(position);
		if (activity.editMode) {
			// remove returns false when the bookmark was not selected, so one tap toggles it;
			// matching goes by Bookmark.equals.
			if (!activity.selectedBookmarks.remove(bookmark)) {
				activity.selectedBookmarks.add(bookmark);
			}
			notifyDataSetChanged();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("ChapterIndex", bookmark.location.chapterIndex);
		intent.putExtra("ParagraphIndexInChapter", bookmark.location.paragraphIndexInChapter);
		intent.putExtra("StringIndexInParagraph", bookmark.location.stringIndexInParagraph);
		intent.putExtra("DidOpenBookMark", true);
		// The result code is RESULT_CANCELED; the location indexes and the DidOpenBookMark flag
		// travel in the extras.
		activity.setResult(Activity.RESULT_CANCELED, intent);
		activity.finish();
	}
}
