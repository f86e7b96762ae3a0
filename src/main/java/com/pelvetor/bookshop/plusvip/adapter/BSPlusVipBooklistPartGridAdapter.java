/*
 * Feeds a grid inside a Plus area section with at most six PlusVipBookVTO items, each shown as a
 * cover image, a title and, for books, an author. The constructor trims the list once. getView
 * inflates a cell or reuses one through its ItemHolder tag, then binds it as a book or a document
 * depending on which id is non-empty.
 */
package com.pelvetor.bookshop.plusvip.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.network.entity.PlusVipBookVTO;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import image.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class BSPlusVipBooklistPartGridAdapter extends BaseAdapter{

	private List<PlusVipBookVTO> mDatas;
	private final int mDensityDpi;
	
	private Context mContext;
	
	private LayoutInflater inflater;

	public BSPlusVipBooklistPartGridAdapter(Context context, List<PlusVipBookVTO> list){
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Show at most the first six entries
		if (list == null || list.size() <= 6) {
			this.mDatas = list;
		}else{
			mDatas = new ArrayList<>();
			for (int i = 0; i < 6; i++) {
				mDatas.add(list.get(i));
			}
		}
		
		// Read once here; only document titles use it to allow a second line.
		mDensityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
	}
	
	@Override
	public int getCount() {
		if (mDatas != null) {
			return mDatas.size();
		}else{
			return 0;
		}
	}

	@Override
	public PlusVipBookVTO getItem(int position) {
		// An empty list or out-of-range position returns null instead of throwing.
		if (mDatas != null && mDatas.size() > 0 && position >= 0 && position < mDatas.size()) {
			return mDatas.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			view = inflater.inflate(R.layout.bs_item_book_plus_vip_area_booklist, parent, false);
			holder.coverView = (ImageView) view.findViewById(R.id.iv_book_cover);
			holder.titleView = (TextView) view.findViewById(R.id.tv_title);
			holder.authorView = (TextView) view.findViewById(R.id.tv_author);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ItemHolder) view.getTag();
		}
		
		// Any exception while binding is printed and the view is still returned, carrying whatever
		// it showed before.
		try {
			PlusVipBookVTO vto = mDatas.get(position);
			// Reset on every bind because a recycled cell may have been set to two lines by a
			// document item.
			holder.titleView.setMaxLines(1);
			// The book id is checked first, so an item with both ids binds as a book; an item with
			// neither id gets no new content.
			if (!TextUtils.isEmpty(vto.getBook_id())) {
				ImageLoader.getInstance().displayImage(vto.getCover_url(), holder.coverView, ImageOptions.bannerOptions);
				holder.titleView.setText(vto.getTitle());
				holder.authorView.setText(vto.getAuthor());
			}else if(!TextUtils.isEmpty(vto.getDocument_id())){
				ImageLoader.getInstance().displayImage(vto.getCover_url(), holder.coverView, ImageOptions.bannerOptions);
				// Only screens above 480 dpi give document titles two lines.
				if(mDensityDpi > 480){
					holder.titleView.setMaxLines(2);
				}
				holder.titleView.setText(vto.getTitle());
				holder.authorView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public class ItemHolder{
		public ImageView coverView;
		public TextView titleView;
		public TextView authorView;
	}
}
