/*
 * Feeds a list of ShudanInfo entries to a grid, where each cell is a single image loaded from the
 * entry's cover URL. Cells are recycled through a holder stored as the view's tag. Universal Image
 * Loader fetches and binds each picture using a shared options object. A null list yields an empty
 * grid.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import app.model3.ShudanInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShudanGridAdapter extends BaseAdapter {

	private ArrayList<ShudanInfo> shudanList;
	private LayoutInflater inflater;
	private Context mContext;

	public ShudanGridAdapter(ArrayList<ShudanInfo> shudanList, Context context) {
		super();
		this.shudanList = shudanList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return shudanList != null ? shudanList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list, or a position outside it, returns null.
		return shudanList != null && shudanList.size() > 0 && position >= 0 && position < shudanList.size() ? shudanList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The ImageView is inflated and cached only for a fresh cell; recycled cells reuse the
		// holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.bookshop_hotmian_shudan_item, null);
			holder.ivShudanItem = (ImageView) convertView.findViewById(R.id.iv_shudan_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// displayImage runs on every bind, recycled cells included, so the reused ImageView is
		// pointed at the current entry's cover rather than keeping the old one.
		ImageLoader.getInstance().displayImage(shudanList.get(position).getCover_url(), holder.ivShudanItem,
				ImageLoaderProperity.shudanCliassicImageOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivShudanItem;
	}
}
