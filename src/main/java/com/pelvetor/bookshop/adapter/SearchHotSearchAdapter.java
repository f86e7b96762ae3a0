/*
 * Supplies a ranked list of search keywords to an Android list widget, where each row shows the
 * keyword text next to a numbered badge whose number is the position plus one. Rows are recycled
 * through a holder stored as the view's tag, so findViewById runs only when a row is first
 * inflated. The first three positions get an orange badge with white digits, and every later one
 * gets a blue badge with blue digits. The adapter keeps the caller's list reference rather than a
 * copy.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.entity.SearchKeyword;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class SearchHotSearchAdapter extends BaseAdapter {

	private ArrayList<SearchKeyword> keyWords;
	private Context mContext;
	private LayoutInflater inflater;

	public SearchHotSearchAdapter(ArrayList<SearchKeyword> hotSearches, Context context) {
		super();
		this.keyWords = hotSearches;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget asks for no rows.
		return keyWords != null ? keyWords.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list, or a position outside it, returns null instead of throwing.
		return keyWords != null && keyWords.size() > 0 && position >= 0 && position < keyWords.size() ? keyWords
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotSearchHolder holder = null;
		// Only a fresh row is inflated and has its child views cached in a holder set as the tag;
		// a recycled row gets that holder back from its tag.
		if (convertView == null) {
			holder = new HotSearchHolder();
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.bookshop_search_hotcontent_item, null);
			holder.llIcon = (LinearLayout) convertView.findViewById(R.id.ll_icon);
			holder.tvIconTag = (TextView) convertView.findViewById(R.id.tv_icon_tag);
			holder.tvHotContent = (TextView) convertView.findViewById(R.id.tv_hot_content);
			convertView.setTag(holder);
		} else {
			holder = (HotSearchHolder) convertView.getTag();
		}
		// Positions 0 to 2 are the top three ranks: position 2 shows badge "3" in orange, while
		// position 3 shows "4" in blue. Both branches set the background and the text color,
		// because a recycled row may still carry the other style.
		if (position >= 0 && position <= 2) {
			holder.llIcon.setBackgroundResource(R.drawable.orange_ball);
			holder.tvIconTag.setTextColor(mContext.getResources().getColor(R.color.bookshop_white));
		} else {
			holder.llIcon.setBackgroundResource(R.drawable.blue_ball);
			holder.tvIconTag.setTextColor(mContext.getResources().getColor(R.color.bookshop_blue_search));
		}
		holder.tvIconTag.setText((position + 1) + "");
		// Unlike getItem, this indexes the list directly, so it relies on the widget passing only
		// positions below getCount.
		holder.tvHotContent.setText(keyWords.get(position).getText());
		return convertView;
	}

	static class HotSearchHolder {
		LinearLayout llIcon;
		TextView tvIconTag;
		TextView tvHotContent;
	}
}
