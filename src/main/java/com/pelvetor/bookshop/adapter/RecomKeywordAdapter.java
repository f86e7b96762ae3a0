/*
 * Shows recommended search keywords, each drawn in its own color. getView fills a recycled row
 * through RecommendHolder, sets the keyword text, and builds a color string from the keyword's hex
 * value for ColorParser.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.bookreader.book.css.ColorParser;
import com.pelvetor.bookshop.entity.SearchKeyword;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class RecomKeywordAdapter extends BaseAdapter{
	
	private ArrayList<SearchKeyword> keyWords;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Holds the one TextView of a row so a recycled row skips findViewById.
	 */
	static class RecommendHolder {
        TextView keywordText;
    }
	/**
	 * The inflater is not obtained here; getView fetches it the first time it has to inflate a
	 * row.
	 */
	public RecomKeywordAdapter(ArrayList<SearchKeyword> hotSearches, Context mContext) {
		super();
		keyWords = hotSearches;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return keyWords != null ? keyWords.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list and for any position outside range.
		return (keyWords!=null&&keyWords.size()>0&&position>=0&&position<keyWords.size())?keyWords.get(position):null;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendHolder holder;
        if (convertView == null) {
        	holder = new RecommendHolder();
    		// The inflater is fetched again on each fresh inflation but not for recycled rows.
    		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater
                    .inflate(R.layout.bookshop_search_keyword_item, null);
            holder.keywordText = (TextView) convertView
                    .findViewById(R.id.tv_search_keyword);
            convertView.setTag(holder);
        } else {
            holder = (RecommendHolder) convertView.getTag();
        }
        holder.keywordText.setText(keyWords.get(position).getText());
        // The stored color is trimmed and prefixed with "#", so " ff6600 " becomes "#ff6600"
        // before parsing; the value must be non-null, since trim is called on it.
        holder.keywordText.setTextColor(ColorParser.parseColor("#"+keyWords.get(position).getColor().trim()));
		return convertView;
	}
}
