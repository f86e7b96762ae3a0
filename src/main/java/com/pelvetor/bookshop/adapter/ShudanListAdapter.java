/*
 * Lists ShudanInfo entries as rows, each showing a cover image and the entry's title. Count and
 * item lookup both treat a null list as empty. Each row's child views are looked up once and
 * cached in a holder set as the row's tag. Binding then sets the title and asks Universal Image
 * Loader to load the cover with the shared list options.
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
import app.model3.ShudanInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShudanListAdapter extends BaseAdapter {

	private ArrayList<ShudanInfo> shudanList;
	private Context mContext;
	private LayoutInflater inflater;

	public ShudanListAdapter(ArrayList<ShudanInfo> booksList, Context mContext) {
		super();
		this.shudanList = booksList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return shudanList != null ? shudanList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list, or an out-of-range position, returns null.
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
		// A new row is inflated only when the widget offers none to recycle; otherwise the cached
		// holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.bookshop_shudan_item, null);
			holder.ivShudanPic = (ImageView) convertView.findViewById(R.id.iv_shudan_pic);
			holder.tvShudanDesc = (TextView) convertView.findViewById(R.id.tv_shudan_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both views are rebound on every call, because a recycled row still holds the previous
		// entry's title and image.
		holder.tvShudanDesc.setText(shudanList.get(position).getTitle());
		ImageLoader.getInstance().displayImage(shudanList.get(position).getCover_url(), holder.ivShudanPic,
				ImageLoaderProperity.shudanImageOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivShudanPic;
		TextView tvShudanDesc;
	}

}
