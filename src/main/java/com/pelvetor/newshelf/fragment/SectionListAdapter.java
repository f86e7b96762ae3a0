/*
 * Mirrors SDCardFragment's StandardArrayAdapter row for row: the count and each row's name come
 * from it, and each row's ScanEntry is looked up by that name. A section starts wherever the group
 * differs from the row above. Each scroll callback refills the pinned header from the first
 * visible row.
 */
package com.pelvetor.newshelf.fragment;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.sdcard.PinnedHeaderListView;

/**
 * Shows the SD card entries of SDCardFragment's StandardArrayAdapter in sections: a row that starts
 * a new group carries the group title, and the list pins the title of the group at its top. A
 * change that SDCardFragment notifies on its adapter refreshes these rows.
 */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {

	public static class ViewHolder {
		public TextView sectionTitle;
		public TextView nameText;
		public TextView sizeText;
		public ImageView checkIcon;
	}

	private final LayoutInflater inflater;
	private final SDCardFragment.StandardArrayAdapter linkedAdapter;

	public SectionListAdapter(LayoutInflater inflater, SDCardFragment.StandardArrayAdapter linkedAdapter) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		// Without this observer, changes that SDCardFragment notifies on its adapter would not
		// redraw this list.
		linkedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	private SDCardFragment.ScanEntry entry(int position) {
		// Entries are found in aList by the row's name, not by the row's index.
		return linkedAdapter.aList.get(linkedAdapter.getItem(position));
	}

	private boolean startsSection(int position) {
		// Example: groups A, A, B give true, false, true. TextUtils.equals also copes with null
		// groups.
		return position == 0 || !TextUtils.equals(entry(position).group, entry(position - 1).group);
	}

	@Override
	public int getCount() {
		return linkedAdapter.getCount();
	}

	@Override
	public String getItem(int position) {
		return linkedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ns_item_sdcard_file, parent, false);
			holder = new ViewHolder();
			holder.sectionTitle = (TextView) convertView.findViewById(R.id.tv_section_title);
			holder.nameText = (TextView) convertView.findViewById(R.id.file_name);
			holder.sizeText = (TextView) convertView.findViewById(R.id.sdcard_file_size);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.ns_sdcard_select);
			convertView.setTag(holder);
		} else {
			// A recycled view keeps the last row's state, so every field below is set for every
			// row.
			holder = (ViewHolder) convertView.getTag();
		}
		SDCardFragment.ScanEntry entry = entry(position);
		holder.sectionTitle.setVisibility(startsSection(position) ? View.VISIBLE : View.GONE);
		holder.sectionTitle.setText(entry.group);
		holder.nameText.setText(getItem(position));
		// Imported entries show the imported label and no check icon. INVISIBLE keeps the icon's
		// space, so the rows stay aligned.
		holder.sizeText.setText(entry.imported ? "已导入" : entry.sizeText);
		if (entry.selectable && !entry.imported) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.checkIcon.setImageResource(entry.selected ? R.drawable.check_orange : R.drawable.check_gray);
		} else {
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public int configurePinnedHeader(View header, int position) {
		// Out-of-range positions leave the header as it is. The offset returned is always 0, so
		// the header only changes its title and is never pushed up.
		if (position < 0 || position >= getCount()) {
			return 0;
		}
		TextView title = (TextView) header.findViewById(R.id.tv_section_title);
		title.setText(entry(position).group);
		return 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The first visible row decides which group title the pinned header shows.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
