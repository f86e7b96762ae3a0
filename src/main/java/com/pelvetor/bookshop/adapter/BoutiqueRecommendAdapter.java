/*
 * Builds the rows of the bookshop's boutique recommendation list. Row 0 is a fixed third-source
 * header, and each later row shows one entry of sectionList in one of five layouts, picked from
 * the section category's numeric type. getItemViewType maps a position to a layout, and getView
 * inflates or reuses the matching holder, then binds data and click listeners. Those listeners
 * open detail screens through ActivityTools and log analytics events. The limited-free row claims
 * today's free book through the shared BSNetWoker, then marks it received and refreshes the list
 * on the UI thread. List positions are one ahead of sectionList indexes because of the header row.
 */
package com.pelvetor.bookshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookShopMainActivity;
import com.pelvetor.bookshop.activity.BSBookDetailActivity;
import com.pelvetor.bookshop.activity.BookSubjectDetailActivity;
import com.pelvetor.bookshop.activity.BookThirdSourceActivity;
import com.pelvetor.bookshop.activity.BooksCategoryActivity;
import com.pelvetor.bookshop.commtools.ActivityTools;
import app.common.util.TextFormatUtils;
import com.pelvetor.bookshop.commtools.ScrollViewHandler;
import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.BSBookCategory;
import com.pelvetor.bookshop.entity.BSBoutiqueData;
import com.pelvetor.bookshop.entity.BSBoutiqueSection;
import com.pelvetor.bookshop.entity.BSLimitFree;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.bookshop.view.Bookshop_ProgressDialog_Hint;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.CustomToast;
import com.pelvetor.controller.DocinCenter;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BoutiqueRecommendAdapter extends BaseAdapter {
	
	private Context mContext;
	private Activity mActivity;
	private ArrayList<BSBoutiqueSection> sectionList;
	private LayoutInflater inflater;
	/**
	 * One LayoutParams instance is built once in the constructor and set on both images of every
	 * small-picture row, so all of them get the same fixed size.
	 */
	private LinearLayout.LayoutParams smallPicParams;
	/**
	 * Network helper kept for the adapter's lifetime and used only by the limited-free claim
	 * button.
	 */
	private BSNetWoker worker;
	
	/**
	 * Must equal the number of TYPE_ constants, and each TYPE_ value must lie in 0..VIEW_TYPE-1,
	 * because the list recycles row views by this type index.
	 */
	private final int VIEW_TYPE = 5;  // item类型总数
	private final int TYPE_BIGPIC = 0;  // 大广告item类型
	private final int TYPE_LIMITFREE = 1;  // 限免item类型
	private final int TYPE_SMALLPIC = 2;  // 小广告item类型
	private final int TYPE_BOOKLIST = 3;  // 精品分区item类型
	private final int TYPE_THIRDSOURCE = 4;  // 第三方书源item类型

	public BoutiqueRecommendAdapter (ArrayList<BSBoutiqueSection> list, 
			Context context, Activity activity) {
		sectionList = list;
		mContext = context;
		mActivity = activity;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		worker = new BSNetWoker(DocinApplication.getInstance());
		// Two images share the screen width after 30 dp is taken off, and their height is half
		// their width. For example, screenWidth 1080 and 30 dp = 90 px give (1080-90)/2 = 495 px
		// wide and 495/2 = 247 px high, using integer division.
		int smallPicWidth = (BookShopMainActivity.screenWidth - TextFormatUtils.dpToPx(mContext, 30))/2;
		int smallPicHeight = smallPicWidth/2;
		smallPicParams = new LinearLayout.LayoutParams(smallPicWidth, smallPicHeight);
	}
	
	@Override
	public int getCount() {
		// A null list yields no rows at all, not even the header. An empty list yields 1 row, the
		// header alone, and otherwise there is one extra row on top of the sections.
		return sectionList==null ? 0 : sectionList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the third-source header, which has no section behind it.
		if (position == 0) {
			return null;
		} else if ((sectionList != null) 
				&& (sectionList.size() > 0) 
				&& (position >= 0)
				&& (position <= sectionList.size())){
			// Shifts by one to skip the header, so position 1 maps to sectionList index 0.
			return sectionList.get(position-1);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the ID, so IDs are not stable if sectionList changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		if (position == 0) {
			type = TYPE_THIRDSOURCE;
		} else {
			BSBookCategory category = sectionList.get(position-1).getCategory();
			// The category type is a numeric string. A non-numeric value throws
			// NumberFormatException here and while binding.
			switch (Integer.parseInt(category.getType())) {
			case 1:  // 大广告图
				type = TYPE_BIGPIC;
				break;
			case 5:  // 限免
				type = TYPE_LIMITFREE;
				break;
			case 9:  // 小广告图
				type = TYPE_SMALLPIC;
				break;
			case 2:  // 书架的分区书籍
			case 4:  // 热门书籍
				type = TYPE_BOOKLIST;
				break;
			default:
				// Any unlisted type falls back to 0, which is TYPE_BIGPIC, so unknown sections are
				// drawn as big-picture grids.
				type = 0;
				break;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder that matches this row's type is set below, and the others stay null.
		ViewHolderBigpic holderBigpic = null;
		ViewHolderLimitfree holderLimitfree = null;
		ViewHolderSmallpic holderSmallpic = null;
		ViewHolderBooklist holderBooklist = null;
		ViewHolderThirdSource holderThirdSource = null;
		
		int type = getItemViewType(position);
		// A new row inflates its layout without attaching it to the parent and stores its holder
		// as the view tag. A recycled row reads the holder back from the tag. This relies on the
		// list handing back a convertView of the same type.
		if (convertView == null) {
			switch (type) {
			case TYPE_BIGPIC:  // 大广告型
				holderBigpic = new ViewHolderBigpic();
				convertView = inflater.inflate(R.layout.bs_item_boutique_recommend_bigpic, parent, false);
				holderBigpic.gvBigPic = (GridView) convertView.findViewById(R.id.gv_bigpic);
				convertView.setTag(holderBigpic);
				break;
			case TYPE_LIMITFREE:  // 限免型
				holderLimitfree = new ViewHolderLimitfree();
				convertView = inflater.inflate(R.layout.bs_item_boutique_recommend_limitfree, parent, false);
				holderLimitfree.tvType = (TextView) convertView.findViewById(R.id.tv_type);
				holderLimitfree.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holderLimitfree.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holderLimitfree.tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
				holderLimitfree.ivFreeget = (ImageView) convertView.findViewById(R.id.iv_freeget);
				holderLimitfree.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
				convertView.setTag(holderLimitfree);
				break;
			case TYPE_SMALLPIC:  // 小广告型
				holderSmallpic = new ViewHolderSmallpic();
				convertView = inflater.inflate(R.layout.bs_item_boutique_recommend_smallpic, parent, false);
				holderSmallpic.ivFirst = (ImageView) convertView.findViewById(R.id.iv_first);
				holderSmallpic.ivFirst.setLayoutParams(smallPicParams);
				holderSmallpic.ivSecond = (ImageView) convertView.findViewById(R.id.iv_second);
				holderSmallpic.ivSecond.setLayoutParams(smallPicParams);
				convertView.setTag(holderSmallpic);
				break;
			case TYPE_BOOKLIST:  // 精品书籍型
				holderBooklist = new ViewHolderBooklist();
				convertView = inflater.inflate(R.layout.bs_item_boutique_recommend_booklist, parent, false);
				holderBooklist.tvSectionTitle = (TextView) convertView.findViewById(R.id.tv_section_title);
				holderBooklist.tvAllBooks = (TextView) convertView.findViewById(R.id.tv_all_books);
				holderBooklist.gvBooklist = (GridView) convertView.findViewById(R.id.gv_book_list);
				holderBooklist.tvAllBooksDetail = (TextView) convertView.findViewById(R.id.tv_all_books_detail);
				convertView.setTag(holderBooklist);
				break;
			case TYPE_THIRDSOURCE:  // 第三方书源型
				holderThirdSource = new ViewHolderThirdSource();
				convertView = inflater.inflate(R.layout.bs_item_boutique_recommend_thirdsource, parent, false);
				holderThirdSource.ivThirdSource = (ImageView) convertView.findViewById(R.id.iv_logo);
				holderThirdSource.tvAllContent = (TextView) convertView.findViewById(R.id.tv_all_content);
				convertView.setTag(holderThirdSource);
				break;
			}
		} else {
			switch (type) {
			case TYPE_BIGPIC:  // 大广告型
				holderBigpic = (ViewHolderBigpic) convertView.getTag();
				break;
			case TYPE_LIMITFREE:  // 限免型
				holderLimitfree = (ViewHolderLimitfree) convertView.getTag();
				break;
			case TYPE_SMALLPIC:  // 小广告型
				holderSmallpic = (ViewHolderSmallpic) convertView.getTag();
				break;
			case TYPE_BOOKLIST:  // 精品书籍型
				holderBooklist = (ViewHolderBooklist) convertView.getTag();
				break;
			case TYPE_THIRDSOURCE:  // 第三方书源型
				holderThirdSource = (ViewHolderThirdSource) convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case TYPE_BIGPIC:  // 大广告item
			// The header row never reaches this switch, so position-1 is always a valid section
			// index here.
			final ArrayList<BSBoutiqueData> bigPiclist = sectionList.get(position-1).getBoutique_data();
			// 初始化gridview
			holderBigpic.gvBigPic.setAdapter(new BoutiqueRecommendBigpicAdapter(bigPiclist, mContext));
			ScrollViewHandler.handleVerticalGridview(holderBigpic.gvBigPic, 2);
			
			// The listener is reset on every bind, so a recycled grid always points at the current
			// bigPiclist. Its position parameter shadows the row position and is the grid cell
			// index.
			holderBigpic.gvBigPic.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BSBoutiqueData data = bigPiclist.get(position);
					// 点击事件照片位置头统计
					MobclickAgent.onEvent(mContext, "BS_RP_Click", data.getPosition());
					// Data type 1 opens the book detail screen and 2 opens the subject list. Other
					// values only log the click.
					switch (Integer.parseInt(data.getType())) {
					case 1:  // 点击书籍  进入书籍详情页
						Intent intent = new Intent(mContext, BSBookDetailActivity.class);
						intent.putExtra("book_id", data.getBook().getBook_id());
						ActivityTools.startCustomActivity(intent, mActivity);
						break;
					case 2:  // 点击分区  进入专区书籍列表页
						Intent intent2 = new Intent(mContext, BookSubjectDetailActivity.class);
						intent2.putExtra("subject_id", data.getSubject().getSubject_id());
						ActivityTools.startCustomActivity(intent2, mActivity);
						break;
					default:
						break;
					}
				}
			});
			break;
		case TYPE_LIMITFREE:  // 限免item
			final ArrayList<BSBoutiqueData> freeLimitlist = sectionList.get(position-1).getBoutique_data();
			// The section must hold at least two entries: index 0 is today's free book and index 1
			// is tomorrow's. Fewer entries throw IndexOutOfBoundsException.
			final BSLimitFree freeDataToday = freeLimitlist.get(0).getLimit();
			final BSLimitFree freeDataTomorrow = freeLimitlist.get(1).getLimit();
			
			BSLimitFree freeData;
			// 如果当天免费书籍是已经领取的则显示第二天的免费书籍
			if (freeDataToday.isReceive()) {
				freeData = freeDataTomorrow;
				holderLimitfree.tvType.setText("即将开始");
				holderLimitfree.ivFreeget.setImageResource(R.drawable.bs_boutique_recommend_freeget_finish);
			} else {
				freeData = freeDataToday;
				holderLimitfree.tvType.setText("今日限免");
				holderLimitfree.ivFreeget.setImageResource(R.drawable.bs_boutique_recommend_freeget);
			}
			
			// 根据时间戳解析时间
			Date date = new Date(freeData.getDatetime());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			holderLimitfree.tvDate.setText(sdf.format(date));
			holderLimitfree.tvTitle.setText(freeData.getTitle());
			holderLimitfree.tvSummary.setText(freeData.getDesc());
			ImageLoader.getInstance().displayImage(freeData.getCover_url(), 
					holderLimitfree.ivCover, ImageLoaderProperity.bookDocumentImageOptions);
			holderLimitfree.ivFreeget.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check runs on today's entry at click time, not on the entry being shown.
					// After a claim succeeds, later clicks do nothing.
					if (!freeDataToday.isReceive()) {  // 当天的免费书没有领取，即可以领取
						CloudUserControler controler = new CloudUserControler(mContext);
						if (!controler.isLogin()) {  // 未登陆
							Intent intent = new Intent(mContext, LoginActivity.class);
							ActivityTools.startCustomActivity(intent, mActivity);
						} else {  // 已登录
							final Bookshop_ProgressDialog_Hint dialog = 
									new Bookshop_ProgressDialog_Hint(mContext, "正在领取");
							dialog.show();
							ArrayList<String> bookIds = new ArrayList<String>();
							bookIds.add(freeDataToday.getBook_id());
							// Only today's book ID is sent. The listener's outcomes decide whether
							// the progress dialog ends with a success or a failure toast.
							worker.getBSFreeBooks(new BSNetWokerListener.GetBSFreeBookListener() {
								@Override
								public void onFinish(int errorCode, final ArrayList<BookInfo> bookList) {
									if (errorCode == 0) {
										// All UI work is posted to mActivity's UI thread. Setting
										// the flag before notifyDataSetChanged makes the rebind
										// switch this row to tomorrow's entry.
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												freeDataToday.setReceive(true);  // 领取标志设为true
												notifyDataSetChanged();  // 刷新限免item
												dialog.dismiss();
												CustomToast.showToast(mContext, "领取成功", Toast.LENGTH_SHORT);
												// 下载免费书籍到书架
												DocinCenter.addFullBookToShelf(bookList.get(0));
												MobclickAgent.onEvent(mContext, "BS_Free_Limit", "免费领取点击");
											}
										});
									} else {
										// A non-zero error code is handled the same way as
										// onError: the dialog closes and a failure toast is shown.
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												dialog.dismiss();
												CustomToast.showToast(mContext, "领取失败", Toast.LENGTH_SHORT);
											}
										});
									}
								}
								@Override
								public void onError(String message) {
									mActivity.runOnUiThread(new Runnable() {
										public void run() {
											dialog.dismiss();
											CustomToast.showToast(mContext, "领取失败", Toast.LENGTH_SHORT);
										}
									});
								}
							}, "2", "", bookIds);
						}
					}
				}
			});
			break;
		case TYPE_SMALLPIC:  // 小广告item
			final ArrayList<BSBoutiqueData> smallPiclist = sectionList.get(position-1).getBoutique_data();
			// Small-picture sections need at least two entries, one for each image.
			final BSBoutiqueData firstData = smallPiclist.get(0);
			// Type 1 shows the book's large cover and type 2 the subject cover. For any other type
			// the recycled image view keeps whatever it showed before.
			switch (Integer.parseInt(firstData.getType())) {
			case 1:  // 图片链接到书籍
				ImageLoader.getInstance().displayImage(firstData.getBook().getLarge_cover(), 
						holderSmallpic.ivFirst, ImageLoaderProperity.boutiqueRecommendBigpicImageOptions);
				break;
			case 2:  // 图片链接到分区
				ImageLoader.getInstance().displayImage(firstData.getSubject().getCover_url(), 
						holderSmallpic.ivFirst, ImageLoaderProperity.boutiqueRecommendBigpicImageOptions);
				break;
			}
			final BSBoutiqueData secondData = smallPiclist.get(1);
			switch (Integer.parseInt(secondData.getType())) {
			case 1:
				ImageLoader.getInstance().displayImage(secondData.getBook().getLarge_cover(), 
						holderSmallpic.ivSecond, ImageLoaderProperity.boutiqueRecommendBigpicImageOptions);
				break;
			case 2:
				ImageLoader.getInstance().displayImage(secondData.getSubject().getCover_url(), 
						holderSmallpic.ivSecond, ImageLoaderProperity.boutiqueRecommendBigpicImageOptions);
				break;
			}
			// Each listener captures its own entry, and both are reassigned on every bind so
			// recycled rows act on current data.
			holderSmallpic.ivFirst.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击事件照片位置头统计
					MobclickAgent.onEvent(mContext, "BS_RP_Click", firstData.getPosition());
					switch (Integer.parseInt(firstData.getType())) {
					case 1:  // 点击图片进入到书籍详情页
						Intent intent = new Intent(mContext, BSBookDetailActivity.class);
						intent.putExtra("book_id", firstData.getBook().getBook_id());
						ActivityTools.startCustomActivity(intent, mActivity);
						break;
					case 2:  // 点击图片进入分区界面
						Intent intent2 = new Intent(mContext, BookSubjectDetailActivity.class);
						intent2.putExtra("subject_id", firstData.getSubject().getSubject_id());
						ActivityTools.startCustomActivity(intent2, mActivity);
						break;
					}
					
				}
			});
			holderSmallpic.ivSecond.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击事件照片位置头统计
					MobclickAgent.onEvent(mContext, "BS_RP_Click", secondData.getPosition());
					switch (Integer.parseInt(secondData.getType())) {
					case 1:  // 点击图片进入到书籍详情页
						Intent intent = new Intent(mContext, BSBookDetailActivity.class);
						intent.putExtra("book_id", secondData.getBook().getBook_id());
						ActivityTools.startCustomActivity(intent, mActivity);
						break;
					case 2:  // 点击图片进入分区界面
						Intent intent2 = new Intent(mContext, BookSubjectDetailActivity.class);
						intent2.putExtra("subject_id", secondData.getSubject().getSubject_id());
						ActivityTools.startCustomActivity(intent2, mActivity);
						break;
					}
				}
			});
			break;
		case TYPE_BOOKLIST:  // 精品分区item
			final ArrayList<BSBoutiqueData> bookList = sectionList.get(position-1).getBoutique_data();
			// The section category supplies the title, the bottom "全部" label and the analytics
			// branch below.
			final BSBookCategory category = sectionList.get(position-1).getCategory();
			holderBooklist.tvSectionTitle.setText(category.getName());
			holderBooklist.tvAllBooksDetail.setText("全部" + category.getName());
			holderBooklist.gvBooklist.setAdapter(new BoutiqueRecommendBooklistAdapter(
					bookList, mContext));
			// The big-picture grid passes 2 here and this book grid passes 3.
			ScrollViewHandler.handleVerticalGridview(holderBooklist.gvBooklist, 3);
			holderBooklist.gvBooklist.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(mContext, BSBookDetailActivity.class);
					// category_id picks the come_from extra and the analytics event. The value -2
					// sets editor_recommend without logging, and any other ID adds no come_from at
					// all.
					switch (Integer.parseInt(category.getCategory_id())) {
					case 1:  // 大分类为小说
						intent.putExtra("come_from", "book_xs");  // 进入书籍详细页的来源
						// 友盟统计
						MobclickAgent.onEvent(mContext, "BS_XS", "小说推荐位点击");
						break;
					case 2:  // 大分类为经管
						intent.putExtra("come_from", "book_jg");  // 进入书籍详细页的来源
						// 友盟统计
						MobclickAgent.onEvent(mContext, "BS_JG", "经管推荐位点击");
						break;
					case 3:  // 大分类为生活
						intent.putExtra("come_from", "book_sh");  // 进入书籍详细页的来源
						// 友盟统计
						MobclickAgent.onEvent(mContext, "BS_SH", "生活推荐位点击");
						break;
					case 4:  // 大分类为社科
						intent.putExtra("come_from", "book_sk");  // 进入书籍详细页的来源
						// 友盟统计
						MobclickAgent.onEvent(mContext, "BS_SK", "社科推荐位点击");
						break;
					case -2:  // 大分类为热门书籍
						intent.putExtra("come_from", "editor_recommend");  // 进入书籍详细页的来源
						break;
					}
					// Here position is the grid cell index within bookList, not the list row.
					intent.putExtra("book_id", bookList.get(position).getBook().getBook_id());
					ActivityTools.startCustomActivity(intent, mActivity);
				}
			});
			// title中应有的全部按钮
			holderBooklist.tvAllBooks.setOnClickListener(new OnClickListener() {
				// Casts mActivity to BookShopMainActivity, so this adapter must be hosted by that
				// activity or the click throws ClassCastException.
				@Override
				public void onClick(View v) {
					((BookShopMainActivity)mActivity).menuFragment.onClickAllCategory(category);
					// Logging happens after the category screen is opened, and only IDs 1 to 4 are
					// logged.
					switch (Integer.parseInt(category.getCategory_id())) {
					case 1:  // 大分类为小说
						MobclickAgent.onEvent(mContext, "BS_XS", "\"全部\"点击");
						break;
					case 2:  // 大分类为经管
						MobclickAgent.onEvent(mContext, "BS_JG", "\"全部\"点击");
						break;
					case 3:  // 大分类为生活
						MobclickAgent.onEvent(mContext, "BS_SH", "\"全部\"点击");
						break;
					case 4:  // 大分类为社科
						MobclickAgent.onEvent(mContext, "BS_SK", "\"全部\"点击");
						break;
					}
				}
			});
			// 列表最下方的全部按钮
			holderBooklist.tvAllBooksDetail.setOnClickListener(new OnClickListener() {
				// Does the same work as the title's button, including the cast and logging, for
				// the button at the bottom of the grid.
				@Override
				public void onClick(View v) {
					((BookShopMainActivity)mActivity).menuFragment.onClickAllCategory(category);
					switch (Integer.parseInt(category.getCategory_id())) {
					case 1:  // 大分类为小说
						MobclickAgent.onEvent(mContext, "BS_XS", "\"全部\"点击");
						break;
					case 2:  // 大分类为经管
						MobclickAgent.onEvent(mContext, "BS_JG", "\"全部\"点击");
						break;
					case 3:  // 大分类为生活
						MobclickAgent.onEvent(mContext, "BS_SH", "\"全部\"点击");
						break;
					case 4:  // 大分类为社科
						MobclickAgent.onEvent(mContext, "BS_SK", "\"全部\"点击");
						break;
					}
				}
			});
			break;
		case TYPE_THIRDSOURCE:  // 第三方书源item（第一个）
			// The logo logs a click and opens BooksCategoryActivity. The text link below opens
			// BookThirdSourceActivity without logging.
			holderThirdSource.ivThirdSource.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 书店首页第三方书源点击量记录
					MobclickAgent.onEvent(mContext, "Bookshop_Third_Booksource_SN",
							"书店首页第三方书源");
					Intent intent = new Intent(mContext, BooksCategoryActivity.class);
					ActivityTools.startCustomActivity(intent, mActivity);
				}
			});
			holderThirdSource.tvAllContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BookThirdSourceActivity.class);
					ActivityTools.startCustomActivity(intent, mActivity);
				}
			});
		}
		// Every branch above binds into the same convertView that was inflated or reused for this
		// type.
		return convertView;
	}
	
	/**
	 * Each holder is stored as its row view's tag, so the findViewById lookups run only once per
	 * inflated row.
	 */
	public class ViewHolderBigpic {
		private GridView gvBigPic;
	}
	
	public class ViewHolderThirdSource {
		private ImageView ivThirdSource;
		private TextView tvAllContent;
	}
	
	/**
	 * Holds the limited-free row's views. ivFreeget is both the claim button and its state icon.
	 */
	public class ViewHolderLimitfree {
		private TextView tvType;
		private TextView tvDate;
		private TextView tvTitle;
		private TextView tvSummary;
		private ImageView ivFreeget;
		private ImageView ivCover;
	}
	
	/**
	 * Both image views carry the shared smallPicParams set when the row is inflated.
	 */
	public class ViewHolderSmallpic {
		private ImageView ivFirst;
		private ImageView ivSecond;
	}
	
	/**
	 * Holds the book-section row's views. tvAllBooks sits in the title and tvAllBooksDetail below
	 * the grid, and both open the same category screen.
	 */
	public class ViewHolderBooklist {
		private TextView tvSectionTitle;
		private TextView tvAllBooks;
		private TextView tvAllBooksDetail;
		private GridView gvBooklist;
	}
}
