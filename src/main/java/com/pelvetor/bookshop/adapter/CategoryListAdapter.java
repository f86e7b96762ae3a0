/*
 * Binds a list of Category objects to rows that show a title and an icon, and keeps a single
 * selection. Tapping a row clears the checked flag on every category in the list, checks the
 * tapped one, redraws the list and then reports that category to the listener. The flag set by
 * setFromPlusVipArea switches the icon URL and the background drawables to their VIP variants, and
 * getView reads it on every bind. The click handler is attached only to rows bound after
 * setOnItemClickListener has been called.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.model3.Category;

import app.listener.ItemClickListener;

import image.ImageLoader2;

public class CategoryListAdapter extends BaseAdapter {
	private ArrayList<Category> mList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ItemClickListener<Category> mClickListener;
	private boolean isFromPlusVipArea;

	public CategoryListAdapter(Context context,
			ArrayList<Category> categoryList) {
		super();
		this.mList = categoryList;
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so nothing is drawn.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list or an out-of-range index instead of throwing; getView
		// does not use this and indexes mList directly.
		if (null != mList && mList.size() > 0 && position >= 0
				&& position < mList.size()) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CategoryItemHolder holder;
		View view = convertView;
		// Row recycling: a holder is built once per inflated row and kept as the view's tag, so
		// later binds skip the findViewById lookups.
		if (view == null) {
			holder = new CategoryItemHolder();
			view = mLayoutInflater.inflate(R.layout.category_item_new, parent,
					false);
			holder.container = (RelativeLayout) view
					.findViewById(R.id.category_layout);
			holder.icon = (ImageView) view.findViewById(R.id.category_icon);
			holder.title = (TextView) view.findViewById(R.id.category_title);
			view.setTag(holder);
		} else {
			holder = (CategoryItemHolder) view.getTag();
		}
		final Category category = mList.get(position);
		holder.title.setText(category.getName());
		// equals is called on the id, so every category needs a non-null id; for this one id a
		// fixed title replaces the name.
		if (category.getCategory_id().equals("200000")) {
			holder.title.setText("商业/创业工具");
		}
		String url = category.getIcon_url();
		// The VIP area uses a variant of the icon with the "_yl_bg" suffix
		if(isFromPlusVipArea&&!TextUtils.isEmpty(url)){
			try {
				// Only the last ".png" is replaced and anything after it is dropped, so
				// "a/b.png?v=1" becomes "a/b_yl_bg.png". A URL without ".png" gives lastIndexOf
				// -1, substring throws, and the catch falls back to the plain URL.
				url = url.substring(0,url.lastIndexOf(".png"))+"_yl_bg.png";
			} catch (Exception e) {
				url = category.getIcon_url();
				e.printStackTrace();
			}
		}
		ImageLoader2.displayImage(mContext,
				url,
				holder.icon);
		// Four drawables are possible, chosen by the checked flag together with the VIP flag.
		if (category.isIschecked()) {
				holder.container
						.setBackgroundResource(isFromPlusVipArea ? R.drawable.vip_bg_category_item_selected
								: R.drawable.bg_category_item_selected);
		} else {
			holder.container
					.setBackgroundResource(isFromPlusVipArea ? R.drawable.vip_bg_category_item
							: R.drawable.bg_category_item);
		}
		// When no listener is set, a recycled row keeps whatever click handler it had before.
		if(null!=mClickListener) {
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing every flag before checking the tapped one keeps at most one
					// category checked. notifyDataSetChanged rebinds the rows so the backgrounds
					// update before the listener runs.
					for (Category category2 : mList) {
						category2.setIschecked(false);
					}
					category.setIschecked(true);
					notifyDataSetChanged();
					mClickListener.onItemClick(category);
				}
			});
		}
		return view;
	}
	
	public void setFromPlusVipArea(boolean isFromPlusVipArea) {
		this.isFromPlusVipArea = isFromPlusVipArea;
	}
	
	public void setOnItemClickListener(ItemClickListener<Category> clickListener) {
		mClickListener = clickListener;
	}

	public static class CategoryItemHolder {
		public TextView title;
		public ImageView icon;
		public RelativeLayout container;
	}
}
