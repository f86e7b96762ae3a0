/*
 * Builds a menu of categories in code: each row holds a name that takes the spare width and a
 * check image. The check's visibility comes from matching the category id against the held
 * subscription list. setDocumentSubscribeInfo swaps that list, but rows reflect the new one only
 * when bound again, so the adapter must be notified after the swap.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.model3.CategoryItem2;
import app.model3.SubscribeInfo;

/**
 * The menu of subscription categories. A row's check mark (iv_add_subscribe_sure_sign, which the
 * fragment reads to choose between adding and deleting) shows when the user already subscribes to
 * that category, that is when a subscription's id equals the category id.
 */
public class DocumentSubscribeCategoryAdapter extends BaseAdapter {
	private final ArrayList<CategoryItem2> mCategories;
	/**
	 * Not final, because setDocumentSubscribeInfo replaces it. It may be null, which isSubscribed
	 * treats as no subscriptions.
	 */
	private ArrayList<SubscribeInfo> mSubscribeInfos;
	private final Context mContext;

	public DocumentSubscribeCategoryAdapter(ArrayList<CategoryItem2> categories,
			ArrayList<SubscribeInfo> subscribeInfos, Context context) {
		this.mCategories = categories;
		this.mSubscribeInfos = subscribeInfos;
		this.mContext = context;
	}

	public void setDocumentSubscribeInfo(ArrayList<SubscribeInfo> subscribeInfos) {
		this.mSubscribeInfos = subscribeInfos;
	}

	/**
	 * A linear scan, so each row bind costs one pass over the subscriptions. A null subscribeId
	 * never matches. The equals call is made on the subscription's id, so a null category id also
	 * gives false.
	 */
	public boolean isSubscribed(CategoryItem2 category) {
		if (mSubscribeInfos != null) {
			for (SubscribeInfo info : mSubscribeInfos) {
				if (info.subscribeId != null && info.subscribeId.equals(category.getCategoryId())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.name = new TextView(mContext);
			// Width 0 with weight 1 makes the name fill whatever the check image leaves, which
			// keeps the check at the row's end.
			row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.sign = new ImageView(mContext);
			// Setting the id lets findViewById reach the check inside a row that was built in
			// code.
			holder.sign.setId(R.id.iv_add_subscribe_sure_sign);
			holder.sign.setImageResource(android.R.drawable.checkbox_on_background);
			row.addView(holder.sign);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CategoryItem2 category = mCategories.get(position);
		holder.name.setText(category.getName());
		// GONE rather than INVISIBLE removes the image's space in rows that are not subscribed.
		holder.sign.setVisibility(isSubscribed(category) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView sign;
	}
}
