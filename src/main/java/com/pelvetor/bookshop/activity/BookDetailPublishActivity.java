/*
 * Shows the detail page of a published book and drives buying, downloading, previewing and timed
 * reading of it. Network work goes through BookStoreApi. Each callback fills a Message and sends
 * it to the single Handler, which renders the page, advances the special-price countdown or reacts
 * to purchase and collect results. changeBookState recomputes the main button's text and the
 * PurchaseAction in purcharseClickEvent from pay mode, paid flag, shelf state and the user's coins
 * and vouchers, and onClick dispatches on that action. Download progress arrives through the
 * DownloadListener methods, which match on the book's invoice id and update the same button.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.charge.BuymonthDialog;
import com.pelvetor.bookshop.charge.ui.MonthProductsActivity;
import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.bookshop.view.BookShareDialog;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import app.account.UserAccountManager;
import app.stats.BehaviorEvent;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2.HeaderCallback;
import app.bookstore.api.Callback2.ListCallback;
import app.bookstore.api.Callback2.MultiCallback;
import app.bookstore.api.Callback2.PairResultCallback;
import app.bookstore.api.Callback2.ProgressCallback;
import app.bookstore.api.Callback2.SummaryCallback;
import app.cache.BookShelfHelper;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.common.util.TextFormatUtils;
import download2.DownloadListener;
import app.util.UserPrefs;
import app.util.VerifyDialogs;
import image.ImageOptions;
import app.model3.AccountInfo;
import app.model3.BookDetail;
import app.model3.BookInfo;
import app.model3.MonthlyProduct;
import app.model3.PurchasedDocument;
import app.model3.UserProfile;
import app.shelf.BookOpenHelper;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.statistics.StatsConfig;
import app.storage.BookDao;
import util.ActivityStyler;
import util.AppContext;
import util.Logger2;
import util.NetworkUtils;
import util.ToastUtil;
import app.vip.VipConstants;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the click listener for every bound view. It is also the download listener, registered
 * with the application's download manager each time details load successfully and removed in
 * onDestroy.
 */
public class BookDetailPublishActivity extends BookshopBaseActivity implements View.OnClickListener, DownloadListener {

	/**
	 * Intent extra keys read in prepareForData. BOOK_ID_TAG is also used when a related book opens
	 * in a new instance of this page. An ACTION_TAG value of 1 makes the page start a free preview
	 * once it has loaded.
	 */
	public static final String ACTION_TAG = "action";
	public static final String BOOK_ID_TAG = "book_id";
	public static final String DOC_ID_TAG = "document_id";

	/**
	 * Values of the come_from extra that purchase-success analytics split further by the
	 * sort_type_checker extra. In that split, 31 and 30 select the two event texts.
	 */
	public static final int S_PUBLISH_XS = 40;
	public static final int S_PUBLISH_JG = 41;
	public static final int S_PUBLISH_SH = 42;
	public static final int S_PUBLISH_SK = 43;

	/**
	 * Subject id and type from the extras, read only by the purchase-success statistics when
	 * come_from is 1. A subject type of "100" selects a different statistics code.
	 */
	private String subjectId = "";
	private String subjectType;

	/**
	 * Message.what codes posted by the network callbacks to handler. They must stay distinct from
	 * each other, from COUNT_DOWN_MSG, and from 110 and 211, which the handler also treats
	 * specially.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	private final int PURCHARSE_SUCCESS = 3;
	private final int PURCHARSE_ERROR = 4;
	private final int COLLECT_SUCCESS = 5;
	private final int COLLECT_ERROR = 6;

	/**
	 * Ids of the book to load. When only documentId is non-empty, obtainServerData asks the server
	 * to look the book up by document id instead.
	 */
	private String bookId = "";
	private String documentId = "";
	/**
	 * Extra value under ACTION_TAG. prepareFillData auto-clicks free read when it is 1, then sets
	 * it to -1 so that reloads on resume do not reopen the preview.
	 */
	private int openInAction;

	private ImageView leftButton;
	private TextView title;
	private ImageView bookCover;
	private TextView bookTitle;
	private TextView bookAuthor;
	private TextView bookSize;
	private RelativeLayout llPriceLayout;
	private TextView tvOriginalPrice;
	private TextView tvDocinMoney;
	private TextView tvDiscount;
	private TextView tvLimitPrice;
	private LinearLayout tvLimitTime;
	private TextView tvLimitFirstTime;
	private TextView tvLimitFirstType;
	private TextView tvLimitSecondTime;
	private TextView tvLimitSecondType;
	private TextView tvLimitThirdTime;
	private TextView tvLimitThirdType;

	private TextView tvPurchase;
	private TextView tvFreeRead;
	private TextView tvOpenRead;
	private LinearLayout llMonthHint;
	private LinearLayout llCollection;
	private LinearLayout llShare;
	private TextView tvSummary;
	private TextView tvAllSummary;
	private TextView tvLookCatalogue;
	private ImageView ivChangeNext;
	private TextView tvChangeNext;
	private LinearLayout llAlwaysLookContent;
	private LinearLayout aLookbooks1;
	private LinearLayout aLookbooks2;
	private LinearLayout aLookbooks3;
	private ImageView ivCover1;
	private TextView tvTitle1;
	private TextView tvAuthor1;
	private ImageView ivCover2;
	private TextView tvTitle2;
	private TextView tvAuthor2;
	private ImageView ivCover3;
	private TextView tvTitle3;
	private TextView tvAuthor3;
	private LinearLayout progress;
	private ScrollView svMainContent;
	private LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;
	private TextView tvCopyrightAgent;
	private TextView tvPublishDate;
	private TextView tvUpdateDate;
	private TextView tvBookISBN;

	/**
	 * Detail payload (summary, catalogue, related books) and the book record from getBookDetail.
	 * Both are null until the first SUCCESS message and are replaced on every successful load;
	 * most handlers below read them.
	 */
	private BookDetail mBookDetailInfo;

	private BookInfo mBookInfo;
	private Context mContext;
	private BookStoreApi netWorker;
	/**
	 * Response of the latest buyBooks call. The callback stores it before sending
	 * PURCHARSE_SUCCESS, and only that handler branch reads it.
	 */
	private AccountInfo purcharseResponse;
	/**
	 * Page counter for the related-books block. It starts at 1 and grows on each
	 * fillDataForAlwaysLook call. The three positions hold the list indexes currently on screen,
	 * and the tap handlers use them to open the matching book.
	 */
	private int refreshCount = 1;
	private int firstPosition = 0;
	private int secondPosition = 1;
	private int thirdPosition = 2;
	/**
	 * Whether the summary is expanded; flipped after each tap on the summary toggle.
	 */
	private boolean isExpandSummary = false;

	/**
	 * Action performed when the purchase button is clicked.
	 */
	private PurchaseAction purcharseClickEvent = PurchaseAction.PURCHARSE;
	/**
	 * PURCHARSE starts the purchase or monthly flow, DOWNLOAD collects the book, and READ opens
	 * the local copy. DOWNLOADING makes a tap do nothing, because onClick has no case for it and
	 * falls to default.
	 */
	public static enum PurchaseAction {
		PURCHARSE, DOWNLOAD, READ, DOWNLOADING
	}

	/**
	 * Both receivers are registered in prepareForData with handler as their target and
	 * unregistered in onDestroy, so the two calls must stay paired.
	 */
	private UserLoginBroadcastReceiver loginReceiver;
	private UserRechargeBroadcastReceiver rechargeReceiver;

	/**
	 * Extras describing where the user came from. They only choose analytics events and the
	 * statistics type passed to getBookDetail. A missing extra reads as 0, which matches no
	 * special case.
	 */
	private int comeFromPosition;
	private int comeFromFar;
	private int comeFromNoway;
	private int publishHotOrNew;
	/**
	 * The mUserCanUseVoucher is used for recording how many vouchers can be
	 * used.
	 */
	private int mUserCanUseVoucher;

	/**
	 * what code for the special-price countdown tick. Each tick carries the BookInfo in obj and
	 * schedules the next tick one second later.
	 */
	private static final int COUNT_DOWN_MSG = 1100;
	/**
	 * Limits the source-page analytics in the SUCCESS branch to the first load, so reloads
	 * triggered by onResume do not count again.
	 */
	private boolean firstSuccessLoad = true;
	/**
	 * True when VipConstants.vipAreaSource held FROM_PLUS_VIP_AREA when the page was set up. It
	 * routes downloads through the Plus VIP check, hides the monthly hint and changes the monthly
	 * download label.
	 */
	private boolean isFromPlusVipArea;

	/**
	 * Reloads book details on every resume, so purchases, logins or downloads made on other
	 * screens are reflected when the user returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("书城—出版书籍详情");
		obtainServerData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("书城—出版书籍详情");
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_book_detail_publish;
	}

	/**
	 * Reads extras, creates the service handle and the rotation animation, and registers the
	 * receivers. It writes to title and btnShare, so prepareForUI must have bound them first.
	 * Sharing reads mBookInfo, so the share button stays unclickable until the first SUCCESS
	 * message.
	 */
	private void prepareForData() {
		// Read from static shared state once, at setup; later changes to
		// VipConstants.vipAreaSource do not affect an open page.
		isFromPlusVipArea=false;
		if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)){
			isFromPlusVipArea=true;
		}
		mContext = BookDetailPublishActivity.this;
		Bundle bl = getIntent().getExtras();
		if (bl != null) {
			// Ids and action are read only when a book id extra is present. An intent carrying
			// only a document id leaves both id fields empty.
			if (bl.getString(BOOK_ID_TAG) != null) {
				bookId = getIntent().getExtras().getString(BOOK_ID_TAG);
				documentId = getIntent().getExtras().getString(DOC_ID_TAG);
				openInAction = bl.getInt(ACTION_TAG);
			}
		}
		// Lets an already loaded book record override the ids taken from the extras.
		if (mBookInfo != null) {
			bookId = mBookInfo.getBook_id();
			documentId = mBookInfo.getDocument_id();
		}
		if (bl != null) {
			comeFromPosition = bl.getInt("come_from");
			publishHotOrNew = bl.getInt("sort_type_checker");
			comeFromFar = bl.getInt("come_from_push");
			comeFromNoway = bl.getInt("come_from_noway");
			// getString with a default returns an empty string for a missing key, so both fields
			// are non-null after this block whenever extras exist.
			subjectId = bl.getString("S_BOOK_SUBJECTID", "");
			subjectType = bl.getString("S_BOOK_SUBJECTTYPE", "");
		}

		title.setText("书籍详情");

		netWorker = BookStoreApi.getInstance();

		// One half-second turn around the icon's centre, played on the refresh icon each time the
		// next related books are shown.
		rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(500);
		// 用于用户登录后的数据刷新
		loginReceiver = new UserLoginBroadcastReceiver(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction(UserLoginBroadcastReceiver.loginAction);
		registerReceiver(loginReceiver, filter);

		// 用于用户充值后的数据刷新
		rechargeReceiver = new UserRechargeBroadcastReceiver(handler);
		filter = new IntentFilter();
		filter.addAction(UserRechargeBroadcastReceiver.rechargeAction);
		registerReceiver(rechargeReceiver, filter);

		btnShare.setClickable(false);

	}

	private ImageView btnShare;

	/**
	 * Binds every view by id and routes clicks of the listed views to onClick. A view that gets no
	 * listener here never reaches onClick.
	 */
	private void prepareForUI() {
		leftButton = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_tv_title);
		bookCover = (ImageView) findViewById(R.id.book_detail_iv_book_cover);
		bookTitle = (TextView) findViewById(R.id.book_detail_tv_book_title);
		bookAuthor = (TextView) findViewById(R.id.book_detail_tv_book_author);
		bookSize = (TextView) findViewById(R.id.book_detail_tv_book_size);
		llPriceLayout = (RelativeLayout) findViewById(R.id.book_detail_llprice_layout);
		tvOriginalPrice = (TextView) findViewById(R.id.book_detail_tv_original_price);
		tvDocinMoney = (TextView) findViewById(R.id.book_detail_tv_docin_money);
		tvDiscount = (TextView) findViewById(R.id.book_detail_tv_discount);
		tvLimitPrice = (TextView) findViewById(R.id.book_detail_tv_limit_price);
		tvLimitTime = (LinearLayout) findViewById(R.id.book_detail_tv_limit_time);
		tvLimitFirstTime = (TextView) findViewById(R.id.book_detail_tv_limit_first_time);
		tvLimitFirstType = (TextView) findViewById(R.id.book_detail_tv_limit_first_type);
		tvLimitSecondTime = (TextView) findViewById(R.id.book_detail_tv_limit_second_time);
		tvLimitSecondType = (TextView) findViewById(R.id.book_detail_tv_limit_second_type);
		tvLimitThirdTime = (TextView) findViewById(R.id.book_detail_tv_limit_third_time);
		tvLimitThirdType = (TextView) findViewById(R.id.book_detail_tv_limit_third_type);
		tvPurchase = (TextView) findViewById(R.id.book_detail_tv_purchase);
		tvFreeRead = (TextView) findViewById(R.id.book_detail_tv_free_read);
		tvOpenRead = (TextView) findViewById(R.id.book_detail_tv_open_read);
		llMonthHint = (LinearLayout) findViewById(R.id.book_detail_ll_monthly_normal);
		llCollection = (LinearLayout) findViewById(R.id.book_detail_ll_collection);
		llShare = (LinearLayout) findViewById(R.id.book_detail_ll_share);
		tvSummary = (TextView) findViewById(R.id.book_detail_tv_summary_all);
		tvAllSummary = (TextView) findViewById(R.id.book_detail_tv_all_summary);
		tvLookCatalogue = (TextView) findViewById(R.id.book_detail_tv_look_catalogue);
		ivChangeNext = (ImageView) findViewById(R.id.book_detail_iv_change_next);
		tvChangeNext = (TextView) findViewById(R.id.book_detail_tv_change_next);
		llAlwaysLookContent = (LinearLayout) findViewById(R.id.book_detail_ll_always_look_content);
		aLookbooks1 = (LinearLayout) findViewById(R.id.book_detail_llalways_look_books_1);
		ivCover1 = (ImageView) findViewById(R.id.book_detail_iv_always_look_books_cover_1);
		tvTitle1 = (TextView) findViewById(R.id.book_detail_tv_always_look_books_title_1);
		tvAuthor1 = (TextView) findViewById(R.id.book_detail_tv_always_look_books_author_1);
		aLookbooks2 = (LinearLayout) findViewById(R.id.book_detail_llalways_look_books_2);
		ivCover2 = (ImageView) findViewById(R.id.book_detail_iv_always_look_books_cover_2);
		tvTitle2 = (TextView) findViewById(R.id.book_detail_tv_always_look_books_title_2);
		aLookbooks3 = (LinearLayout) findViewById(R.id.book_detail_llalways_look_books_3);
		ivCover3 = (ImageView) findViewById(R.id.book_detail_iv_always_look_books_cover_3);
		tvTitle3 = (TextView) findViewById(R.id.book_detail_tv_always_look_books_title_3);
		tvAuthor2 = (TextView) findViewById(R.id.book_detail_tv_always_look_books_author_2);
		progress = (LinearLayout) findViewById(R.id.main_ll_progress);
		svMainContent = (ScrollView) findViewById(R.id.book_detail_sv_main_content);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.main_ll_base_net_status);
		ivNetStatusReload = (ImageView) findViewById(R.id.main_iv_reload);
		tvAuthor3 = (TextView) findViewById(R.id.book_detail_tv_always_look_books_author_3);
		tvCopyrightAgent = (TextView) findViewById(R.id.book_detail_tv_copyright_agent);
		tvPublishDate = (TextView) findViewById(R.id.book_detail_tv_publish_time);
		tvUpdateDate = (TextView) findViewById(R.id.book_detail_tv_update_time);
		tvBookISBN = (TextView) findViewById(R.id.book_detail_tv_book_isbn);

		btnShare = (ImageView) findViewById(R.id.title_share);

		leftButton.setOnClickListener(this);
		tvPurchase.setOnClickListener(this);
		tvFreeRead.setOnClickListener(this);
		tvOpenRead.setOnClickListener(this);
		llCollection.setOnClickListener(this);
		llShare.setOnClickListener(this);
		tvLookCatalogue.setOnClickListener(this);
		tvChangeNext.setOnClickListener(this);
		ivChangeNext.setOnClickListener(this);
		aLookbooks1.setOnClickListener(this);
		aLookbooks2.setOnClickListener(this);
		aLookbooks3.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
		tvCopyrightAgent.setOnClickListener(this);
		btnShare.setOnClickListener(this);

	}

	private BookShareDialog shareDialog;

	/**
	 * Dispatches by view id. Most branches read mBookInfo or mBookDetailInfo, which exist only
	 * after a successful load.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			ActivityTransition.closeActivity(this);
			break;
		case R.id.book_detail_tv_purchase:
			// The meaning of the main button was set by changeBookState or by the purchase and
			// download callbacks.
			switch (purcharseClickEvent) {
			case PURCHARSE: // 购买
				handlerUserPurcharse();
				break;
			case DOWNLOAD: // 下载
				// In the Plus VIP area a download first checks membership; elsewhere the book is
				// collected directly.
				if (isFromPlusVipArea)
					handlePlusVip();
				else
					handlerBookDownload();
				break;
			case READ: // 阅读
				BookOpenHelper.openBookById(mContext, mBookInfo.getDocument_id());
				break;
			default:
				break;
			}
			break;
		case R.id.book_detail_tv_free_read:
			handlerFreeRead();
			break;
		case R.id.book_detail_tv_open_read:

			// syncUserInfo refreshes the manager's fields and reports whether a user is logged in.
			// userAddress is then passed on as the user id for the read-permission request.
			UserAccountManager userAccountManager = new UserAccountManager(mContext);
			boolean login = userAccountManager.syncUserInfo();
			handlerOpenRead(login, userAccountManager.userAddress);

			break;
		case R.id.book_detail_tv_look_catalogue:
			Intent LookCatalogue = new Intent(mContext, BookCataloguePublishActivity.class);
			LookCatalogue.putStringArrayListExtra("catalogue_array", mBookDetailInfo.getCatalogs());
			ActivityTransition.startActivityWithAnim(LookCatalogue, BookDetailPublishActivity.this);
			MobclickAgent.onEvent(mContext, "Y_Bookshop_Book", "\"查看目录\"点击");
			break;
		case R.id.book_detail_iv_change_next:
		case R.id.book_detail_tv_change_next:
			// Spins the refresh icon while the next three related books are filled in.
			ivChangeNext.setAnimation(rotateAnimation);
			ivChangeNext.startAnimation(rotateAnimation);
			fillDataForAlwaysLook();
			break;
		case R.id.book_detail_llalways_look_books_1:
			// Opens the related book in a new detail page. Errors from a list that is missing or
			// shorter than the stored position are caught and only printed.
			try {
				Intent alBook1 = new Intent(mContext, BookDetailPublishActivity.class);
				alBook1.putExtra(BOOK_ID_TAG, mBookDetailInfo.getRelative().get(firstPosition).getBook_id());
				ActivityTransition.startActivityWithAnim(alBook1, BookDetailPublishActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.book_detail_llalways_look_books_2:
			try {
				Intent alBook2 = new Intent(mContext, BookDetailPublishActivity.class);
				alBook2.putExtra(BOOK_ID_TAG, mBookDetailInfo.getRelative().get(secondPosition).getBook_id());
				ActivityTransition.startActivityWithAnim(alBook2, BookDetailPublishActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.book_detail_llalways_look_books_3:
			try {
				Intent alBook3 = new Intent(mContext, BookDetailPublishActivity.class);
				alBook3.putExtra(BOOK_ID_TAG, mBookDetailInfo.getRelative().get(thirdPosition).getBook_id());
				ActivityTransition.startActivityWithAnim(alBook3, BookDetailPublishActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Reload button shown on the error view.
		case R.id.main_iv_reload:
			refreshData();
			break;
		case R.id.book_detail_tv_all_summary:
			// Expanding shows up to 20 lines with an up arrow, and collapsing limits the summary
			// to 4 lines with a down arrow. setBounds is needed because setCompoundDrawables draws
			// with the drawable's own bounds, which start empty.
			if (!isExpandSummary) {
				Drawable dr = getResources().getDrawable(R.drawable.up_arrow);
				dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
				tvAllSummary.setCompoundDrawables(null, null, dr, null);
				tvSummary.setMaxLines(20);
			} else {
				Drawable dr = getResources().getDrawable(R.drawable.down_arrow);
				dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
				tvAllSummary.setCompoundDrawables(null, null, dr, null);
				tvSummary.setMaxLines(4);
			}
			tvSummary.postInvalidate();
			isExpandSummary = !isExpandSummary;
			break;
		case R.id.book_detail_tv_copyright_agent:
			Intent intent = new Intent(mContext, BookCommenBooklistActivity.class);
			intent.putExtra(BookCommenBooklistActivity.COME_FROM, BookCommenBooklistActivity.FROM_COPYRIGHT);
			intent.putExtra(BookCommenBooklistActivity.Copyright_Id, mBookInfo.getCopyright_id());
			intent.putExtra(BookCommenBooklistActivity.Copyright_Name, mBookInfo.getCopyright());
			ActivityTransition.startActivityAnimated(intent, BookDetailPublishActivity.this);
			break;
		case R.id.title_share:
			AnalyticsEvents.onEvent(BookDetailPublishActivity.this, "F_BOOK_DETAIL", "书籍详情页分享");
			// The share dialog is created on first use and reused for later shares.
			if (shareDialog == null)
				shareDialog = new BookShareDialog(BookDetailPublishActivity.this);
			shareDialog.show(mBookInfo.getCover_url(), mBookInfo.getTitle(), mBookInfo.getBook_id(), 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the spinner and hides both the content and the error view before fetching. The
	 * handler's SUCCESS or ERROR branch reverses this.
	 */
	private void refreshData() {
		progress.setVisibility(View.VISIBLE);
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		obtainServerData();

	}

	/**
	 * Requests details and posts the outcome to handler as SUCCESS or ERROR. The Message is
	 * obtained up front and sent once by whichever callback runs, so views are touched only in
	 * handleMessage on the main thread.
	 */
	private void obtainServerData() {
		// idSelect 1 asks for lookup by document id. It is chosen only when bookId is empty and
		// documentId is not; for example, bookId "" and documentId "d7" give 1.
		int idSelect = 0;
		if (TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(documentId)) {
			idSelect = 1;
		}

		// Maps the come_from values 18, 19 and 20 to 1, 2 and 3. Every other value sends 0.
		int homeStatisticsType = 0;
		switch (comeFromPosition) {
		case 18:
			homeStatisticsType = 1;
			break;
		case 19:
			homeStatisticsType = 2;
			break;
		case 20:
			homeStatisticsType = 3;
			break;
		default:
			break;
		}
		final Message msg = handler.obtainMessage();
		netWorker.getBookDetail(new PairResultCallback() {
			@Override
			public void onFinish(BookDetail bookDetailInfo, BookInfo bookInfo) {
				mBookDetailInfo = bookDetailInfo;
				mBookInfo = bookInfo;
				msg.what = SUCCESS;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String info) {
				msg.what = ERROR;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}, idSelect, bookId, documentId, homeStatisticsType);
	}

	/**
	 * Recomputes shelf state, price area, preview buttons and the main button's text and action
	 * from the book's pay mode. p is null when no profile is cached; the balance-based labels then
	 * fall back to login state alone. It runs after each load and after a successful purchase.
	 */
	@SuppressWarnings("deprecation")
	private void changeBookState(UserProfile p) {
		if(mBookInfo==null) return;
		// This shelf state chooses between the read, download and downloading labels in every
		// branch below.
		mBookInfo.bookState = BookShelfHelper.getBookStatus(mBookInfo.getDocument_id(), mContext);
		UserAccountManager userAccountManager = new UserAccountManager(mContext);
		// 免费试读
		if (mBookInfo.isCanPreview()) {
			tvFreeRead.setVisibility(View.VISIBLE);
		} else {
			tvFreeRead.setVisibility(View.GONE);
		}
		// setFlags replaces all paint flags, so these calls first clear any strike-through left
		// from a previous render. The modes that show a struck-out price set it again below.
		tvOriginalPrice.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
		tvDocinMoney.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);

		// The pay mode is parsed with Integer.parseInt, so a non-numeric value throws here. Values
		// outside 1 to 7 leave the button text and action as they were.
		switch (Integer.parseInt(mBookInfo.getPay_mode())) {
		case 1: // 免费
			AnalyticsEvents.onEvent(mContext, "Y_Book_Free", "免费图书点击");
			llPriceLayout.setVisibility(View.GONE);
			tvLimitTime.setVisibility(View.GONE);
			tvFreeRead.setVisibility(View.GONE);
			tvOpenRead.setVisibility(View.GONE);
			llMonthHint.setVisibility(View.GONE);
			// Free books skip price and login checks; the button follows the shelf state only.
			if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADED) {
				tvPurchase.setText("阅读");
				purcharseClickEvent = PurchaseAction.READ;
			} else if (mBookInfo.bookState == BookInfo.BookState.UNDOWNLOADED) {
				tvPurchase.setText("下载");
				purcharseClickEvent = PurchaseAction.DOWNLOAD;
			} else if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADING) {
				tvPurchase.setText("正在下载");
				purcharseClickEvent = PurchaseAction.DOWNLOADING;
			}
			break;
		case 2:// 纯文字
		{
			llPriceLayout.setVisibility(View.VISIBLE);
			tvLimitTime.setVisibility(View.GONE);
			tvLimitPrice.setVisibility(View.GONE);
			llMonthHint.setVisibility(View.GONE);
			tvDiscount.setBackgroundResource(R.drawable.middletextview_book_detail);

			// A bought book behaves like a free one: only the shelf state matters.
			if (mBookInfo.isPay()) {// book has bought
				tvFreeRead.setVisibility(View.GONE);
				tvOpenRead.setVisibility(View.GONE);
				if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADED) {
					tvPurchase.setText("阅读");
					purcharseClickEvent = PurchaseAction.READ;
				} else if (mBookInfo.bookState == BookInfo.BookState.UNDOWNLOADED) {
					tvPurchase.setText("下载");
					purcharseClickEvent = PurchaseAction.DOWNLOAD;
				} else if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADING) {
					tvPurchase.setText("正在下载");
					purcharseClickEvent = PurchaseAction.DOWNLOADING;
				}
			} else { // book has not bought
				// Price in coin units: the yuan price times 100, rounded half up. For 12.5 that
				// gives 1250. BigDecimal built from a double takes its exact binary value, so a
				// price like 12.345 can round down.
				int price = (int) (new BigDecimal(mBookInfo.getCurrent_price()).multiply(new BigDecimal(100))).setScale(0,
						BigDecimal.ROUND_HALF_UP).doubleValue();
				boolean hasLogin = userAccountManager.syncUserInfo();
				// 1.是否有登录
				// 2.是否有余额
				// 3.是否可用代金卷
				if (hasLogin && p != null && mBookInfo.isUser_voucher()) {
					// Usable vouchers are the smaller of the user's vouchers and the book's cap,
					// and a cap of -1 means no cap. Example: 500 vouchers with cap 300 gives 300,
					// and with cap -1 gives 500.
					int can_use_voucher = p.getVoucher() < mBookInfo.max_voucher ? p.getVoucher()
							: mBookInfo.max_voucher;
					can_use_voucher = mBookInfo.max_voucher == -1 ? p.getVoucher() : can_use_voucher;
					int docinMoney = p.getDocin_coin();
					if (can_use_voucher > 0) {
						// Example with price 1000, 300 usable vouchers and 800 coins: 1100 covers
						// the price but vouchers alone do not, so the label offers 700 coins plus
						// 300 vouchers.
						if ((can_use_voucher + docinMoney) >= price) {
							if ((can_use_voucher - price) >= 0) {
								tvPurchase.setText(price + "代金券 购买");
							} else {
								tvPurchase.setText((price - can_use_voucher) + "豆点+" + can_use_voucher + "代金券  购买");
							}
						} else {
							// Remembered for the recharge screen that handlerUserPurcharse opens
							// when the balance is short.
							mUserCanUseVoucher = can_use_voucher;
							tvPurchase.setText("下载");
						}
					} else {
						if (docinMoney >= price) {
							tvPurchase.setText(price + "豆点 购买");
						} else {
							tvPurchase.setText("下载");
						}
					}

				} else {
					// Without voucher data, a logged-in user always sees the coin price, whatever
					// the balance.
					if (hasLogin) {
						tvPurchase.setText(price + "豆点 购买");
					} else {
						tvPurchase.setText("下载");
					}
				}
				// fast_read 1 offers timed reading only and 2 offers both timed reading and
				// preview. 3 and any other value offer preview only.
				if (mBookInfo.getFast_read() == 1) {
					tvOpenRead.setVisibility(View.VISIBLE);
					tvFreeRead.setVisibility(View.GONE);
				} else if (mBookInfo.getFast_read() == 2) {
					tvOpenRead.setVisibility(View.VISIBLE);
					tvFreeRead.setVisibility(View.VISIBLE);
				} else if (mBookInfo.getFast_read() == 3) {
					tvOpenRead.setVisibility(View.GONE);
					tvFreeRead.setVisibility(View.VISIBLE);
				} else {
					tvOpenRead.setVisibility(View.GONE);
					tvFreeRead.setVisibility(View.VISIBLE);
				}
				purcharseClickEvent = PurchaseAction.PURCHARSE;
			}
		}
			break;
		case 5:// 纯音频
		// Audio and picture books share this branch. It matches mode 2 except that the original
		// price is drawn struck through.
		case 3: // 纯图片
		{
			llPriceLayout.setVisibility(View.VISIBLE);
			tvLimitTime.setVisibility(View.GONE);
			tvLimitPrice.setVisibility(View.GONE);
			tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			llMonthHint.setVisibility(View.GONE);
			tvDiscount.setBackgroundResource(R.drawable.middletextview_book_detail);

			if (mBookInfo.isPay()) {// book has bought
				tvFreeRead.setVisibility(View.GONE);
				tvOpenRead.setVisibility(View.GONE);
				if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADED) {
					tvPurchase.setText("阅读");
					purcharseClickEvent = PurchaseAction.READ;
				} else if (mBookInfo.bookState == BookInfo.BookState.UNDOWNLOADED) {
					tvPurchase.setText("下载");
					purcharseClickEvent = PurchaseAction.DOWNLOAD;
				} else if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADING) {
					tvPurchase.setText("正在下载");
					purcharseClickEvent = PurchaseAction.DOWNLOADING;
				}
			} else { // book has not bought
				int price = (int) (new BigDecimal(mBookInfo.getCurrent_price()).multiply(new BigDecimal(100))).setScale(0,
						BigDecimal.ROUND_HALF_UP).doubleValue();
				boolean hasLogin = userAccountManager.syncUserInfo();
				// 1.是否有登录
				// 2.是否有余额
				// 3.是否可用代金卷
				if (hasLogin && p != null && mBookInfo.isUser_voucher()) {
					int can_use_voucher = p.getVoucher() < mBookInfo.max_voucher ? p.getVoucher()
							: mBookInfo.max_voucher;
					can_use_voucher = mBookInfo.max_voucher == -1 ? p.getVoucher() : can_use_voucher;
					int docinMoney = p.getDocin_coin();
					if (can_use_voucher > 0) {
						if ((can_use_voucher + docinMoney) >= price) {
							if ((can_use_voucher - price) >= 0) {
								tvPurchase.setText(price + "代金券 购买");
							} else {
								tvPurchase.setText((price - can_use_voucher) + "豆点+" + can_use_voucher + "代金券  购买");
							}
						} else {
							mUserCanUseVoucher = can_use_voucher;
							tvPurchase.setText("下载");
						}
					} else {
						if (docinMoney >= price) {
							tvPurchase.setText(price + "豆点 购买");
						} else {
							tvPurchase.setText("下载");
						}
					}

				} else {
					if (hasLogin) {
						tvPurchase.setText(price + "豆点 购买");
					} else {
						tvPurchase.setText("下载");
					}
				}
				if (mBookInfo.getFast_read() == 1) {
					tvOpenRead.setVisibility(View.VISIBLE);
					tvFreeRead.setVisibility(View.GONE);
				} else if (mBookInfo.getFast_read() == 2) {
					tvOpenRead.setVisibility(View.VISIBLE);
					tvFreeRead.setVisibility(View.VISIBLE);
				} else if (mBookInfo.getFast_read() == 3) {
					tvOpenRead.setVisibility(View.GONE);
					tvFreeRead.setVisibility(View.VISIBLE);
				} else {
					tvOpenRead.setVisibility(View.GONE);
					tvFreeRead.setVisibility(View.VISIBLE);
				}
				purcharseClickEvent = PurchaseAction.PURCHARSE;
			}
		}
			break;
		// Magazines get a different discount background and no price check; the button follows the
		// shelf state only, and ordering happens later in COLLECT_SUCCESS.
		case 4: // 杂志
			llPriceLayout.setVisibility(View.VISIBLE);
			tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvDiscount.setBackgroundResource(R.drawable.middletextview_book_detail_magazine);
			tvLimitTime.setVisibility(View.GONE);
			tvLimitPrice.setVisibility(View.GONE);
			tvFreeRead.setVisibility(View.GONE);
			tvOpenRead.setVisibility(View.GONE);
			llMonthHint.setVisibility(View.GONE);

			if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADED) {
				tvPurchase.setText("阅读");
				purcharseClickEvent = PurchaseAction.READ;
			} else if (mBookInfo.bookState == BookInfo.BookState.UNDOWNLOADED) {
				tvPurchase.setText("下载");
				purcharseClickEvent = PurchaseAction.DOWNLOAD;
			} else if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADING) {
				tvPurchase.setText("正在下载");
				purcharseClickEvent = PurchaseAction.DOWNLOADING;
			}
			break;
		// Monthly books hide the price area when either price is 0.
		case 6: // 包月
			tvLimitTime.setVisibility(View.GONE);
			tvLimitPrice.setVisibility(View.GONE);
			tvOpenRead.setVisibility(View.GONE);
			if (mBookInfo.getOriginal_price() == 0 || mBookInfo.getCurrent_price() == 0) {
				llPriceLayout.setVisibility(View.GONE);
			} else {
				llPriceLayout.setVisibility(View.VISIBLE);
				tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tvDiscount.setBackgroundResource(R.drawable.middletextview_book_detail);
			}
			// Members (monthly or Plus VIP) see neither the monthly hint nor the preview.
			// Non-members see the preview, plus the monthly hint outside the Plus VIP area.
			if (p != null && (p.isMonth() || p.isPlusVip())) {
				llMonthHint.setVisibility(View.GONE);
				tvFreeRead.setVisibility(View.GONE);
			} else {
				llMonthHint.setVisibility( isFromPlusVipArea ? View.GONE : View.VISIBLE);
				tvFreeRead.setVisibility(View.VISIBLE);
			}

			// Only logged-in members get a working download or read action. Everyone else sees the
			// same labels with PURCHARSE, which handlerUserPurcharse turns into the monthly
			// products screen.
			if (userAccountManager.syncUserInfo() && p != null && (p.isMonth() || p.isPlusVip())) {
				if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADED) {
					tvPurchase.setText("阅读");
					purcharseClickEvent = PurchaseAction.READ;
				} else if (mBookInfo.bookState == BookInfo.BookState.UNDOWNLOADED) {
					tvPurchase.setText(isFromPlusVipArea ? "免费下载" : "包月下载");
					purcharseClickEvent = PurchaseAction.DOWNLOAD;
				} else if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADING) {
					tvPurchase.setText("正在下载");
					purcharseClickEvent = PurchaseAction.DOWNLOADING;
				}
			} else {
				if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADED) {
					tvPurchase.setText("阅读");
				} else if (mBookInfo.bookState == BookInfo.BookState.UNDOWNLOADED) {
					tvPurchase.setText(isFromPlusVipArea ? "免费下载" : "包月下载");
				} else if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADING) {
					tvPurchase.setText("正在下载");
				}

				purcharseClickEvent = PurchaseAction.PURCHARSE;
			}
			// Logged when a non-member opens a monthly book from the Plus VIP area.
			if (p != null && !p.isPlusVip() && isFromPlusVipArea) {
				AnalyticsEvents.onEvent(mContext, "Y_PlusVip_BookArea_Book_Detail_Load_NOT_OPENED",
						"Plus图书专区-书籍终极页载入-开通前");
			}

			break;
		// Special-price books are charged special_price rather than current_price, and the
		// countdown starts while they are unbought. The discount badge is hidden here, but the
		// label check after the switch can show it again.
		case 7: // 特价图书
			llPriceLayout.setVisibility(View.VISIBLE);
			tvLimitPrice.setVisibility(View.VISIBLE);
			tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvDocinMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			llMonthHint.setVisibility(View.GONE);
			tvDiscount.setVisibility(View.GONE);

			if (mBookInfo.isPay()) {// book has bought
				tvLimitTime.setVisibility(View.GONE);
				tvFreeRead.setVisibility(View.GONE);
				tvOpenRead.setVisibility(View.GONE);
				if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADED) {
					tvPurchase.setText("阅读");
					purcharseClickEvent = PurchaseAction.READ;
				} else if (mBookInfo.bookState == BookInfo.BookState.UNDOWNLOADED) {
					tvPurchase.setText("下载");
					purcharseClickEvent = PurchaseAction.DOWNLOAD;
				} else if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADING) {
					tvPurchase.setText("正在下载...");
					purcharseClickEvent = PurchaseAction.DOWNLOADING;
				}
			} else {
				tvLimitTime.setVisibility(View.VISIBLE);
				int price = (int) (new BigDecimal(mBookInfo.getSpecial_price()).multiply(new BigDecimal(100))).setScale(0,
						BigDecimal.ROUND_HALF_UP).doubleValue();
				boolean hasLogin = userAccountManager.syncUserInfo();
				// 1.是否有登录
				// 2.是否可用代金卷
				// 3.是否有余额
				if (hasLogin && p != null && mBookInfo.isUser_voucher()) {
					int can_use_voucher = p.getVoucher() < mBookInfo.max_voucher ? p.getVoucher()
							: mBookInfo.max_voucher;
					can_use_voucher = mBookInfo.max_voucher == -1 ? p.getVoucher() : can_use_voucher;
					int docinMoney = p.getDocin_coin();
					if (can_use_voucher > 0) {
						if ((can_use_voucher + docinMoney) >= price) {
							if ((can_use_voucher - price) >= 0) {
								tvPurchase.setText(price + "代金券 购买");
							} else {
								tvPurchase.setText((price - can_use_voucher) + "豆点+" + can_use_voucher + "代金券  购买");
							}
						} else {
							mUserCanUseVoucher = can_use_voucher;
							tvPurchase.setText("下载");
						}
					} else {
						if (docinMoney >= price) {
							tvPurchase.setText(price + "豆点 购买");
						} else {
							tvPurchase.setText("下载");
						}
					}

				} else {
					if (hasLogin) {
						tvPurchase.setText(price + "豆点 购买");
					} else {
						tvPurchase.setText("下载");
					}
				}
				if (mBookInfo.getFast_read() == 1) {
					tvOpenRead.setVisibility(View.VISIBLE);
					tvFreeRead.setVisibility(View.GONE);
				} else if (mBookInfo.getFast_read() == 2) {
					tvOpenRead.setVisibility(View.VISIBLE);
					tvFreeRead.setVisibility(View.VISIBLE);
				} else if (mBookInfo.getFast_read() == 3) {
					tvOpenRead.setVisibility(View.GONE);
					tvFreeRead.setVisibility(View.VISIBLE);
				} else {
					tvOpenRead.setVisibility(View.GONE);
					tvFreeRead.setVisibility(View.VISIBLE);
				}
				purcharseClickEvent = PurchaseAction.PURCHARSE;
				// Starts the one-second tick loop handled under COUNT_DOWN_MSG.
				bookLimitCountDown(mBookInfo);
			}

			break;
		default:
			break;

		}

		// Runs for every pay mode. A non-empty label shows the badge; an empty one hides it with
		// INVISIBLE, so the layout keeps its space.
		if (!TextUtils.isEmpty(mBookInfo.getDiscount_label())) {
			tvDiscount.setVisibility(View.VISIBLE);
			tvDiscount.setText(mBookInfo.getDiscount_label());
		} else {
			tvDiscount.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 根据时间显示不同的单位
	 */
	private void changeLimiteType(Long limte_time) {
		// Less than one day left shows hours, minutes and seconds; otherwise days, hours and
		// minutes. The countdown handler writes the values from TextFormatUtils.splitCountdown
		// into the three slots beside these unit labels.
		if ((limte_time - System.currentTimeMillis()) < 1000 * 60 * 60 * 24) {
			tvLimitFirstType.setText("时");
			tvLimitSecondType.setText("分");
			tvLimitThirdType.setText("秒");
		} else {
			tvLimitFirstType.setText("天");
			tvLimitSecondType.setText("时");
			tvLimitThirdType.setText("分");
		}
	}
	
	/**
	 * Schedules a single tick one second ahead. The handler schedules the next one while the limit
	 * time has not passed, which forms the countdown loop.
	 */
	private void bookLimitCountDown(BookInfo mBookInfo) {
		Message msg = handler.obtainMessage();
		msg.what = COUNT_DOWN_MSG;
		msg.obj = mBookInfo;
		handler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Shows the next three related books, wrapping around the list, and hides the block when fewer
	 * than three exist. Positions are recomputed from refreshCount on each call. For 7 books, call
	 * 1 shows 0,1,2, call 2 shows 3,4,5, and call 3 shows 6,0,1.
	 */
	private void fillDataForAlwaysLook() {
		// The list is raw, so each element is cast to BookInfo below.
		final ArrayList relative = mBookDetailInfo.getRelative();
		if (relative != null
				&& relative.size() >= 3) {
			llAlwaysLookContent.setVisibility(View.VISIBLE);
			firstPosition = 0;
			secondPosition = 1;
			thirdPosition = 2;

			// 计算Refresh的位置
			firstPosition = (firstPosition + (refreshCount - 1)
					* 3)
					% relative.size();
			secondPosition = (secondPosition + (refreshCount - 1)
					* 3)
					% relative.size();
			thirdPosition = (thirdPosition + (refreshCount - 1)
					* 3)
					% relative.size();
			// 改变Refresh的值
			refreshCount = refreshCount + 1;
			// Covers load asynchronously through the shared ImageLoader with the banner display
			// options.
			ImageLoader.getInstance().displayImage(	((BookInfo) relative.get(firstPosition)).getCover_url(),ivCover1, ImageOptions.bannerOptions);
			tvTitle1.setText(((BookInfo) relative.get(firstPosition)).getTitle());
			tvAuthor1.setText(((BookInfo) relative.get(firstPosition)).getAuthor() + " 著");

			ImageLoader.getInstance().displayImage(	((BookInfo) relative.get(secondPosition)).getCover_url(),	ivCover2, ImageOptions.bannerOptions);
			tvTitle2.setText(((BookInfo) relative.get(secondPosition)).getTitle());
			tvAuthor2.setText(	((BookInfo) relative.get(secondPosition)).getAuthor() + " 著");

			ImageLoader.getInstance().displayImage(	((BookInfo) relative.get(thirdPosition)).getCover_url(),ivCover3, ImageOptions.bannerOptions);
			tvTitle3.setText(((BookInfo) relative.get(thirdPosition)).getTitle());
			tvAuthor3.setText(((BookInfo) relative.get(thirdPosition)).getAuthor() + " 著");
		} else {
			llAlwaysLookContent.setVisibility(View.GONE);
		}
	}

	private RotateAnimation rotateAnimation;

	/**
	 * Buys the listed books for uid. The result is reported as PURCHARSE_SUCCESS with the response
	 * stored in purcharseResponse, or as PURCHARSE_ERROR. The field is written before the message
	 * is sent, so the handler reads the matching response.
	 */
	private void purcharseBooks(String uid, final ArrayList<String> book_ids) {
		final Message msg = handler.obtainMessage();
		netWorker.buyBooks(new HeaderCallback() {
			@Override
			public void onFinish(AccountInfo response) {
				msg.what = PURCHARSE_SUCCESS;
				purcharseResponse = response;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String response) {
				msg.what = PURCHARSE_ERROR;
				handler.sendMessage(msg);
			}
		}, uid, book_ids);
	}

	@Override
	public void initData() {
		refreshData();
		AnalyticsEvents.onEvent(mContext, "Y_Bookshop_Book", "书籍点击");
		if (comeFromPosition == 2) {
			AnalyticsEvents.onEvent(mContext, "Y_Book_Editor_Recom", "编辑推荐图书点击");
		}
		switch (comeFromPosition) {
		case 21:
		case 22:
		case 23:
		case 25:
		case 26:
		case 27:
			AnalyticsEvents.onEvent(mContext, "Y_Month_Center", "包月专区内书籍点击");
			break;
		default:
			break;
		}

	}

	/**
	 * After a purchase, finds this user's shelf entry for the document that still has status 3 and
	 * switches it to status 1, with the new order id as label. The change is made in memory and
	 * through BookDao. Only the first match is updated, and no match means nothing changes.
	 */
	public void handlerBookPropertyBaseOnFastReadAfterPurchased() {
		UserAccountManager userAccountManager = new UserAccountManager(mContext);
		boolean isLogin = userAccountManager.syncUserInfo();
		// Shelf entries are matched on userScore when logged in and on "-1" otherwise.
		String userId = isLogin ? userAccountManager.userScore : "-1";
		BookMetaInfo currentBookMeta = null;
		for (BookMetaInfo itr_bookmeta : DocinApplication.getInstance().mAllBookData) {
			if (3 == itr_bookmeta.getStatus()
					&& TextUtils.equals(userId, itr_bookmeta.getBookUserId())
					&& TextUtils.equals(mBookInfo.getDocument_id(), itr_bookmeta.getDirName())) {
				currentBookMeta = itr_bookmeta;
				break;
			}
		}
		if (null != currentBookMeta) {
			currentBookMeta.setStatus(1);
			currentBookMeta.setLabel(mBookInfo.getOrder_id());
			int currentDownloadState = currentBookMeta.getDownloadState().getValue();
			int pageCount = currentBookMeta.getPageCount();
			BookDao.getInstance().updateBookProperties(userId, currentBookMeta.getDirName(), 1, mBookInfo.getOrder_id(),
					currentDownloadState, pageCount);
		}
		
	}

	/**
	 * Registers the book with the server through collectBooks. On success it stores order date,
	 * invoice id and order type on mBookInfo before COLLECT_SUCCESS. The download callbacks later
	 * match on that invoice id. Any non-zero pc counts as failure.
	 */
	private void handlerBookDownload() {
		// Set before the request, so further taps fall into the no-op DOWNLOADING case until a
		// result arrives.
		purcharseClickEvent = PurchaseAction.DOWNLOADING;
		tvPurchase.setText("准备下载");
		ArrayList<String> bookIds = new ArrayList<String>();
		bookIds.add(mBookInfo.getBook_id());
		final Message msg = handler.obtainMessage();
		netWorker.collectBooks(new MultiCallback() {

			@Override
			public void onFinish(int pc, long orderDate, String invoiceId, String orderId, int ordertype) {
				if(pc == 0){
					mBookInfo.setOrder_date(orderDate);
					mBookInfo.setInvoice_id(invoiceId);
					mBookInfo.bookPropertyType=ordertype;
					msg.what = COLLECT_SUCCESS;
				}else
					msg.what = COLLECT_ERROR;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String response) {
				msg.what = COLLECT_ERROR;
				handler.sendMessage(msg);
			}
		}, bookIds);

		// BehaviorEvent 书籍下载
		BehaviorEvent event = new BehaviorEvent();
		event.setBook_id(mBookInfo.getBook_id());
		BackStatisticsManager.getInstance().sendStatistics("7", event);

		AnalyticsEvents.onEvent(mContext, "Y_Bookshop_Book", "书籍下载");
		if (mBookInfo.getPay_mode().equals("1")) {
			AnalyticsEvents.onEvent(mContext, "Y_Book_Free", "免费图书下载");
		}
		// Category ids 1 to 4 each log their own download event; other ids log nothing.
		if (!TextUtils.isEmpty(mBookInfo.getCategory_id())) {
			switch (Integer.parseInt(mBookInfo.getCategory_id())) {
			case 1:
				AnalyticsEvents.onEvent(mContext, "Y_Book_XS", "小说下载");
				break;
			case 2:
				AnalyticsEvents.onEvent(mContext, "Y_Book_JG", "经管下载");
				break;
			case 3:
				AnalyticsEvents.onEvent(mContext, "Y_Book_SH", "生活下载");
				break;
			case 4:
				AnalyticsEvents.onEvent(mContext, "Y_Book_SK", "社科下载");
				break;
			default:
				break;
			}
		}
		switch (comeFromPosition) {
		case 21:
			AnalyticsEvents.onEvent(mContext, "Y_Month_Popular", "推荐位书籍下载");
			AnalyticsEvents.onEvent(mContext, "Y_Month_Center", "包月专区内书籍下载");
			break;
		case 22:
			AnalyticsEvents.onEvent(mContext, "Y_Month_Recommend", "推荐位书籍下载");
			AnalyticsEvents.onEvent(mContext, "Y_Month_Center", "包月专区内书籍下载");
			break;
		case 23:
			AnalyticsEvents.onEvent(mContext, "Y_Month_Newbook", "推荐位书籍下载");
			AnalyticsEvents.onEvent(mContext, "Y_Month_Center", "包月专区内书籍下载");
			break;
		case 25:
			AnalyticsEvents.onEvent(mContext, "Y_Month_Recommend", "热门推荐书籍下载");
			AnalyticsEvents.onEvent(mContext, "Y_Month_Center", "包月专区内书籍下载");
			break;
		case 26:
			AnalyticsEvents.onEvent(mContext, "Y_Month_Newbook", "新书速递书籍下载");
			AnalyticsEvents.onEvent(mContext, "Y_Month_Center", "包月专区内书籍下载");
			break;
		case 27:
			AnalyticsEvents.onEvent(mContext, "YCJ_Bao_BaoYueShuKu_Download", "包-包月书库内下载");
			AnalyticsEvents.onEvent(mContext, "Y_Month_Center", "包月专区内书籍下载");
			break;
		default:
			break;

		}
	}

	/**
	 * Opens the preview when the network is up or a downloaded copy exists on disk, then logs
	 * preview events. Otherwise it only shows a network toast.
	 */
	private void handlerFreeRead() {
		UserAccountManager userAccountManager = new UserAccountManager(this);
		boolean isLogin = userAccountManager.syncUserInfo();
		String userId = isLogin ? userAccountManager.userScore : "-1";
		// -1 means this user has no local record, and then no file path is checked.
		long bookId=BookDao.getInstance().getBookIdByDocumentAndUser(mBookInfo.getDocument_id(), userId);
		File bookPath=null;
		if(bookId!=-1l){
			bookPath=new File(CloudSettings.userDownloadDir+"/"+bookId);
		}
		// The condition groups as network available, or path set and file present.
		if (NetworkUtils.isNetworkAvailable(mContext)||(bookPath!=null)&&bookPath.exists()) {
			BookOpenHelper.openPreviewBook(mContext, mBookInfo, -1, "0");
			
			UserProfile p = DocinApplication.getInstance().getUserAccountInfo();
			// Monthly-mode books log a separate preview event for non-monthly users; other modes
			// log the general preview event.
			if ((Integer.valueOf(mBookInfo.getPay_mode()) == 6) && !(p != null && p.isMonth())) {
				AnalyticsEvents.onEvent(mContext, "Zhuan_WeiBaoYueYongHuShiDuDianji", "转_未包月用户试读点击");
			}
			if (Integer.valueOf(mBookInfo.getPay_mode())!=6){				
				AnalyticsEvents.onEvent(mContext, "Zhuan_ChuBanShuShiDuDianJi", "转_出版书试读点击");
			}
			AnalyticsEvents.onEvent(mContext, "Y_Bookshop_Book", "书籍试读");
			switch (comeFromPosition) {
			case 2: // 编辑推荐
				AnalyticsEvents.onEvent(mContext, "Y_Book_Editor_Recom", "编辑推荐试读");
				break;
			// Search-origin statistics are sent only when StatsConfig.enabled. The case then
			// continues into default, which does nothing.
			case 13:
				if(StatsConfig.enabled){
					BehaviorEvent behaviorEventsr = new BehaviorEvent();
					behaviorEventsr.setBook_id(mBookInfo.getBook_id());
					behaviorEventsr.setBook_type("1");
					BackStatisticsManager.getInstance().sendStatistics("15", behaviorEventsr);
					Logger2.debug("test","SearchResult-Publish-Preread");
				}
				
			default:
				break;
			}
			if (comeFromFar == 40) {
				AnalyticsEvents.onEvent(mContext, "Y_Push_Info", "打开后试读");
			}
			if (!TextUtils.isEmpty(mBookInfo.getCategory_id())) {
				switch (Integer.parseInt(mBookInfo.getCategory_id())) {
				case 1:
					AnalyticsEvents.onEvent(mContext, "Y_Book_XS", "小说试读");
					break;
				case 2:
					AnalyticsEvents.onEvent(mContext, "Y_Book_JG", "经管试读");
					break;
				case 3:
					AnalyticsEvents.onEvent(mContext, "Y_Book_SH", "生活试读");
					break;
				case 4:
					AnalyticsEvents.onEvent(mContext, "Y_Book_SK", "社科试读");
					break;
				default:
					break;
				}
			}

			BehaviorEvent event = new BehaviorEvent();
			event.setBook_id(mBookInfo.getBook_id());
			BackStatisticsManager.getInstance().sendStatistics("13", event); // 试读
		} else {
			ToastUtil.showToast("网络不给力，请检查网络设置");
		}
	}

	/**
	 * Requests timed-read permission for a logged-in user behind a loading dialog. A logged-out
	 * user goes to login with OPEN_READ_LOGIN_REQUEST_CODE, so onActivityResult can retry. Every
	 * result is posted to handler before any view is touched.
	 */
	private void handlerOpenRead(final boolean isLogin, final String userId) {
		AnalyticsEvents.onEvent(mContext, "Y_Open_Read", "畅读按钮点击");
		if (isLogin) {
			final LoadingDialog loadingDialog = new LoadingDialog(mContext, "准备畅读...");
			loadingDialog.show();
			netWorker.getReadPermission(new ProgressCallback() {

				@Override
				public void onError(String response) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							loadingDialog.dismiss();
							ToastUtil.showToast("获取信息失败，请重试。");
						}
					});
				}

				@Override
				public void onFinish(final int resultCode, long currentTime, long expiryStart, long expiryEnd,
						final BookInfo bookInfo) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// 1 grants timed reading, 2 only closes the dialog, 3 means the timed
							// read has expired, and 4 offers a monthly plan. Any other code just
							// closes the dialog.
							switch (resultCode) {
							case 1:
								loadingDialog.dismiss();
								// Marks the book as timed-read with order type 3 and copies
								// invoice, order date and expiry times into the local document, so
								// the reader opens with the granted period.
								mBookInfo.setFast_read(resultCode);
								mBookInfo.bookPropertyType=3;
								final PurchasedDocument document = bookInfo.getDocument();
								PurchasedDocument innerDocument = mBookInfo.getDocument();

								mBookInfo.setInvoice_id(document.invoiceid);
								mBookInfo.setOrder_date(document.order_date);
								innerDocument.expiry_start = document.expiry_start;
								innerDocument.expiry_end = document.expiry_end;
								innerDocument.current_time = document.current_time;
								final SharedPreferences settings = getSharedPreferences("Bookdetail", Context.MODE_PRIVATE);
								// The hint shows until the user picks the second button, which
								// stores openCDHint false in the Bookdetail preferences. Either
								// button then opens the book. The period is given in whole days,
								// rounded up by deltaTime.
								if (settings.getBoolean("openCDHint", true)) {
									String deltaTime = deltaTime(innerDocument.current_time, innerDocument.expiry_end);
									VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {

										@Override
										public void onOKBtn(Dialog dialog) {
											dialog.dismiss();
											BookOpenHelper.openBookFromInfo(mContext, mBookInfo);
										}

										@Override
										public void onCancelBtn(Dialog dialog) {
											dialog.dismiss();
											SharedPreferences.Editor editor = settings.edit();
											editor.putBoolean("openCDHint", false);
											editor.commit();
											BookOpenHelper.openBookFromInfo(mContext, mBookInfo);
										}
									}, BookDetailPublishActivity.this, "温馨提示", "你有" + deltaTime + "的时间畅读此书", "知道了", "不再提示");
								} else {
									BookOpenHelper.openBookFromInfo(mContext, mBookInfo);
								}
								tvFreeRead.setVisibility(View.GONE);
								break;
							case 2:
								loadingDialog.dismiss();
								break;
							case 3:
								loadingDialog.dismiss();
								ToastUtil.showToast("畅读已过期，请购买阅读。");
								break;
							case 4:
								// The loading dialog stays up until the monthly product list
								// arrives or the request fails.
								netWorker.getMonthList(new ListCallback() {

									@Override
									public void onFinish(final ArrayList<MonthlyProduct> productList) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												loadingDialog.dismiss();
												StatsConfig.pageSource=StatsConfig.PageSource.PPublishChangDu_BookDetailBtn;
												BuymonthDialog.showBuymonthDialog((Activity) mContext, productList,
														BuymonthDialog.BuyMonthDialogFrom.PublishBookDetailBtn);
											}
										});
									}

									@Override
									public void onError(String response) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												loadingDialog.dismiss();
												ToastUtil.showToast("获取信息失败，请重试。");
											}
										});
									}
								});
								break;
							default:
								loadingDialog.dismiss();
								break;
							}
						}
					});
				}
			}, userId, 1, mBookInfo.getBook_id());
		} else {
			ActivityTransition.startActivityForResultWithAnim(new Intent(mContext, PhoneLoginActivity.class), BookDetailPublishActivity.this, OPEN_READ_LOGIN_REQUEST_CODE);
		}
	}
	/**
	 * Uses the cached profile when present, otherwise the stored expiry times compared with
	 * System.currentTimeMillis. From preferences, the user counts as monthly only when expiryStart
	 * <= expiryCurrent <= now <= expiryEnd.
	 */
	private boolean isMonthUser(){
		boolean isMonthUser;
		UserProfile p = DocinApplication.getInstance().getUserAccountInfo();
		if(p != null){
			isMonthUser = p.isMonth();
		}else{
			UserPrefs userPrefs = DocinApplication.getInstance().getUserAccountInfoSpUtil();
			long currentSec = System.currentTimeMillis();
			long expiryCurrent = userPrefs.getExpiryCurrent();
			long expiryStart = userPrefs.getExpiryStart();
			long expiryEnd = userPrefs.getExpiryEnd();
			isMonthUser = (currentSec < expiryCurrent) || (currentSec > expiryEnd) || (expiryCurrent < expiryStart) ? false : true;
		}
		return isMonthUser;
	}
	
	/**
	 * Whole days from "from" to "to", rounded up and computed in float. Example: 36 hours
	 * (129,600,000 ms) gives 1.5, shown as 2 days. A span up to one day short of zero gives 0.
	 */
	private String deltaTime(long from, long to) {
		int days = (int) Math.ceil((to - from) * 1.0f / 86400000L);
		
		StringBuilder deltaTime = new StringBuilder();
		deltaTime.append("" + days);
		deltaTime.append("天");

		return deltaTime.toString();
	}

	/**
	 * Logged-out users go to login, and monthly books open the monthly products screen. Other
	 * books check the cached balance first: if the price exceeds usable vouchers plus coins, the
	 * recharge screen opens with the price and mUserCanUseVoucher. Otherwise, or when no profile
	 * is cached, a confirm dialog leads to purcharseBooks.
	 */
	private void handlerUserPurcharse() {
		final UserAccountManager userAccountManager = new UserAccountManager(mContext);
		if (userAccountManager.syncUserInfo()) {
			if(!(mBookInfo.getPay_mode().equals("6"))){
				if (mBookInfo.getCopyright_id().equals("51")) {
					AnalyticsEvents.onEvent(mContext, "转-中文在线出版书购买点击（包括试读中）", "转-中文在线出版书购买点击（包括试读中");
				}
				AnalyticsEvents.onEvent(mContext, "Zhuan_ChuBanGouMaiDianJi", "转_出版购买点击");
				AnalyticsEvents.onEvent(mContext, "Zhuan_ChuBanGouMaiDianJi_BaoKuoYuEBuZu", "转-出版购买点击（包括余额不足请充值的点击）");
				BehaviorEvent event = new BehaviorEvent();
				event.setBook_id(mBookInfo.getBook_id());
				event.setBook_type("1");
				BackStatisticsManager.getInstance().sendStatistics("23", event); // 购买点击
				UserProfile p = DocinApplication.getInstance().getUserAccountInfo();
				if (p != null) {
					int can_use_voucher = p.getVoucher() < mBookInfo.max_voucher ? p.getVoucher() : mBookInfo.max_voucher;
					can_use_voucher = mBookInfo.max_voucher == -1 ? p.getVoucher() : can_use_voucher;
					int docinMoney = p.getDocin_coin();
					BigDecimal bg = new BigDecimal(mBookInfo.getCurrent_price());
					// Special-price books are charged special_price, matching the label built in
					// changeBookState.
					if(Integer.parseInt(mBookInfo.getPay_mode())==7)	bg=new BigDecimal(mBookInfo.getSpecial_price());
					int price_integer = (int) (bg.multiply(new BigDecimal(100))).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
					// Example: price 1000 with 300 usable vouchers and 600 coins gives 1000 > 900,
					// so the recharge screen opens and no purchase request is sent.
					if (price_integer > can_use_voucher + docinMoney) {
						AnalyticsEvents.onEvent(mContext, "Zhuan_YuEBuZuQingChongZhiDianJi_Xin", "转-余额不足请充值点击*新");
						Intent intent = new Intent(mContext, RechargeListActivity.class);
						intent.putExtra("doc_pay_type", 2);
						intent.putExtra("book_price", price_integer);
						intent.putExtra("voucher_can_use", mUserCanUseVoucher);
						ActivityTransition.startActivityAnimated(intent, BookDetailPublishActivity.this);
						return;
					} else {
						AnalyticsEvents.onEvent(mContext, "Zhuan_YuEZuYongHuGouMaiDianJi", "转_余额足用户购买点击");
					}
				}
				AnalyticsEvents.onEvent(mContext, "YCJ_Chu_ChuBan_Confirm_Purchase_Load", "出-出版书确认购买页载入");
				VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
					
					@Override
					public void onOKBtn(Dialog dialog) {
						AnalyticsEvents.onEvent(mContext, "Zhuan_ChuBanQueRenGouMai", "转_出版确认购买");
						if (mBookInfo.getCopyright_id().equals("51")) {
							AnalyticsEvents.onEvent(mContext, "转-中文在线出版书确认购买", "转-中文在线出版书确认购买");
						}
						BehaviorEvent event = new BehaviorEvent();
						event.setBook_id(mBookInfo.getBook_id());
						BackStatisticsManager.getInstance().sendStatistics("5", event); // 确认购买 
						dialog.dismiss();
						// The progress dialog opened here is closed by closeDialog at the start of
						// handleMessage, whichever result arrives.
						showDialog();
						String uid = userAccountManager.userAddress;
						ArrayList<String> bookIds = new ArrayList<String>();
						bookIds.add(mBookInfo.getBook_id());
						purcharseBooks(uid, bookIds);
					}
					
					@Override
					public void onCancelBtn(Dialog dialog) {
						dialog.dismiss();
					}
				}, (Activity) mContext, "书籍购买提示", "请确认是否购买本书？", "确定", "取消");
			}else {
				Intent intent = new Intent(mContext, MonthProductsActivity.class);
				AnalyticsEvents.onEvent(BookDetailPublishActivity.this, "Zhuan_WeiBaoYueYongHuDeBaoYueXiaZaiDianJi", "转_未包月用户的包月下载点击");
				StatsConfig.pageSource=StatsConfig.PageSource.BaoYue_BaoYueDetail;
				intent.putExtra("MonthProductsActivityComeForm", "From_BaoYueXiaZai");
				ActivityTransition.startActivityAnimated(intent, (Activity) mContext);
			}
		} else {
			Intent intent = new Intent(mContext, PhoneLoginActivity.class);
			ActivityTransition.startActivityWithAnim(intent, BookDetailPublishActivity.this);
		}
	}
	/**
	 * Uses the cached profile when present. Otherwise it loads the profile from the server with
	 * the user id, or an empty id when logged out, and continues on the main thread. A failed load
	 * only shows a toast.
	 */
	private void handlePlusVip(){
		UserAccountManager userAccountManager = new UserAccountManager(AppContext.getContext());
		String uid="";
		if(userAccountManager.syncUserInfo())	
			uid=userAccountManager.userAddress;
		UserProfile p = DocinApplication.getInstance().getUserAccountInfo();
		if(p!=null)
			handlePlusVipClick(p);
		else
			netWorker.loadAccountInfo(new SummaryCallback() {
				@Override
				public void onError(final String message) {
					AppContext.runOnMainThread(new Runnable() {
						public void run() {
							ToastUtil.showToast("获取用户信息失败");
						}
					});
				}

				@Override
				public void onFinish(final UserProfile defin) {
					AppContext.runOnMainThread(new Runnable() {
						public void run() {
							handlePlusVipClick(defin);
						}
					});
				}
			}, uid);
	}
	/**
	 * Monthly or Plus VIP members download directly; everyone else is sent to the Plus VIP
	 * products screen.
	 */
	private void handlePlusVipClick(UserProfile defin) {
		if (defin.isPlusVip() || defin.isMonth()) {
			AnalyticsEvents.onEvent(mContext, "Y_PlusVip_BookArea_Book_Download", "Plus图书专区-书籍下载-推荐位+进入专区后的书籍");
			handlerBookDownload();
		} else {
			AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Buy_Enter_BookArea_FreeDownload_Click_NOT_OPENED",
					"Plus开通入口-图书专区内免费下载点击-开通前");
			Intent intent = new Intent(mContext, PlusVipProductsActivity.class);
			ActivityTransition.startActivityAnimated(intent, (Activity) mContext);
		}
	}

	/**
	 * prepareForUI must run before prepareForData, which writes to title and btnShare.
	 */
	@Override
	public void initView() {
		ActivityStyler.apply(this);

		prepareForUI();
		prepareForData();
	}

	/**
	 * Request code that lets onActivityResult resume timed reading after login.
	 */
	private static final int OPEN_READ_LOGIN_REQUEST_CODE = 1;
	/**
	 * Toast text for any collect or order failure during download.
	 */
	private String downloadMsg = "下载失败，请检查网络设置";

	/**
	 * Fills the page from mBookInfo and mBookDetailInfo after a successful load. It then
	 * recomputes the button through changeBookState and logs category and balance events.
	 */
	private void prepareFillData() {
		ImageLoader.getInstance().displayImage(mBookInfo.getCover_url(), bookCover, ImageOptions.bannerOptions);
		bookTitle.setText(mBookInfo.getTitle());
		bookAuthor.setText("作者：" + mBookInfo.getAuthor());
		bookSize.setText("大小：" + TextFormatUtils.formatFileSize(mBookInfo.getFile_size(), 2));

		tvOriginalPrice.setText(TextFormatUtils.formatDouble(mBookInfo.getOriginal_price(), 2) + "元");
		tvDocinMoney.setText(TextFormatUtils.formatDouble(mBookInfo.getCurrent_price(), 2) + "元");
		tvLimitPrice.setText("限时" + TextFormatUtils.formatDouble(mBookInfo.getSpecial_price(), 2) + "元");

		// The summary starts at up to 20 lines with its toggle hidden.
		tvSummary.setMaxLines(20);
		tvSummary.setText(mBookDetailInfo.getSummary());
		tvAllSummary.setVisibility(View.GONE);
		fillDataForAlwaysLook();

		tvCopyrightAgent.setText("版权  " + mBookInfo.getCopyright());

		if (TextUtils.isEmpty(mBookInfo.getISBN())) {
			tvBookISBN.setVisibility(View.GONE);
		} else {
			tvBookISBN.setText("书号  " + mBookInfo.getISBN());
		}

		// Dates are parsed and reformatted as year-month-day. Parsing reads from the start of the
		// string and ignores trailing text, and a value that fails to parse leaves only the label
		// prefix.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			tvPublishDate.setText("出版  " + dateFormat.format(dateFormat.parse(mBookInfo.getPublish_date())));
		} catch (ParseException e) {
			tvPublishDate.setText("出版  ");
		}

		try {
			tvUpdateDate.setText("更新  " + dateFormat.format(dateFormat.parse(mBookInfo.getDatetime())));
		} catch (ParseException e) {
			tvUpdateDate.setText("更新  ");
		}

		changeBookState(DocinApplication.getInstance().getUserAccountInfo());
		if (!TextUtils.isEmpty(mBookInfo.getCategory_id())) {
			switch (Integer.parseInt(mBookInfo.getCategory_id())) {
			case 1:
				AnalyticsEvents.onEvent(mContext, "Y_Book_XS", "小说点击");
				break;
			case 2:
				AnalyticsEvents.onEvent(mContext, "Y_Book_JG", "经管点击");
				break;
			case 3:
				AnalyticsEvents.onEvent(mContext, "Y_Book_SH", "生活点击");
				break;
			case 4:
				AnalyticsEvents.onEvent(mContext, "Y_Book_SK", "社科点击");
				break;
			default:
				break;
			}
		}
		// Balance analytics only. Any exception here is swallowed, so the auto-preview below still
		// runs. Free and monthly books log nothing.
		try{
			UserAccountManager userAccountManager = new UserAccountManager(mContext);
			UserProfile p = DocinApplication.getInstance().getUserAccountInfo();
			int price_integer = (int) (new BigDecimal(mBookInfo.getCurrent_price()).multiply(new BigDecimal(100)))
					.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
			if(!mBookInfo.getPay_mode().equals("6") && !mBookInfo.getPay_mode().equals("1")){
				if (userAccountManager.syncUserInfo() && p != null  && mBookInfo.isUser_voucher()) {
					int can_use_voucher = p.getVoucher() < mBookInfo.max_voucher ? p.getVoucher() : mBookInfo.max_voucher;
					can_use_voucher = mBookInfo.max_voucher == -1 ? p.getVoucher() : can_use_voucher;
					int docinMoney = p.getDocin_coin();
					if((can_use_voucher + docinMoney) >= price_integer){
						AnalyticsEvents.onEvent(mContext, "Zhuan_YuEZuYongHuChuBanShuDianJi_Xin", "转-余额足用户出版书点击*新");
					}else{
						AnalyticsEvents.onEvent(mContext, "Zhuan_YuEBuZuYongHuChuBanShuDianJi_Xin", "转-余额不足用户出版书点击*新");
					}
				}else {
					AnalyticsEvents.onEvent(mContext, "Zhuan_YuEBuZuYongHuChuBanShuDianJi_Xin", "转-余额不足用户出版书点击*新");
				}
			}
		}catch(Exception e){
		}

		// Opens the preview once when the page was launched with ACTION_TAG 1. Resetting to -1
		// stops reloads on resume from repeating it.
		if (openInAction == 1) {
			tvFreeRead.performClick();
			openInAction = -1;
		}
	}

	/**
	 * Width in pixels of the view's text as drawn by a fresh Paint with only the text size copied;
	 * the view's typeface and other style settings are not applied.
	 */
	private float measureTextLength(TextView textview) {
		Paint textPaint;
		textPaint = new Paint();
		textPaint.setTextSize(textview.getTextSize());
		return textPaint.measureText("" + textview.getText());
	}

	/**
	 * Created on the main thread, so every message and posted runnable runs there. Each message
	 * first calls closeDialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			closeDialog();
			switch (msg.what) {
			// Codes 110 and 211 reload the page; 211 first marks the cached profile as monthly.
			case 110:
				refreshData();
				break;
			case 211:
				DocinApplication.getInstance().getUserAccountInfo().setMonth(true);
				refreshData();
				break;
			// Countdown tick. While the limit time is still ahead, it updates units and digits and
			// schedules the next tick. Once the time passes, it drops pending ticks and reloads
			// after two seconds, so the page shows the price after the offer.
			case COUNT_DOWN_MSG:
				BookInfo currentBookInfo = (BookInfo) msg.obj;
				if (currentBookInfo != null && tvLimitTime != null) {
					if (currentBookInfo.getLimit_time() - System.currentTimeMillis() >= 0) {
						changeLimiteType(currentBookInfo.getLimit_time());
						String[] result = TextFormatUtils.splitCountdown(currentBookInfo.getLimit_time());
						tvLimitFirstTime.setText(result[0]);
						tvLimitSecondTime.setText(result[1]);
						tvLimitThirdTime.setText(result[2]);
						
						bookLimitCountDown(currentBookInfo);
					} else {
						handler.removeMessages(COUNT_DOWN_MSG);
						handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								refreshData();
							}}, 2000);
						
					}
				}
				break;
			case SUCCESS:
				// Sharing needs mBookInfo, so it is enabled only now.
				btnShare.setClickable(true);
				
				// Source-page analytics fire once per page instance and only for non-free books.
				if(firstSuccessLoad && mBookInfo!=null && !mBookInfo.getPay_mode().equals("1")){
					firstSuccessLoad = false;
					StatsConfig.TabType type = StatsConfig.service;
					StatsConfig.ModuleSource ms = StatsConfig.module;
					if (type != null) {
						if (ms != null) {
							if (type == StatsConfig.TabType.BOOKSHOP) {
								switch (ms) {
								case BoutiqueP:
									AnalyticsEvents.onEvent(mContext, "Y_Eachpage_Click", "精选页出版书点击");
									break;
								case PublishP:
									AnalyticsEvents.onEvent(mContext, "Y_Eachpage_Click", "出版页书点击");
									break;
								case OriginalP:
									AnalyticsEvents.onEvent(mContext, "Y_Eachpage_Click", "原创页书点击");
									break;
								case CategoryP:
			                        AnalyticsEvents.onEvent(mContext, "Y_Eachpage_Click", "分类页出版书点击");
									break;
								case SearchP:
			                        AnalyticsEvents.onEvent(mContext, "Y_Eachpage_Click", "搜索页出版书点击");
									break;
								default:
									break;
								}
							}
						}
					}
					if(comeFromPosition==13 && StatsConfig.enabled)
						AnalyticsEvents.onEvent(mContext, "Y_Eachpage_Click", "仅限搜索出的出版书点击");
				}
				
				if(mBookInfo!=null) {
					if(Integer.valueOf(mBookInfo.getPay_mode())==6){
						UserProfile p = DocinApplication.getInstance().getUserAccountInfo();
						if ((p == null || !p.isMonth())) {
							AnalyticsEvents.onEvent(getApplicationContext(), "Zhuan_WeiBaoYueYongHuDeShuJiDianJi", "转_未包月用户的书籍点击");
						}
					}else if (!mBookInfo.getPay_mode().equals("1")) {
						AnalyticsEvents.onEvent(getApplicationContext(), "Zhuan_ChuBanShuDianJi", "转_出版书点击");
					}
					if (mBookInfo.getCopyright_id().equals("51")) {
						AnalyticsEvents.onEvent(getApplicationContext(), "转-中文在线出版书点击", "转-中文在线出版书点击");
					}
				}
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.VISIBLE);
				// 注册下载消息通知和下载完成的更新通知
				DocinApplication.getInstance().mBookDownloadManager.registerListener("" + String.valueOf(this), BookDetailPublishActivity.this);
				prepareFillData();
				break;
			case ERROR:
				progress.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;
			case PURCHARSE_SUCCESS:
				// Purchase status: 1 bought, 4 already owned, 2 balance too low, 3 failed. Other
				// values change nothing.
				int pages = purcharseResponse.getStatus();
				switch (pages) {
				case 1: { // 购买
					ToastUtil.showToast("购买成功");
					tvFreeRead.setVisibility(View.GONE);
					tvOpenRead.setVisibility(View.GONE);
					tvPurchase.setText("下载");
					// The order id of the first returned book is kept on mBookInfo for the shelf
					// record and the download.
					mBookInfo.setOrder_id(purcharseResponse.getBooks().get(0).getOrder_id());
					mBookInfo.setPay(true);
					purcharseClickEvent = PurchaseAction.DOWNLOAD;

					// Broadcasts the recharge action with the success value, so listeners can
					// refresh balances; this page's own rechargeReceiver is one of them.
					Intent intent = new Intent(UserRechargeBroadcastReceiver.rechargeAction);
					intent.putExtra(UserRechargeBroadcastReceiver.keyExtra, UserRechargeBroadcastReceiver.rechargeSuccessValue);
					sendBroadcast(intent);

					// The shelf entry is updated before changeBookState recomputes the button from
					// the new paid flag.
					handlerBookPropertyBaseOnFastReadAfterPurchased();
					changeBookState(DocinApplication.getInstance().getUserAccountInfo());
					AnalyticsEvents.onEvent(mContext, "Y_Purcharse_Success", "出版书籍终极页购买");
					AnalyticsEvents.onEvent(mContext, "Zhuan_ChuBanGouMaiChengGong", "转_出版购买成功");
					if (mBookInfo.getCopyright_id().equals("51")) {
						AnalyticsEvents.onEvent(mContext, "转-中文在线出版书购买成功", "转-中文在线出版书购买成功");
					}
					// From here on the branch only logs analytics. come_from, come_from_push,
					// come_from_noway and the stats module pick which events fire.
					switch (comeFromPosition) {
					case 1: // 专题
						AnalyticsEvents.onEvent(mContext, "Y_Book_Subject", "专题内购买成功");
						AnalyticsEvents.onEvent(mContext, "Y_Book_Subject_Buy", mBookInfo.getTitle()
								+ "_" + mBookInfo.getDocument_id() + "_"
								+ mBookInfo.getBook_id());
						BehaviorEvent event = new BehaviorEvent();
						event.setBook_id(mBookInfo.getBook_id());
						event.setLocal_book(mBookInfo.getTitle());
						event.setDocument_id(mBookInfo.getDocument_id());
						event.setBook_type(mBookInfo.getBook_type());
						event.setSubject_id(subjectId);
						if (TextUtils.equals(subjectType, "100")) {
							BackStatisticsManager.getInstance().sendStatistics("26", event); // 购买分类专题书
						} else {
							BackStatisticsManager.getInstance().sendStatistics("20", event); // 购买专题书
						}
						break;
					case 6:
						AnalyticsEvents.onEvent(mContext, "Y_Book_New_Putaway", "最新上架出版社购买成功");
						break;
					case 4:
						AnalyticsEvents.onEvent(mContext, "Y_Book_Everyone_Look", "大家都在看出版社购买成功");
						break;
					case 3:
						AnalyticsEvents.onEvent(mContext, "Y_Book_Sell_Well", "畅销图书购买成功");
						break;
					case 2:
						AnalyticsEvents.onEvent(mContext, "Y_Book_Editor_Recom", "编辑推荐图书购买成功");
						break;
					case S_PUBLISH_XS:
						switch (publishHotOrNew) {
						case 31:
							AnalyticsEvents.onEvent(mContext, "Y_Book_XS", "小说热门中购买");
							break;
						case 30:
							AnalyticsEvents.onEvent(mContext, "Y_Book_XS", "小说最新中购买");
							break;
						default:
							break;
						}
						break;
					case S_PUBLISH_JG:
						switch (publishHotOrNew) {
						case 31:
							AnalyticsEvents.onEvent(mContext, "Y_Book_JG", "经管热门中购买");
							break;
						case 30:
							AnalyticsEvents.onEvent(mContext, "Y_Book_JG", "经管最新中购买");
							break;
						default:
							break;
						}
						break;
					case S_PUBLISH_SH:
						switch (publishHotOrNew) {
						case 31:
							AnalyticsEvents.onEvent(mContext, "Y_Book_SH", "生活热门中购买");
							break;
						case 30:
							AnalyticsEvents.onEvent(mContext, "Y_Book_SH", "生活最新中购买");
							break;
						default:
							break;
						}
						break;
					case S_PUBLISH_SK:
						switch (publishHotOrNew) {
						case 31:
							AnalyticsEvents.onEvent(mContext, "Y_Book_SK", "社科热门中购买");
							break;
						case 30:
							AnalyticsEvents.onEvent(mContext, "Y_Book_SK", "社科最新中购买");
							break;
						default:
							break;
						}
						break;
					case 19:
						AnalyticsEvents.onEvent(mContext, "Y_Publish_BuyBook", "出版大图内购买");
						break;
					case 51:
						AnalyticsEvents.onEvent(mContext, "Y_Publish_BuyBook", "中图内购买");
						break;
					case 52:
						if (!TextUtils.isEmpty(mBookInfo.getCategory_id())) {
							switch (Integer.parseInt(mBookInfo.getCategory_id())) {
								case 1:
									AnalyticsEvents.onEvent(mContext, "Y_Publish_BuyBook",  "小说推荐位购买");
									break;
								case 2:
									AnalyticsEvents.onEvent(mContext, "Y_Publish_BuyBook", "经管推荐位购买");
									break;
								case 3:
									AnalyticsEvents.onEvent(mContext, "Y_Publish_BuyBook", "生活推荐位购买");
									break;
								case 4:
									AnalyticsEvents.onEvent(mContext, "Y_Publish_BuyBook", "社科推荐位购买");
									break;
							}
						}
						break;
					case 53:
						AnalyticsEvents.onEvent(mContext, "Y_Publish_BuyBook", "编辑推荐推荐位购买");
						break;
					case 13:
						if(StatsConfig.enabled){
							BehaviorEvent behaviorEventsr = new BehaviorEvent();
							behaviorEventsr.setBook_id(mBookInfo.getBook_id());
							behaviorEventsr.setBook_type("1");
							BackStatisticsManager.getInstance().sendStatistics("16", behaviorEventsr);
							Logger2.debug("test","SearchResult-Publish-Buy");
							AnalyticsEvents.onEvent(mContext, "Y_Publish_Buyway", "仅限搜索出的书籍购买");
						}
						break;
					default:
						break;
					}

					switch (comeFromFar) {
					case 40:
						AnalyticsEvents.onEvent(mContext, "Y_Push_Info", "打开后购买");
						break;
					case 41:
						AnalyticsEvents.onEvent(mContext, "Y_Shudan_Recom", "荐书单专题内购买");
						break;
					default:
						break;
					}

					switch (comeFromNoway) {
					case 50:
						AnalyticsEvents.onEvent(mContext,  "Y_Publish_BuyBook", "出版大图内购买");
						break;
					case 51:
						AnalyticsEvents.onEvent(mContext,  "Y_Publish_BuyBook", "中图内购买");
						break;
					default:
						break;
					}
					if (StatsConfig.service != null && StatsConfig.module != null
							&& StatsConfig.service == StatsConfig.TabType.BOOKSHOP) {
						switch (StatsConfig.module) {
						case PublishP:
							AnalyticsEvents.onEvent(mContext, "Y_Publish_Buyway", "出版页购买");
							AnalyticsEvents.onEvent(mContext, "Y_Publish_Buyway", "非搜索页书籍购买");
							break;
						case CategoryP:
							AnalyticsEvents.onEvent(mContext, "Y_Publish_Buyway", "分类页购买");
							AnalyticsEvents.onEvent(mContext, "Y_Publish_Buyway", "非搜索页书籍购买");
							break;
						case SearchP:
							AnalyticsEvents.onEvent(mContext, "Y_Publish_Buyway", "搜索页书籍购买");
							break;
						case BoutiqueP:
							AnalyticsEvents.onEvent(mContext, "Y_Publish_Buyway", "精选页购买");
							AnalyticsEvents.onEvent(mContext, "Y_Publish_Buyway", "非搜索页书籍购买");
							break;
						default:
							break;
						}
					}
				}
					break;
				case 4: {// 重复购买
					ToastUtil.showToast("您已购买过此书");
					tvFreeRead.setVisibility(View.GONE);
					tvOpenRead.setVisibility(View.GONE);
					tvPurchase.setText("下载");
					// Unlike status 1, the paid flag and the shelf entry are left as they were;
					// only the button and order id change.
					mBookInfo.setOrder_id(purcharseResponse.getBooks().get(0).getOrder_id());
					purcharseClickEvent = PurchaseAction.DOWNLOAD;
				}
					break;
				case 2: { // 余额不足
					ToastUtil.showToast("余额不足，请先充值");
					Intent intent = new Intent(mContext, RechargeListActivity.class);
					ActivityTransition.startActivityWithAnim(intent, BookDetailPublishActivity.this);
					AnalyticsEvents.onEvent(BookDetailPublishActivity.this, "Y_Bookshop_Recharge", "书籍中充值点击");
					StatsConfig.pageSource = StatsConfig.PageSource.PPublishDetail;
				}
					break;
				case 3: { // 购买失败
					ToastUtil.showToast("购买失败，请重新购买");
				}
					break;
				default:
					break;
				}

				break;
			case PURCHARSE_ERROR:
				ToastUtil.showToast("购买失败");
				break;
			case COLLECT_SUCCESS:
				// Non-magazines join the shelf at once. Magazines (pay mode 4) need an order
				// through buyBooks first, which requires login, and join the shelf when the order
				// returns.
				if (!mBookInfo.getPay_mode().equals("4")) {
					purcharseClickEvent = PurchaseAction.DOWNLOADING;
					mBookInfo.bookState = BookInfo.BookState.DOWNLOADING;
					tvPurchase.setText("准备下载");
					// addOrderedBook returns the new shelf entry, which is then handed to the
					// storage permission request.
					BookMetaInfo path = BookShelfHelper.addOrderedBook(mBookInfo);
					BookShelfHelper.requestStoragePermission(path);
				} else {
					UserAccountManager userAccountManager = new UserAccountManager(mContext);
					if (userAccountManager.syncUserInfo()) {
						String uid = userAccountManager.userAddress;
						ArrayList<String> bookIds = new ArrayList<String>();
						bookIds.add(mBookInfo.getBook_id());
						purcharseClickEvent = PurchaseAction.DOWNLOADING;
						mBookInfo.bookState = BookInfo.BookState.DOWNLOADING;
						tvPurchase.setText("准备下载");
						netWorker.buyBooks(new HeaderCallback() {
							@Override
							public void onFinish(final AccountInfo response) {
								// runOnUiThread keeps the shelf and view work on the main thread
								// whatever thread the callback uses.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mBookInfo.setOrder_id(response.getBooks().get(0).getOrder_id());
										BookMetaInfo path = BookShelfHelper.addOrderedBook(mBookInfo);
										BookShelfHelper.requestStoragePermission(path);
									}
								});
							}

							@Override
							public void onError(String response) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ToastUtil.showToast(downloadMsg);
										purcharseClickEvent = PurchaseAction.DOWNLOAD;
										mBookInfo.bookState = BookInfo.BookState.UNDOWNLOADED;
										tvPurchase.setText("下载");
									}
								});
							}
						}, uid, bookIds);
					} else {
						Intent intent = new Intent(mContext, PhoneLoginActivity.class);
						ActivityTransition.startActivityWithAnim(intent, BookDetailPublishActivity.this);
					}
				}
				break;
			// Restores the download action so the user can retry.
			case COLLECT_ERROR:
				ToastUtil.showToast(downloadMsg);
				purcharseClickEvent = PurchaseAction.DOWNLOAD;
				tvPurchase.setText("下载");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case OPEN_READ_LOGIN_REQUEST_CODE:
			UserAccountManager userAccountManager = new UserAccountManager(mContext);
			boolean isLogin = userAccountManager.syncUserInfo();
			if (isLogin && !isMonthUser()) {
				handlerOpenRead(true, userAccountManager.userAddress);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Undoes each registration made by this page: both receivers, the handler queue (which also
	 * stops the countdown and any delayed reload) and the download listener.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		StatsConfig.pageSource = StatsConfig.PageSource.Other;
		unregisterReceiver(loginReceiver);
		unregisterReceiver(rechargeReceiver);
		handler.removeCallbacksAndMessages(null);
		// The download listener was registered under the handler's string form.
		DocinApplication.getInstance().mBookDownloadManager.unregisterListener(String.valueOf(handler), this);

	}

	public void onUnZip(String arg0) {

	}

	/**
	 * Events for other books are ignored by comparing the id with the invoice id stored by
	 * collectBooks or timed reading. The view update is posted to the main thread.
	 */
	@Override
	public void onPrepareToDownload(String downloadId) {
		if (TextUtils.equals(mBookInfo.getInvoice_id(), downloadId)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					purcharseClickEvent = PurchaseAction.DOWNLOADING;
					mBookInfo.bookState = BookInfo.BookState.DOWNLOADING;
					tvPurchase.setText("正在下载");
				}
			});
		}

	}

	/**
	 * Shows the raw progress value with a percent sign; 42 becomes 42%.
	 */
	@Override
	public void onDownload(String downloadId, final int progress) {
		Logger2.debug("publishdownload", "downloadId=" + downloadId + ", progress=" + progress);
		if (TextUtils.equals(mBookInfo.getInvoice_id(), downloadId)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tvPurchase.setText(progress + "%");
				}
			});
		}
	}

	/**
	 * A finished download for this book switches the button to read.
	 */
	@Override
	public void onDownloadFinish(String downloadId, String filePath) {
		if (TextUtils.equals(mBookInfo.getInvoice_id(), downloadId)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					purcharseClickEvent = PurchaseAction.READ;
					mBookInfo.bookState = BookInfo.BookState.DOWNLOADED;
					tvPurchase.setText("阅读");
				}
			});
		}
	}

	/**
	 * Paused downloads leave the button showing the last progress.
	 */
	@Override
	public void onDownloadPause(String downloadId, int progress) {
	}

	/**
	 * A failed download returns to the download action so the user can retry. The fail reason is
	 * not shown.
	 */
	@Override
	public void onDownloadFail(String downloadId, DownloadListener.DownloadFailReason failReason) {
		if (TextUtils.equals(mBookInfo.getInvoice_id(), downloadId)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mBookInfo.bookState = BookInfo.BookState.UNDOWNLOADED;
					purcharseClickEvent = PurchaseAction.DOWNLOAD;
					tvPurchase.setText("下载");
				}
			});
		}
	}

	/**
	 * Adding to the task list changes nothing here; onPrepareToDownload updates the button
	 * instead.
	 */
	@Override
	public void onAddToTasks(String downloadId) {
	}

}
