/*
 * Feeds a ListView of shop sections. Row 0 shows the first section, row 1 is a fixed row with
 * channel buttons and a notification bar, and each later row shows one of the remaining sections.
 * getItemViewType maps each section's numeric category type to one of six row layouts. getView
 * creates a matching holder once per new view, stores it in the view's tag, and binds section data
 * on every call. Click handlers send analytics events and navigate through BookDetailNavigator,
 * FragmentNavigator or inherited helpers. The info row's holder is remembered so updateInfoStatus
 * can hide its notification from outside.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.fragment.BookShudanListFragment;
import com.pelvetor.bookshop.fragment.ObleTecSortlistFragment;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.bookshop.view.BookshopBannerView;
import com.pelvetor.bookshop.view.BookshopBannerView.OnMyItemClickListener;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.bookshop.view.NoScrollListView;
import com.pelvetor.home.FragmentNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.common.util.BookDetailNavigator;
import app.model3.BannerInfo;
import app.model3.BookInfo;
import app.model3.BoutiqueInfo;
import app.model3.CategoryInfo;
import app.model3.FeedItem;
import app.statistics.AnalyticsEvents;
import image.ImageOptions;

import java.util.ArrayList;

/**
 * 原创市场ListView适配器
 */
public class BSOriginalBookAdapter extends BSBookBaseAdapter{
	/**
	 * Held by reference, not copied. Row 0 reads index 0 and row r ≥ 2 reads index r-1, so index k
	 * ≥ 1 appears at row k+1.
	 */
	private ArrayList<BoutiqueInfo> sectionList;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Only element 0 is ever read, by the info row's bind and click handlers and by
	 * updateInfoStatus.
	 */
	private ArrayList<BannerInfo> msgList;
	
	/**
	 * These are ListView view-type ids and must stay in [0, getViewTypeCount()). Adding a seventh
	 * type also requires raising viewTypeCount.
	 */
	private final int TYPE_TOPPART = 0;
	private final int TYPE_BOOKLIST = 1;
	private final int TYPE_BOOKSMALL = 2;
	private final int TYPE_CHANNELPART = 3;
	private final int TYPE_SHUDANLIST = 4;
	private final int TYPE_INFOANDICON = 5;
	private final int viewTypeCount = 6;
	
	
	/**
	 * Assigned whenever createViewHolder builds an info-row holder and null before that.
	 * updateInfoStatus reads it, so row 1 must already have been created by getView.
	 */
	private InfoIconHolder holderInfoIcon = null;
	
	/**
	 * Both lists are stored as given, so changes the caller makes to them appear after
	 * notifyDataSetChanged. The inflater comes from the context's layout inflater service.
	 */
	public BSOriginalBookAdapter(ArrayList<BoutiqueInfo> sectionList, ArrayList<BannerInfo> infomsglist,Context context){
		this.sectionList = sectionList;
		msgList = infomsglist;
		mContext = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * One count per TYPE constant. ListView recycles views separately for each type, so a reused
	 * convertView always carries a holder of the class its type needs.
	 */
	@Override
	public int getViewTypeCount() {
		return viewTypeCount ;
	}

	
	/**
	 * Row 1 is fixed. Every other row parses its section's category type as a decimal int, e.g.
	 * "17" gives a book list, "22" a picture grid, "19" to "21" a header plus list, "18", "25" and
	 * "35" a small grid, and any other number the banner. A type that is not a decimal integer
	 * makes parseInt throw NumberFormatException.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position == 1)
			return TYPE_INFOANDICON;
		// position 1 is the info row, so later sections are shifted by one
		if(position == 0){
			String type = sectionList.get(position).getCategory().getType();
			switch(Integer.parseInt(type)){
			default:
				return  TYPE_TOPPART;
			case 17:
				return TYPE_BOOKLIST;
			case 22:
				return TYPE_SHUDANLIST;
			case 19:
			case 20:
			case 21:
				return TYPE_CHANNELPART;
			case 35:
			case 25:
				return TYPE_BOOKSMALL;
			case 18:
				return TYPE_BOOKSMALL;
			}
		}else{
			// Example: row 3 reads sectionList[2], the fourth section.
			String type = sectionList.get(position-1).getCategory().getType();
			switch(Integer.parseInt(type)){
			default:
				return  TYPE_TOPPART;
			case 17:
				return TYPE_BOOKLIST;
			case 22:
				return TYPE_SHUDANLIST;
			case 19:
			case 20:
			case 21:
				return TYPE_CHANNELPART;
			case 35:
			case 25:
				return TYPE_BOOKSMALL;
			case 18:
				return TYPE_BOOKSMALL;
			}
		}

	}

	/**
	 * Maps a type id to a new, still unbound holder. All six TYPE values are matched, so any value
	 * returned by getItemViewType yields a holder.
	 */
	private BaseHolder createViewHolder(int itemViewType){
		BaseHolder view = null;
		switch(itemViewType){
		case TYPE_TOPPART:
			view = new BannerHolder();
			break;
		case TYPE_CHANNELPART:
			view = new BooklistNoDetailHolder();
			break;
		case TYPE_BOOKLIST:
			view = new BooklistListHolder();
			break;
		case TYPE_BOOKSMALL:
			view = new BooklistGridHolder();
			break;
		case TYPE_SHUDANLIST:
			view = new PiclistHolder();
			break;
		case TYPE_INFOANDICON:
			view = new InfoIconHolder();
			// Kept so updateInfoStatus can reach the notification layout without going through
			// getView.
			holderInfoIcon = (InfoIconHolder) view;
			break;
		}
		
		return view;
	}
	
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		
		// For row 1, getItem returns a fresh empty BoutiqueInfo, and InfoIconHolder never reads
		// it.
		final BoutiqueInfo info = getItem(position);
		int type = getItemViewType(position);
		BaseHolder holder= null;
		// New rows get a holder that inflates and caches its child views, and the holder is stored
		// as the tag. Recycled rows reuse the holder created with them.
		if(convertView == null){
			holder = createViewHolder(type);
			convertView = holder.createView(parent);
			convertView.setTag(holder);
		}else{
			holder = (BaseHolder) convertView.getTag();
		}
		
		// Binding runs for new and recycled views alike. Each holder must therefore overwrite
		// everything it displays and every listener it sets.
		if(holder != null)
			holder.bindData(info);
		
		return convertView;
	}
	/**
	 * Acts only when there is at least one message and the static flag
	 * BookshopMainFragment.originalNeedsUpdate is true. It then deletes the first message using
	 * the info row's own layout.
	 */
	public void updateInfoStatus(){
		if(msgList!=null && msgList.size()>0){
			BannerInfo msg = msgList.get(0);
			
			if(BookshopMainFragment.originalNeedsUpdate)
				deleteMessage(msg,holderInfoIcon.messageLayout,mContext);
		
		}
	}
	/**
	 * Contract: createView runs once per row view, inflating and caching children. bindData then
	 * runs any number of times, possibly with a different section each time.
	 */
	public abstract class BaseHolder{
		public abstract View createView(ViewGroup parent);

		public abstract void bindData(BoutiqueInfo info);
	}

	public class BooklistListHolder extends BaseHolder {
		/**
		 * Handed to the nested adapter once in createView. bindData refills it in place, so the
		 * adapter keeps the same reference and needs only notifyDataSetChanged.
		 */
		public ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		public BSBooklistPartListAdapter adapter;
		

		public NoScrollListView listView;		
		public TextView titleView;

		@Override
		public View createView(ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.layout_bookshop_booklist_part_list,parent,false);
			
			titleView = (TextView) convertView.findViewById(R.id.text_view_title);
			
			listView = (NoScrollListView) convertView.findViewById(R.id.list_view_books);
			
			adapter = new BSBooklistPartListAdapter(items,mContext);
			listView.setAdapter(adapter);
			
			return convertView;
		}

		@Override
		public void bindData(BoutiqueInfo info) {
			
			final ArrayList<FeedItem> boutiqueBooklist = info.getBoutique_data();
			final CategoryInfo category = info.getCategory();
			// Clear and then addAll copies this section's entries into the list the nested adapter
			// already holds.
			items.clear();
			items.addAll(boutiqueBooklist);
			adapter.notifyDataSetChanged();
			
			titleView.setText(category.getName());
			
			// The listener is replaced on each bind and captures this section's own list, so a
			// tapped position indexes the same entries the adapter shows. Example: tapping
			// position 2 opens the third FeedItem's book.
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AnalyticsEvents.onEvent(mContext,"L_Try_To_Recom", "推荐书籍点击");
					
					FeedItem item = boutiqueBooklist.get(position);
					
					BookInfo bookInfo = item.getBook();
					
					BookDetailNavigator.openOriginalDetail(bookInfo,mContext,11);
				}
				
			});
		}
	}
	
	
	/**
	 * Used for category types 18, 25 and 35. Tap and "more" behaviour branch on the type again
	 * when the click happens, not when the row is bound.
	 */
	public class BooklistGridHolder extends BaseHolder {
		public ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		public BSBooklistPartGridAdapter adapter;
		

		public NoScrollGridView gridView;		
		public TextView titleView;
		public TextView moreButton;

		@Override
		public View createView(ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.layout_bookshop_booklist_part_grid,parent,false);
			
			titleView = (TextView) convertView.findViewById(R.id.text_view_title);
			moreButton = (TextView) convertView.findViewById(R.id.text_view_more);

			gridView = (NoScrollGridView) convertView.findViewById(R.id.list_view_books);
			
			adapter = new BSBooklistPartGridAdapter(items,mContext);
			gridView.setAdapter(adapter);
			
			return convertView;
		}

		@Override
		public void bindData(BoutiqueInfo info) {
			
			final ArrayList<FeedItem> boutiqueBooklist = info.getBoutique_data();
			final CategoryInfo category = info.getCategory();
			items.clear();
			items.addAll(boutiqueBooklist);
			adapter.notifyDataSetChanged();
			
			titleView.setText(category.getName());
			
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					FeedItem feedItem = boutiqueBooklist.get(position);
					
					BookInfo bookInfo = feedItem.getBook();
					
					// Types other than 35, 25 and 18 do nothing on tap. Type 18 sends two events
					// under the same key.
					switch (Integer.parseInt(category.getType())) {
					case 35://原创推荐
						BookDetailNavigator.openOriginalDetail(bookInfo,mContext,-1);
						AnalyticsEvents.onEvent(mContext,"于-中文在线入口点击","于-中文在线入口点击_原创页推荐位点击");
						break;
					case 25:
						BookDetailNavigator.openObletecDetail(bookInfo,mContext,-1);
						AnalyticsEvents.onEvent(mContext,"Obletec_Part_Enter","入口书籍点击");
						break;
					case 18:
						BookDetailNavigator.openOriginalDetail(bookInfo,mContext,10);
						AnalyticsEvents.onEvent(mContext,"L_Lower_Price", "专区推荐位书籍点击");
						AnalyticsEvents.onEvent(mContext,"L_Lower_Price", "专区书籍点击");
						break;
					default:
						break;
					}
					
					
				}
				
			});
			
			// Type 25 opens ObleTecSortlistFragment with a Bundle holding "category_from" = "3".
			// Types 35 and 18 go through inherited helpers, and any other type does nothing.
			moreButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
										
					switch (Integer.parseInt(category.getType())) {
					case 35://原创推荐
						openBookListBookChannel(category,mContext);
						break;
					case 25:
						Bundle args = new Bundle();
						args.putString("category_from", "3");
						FragmentNavigator.getInstance().openFragment(ObleTecSortlistFragment.class, args);
						AnalyticsEvents.onEvent(mContext,"Obletec_Part_Enter","\"全部\"点击");
						break;
					case 18:
						AnalyticsEvents.onEvent(mContext,"L_Lower_Price", "特价专区\"更多\"点击");
						openBookListOriginal(category, mContext);
						break;
					default:
						break;
					}
					
				}
				
			});
		}
	}
	
	
	/**
	 * Used for types 19 to 21. A header container shows the first book of the section, and a list
	 * sits below it.
	 */
	public class BooklistNoDetailHolder extends BaseHolder {
		public ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		public BSBooklistPartNoDetailAdapter adapter;
		
		public NoScrollListView listView;		
		public TextView titleView;
		public TextView moreButton;
		public RelativeLayout container;
		
		public ImageView coverView;
		public TextView bookTitleView;
		public TextView authorView;
		public TextView summaryView;

		@Override
		public View createView(ViewGroup parent) {
			
			View convertView = inflater.inflate(R.layout.layout_bookshop_booklist_part_no_detail,parent,false);
			
			titleView = (TextView) convertView.findViewById(R.id.text_view_title);
			moreButton = (TextView) convertView.findViewById(R.id.text_view_more);
			
			container = (RelativeLayout) convertView.findViewById(R.id.layout_content);
			coverView = (ImageView) convertView.findViewById(R.id.image_view_book_cover);
			bookTitleView = (TextView) convertView.findViewById(R.id.text_view_book_title);
			authorView = (TextView) convertView.findViewById(R.id.text_view_book_author);
			summaryView = (TextView) convertView.findViewById(R.id.text_view_book_summary);
			
			
			listView = (NoScrollListView) convertView.findViewById(R.id.list_view_books);
			adapter = new BSBooklistPartNoDetailAdapter(items,mContext);
			listView.setAdapter(adapter);
			
			return convertView;
		}

		@Override
		public void bindData(BoutiqueInfo info) {
			final ArrayList<FeedItem> boutiqueBooklist = info.getBoutique_data();
			final CategoryInfo category = info.getCategory();
			items.clear();
			items.addAll(boutiqueBooklist);
			adapter.notifyDataSetChanged();
			
			titleView.setText(category.getName());
			
			final BookInfo bookInfo;
			// The header container is visible whenever the section has at least one entry, and
			// hidden otherwise.
			if(boutiqueBooklist.size() > 0){
				bookInfo = boutiqueBooklist.get(0).getBook();
				if(bookInfo != null){
					bookTitleView.setText(bookInfo.getTitle());
					authorView.setText(bookInfo.getAuthor());
					// getBook_detail() must return non-null here, or the summary lookup throws.
					summaryView.setText(bookInfo.getBook_detail().getSummary());
					
					// The cover is loaded asynchronously by Universal Image Loader with the shared
					// banner options.
					ImageLoader.getInstance().displayImage(bookInfo.getCover_url(), coverView, ImageOptions.bannerOptions);
				}
				container.setVisibility(View.VISIBLE);
			}else{
				// bookInfo is final and captured by the container's click handler, so both
				// branches must assign it.
				bookInfo = null;
				container.setVisibility(View.GONE);
			}
			
			
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// the first book is shown in the header, the list starts at the second
					FeedItem postBook = boutiqueBooklist.get(position + 1);
					BookInfo book = postBook.getBook();
					// Each type passes its own navigation argument: 19 passes 8, 20 passes 9 and
					// 21 passes 7. The header click below uses the same mapping.
					switch (Integer.parseInt(category.getType())) {
					case 19:
					    AnalyticsEvents.onEvent(mContext,"L_Boy_Love", "推荐书籍点击");
						BookDetailNavigator.openOriginalDetail(book,mContext,8);
						break;
					case 20:
					    AnalyticsEvents.onEvent(mContext,"L_Girl_Love", "推荐书籍点击");
						BookDetailNavigator.openOriginalDetail(book,mContext,9);
						break;
					case 21:
					    AnalyticsEvents.onEvent(mContext,"L_Finish_Book", "推荐书籍点击");
						BookDetailNavigator.openOriginalDetail(book,mContext,7);
						break;
					default:
						break;
					}
				}
				
			});
			
			// A header tap sends two events, a large-image one and a recommendation one, then
			// opens the first book captured at bind time.
			container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					
					switch (Integer.parseInt(category.getType())) {
					case 19:
						AnalyticsEvents.onEvent(mContext,"L_Boy_Love", "大图点击");
						AnalyticsEvents.onEvent(mContext,"L_Boy_Love", "推荐书籍点击");
						BookDetailNavigator.openOriginalDetail(bookInfo,mContext,8);
						break;
					case 20:
						AnalyticsEvents.onEvent(mContext,"L_Girl_Love", "大图点击");
						AnalyticsEvents.onEvent(mContext,"L_Girl_Love", "推荐书籍点击");
						BookDetailNavigator.openOriginalDetail(bookInfo,mContext,9);
						break;
					case 21:
						AnalyticsEvents.onEvent(mContext,"L_Finish_Book", "大图点击");
						AnalyticsEvents.onEvent(mContext,"L_Finish_Book", "推荐书籍点击");
						BookDetailNavigator.openOriginalDetail(bookInfo,mContext,7);
						break;
					default:
						break;
					}
				}
				
			});
			
			// Types 19 and 20 both open the channel list with their own category. Type 21 opens
			// the finished-books list instead.
			moreButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					switch (Integer.parseInt(category.getType())) {
					case 19:
						AnalyticsEvents.onEvent(mContext,"L_Boy_Love", "男生最爱\"更多\"点击");
						openBookListBookChannel(category,mContext);
						break;
					case 20:
						AnalyticsEvents.onEvent(mContext,"L_Girl_Love", "女生最爱\"更多\"点击");
						openBookListBookChannel(category,mContext);
						break;
					case 21:
						AnalyticsEvents.onEvent(mContext,"L_Finish_Book", "完结作品\"更多\"点击");
						openBookListBookFinish(category,mContext);
						break;
					default:
						break;
					}
					
				}
				
			});
		}
		
	}
	
	/**
	 * Used for type 22. Each entry is opened as a shudan via getShudan(), not as a book.
	 */
	public class PiclistHolder extends BaseHolder {
		public ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		public BSPiclistPartAdapter adapter;

		public NoScrollGridView gridView;
		public TextView titleView;
		public TextView moreButton;

		@Override
		public View createView(ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.layout_bookshop_piclist_part,parent,false);
			
			titleView = (TextView) convertView.findViewById(R.id.text_view_title);
			moreButton = (TextView) convertView.findViewById(R.id.text_view_more);
			
			gridView = (NoScrollGridView) convertView.findViewById(R.id.grid_view_books);
			adapter = new BSPiclistPartAdapter(items,mContext);
			gridView.setAdapter(adapter);
			

			
			return convertView;
		}

		@Override
		public void bindData(BoutiqueInfo info) {
			final ArrayList<FeedItem> boutiqueBooklist = info.getBoutique_data();
			final CategoryInfo category = info.getCategory();
			items.clear();
			items.addAll(boutiqueBooklist);
			adapter.notifyDataSetChanged();
			
			titleView.setText(category.getName());
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					FeedItem item = boutiqueBooklist.get(position);
					BookDetailNavigator.openShudanDetail(item.getShudan(),mContext,-1);
				}
				
			});
			moreButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					AnalyticsEvents.onEvent(mContext,"L_Orig_Shudan", "书单\"更多\"点击");
					// Opens the list fragment with null arguments, the same as the info row's
					// shudan button.
					FragmentNavigator.getInstance().openFragment(BookShudanListFragment.class, null);
				}
				
			});
		}
	}
	


	
	/**
	 * Skips rebinding when asked to show the section it already shows, so the banner keeps its
	 * state while the row scrolls in and out.
	 */
	public class BannerHolder extends BaseHolder {
		public BookshopBannerView banner;
		public boolean bound = false;
		/**
		 * Compared by reference. getItem returns the list's own objects, so rebinding the same
		 * section matches. The empty objects getItem creates never match.
		 */
		private BoutiqueInfo boundInfo = null;
		
		@Override
		public View createView(ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.layout_bookshop_banner_part,parent,false);
			
			banner = (BookshopBannerView)convertView.findViewById(R.id.bookshop_banner_image_view);
			
			return convertView;
		}

		@Override
		public void bindData(BoutiqueInfo info) {
			// A banner holder binds once per section. When it is reused for another section, that
			// section's banner list and click handler replace the first.
			if(bound && boundInfo == info)
				return;
			bound = true;
			boundInfo = info;
			ArrayList<FeedItem> bannerList = info.getBoutique_data();
			
			// The banner's pages come straight from the section's feed items.
			banner.setImageResource(bannerList);
			
			banner.setOnMyItemClickListener(new OnMyItemClickListener() {
				
				@Override
				public void onItemPicked(FeedItem feedItem,int index) {
					AnalyticsEvents.onEvent(mContext,"L_Orig_Channel_Top","置顶推荐点击");
					// index is 0-based while the event label is 1-based. Example: index 2 sends
					// "大图3点击".
					AnalyticsEvents.onEvent(mContext,"L_Orig_Channel_Top","大图"+(index+1)+"点击");
					
					// The feed item's own type picks the target: 1 opens a book, 2 a subject and 4
					// a shudan. Any other value sends only the two events.
					switch (Integer.parseInt(feedItem.getType())) {
					case 2:
						BookDetailNavigator.openSubjectDetail(feedItem.getSubject(), mContext, 5);
						break;
					case 4:
						BookDetailNavigator.openShudanDetail(feedItem.getShudan(),mContext, 5);
						break;
					case 1:
						BookInfo book = feedItem.getBook();
						BookDetailNavigator.openOriginalDetail(book, mContext, 20);
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Row 1's holder. Its bindData ignores the section argument and draws only on msgList and
	 * fixed channel definitions.
	 */
	public class  InfoIconHolder extends BaseHolder{
		 public TextView boyChannelButton;
		 public TextView girlChannelButton;
		 public TextView finishChannelButton;
		 public TextView shudanButton;
		 public TextView messageTitle;
		 public ImageView closeButton;
		 public  RelativeLayout messageLayout;
		 
		public InfoIconHolder(){}
		
		@Override
		public View createView(ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.layout_topinfo_iconchannel_part,parent,false);
			messageLayout = (RelativeLayout) convertView.findViewById(R.id.message_layout);
			messageTitle = (TextView) convertView.findViewById(R.id.message_title);
			closeButton = (ImageView) convertView.findViewById(R.id.message_close_btn);
			boyChannelButton = (TextView) convertView.findViewById(R.id.boy_channel_bt);
			girlChannelButton = (TextView) convertView.findViewById(R.id.girl_channel_bt);
			finishChannelButton = (TextView) convertView.findViewById(R.id.finish_channel_bt);
			shudanButton = (TextView) convertView.findViewById(R.id.shudan_channel_bt);
			 
			return convertView;
		}

		@Override
		public void bindData(BoutiqueInfo info) {
			
			// The message stays shown only while the layout is still visible, msgList has an entry
			// and decideShowMessage accepts entry 0. Once hidden for any reason, later binds of
			// this holder keep it hidden, because the visibility test fails first.
			if(messageLayout.getVisibility() == View.VISIBLE&&msgList!=null&&msgList.size()>0){
			if(decideShowMessage(msgList.get(0),mContext)){
				messageLayout.setVisibility(View.VISIBLE);
				messageTitle.setText(msgList.get(0).getTitle());
			}else{
				messageLayout.setVisibility(View.GONE);
			}
			}
			else{
				messageLayout.setVisibility(View.GONE);
			}
			
			
			// Each channel button builds its CategoryInfo on the spot, with a fixed name and id,
			// rather than reading one from sectionList.
			boyChannelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsEvents.onEvent(mContext,"L_Boy_Channel", "男频点击");
					CategoryInfo info = new CategoryInfo();
					info.setName("男生最爱");
					info.setCategory_id("-19");
					openBookListBookChannel(info,mContext);
				}
			});
			
			girlChannelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsEvents.onEvent(mContext,"L_Girl_Channel", "女频点击");
					CategoryInfo info = new CategoryInfo();
					info.setName("女生最爱");
					info.setCategory_id("-20");
					openBookListBookChannel(info,mContext);
				}
			});
			
			// The finished-works button uses the finish list helper, unlike the two channel
			// buttons above.
			finishChannelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsEvents.onEvent(mContext,"L_Finish_Channel", "完结点击");
					CategoryInfo info = new CategoryInfo();
					info.setName("完结作品");
					info.setCategory_id("-21");
					openBookListBookFinish(info,mContext);
				}
			});
			
			shudanButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AnalyticsEvents.onEvent(mContext,"L_Orig_Shudan", "书单按钮点击");
					FragmentNavigator.getInstance().openFragment(BookShudanListFragment.class, null);
				}
			});
			
			messageTitle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					AnalyticsEvents.onEvent(mContext,"L_Orig_Notification", "通知条点击");
					
					// msgList is read when the tap happens. The title can only be tapped while
					// shown, and showing it required a non-empty list.
					BannerInfo bannerinfo = msgList.get(0);
					handlerMessageOperate(bannerinfo,mContext);
				}
			});
			
			closeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					AnalyticsEvents.onEvent(mContext,"L_Orig_Notification", "通知条关闭");
					BannerInfo bannerinfo = msgList.get(0);
					// deleteMessage receives this holder's layout, the same one updateInfoStatus
					// passes through holderInfoIcon.
					deleteMessage(bannerinfo,messageLayout,mContext);
					
				}
			});

		}

	}
	
	/**
	 * Mirrors getItemViewType's row mapping. Example with 4 sections: row 0 gives section 0, row 1
	 * a new empty object, rows 2 to 4 sections 1 to 3, and any other position a new empty object.
	 */
	@Override
	public BoutiqueInfo getItem(final int position) {
		if(sectionList != null && sectionList.size() > 0 ){
			if(position == 0){
				return sectionList.get(0);
			}else if(position == 1){
				return new BoutiqueInfo();
			}else if(position 	>= 2 && position < sectionList.size()+1){
				return sectionList.get(position - 1);
			}
		}
		return new BoutiqueInfo();
		
	}

	/**
	 * One row per section plus the info row, or 0 when the list is null or empty. Example: a
	 * single section gives 2 rows, the section at row 0 and the info row at row 1.
	 */
	@Override
	public int getCount() {
		return sectionList != null && sectionList.size() > 0 ? sectionList.size() + 1: 0;
	}

	/**
	 * The row position serves as the id, so ids are not stable when sections change.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

}
