/*
 * Feeds the bookshop's boutique list. Each BoutiqueInfo section becomes one row, and a fixed info
 * strip showing up to two broadcast messages is inserted as row 1. getView asks getItemViewType
 * for the row's type, which comes from the section category's numeric type. createViewHolder then
 * builds the matching holder once per new view, and every later bind goes through
 * BaseHolder.bindData. Holders send taps to book, subject, list, document and ad screens, log
 * analytics events, and for some sections switch BookshopMainFragment's static pager. The strip
 * holder is also kept in holderInfopart so updateInfoStatus can hide messages from outside; that
 * method needs the strip row to have been created first.
 */
package com.pelvetor.bookshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.ad.AdWebActivity;
import com.pelvetor.bookshop.fragment.ObleTecZoneFragment;
import com.pelvetor.bookshop.fragment.MonthPaymentFragment;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.bookshop.view.BookshopBannerView;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.broadcast.AlbumLocateBroadcastReceiver;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import image.ImageOptions;
import app.model3.BannerInfo;
import app.model3.BookInfo;
import app.model3.BoutiqueInfo;
import app.model3.CategoryInfo;
import app.model3.FeedItem;
import app.model3.GiftItem;
import app.common.util.ActivityTransition;
import app.common.util.BookDetailNavigator;
import app.common.util.DocumentNavigator;
import bookshop.BookshopSettings;
import app.cache.BookShelfHelper;
import app.statistics.AnalyticsEvents;
import util.ToastUtil;
import app.vip.VipConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The helpers called here without a receiver (deleteMessage, decideShowMessage,
 * handlerMessageOperate, openBookListOriginal) come from BSBookBaseAdapter, because this class
 * declares none of them and has no static imports.
 */
public class BSBoutiqueBookAdapter extends BSBookBaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Shared BookStoreApi instance; only LimitFreeHolder uses it, to claim a free book.
	 */
	private BookStoreApi worker;
	/**
	 * Holds one entry per content row. Index 0 is the top row, and index i (i >= 1) appears at
	 * list position i + 1, because position 1 is taken by the info strip.
	 */
	private ArrayList<BoutiqueInfo> sectionList;
	/**
	 * Messages for the info strip. Only entries 0 and 1 are shown, in slot 1 and slot 2. A null or
	 * empty list hides both slots.
	 */
	private ArrayList<BannerInfo> msgList;

	/**
	 * Must equal the number of TYPE_ constants below, because ListView requires every
	 * getItemViewType result to lie in 0 to getViewTypeCount() - 1.
	 */
	private final int viewTypeCount = 6;

	private final int TYPE_TOPPART = 0;
	private final int TYPE_FREEGET = 1;
	private final int TYPE_BOOKLIST = 2;
	private final int TYPE_BOOKSMALL = 3;
	private final int TYPE_SHUDANLIST = 4;
	private final int TYPE_INFOPART = 5;

	// 信息条
	private InfoPartHolder holderInfopart = null;

	/**
	 * Category type that getItemViewType maps to TYPE_TOPPART, the banner carousel.
	 */
	public static final int Type_Boutique_Category_Banner = 10;

	public BSBoutiqueBookAdapter(ArrayList<BoutiqueInfo> sectionList, ArrayList<BannerInfo> msgList, Context context) {
		this.sectionList = sectionList;
		this.msgList = msgList;
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		worker = BookStoreApi.getInstance();
	}

	@Override
	public int getCount() {
		// Adds one row for the info strip. Example: 3 sections give 4 rows: section 0, strip,
		// section 1, section 2. With no sections the count is 0, so the strip is not shown either.
		if (sectionList != null && !sectionList.isEmpty())
			return sectionList.size() + 1;
		return 0;
	}

	@Override
	public BoutiqueInfo getItem(int position) {
		// Maps a list position to its section while skipping position 1. With 3 sections, position
		// 0 gives index 0, 2 gives 1 and 3 gives 2. The strip's placeholder is never read, because
		// InfoPartHolder takes its content from msgList.
		if (position == 0) {
			return sectionList.get(0);
		} else if (position == 1) {
			// 假数据不被绑定
			return new BoutiqueInfo();
		} else if (position >= 2 && position < sectionList.size() + 1) {
			return sectionList.get(position - 1);
		} else {
			// 假数据不被绑定
			return new BoutiqueInfo();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public int getItemViewType(int postion) {

		// Position 1 is the strip whatever the data, so it is settled before any section lookup
		// and before any parsing.
		if (postion == 1)
			return TYPE_INFOPART;

		// Every other row takes its type from the section's category type string, parsed as an
		// int. A non-numeric value throws NumberFormatException out of getView.
		int mCategoryId;
		if (postion == 0) {
			mCategoryId = Integer.parseInt(sectionList.get(postion).getCategory().getType());
		} else {
			mCategoryId = Integer.parseInt(sectionList.get(postion - 1).getCategory().getType());
		}

		// Unknown category types fall back to the banner layout. Example: a section with type "12"
		// becomes TYPE_BOOKSMALL, "15" becomes TYPE_SHUDANLIST, and one with "99" becomes
		// TYPE_TOPPART.
		switch (mCategoryId) {
		case Type_Boutique_Category_Banner:
			return TYPE_TOPPART;
		case 23:
		case 34:
		case 35:
			return TYPE_BOOKLIST;
		case 30:
		case 11:
		case 12:
			return TYPE_BOOKSMALL;
		case 13:
		case 14:
			return TYPE_BOOKLIST;
		case 5:
			return TYPE_FREEGET;
		case 15:
			return TYPE_SHUDANLIST;

		default:
			return TYPE_TOPPART;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BoutiqueInfo item = this.getItem(position);
		int viewType = getItemViewType(position);
		BaseHolder holder;

		// A holder is built only when ListView supplies no view to reuse, and it is stored as the
		// view's tag. ListView reuses views only within one view type, so a recycled view's tag
		// holds a holder of the type this position needs.
		if (convertView == null) {
			holder = createViewHolder(viewType);
			convertView = holder.createView(parent);
			convertView.setTag(holder);
		} else {
			holder = (BaseHolder) convertView.getTag();
		}
		// bindData runs on every getView call, for new and reused views alike, so each holder must
		// reset all of its widgets for the given item.
		holder.bindData(item);
		return convertView;
	}

	/**
	 * Hides a strip message whose channel flag on BookshopMainFragment is set: position 1 checks
	 * publishNeedsUpdate and position 2 checks originalNeedsUpdate. Message 0 hides container1 and
	 * every later message hides container2. Requires holderInfopart to be non-null, meaning the
	 * strip row has been created at least once.
	 */
	public void updateInfoStatus() {

		// 信道的更新相关
		if (msgList != null && msgList.size() > 0) {
			for(int i=0;i<msgList.size();i++){
				BannerInfo message = msgList.get(i);
				int messageID = message.getPosition();
				switch (messageID) {
				case 1:
					if (BookshopMainFragment.publishNeedsUpdate) {
						if (i == 0) {
							deleteMessage(message, holderInfopart.container1, mContext);
						} else {
							deleteMessage(message, holderInfopart.container2, mContext);
						}
					}
					break;
				case 2:
					if (BookshopMainFragment.originalNeedsUpdate) {
						if (i == 0) {
							deleteMessage(message, holderInfopart.container1, mContext);
						} else {
							deleteMessage(message, holderInfopart.container2, mContext);
						}
					}
					break;
				}
			}
		}
	}


	/**
	 * 生成不同的视图Holder.
	 */
	private BaseHolder createViewHolder(int viewType) {
		// Each call makes a new holder. The strip holder is also stored in holderInfopart, so only
		// the most recently created one is reachable from updateInfoStatus and from the strip's
		// own bindData. A viewType outside the six constants returns null.
		BaseHolder holder = null;
		switch (viewType) {
		case TYPE_TOPPART:
			holder = new BannerHolder();
			break;
		case TYPE_FREEGET:
			holder = new LimitFreeHolder();
			break;
		case TYPE_BOOKLIST:
			holder = new BookListHolder();
			break;
		case TYPE_BOOKSMALL:
			holder = new MonthAreaHolder();
			break;
		case TYPE_SHUDANLIST:
			holder = new PicListHolder();
			break;
		case TYPE_INFOPART:
			holderInfopart = new InfoPartHolder();
			holder = holderInfopart;
			break;
		}

		return holder;
	}

	/**
	 * Contract for one row: createView inflates the layout and caches its child views once, and
	 * bindData fills them for an item and may run many times on the same holder.
	 */
	public abstract class BaseHolder {

		public abstract View createView(ViewGroup parent);

		public abstract void bindData(BoutiqueInfo item);

	}

	/**
	 * Shows up to two dismissible messages taken from msgList. It ignores the BoutiqueInfo it is
	 * bound with.
	 */
	public class InfoPartHolder extends BaseHolder {

		/** 视图控件 */
		public RelativeLayout container1;
		public RelativeLayout container2;
		public TextView titleText1;
		public TextView titleText2;

		public ImageView deleteButton1;
		public ImageView deleteButton2;

		@Override
		public View createView(ViewGroup parent) {

			// Both message slots live in one layout; the ids ending in 1 and 2 pair with msgList
			// entries 0 and 1.
			View view = inflater.inflate(R.layout.bs_item_book_boutique_info, parent, false);

			container1 = (RelativeLayout) view.findViewById(R.id.rl_information_part1);
			titleText1 = (TextView) view.findViewById(R.id.tv_info_content1);
			deleteButton1 = (ImageView) view.findViewById(R.id.iv_info_delete1);

			container2 = (RelativeLayout) view.findViewById(R.id.rl_information_part2);
			titleText2 = (TextView) view.findViewById(R.id.tv_info_content2);
			deleteButton2 = (ImageView) view.findViewById(R.id.iv_info_delete2);

			return view;
		}

		/**
		 * Works through holderInfopart rather than this. A slot is shown only if it is currently
		 * visible, its message exists and decideShowMessage approves it. Once a slot is GONE, for
		 * example after deleteMessage, the first check fails on every rebind, so it stays hidden
		 * for the life of that view.
		 */
		@Override
		public void bindData(final BoutiqueInfo item) {

			// 数据需要被判定，可能不显示的情况
			// 是否存在这个条
			if (holderInfopart.container1.getVisibility() == View.VISIBLE && msgList != null && msgList.size() > 0) {

				if (decideShowMessage(msgList.get(0), mContext)) {
					holderInfopart.container1.setVisibility(View.VISIBLE);
					holderInfopart.titleText1.setText(msgList.get(0).getTitle());
				} else {
					holderInfopart.container1.setVisibility(View.GONE);
				}
			} else {
				holderInfopart.container1.setVisibility(View.GONE);
			}

			// Slot 2 needs at least two messages; with only one message it is hidden.
			if (holderInfopart.container2.getVisibility() == View.VISIBLE && msgList != null && msgList.size() > 1) {

				if (decideShowMessage(msgList.get(1), mContext)) {
					holderInfopart.container2.setVisibility(View.VISIBLE);
					holderInfopart.titleText2.setText(msgList.get(1).getTitle());
				} else {
					holderInfopart.container2.setVisibility(View.GONE);
				}
			} else {
				holderInfopart.container2.setVisibility(View.GONE);
			}

			// 点击标题

			holderInfopart.titleText1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A title tap passes its message to handlerMessageOperate, then logs a label
					// chosen by the message's position. Positions 1 and 2 log different labels,
					// and any other position logs nothing.
					BannerInfo message = msgList.get(0);
					handlerMessageOperate(message, mContext);

					int messageID = message.getPosition();

					switch (messageID) {
					case 1:
						AnalyticsEvents.onEvent(mContext, "Y_Bout_Bigpic_Speaker_C", "出版喇叭点击");
						break;
					case 2:
						AnalyticsEvents.onEvent(mContext, "Y_Bout_Bigpic_Speaker_C", "原创喇叭点击");
						break;
					}

				}
			});

			holderInfopart.titleText2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BannerInfo message = msgList.get(1);
					handlerMessageOperate(message, mContext);

					int messageID = message.getPosition();

					switch (messageID) {
					case 1:
						AnalyticsEvents.onEvent(mContext, "Y_Bout_Bigpic_Speaker_C", "出版喇叭点击");
						break;
					case 2:
						AnalyticsEvents.onEvent(mContext, "Y_Bout_Bigpic_Speaker_C", "原创喇叭点击");
						break;
					}

				}
			});

			// The close buttons call deleteMessage with the matching container, the same call
			// updateInfoStatus makes, and then log the close by message position.
			holderInfopart.deleteButton1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BannerInfo message = msgList.get(0);
					deleteMessage(message, holderInfopart.container1, mContext);

					int messageID = message.getPosition();

					switch (messageID) {
					case 1:
						AnalyticsEvents.onEvent(mContext, "Y_Bout_Bigpic_Speaker_C", "出版喇叭关闭点击");
						break;
					case 2:
						AnalyticsEvents.onEvent(mContext, "Y_Bout_Bigpic_Speaker_C", "原创喇叭关闭点击");
						break;
					}

				}
			});

			holderInfopart.deleteButton2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BannerInfo message = msgList.get(1);
					deleteMessage(message, holderInfopart.container2, mContext);

					int messageID = message.getPosition();

					switch (messageID) {
					case 1:
						AnalyticsEvents.onEvent(mContext, "Y_Bout_Bigpic_Speaker_C", "出版喇叭关闭点击");
						break;
					case 2:
						AnalyticsEvents.onEvent(mContext, "Y_Bout_Bigpic_Speaker_C", "原创喇叭关闭点击");
						break;
					}

				}
			});

		}

	}

	/*
	 * 逻辑上讲很可能出现的部分
	 */
	public class LimitFreeHolder extends BaseHolder {

		/** 视图控件 */
		public TextView statusText;
		public TextView timeText;
		public TextView titleText;
		public TextView descText;
		public ImageView freeIcon;
		public ImageView coverImage;

		@Override
		public View createView(ViewGroup parent) {

			View view = inflater.inflate(R.layout.bs_item_boutique_recommend_limitfree, parent, false);

			statusText = (TextView) view.findViewById(R.id.tv_type);
			timeText = (TextView) view.findViewById(R.id.tv_date);
			titleText = (TextView) view.findViewById(R.id.tv_title);
			descText = (TextView) view.findViewById(R.id.tv_summary);
			freeIcon = (ImageView) view.findViewById(R.id.iv_freeget);
			coverImage = (ImageView) view.findViewById(R.id.iv_cover);

			return view;
		}

		/**
		 * Needs at least two feed items, each with a GiftItem limit: item 0 is today's offer and
		 * item 1 the next one. If today's offer is already received, the row shows the next
		 * offer's details with the starting-soon label and icon; otherwise it shows today's offer.
		 */
		@Override
		public void bindData(final BoutiqueInfo item) {

			// 数据是GiftItem
			ArrayList<FeedItem> feedItems = item.getBoutique_data();

			FeedItem item1 = feedItems.get(0);
			FeedItem item2 = feedItems.get(1);

			final GiftItem first = item1.getLimit();
			final GiftItem second = item2.getLimit();

			GiftItem mLimit;

			if (first.isReceive()) {
				statusText.setText("即将开始");
				freeIcon.setImageResource(R.drawable.boutique_free_tomorrow);
				mLimit = second;

			} else {
				statusText.setText("今日限免");
				freeIcon.setImageResource(R.drawable.boutique_free_today);
				mLimit = first;
			}

			// 时间转换
			long dateTime = mLimit.getDatetime();
			// getDatetime is read as epoch milliseconds and formatted in the device time zone. For
			// example, 0 gives 1970-01-01 08:00 on a device set to UTC+8.
			Date d = new Date(dateTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			String showTime = sdf.format(d);
			timeText.setText(showTime);
			// 其他信息转换

			titleText.setText(mLimit.getTitle());

			descText.setText(mLimit.getDesc());

			ImageLoader.getInstance().displayImage(mLimit.getCover_url(), coverImage, ImageOptions.bannerOptions);

			// The claim tap acts only while today's offer is unreceived. After a successful claim,
			// setReceive(true) and notifyDataSetChanged rebind the row onto the second offer, and
			// later taps do nothing.
			freeIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!first.isReceive()) {

						// syncUserInfo's result decides whether the user is logged in; if not, the
						// phone login screen opens instead of claiming. mContext must be an
						// Activity for this cast and for the runOnUiThread calls below.
						UserAccountManager account = new UserAccountManager(mContext);
						boolean logined = account.syncUserInfo();

						if (!logined) {
							Intent intent = new Intent(mContext, PhoneLoginActivity.class);
							ActivityTransition.startActivityWithAnim(intent, (Activity) mContext);
						} else {
							AnalyticsEvents.onEvent(mContext, "Y_Boutique_LimitFree", "免费领取点击");
							final LoadingDialog dialog = new LoadingDialog(mContext, "正在领取...");
							dialog.show();
							ArrayList<String> book_ids = new ArrayList<String>();
							book_ids.add(first.getBook_id());
							// Requests only today's book id. Every outcome is posted back with
							// runOnUiThread before it touches the dialog, adapter or toast.
							// nextSqs of 0 counts as success and any other value as failure, the
							// same as onError.
							worker.getFreeBooks(new Callback2.IndexedListCallback() {

								@Override
								public void onIndexedList(int nextSqs, final ArrayList<BookInfo> list) {
									if (nextSqs == 0) {
										((Activity) mContext).runOnUiThread(new Runnable() {

											@Override
											public void run() {
												first.setReceive(true);
												notifyDataSetChanged();
												dialog.dismiss();
												ToastUtil.show("领取成功");
												// The first returned book goes to
												// BookShelfHelper.addOrderedBook, and its result to
												// requestStoragePermission. An empty list here would
												// throw IndexOutOfBoundsException on the UI thread.
												BookShelfHelper.requestStoragePermission(BookShelfHelper.addOrderedBook(list.get(0)));

											}
										});
									} else {
										((Activity) mContext).runOnUiThread(new Runnable() {

											@Override
											public void run() {
												dialog.dismiss();
												ToastUtil.show("领取失败");
											}
										});
									}
								}

								@Override
								public void onError(final String message) {
									((Activity) mContext).runOnUiThread(new Runnable() {

										@Override
										public void run() {
											dialog.dismiss();
											ToastUtil.show("领取失败");
										}
									});
								}
							}, "2", "", book_ids);
						}

					}

				}
			});

		}

	}

	/*
	 * 小图部分
	 */
	public class MonthAreaHolder extends BaseHolder {

		/** 视图控件 */
		public TextView titleText;
		public TextView moreText;
		public NoScrollGridView gridView;

		/** 数据集 */
		public BSBooklistPartGridAdapter adapter;
		public ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		

		@Override
		public View createView(ViewGroup parent) {

			View view = inflater.inflate(R.layout.bs_item_book_boutique_booklist, parent, false);

			titleText = (TextView) view.findViewById(R.id.tv_section_title);
			moreText = (TextView) view.findViewById(R.id.tv_all_books);
			gridView = (NoScrollGridView) view.findViewById(R.id.gv_book_tags);
			// This adapter over the empty items list only serves until the first bind, which
			// replaces it.
			adapter = new BSBooklistPartGridAdapter(items, mContext);
			gridView.setAdapter(adapter);
			return view;
		}

		@Override
		public void bindData(final BoutiqueInfo item) {

			final ArrayList<FeedItem> books = item.getBoutique_data();
			final CategoryInfo category = item.getCategory();

			// A new adapter wraps the section's own list on every bind, so a recycled holder shows
			// the current section rather than the last one.
			adapter = new BSBooklistPartGridAdapter(books, mContext);

			gridView.setAdapter(adapter);

			titleText.setText(category.getName());

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clicks dispatch on the feed item's numeric type. Type 1 opens a book, with
					// the event and source code chosen by category 11, 12 or 30. Type 6 opens a
					// document detail and type 5 a document preview. Any exception, including a
					// parse failure, is printed and the tap has no effect.
					try {
						
						FeedItem it = books.get(position);

						int items_type = Integer.parseInt(it.getType());

						switch (items_type) {
						case 1:

							BookInfo book = it.getBook();
							int category_type = Integer.parseInt(category.getType());
							switch (category_type) {
							case 11:
								AnalyticsEvents.onEvent(mContext, "Y_Book_Sell_Well", "畅销图书点击");
								BookDetailNavigator.openBookDetail(book, mContext, 3);
								break;
							case 12:
								AnalyticsEvents.onEvent(mContext, "Y_Book_Original_Recom", "原创推荐点击");
								BookDetailNavigator.openBookDetail(book, mContext, 5);
								break;
							case 30:
								// 包月
								AnalyticsEvents.onEvent(mContext, "Y_Month_Enter", "精选页包月专区推荐位点击");
								// The month-area source is written to VipConstants before the
								// detail opens, the same as in the right-hand button for category
								// 30.
								VipConstants.vipAreaSource = "FROM_MONTH_AREA";
								BookDetailNavigator.openBookDetail(book, mContext, -1);
								break;
							default:
								break;
							}
							break;

						case 6:
							DocumentNavigator.openDocumentDetail(it.getDocument().getDocument_id(), mContext, -1);
							break;

						case 5:
							DocumentNavigator.openPreview(it.getDocument(), mContext, "", "");
							break;
						default:// 其他
							break;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			});

			// 设置右侧按钮文字
			int category_type = Integer.parseInt(category.getType());
			// Only category 30 gets a different label on the right-hand button; every other
			// category shows the same one.
			switch (category_type) {
			case 30:
				moreText.setText("进入专区");
				break;
			default:
				moreText.setText("全部");
				break;
			}

			moreText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Categories 11 and 12 move BookshopMainFragment's static pager to pages 1 and
					// 2, and 30 opens MonthPaymentFragment. That pager must be set when the tap
					// arrives.
					int category_type = Integer.parseInt(category.getType());
					switch (category_type) {
					case 11:
						AnalyticsEvents.onEvent(mContext, "Y_Book_Sell_Well", "\"全部\"点击");
						BookshopMainFragment.pager.setCurrentItem(1);
						break;
					case 12:
						AnalyticsEvents.onEvent(mContext, "Y_Book_Original_Recom", "\"全部\"点击");
						BookshopMainFragment.pager.setCurrentItem(2);
						break;
					case 30:
						AnalyticsEvents.onEvent(mContext, "Y_Month_Enter", "精选页包月专区\"全部\"点击");
						VipConstants.vipAreaSource = "FROM_MONTH_AREA";
						FragmentNavigator.getInstance().openFragment(MonthPaymentFragment.class, null);
						break;
					default:
						break;
					}
					
				}
			});

			// The statistics tag goes on the adapter created earlier in this bind. Categories
			// other than 11 and 12 leave the fresh adapter without a tag.
			int category_type1 = Integer.parseInt(category.getType());
			switch (category_type1) {
			case 11:
				adapter.setStatisTag("changxiao");
				break;
			case 12:
				adapter.setStatisTag("yuanchuang");
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();

		}

	}

	/*
	 * 书单 书列表
	 */
	public class PicListHolder extends BaseHolder {

		/** 视图控件 */
		public TextView titleText;
		public NoScrollGridView gridView;

		/** 数据集 */
		public BSPiclistPartAdapter adapter;
		public ArrayList<FeedItem> items = new ArrayList<FeedItem>();

		@Override
		public View createView(ViewGroup parent) {

			View view = inflater.inflate(R.layout.bs_item_book_boutique_piclist, parent, false);

			titleText = (TextView) view.findViewById(R.id.tv_section_title);
			gridView = (NoScrollGridView) view.findViewById(R.id.gv_piclist);
			// Unlike the other two grid holders, this one keeps a single adapter over its own
			// items list and refills that list on each bind.
			adapter = new BSPiclistPartAdapter(items, mContext);

			gridView.setAdapter(adapter);

			return view;
		}

		@Override
		public void bindData(final BoutiqueInfo item) {

			final ArrayList<FeedItem> boutiqueData = item.getBoutique_data();
			CategoryInfo category = item.getCategory();

			// The section's entries are copied into items, so clearing and refilling here does not
			// change the section's own list.
			items.clear();
			items.addAll(boutiqueData);
			adapter.notifyDataSetChanged();
			titleText.setText(category.getName());
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// 统计
						AnalyticsEvents.onEvent(mContext, "Y_Shudan_Recom", "书单" + (position + 1));

						// The grid index picks the item from boutiqueData, which holds the same
						// entries in the same order as the adapter's copy. The same index, plus
						// one, labels the event logged above.
						FeedItem it = boutiqueData.get(position);
						int items_type = Integer.parseInt(it.getType());

						// Besides books and documents, this grid also opens a subject for type 2
						// and a list for type 4, both with source 2; other types do nothing.
						switch (items_type) {
						// 书籍
						case 1:
							BookInfo book = it.getBook();
							BookDetailNavigator.openBookDetail(book, mContext, -1);
							break;
						case 2:
							BookDetailNavigator.openSubjectDetail(it.getSubject(), mContext, 2);
							break;
						// 书单
						case 4:
							BookDetailNavigator.openShudanDetail(it.getShudan(), mContext, 2);
							break;

						case 6:
							DocumentNavigator.openDocumentDetail(it.getDocument().getDocument_id(), mContext, -1);
							break;

						case 5:
							DocumentNavigator.openPreview(it.getDocument(), mContext,"","");
							break;
						default:// 其他
							break;

						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			});

		}

	}

	/**
	 * Uses the same layout and per-bind adapter as MonthAreaHolder. getItemViewType sends category
	 * types 13, 14, 23, 34 and 35 here. Click targets differ, and no statistics tag is set.
	 */
	public class BookListHolder extends BaseHolder {

		/** 视图控件 */
		public TextView titleText;
		public TextView moreText;
		public NoScrollGridView gridView;

		/** 数据集 */
		public BSBooklistPartGridAdapter adapter;
		public ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		

		@Override
		public View createView(ViewGroup parent) {

			View view = inflater.inflate(R.layout.bs_item_book_boutique_booklist, parent, false);

			titleText = (TextView) view.findViewById(R.id.tv_section_title);
			moreText = (TextView) view.findViewById(R.id.tv_all_books);
			gridView = (NoScrollGridView) view.findViewById(R.id.gv_book_tags);
			adapter = new BSBooklistPartGridAdapter(items, mContext);
			gridView.setAdapter(adapter);
			return view;
		}

		@Override
		public void bindData(final BoutiqueInfo item) {

			final ArrayList<FeedItem> books = item.getBoutique_data();
			final CategoryInfo category = item.getCategory();

			adapter = new BSBooklistPartGridAdapter(books, mContext);

			gridView.setAdapter(adapter);

			titleText.setText(category.getName());

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {

						FeedItem it = books.get(position);

						int items_type = Integer.parseInt(it.getType());

						switch (items_type) {
						case 1:

							BookInfo book = it.getBook();
							int category_type = Integer.parseInt(category.getType());
							// For a book tap, the category picks the screen. Category 23 opens
							// openObletecDetail; 14, 35 and 13 call openBookDetail with source 6,
							// -1 and 4. Category types without a case here, such as 34, open
							// nothing.
							switch (category_type) {
							case 14:
								AnalyticsEvents.onEvent(mContext, "Y_Book_New_Putaway", "最新上架点击");
								AnalyticsEvents.onEvent(mContext, "Y_Book_New_Putaway", "最新上架推荐位点击");
								BookDetailNavigator.openBookDetail(book, mContext, 6);
								break;
							case 35:
								BookDetailNavigator.openBookDetail(book, mContext, -1);
								AnalyticsEvents.onEvent(mContext, "\u4E8E-\u4E2D\u6587\u5728\u7EBF\u5165\u53E3\u70B9\u51FB", "\u4E8E-\u4E2D\u6587\u5728\u7EBF\u5165\u53E3\u70B9\u51FB_"
										+ "精选页推荐位点击");
								break;
							case 23:
								BookDetailNavigator.openObletecDetail(book, mContext, -1);
								AnalyticsEvents.onEvent(mContext, "Obletec_Part_Enter", "入口书籍点击");
								break;

							case 13:
								AnalyticsEvents.onEvent(mContext, "Y_Book_Everyone_Look", "大家都在看点击");
								AnalyticsEvents.onEvent(mContext, "Y_Book_Everyone_Look", "大家都在看推荐位点击");
								BookDetailNavigator.openBookDetail(book, mContext, 4);
								break;

							default:
								break;
							}
							break;

						case 6:
							DocumentNavigator.openDocumentDetail(it.getDocument().getDocument_id(), mContext, -1);
							break;

						case 5:
							DocumentNavigator.openPreview(it.getDocument(), mContext,"","");
							break;
						default:// 其他
							break;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			});

			moreText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int category_type = Integer.parseInt(category.getType());
					// Categories 14 and 13 open the full list through openBookListOriginal with
					// this section's category. Categories 34 and 35 move the pager to page 3, and
					// 34 first sets needLocateAlbum and sends a locate broadcast. Category 23
					// opens ObleTecZoneFragment.
					switch (category_type) {
					case 14:
						openBookListOriginal(category, mContext);
						AnalyticsEvents.onEvent(mContext, "Y_Book_New_Putaway", "\"全部\"载入");
						break;

					case 34:
						BookshopMainFragment.pager.setCurrentItem(3);
						BookshopSettings.needLocateAlbum = true ;
						AlbumLocateBroadcastReceiver.sendLocateBroadcast(mContext);
						// 继续执行 35 的逻辑
					case 35:
						BookshopMainFragment.pager.setCurrentItem(3);
						break;
					case 23:
						FragmentNavigator.getInstance().openFragment(ObleTecZoneFragment.class, null);
						AnalyticsEvents.onEvent(mContext, "Obletec_Part_Enter", "\"全部\"点击");
						break;
					case 13:
						openBookListOriginal(category, mContext);
						AnalyticsEvents.onEvent(mContext, "Y_Book_Everyone_Look", "\"全部\"载入");
						break;
					default:
						break;
					}
				}
			});

		}

	}

	/*
	 * 顶部大图轮播，只绑定一次
	 */
	public class BannerHolder extends BaseHolder {

		/** 视图控件 */
		public BookshopBannerView bannerView;
		/**
		 * Together with boundItem, this flag lets bindData skip resetting the carousel when the
		 * same item object is bound again.
		 */
		public boolean bound = false;
		private BoutiqueInfo boundItem = null;

		@Override
		public View createView(ViewGroup parent) {

			View view = inflater.inflate(R.layout.bs_item_book_boutique_picture_banner, parent, false);

			bannerView = (BookshopBannerView) view.findViewById(R.id.widget_banner);

			return view;
		}

		@Override
		public void bindData(final BoutiqueInfo item) {

			// Binding the same item again, e.g. after notifyDataSetChanged, leaves the carousel as
			// it was; a recycled holder bound to another item shows that item's pictures.
			if (bound && boundItem == item) {
				return;
			}
			bound = true;
			boundItem = item;

			// The whole feed list goes to the banner view. A tap reports the picked FeedItem and
			// its zero-based index.
			bannerView.setImageResource(item.getBoutique_data());

			bannerView.setOnMyItemClickListener(new BookshopBannerView.OnMyItemClickListener() {

				@Override
				public void onItemPicked(FeedItem it, int position) {
					try {
						Log.i("test", "" + position);
						// 统计
						AnalyticsEvents.onEvent(mContext, "Y_Bout_Bigpic_Speaker_C", "大图" + (position + 1) + "点击");
						AnalyticsEvents.onEvent(mContext, "Y_Bout_Bigpic_Speaker_C", "大图");

						// Dispatch follows the grid holders but uses banner-specific source codes,
						// plus type 112, which opens AdWebActivity with the item's ad fields.
						// Exceptions, including a non-numeric type, are printed and swallowed.
						int items_type = Integer.parseInt(it.getType());

						switch (items_type) {
						// 书籍
						case 1:
							BookDetailNavigator.openBookDetail(it.getBook(), mContext, 18);
							break;
						case 2:
							BookDetailNavigator.openSubjectDetail(it.getSubject(), mContext, 3);
							break;
						// 书单
						case 4:
							BookDetailNavigator.openShudanDetail(it.getShudan(), mContext, 3);
							break;
						case 5:
							DocumentNavigator.openPreview(it.getDocument(), mContext, "", "");
							break;
						case 6:
							DocumentNavigator.openDocumentDetail(it.getDocument().getDocument_id(), mContext, -1);
							break;
						// 广告
						case 112:
							AdWebActivity.gotoWebActivity(mContext, it.adTitle, it.adContentUrl, it.adId, 5, false);
							break;
						default:// 其他
							break;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

		}

	}

}
