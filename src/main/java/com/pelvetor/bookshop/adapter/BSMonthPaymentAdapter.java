/*
 * Renders a list of section rows, one per BoutiqueInfo. Each row's category type string is parsed
 * to an int to pick one of three holder kinds. getView creates a holder only when no recycled view
 * is offered, keeps it in the view's tag, and re-binds it on every call. Each holder fills a
 * nested list or grid and sets click listeners on its "more" label and its items. Those listeners
 * branch on the static VipConstants.vipAreaSource: "FROM_PLUS_VIP_AREA" goes through
 * app.navigation.FragmentNavigator.addFragment, and other sources log an analytics event and use
 * the FragmentNavigator singleton.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import app.common.util.BookDetailNavigator;
import app.model3.BoutiqueInfo;
import app.model3.BookInfo;
import app.model3.CategoryInfo;
import app.model3.FeedItem;
import app.model3.SubjectInfo;

import app.statistics.AnalyticsEvents;
import app.vip.VipConstants;

import com.pelvetor.R;
import com.pelvetor.bookshop.fragment.BookCategorySublistPublishFragment;
import com.pelvetor.bookshop.fragment.BookListOriginalUrlFragment;
import com.pelvetor.bookshop.fragment.BookSubjectDetailFragment;
import com.pelvetor.bookshop.fragment.BookSubjectListFragment;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.bookshop.view.NoScrollListView;
import com.pelvetor.home.FragmentNavigator;

import java.util.ArrayList;

public class BSMonthPaymentAdapter extends BSBookBaseAdapter {
	private final int TYPE_BOOKLIST = 0;
	private final int TYPE_BOOKSMALL = 1;
	private final int TYPE_HOTTOPIC = 2;//最热专题
	/**
	 * Must equal the number of distinct values getItemViewType can return (0, 1, 2), so the list
	 * recycles each view only into rows of the same type.
	 */
	private final int viewTypeCount = 3;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Stored as given, not copied, so later changes the caller makes to this list show up on the
	 * next getView.
	 */
	private ArrayList<BoutiqueInfo> sectionList;

	public BSMonthPaymentAdapter(ArrayList<BoutiqueInfo> sectionList,
			Context context) {
		this.sectionList = sectionList;
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * TYPE_BOOKLIST maps to BookGridViewHolder and TYPE_BOOKSMALL to BooklistViewHolder. Any other
	 * value would return null, but getItemViewType only ever yields 0, 1 or 2.
	 */
	private ViewHolder createViewHolder(int viewType) {
		ViewHolder vh = null;
		switch (viewType) {
		case TYPE_BOOKLIST:
			vh = new BookGridViewHolder();
			break;
		case TYPE_BOOKSMALL:
			vh = new BooklistViewHolder();
			break;
		case TYPE_HOTTOPIC:
			vh= new HotTopicViewHolder();
			break;
		}
		return vh;
	}

	@Override
	public int getItemViewType(int position) {
		// Integer.parseInt throws NumberFormatException if the category type is not a decimal
		// number, and a null category or type fails here before any view is built.
		String type = sectionList.get(position).getCategory().getType();
		int toptype = Integer.parseInt(type);
		// Any type not listed below falls back to 0. For example, "38" gives TYPE_BOOKSMALL, "6"
		// gives TYPE_HOTTOPIC, and "32" or "33" give TYPE_BOOKLIST.
		int viewType = 0;
		// category type 6 is the hot-topic section, 31 and 38 use the monthly book stack layout
		switch (toptype) {
		case 31:
		case 38:
			viewType = TYPE_BOOKSMALL;
			break;
		case 6:
			viewType = TYPE_HOTTOPIC;
			break;
		}
		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoutiqueInfo item = getItem(position);
		ViewHolder vh;
		int viewType = getItemViewType(position);
		// A recycled convertView always comes from a row with the same view type, so the tag cast
		// below yields the holder subclass that matches this position.
		if (convertView == null) {
			vh = createViewHolder(viewType);
			convertView = vh.createView(parent);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Binding runs on every call, fresh or recycled, so each holder must overwrite all row
		// state and listeners left by the previous item.
		vh.bindData(item);
		return convertView;
	}
	@Override
	public BoutiqueInfo getItem(int position) {
		return sectionList.get(position);
	}

	@Override
	public int getCount() {
		// A null section list reports zero rows, so the list never calls getView or getItem for
		// it.
		return sectionList == null ? 0 : sectionList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	/**
	 * createView runs once per new row view and must set up every field that bindData later uses.
	 */
	public abstract class ViewHolder {
		public abstract View createView(ViewGroup parent);
		public abstract void bindData(BoutiqueInfo model);
	}
	public class HotTopicViewHolder extends ViewHolder{
		public TextView moreView;
		public TextView titleView;
		public NoScrollListView listView;
		public BSHotTopicPartListAdapter adapter;
		/**
		 * This list is owned by the holder and shared with the adapter made in createView.
		 * Refilling it in place lets that one adapter serve every item bound to this holder.
		 */
		public ArrayList<FeedItem> items=new ArrayList<FeedItem>();

		@Override
		public View createView(ViewGroup parent) {
			View convertView=  inflater.inflate(R.layout.part_hottopic, parent, false);
			titleView = (TextView) convertView.findViewById(R.id.title);
			moreView= (TextView) convertView.findViewById(R.id.more);
			listView = (NoScrollListView) convertView.findViewById(R.id.listview);
			
			adapter=new BSHotTopicPartListAdapter(items,mContext);
			listView.setAdapter(adapter);
			return convertView;
		}
		@Override
		public void bindData(BoutiqueInfo item) {
			final ArrayList<FeedItem> boutique_data = item.getBoutique_data();
			final CategoryInfo category = item.getCategory();
			// The list is cleared before copying so rows from the previously bound section do not
			// linger. An empty boutique_data leaves the nested list empty.
			items.clear();
			items.addAll(boutique_data);
			adapter.notifyDataSetChanged();
			titleView.setText(category.getName());
			// Through getView this holder only receives type 6 rows, so both listeners below act
			// on every row it binds.
			final int type = Integer.parseInt(category.getType());
			moreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(type ==6){
						Bundle bundle=new Bundle();
						bundle.putString("BookSubjectList_Subject_Type", category.subjectType);
						if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)){
							app.navigation.FragmentNavigator.addFragment(mContext, BookSubjectListFragment.class.getName(),bundle);
						}else{
							AnalyticsEvents.onEvent(mContext, "YCJ_Bao_HotTopic_Total_Click", "包-最热专题“全部”点击");
							FragmentNavigator.getInstance().openFragment(BookSubjectListFragment.class, bundle);
						}
					}
				}
			});
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The position indexes the boutique_data of the section bound when this
					// listener was set. Rebinding replaces the listener, so clicks never reach a
					// stale section.
					SubjectInfo subject = boutique_data.get(position).getSubject();
					if(type ==6){
						Bundle bundle=new Bundle();
						bundle.putString("subject_id", subject.getSubject_id());
						if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)){
							app.navigation.FragmentNavigator.addFragment(mContext, BookSubjectDetailFragment.class.getName(),bundle);
						}else{
							AnalyticsEvents.onEvent(mContext, "YCJ_Bao_HotTopic_TuiJianWei_Click", "包-最热专题推荐位点击");
							FragmentNavigator.getInstance().openFragment(BookSubjectDetailFragment.class, bundle);
						}
					}
				}
			});
		}
	}
	public class BooklistViewHolder extends ViewHolder{
		public TextView moreView;
		public TextView titleView;
		public NoScrollGridView gridView;
		public BSBooklistPartGridAdapter adapter;
		public ArrayList<FeedItem> items=new ArrayList<FeedItem>();
		@Override
		public View createView(ViewGroup parent) {
			View view = inflater.inflate(R.layout.month_bookstackpart_item, parent, false);
			titleView = (TextView) view.findViewById(R.id.title);
			moreView = (TextView) view.findViewById(R.id.more);
			gridView = (NoScrollGridView) view.findViewById(R.id.gridview);
			
			adapter = new BSBooklistPartGridAdapter(items,mContext);
			gridView.setAdapter(adapter);
			return view;
		}
		@Override
		public void bindData(final BoutiqueInfo model) {
			final ArrayList<FeedItem> boutique_data = model.getBoutique_data();
			final CategoryInfo category = model.getCategory();
			// A new grid adapter over the model's own list is installed on each bind, replacing
			// the one from createView. The holder's items list is therefore not what this grid
			// shows.
			adapter = new BSBooklistPartGridAdapter(boutique_data,mContext);
			gridView.setAdapter(adapter);
			titleView.setText(category.getName());
			// Visibility is reset first because a recycled view may have been hidden by an earlier
			// type 31 row.
			moreView.setVisibility(View.VISIBLE);
			final int type =Integer.parseInt(category.getType());
			// Type 31 hides the "more" label, and type 38 relabels it. Other types keep the
			// label's current text.
			if(type ==31){
				moreView.setVisibility(View.GONE);
			}else if(type ==38){
				moreView.setText("进入书库");
			}
			moreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The whole section model is passed as a Serializable under
					// "monthBookStackInfo".
					if(type==38){
						Bundle bundle=new Bundle();
						bundle.putSerializable("monthBookStackInfo", model);
						if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)){
							app.navigation.FragmentNavigator.addFragment(mContext, BookCategorySublistPublishFragment.class.getName(),bundle);
						}else{
							AnalyticsEvents.onEvent(mContext, "YCJ_Bao_BaoYueShuKu_JinRuShuKu_Click", "包-包月书库“进入书库”点击");
							FragmentNavigator.getInstance().openFragment(BookCategorySublistPublishFragment.class, bundle);
						}
						// The flag is cleared after either navigation branch for type 38.
						BookshopMainFragment.pendingSelection = false;
					}
				}
			});
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The type is parsed again inside the listener, shadowing the outer final
					// copy, with the same result for the same category.
					BookInfo book = boutique_data.get(position).getBook();
					int type =Integer.parseInt(category.getType());
					switch (type) {
						case 31:
							if ("FROM_MONTH_AREA".equals(VipConstants.vipAreaSource)) {
								AnalyticsEvents.onEvent(mContext, "Y_Month_Popular", "推荐位书籍点击");
							}
							// Each section type passes its own number to openBookDetail: 21 for
							// type 31 and 27 for type 38. The analytics event fires only when the
							// source is "FROM_MONTH_AREA", but the book page opens either way.
							BookDetailNavigator.openBookDetail(book, mContext,21);
							break;
						case 38:
							if("FROM_MONTH_AREA".equals(VipConstants.vipAreaSource)){
								AnalyticsEvents.onEvent(mContext,"YCJ_Bao_BaoYueShuKu_TuiJianWei_Click","包-包月书库推荐位点击");
							}  
							BookDetailNavigator.openBookDetail(book, mContext,27);
							break;
					} 
				}
			});
			adapter.notifyDataSetChanged();
		}
	}
	public class BookGridViewHolder extends ViewHolder{
		public TextView moreView;
		public TextView titleView;
		public NoScrollGridView gridView;
		public BSBooklistPartGridAdapter adapter;
		/**
		 * Like the hot-topic holder, this one keeps one adapter over its own list and refills that
		 * list on each bind.
		 */
		public ArrayList<FeedItem> items=new ArrayList<FeedItem>();
		
		@Override
		public View createView(ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.month_bookstackpart_item, parent, false);
			titleView = (TextView) convertView.findViewById(R.id.title);
			moreView = (TextView) convertView.findViewById(R.id.more);
			gridView = (NoScrollGridView) convertView.findViewById(R.id.gridview);
			
			adapter = new BSBooklistPartGridAdapter(items,mContext);
			gridView.setAdapter(adapter);
			return convertView;
		}
		@Override
		public void bindData(final BoutiqueInfo item) {
			final ArrayList<FeedItem> boutique_data = item.getBoutique_data();
			final CategoryInfo category = item.getCategory();
			items.clear();
			items.addAll(boutique_data);
			adapter.notifyDataSetChanged();
			titleView.setText(category.getName());
			// This holder gets every type other than 6, 31 and 38, yet only 32 and 33 react to
			// item or "more" clicks. Other types render but ignore taps.
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					BookInfo book = boutique_data.get(position).getBook();
					int type = Integer.parseInt(category.getType());
					switch (type) {
					case 32:
						if ("FROM_MONTH_AREA".equals(VipConstants.vipAreaSource)) {
							AnalyticsEvents.onEvent(mContext, "Y_Month_Recommend", "推荐位书籍点击");
						}
						// Types 32 and 33 pass 22 and 23 respectively to openBookDetail.
						BookDetailNavigator.openBookDetail(book, mContext,22);
						break;
					case 33:
						if ("FROM_MONTH_AREA".equals(VipConstants.vipAreaSource)) {
							AnalyticsEvents.onEvent(mContext, "Y_Month_Newbook", "推荐位书籍点击");
						}
						BookDetailNavigator.openBookDetail(book, mContext,23);
						break;
					}
				}
			});
			moreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int type = Integer.parseInt(category.getType());
					switch (type) {
					case 32:
						// In the plus-VIP area, the category is handed to
						// BookListOriginalUrlFragment under "category_data". Otherwise an event is
						// logged and openBookListOriginal handles navigation with the same
						// category.
						if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)){
							Bundle bundle=new Bundle();
							bundle.putSerializable("category_data", category);
							app.navigation.FragmentNavigator.addFragment(mContext, BookListOriginalUrlFragment.class.getName(),bundle);
						}else{
							AnalyticsEvents.onEvent(mContext, "Y_Month_Recommend", "\"全部\"点击");
							openBookListOriginal(category, mContext);
						}
						break;
					case 33:
						if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)){
							Bundle bundle=new Bundle();
							bundle.putSerializable("category_data", category);
							app.navigation.FragmentNavigator.addFragment(mContext, BookListOriginalUrlFragment.class.getName(),bundle);
						}else{
							AnalyticsEvents.onEvent(mContext, "Y_Month_Newbook", "\"全部\"点击");
							openBookListOriginal(category, mContext);
						}
						break;
					}
				}
			});
		}
	}
}
