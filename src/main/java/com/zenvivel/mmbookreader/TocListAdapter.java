package com.zenvivel.mmbookreader;

import com.pelvetor.zlibrary.ui.android.R;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.reader.data.ReadingRecord;

/**
 * Table of contents of ReadInfoActivity: one row per chapter item of the activity, with a lock on
 * chapters that cannot be shown yet. A tap on a readable chapter returns it to the reader; a tap
 * on a locked one offers to buy the whole book.
 */
class TocListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final ReadInfoActivity activity;

	TocListAdapter(ReadInfoActivity activity, ListView listView) {
		this.activity = activity;
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return activity.chapterItems.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.chapterItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A chapter can be shown once its file is there, when its type is displayable, or when the whole book is loaded. */
	private boolean isReadable(ReadingRecord chapter) {
		return chapter.getEnabled() || activity.isDisplayableType(chapter.getChapterCount()) || activity.reader.loaded;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_chapter_list_item, parent, false);
		}
		TextView titleView = (TextView) convertView.findViewById(R.id.fragment_chapter_item_title);
		View lockIcon = convertView.findViewById(R.id.fragment_chapter_item_lock);
		ReadingRecord chapter = (ReadingRecord) getItem(position);
		String title = chapter.getBookName() == null ? "" : chapter.getBookName();
		titleView.setText(title.replaceAll("/n", "\n"));
		boolean readable = isReadable(chapter);
		titleView.setTextColor(readable && !activity.theme.equals("night") ? activity.textColor : Color.GRAY);
		lockIcon.setVisibility(readable ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ReadingRecord chapter = (ReadingRecord) getItem(position);
		activity.selectedIndex = position;
		if (isReadable(chapter)) {
			activity.returnToChapter(chapter.getLocation() != null ? chapter.getLocation().chapterIndex : position);
		} else {
			activity.showBuyDialog();
		}
	}
}
