package com.pelvetor.bookshop.activity;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BookDetailBookTagAdapter;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.common.util.TextFormatUtils;
import app.common.util.ActivityTransition;
import app.model3.BookDetail;
import app.model3.BookInfo;
import app.order.BookOrderManager;
import app.shelf.BookOpenHelper;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.statistics.StatsConfig;
import app.stats.BehaviorEvent;
import app.subscribe.OrderListenerAdapter;
import image.ImageOptions;
import util.ActivityStyler;
import util.Logger2;
import util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click and grid-item listener, so every clickable view is dispatched by view id
 * in onClick, and tag cells go through onItemClick.
 */
public class BookDetailObletecActivity extends BookshopBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Mapped from the server strings "0", "1" and "2" by getChargeMode. BuyFree hides the purchase
	 * button, BuyWhole prices per book and orders the whole book, and BuyChapter prices per
	 * chapter and sends purchase clicks to the catalogue.
	 */
	public enum ChargeMode {BuyFree, BuyWhole, BuyChapter}
	
	/**
	 * Extras key read in prepareForData; the related-book clicks put the same "book_id" literal
	 * when they relaunch this activity.
	 */
	public static final String BOOK_ID_TAG = "book_id";

	/**
	 * Assigned in prepareForData, so that must run before obtainServerData.
	 */
	private BookStoreApi netWorker;
	private Context mContext;

	/**
	 * Both stay null until the first successful response; prepareFillData and most click branches
	 * dereference them.
	 */
	private BookInfo mBookInfo;
	private BookDetail mBookDetailInfo;

	private ScrollView svMainContent;
	private ImageView bookCover;
	private TextView bookTitle;
	private TextView bookAuthor;
	private TextView bookWordsSize;
	private TextView bookSerialEnd;
	private TextView tvPurchase;
	private TextView tvReadnow;

	private TextView tvSummary;
	private TextView tvAllSummary;
	private TextView tvLookCatalogue;

	private ImageView ivChangeNext;
	private RelativeLayout rlChangeNext;
	private LinearLayout llALookContent;
	private LinearLayout aLookbooks1;
	private ImageView ivCover1;
	private TextView tvTitle1;
	private TextView tvAuthor1;
	private LinearLayout aLookbooks2;
	private ImageView ivCover2;
	private TextView tvTitle2;
	private TextView tvAuthor2;
	private LinearLayout aLookbooks3;
	private ImageView ivCover3;
	private TextView tvTitle3;
	private TextView tvAuthor3;

	private TextView tvCopyright;
	private TextView tvShelftime;
	private TextView tvDisclaimer;

	private LinearLayout llBooktagSection;
	private NoScrollGridView gvBookTag;
	private BookDetailBookTagAdapter mTagAdapter;
	
	private ImageView leftButton;
	private TextView title;
	private LinearLayout progress;

	//网络异常处理界面
	private LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;
	
	private ImageView btnShare;

	/**
	 * Message codes passed from the network callback to the handler.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	
	/**
	 * Sent as is when no "book_id" extra is present.
	 */
	private String bookID = "";
	/**
	 * The adapter is built on this initial empty list, and prepareFillData later swaps in the
	 * server's list. onItemClick indexes this field, so it stays the list the adapter shows.
	 */
	private ArrayList<String> mTagList = new ArrayList<String>();
	/**
	 * One-based batch counter for related books: batch n starts at offset (n-1)*3, and each fill
	 * advances it by one.
	 */
	private int refreshCount = 1;
	/**
	 * Indexes into the related list of the three books on screen, read back by the related-book
	 * click branches.
	 */
	private int firstPosition = 0,secondPosition = 1,thirdPosition = 2;
	private boolean isExpandSummary = false;    //摘要是否展开
	
	private RotateAnimation rotateAnimation;
	/**
	 * From the "come_from" extra; it stays 0 when absent, which matches no case in the switches
	 * below.
	 */
	private  int comeFromPosition; //进入书籍详情的入口

	//初始化数据，用于第一次填充界面和刷新数据
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is hidden for both outcomes.
			progress.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case SUCCESS:
				svMainContent.setVisibility(View.VISIBLE);
				prepareFillData(); //填充数据
				break;
			case ERROR:
				// The main content stays invisible, as refreshData left it, so only the reload
				// panel shows.
				llBaseNetStatus.setVisibility(View.VISIBLE);//显示异常页面
				break;
			
			}
		}
	};

	/**
	 * Takes one Message up front and sends it from whichever callback fires; the trailing 0 is
	 * passed to the API as is.
	 */
	private void obtainServerData() {
		final Message msg = handler.obtainMessage();
		netWorker.getBookDetailById(new Callback2.PairResultCallback() {
			@Override
			public void onError(String errorMsg) {
				msg.what = ERROR;
				msg.obj = errorMsg;
				handler.sendMessage(msg);
			}

			@Override
			public void onFinish(BookDetail data1, BookInfo data2) {
				// The fields are set before sending, so handleMessage sees the new data.
				mBookDetailInfo = data1;
				mBookInfo = data2;
				msg.what = SUCCESS;
				handler.sendMessage(msg);
			}

		}, bookID, 0); //返回的是cmread书籍详情
	}

	/**
	 * Any other string, null included, yields null, and both callers then skip purchase handling
	 * entirely.
	 */
	private ChargeMode getChargeMode(String cChargemode) {
		if (TextUtils.equals(cChargemode, "0")) {
			return ChargeMode.BuyFree;
		} else if (TextUtils.equals(cChargemode, "1")) {
			return ChargeMode.BuyWhole;
		} else if(TextUtils.equals(cChargemode, "2")) {
			return ChargeMode.BuyChapter;
		}
		
		return null;
	}
	

	//实际得填充数据封装函数
	private void prepareFillData() {
		
		//判断定价模式
		ChargeMode cbuymode =  getChargeMode(mBookInfo.getObletec_chargemode());
		//图书标签处理
		mTagList = mBookDetailInfo.getTagList(); //赋值图书标签集合
		// A null or empty tag list hides the whole tag section.
		if (mTagList != null && mTagList.size() > 0){
			llBooktagSection.setVisibility(View.VISIBLE);
			mTagAdapter.setDatas(mTagList);  //填充图书标签数据
			mTagAdapter.notifyDataSetChanged();
		} else{
			llBooktagSection.setVisibility(View.GONE);
		}

		tvCopyright.setText("版权：" + mBookInfo.getCopyright());
		// The date is parsed and reformatted, so any trailing time after the date is dropped. An
		// unparsable value leaves only the label.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			tvShelftime.setText("上架日期：" + sdf.format(sdf.parse(mBookInfo.getPublish_date())));
		} catch (ParseException e) {
			tvShelftime.setText("上架日期：");
		}
		tvDisclaimer.setText("本数字版权由“" + mBookInfo.getCopyright() + "”提供，"
				+ "并由其授权示例出版社制作发行，"
				+ "若书中含有不良信息，请书友积极告知客服。");

		//填充“看过此书的人还看过”数据
		fillDataForAlwaysLook();
		
		// The collapsed height of four lines matches the collapse branch in onClick.
		tvSummary.setMaxLines(4);
		//检测是否有摘要，来判断是否显示箭头
		tvSummary.setText(mBookDetailInfo.getSummary());
		
		// Estimates the line count by dividing the single-line text width plus padding by the view
		// width. For example, 3200px of text in a 1000px view gives 3.2, which is under 4 and
		// hides the expand toggle.
		float trueWidth = tvSummary.getPaddingLeft()
				+ tvSummary.getPaddingRight()
				+ (int) TextFormatUtils.measureTextWidth(tvSummary) + 0.5f;
		// If the view has not been measured yet its width is 0, the quotient is infinite, and the
		// toggle stays visible.
		float virtualLineCount = trueWidth/tvSummary.getWidth();
		if(virtualLineCount < 4)
		{
			tvAllSummary.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(mBookInfo.getCover_url(),bookCover,ImageOptions.bannerOptions);
		bookTitle.setText(mBookInfo.getTitle());
		bookAuthor.setText("作者："+mBookInfo.getAuthor());
		
		// Completed books show the file size and serialized books show the word count; a value of
		// zero hides that line.
		if(mBookInfo.isSerial_end()){ //已完结
			bookSerialEnd.setText("状态：已完结");
			if(mBookInfo.getFile_size() != 0){
				bookWordsSize.setVisibility(View.VISIBLE);
				bookWordsSize.setText("大小："+ TextFormatUtils.formatFileSize(mBookInfo.getFile_size(), 2));
			} else{
				bookWordsSize.setVisibility(View.GONE);
			}
		} else { //连载中
			bookSerialEnd.setText("状态：连载中");
			if (mBookInfo.getWords() != 0) {
				bookWordsSize.setVisibility(View.VISIBLE);
				bookWordsSize.setText("字数："+ TextFormatUtils.formatWanCount(mBookInfo.getWords(), 2));
			} else{
				bookWordsSize.setVisibility(View.GONE);
			}
		}
		
		//计算更新日期
		String  update_date = "";
		if (!TextUtils.isEmpty(mBookInfo.getDatetime()))
			update_date = "(" + getUpdateTime(mBookInfo.getDatetime()) + ")";
		
		String catalogue_end = "";
		if (mBookInfo.getSerial_chapter() != 0)
			catalogue_end = " 连载至" + mBookInfo.getSerial_chapter() + "章";
		
		//是否显示更新日期
		if (TextUtils.isEmpty(catalogue_end))
			update_date = "";
		
		// For example, chapter 120 and an update three hours old give "目录 连载至120章(3小时前)".
		tvLookCatalogue.setText("目录" + catalogue_end + update_date);
		
		String strPrice = "";
		// The price arrives as an integer string in hundredths. For example, "1250" becomes 12.5,
		// which is then formatted to two decimals. A non-numeric string leaves strPrice empty, so
		// the button reads plain "购买".
		String tmpPrice = mBookInfo.getObletec_price();
		if(!TextUtils.isEmpty(tmpPrice)){
			try{
				int itPrice = Integer.parseInt(tmpPrice);
				double dPrice = 0.01 * itPrice;
				strPrice = TextFormatUtils.formatDouble(dPrice, 2); //格式化
			} catch(NumberFormatException enfe){
				enfe.printStackTrace();
			}
		}
		
		//处理“购买”按钮的显示
		if (cbuymode != null) switch (cbuymode) {
		case BuyFree:
			tvPurchase.setVisibility(View.GONE);
			break;
		case BuyWhole:
			tvPurchase.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(strPrice))
				tvPurchase.setText("购买");
			else
				tvPurchase.setText("¥"+strPrice+"/本");
			break;
		case BuyChapter:
			tvPurchase.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(strPrice))
				tvPurchase.setText("购买");
			else
				tvPurchase.setText("¥"+strPrice+"/章");
			break;
		default:
			break;
		}

		//数据填充完毕，主动回到顶端显示
		svMainContent.smoothScrollTo(0, 0);
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" stamp into a relative age by dividing the elapsed milliseconds
	 * by the bucket size. For example, 90 minutes gives 1 hour, and 35 days gives 35/30 = 1 month.
	 * From 28 to 30 days it always says one month. A timestamp in the future matches no branch and
	 * yields "未知时间", and a parse failure yields "".
	 */
	private String getUpdateTime(String updateTime) {
		SimpleDateFormat updateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			Date date = updateFormat.parse(updateTime);
			long msTime = System.currentTimeMillis() - date.getTime();
			long minuteTime = 60 * 1000;
			long hourTime = 60 * minuteTime;
			long dayTime = 24 * hourTime;
			if (msTime >= 0 && msTime < minuteTime) { //小于 1 分钟
				return "1分钟前";
			} else if (msTime >= minuteTime && msTime < hourTime){ //大于 1 分钟 且 小于 1 小时
				return msTime/minuteTime + "分钟前";
			} else if (msTime >= hourTime && msTime < dayTime){ //大于 1 小时 且 小于 1 天
				return msTime/hourTime + "小时前";
			} else if (msTime >= dayTime && msTime < 7 * dayTime){ //大于 1 天 且 小于 1 周
				return msTime/dayTime + "天前";
			} else if (msTime >= 7 * dayTime && msTime < 4 * 7 * dayTime){ //大于 1 周 且 小于 4 周
				return msTime/(7 * dayTime) + "周前";
			} else if (msTime >= 4 * 7 * dayTime && msTime < 30 * dayTime){ //大于 4 周 且 小于 30 天
				return "1个月前";
			} else if (msTime >= 30 * dayTime && msTime < 12 * 30 * dayTime){ //大于 30 天 且 小于 1 年
				return msTime/(30 * dayTime) + "个月前";
			} else if (msTime >= 12 * 30 * dayTime){ //大于 1 年
	            // Anything 360 days or older shows as a plain date.
	            SimpleDateFormat coverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	            return coverFormat.format(date);
			} 
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		
		return "未知时间";
	}

	/**
	 * Needs at least three related books, otherwise the block is hidden. Positions wrap modulo the
	 * list size. For example, with 7 books and refreshCount 3 the offset is 6, giving positions 6,
	 * 0 and 1. With exactly 3 books every batch is the same. refreshCount advances on every fill,
	 * including the first, so the first change-next click shows batch two.
	 */
	private void fillDataForAlwaysLook() {
		ArrayList<BookInfo>  alwaysLook = mBookDetailInfo.getRelative();

		if(alwaysLook == null || alwaysLook.size() < 3){
			llALookContent.setVisibility(View.GONE);
		} else{
			llALookContent.setVisibility(View.VISIBLE);
			
			firstPosition = 0; secondPosition = 1; thirdPosition = 2;
			firstPosition += (refreshCount - 1)*3;
			firstPosition %= alwaysLook.size();
			secondPosition += (refreshCount - 1)*3;
			secondPosition %= alwaysLook.size();
			thirdPosition += (refreshCount - 1)*3;
			thirdPosition %= alwaysLook.size();
			refreshCount++;

			ImageLoader.getInstance().displayImage(alwaysLook.get(firstPosition).getCover_url(), ivCover1,
					ImageOptions.bannerOptions);
			tvTitle1.setText(alwaysLook.get(firstPosition).getTitle());
			tvAuthor1.setText(alwaysLook.get(firstPosition).getAuthor()+" 著");

			ImageLoader.getInstance().displayImage(alwaysLook.get(secondPosition).getCover_url(), ivCover2,
					ImageOptions.bannerOptions);
			tvTitle2.setText(alwaysLook.get(secondPosition).getTitle());
			tvAuthor2.setText(alwaysLook.get(secondPosition).getAuthor()+" 著");

			ImageLoader.getInstance().displayImage(alwaysLook.get(thirdPosition).getCover_url(), ivCover3,
					ImageOptions.bannerOptions);
			tvTitle3.setText(alwaysLook.get(thirdPosition).getTitle());
			tvAuthor3.setText(alwaysLook.get(thirdPosition).getAuthor()+" 著");
		}
	}

	/**
	 * Private no-arg overload; the calls inside resolve to Activity.findViewById(int). It must run
	 * before anything reads these fields.
	 */
	private void findViewById() {
		bookCover = (ImageView) findViewById(R.id.iv_bookdetail_book_logo);
		bookTitle = (TextView) findViewById(R.id.tv_bookdetail_book_title);
		bookAuthor = (TextView) findViewById(R.id.tv_bookdetail_book_author);
		bookWordsSize = (TextView) findViewById(R.id.tv_bookdetail_words_size);
		bookSerialEnd = (TextView) findViewById(R.id.tv_bookdetail_serial_end);//是否连载
		tvPurchase = (TextView) findViewById(R.id.tv_bookdetail_purchase);
		tvReadnow = (TextView) findViewById(R.id.tv_bookdetail_read_now);

		tvSummary = (TextView) findViewById(R.id.tv_bookdetail_summary);
		tvAllSummary = (TextView) findViewById(R.id.tv_bookdetail_all_summary);
		tvLookCatalogue = (TextView) findViewById(R.id.tv_catalogue_book);

		ivChangeNext = (ImageView) findViewById(R.id.iv_bookdetail_change_next);
		rlChangeNext = (RelativeLayout)findViewById(R.id.rl_bookdetail_change_next);

		llALookContent = (LinearLayout)findViewById(R.id.ll_alook_book_content);
		aLookbooks1 = (LinearLayout)findViewById(R.id.ll_alook_book1);
		ivCover1 = (ImageView)findViewById(R.id.iv_bookdetail_alookbook1);
		tvTitle1 = (TextView)findViewById(R.id.tv_bookdetail_alook_booktitle1);
		tvAuthor1 = (TextView)findViewById(R.id.tv_bookdetail_alook_bookauthor1);

		aLookbooks2 = (LinearLayout)findViewById(R.id.ll_alook_book2);
		ivCover2 = (ImageView)findViewById(R.id.iv_bookdetail_alookbook2);
		tvTitle2 = (TextView)findViewById(R.id.tv_bookdetail_alook_booktitle2);
		tvAuthor2 = (TextView)findViewById(R.id.tv_bookdetail_alook_bookauthor2);

		aLookbooks3 = (LinearLayout)findViewById(R.id.ll_alook_book3);
		ivCover3 = (ImageView)findViewById(R.id.iv_bookdetail_alookbook3);
		tvTitle3 = (TextView)findViewById(R.id.tv_bookdetail_alook_booktitle3);
		tvAuthor3 = (TextView)findViewById(R.id.tv_bookdetail_alook_bookauthor3);

		tvCopyright = (TextView) findViewById(R.id.tv_bookdetail_copy_right);
		tvShelftime = (TextView) findViewById(R.id.tv_bookdetail_shelf_time);
		tvDisclaimer = (TextView) findViewById(R.id.tv_bookdetail_disclaimer);

		llBooktagSection = (LinearLayout)findViewById(R.id.ll_book_tag_content);
		gvBookTag = (NoScrollGridView)findViewById(R.id.gv_book_tag);

		leftButton = (ImageView) findViewById(R.id.lButton);
		title = (TextView) findViewById(R.id.title);
		progress = (LinearLayout) findViewById(R.id.progress);
		svMainContent = (ScrollView)findViewById(R.id.sv_bookdetail_main_content);
		llBaseNetStatus = (LinearLayout)findViewById(R.id.ll_base_net_status);
		ivNetStatusReload = (ImageView)findViewById(R.id.iv_net_status_reload);
		btnShare = (ImageView)findViewById(R.id.rImage_btn);
	}

	private void setOnclickListener() {
		leftButton.setOnClickListener(this);
		tvPurchase.setOnClickListener(this);
		tvReadnow.setOnClickListener(this);
		tvAllSummary.setOnClickListener(this);
		tvLookCatalogue.setOnClickListener(this);
		rlChangeNext.setOnClickListener(this);
		aLookbooks1.setOnClickListener(this);
		aLookbooks2.setOnClickListener(this);
		aLookbooks3.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
		tvCopyright.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lButton:   //返回按钮处理
			ActivityTransition.closeActivity(this);
			break;
		case R.id.tv_catalogue_book:   //目录查看
			// The whole BookInfo travels as an intent extra rather than just its id.
			Intent intent = new Intent(mContext,BookCatalogueObletecSDKActivity.class);
			intent.putExtra("book_info",mBookInfo);
			ActivityTransition.startActivityWithAnim(intent,this);
			break;
		case R.id.iv_net_status_reload://网络异常点击事件
			// Uses the same loading path as initData, but logs no analytics.
			refreshData();
			break;
		case R.id.rl_bookdetail_change_next:   //看此书的人还看过换一批
			// The batch is advanced after the spin starts, and the position fields update, so the
			// book clicks below open the newly shown books.
			ivChangeNext.setAnimation(rotateAnimation);
			ivChangeNext.startAnimation(rotateAnimation);
			fillDataForAlwaysLook();
			
			AnalyticsEvents.onEvent(mContext, "Obletec_Bookdetail", "换一批点击");
			break;
		case R.id.ll_alook_book1:   //看过此书的人还看过书的点击进入
			// An exception here, for example when the detail has not loaded yet, is printed, and
			// the event below is still logged.
			try {
				Intent intent1 = new Intent(mContext,BookDetailObletecActivity.class);
				intent1.putExtra("book_id", mBookDetailInfo.getRelative().get(firstPosition).getBook_id());
				// Entry code 17 marks a related-book launch; it matches no case in this class's
				// own switches.
				intent1.putExtra("come_from", 17);
				ActivityTransition.startActivityWithAnim(intent1,this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			AnalyticsEvents.onEvent(mContext, "Obletec_Bookdetail", "看过此书的人还看过点击");
			
			break;
		case R.id.ll_alook_book2:   //看过此书的人还看过书的点击进入
			try {
				Intent intent1 = new Intent(mContext,BookDetailObletecActivity.class);
				intent1.putExtra("book_id", mBookDetailInfo.getRelative().get(secondPosition).getBook_id());
				intent1.putExtra("come_from", 17);
				ActivityTransition.startActivityWithAnim(intent1,this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			AnalyticsEvents.onEvent(mContext, "Obletec_Bookdetail", "看过此书的人还看过点击");
			
			break;
		case R.id.ll_alook_book3:   //看过此书的人还看过书的点击进入
			try {
				Intent intent1 = new Intent(mContext,BookDetailObletecActivity.class);
				intent1.putExtra("book_id", mBookDetailInfo.getRelative().get(thirdPosition).getBook_id());
				intent1.putExtra("come_from", 17);
				ActivityTransition.startActivityWithAnim(intent1,this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			AnalyticsEvents.onEvent(mContext, "Obletec_Bookdetail", "看过此书的人还看过点击");
			
			break;
		
		case R.id.tv_bookdetail_read_now:   //立即阅读
			// The arguments -1 and "0" are passed as is; the purchase-success paths pass "1"
			// instead.
			BookOpenHelper.openBookWithWords(mContext,mBookInfo,-1,"0");  //正常情况可以直接阅读
			
			AnalyticsEvents.onEvent(mContext, "Obletec_Bookdetail", "立即阅读点击");
			// Entry-specific events. Code 13 also sends backend statistic "15", with book type
			// "3", when StatsConfig.enabled is set.
			switch (comeFromPosition) {
			case 13:
				AnalyticsEvents.onEvent(mContext, "Obletec_Part_Search", "搜索书籍立即阅读点击");
				if(StatsConfig.enabled){
					BehaviorEvent event = new BehaviorEvent();
					event.setBook_id(mBookInfo.getBook_id());
					event.setBook_type("3");
					BackStatisticsManager.getInstance().sendStatistics("15", event);
					
					Logger2.log("test", "SearchResult-Obletec-Preread");
				}
				break;
				
			case 60:
				AnalyticsEvents.onEvent(mContext, "Obletec_Part_Bestsell", "重磅畅销立即阅读点击");
				break;
				
			case 61:
				AnalyticsEvents.onEvent(mContext, "Obletec_Part_Freebook", "免费书籍立即阅读点击");
				break;
			
			case 63:
				AnalyticsEvents.onEvent(mContext, "Obletec_Part_Category", "分类书籍立即阅读点击");
				break;
				
			}
			break;
		case R.id.tv_bookdetail_all_summary:   //展开或合上按钮
			// Expanded shows up to 20 lines and collapsed shows 4. setCompoundDrawables draws
			// using the bounds already on the drawable, unlike the intrinsic-bounds variant, which
			// is why bounds are set first.
			if(!isExpandSummary)  {//准备展开更多内容
				Drawable drawable= getResources().getDrawable(R.drawable.btn_up_arrow);
                /// 这一步必须要做,否则不会显示.  
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
                tvAllSummary.setCompoundDrawables(null, null, drawable, null);
                tvSummary.setMaxLines(20);
			} else{//准备收折内容
				Drawable drawable= getResources().getDrawable(R.drawable.btn_down_arrow);
                /// 这一步必须要做,否则不会显示.  
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
                tvAllSummary.setCompoundDrawables(null, null, drawable, null);
                tvSummary.setMaxLines(4);
			}
			tvSummary.postInvalidate();
			// Flipped after the branch, so the flag names the state now on screen.
			isExpandSummary = !isExpandSummary;
			break;
		case R.id.tv_bookdetail_purchase: 
			AnalyticsEvents.onEvent(mContext, "Obletec_Bookdetail", "购买按钮点击");
			
			// Code 13 additionally sends backend statistic "16" when statistics are enabled.
			switch (comeFromPosition) {
			case 13:
				AnalyticsEvents.onEvent(mContext, "Obletec_Part_Search", "搜索书籍购买");
				if(StatsConfig.enabled){
					BehaviorEvent event = new BehaviorEvent();
					event.setBook_id(mBookInfo.getBook_id()); 
					event.setBook_type("3");
					BackStatisticsManager.getInstance().sendStatistics("16", event);
					
					Logger2.log("test", "SearchResult-Obletec-Buy");
				}
				break;
				
			case 60:
				AnalyticsEvents.onEvent(mContext, "Obletec_Part_Bestsell", "重磅畅销购买");
				break;
			
			}
			
			// The mode is re-read at click time from the current mBookInfo.
			ChargeMode cbuymode =  getChargeMode(mBookInfo.getObletec_chargemode());
			if (cbuymode != null) switch (cbuymode) {
			// Chapter-priced books are bought through the catalogue screen.
			case BuyChapter:
				Intent bookCatlogueIntent = new Intent(mContext,BookCatalogueObletecSDKActivity.class);
				bookCatlogueIntent.putExtra("book_info",mBookInfo);
				ActivityTransition.startActivityWithAnim(bookCatlogueIntent,this);
				break;
			case BuyWhole:
			    
				// The progress dialog opens before the order starts, and every callback closes it.
				// onStart shows the cancel toast, while onMessage is treated as success and opens
				// the book.
				BookOrderManager bom =new BookOrderManager(); 
				showDialog("正在购买...");
				bom.prepareBookOrder(mContext, mBookInfo.getObletec_bookid(), mBookInfo.getTitle(), mBookInfo.getObletec_price(), new OrderListenerAdapter() {
					
					@Override
					public void onStart() {
						closeDialog();
						ToastUtil.show("取消购买");
					}
					
					@Override
					public void onMessage(String sMsg) {
						closeDialog();
						ToastUtil.show("购买成功");
						BookOpenHelper.openBookWithWords(mContext,mBookInfo,-1,"1");
					}
					
					@Override
					public void onFinish() {
						closeDialog();
					
					}
					
					@Override
					public void onError(int code, String sMsg) {
						closeDialog();
						// Codes 800415 and 2013 get the not-found toast. Code 90010 is handled
						// like a success and opens the book; any other code shows a generic
						// failure.
						if(code ==800415||code==2013)
							ToastUtil.show("购买失败，该书籍不存在");
						else if(code==90010){//已经购买成功
							ToastUtil.show("该书籍已购买");
							BookOpenHelper.openBookWithWords(mContext,mBookInfo,-1,"1");
						}
						else
							ToastUtil.show("购买失败");
					}
				});
				break;
			default:
				break;
				
			}
			break;
		}

	}

	/**
	 * Sets mContext, reads the extras and builds the shared objects. It needs the views found
	 * earlier, because it writes to title, gvBookTag and btnShare.
	 */
	private void prepareForData() {
		mContext = BookDetailObletecActivity.this;

		// getExtras is null when the activity is launched without extras; bookID then stays "" and
		// comeFromPosition stays 0.
		Bundle message = getIntent().getExtras();
		if (message != null && message.getString(BOOK_ID_TAG)!= null)
			bookID = message.getString(BOOK_ID_TAG);
		
		if (mBookInfo != null)
			bookID = mBookInfo.getBook_id();
		
		if(message != null)
			comeFromPosition = message.getInt("come_from");  //获取进入详情的入口
		
		title.setText("书籍详情");
		netWorker = BookStoreApi.getInstance();
		
		
		// One full turn about the view's centre, since both pivots are 0.5 relative to the view.
		rotateAnimation=new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF, 0.5f,  
				Animation.RELATIVE_TO_SELF, 0.5f);  
		rotateAnimation.setInterpolator(new LinearInterpolator());  
		rotateAnimation.setDuration(500);  
		mTagAdapter = new BookDetailBookTagAdapter(this, mTagList);
		gvBookTag.setAdapter(mTagAdapter);
		gvBookTag.setOnItemClickListener(this);
		btnShare.setVisibility(View.GONE);
		
	}

	/**
	 * Hides both the content and the error panel before requesting, so a retry from the reload
	 * button clears the previous error.
	 */
	private void refreshData(){
		progress.setVisibility(View.VISIBLE);
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		
		obtainServerData();
	}
	
	/**
	 * Loads the page, then logs the open event and the entry-specific event. It relies on the
	 * views and netWorker that initView set up.
	 */
	@Override
	public void initData() {
		refreshData();

		// Logged once per initData; reloads do not repeat it.
		AnalyticsEvents.onEvent(mContext, "Obletec_Bookdetail", "书籍点击");
		switch (comeFromPosition) {
		case 13:
			AnalyticsEvents.onEvent(mContext, "Obletec_Part_Search", "搜索书籍点击");
				
			break;
		case 60:
			AnalyticsEvents.onEvent(mContext, "Obletec_Part_Bestsell", "重磅畅销点击");
			
			break;
		case 61:
			AnalyticsEvents.onEvent(mContext, "Obletec_Part_Freebook", "免费书籍点击");
		
			break;
		case 63:
			AnalyticsEvents.onEvent(mContext, "Obletec_Part_Category", "分类书籍点击");
			
			break;
		}
		
	}

	/**
	 * The order matters: views are found, then listeners are attached to them, then prepareForData
	 * uses them.
	 */
	@Override
	public void initView() {
		ActivityStyler.apply(this);
		
		findViewById();
		setOnclickListener();
		prepareForData();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_book_detail_obletec_sdk;
	}

	/**
	 * position indexes mTagList, the same list handed to the adapter, so the clicked cell and the
	 * keyword line up.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		AnalyticsEvents.onEvent(mContext, "Obletec_Bookdetail", "图书标签点击");
		String keyword = mTagList.get(position);
		Intent intent = new Intent(mContext,BookCommenBooklistActivity.class);
		intent.putExtra(BookCommenBooklistActivity.COME_FROM, BookCommenBooklistActivity.FROM_BOOK_TAG);
		intent.putExtra(BookCommenBooklistActivity.BookTag_Keyword, keyword);
		ActivityTransition.startActivityAnimated(intent, this);
		
	}

}
