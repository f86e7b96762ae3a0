/*
 * Shows the detail page for one original book. It reads the book id and source codes from the
 * launching intent, fetches the book's detail and info through BookStoreApi, and then fills in the
 * cover, metadata, summary, tags, related books and purchase controls. The network callbacks pass
 * their outcome to a Handler: its SUCCESS branch calls prepareFillData, its ERROR branch shows the
 * reload panel, and its code-110 branch refetches the page. initView must run before initData,
 * because refreshData uses the bound views and the netWorker that prepareForData creates.
 * Purchases go through a SplitPopWindowManager that is rebuilt after each successful load, and its
 * callbacks log analytics keyed by the source codes read at start.
 */
package com.pelvetor.bookshop.activity;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BookDetailBookTagAdapter;
import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.ui.RechargeModeActivity;
import com.pelvetor.bookshop.view.BookShareDialog;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.bookshop.view.RotateTextView;
import com.pelvetor.broadcast.DocinBookReceiver;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.newshelf.ContactUsActivity;
import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.bookstore.api.Callback2;
import app.bookstore.api.BookStoreApi;
import app.common.util.ActivityTransition;
import app.common.util.TextFormatUtils;
import image.ImageOptions;
import app.model3.BookDetail;
import app.model3.BookInfo;
import app.model3.RechargePackage;
import app.shelf.BookOpenHelper;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.statistics.StatsConfig;
import app.stats.BehaviorEvent;
import app.survey.SurveyApi;
import util.ActivityStyler;
import util.AppContext;
import util.Logger;
import util.Logger2;
import util.ToastUtil;

/**    
 * @Description:   书籍详情页-原创版 
 */  
public class BookDetailOriginalActivity extends BookshopBaseActivity implements View.OnClickListener{
	
	/**
	 * Intent extra key for the book id. prepareForData reads it and the action extra only when
	 * this id is present, and the related-book clicks use it to open another instance of this
	 * page.
	 */
	public static final String BOOK_ID_TAG = "book_id";
	/**
	 * Intent extra key for openInAction. A value of 1 makes the first successful load trigger the
	 * free-read click automatically.
	 */
	public static final String ACTION_TAG = "action";
	private SplitPopWindowManager popManager;
	private LinearLayout originalbookDetailMainView;
	

	/**
	 * Action requested by the launcher. prepareFillData sets it to -1 once acted on, so later
	 * reloads, such as the one after a login, do not open the reader again.
	 */
	private int openInAction;
	
	/**
	 * Source code from the "come_from" extra. It picks the fetch parameter in obtainServerData,
	 * the analytics labels in onBuy and the extra statistics for code 13; related-book clicks on
	 * this page pass 17.
	 */
	private int comeFromPosition;//来源
	
	/**
	 * Second source code, from "come_from_push". onBuy checks it for 40 and 41 after the main
	 * source switch, so one purchase can be logged under both.
	 */
	private int comeFromFar;//来源
	/**
	 * Sort code from "sort_type_checker". Only onBuy reads it, for sources 14 to 16, where 30, 31
	 * and 32 pick the label.
	 */
	private int sortTypeTag;//来源
	/**
	 * List id from the "S_BOOK_SHUDANID" extra, defaulting to empty. It is sent with the back-end
	 * statistics event when a purchase comes from source 12.
	 */
	private String shudanId = "";//S_BOOK_SHUDANID
	
	/**
	 * Message codes for the fetch result. The login path's code 110 is handled in the same switch
	 * as a literal.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	private Context mContext;
	private UserLoginBroadcastReceiver loginSuccessReceiver;
	private DocinBookReceiver docinBookReceiver;

	private BookStoreApi netWorker;
	/**
	 * The fetch callback fills both of these together before SUCCESS is posted. prepareFillData
	 * and most click branches dereference them, so they are only usable after the first successful
	 * load.
	 */
	private BookDetail mBookDetailInfo;
	private RotateTextView tvPurchaseDiscount;
	private BookInfo mBookInfo;
	private LinearLayout progress;

	private NoScrollGridView gvBookTag;
	private BookDetailBookTagAdapter mTagAdapter;
	/**
	 * Starts empty for the adapter and is replaced by the fetched tag list. The tag click listener
	 * reads this field by position, so it must match what the adapter shows.
	 */
	private ArrayList<String> mTagList = new ArrayList<String>();
	
	// module nav
	private ImageView leftButton;
	private TextView title;
	
	// module scrollview
	private ScrollView svMainContent;
	
	// 1
	private ImageView bookCover;
	private TextView bookTitle, bookAuthor, bookDatetime, 
					bookWords, bookSerialEnd, bookPrice,
					bookPayMode, tvFreeRead, tvAllPurchasedRead, 
					tvSummary, tvAllSummary, tvLookCatalogue, 
					bookCopyright, bookMianzeshengming;
	
	private RelativeLayout rlPurchase;
	private TextView tvPurchase;
	
	// 2
	private TextView tvTitle1, tvAuthor1, tvTitle2, tvAuthor2, tvTitle3, tvAuthor3;
	private RelativeLayout rlChangeNext;
	private LinearLayout llALookContent,aLookbooks1, aLookbooks2, aLookbooks3;
	private ImageView ivCover1, ivCover2, ivCover3, ivChangeNext;
	private LinearLayout llBaseNetStatus;
	private Button bookContactus;
	private ImageView btnShare;
	// button
	private ImageView ivNetStatusReload;

	/**
	 * One 500 ms linear full turn about the view's centre. It is built once and replayed on the
	 * change-batch icon on each tap.
	 */
	private RotateAnimation rotateAnimation;
	/**
	 * Returns the width in pixels of the view's current text drawn on one line at its text size,
	 * ignoring wrapping. prepareFillData divides it by the view width to estimate the line count.
	 */
	public static float measureTextLength(TextView sp)  
	{  
	     Paint paint  = new  Paint();  
	     paint.setTextSize(sp.getTextSize());  
	     return  paint.measureText(sp.getText() + "" );  
	} 

	/**
	 * Created on the activity's thread, so every UI change after a fetch happens here rather than
	 * inside the network callback. The progress view is hidden for each message, including 110,
	 * whose refreshData shows it again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.setVisibility(View.INVISIBLE);
			switch (msg.what) {
				case SUCCESS:
					// Share stays disabled until this point because its click reads mBookInfo,
					// which is set only after a successful fetch.
					btnShare.setClickable(true);
					svMainContent.setVisibility(View.VISIBLE);
					prepareFillData();
					break;
				case ERROR:
					llBaseNetStatus.setVisibility(View.VISIBLE);
					break;
				// initData hands this handler to the login receiver. This branch reloads the whole
				// page with the same book id.
				case 110:// 登录广播消息
					refreshData();
					break;
				default:
					break;
			}
		
		}
	};
	
	/**
	 * Starts the first fetch, registers the login receiver that onDestroy unregisters, and logs
	 * the entry events. It relies on initView having run already, since refreshData touches views
	 * and netWorker.
	 */
	@Override
	public void initData() {
		ActivityStyler.applyStyle(this);
		refreshData();
		
		
		// 登录状态改变时进行刷新
		loginSuccessReceiver = new UserLoginBroadcastReceiver(handler);
		IntentFilter filter = new IntentFilter(UserLoginBroadcastReceiver.loginAction);
		registerReceiver(loginSuccessReceiver, filter);
		
		AnalyticsEvents.onEvent(mContext, "L_Book_Detail_Orig", "原创书籍总点击");
		AnalyticsEvents.onEvent(mContext, "Zhuan_YuanChuangShuDianJi", "转_原创书点击");
		// The per-module event fires only when the stats tab is the book shop and a module is set.
		// Any other module falls to default and logs nothing extra.
		if(StatsConfig.service  != null &&
				StatsConfig.module != null &&
				  StatsConfig.service == StatsConfig.TabType.BOOKSHOP){
			switch (StatsConfig.module) {
			case BoutiqueP:
				AnalyticsEvents.onEvent(mContext, "Y_Eachpage_Click","精选页原创书点击");
				break;
			case OriginalP:	
				AnalyticsEvents.onEvent(mContext, "Y_Eachpage_Click","原创页书点击");
				break;
			case CategoryP:
				AnalyticsEvents.onEvent(mContext, "Y_Eachpage_Click","分类页原创书点击");
				break;
			case SearchP:
				AnalyticsEvents.onEvent(mContext, "Y_Eachpage_Click","搜索页原创书点击");
				break;
			case PublishP:
				AnalyticsEvents.onEvent(mContext, "Y_Eachpage_Click","出版页书点击");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Order matters: views are bound first, then listeners are attached to them, and
	 * prepareForData runs last because it configures bound views such as the tag grid and the
	 * share button.
	 */
	@Override
	public void initView() {
		findViewById();
		setOnclickListener();
		prepareForData();
	}
	
	/**
	 * Both survey hooks send the same action code and differ only in their log line.
	 */
	private void activeSurveyByFreeRead() {
		Logger.d("UserSurveyRequestUtils", "免费试读激活调研");
		SurveyApi.sendActiveAction("7");
	}
	private void activeSurveyByBuyBook() {
		Logger.d("UserSurveyRequestUtils", "书籍购买成功激活调研");
		SurveyApi.sendActiveAction("7");
	}
	
	/**
	 * Binds every view field from the layout. The contact button is hidden here, and nothing in
	 * this class makes it visible.
	 */
	private void findViewById(){
		originalbookDetailMainView = (LinearLayout) findViewById(R.id.bookdetail_original_main);
		leftButton = (ImageView) findViewById(R.id.nav_leftButton);
		
		title = (TextView) findViewById(R.id.nav_title);
		
		bookCover = (ImageView) findViewById(R.id.item1_logo);
		bookTitle = (TextView) findViewById(R.id.item1_title);
		bookAuthor = (TextView) findViewById(R.id.item1_author);
		bookWords = (TextView) findViewById(R.id.item1_words);
		bookSerialEnd = (TextView) findViewById(R.id.item1_serialend);
		bookPrice = (TextView) findViewById(R.id.item1_price);
		bookPayMode = (TextView) findViewById(R.id.item1_pay_mode);
		rlPurchase = (RelativeLayout) findViewById(R.id.item1_bt_purchase);
		tvPurchase = (TextView) findViewById(R.id.b_bt_purchase);
		tvPurchaseDiscount = (RotateTextView) findViewById(R.id.b_bt_discount);
		tvFreeRead = (TextView) findViewById(R.id.item1_freeread);
		
		tvAllPurchasedRead = (TextView) findViewById(R.id.item1_allpurchased_read);
		
		tvSummary = (TextView)findViewById(R.id.item2_bookdetail_detail);
		tvAllSummary = (TextView) findViewById(R.id.item2_bookdetail_summary);
		tvLookCatalogue = (TextView) findViewById(R.id.item2_bookdetail_catalogue);
		
		ivChangeNext = (ImageView) findViewById(R.id.bt_change_next);
		rlChangeNext = (RelativeLayout) findViewById(R.id.item2_rl_change);
		llALookContent = (LinearLayout)findViewById(R.id.ll_a_look_content);
		aLookbooks1 = (LinearLayout) findViewById(R.id.a_look_books_one);
		ivCover1 = (ImageView) findViewById(R.id.item2_logo_one);
		tvTitle1 = (TextView) findViewById(R.id.item2_title_one);
		tvAuthor1 = (TextView) findViewById(R.id.item2_author_one);
		
		aLookbooks2 = (LinearLayout) findViewById(R.id.a_look_books_two);		
		ivCover2 = (ImageView) findViewById(R.id.item2_logo_two);
		tvTitle2 = (TextView) findViewById(R.id.item2_title_two);
		
		aLookbooks3 = (LinearLayout) findViewById(R.id.a_look_books_three);
		ivCover3 = (ImageView) findViewById(R.id.item2_logo_three);
		tvTitle3 = (TextView) findViewById(R.id.item2_title_three);
		tvAuthor2 = (TextView) findViewById(R.id.item2_author_two);
		
		progress = (LinearLayout) findViewById(R.id.progress);
		svMainContent = (ScrollView) findViewById(R.id.bookdetail_original_main_scv);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.base_net_status);
		ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_net_status_reload);
		
		tvAuthor3 = (TextView) findViewById(R.id.item2_author_three);
		bookCopyright = (TextView) findViewById(R.id.item1_copyright);
		bookDatetime = (TextView) findViewById(R.id.item1_datetime);
		bookMianzeshengming = (TextView) findViewById(R.id.item1_mianzeshengming);
		
		bookContactus = (Button) findViewById(R.id.btn_bookshop_contactus);
		bookContactus.setVisibility(View.GONE);
		
		// 书籍标签
		gvBookTag = (NoScrollGridView) findViewById(R.id.book_detail_gv_book_tag);
		layoutTag = findViewById(R.id.book_detail_book_tag_layout);
		
		//分享
		btnShare = (ImageView) findViewById(R.id.title_right_button);
		
	}

	
	/**
	 * @Title: refreshData
	 * @Description: 刷新UI数据
	 */
	private void refreshData(){
		// Shows the spinner and hides both the content and the error panel before fetching, so
		// only the handler decides which of the two becomes visible again.
		progress.setVisibility(View.VISIBLE);
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		obtainServerData();
	}
	
	private void obtainServerData(){	
		// Maps the source code to the fetch parameter: 18 gives 1, 19 gives 2, 20 gives 3, and any
		// other source leaves 0.
		int para = 0;
		switch(comeFromPosition){
		case 18:
			para = 1;
			break;
		case 19:
			para = 2;
			break;
		case 20:
			para = 3;
			break;
		}
		// One message is obtained up front and filled by whichever callback fires. Its what field
		// selects the branch in handleMessage.
		final Message msg = handler.obtainMessage();
		// The cached detail call delivers the detail and the book info together. onFinish stores
		// both before posting SUCCESS so the handler finds them set.
		netWorker.getBookDetailCached(new Callback2.PairResultCallback() {
			@Override
			public void onError(String errorMsg) {
				msg.what = ERROR;
				msg.obj = errorMsg;
				handler.sendMessage(msg);
			}
			@Override
			public void onFinish(BookDetail detail, BookInfo info) {
				mBookDetailInfo = detail;
				mBookInfo = info;
				msg.what = SUCCESS;
				handler.sendMessage(msg);
			}
		}, bookWebId, para);
	}
	
	/**
	 * @Title: prepareForData
	 * @Description: 数据准备工作 
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void prepareForData(){
		// Set here, inside initView, which runs before initData, so the analytics calls in
		// initData already have a context.
		mContext=BookDetailOriginalActivity.this;
		Bundle mBundle = this.getIntent().getExtras();
		// The id and action are taken only when the id extra exists. Without it, bookWebId keeps
		// its empty default.
		if(mBundle != null && mBundle.getString(BOOK_ID_TAG) != null){
			bookWebId = mBundle.getString(BOOK_ID_TAG);
			openInAction = mBundle.getInt(ACTION_TAG);
		}
		// Applies only when book info is already loaded; in that case the fetched book id replaces
		// the one from the extras.
		if(mBookInfo != null){
			bookWebId = mBookInfo.getBook_id();
		}
		// Missing int extras read as 0, and 0 matches no case in the source switches, so an intent
		// without them logs only the generic events.
		if(null != mBundle){
			comeFromPosition = mBundle.getInt("come_from");
			comeFromFar = mBundle.getInt("come_from_push");
			sortTypeTag =  mBundle.getInt("sort_type_checker");
			shudanId =  mBundle.getString("S_BOOK_SHUDANID","");
			
			// Copies the source and sort codes into static fields of AnalyticsEvents, where code
			// outside this class can read them.
			AnalyticsEvents.sessionCountA=comeFromPosition;
			AnalyticsEvents.sessionCountB=sortTypeTag;
		}
		
		title.setText("书籍详情");
		
		// netWorker is created here, so obtainServerData must not run before initView.
		netWorker = BookStoreApi.getInstance();
		
		// A pivot of 0.5 relative to the view on both axes makes the icon spin about its centre.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		rotateAnimation.setDuration(500);

		// The adapter starts on the empty list and receives the fetched tags in prepareFillData.
		mTagAdapter = new BookDetailBookTagAdapter(this, mTagList);
		gvBookTag.setAdapter(mTagAdapter);
		gvBookTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 打开标签页
				String keyword = mTagList.get(position);
				// A tag tap opens the shared list page in tag mode with the tapped keyword.
				Intent intent = new Intent(mContext, BookCommenBooklistActivity.class);
				intent.putExtra(BookCommenBooklistActivity.COME_FROM, BookCommenBooklistActivity.FROM_BOOK_TAG);
				intent.putExtra(BookCommenBooklistActivity.BookTag_Keyword, keyword);
				ActivityTransition.startActivityAnimated(intent,
						BookDetailOriginalActivity.this);
			}
		});
		
		// Stays disabled until the handler's SUCCESS branch enables it.
		btnShare.setClickable(false);
		
	}

	/**
	 * @Title: prepareFillData
	 * @Description: 获取本地数据并填充
	 */
	private void prepareFillData() {
		
		// Replaces the field with the fetched list. The adapter is updated only when the list has
		// entries, so an empty result leaves the adapter's previous data in place.
		mTagList = mBookDetailInfo.getTagList();
		if(mTagList != null && mTagList.size() > 0){
			mTagAdapter.setDatas(mTagList);
			mTagAdapter.notifyDataSetChanged();
		}
		
		if(mBookInfo.getCopyright_id().equals("51")){
			AnalyticsEvents.onEvent(mContext, "转-中文在线原创书点击", "转-中文在线原创书点击");
		}
		
		bookCopyright.setText("版权：" + mBookInfo.getCopyright());
		// The publish date is parsed with a day-only pattern and formatted again, so the label
		// shows only year, month and day. If parsing fails, the label keeps just its prefix.
		SimpleDateFormat ssdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			Date pubDate = ssdf.parse(mBookInfo.getPublish_date());
			bookDatetime.setText("上架日期：" + ssdf.format(pubDate));
		} catch (ParseException e1) {
			bookDatetime.setText("上架日期：");
		}
		bookMianzeshengming.setText("本数字版权由“" + mBookInfo.getCopyright() + "”提供，并由其授权示例文化传媒机构制作发行，若书中含有不良信息，请书友积极告知客服。");
		// Fills the related-books row with the rest of the data on each successful load, which
		// advances refreshCount by one.
		fillDataForAlwaysLook();
		//简介最少能显示四行 如果超过四行显示详情
		tvSummary.setMaxLines(4);
		tvSummary.setText(mBookDetailInfo.getSummary());
		int count = (int) measureTextLength(tvSummary); 
		float dp = count + 0.5f + tvSummary.getPaddingLeft() + tvSummary.getPaddingRight();
		float factCount = dp / tvSummary.getWidth();
		if(factCount < 4){//少于四行隐藏详情
			tvAllSummary.setVisibility(View.GONE);
		}
		
		// A fully purchased book shows only the direct-read entry. Otherwise free read and
		// purchase appear and direct read is hidden, so the direct-read entry never shows
		// alongside the purchase button.
		if(mBookInfo.isAll_purchased()){
			tvFreeRead.setVisibility(View.GONE);
			rlPurchase.setVisibility(View.GONE);
			tvAllPurchasedRead.setVisibility(View.VISIBLE);
		}
		else{
			tvFreeRead.setVisibility(View.VISIBLE);
			rlPurchase.setVisibility(View.VISIBLE);

			tvAllPurchasedRead.setVisibility(View.GONE);
		}
		
		// 封面
		ImageLoader.getInstance().displayImage(mBookInfo.getCover_url(),
				bookCover, ImageOptions.bannerOptions);
		
		// 书名、作者
		bookTitle.setText(mBookInfo.getTitle());
		bookAuthor.setText("作者：" + mBookInfo.getAuthor());
		
		bookWords.setText("字数："
				+ TextFormatUtils.formatWanCount(mBookInfo.getWords(),2));
		// Finished books show the chapter total. Ongoing ones show the latest chapter followed by
		// the relative time from getUpdateTime, which is empty when the time cannot be parsed.
		if (mBookInfo.isSerial_end()) {
			bookSerialEnd.setText("状态：已完结");
			tvLookCatalogue.setText("目录  " + "共"+mBookInfo.getSerial_chapter()+"章");
		} else {
			bookSerialEnd.setText("状态：连载中");
			String updateTime = "";
			updateTime = getUpdateTime(mBookInfo.getDatetime());
			tvLookCatalogue.setText("目录  " + "连载至" + mBookInfo.getSerial_chapter() + "章("+updateTime+")");
		}

		// The price is per thousand words. A price above 0 hides the pay-mode label; 0 or less
		// shows it.
		bookPrice.setText("价格：" + mBookInfo.getPrice_words() + "豆点/千字");
		if (mBookInfo.getPrice_words() > 0) {
			bookPayMode.setVisibility(View.GONE);
		} else {
			bookPayMode.setVisibility(View.VISIBLE);
		}
		tvPurchaseDiscount.setText(mBookInfo.getDiscount() + "折");
		
		// Returns the scroll view to the top, so a reload after a login or a retry starts at the
		// cover.
		svMainContent.smoothScrollTo(0, 0);
		// A new purchase manager is built on every successful load with the current mBookInfo and
		// bookWebId, replacing popManager; before the first load it is null.
		initPurchasePopupWindow();
		
		// Auto-opening the free read goes through performClick, so it runs the same onClick
		// branch, analytics included, as a user tap.
		if (openInAction == 1) {
			tvFreeRead.performClick();
			
			// reset action
			openInAction = -1;
		}
	}

	/**   
	 * 根据更新时间计算距今的显示文本
	 */
	private String getUpdateTime(String string) {
		// Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label based on the milliseconds
		// elapsed since then, dividing down to whole units. For example, 12,000,000 ms (3 h 20
		// min) falls in the hour band and gives 12,000,000 / 3,600,000 = 3, so "3小时前".
		String updateTime = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			Date date = sdf.parse(string);
			// A timestamp in the future makes this negative, which matches no band and ends in
			// "未知时间".
			long mTimeLastUpdate = System.currentTimeMillis() - date.getTime();
			// Anything under one minute, including 0 ms, is shown as one minute ago rather than
			// zero.
			if (mTimeLastUpdate >= 0 && mTimeLastUpdate < 60000) {  //小于一分钟
				updateTime = "1分钟前";

			} else if (mTimeLastUpdate >= 60000 && mTimeLastUpdate < 1000L*60*60) {//小于一小时
				long temp = mTimeLastUpdate/(1000L*60);
				updateTime = temp + "分钟前";

			}else if (mTimeLastUpdate >= 1000L*60*60 && mTimeLastUpdate < 1000L*60*60*24) {//小于一天
				long temp = mTimeLastUpdate/(1000L*60*60);
				updateTime = temp + "小时前";

			}else if (mTimeLastUpdate >= 1000L*60*60*24 && mTimeLastUpdate < 1000L*60*60*24*7) {//小于一个星期
				long temp = mTimeLastUpdate/(1000L*60*60*24);
				updateTime = temp + "天前";

			}else if (mTimeLastUpdate >= 1000L*60*60*24*7 && mTimeLastUpdate < 1000L*60*60*24*28) {//小于四周
				long temp = mTimeLastUpdate/(1000L*60*60*24*7);
				updateTime = temp + "周前";

			}else if (mTimeLastUpdate >= 1000L*60*60*24*28 && mTimeLastUpdate < 1000L*60*60*24*30) {//小于一个月
				updateTime = "1个月前";

			}else if (mTimeLastUpdate >= 1000L*60*60*24*30 && mTimeLastUpdate < 1000L*60*60*24*30*12) {//小于一年
				long temp = mTimeLastUpdate/(1000L*60*60*24*30);
				updateTime = temp + "个月前";

			}else if (mTimeLastUpdate >= 1000L*60*60*24*30*12) {//大于一年
				sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				updateTime = sdf.format(date);
			}else{
				updateTime = "未知时间";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return updateTime;
	}

	// 看过此书的人还看过
	 @SuppressWarnings("deprecation")
	private void fillDataForAlwaysLook(){
		// Shows three related books from the fetched list, moving three places on every call and
		// wrapping at the list size. With seven books, the first three calls show positions 0,1,2,
		// then 3,4,5, then 6,0,1.
		final ArrayList<BookInfo> aLook = mBookDetailInfo.getRelative();
		
		
		// Fewer than three related books, or none at all, hides the whole section instead of
		// showing a partial row.
		if(aLook != null && aLook.size() >= 3){
			llALookContent.setVisibility(View.VISIBLE);
			firstPosition = 0;
			secondPosition = 1;
			thirdPosition = 2;
			// refreshCount is 1 on the first call, so the first batch starts at offset 0. The
			// positions are kept in fields because the related-book clicks read them to pick the
			// book id.
			firstPosition = (firstPosition + (refreshCount - 1)*3)%aLook.size();
			secondPosition = (secondPosition + (refreshCount - 1)*3)%aLook.size();
			thirdPosition = (thirdPosition + (refreshCount - 1)*3)%aLook.size();
			// Nothing resets this counter, so a reload after a login continues from the batch
			// after the last one shown.
			refreshCount++;
			ImageLoader.getInstance().displayImage(aLook.get(firstPosition).getCover_url(), ivCover1, ImageOptions.bannerOptions);
			tvTitle1.setText(aLook.get(firstPosition).getTitle());
			tvAuthor1.setText(aLook.get(firstPosition).getAuthor() + " 著");
			
			
			ImageLoader.getInstance().displayImage(aLook.get(secondPosition).getCover_url(), ivCover2, ImageOptions.bannerOptions);
			tvTitle2.setText(aLook.get(secondPosition).getTitle());
			tvAuthor2.setText(aLook.get(secondPosition).getAuthor() + " 著");
			
			ImageLoader.getInstance().displayImage(aLook.get(thirdPosition).getCover_url(), ivCover3, ImageOptions.bannerOptions);
			tvTitle3.setText(aLook.get(thirdPosition).getTitle());
			tvAuthor3.setText(aLook.get(thirdPosition).getAuthor() + " 著");
		}else{
			llALookContent.setVisibility(View.GONE);
		}
	}
	/**
	 * Batch counter and current positions for the related-books row; fillDataForAlwaysLook updates
	 * them and onClick reads the positions.
	 */
	private int refreshCount = 1;
	private int firstPosition = 0,secondPosition = 1,thirdPosition = 2;
	/**
	 * Summary state: false means collapsed to four lines. Each tap on the expand control flips it.
	 */
	private boolean isExpandSummary = false;
	/**
	 * Book id used for the fetch, for loading purchase data and for sharing. prepareForData sets
	 * it from the intent extra.
	 */
	private String bookWebId = ""; 
	
	/**
	 * Every clickable view routes to onClick, which switches on the view id. The views must
	 * already be bound, so this runs after findViewById.
	 */
	private void setOnclickListener(){
		leftButton.setOnClickListener(this);
		tvPurchase.setOnClickListener(this);
		tvFreeRead.setOnClickListener(this);
		tvAllPurchasedRead.setOnClickListener(this);
		tvAllSummary.setOnClickListener(this);
		tvLookCatalogue.setOnClickListener(this);
		rlChangeNext.setOnClickListener(this);
		
		aLookbooks1.setOnClickListener(this);
		aLookbooks2.setOnClickListener(this);
		aLookbooks3.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
		
		bookContactus.setOnClickListener(this);
		
		bookCopyright.setOnClickListener(this);
		
		btnShare.setOnClickListener(this);
	}
	private View layoutTag;
	@Override
	public void onClick(View view) {
		// Dispatches by view id; an id not listed here does nothing.
		Intent intent = null;
		switch (view.getId()) {
		case R.id.nav_leftButton:
			ActivityTransition.closeActivity(this);
			break;
		case R.id.a_look_books_one://看过此书的人还看过
			try {
				AnalyticsEvents.onEvent(mContext, "L_Book_Detail_Orig", "看过此书的人还看过书籍点击");
				// Opens another detail page for the related book at the stored position and tags
				// it with source 17, so purchases there are logged under the related-books label.
				// Any exception, such as a missing detail or list, is printed and the click is
				// ignored.
				intent = new Intent(mContext, BookDetailOriginalActivity.class);
				intent.putExtra(BOOK_ID_TAG, mBookDetailInfo.getRelative().get(firstPosition).getBook_id());
				intent.putExtra("come_from", 17);
				ActivityTransition.startActivityWithAnim(intent,this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.a_look_books_two://看过此书的人还看过
			try {
				AnalyticsEvents.onEvent(mContext, "L_Book_Detail_Orig", "看过此书的人还看过书籍点击");
				intent = new Intent(mContext, BookDetailOriginalActivity.class);
				intent.putExtra(BOOK_ID_TAG, mBookDetailInfo.getRelative().get(secondPosition).getBook_id());
				intent.putExtra("come_from", 17);
				ActivityTransition.startActivityWithAnim(intent,this);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			break;
		case R.id.a_look_books_three://看过此书的人还看过
			try {
				AnalyticsEvents.onEvent(mContext, "L_Book_Detail_Orig", "看过此书的人还看过书籍点击");
				intent = new Intent(mContext, BookDetailOriginalActivity.class);
				intent.putExtra(BOOK_ID_TAG, mBookDetailInfo.getRelative().get(thirdPosition).getBook_id());
				intent.putExtra("come_from", 17);
				ActivityTransition.startActivityWithAnim(intent,this);
			} catch (Exception e) {
				e.printStackTrace();
			}	 
			break;
		// The spin starts and the next batch of three is filled in at once, without waiting for
		// the spin to end.
		case R.id.item2_rl_change://换一批
			AnalyticsEvents.onEvent(mContext, "L_Book_Detail_Orig", "\"换一批\"点击");
			// 换一批旋转动画
			ivChangeNext.setAnimation(rotateAnimation);
			ivChangeNext.startAnimation(rotateAnimation);
			fillDataForAlwaysLook();
			break;
		case R.id.item1_freeread:
			// 免费试读
			BookOpenHelper.openBookByBookId(mContext, mBookInfo, -1, "0");
			AnalyticsEvents.onEvent(mContext, "L_Book_Detail_Orig", "免费试读点击");
			//转-原创试读点击
			AnalyticsEvents.onEvent(mContext, "Zhuan_YuanChuangShuShiDuDianJi", "转_原创书试读点击");
			
			activeSurveyByFreeRead();
			
			// Source 13 also sends back-end event "15" with book type "2" when statistics are
			// enabled.
			if(comeFromPosition == 13){
				if (StatsConfig.enabled) {
					BehaviorEvent be = new BehaviorEvent();
					be.setBook_id(mBookInfo.getBook_id());
					be.setBook_type("2");
					BackStatisticsManager.getInstance().sendStatistics(
							"15", be);
					Logger2.log("test", "SearchResult-Original-Preread");
				}
			}
			break;
		case R.id.b_bt_purchase:
			// 确认购买
			AnalyticsEvents.onEvent(mContext, "L_Book_Detail_Orig", "优惠购买点击");
			//转-原创购买点击
			AnalyticsEvents.onEvent(mContext, "Zhuan_YuanChuangGouMaiDianJi", "转_原创购买点击");
			
			if("51".equals(mBookInfo.getCopyright_id())){
				AnalyticsEvents.onEvent(mContext, "转-中文在线原创书购买点击（包括试读中、目录中）", "转-中文在线原创书购买点击（包括试读中、目录中");
			}
			
			//原原创书购买点击
			StatsConfig.pageSource = StatsConfig.PageSource.POriginal_BookDetailBtn;
			AnalyticsEvents.onEvent(mContext, "YCJ_Yuan_YuanChuang_Purchase_Click", "原-原创书购买点击");
			
			// popManager is created in prepareFillData, so this branch relies on a load having
			// succeeded first.
			popManager.showMultiPop();
			break;
		case R.id.item1_allpurchased_read:
			// 直接阅读
			BookOpenHelper.openBookByBookId(mContext, mBookInfo, -1, "0");
			break;
		case R.id.item2_bookdetail_summary:
			// A collapsed summary expands to 20 lines with the down arrow, and an expanded one
			// returns to 4 lines with the up arrow. Bounds are set first because
			// setCompoundDrawables uses the bounds already on each drawable.
			if(!isExpandSummary){//展开
				Drawable outDrawable2 = getResources().getDrawable(R.drawable.book_detail_arrow_down);
				outDrawable2.setBounds(0, 0, outDrawable2.getMinimumWidth(), outDrawable2.getMinimumHeight());
				tvAllSummary.setCompoundDrawables(null, null, outDrawable2, null);
				tvSummary.setMaxLines(20);
			}else{//折叠
				Drawable outDrawable2 = getResources().getDrawable(R.drawable.book_detail_arrow_up);
				outDrawable2.setBounds(0, 0, outDrawable2.getMinimumWidth(), outDrawable2.getMinimumHeight());
				tvAllSummary.setCompoundDrawables(null, null, outDrawable2, null);
				tvSummary.setMaxLines(4);
			}
			// The flag flips after the view is updated, so it records the state just applied.
			tvSummary.postInvalidate();
			isExpandSummary = !isExpandSummary;
			break;
		case R.id.item2_bookdetail_catalogue:
			// 转-原创查看目录点击
			AnalyticsEvents.onEvent(mContext, "Zhuan_YuanChuangZhaKanMuLuDianJi", "转_原创查看目录点击");
			
			// 打开目录 book_id
			intent = new Intent(mContext, BookCatalogueOriginalActivity.class);
			intent.putExtra("original_book_webid", mBookInfo.getBook_id());
			intent.putExtra("original_book_title", mBookInfo.getTitle());
			intent.putExtra("original_book_coverurl", mBookInfo.getCover_url());
			intent.putExtra("original_book_words", mBookInfo.getWords());
			intent.putExtra("original_book_copyright_id", mBookInfo.getCopyright_id());
			ActivityTransition.startActivityWithAnim(intent, this);
			
			break;
		case R.id.iv_base_net_status_reload:
			// A retry from the error panel repeats the full refresh: spinner, hidden panels and a
			// new fetch.
			refreshData();
			break;
		case R.id.btn_bookshop_contactus:
			Intent newIntent = new Intent(mContext, ContactUsActivity.class);
			ActivityTransition.startActivityWithAnim(newIntent, this);
			break;
		case R.id.item1_copyright:
			// 版权信息
			Intent newIntent0 = new Intent(mContext, BookCommenBooklistActivity.class);
			newIntent0.putExtra(BookCommenBooklistActivity.COME_FROM, BookCommenBooklistActivity.FROM_COPYRIGHT);
			newIntent0.putExtra(BookCommenBooklistActivity.Copyright_Id, mBookInfo.getCopyright_id());
			newIntent0.putExtra(BookCommenBooklistActivity.Copyright_Name, mBookInfo.getCopyright());
			ActivityTransition.startActivityAnimated(newIntent0, this);
			break;
		case R.id.title_right_button:
			AnalyticsEvents.onEvent(this, "F_BOOK_DETAIL", "书籍详情页分享");
			//点击分享
			if(shareDialog == null){
				shareDialog = new BookShareDialog(this);
			}
			shareDialog.show(mBookInfo.getCover_url(), mBookInfo.getTitle(), bookWebId, 3);
			break;
		default:
			break;
		}
		
	}
	private BookShareDialog shareDialog;
	@Override
	public void onDestroy() {
		// Resets the shared page source and releases the login receiver registered in initData.
		super.onDestroy();
		StatsConfig.pageSource = StatsConfig.PageSource.Other;
		unregisterReceiver(loginSuccessReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("书城—原创作品详情");
		// The chapter receiver exists only between onResume and onPause. It is unregistered and
		// set to null here, so the next onResume registers a fresh one.
		if(docinBookReceiver != null){
			docinBookReceiver.unregister();
			docinBookReceiver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("书城—原创作品详情");
		// A chapter callback received while the page is in front opens this book at the given
		// page, using the same helper as free read.
		docinBookReceiver = new DocinBookReceiver(this, new DocinBookReceiver.ChapterCallback() {
			@Override
			public void callback(int page) {
				BookOpenHelper.openBookByBookId(BookDetailOriginalActivity.this, mBookInfo, page, "0");
			}
		});
		docinBookReceiver.register();
	}

	@Override
	public int getLayoutId() {
		// 页面布局资源
		return R.layout.bs_activity_book_detail_original;
	}

	
	/**
	 * 购买页面调用
	 */
	private void initPurchasePopupWindow() {
		// Built against the page's root layout; the book info and id are handed over before the
		// callback is set.
		popManager = new SplitPopWindowManager(this, originalbookDetailMainView);
		popManager.setBookInfo(mBookInfo);
		popManager.loadBookInfo(bookWebId);
		// 购买回调
		popManager.setCallback(new SplitPopWindowManager.PopCallback() {
			// 去充值
			@Override
			public void onRechargeSelected(RechargePackage rechargePackage) {
				// Choosing a recharge opens the recharge-mode page for a book purchase, then marks
				// the page source as this detail page.
				RechargeModeActivity.showRechargeModePage(
						BookDetailOriginalActivity.this, rechargePackage,
						ThirdPayHelper.PayPurpose.BuyDocin, "", null);
				
				StatsConfig.pageSource = StatsConfig.PageSource.POriginalDetail;
			}

			// 购买成功
			@Override
			public void onBuy(final int chapter,final int fixBatchId) {
				//统计 购买成功
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show("购买成功");
						
						activeSurveyByBuyBook();
						AnalyticsEvents.onEvent(mContext, "Y_Purcharse_Success", "原创书籍终极页购买");
						// Logs the success under a label chosen by the source code and the chapter
						// code. Chapter codes 2 to 5 each have their own label, and any other code
						// logs nothing for the source. Sources 14 to 16 also branch on sortTypeTag
						// 30, 31 or 32, and source 16 has no 32 branch.
						switch ( comeFromPosition) {
						case 4:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext,"Y_Book_Everyone_Look", "原创内后10章购买成功");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext,"Y_Book_Everyone_Look", "原创内后40章购买成功");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext,"Y_Book_Everyone_Look", "原创内后100章购买成功");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext,"Y_Book_Everyone_Look", "原创内更多章节购买成功");
								break;
							}
							break;
						case 5:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext,"Y_Book_Original_Recom", "原创内后10章购买成功");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext,"Y_Book_Original_Recom", "原创内后40章购买成功");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext,"Y_Book_Original_Recom", "原创内后100章购买成功");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext,"Y_Book_Original_Recom", "原创内更多章节购买成功");
								break;
							}
							break;
						case 6:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext,"Y_Book_New_Putaway", "原创内后10章购买成功");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext,"Y_Book_New_Putaway", "原创内后40章购买成功");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext,"Y_Book_New_Putaway", "原创内后100章购买成功");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext,"Y_Book_New_Putaway", "原创内更多章节购买成功");
								break;
							}
							break;
						case 7:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext, "L_Finish_Book", "推荐书籍后10章购买成功数");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext, "L_Finish_Book", "推荐书籍后40章购买成功数");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext, "L_Finish_Book", "推荐书籍后100章购买成功数");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext, "L_Finish_Book", "推荐书籍更多章节购买成功数");
								break;

							default:
								break;
							}
							break;
						case 8:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext, "L_Boy_Love", "推荐书籍后10章购买成功数");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext, "L_Boy_Love", "推荐书籍后40章购买成功数");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext, "L_Boy_Love", "推荐书籍后100章购买成功数");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext, "L_Boy_Love", "推荐书籍更多章节购买成功数");
								break;

							default:
								break;
							}
							break;
						case 9:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext, "L_Girl_Love", "推荐书籍后10章购买成功数");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext, "L_Girl_Love", "推荐书籍后40章购买成功数");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext, "L_Girl_Love", "推荐书籍后100章购买成功数");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext, "L_Girl_Love", "推荐书籍更多章节购买成功数");
								break;

							default:
								break;
							}
							break;
						case 10:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext, "L_Lower_Price", "专区书籍后10章购买成功数");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext, "L_Lower_Price", "专区书籍后40章购买成功数");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext, "L_Lower_Price", "专区书籍后100章购买成功数");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext, "L_Lower_Price", "专区书籍更多章节购买成功数");
								break;

							default:
								break;
							}
							break;
						case 11:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext, "L_Try_To_Recom", "推荐书籍后10章购买成功数");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext, "L_Try_To_Recom", "推荐书籍后40章购买成功数");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext, "L_Try_To_Recom", "推荐书籍后100章购买成功数");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext, "L_Try_To_Recom", "推荐书籍更多章节购买成功数");
								break;

							default:
								break;
							}
							break;
						case 12:
							// Source 12 also sends back-end event "22" before the label switch.
							// The event carries the book fields, shudanId and the fixBatchId from
							// the purchase callback.
							BehaviorEvent shudanEvent = new BehaviorEvent();
							shudanEvent.setBook_id(mBookInfo.getBook_id());
							shudanEvent.setLocal_book(mBookInfo.getTitle());
							shudanEvent.setDocument_id(mBookInfo.getDocument_id());
							shudanEvent.setBook_type(mBookInfo.getBook_type());
							shudanEvent.setShudan_id(shudanId);
							shudanEvent.setNumber(fixBatchId);
							BackStatisticsManager.getInstance().sendStatistics("22", shudanEvent);
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext, "L_Orig_Shudan", "书单中书籍后10章购买成功数");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext, "L_Orig_Shudan", "书单中书籍后40章购买成功数");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext, "L_Orig_Shudan", "书单中书籍后100章购买成功数");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext, "L_Orig_Shudan", "书单中书籍更多章节购买成功数");
								break;

							default:
								break;
							}
							break;
						case 13:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext, "L_Bookshop_Search", "书籍后10章购买成功数");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext, "L_Bookshop_Search", "书籍后40章购买成功数");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext, "L_Bookshop_Search", "书籍后100章购买成功数");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext, "L_Bookshop_Search", "书籍更多章节购买成功数");
								break;

							default:
								break;
							}
							// Source 13 also sends back-end event "16" with book type "2" when
							// statistics are enabled, alongside event "15" sent on free read.
							if(StatsConfig.enabled){
								BehaviorEvent event = new BehaviorEvent();
								event.setBook_id(mBookInfo.getBook_id());
								event.setBook_type("2");
								BackStatisticsManager.getInstance().sendStatistics("16", event);
								Logger2.log("test", "SearchResult-Original-Buy");
							}
							break;
						case 14:
							switch (sortTypeTag) {
							case 30://男频新品
								switch (chapter) {
								case 2:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频最新书籍后10章购买成功数");
									break;
								case 3:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频最新书籍后40章购买成功数");
									break;
								case 4:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频最新书籍后100章购买成功数");
									break;
								case 5:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频最新书籍更多章节购买成功数");
									break;

								default:
									break;
								}
								break;
							case 31://男频热门
								switch (chapter) {
								case 2:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频热门书籍后10章购买成功数");
									break;
								case 3:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频热门书籍后40章购买成功数");
									break;
								case 4:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频热门书籍后100章购买成功数");
									break;
								case 5:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频热门书籍更多章节购买成功数");
									break;

								default:
									break;
								}
								break;
							case 32://男频完本
								switch (chapter) {
								case 2:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频完本书籍后10章购买成功数");
									break;
								case 3:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频完本书籍后40章购买成功数");
									break;
								case 4:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频完本书籍后100章购买成功数");
									break;
								case 5:
									AnalyticsEvents.onEvent(mContext, "L_Boy_Channel", "男频完本书籍更多章节购买成功数");
									break;

								default:
									break;
								}
								break;
							}
							break;
						case 15:
							switch (sortTypeTag) {
							case 30://女频新品
								switch (chapter) {
								case 2:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频最新书籍后10章购买成功数");
									break;
								case 3:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频最新书籍后40章购买成功数");
									break;
								case 4:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频最新书籍后100章购买成功数");
									break;
								case 5:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频最新书籍更多章节购买成功数");
									break;

								default:
									break;
								}
								break;
							case 31://女频热门
								switch (chapter) {
								case 2:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频热门书籍后10章购买成功数");
									break;
								case 3:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频热门书籍后40章购买成功数");
									break;
								case 4:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频热门书籍后100章购买成功数");
									break;
								case 5:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频热门书籍更多章节购买成功数");
									break;

								default:
									break;
								}
								break;
							case 32://女频完本
								switch (chapter) {
								case 2:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频完本书籍后10章购买成功数");
									break;
								case 3:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频完本书籍后40章购买成功数");
									break;
								case 4:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频完本书籍后100章购买成功数");
									break;
								case 5:
									AnalyticsEvents.onEvent(mContext, "L_Girl_Channel", "女频完本书籍更多章节购买成功数");
									break;

								default:
									break;
								}
								break;
							}
							break;
							
							
						case 16:
							switch (sortTypeTag) {
							case 30: //最新书籍
								switch (chapter) {
								case 2:
									AnalyticsEvents.onEvent(mContext, "L_Finish_Channel", "完结最新书籍后10章购买成功数");
									break;
								case 3:
									AnalyticsEvents.onEvent(mContext, "L_Finish_Channel", "完结最新书籍后40章购买成功数");
									break;
								case 4:
									AnalyticsEvents.onEvent(mContext, "L_Finish_Channel", "完结最新书籍后100章购买成功数");
									break;
								case 5:
									AnalyticsEvents.onEvent(mContext, "L_Finish_Channel", "完结最新书籍更多章节购买成功数");
									break;

								default:
									break;
								}
								break;
							case 31: //热门书籍
								switch (chapter) {
								case 2:
									AnalyticsEvents.onEvent(mContext, "L_Finish_Channel", "完结热门书籍后10章购买成功数");
									break;
								case 3:
									AnalyticsEvents.onEvent(mContext, "L_Finish_Channel", "完结热门书籍后40章购买成功数");
									break;
								case 4:
									AnalyticsEvents.onEvent(mContext, "L_Finish_Channel", "完结热门书籍后100章购买成功数");
									break;
								case 5:
									AnalyticsEvents.onEvent(mContext, "L_Finish_Channel", "完结热门书籍更多章节购买成功数");
									break;

								default:
									break;
								}
								break;
							}
							break;
							
						case 17:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext, "L_Book_Detail_Orig", "看过此书书籍后10章购买成功数");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext, "L_Book_Detail_Orig", "看过此书书籍后40章购买成功数");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext, "L_Book_Detail_Orig", "看过此书书籍后100章购买成功数");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext, "L_Book_Detail_Orig", "看过此书书籍更多章节购买成功数");
								break;

							default:
								break;
							}
							break;
						default:
							break;
						}
						
						// The push-source switch runs after the main one, so a purchase can be
						// logged under both. 40 and 41 are the only push codes handled.
						switch (comeFromFar) {
						case 40:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext, "L_Orig_Push_Info", "书籍后10章购买成功数");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext, "L_Orig_Push_Info", "书籍后40章购买成功数");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext, "L_Orig_Push_Info", "书籍后100章购买成功数");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext, "L_Orig_Push_Info", "书籍更多章节购买成功数");
								break;

							default:
								break;
							}
							break;
						case 41:
							switch (chapter) {
							case 2:
								AnalyticsEvents.onEvent(mContext, "Y_Shudan_Recom", "原创内后10章购买成功");
								break;
							case 3:
								AnalyticsEvents.onEvent(mContext, "Y_Shudan_Recom", "原创内后40章购买成功");
								break;
							case 4:
								AnalyticsEvents.onEvent(mContext, "Y_Shudan_Recom", "原创内后100章购买成功");
								break;
							case 5:
								AnalyticsEvents.onEvent(mContext, "Y_Shudan_Recom", "原创内更多章节购买成功");
								break;

							default:
								break;
							}
							break;
						
						}
						
						
					}
				});

			}

			@Override
			public void onBuyError(int code) {
				// Copied into a final local so the posted Runnable can capture it.
				final int cc = code;
				
				AppContext.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// Code 6 means the book has been taken off sale and gets its own message;
						// every other code shows the generic failure toast.
						if (6 == cc){//6	失败：书籍已下架					
							ToastUtil.show("此书已下架");
						}else {
							ToastUtil.show("购买失败");
						}	
					}
				});
								
			}
		});

	}
	
}
