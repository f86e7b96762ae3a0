/*
 * Builds a fixed three-row list for the Plus member area: position 0 is a document section,
 * position 1 a book section and position 2 a help block. getView picks the row type from
 * getItemViewType, then either inflates a layout and stores a matching holder as the view tag or
 * reuses the recycled view's holder. It then binds text, a nested grid adapter fed from the shared
 * PlusMemberAreaDTO, and click handlers. Most section taps branch on mData.isPlusVip(): members go
 * to content screens, and non-members are sent to the products screen. All help-row taps go to the
 * adapter's own onClick, which switches on the tapped view's id.
 */
package com.pelvetor.bookshop.plusvip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.common.util.BookDetailNavigator;
import app.common.util.DocumentNavigator;
import app.statistics.AnalyticsEvents;
import app.util.AppConfig2;
import app.vip.VipConstants;

import com.pelvetor.bookshop.adapter.BSBookBaseAdapter;
import com.pelvetor.bookshop.plusvip.activity.PlusVipBookAreaActivity;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.document.home.DocumentCategoryMainFragment;
import com.pelvetor.document.ui.DocumentSearchFragment;
import com.pelvetor.home.DocinWebViewActivity;
import com.pelvetor.home.FragmentContainerActivity;
import com.pelvetor.network.entity.PlusMemberAreaDTO;
import com.pelvetor.network.entity.PlusVipBookVTO;
import com.pelvetor.zlibrary.ui.android.R;
import com.hwangjr.rxbus.RxBus;

public class BSPlusVipAreaAdapter extends BSBookBaseAdapter implements View.OnClickListener{
	
	/**
	 * Click listeners read this field when tapped, not when bound, so a tap acts on whatever state
	 * the DTO holds at that moment.
	 */
	private PlusMemberAreaDTO mData;
	private Context mContext;

	/**
	 * getCount returns this fixed value, so all three rows show even when the doc or book list is
	 * empty or null; the grid then shows no cells.
	 */
	private int viewItemCount = 3;
	/**
	 * Must equal the number of distinct values getItemViewType returns, so the ListView only hands
	 * back a recycled view of the same type and the holder casts below hold.
	 */
	private int viewTypeCount = 3;
	/**
	 * These are the values getItemViewType returns; AdapterView requires them to lie in 0 to
	 * getViewTypeCount() - 1.
	 */
	private final int Type_DOC_INFO = 0, Type_BOOK_INFO = 1, Type_HELP_INFO = 2;
	
	private LayoutInflater inflater;

	public BSPlusVipAreaAdapter(PlusMemberAreaDTO data, Context context){
		this.mData = data;
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		HelpHolder holder0 = null;
		int viewType = getItemViewType(position);
		SectionHolder holder = null;
		if (convertView == null) {
			switch (viewType) {
			// Doc and book rows share one layout and SectionHolder; they differ only in the
			// binding switch further down.
			case Type_BOOK_INFO:
			case Type_DOC_INFO:
				SectionHolder holder1 = new SectionHolder();
				view = inflater.inflate(R.layout.bs_item_book_plus_vip_area_section, parent, false);
				holder1.titleView = (TextView) view.findViewById(R.id.tv_section_title);
				holder1.subtitleView = (TextView) view.findViewById(R.id.tv_section_sub_title);
				holder1.moreView = (TextView) view.findViewById(R.id.tv_all_books);
				holder1.actionView = (TextView) view.findViewById(R.id.tv_section_bottom_title);
				holder1.gridView = (NoScrollGridView) view.findViewById(R.id.gv_book_tags);
				view.setTag(holder1);
				holder = holder1;
				break;
			case Type_HELP_INFO:
				HelpHolder holder2 = new HelpHolder();
				view = inflater.inflate(R.layout.bs_item_book_plus_vip_help, parent, false);
				holder2.discountCouponView = (TextView) view.findViewById(R.id.tv_help_buy_discount_coupons);
				holder2.discountView = (TextView) view.findViewById(R.id.tv_help_buy_discount);
				holder2.exportView = (TextView) view.findViewById(R.id.tv_help_export);
				holder2.readAllView = (TextView) view.findViewById(R.id.tv_help_read_all);
				holder2.renewalView = (TextView) view.findViewById(R.id.tv_help_renewal);
				view.setTag(holder2);
				holder0 = holder2;
				break;
			}
		}else{
			// A recycled view always came from a row of the same type, so its tag is the matching
			// holder class.
			view = convertView;
			switch (viewType) {
			case Type_BOOK_INFO:
			case Type_DOC_INFO:
				holder = (SectionHolder) view.getTag();
				break;
			case Type_HELP_INFO:
				holder0 = (HelpHolder) view.getTag();
				break;
			}
		}
		
		// Binding runs for both new and recycled views, so text, grid adapters and listeners
		// overwrite whatever the previous row set.
		switch (viewType) {
		case Type_DOC_INFO:
			holder.titleView.setText("Plus文档专区");
			holder.subtitleView.setText("(免费不限量下载)");
			holder.actionView.setText("搜索免费文档");
			// A new grid adapter is built on every bind; it keeps at most the first six entries of
			// the doc list.
			holder.gridAdapter = new BSPlusVipBooklistPartGridAdapter(mContext, mData.getDoc_list());
			holder.gridView.setAdapter(holder.gridAdapter);
			
			holder.moreView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if (mData.isPlusVip()) {
						FragmentContainerActivity.start(mContext, DocumentCategoryMainFragment.class.getName());
					}else{
						AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Buy_Enter_DocArea_All_Click_NOT_OPENED", "Plus开通入口-文档专区进入专区点击-开通前");
						PlusVipProductsActivity.start(mContext);
					}
				}
				
			});
			holder.actionView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if (mData.isPlusVip()) {
						AnalyticsEvents.onEvent(mContext, "Y_PlusVip_DocArea_SearchFreeDoc_Click", "Plus文档专区-搜索免费文档点击");
						FragmentContainerActivity.start(mContext, DocumentSearchFragment.class.getName());
					}else{
						AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Buy_Enter_DocArea_Bottom_Click_NOT_OPENED", "Plus开通入口-文档专区搜索免费文档点击-开通前");
						PlusVipProductsActivity.start(mContext);
					}
				}
				
			});
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grid shows the first entries of this same list in order, so the grid
					// position indexes the same element here.
					PlusVipBookVTO vto = mData.getDoc_list().get(position);
					DocumentNavigator.openPreview(vto.convertDocInfo(), mContext, "", "");
				}
				
			});
			
			break;
		case Type_BOOK_INFO:
			holder.titleView.setText("Plus图书专区");
			holder.subtitleView.setText("(专区内书籍不限时免费读)");
			holder.actionView.setText("免费畅读全场出版书");
			holder.gridAdapter = new BSPlusVipBooklistPartGridAdapter(mContext, mData.getBook_list());
			holder.gridView.setAdapter(holder.gridAdapter);
			
			holder.moreView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Unlike the doc section, this link opens the book area without checking
					// membership.
					PlusVipBookAreaActivity.startPlusVipBookAreaActivity(mContext);
				}
				
			});
			
			holder.actionView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if (mData.isPlusVip()) {
						// Members set the shared VipConstants.statusCode to 2 and post a tagged
						// RxBus event with payload 0, leaving the reaction to its subscribers.
						VipConstants.statusCode = 2;
						RxBus.get().post("PLUS_VIP_LOCATE_HOME_AREA", 0);
					}else{
						PlusVipProductsActivity.start(mContext);
					}
				}
				
			});
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PlusVipBookVTO vto = mData.getBook_list().get(position);
					BookDetailNavigator.openBookDetail(vto.convertBookInfo(), mContext, 101);
				}
				
			});
			
			break;
		case Type_HELP_INFO:
			// All five help views share this adapter as listener; onClick tells them apart by view
			// id.
			holder0.discountCouponView.setOnClickListener(this);
			holder0.discountView.setOnClickListener(this);
			holder0.exportView.setOnClickListener(this);
			holder0.readAllView.setOnClickListener(this);
			holder0.renewalView.setOnClickListener(this);
			break;
		}
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Logged before the switch, so every help tap records the same event whichever page it
		// opens.
		AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Help_Click", "Plus帮助-点击");
		switch (v.getId()) {
		case R.id.tv_help_buy_discount_coupons:
			// Each page URL is AppConfig2.BOOKSHELF_PLUS_URL plus a fixed file name; the last
			// argument is the page title.
			DocinWebViewActivity.gotoWebActivity(mContext, AppConfig2.BOOKSHELF_PLUS_URL + "buy-discount-coupons.html", "使用折扣券购买文档");
			break;
		case R.id.tv_help_buy_discount:
			DocinWebViewActivity.gotoWebActivity(mContext, AppConfig2.BOOKSHELF_PLUS_URL + "buy-discount.html", "4亿文档打折购");
			break;
		case R.id.tv_help_export:
			DocinWebViewActivity.gotoWebActivity(mContext, AppConfig2.BOOKSHELF_PLUS_URL + "export.html", "批量导出文档");
			break;
		case R.id.tv_help_read_all:
			DocinWebViewActivity.gotoWebActivity(mContext, AppConfig2.BOOKSHELF_PLUS_URL + "read-all.html", "畅读全场出版书");
			break;
		case R.id.tv_help_renewal:
			DocinWebViewActivity.gotoWebActivity(mContext, AppConfig2.BOOKSHELF_PLUS_URL + "renewal.html", "如何进行续费");
			break;
		}
	}
	
	@Override
	public int getCount() {
		return viewItemCount;
	}

	@Override
	public Object getItem(int position) {
		// Rows hold no item object; all data is read directly from mData while binding.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every position above 1 maps to the help row; with a count of 3 that is only position 2.
		if (position == 0)
			return Type_DOC_INFO;
		else if (position == 1)
			return Type_BOOK_INFO;
		else
			return Type_HELP_INFO;
	}
	
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	public class SectionHolder{
		public TextView titleView;
		public TextView subtitleView;
		public TextView moreView;
		public TextView actionView;
		public NoScrollGridView gridView;
		public BSPlusVipBooklistPartGridAdapter gridAdapter;
	}
	
	public class HelpHolder{
		public TextView discountCouponView;
		public TextView discountView;
		public TextView exportView;
		public TextView readAllView;
		public TextView renewalView;
	}
}
