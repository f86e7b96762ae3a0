/*
 * Shows the detail screen for one bookstore title. It fetches the book's detail and basic info by
 * id, then fills the cover, price, summary and a rotating set of three related books. Each network
 * callback fills a Message obtained before the request and posts it to the shared handler, which
 * makes every view change on the main thread. Only the handler's SUCCESS branch fills the page and
 * registers this activity as a download listener. onCreate must bind views and set up the context,
 * id and network worker before refreshData sends the request. The purchase button and the
 * free-preview button each follow a click-state enum, and both also share mBookInfo.bookState,
 * which the download callbacks update by matching the download id against the preview or full
 * document id.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.broadcast.LoginSuccessBroadcastReceiver;
import com.pelvetor.bookshop.broadcast.RechrgeResultBroadcastReceiver;
import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.bookshop.commtools.ActivityTools;
import app.common.util.TextFormatUtils;
import com.pelvetor.bookshop.commtools.DialogTools;
import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.BookDetail;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.bookshop.entity.BookInfo.BookState;
import com.pelvetor.bookshop.entity.PurcharseBookResponse;
import com.pelvetor.bookshop.entity.UserAccountInfo;
import com.pelvetor.bookshop.view.Bookshop_ProgressDialog_Hint;
import com.pelvetor.bookstore.fragment.DocinStoreCollection;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.DocinCloudListInfo;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.CustomToast;
import com.pelvetor.controller.DocinCenter;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.downloadn.BookDownloadListener;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.statistics.BackStatisticsManmager;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the click listener for every bound control and as the download listener for both preview
 * and full-book downloads of the shown title.
 */
public class BSBookDetailActivity extends BookshopBaseActivity implements
		View.OnClickListener, BookDownloadListener {

	private ImageView leftButton;
	private TextView title;

	private ImageView bookCover;
	private TextView bookTitle;
	private TextView bookAuthor;
	private TextView bookSize;

	/**
	 * Hidden for pay mode 1 and shown for modes 2, 3 and 4 by changeBookState.
	 */
	private LinearLayout llPriceLayout;
	private TextView tvOriginalPrice;
	private TextView tvDocinMoney;
	private TextView tvDiscount;

	/**
	 * Main action button; its text and the meaning of a click both follow purcharseClickEvent.
	 */
	private TextView tvPurchase;
	private TextView tvFreeRead;
	private LinearLayout llCollection;
	private LinearLayout llShare;

	private TextView tvSummary;
	private TextView tvAllSummary;
	private TextView tvLookCatalogue;

	// 随机浏览第一本书
	private LinearLayout aLookbooks1;
	private ImageView ivCover1;
	private TextView tvTitle1;
	private TextView tvAuthor1;
	// 随机浏览第二本书
	private LinearLayout aLookbooks2;
	private ImageView ivCover2;
	private TextView tvTitle2;
	// 随机浏览第三本书
	private LinearLayout aLookbooks3;
	private ImageView ivCover3;
	private TextView tvTitle3;
	private TextView tvAuthor2;
	private TextView tvAuthor3;

	private ImageView ivChangeNext;
	private TextView tvChangeNext;

	/**
	 * Loading panel, switched together with svMainContent and llBaseNetStatus by refreshData, the
	 * reload click and the handler.
	 */
	private LinearLayout progress;
	private ScrollView svMainContent;

	private LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;

	/**
	 * One 500 ms full turn, replayed on the change-next icon each time the user asks for another
	 * batch.
	 */
	private RotateAnimation rotateAnimation;

	private Context mContext;

	/**
	 * Shown only after the purchase confirmation. The handler dismisses it on every message,
	 * whatever its what code.
	 */
	private Bookshop_ProgressDialog_Hint loadingDialog;

	private BSNetWoker netWorker;

	/**
	 * Both detail objects are set together in the detail callback before SUCCESS is posted, so
	 * they stay null until the first successful load.
	 */
	private BookDetail mBookDetailInfo;// 书籍详情信息
	private BookInfo mBookInfo;// 书籍普通信息
	/**
	 * Left empty when the intent lacks the extra, and sent unchanged to the detail request.
	 */
	private String bookId;// 书籍id

	/**
	 * Intent extra keys and source values. The source string only decides which analytics events
	 * fire.
	 */
	public static final String COME_FROM = "come_from";
	public static final String FREE_BOOKS = "free_books";
	public static final String EDITOR_RECOMM = "editor_recommend";
	public static final String BOOK_SUBJECT = "book_subject";
	public static final String BOOK_XS = "book_xs";
	public static final String BOOK_JG = "book_jg";
	public static final String BOOK_SH = "book_sh";
	public static final String BOOK_SK = "book_sk";
	/**
	 * Set to an empty string when the extra is absent, so the many equals calls on it never see
	 * null.
	 */
	private String comeFromForStatistics;
	public static final String SEARCH_LIST = "search_list";// 搜索页面
	public static final String BOOK_ID_TAG = "book_id";

	private LoginSuccessBroadcastReceiver loginSuccessReceiver;

	/**
	 * Written by the purchase callback just before PURCHARSE_SUCCESS is sent, and read only in
	 * that handler branch.
	 */
	private PurcharseBookResponse purcharseResponse;

	/**
	 * What codes for handler messages. The handler also acts on 110, which has no named constant
	 * here.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	private final int PURCHARSE_SUCCESS = 3;
	private final int PURCHARSE_ERROR = 4;
	private final int COLLECT_SUCCESS = 5;
	private final int COLLECT_ERROR = 6;
	/**
	 * Starts at 1 so that the first related-books fill uses offset 0; each fill then adds 1.
	 */
	private int refreshCount = 1;

	/**
	 * Indexes into the related list for the three books now on screen, read by the click handlers
	 * of the three slots.
	 */
	private int firstPosition = 0;
	private int secondPosition = 1;
	private int thirdPosition = 2;

	/**
	 * Flipped on each summary-toggle click; true selects the 20-line, arrow-up branch.
	 */
	private boolean isExpandSummary = false;

	// 默认为购买
	private PurcharseClickEvent purcharseClickEvent = PurcharseClickEvent.PURCHARSE;
	// 默认为下载
	private FreeReadClickEvent freeReadClickEvent = FreeReadClickEvent.DOWNLOAD;

	/**
	 * Built with the no-argument constructor while the activity is being created, so it is bound
	 * to the main thread's Looper and every network result becomes view work here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so detail loads, purchase results and collect results all
			// close the purchase spinner.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.VISIBLE);

				// Inside this anonymous Handler, this refers to the handler itself, so the key is
				// the same string onDestroy unregisters with; registration happens only after
				// mBookInfo is set, so the download callbacks can read it.
				DocinApplication.getInstance().mBookDownloadManager
						.registerListener("" + String.valueOf(this),
								BSBookDetailActivity.this);

				// Relies on the detail callback having stored mBookDetailInfo and mBookInfo before
				// it posted SUCCESS.
				prepareFillData();
				break;
			case ERROR:
				progress.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;
			case PURCHARSE_SUCCESS:
				// Statuses 1 and 4 both switch the button to download mode, 2 opens the recharge
				// list, and 3 only shows a toast.
				switch (purcharseResponse.getStatus()) {
				case 1:
					// 购买成功
					if (comeFromForStatistics.equals("book_subject")) {
						MobclickAgent.onEvent(mContext, "BS_Book_Subject",
								"专题内购买成功");
					} else if (comeFromForStatistics.equals("editor_recommend")) {
						MobclickAgent.onEvent(mContext, "BS_Editior_Recom",
								"编辑推荐图书购买成功");
					}
					CustomToast.showToast(mContext, "购买成功",
							Toast.LENGTH_SHORT);
					tvFreeRead.setVisibility(View.GONE);
					tvPurchase.setText("下载");

					// Takes the order id of the first returned book, so a status-1 response must
					// carry at least one book; get(0) throws on an empty list.
					mBookInfo.setOrder_id(purcharseResponse.getBooks().get(0)
							.getOrder_id());

					// The next click on tvPurchase collects and downloads the book instead of
					// buying it again.
					purcharseClickEvent = PurcharseClickEvent.DOWNLOAD;

					// 通知书店改变图书状态
					Intent broadCastIntent = new Intent(
							RechrgeResultBroadcastReceiver.RECHARGE_BROADCAST_ACTION);
					broadCastIntent
							.putExtra(
									RechrgeResultBroadcastReceiver.BROADCAST_DATA_KEY,
									RechrgeResultBroadcastReceiver.BROADCAST_DATA_VALUE_SUCCESS);
					sendBroadcast(broadCastIntent);

					break;
				case 2:
					// 余额不足,请先充值
					CustomToast.showToast(mContext, "余额不足,请先充值", 0);
					ActivityTools.startCustomActivity(new Intent(mContext,
							RechargeListActivity.class),
							BSBookDetailActivity.this);
					break;
				case 3:
					// 购买失败，请重新购买
					CustomToast.showToast(mContext, "购买失败，请重新购买", 0);
					break;
				case 4:
					// 已经购买过
					CustomToast.showToast(mContext, "您已购买过此书", 0);
					tvFreeRead.setVisibility(View.GONE);
					tvPurchase.setText("下载");

					mBookInfo.setOrder_id(purcharseResponse.getBooks().get(0)
							.getOrder_id());

					purcharseClickEvent = PurcharseClickEvent.DOWNLOAD;

					break;

				default:
					break;
				}
				break;
			case PURCHARSE_ERROR:
				CustomToast.showToast(mContext, "购买失败", 0);
				break;
			// Puts the button back into download mode so the user can retry the collect request.
			case COLLECT_ERROR:
				CustomToast.showToast(mContext, "下载失败", 0);

				purcharseClickEvent = PurcharseClickEvent.DOWNLOAD;
				tvPurchase.setText("下载");
				break;
			case COLLECT_SUCCESS:

				// 去服务器下载图书
				if (mBookInfo.getPay_mode().equals("4")) {
					CloudUserControler cc = new CloudUserControler(mContext);
					if (cc.isLogin()) {
						String uid = cc.uid;
						ArrayList<String> arrID = new ArrayList<String>();
						arrID.add(mBookInfo.getBook_id());

						// Marked as downloading before the request, so further clicks fall into
						// the ignored DOWNLOADING state.
						purcharseClickEvent = PurcharseClickEvent.DOWNLOADING;
						mBookInfo.bookState = BookState.DOWNLOADING;
						tvPurchase.setText("准备下载");

						netWorker
								.purcharseBSBook(
										new BSNetWokerListener.PurcharseBSBookListener() {
											@Override
											public void onFinish(
													final PurcharseBookResponse response) {
												// Shelf and download work is posted to the UI
												// thread, and the order id of the first returned
												// book is stored before the book is added to the
												// shelf.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														mBookInfo.setOrder_id(response
																.getBooks()
																.get(0)
																.getOrder_id());
														BookMetaInfo metaInfo = DocinCenter
																.addFullBookToShelf(mBookInfo);
														DocinCenter
																.downloadBook(metaInfo);

														// ID统计
														MobclickAgent
																.onEvent(
																		mContext,
																		"BS_Books",
																		"书籍下载");

														if (comeFromForStatistics
																.equals(FREE_BOOKS)) {
															MobclickAgent
																	.onEvent(
																			mContext,
																			"BS_Free_Books",
																			"免费图书下载");

														} else if (comeFromForStatistics
																.equals(BOOK_XS)) {
															MobclickAgent
																	.onEvent(
																			mContext,
																			"BS_XS",
																			"小说书籍下载");

														} else if (comeFromForStatistics
																.equals(BOOK_JG)) {
															MobclickAgent
																	.onEvent(
																			mContext,
																			"BS_JG",
																			"经管书籍下载");

														} else if (comeFromForStatistics
																.equals(BOOK_SH)) {
															MobclickAgent
																	.onEvent(
																			mContext,
																			"BS_SH",
																			"生活书籍下载");

														} else if (comeFromForStatistics
																.equals(BOOK_SK)) {
															MobclickAgent
																	.onEvent(
																			mContext,
																			"BS_SK",
																			"社科书籍下载");

														}
													}
												});

											}

											@Override
											public void onError(String code) {
												CustomToast.showToast(mContext,
														"下载失败",
														Toast.LENGTH_SHORT);
												purcharseClickEvent = PurcharseClickEvent.DOWNLOAD;
												mBookInfo.bookState = BookState.UNDOWNLOADED;
												tvPurchase.setText("下载");
											}
										}, uid, arrID);
					} else {
						ActivityTools.startCustomActivity(new Intent(mContext,
								LoginActivity.class), BSBookDetailActivity.this);
					}
				} else {
					// 不需要购买的图书直接下载即可
					purcharseClickEvent = PurcharseClickEvent.DOWNLOADING;
					mBookInfo.bookState = BookState.DOWNLOADING;
					tvPurchase.setText("准备下载");

					BookMetaInfo metaInfo = DocinCenter
							.addFullBookToShelf(mBookInfo);
					DocinCenter.downloadBook(metaInfo);

					// ID统计
					MobclickAgent.onEvent(mContext, "BS_Books", "书籍下载");

					// Free-book counting here goes by pay mode "1", not by the source string as in
					// the mode-4 path.
					if (mBookInfo.getPay_mode().equals("1")) {
						MobclickAgent.onEvent(mContext, "BS_Free_Books",
								"免费图书下载");

					}

					if (comeFromForStatistics.equals(BOOK_XS)) {

						MobclickAgent.onEvent(mContext, "BS_XS", "小说书籍下载");

					} else if (comeFromForStatistics.equals(BOOK_JG)) {

						MobclickAgent.onEvent(mContext, "BS_JG", "经管书籍下载");

					} else if (comeFromForStatistics.equals(BOOK_SH)) {

						MobclickAgent.onEvent(mContext, "BS_SH", "生活书籍下载");

					} else if (comeFromForStatistics.equals(BOOK_SK)) {

						MobclickAgent.onEvent(mContext, "BS_SK", "社科书籍下载");
					}

				}
				break;

			// Reloads the whole detail. The same handler is handed to the login receiver in
			// onCreate.
			case 110:
				refreshData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Order matters: views are bound first, prepareForData then sets mContext, bookId and
	 * netWorker for refreshData, and the receiver and analytics use mContext only after that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_book_detail);

		findViewById();
		setOnclickListener();

		prepareForData();
		refreshData();

		// 注册广播接收者
		loginSuccessReceiver = new LoginSuccessBroadcastReceiver(handler);
		IntentFilter loginBroadcastIntentFilter = new IntentFilter(
				LoginSuccessBroadcastReceiver.LOGIN_BROADCAST_ACTION);
		// Unregistered in onDestroy, so the receiver lives exactly as long as the activity.
		registerReceiver(loginSuccessReceiver, loginBroadcastIntentFilter);

		// ID统计
		MobclickAgent.onEvent(mContext, "BS_Books", "书籍点击");
		if (comeFromForStatistics.equals(EDITOR_RECOMM)) {
			MobclickAgent.onEvent(mContext, "BS_Editior_Recom", "编辑推荐图书点击");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 取消注册的广播接收者
		unregisterReceiver(loginSuccessReceiver);
		// The download listener was registered under the handler's string form.
		DocinApplication.getInstance().mBookDownloadManager.unregisterListener(String.valueOf(handler), this);
	}

	/**
	 * A network state of 0 shows only the reload panel and sends nothing; any other state shows
	 * the spinner and starts the detail request.
	 */
	private void refreshData() {
		if (CloudTools.getNetWorkState(mContext) != 0) {
			progress.setVisibility(View.VISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainServerData();
		} else {
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Expects the launching intent to carry extras; getExtras returns null when there are none,
	 * and the getString calls then throw.
	 */
	private void prepareForData() {
		mContext = this;

		if (getIntent().getExtras().getString(BOOK_ID_TAG) == null) {
			bookId = "";
		} else {
			bookId = getIntent().getExtras().getString(BOOK_ID_TAG);
		}

		if (mBookInfo != null) {
			bookId = mBookInfo.getBook_id();
		}

		if (getIntent().getExtras().getString(COME_FROM) == null) {
			comeFromForStatistics = "";
		} else {
			comeFromForStatistics = getIntent().getExtras().getString(COME_FROM);
		}

		title.setText("书籍详情");
		title.setTextColor(getResources().getColor(R.color.bookshop_white));

		// Built on the application object rather than on the activity.
		netWorker = new BSNetWoker(DocinApplication.getInstance());

		// Pivots at half the view's own width and height, so the icon spins in place.
		rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(500);

		// Created once here and reused for every purchase attempt.
		loadingDialog = new Bookshop_ProgressDialog_Hint(mContext, "正在购买...");
	}

	/**
	 * Reads both detail objects, so it runs only from the SUCCESS branch. Button states are set
	 * last, through changeBookState.
	 */
	private void prepareFillData() {
		// 填充基本信息
		ImageLoader.getInstance().displayImage(mBookInfo.getCover_url(),
				bookCover, ImageLoaderProperity.bookDocumentImageOptions);
		bookTitle.setText(mBookInfo.getTitle());
		bookAuthor.setText("作者：" + mBookInfo.getAuthor());
		bookSize.setText("大小："
				+ TextFormatUtils.formatFileSize(mBookInfo.getFile_size(), 2));

		// 填充价格信息
		tvOriginalPrice.setText("￥"
				+ TextFormatUtils.formatDouble(mBookInfo.getOriginal_price(),
						2));

		// Current price times 100 with no decimals; for example, 2.5 becomes 250 followed by 豆点.
		tvDocinMoney.setText(TextFormatUtils.formatDouble(mBookInfo
				.getCurrent_price() * 100, 0) + "豆点");

		// 填充图书详情
		tvSummary.setMaxLines(4);
		tvSummary.setText(mBookDetailInfo.getSummary());

		// Estimates the line count from the single-line text width; for example, 1500 px of text
		// plus 20 px of padding over a 500 px view gives 3.04, so the toggle is hidden. If the
		// view has no width yet, float division by 0 gives Infinity and the toggle stays visible.
		float tvSummaryWidth = (int) measureTextLength(tvSummary) + 0.5f
				+ tvSummary.getPaddingLeft() + tvSummary.getPaddingRight();
		float tvSummaryRealLines = tvSummaryWidth / tvSummary.getWidth();
		if (tvSummaryRealLines < 4) {
			tvAllSummary.setVisibility(View.GONE);
		}

		// 填充随机浏览
		fillDataForAlwaysLook();

		changeBookState();
	}

	/**
	 * Sets both buttons, their click states and the price area from pay_mode, the paid flag, the
	 * preview flag and what is already downloaded.
	 */
	private void changeBookState() {
		// Must run first because it writes mBookInfo.bookState from the preview document; the next
		// line overwrites that value with the full document's state for the purchase button.
		changeFreeReadBookState();// 改变免费试读按钮状态
		mBookInfo.bookState = DocinCenter.bookHasDownloaded(
				mBookInfo.getDocument_id(), mContext);// 改变立即购买按钮状态
		CloudUserControler ccc = new CloudUserControler(mContext);

		// Sets only the default visibility; modes 1 and 4, and paid books in modes 2 and 3, hide
		// the preview button again below.
		if (mBookInfo.isCanPreview()) {
			tvFreeRead.setVisibility(View.VISIBLE);
		} else {
			tvFreeRead.setVisibility(View.GONE);
		}

		// pay_mode must be a numeric string, since Integer.parseInt throws on anything else; an
		// unlisted number leaves both buttons as they were.
		switch (Integer.parseInt(mBookInfo.getPay_mode())) {
		case 1:
			llPriceLayout.setVisibility(View.GONE);
			tvFreeRead.setVisibility(View.GONE);

			if (mBookInfo.bookState == BookState.DOWNLOADED) {
				tvPurchase.setText("阅读");
				purcharseClickEvent = PurcharseClickEvent.READ;
			} else if (mBookInfo.bookState == BookState.UNDOWNLOADED) {
				tvPurchase.setText("下载");
				purcharseClickEvent = PurcharseClickEvent.DOWNLOAD;
			} else if (mBookInfo.bookState == BookState.DOWNLOADING) {
				tvPurchase.setText("正在下载...");
				purcharseClickEvent = PurcharseClickEvent.DOWNLOADING;

			}
			break;
		case 2:// 豆点
			llPriceLayout.setVisibility(View.VISIBLE);
			tvDiscount.setVisibility(View.INVISIBLE);

			if (mBookInfo.isPay()) {
				tvFreeRead.setVisibility(View.GONE);

				if (mBookInfo.bookState == BookState.DOWNLOADED) {
					tvPurchase.setText("阅读");
					purcharseClickEvent = PurcharseClickEvent.READ;
				} else if (mBookInfo.bookState == BookState.UNDOWNLOADED) {
					tvPurchase.setText("下载");
					purcharseClickEvent = PurcharseClickEvent.DOWNLOAD;
				} else if (mBookInfo.bookState == BookState.DOWNLOADING) {
					tvPurchase.setText("正在下载...");
					purcharseClickEvent = PurcharseClickEvent.DOWNLOADING;

				}
			} else {
				app.model3.UserProfile userAccountInfo = DocinApplication
						.getInstance().getUserAccountInfo();
				// Price in 豆点; for example, 1.5 gives 150. With voucher 50 the label is
				// 100豆点+50代金券; with voucher 200 it is 150代金券; with voucher 0 it is 150豆点.
				int m = (int) (mBookInfo.getCurrent_price() * 100);
				// 判断代金券是否可用
				if (ccc.isLogin()) {
					if (userAccountInfo != null) {
						if (mBookInfo.isUser_voucher()) {
							// The voucher split is offered only when logged in, when the profile
							// is loaded and when the book accepts vouchers; every other case shows
							// the plain price.
							if (m > userAccountInfo.getVoucher()) {
								if (userAccountInfo.getVoucher() != 0) {
									tvPurchase
											.setText((m - userAccountInfo
													.getVoucher())
													+ "豆点+"
													+ userAccountInfo
															.getVoucher()
													+ "代金券  购买");
								} else {
									tvPurchase.setText(m + "豆点 购买");
								}
							} else {
								tvPurchase.setText(m + "代金券 购买");
							}
						} else {
							tvPurchase.setText(m + "豆点 购买");
						}
					} else {
						tvPurchase.setText(m + "豆点 购买");
					}
				} else {
					tvPurchase.setText(m + "豆点 购买");
				}

				purcharseClickEvent = PurcharseClickEvent.PURCHARSE;

			}
			break;
		case 3:// 折扣
			llPriceLayout.setVisibility(View.VISIBLE);
			tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvDiscount.setVisibility(View.VISIBLE);
			// Current price as tenths of the original; for example, 8 against 10 passes 8.0 to the
			// formatter with one decimal, followed by 折.
			tvDiscount.setText(TextFormatUtils.formatDouble((mBookInfo
					.getCurrent_price() * 10)
					/ mBookInfo.getOriginal_price(), 1)
					+ "折");
			tvDiscount
					.setBackgroundResource(R.drawable.bs_bookdetail_discount_normal);

			if (mBookInfo.isPay()) {
				tvFreeRead.setVisibility(View.GONE);

				if (mBookInfo.bookState == BookState.DOWNLOADED) {
					tvPurchase.setText("阅读");
					purcharseClickEvent = PurcharseClickEvent.READ;
				} else if (mBookInfo.bookState == BookState.UNDOWNLOADED) {
					tvPurchase.setText("下载");
					purcharseClickEvent = PurcharseClickEvent.DOWNLOAD;
				} else if (mBookInfo.bookState == BookState.DOWNLOADING) {
					tvPurchase.setText("正在下载...");
					purcharseClickEvent = PurcharseClickEvent.DOWNLOADING;

				}
			} else {
				app.model3.UserProfile userAccountInfo = DocinApplication
						.getInstance().getUserAccountInfo();
				// Same price and voucher rules as mode 2; only the discount tag above differs.
				int m = (int) (mBookInfo.getCurrent_price() * 100);
				// 判断代金券是否可用
				if (ccc.isLogin()) {
					if (userAccountInfo != null) {
						if (mBookInfo.isUser_voucher()) {
							if (m > userAccountInfo.getVoucher()) {
								if (userAccountInfo.getVoucher() != 0) {
									tvPurchase
											.setText((m - userAccountInfo
													.getVoucher())
													+ "豆点+"
													+ userAccountInfo
															.getVoucher()
													+ "代金券  购买");
								} else {
									tvPurchase.setText(m + "豆点 购买");
								}
							} else {
								tvPurchase.setText(m + "代金券 购买");
							}
						} else {
							tvPurchase.setText(m + "豆点 购买");
						}
					} else {
						tvPurchase.setText(m + "豆点 购买");
					}
				} else {
					tvPurchase.setText(m + "豆点 购买");
				}

				purcharseClickEvent = PurcharseClickEvent.PURCHARSE;
			}
			break;
		// Limited-free books skip the paid check, so the button goes straight to read, download or
		// downloading.
		case 4:// 限免
			llPriceLayout.setVisibility(View.VISIBLE);
			tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvDiscount.setVisibility(View.VISIBLE);
			tvDiscount.setText("限免");
			tvDiscount
					.setBackgroundResource(R.drawable.bs_bookdetail_discount_limitfree);

			tvFreeRead.setVisibility(View.GONE);

			if (mBookInfo.bookState == BookState.DOWNLOADED) {
				tvPurchase.setText("阅读");
				purcharseClickEvent = PurcharseClickEvent.READ;
			} else if (mBookInfo.bookState == BookState.UNDOWNLOADED) {
				tvPurchase.setText("下载");
				purcharseClickEvent = PurcharseClickEvent.DOWNLOAD;
			} else if (mBookInfo.bookState == BookState.DOWNLOADING) {
				tvPurchase.setText("正在下载...");
				purcharseClickEvent = PurcharseClickEvent.DOWNLOADING;

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets only the preview button, from the preview document's download state; it writes that
	 * state into the shared mBookInfo.bookState.
	 */
	private void changeFreeReadBookState() {
		mBookInfo.bookState = DocinCenter.bookHasDownloaded(
				mBookInfo.getPreview_document_id(), mContext);
		if (mBookInfo.bookState == BookState.DOWNLOADED) {
			freeReadClickEvent = FreeReadClickEvent.READ;
			tvFreeRead.setBackgroundResource(R.drawable.bs_bookdetail_freeread_read);
			tvFreeRead.setText("阅读");
			tvFreeRead.setTextColor(getResources().getColor(
					R.color.bookshop_light_green));
		} else if (mBookInfo.bookState == BookState.UNDOWNLOADED) {
			freeReadClickEvent = FreeReadClickEvent.DOWNLOAD;
			tvFreeRead.setBackgroundResource(R.drawable.bs_bookdetail_freeread_download);
			tvFreeRead.setText("免费试读");
			tvFreeRead.setTextColor(getResources().getColor(
					R.color.bookshop_light_black));
		} else if (mBookInfo.bookState == BookState.DOWNLOADING) {
			// Unlike the other two branches, this one leaves the background unchanged.
			freeReadClickEvent = FreeReadClickEvent.DOWNLOADING;

			tvFreeRead.setText("正在下载");
			tvFreeRead.setTextColor(getResources().getColor(
					R.color.bookshop_light_black));
		}
	}

	/**
	 * Dispatches by view id. The collection and share rows are registered as listeners but have no
	 * case, so clicks on them do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(this);
			break;
		case R.id.tv_purchase:
			// 购买,如果点击购买则弹出确认对话框
			final CloudUserControler cc1 = new CloudUserControler(mContext);

			// DOWNLOADING falls to default, so clicks while a download is being prepared or is
			// running are ignored.
			switch (purcharseClickEvent) {
			case PURCHARSE:
				if (cc1.isLogin()) {
					DialogTools.showCommenAlertDialog(
							new DialogTools.DialogClickListener() {
								@Override
								public void onRightBtn(Dialog dialog) {
									// Records the purchase event in local statistics before the
									// request; the loading dialog stays up until the handler gets
									// a purchase result.
									BackStatisticsManmager.getinstance(
											mContext).addEventDataToLocal("5",
											"", mBookInfo.getBook_id(), "");
									dialog.dismiss();
									loadingDialog.show();

									String uId = cc1.uid;
									ArrayList<String> arrId = new ArrayList<String>();
									arrId.add(mBookInfo.getBook_id());

									purcharseBooks(uId, arrId);
								}

								@Override
								public void onLeftBtn(Dialog dialog) {
									dialog.dismiss();
								}
							}, mContext, "书籍购买提示", "请确认是否购买本书？", "取消", "确定");
				} else {
					ActivityTools.startCustomActivity(new Intent(mContext,
							LoginActivity.class), BSBookDetailActivity.this);
				}
				break;
			case DOWNLOAD:// 直接进行下载
				BackStatisticsManmager
						.getinstance(mContext)
						.addEventDataToLocal("7", "", mBookInfo.getBook_id(), "");

				// Only a search-list origin adds an analytics event here; the collect and download
				// run for every source.
				if (comeFromForStatistics.equals(SEARCH_LIST)) {

					MobclickAgent.onEvent(mContext, "BS_Search_Box_New",
							"搜索结果书店书籍下载");
				}

				// Set before the collect request so a second click is ignored while it is in
				// flight.
				purcharseClickEvent = PurcharseClickEvent.DOWNLOADING;
				tvPurchase.setText("准备下载");

				ArrayList<String> bookIds = new ArrayList<String>();
				bookIds.add(mBookInfo.getBook_id());

				// One Message is obtained per click and filled by whichever callback runs, so it
				// is sent once.
				final Message message = handler.obtainMessage();
				netWorker
						.collectBookshopBook(
								new BSNetWokerListener.CollectBookshopBookListener() {
									// 收藏请求完成回调函数
									@Override
									public void onFinish(int code) {
										// Only code 0 counts as collected; any other code is
										// handled like a request failure.
										if (code == 0) {
											message.what = COLLECT_SUCCESS;
										} else {
											message.what = COLLECT_ERROR;
										}
										handler.sendMessage(message);
									}

									// 收藏请求失败回调函数
									@Override
									public void onError(String message1) {
										message.what = COLLECT_ERROR;
										handler.sendMessage(message);
									}
								}, bookIds);
				break;
			case READ:// 直接进行阅读
				// Opens the full document by its document id, not by the book id.
				DocinStoreCollection
						.openCollectionBook(mContext, mBookInfo
								.getDocument_id());
				break;

			default:
				break;
			}
			break;
		case R.id.tv_free_read:
			switch (freeReadClickEvent) {
			case DOWNLOAD:
				// 进入下载
				MobclickAgent.onEvent(mContext, "BS_Books", "书籍试读");

				if (comeFromForStatistics.equals(EDITOR_RECOMM)) {
					MobclickAgent.onEvent(mContext, "BS_Editior_Recom", "编辑推荐试读");

				} else if (comeFromForStatistics.equals(BOOK_XS)) {

					MobclickAgent.onEvent(mContext, "BS_XS", "小说试读");

				} else if (comeFromForStatistics.equals(BOOK_JG)) {

					MobclickAgent.onEvent(mContext, "BS_JG", "经管试读");

				} else if (comeFromForStatistics.equals(BOOK_SH)) {

					MobclickAgent.onEvent(mContext, "BS_SH", "生活试读");

				} else if (comeFromForStatistics.equals(BOOK_SK)) {

					MobclickAgent.onEvent(mContext, "BS_SK", "社科试读");

				}

				// The listener callbacks later recognise this download by the preview document id.
				freeReadClickEvent = FreeReadClickEvent.DOWNLOADING;
				tvFreeRead.setText("准备下载");

				BookMetaInfo bookMetaInfo = DocinCenter
						.addLiteBookToShelf(mBookInfo);
				DocinCenter.downloadBook(bookMetaInfo);
				break;
			case READ:
				// 进入阅读
				DocinCloudListInfo.getData(mContext);
				DocinStoreCollection.openCollectionBook(mContext,
						mBookInfo.getPreview_document_id());
				break;

			default:
				break;
			}

			break;
		case R.id.tv_look_allsummary:
			// 点击查看全部
			if (isExpandSummary) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.bs_bookdetail_arrow_up);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvAllSummary.setCompoundDrawables(null, null, drawable, null);

				tvSummary.setMaxLines(20);
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.bs_bookdetail_arrow_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvAllSummary.setCompoundDrawables(null, null, drawable, null);

				tvSummary.setMaxLines(4);
			}
			tvSummary.postInvalidate();
			isExpandSummary = isExpandSummary ? false : true;
			break;
		case R.id.tv_look_catalogue:
			// 点击查看目录
			Intent intent = new Intent(mContext, BookCatalogueActivity.class);
			// Hands the catalog list from the last successful detail load to the catalogue screen
			// under the key catalogue_array.
			intent.putStringArrayListExtra("catalogue_array",
					mBookDetailInfo.getCatalogs());
			ActivityTools.startCustomActivity(intent, BSBookDetailActivity.this);
			break;
		case R.id.tv_change_next:
			// 点击换一批
			ivChangeNext.setAnimation(rotateAnimation);
			ivChangeNext.startAnimation(rotateAnimation);
			fillDataForAlwaysLook();
			break;
		case R.id.ll_alwayslook_book1:
			// 查看第一本随机浏览的书
			if (mBookDetailInfo.getRelative() == null || mBookDetailInfo.getRelative().size() < 3) break;
			Intent intent1 = new Intent(mContext, BSBookDetailActivity.class);
			intent1.putExtra(BOOK_ID_TAG, mBookDetailInfo.getRelative()
					.get(firstPosition).getBook_id());
			ActivityTools.startCustomActivity(intent1,
					BSBookDetailActivity.this);
			break;
		case R.id.ll_alwayslook_book2:
			// 查看第二本随机浏览的书
			if (mBookDetailInfo.getRelative() == null || mBookDetailInfo.getRelative().size() < 3) break;
			Intent intent2 = new Intent(mContext, BSBookDetailActivity.class);
			intent2.putExtra(BOOK_ID_TAG, mBookDetailInfo.getRelative()
					.get(secondPosition).getBook_id());
			ActivityTools.startCustomActivity(intent2,
					BSBookDetailActivity.this);
			break;
		case R.id.ll_alwayslook_book3:
			// 查看第三本随机浏览的书
			if (mBookDetailInfo.getRelative() == null || mBookDetailInfo.getRelative().size() < 3) break;
			Intent intent3 = new Intent(mContext, BSBookDetailActivity.class);
			intent3.putExtra(BOOK_ID_TAG, mBookDetailInfo.getRelative()
					.get(thirdPosition).getBook_id());
			ActivityTools.startCustomActivity(intent3,
					BSBookDetailActivity.this);
			break;
		case R.id.iv_base_status_reload:
			// 刷新页面
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);

			refreshData();
			break;

		default:
			break;
		}
	}

	/**
	 * The callback stores the book detail and info before it sends the message, so the handler
	 * reads them on the main thread.
	 */
	private void obtainServerData() {
		// 从服务器获取相应数据
		final Message message = handler.obtainMessage();
		netWorker
				.getBookshopBookDetailInfo(
						new BSNetWokerListener.GetBookshopBookDetailInfoListener() {
							// 图书数据查询成功回调函数
							@Override
							public void onFinish(BookDetail bookDetail,
									BookInfo bookInfo) {
								mBookDetailInfo = bookDetail;
								mBookInfo = bookInfo;
								message.what = SUCCESS;
								handler.sendMessage(message);
							}

							// 查询失败回调函数
							@Override
							public void onError(String errorInfo) {
								message.what = ERROR;
								message.obj = errorInfo;
								handler.sendMessage(message);
							}
						}, bookId);
	}

	/**
	 * Takes a list of book ids, though the only caller passes one id; the response object is
	 * stored before PURCHARSE_SUCCESS is sent.
	 */
	private void purcharseBooks(String uid, ArrayList<String> bookIDs) {
		// 向服务器提交购买请求
		final Message message = handler.obtainMessage();
		netWorker
				.purcharseBSBook(
						new BSNetWokerListener.PurcharseBSBookListener() {
							// 请求成功回调函数
							@Override
							public void onFinish(PurcharseBookResponse response) {
								message.what = PURCHARSE_SUCCESS;
								purcharseResponse = response;
								handler.sendMessage(message);
							}

							// 请求失败回调函数
							@Override
							public void onError(String code) {
								message.what = PURCHARSE_ERROR;
								handler.sendMessage(message);
							}
						}, uid, bookIDs);
	}

	/**
	 * 测量指定TextView中文字的宽度
	 * 
	 * @param textview
	 */
	public static float measureTextLength(TextView textview) {
		// Uses a fresh Paint that copies only the text size, so the view's typeface is not
		// applied; the result is the width of the whole text on one line.
		Paint paint = new Paint();
		paint.setTextSize(textview.getTextSize());
		String text = textview.getText() + "";
		return paint.measureText(text);
	}

	/**
	 * Must run before setOnclickListener and prepareForData, because both use these views.
	 */
	private void findViewById() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);

		bookCover = (ImageView) findViewById(R.id.iv_book_cover);
		bookTitle = (TextView) findViewById(R.id.tv_book_title);
		bookAuthor = (TextView) findViewById(R.id.tv_book_author);
		bookSize = (TextView) findViewById(R.id.tv_book_size);

		llPriceLayout = (LinearLayout) findViewById(R.id.ll_price_layout);
		tvOriginalPrice = (TextView) findViewById(R.id.tv_original_price);
		tvDocinMoney = (TextView) findViewById(R.id.tv_docin_money);
		tvDiscount = (TextView) findViewById(R.id.tv_discount);

		tvPurchase = (TextView) findViewById(R.id.tv_purchase);
		tvFreeRead = (TextView) findViewById(R.id.tv_free_read);
		llCollection = (LinearLayout) findViewById(R.id.ll_collection);
		llShare = (LinearLayout) findViewById(R.id.ll_share);

		tvSummary = (TextView) findViewById(R.id.tv_summary);
		tvAllSummary = (TextView) findViewById(R.id.tv_look_allsummary);
		tvLookCatalogue = (TextView) findViewById(R.id.tv_look_catalogue);

		ivChangeNext = (ImageView) findViewById(R.id.iv_change_next);
		tvChangeNext = (TextView) findViewById(R.id.tv_change_next);

		aLookbooks1 = (LinearLayout) findViewById(R.id.ll_alwayslook_book1);
		ivCover1 = (ImageView) findViewById(R.id.iv_book_cover1);
		tvTitle1 = (TextView) findViewById(R.id.tv_book_title1);
		tvAuthor1 = (TextView) findViewById(R.id.tv_book_author1);

		aLookbooks2 = (LinearLayout) findViewById(R.id.ll_alwayslook_book2);
		ivCover2 = (ImageView) findViewById(R.id.iv_book_cover2);
		tvTitle2 = (TextView) findViewById(R.id.tv_book_title2);

		aLookbooks3 = (LinearLayout) findViewById(R.id.ll_alwayslook_book3);
		ivCover3 = (ImageView) findViewById(R.id.iv_book_cover3);
		tvTitle3 = (TextView) findViewById(R.id.tv_book_title3);

		tvAuthor2 = (TextView) findViewById(R.id.tv_book_author2);
		tvAuthor3 = (TextView) findViewById(R.id.tv_book_author3);

		progress = (LinearLayout) findViewById(R.id.progress);
		svMainContent = (ScrollView) findViewById(R.id.sv_main_content);

		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);
	}

	/**
	 * The collection and share rows are registered here but have no case in onClick.
	 */
	private void setOnclickListener() {
		leftButton.setOnClickListener(this);
		tvPurchase.setOnClickListener(this);
		tvFreeRead.setOnClickListener(this);
		llCollection.setOnClickListener(this);
		llShare.setOnClickListener(this);
		tvAllSummary.setOnClickListener(this);
		tvLookCatalogue.setOnClickListener(this);
		tvChangeNext.setOnClickListener(this);

		aLookbooks1.setOnClickListener(this);
		aLookbooks2.setOnClickListener(this);
		aLookbooks3.setOnClickListener(this);

		ivNetStatusReload.setOnClickListener(this);
	}

	/**
	 * Fills the three related-book slots with the next group of three, wrapping around the list.
	 */
	private void fillDataForAlwaysLook() {
		ArrayList<BookInfo> arrList = mBookDetailInfo.getRelative();
		// Only a list with three or more books is used. With fewer books, or a null list, the
		// slots are left untouched and the positions keep their previous values.
		if (arrList != null && arrList.size() >= 3) {

			firstPosition = 0;
			secondPosition = 1;
			thirdPosition = 2;

			// 修改获取的位置
			firstPosition = (firstPosition + (refreshCount - 1) * 3)
					% arrList.size();
			secondPosition = (secondPosition + (refreshCount - 1) * 3)
					% arrList.size();
			thirdPosition = (thirdPosition + (refreshCount - 1) * 3)
					% arrList.size();

			// Counts every fill, including the first one from prepareFillData.
			refreshCount++;
			// 第一个模块的填充
			ImageLoader.getInstance().displayImage(
					arrList.get(firstPosition).getCover_url(), ivCover1,
					ImageLoaderProperity.bookDocumentImageOptions);
			tvTitle1.setText(arrList.get(firstPosition).getTitle());
			tvAuthor1.setText(arrList.get(firstPosition).getAuthor() + " 著");

			// 第二个模块的填充
			ImageLoader.getInstance().displayImage(
					arrList.get(secondPosition).getCover_url(), ivCover2,
					ImageLoaderProperity.bookDocumentImageOptions);
			tvTitle2.setText(arrList.get(secondPosition).getTitle());
			tvAuthor2.setText(arrList.get(secondPosition).getAuthor() + " 著");

			// 第三个模块的填充
			ImageLoader.getInstance().displayImage(
					arrList.get(thirdPosition).getCover_url(), ivCover3,
					ImageLoaderProperity.bookDocumentImageOptions);
			tvTitle3.setText(arrList.get(thirdPosition).getTitle());
			tvAuthor3.setText(arrList.get(thirdPosition).getAuthor() + " 著");
		}
	}

	/**
	 * 加入下载任务后的回调方法
	 * 
	 * @param downloadId
	 *            加入下载任务的id
	 */
	@Override
	public void onAddToTasks(String downloadId) {

	}

	/**
	 * 准备下载
	 */
	@Override
	public void onPrepareToDownload(String downloadId) {
		// The preview id is checked before the full document id, and ids matching neither are
		// ignored. Field and view changes are posted to the UI thread because the manager may call
		// back from any thread.
		if (StringUtils.equals(mBookInfo.getPreview_document_id(), downloadId)) {
			// 是免费试读的下载
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					freeReadClickEvent = FreeReadClickEvent.DOWNLOADING;
					mBookInfo.bookState = BookState.DOWNLOADING;
					tvFreeRead.setText("正在下载");
				}
			});
		} else if (StringUtils.equals(mBookInfo.getDocument_id(), downloadId)) {
			// 是付款下载的下载
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					purcharseClickEvent = PurcharseClickEvent.DOWNLOADING;
					mBookInfo.bookState = BookState.DOWNLOADING;
					tvPurchase.setText("正在下载");
				}
			});
		}
	}

	/**
	 * 下载中的回调方法
	 * 
	 * @param downloadId
	 *            被下载的图书id
	 * @param progress
	 *            当前下载的进度
	 */
	@Override
	public void onDownload(String downloadId, final int progress) {
		// Shows the raw progress value; for example, 42 becomes 42%.
		if (StringUtils.equals(mBookInfo.getPreview_document_id(), downloadId)) {
			// 更改免费试读按钮状态
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvFreeRead.setText(progress + "%");
				}
			});
		} else if (StringUtils.equals(mBookInfo.getDocument_id(), downloadId)) {
			// 更改付款下载按钮状态
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvPurchase.setText(progress + "%");
				}
			});
		}
	}

	/**
	 * 下载图书之后的解压过程
	 * 
	 * @param downliadId
	 *            解压的图书id
	 */
	@Override
	public void onUnZip(String downliadId) {

	}

	/**
	 * 下载完成后的回调方法
	 * 
	 * @param downloadId
	 *            下载完成的图书id
	 * @param filePath
	 *            下载图书的存放路径
	 */
	@Override
	public void onDownloadFinish(String downloadId, String filePath) {
		// Switches the matching button to read mode, so the next click opens the downloaded
		// document.
		if (StringUtils.equals(mBookInfo.getPreview_document_id(), downloadId)) {
			// 是免费试读的下载完成
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					freeReadClickEvent = FreeReadClickEvent.READ;
					mBookInfo.bookState = BookState.DOWNLOADED;
					tvFreeRead
							.setBackgroundResource(R.drawable.bs_bookdetail_freeread_read);
					tvFreeRead.setText("阅读");
					tvFreeRead.setTextColor(getResources().getColor(
							R.color.bookshop_light_green));
				}
			});
		} else if (StringUtils.equals(mBookInfo.getDocument_id(), downloadId)) {
			// 是付款下载的下载完成
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					purcharseClickEvent = PurcharseClickEvent.READ;
					mBookInfo.bookState = BookState.DOWNLOADED;
					tvPurchase.setText("阅读");
				}
			});
		}
	}

	/**
	 * 下载失败后的回调方法
	 * 
	 * @param downloadId
	 *            下载失败的图书id
	 * @param failType
	 *            下载失败的类型
	 */
	@Override
	public void onDownloadFail(String downloadId,
			BookDownloadListener.DocinDownloadFailType failType) {
		// Puts the matching button back into download mode so the user can retry; the fail type is
		// not used.
		if (StringUtils.equals(mBookInfo.getPreview_document_id(), downloadId)) {
			// 更改免费试读按钮状态
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBookInfo.bookState = BookState.UNDOWNLOADED;
					freeReadClickEvent = FreeReadClickEvent.DOWNLOAD;
					tvFreeRead.setText("免费试读");
				}
			});
		} else if (StringUtils.equals(mBookInfo.getDocument_id(), downloadId)) {
			// 更改付款下载按钮状态
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBookInfo.bookState = BookState.UNDOWNLOADED;
					purcharseClickEvent = PurcharseClickEvent.DOWNLOAD;
					tvPurchase.setText("下载");
				}
			});
		}
	}

	/**
	 * Click states for tvPurchase: PURCHARSE confirms and buys, DOWNLOAD collects and downloads,
	 * READ opens the document, and DOWNLOADING ignores the click.
	 */
	public enum PurcharseClickEvent {
		PURCHARSE, DOWNLOAD, READ, DOWNLOADING
	}

	/**
	 * Click states for tvFreeRead: DOWNLOAD fetches the preview, READ opens it, and DOWNLOADING
	 * ignores the click.
	 */
	public enum FreeReadClickEvent {
		DOWNLOAD, READ, DOWNLOADING
	}
}
