/*
 * Turns a list of BoutiqueInfo sections into list rows, where each row shows a section title, a
 * "more" link and an embedded list or grid of that section's FeedItems. getView picks a view type
 * from the section's numeric category type, creates the matching SectionHolder once per new row
 * and keeps it in the view's tag, then binds the section on every call. Tapping a book opens the
 * detail screen with its book_id. Tapping the more link opens a category screen chosen from the
 * same category type. mContext must be an Activity, because both click paths cast it to one.
 */
package com.pelvetor.bookshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.ThirdBookDetailActivity;
import com.pelvetor.bookshop.activity.ThirdCategoryListActivity;
import com.pelvetor.bookshop.activity.ThirdCategoryListTopActivity;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.bookshop.view.NoScrollListView;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import app.model3.BookInfo;
import app.model3.BoutiqueInfo;
import app.model3.CategoryInfo;
import app.model3.FeedItem;

public class ThirdBookSortlistAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so the caller's later changes to this list show up once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<BoutiqueInfo> sectionList;
	private LayoutInflater inflater;
	private Context mContext;
	
	/**
	 * Must equal the number of TYPE_ constants: getItemViewType returns 0 to 3, and ListView
	 * requires every type to lie in [0, getViewTypeCount()).
	 */
	private final int viewTypeCount = 4;
	private final int TYPE_HOTBOUT = 0;
	private final int TYPE_BOYTOP = 1;
	private final int TYPE_GIRLTOP = 2;
	private final int TYPE_POTENTIAL = 3;
	
	public ThirdBookSortlistAdapter(ArrayList<BoutiqueInfo> sectionList, Context context) {
		this.sectionList = sectionList;
		this.mContext = context;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return sectionList != null ? sectionList.size() : 0;
	}

	@Override
	public BoutiqueInfo getItem(int position) {
		// Positions outside the list return null rather than throwing.
		if(position >= 0 && position < sectionList.size()){
			return sectionList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// maps the category type of a section to its view type
	@Override
	public int getItemViewType(int position) {
		// The category type is a numeric string, and parseInt throws NumberFormatException on
		// non-numeric text. For example, "26" maps to TYPE_HOTBOUT, "27" to TYPE_BOYTOP, "28" to
		// TYPE_GIRLTOP, and "29" or any other number (such as "40") to TYPE_POTENTIAL.
		CategoryInfo category = sectionList.get(position).getCategory();
		int type = -1;
		switch (Integer.parseInt(category.getType())) {
		case 26:
			type = TYPE_HOTBOUT;
			break;
		case 27:
			type = TYPE_BOYTOP;
			break;
		case 28:
			type = TYPE_GIRLTOP;
			break;
		case 29:
		default:
			type = TYPE_POTENTIAL;
			break;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}
	
	/**
	 * Type 0 gets the list-shaped holder, while types 1 to 3 share the grid holder. They stay
	 * separate view types, so a recycled view is only handed back for a row of the same type.
	 */
	private SectionHolder createViewHolder(int viewType) {
		SectionHolder holder = null;
		switch (viewType) {
		case TYPE_HOTBOUT:
			holder = new ListSectionHolder();
			break;
		case TYPE_BOYTOP:
		case TYPE_GIRLTOP:
		case TYPE_POTENTIAL:
			holder = new GridSectionHolder();
			break;
		}
		return holder;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		BoutiqueInfo section = getItem(position);
		int type = getItemViewType(position);
		SectionHolder holder = null;
		// A new row inflates its layout and child adapter once, and the tag keeps the holder. A
		// recycled row reuses that holder, which relies on ListView passing back only a
		// convertView of the same view type.
		if (convertView == null) {
			holder = createViewHolder(type);
			convertView = holder.createView(parent);
			convertView.setTag(holder);
		} else {
			holder =(SectionHolder) convertView.getTag();
		}
		
		// Runs on every call, new or recycled, so bind must reset everything that differs between
		// sections.
		holder.bind(section);
		
		return convertView;
	}
	
	private abstract class SectionHolder {
		public abstract View createView(ViewGroup parent);
		public abstract void bind(BoutiqueInfo section);
	}
	
	/**
	 * The books list belongs to the holder and is handed to the child adapter once in createView.
	 * bind refills it in place, so the adapter shows new contents without being recreated.
	 */
	private class ListSectionHolder extends SectionHolder {
		
		TextView titleView;
		TextView moreView;
		NoScrollListView listView;
		BSBooklistPartListAdapter adapter;
		ArrayList<FeedItem> books =  new ArrayList<FeedItem>();
		
		@Override
		public View createView(ViewGroup parent) {
			View view = inflater.inflate(R.layout.bs_item_sourcebook_sortlist_booklist_list, parent, false);
			titleView = (TextView) view.findViewById(R.id.tv_section_title);
			moreView = (TextView) view.findViewById(R.id.tv_all_books);
			listView = (NoScrollListView) view.findViewById(R.id.gv_book_tags);
			adapter = new BSBooklistPartListAdapter(books, mContext);
			listView.setAdapter(adapter);
			return view;
		}
		
		@Override
		public void bind(BoutiqueInfo section) {
			final ArrayList<FeedItem> data = section.getBoutique_data();
			final CategoryInfo category = section.getCategory();
			// Clearing before addAll replaces the previous section's items instead of appending to
			// them.
			books.clear();
			books.addAll(data);
			adapter.notifyDataSetChanged();
			
			titleView.setText(category.getName());
			
			// Listeners are replaced on every bind and capture this section's data and category,
			// so a recycled row opens the books of the section it now shows.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				@Instrumented
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The click is reported to the GrowingIO agent before the app handles it.
					VdsAgent.onItemClick(this, parent, view, position, id);
					openBook(category, data, position);
				}
			});
			
			moreView.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					openBooklist(category);
				}
			});
		
		}
	}
	
	/**
	 * Same flow as ListSectionHolder, but it inflates the grid layout and feeds a
	 * BSBooklistPartGridAdapter. Both layouts use the same view ids.
	 */
	private class GridSectionHolder extends SectionHolder {
		
		TextView titleView;
		TextView moreView;
		NoScrollGridView gridView;
		BSBooklistPartGridAdapter adapter;
		ArrayList<FeedItem> books =  new ArrayList<FeedItem>();
		
		@Override
		public View createView(ViewGroup parent) {
			View view = inflater.inflate(R.layout.bs_item_sourcebook_sortlist_booklist_grid, parent, false);
			titleView = (TextView) view.findViewById(R.id.tv_section_title);
			moreView = (TextView) view.findViewById(R.id.tv_all_books);
			gridView = (NoScrollGridView) view.findViewById(R.id.gv_book_tags);
			adapter = new BSBooklistPartGridAdapter(books, mContext);
			gridView.setAdapter(adapter);
			return view;
		}
		
		@Override
		public void bind(BoutiqueInfo section) {
			final ArrayList<FeedItem> data = section.getBoutique_data();
			final CategoryInfo category = section.getCategory();
			books.clear();
			books.addAll(data);
			adapter.notifyDataSetChanged();
			
			titleView.setText(category.getName());
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				@Instrumented
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					VdsAgent.onItemClick(this, parent, view, position, id);
					openBook(category, data, position);
				}
			});
			
			moreView.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					openBooklist(category);
				}
			});
		
		}
	}
	
	/**
	 * position indexes data, which holds the same items in the same order as the adapter's books.
	 * For example, a tap on the third cell (position 2) sends data.get(2).getBook().getBook_id()
	 * as "book_id".
	 */
	private void openBook(CategoryInfo category, ArrayList<FeedItem> data, int position) {
		BookInfo book = data.get(position).getBook();
		Intent intent = new Intent(mContext, ThirdBookDetailActivity.class);
		intent.putExtra("book_id", book.getBook_id());
		ActivityTransition.startSlideIn(intent, (Activity)mContext);
	}
	
	/**
	 * Types "26" and "29" both open ThirdCategoryListActivity and differ only in is_show_num
	 * (false and true). Types "27" and "28" open ThirdCategoryListTopActivity without that extra.
	 * Any other type value starts no screen.
	 */
	private void openBooklist(CategoryInfo category) {
		switch (Integer.parseInt(category.getType())) {
		case 26:
			Intent intent = new Intent(mContext, ThirdCategoryListActivity.class);
			intent.putExtra("category_id", category.getCategory_id());
			intent.putExtra("category_name", category.getName());
			intent.putExtra("is_show_num", false);
			ActivityTransition.startSlideIn(intent, (Activity)mContext);
			break;
		case 27:
		case 28:
			Intent intent_top = new Intent(mContext, ThirdCategoryListTopActivity.class);
			intent_top.putExtra("category_id", category.getCategory_id());
			intent_top.putExtra("category_name", category.getName());
			ActivityTransition.startSlideIn(intent_top, (Activity)mContext);
			break;
		case 29:
			Intent intent2 = new Intent(mContext, ThirdCategoryListActivity.class);
			intent2.putExtra("category_id", category.getCategory_id());
			intent2.putExtra("category_name", category.getName());
			intent2.putExtra("is_show_num", true);
			ActivityTransition.startSlideIn(intent2, (Activity)mContext);
			break;
		}
	}

}
