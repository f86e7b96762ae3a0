/*
 * Builds a sliding menu from one BSBookChannel, with its channel categories first, then one fixed
 * special row, then its book-type categories. Channel positions run from 0 to channels.size()-1,
 * the special row sits at channels.size(), and book types follow, offset by channels.size()+1.
 * Channel rows show a name and a loaded icon, while book-type rows show only the name with the
 * icon hidden. A row whose category is checked gets the pressed-style background, and any other
 * row gets a transparent background.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.BSBookCategory;
import com.pelvetor.bookshop.entity.BSBookChannel;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SlidingMenuAdapter extends BaseAdapter {

	private BSBookChannel bsBookChannel;
	private ArrayList<BSBookCategory> channels;
	private ArrayList<BSBookCategory> booktypes;
	private Context mContext;
	private LayoutInflater inflater;

	public SlidingMenuAdapter(BSBookChannel info, Context context) {
		super();
		this.bsBookChannel = info;
		// Both lists and the inflater are read once here and cached for every later count, lookup
		// and bind.
		channels = bsBookChannel.getChannels();
		booktypes = bsBookChannel.getBooktypes();
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// One extra row is counted for the special row, so 3 channels and 2 book types give 6
		// rows.
		return bsBookChannel != null ? channels.size() + booktypes.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// Maps a position back to its category. With 3 channels, positions 0 to 2 return channels,
		// position 3 (the special row) returns null, and positions 4 and 5 return book types 0 and
		// 1. Positions past the end also return null.
		return channels != null && channels.size() > 0 && position >= 0 && position < channels.size() ? channels
				.get(position) : (booktypes != null && booktypes.size() > 0 && position > channels.size()
				&& position <= channels.size() + booktypes.size() ? booktypes.get(position - channels.size() - 1)
				: null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; every call inflates a new row, so a special-row layout is
		// never rebound as an item row or the reverse.
		View view;
		if (position == channels.size()) {
			view = inflater.inflate(R.layout.bs_sliding_menu_item_special, null);
		} else {
			view = inflater.inflate(R.layout.bs_sliding_menu_item, null);
			TextView tvSlidingMenu = (TextView) view.findViewById(R.id.tv_sliding_menu_item);
			ImageView ivSlidingMenu = (ImageView) view.findViewById(R.id.iv_sliding_menu_item);
			if (position < channels.size()) {
				BSBookCategory item = channels.get(position);
				tvSlidingMenu.setText(item.getName());
				ImageLoader.getInstance().displayImage(item.getIcon_url(), ivSlidingMenu,
						ImageLoaderProperity.sliddingMenuImageOptions);
				if (item.isChecked()) {
					view.setBackgroundResource(R.drawable.bs_sliding_menu_selector_down);
				} else {
					view.setBackgroundResource(R.color.bookshop_transparent);
				}
			} else {
				// Subtracting channels.size()+1 skips the channels and the special row, so with 3
				// channels position 4 reads book type 0.
				BSBookCategory item = booktypes.get(position - channels.size() - 1);
				tvSlidingMenu.setText(item.getName());
				// INVISIBLE hides the icon but still reserves its space in the layout.
				ivSlidingMenu.setVisibility(View.INVISIBLE);
				if (item.isChecked()) {
					view.setBackgroundResource(R.drawable.bs_sliding_menu_selector_down);
				} else {
					view.setBackgroundResource(R.color.bookshop_transparent);
				}
			}
		}
		return view;
	}
}
