/*
 * Shows categories in one of four modes, chosen by the int passed to the constructor. Mode 1 draws
 * the first category with its icon and title. Modes 2 to 4 pack the categories three per row,
 * using three layouts that share the same view ids, so a single holder type serves all three.
 * Tapping an entry logs an analytics event through skip2SubCategory, which puts the category in a
 * Bundle under "category_info" and opens DocumentCategorySubFragment through FragmentNavigator.
 * getCount returns a row count rather than an item count, and each row maps to list indices 3*row
 * to 3*row+2.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.document.ui.DocumentCategorySubFragment;
import com.pelvetor.home.FragmentNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.model3.Category;

import app.statistics.AnalyticsEvents;

public class DocumentCategoryAdapter extends BaseAdapter{
	private ArrayList<Category> list;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Selects the display mode: 1 for a single entry, 2 to 4 for three-per-row layouts. It is
	 * fixed at construction.
	 */
	private int category;

	public DocumentCategoryAdapter(ArrayList<Category> list, Context mContext, int category) {
		this.list = list;
		this.mContext = mContext;
		this.category = category;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * return row count
	 */
	@Override
	public int getCount() {
		// Rounds up to whole rows: 7 items give 7/3 = 2 plus 1 for the remainder, so 3 rows; 6
		// items give 2 rows; an empty list gives 0. Mode 1 uses the same count, and every one of
		// its rows shows the first category.
		int cnt = 0;
		int len = list.size();
		if(len % 3 == 0){
			cnt = list.size() / 3;
		}else{
			cnt = list.size() / 3 + 1;
		}
		return cnt;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the flat category list directly and returns null for an empty list or an
		// out-of-range index.
		if (null != list && list.size() > 0 && position >= 0
				&& position < list.size()) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder that matches the mode is filled in. Because the mode never changes, a
		// recycled view's tag is always of that holder type.
		TripleCategoryHolder tripleCategoryHolder = null;
		SingleCategoryHolder singleCategoryHolder = null;
		View view = convertView;
		if(view == null){
			if(category == 1){
				singleCategoryHolder = new SingleCategoryHolder();
				// Inflating with a null parent means the layout params of the XML root are not
				// applied. The SuppressLint annotation silences the lint warning about this.
				view = inflater.inflate(R.layout.category_item_two_line, null);
				singleCategoryHolder.icon = (ImageView)view.findViewById(R.id.category_icon);
				singleCategoryHolder.title = (TextView)view.findViewById(R.id.category_title);
				view.setTag(singleCategoryHolder);
			}else if(category == 2){
				tripleCategoryHolder = new TripleCategoryHolder();
				view = inflater.inflate(R.layout.category_item_compact, null);
				tripleCategoryHolder.leftItem = (RelativeLayout)view.findViewById(R.id.bookshop_category_two_level_left);
				tripleCategoryHolder.middleItem = (RelativeLayout)view.findViewById(R.id.bookshop_category_two_level_middle);
				tripleCategoryHolder.rightItem = (RelativeLayout)view.findViewById(R.id.bookshop_category_two_level_right);
				tripleCategoryHolder.leftName = (TextView)view.findViewById(R.id.bookshop_category_two_level_title_left);
				tripleCategoryHolder.middleName = (TextView)view.findViewById(R.id.bookshop_category_two_level_title_middle);
				tripleCategoryHolder.rightName = (TextView)view.findViewById(R.id.bookshop_category_two_level_title_right);
				view.setTag(tripleCategoryHolder);
			}else if(category == 3){
				tripleCategoryHolder = new TripleCategoryHolder();
				view = inflater.inflate(R.layout.category_item_compact_second, null);
				tripleCategoryHolder.leftItem = (RelativeLayout)view.findViewById(R.id.bookshop_category_two_level_left);
				tripleCategoryHolder.middleItem = (RelativeLayout)view.findViewById(R.id.bookshop_category_two_level_middle);
				tripleCategoryHolder.rightItem = (RelativeLayout)view.findViewById(R.id.bookshop_category_two_level_right);
				tripleCategoryHolder.leftName = (TextView)view.findViewById(R.id.bookshop_category_two_level_title_left);
				tripleCategoryHolder.middleName = (TextView)view.findViewById(R.id.bookshop_category_two_level_title_middle);
				tripleCategoryHolder.rightName = (TextView)view.findViewById(R.id.bookshop_category_two_level_title_right);
				view.setTag(tripleCategoryHolder);
			}else if(category == 4){
				tripleCategoryHolder = new TripleCategoryHolder();
				view = inflater.inflate(R.layout.category_item_compact_third, null);
				tripleCategoryHolder.leftItem = (RelativeLayout)view.findViewById(R.id.bookshop_category_two_level_left);
				tripleCategoryHolder.middleItem = (RelativeLayout)view.findViewById(R.id.bookshop_category_two_level_middle);
				tripleCategoryHolder.rightItem = (RelativeLayout)view.findViewById(R.id.bookshop_category_two_level_right);
				tripleCategoryHolder.leftName = (TextView)view.findViewById(R.id.bookshop_category_two_level_title_left);
				tripleCategoryHolder.middleName = (TextView)view.findViewById(R.id.bookshop_category_two_level_title_middle);
				tripleCategoryHolder.rightName = (TextView)view.findViewById(R.id.bookshop_category_two_level_title_right);
				view.setTag(tripleCategoryHolder);
			}
		}else{
			if(category == 1){
				singleCategoryHolder = (SingleCategoryHolder)view.getTag();
			}else if(category == 2 || category == 3 || category == 4){
				tripleCategoryHolder = (TripleCategoryHolder)view.getTag();
			}
		}
		if(category == 1){
			ImageLoader.getInstance().displayImage(list.get(0).getIcon_url(), singleCategoryHolder.icon);
			singleCategoryHolder.title.setText(list.get(0).getName());
			singleCategoryHolder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mode 1 logs this event and then skip2SubCategory logs its own, so one tap
					// records two events.
					AnalyticsEvents.onEvent(mContext, "Y_Document_Kit", "商业工具一级类点击");
					skip2SubCategory(list.get(0));
				}
			});
		}else if(category == 2 || category == 3 || category == 4){
			// Row 2, for example, covers indices 6, 7 and 8.
			int p_left = 3 * position;
			int p_mid = 3 * position + 1;
			int p_right = 3 * position + 2;
			// p_mid <= size is the same as p_left < size. With 7 items, row 2 has p_mid 7 <= 7, so
			// the left cell shows index 6, while p_right 8 > 7 hides the middle cell.
			if(p_mid <= list.size()){
				tripleCategoryHolder.leftName.setText(list.get(p_left).getName().trim());
			}else{
				tripleCategoryHolder.leftItem.setVisibility(View.INVISIBLE);
			}
			
			if(p_right <= list.size()){
				tripleCategoryHolder.middleItem.setVisibility(View.VISIBLE);
				tripleCategoryHolder.middleName.setText(list.get(p_mid).getName().trim());
			}else{
				tripleCategoryHolder.middleItem.setVisibility(View.INVISIBLE);
			}
			
			// 3*(position+1) equals p_right+1, so this checks p_right < size. With 7 items it is 9
			// > 7 on row 2, so the right cell is hidden.
			if((3 * (position + 1) ) <= list.size()){
				tripleCategoryHolder.rightItem.setVisibility(View.VISIBLE);
				tripleCategoryHolder.rightName.setText(list.get(p_right).getName().trim());
			}else{
				tripleCategoryHolder.rightItem.setVisibility(View.INVISIBLE);
			}
			
			// Each handler recomputes its index from the captured final position, so the index
			// matches the row being bound even when the view is recycled.
			tripleCategoryHolder.leftItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int category_id = position * 3;
					skip2SubCategory(list.get(category_id));
				}
			});
			tripleCategoryHolder.middleItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int category_id = position * 3 + 1;
					skip2SubCategory(list.get(category_id));
				}
			});
			tripleCategoryHolder.rightItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int category_id = position * 3 + 2;
					skip2SubCategory(list.get(category_id));
				}
			});
		}
		return view;
	}
	
	/**
	 * Used by both modes. The category travels to the sub-fragment as a Serializable in the
	 * Bundle.
	 */
	public void skip2SubCategory(Category category){
		AnalyticsEvents.onEvent(mContext, "Y_Document", "一级类目录点击");
		Bundle bundle = new Bundle();
		bundle.putSerializable("category_info", category);
		FragmentNavigator.getInstance().openFragment(DocumentCategorySubFragment.class, bundle);
	}
	
	/**
	 * Holder for mode 1: an icon and a clickable title.
	 */
	public static class SingleCategoryHolder{
		public ImageView icon;
		public TextView title;		
	}
	
	/**
	 * Holder for modes 2 to 4: three cells, each with its own name text.
	 */
	public static class TripleCategoryHolder{
		public RelativeLayout leftItem;
		public RelativeLayout middleItem;
		public RelativeLayout rightItem;
		public TextView leftName;
		public TextView middleName;
		public TextView rightName;
	}
}
