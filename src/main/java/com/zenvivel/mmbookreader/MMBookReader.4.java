package com.zenvivel.mmbookreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelvetor.bookreader.readview.BatteryView;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.readview.FakeViewForTTS;
import com.pelvetor.bookreader.readview.PageCache;
import com.pelvetor.bookreader.settingView.ReaderMoreFontChangeView;
import com.pelvetor.bookreader.settingView.ReaderMoreFontSettingView;
import com.pelvetor.bookreader.settingView.ReaderMoreFontWiFiView;
import com.pelvetor.bookreader.settingView.TTSSettingView;
import com.pelvetor.bookshop.charge.BuymonthDialog;
import com.pelvetor.bookshop.charge.ui.MonthProductsActivity;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import api.Callback;
import app.storage.BookDao;
import app.cloud.CloudSettings;
import connection.ReadViewConnection;
import app.digest.DigestSyncManager;
import reader.listener.ReaderEventListener;
import app.model3.BookDetail;
import model.BookInfo;
import app.model3.MonthlyProduct;
import app.model3.PurchasedDocument;
import app.model3.UserProfile;
import app.common.util.ActivityTransition;
import app.reader.CBookReader;
import app.gesture2.ReaderSettings;
import app.statistics.AnalyticsEvents;
import app.statistics.StatsConfig;
import statusbar.StatusBarTintManager;
import app.tts.TtsPlayer;
import util.AppContext;
import util.ToastUtil;
import app.vip.VipConstants;

/**
 * Reading screen for a book. It wires the page view and its cache to the book, and runs the
 * purchase, collect, monthly and Plus VIP flows that decide how much of the book may be read.
 */
@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements
		DialogInterface.OnCancelListener, ReaderEventListener {
	public CBookReader mBook;

	public AudioManager am;
	public PageCache dataSourceImp;
	public DocinReadView2 docinReadView2;
	public FakeViewForTTS mFakeViewForTTS;
	public SplitPopWindowManager popManager;

	private DigestSyncManager manager;

	private BookMetaInfo mCurrentOpenBook;
	private BookInfo mCurrentBookInfo;

	private LinearLayout LlBookreaderProgress;
	private RelativeLayout RlReadingBackIcon;
	private TextView mTvBookMark;
	private ImageView mIvBookMarkState;
	public BookButtonsView mBookButtonsView;
	
	public TtsPlayer.Listener mTTSListener;
	private ImageView arrow;
	private TextView mTvBookReaderPartName;
	private TextView mTvBookReaderPg;
	private RelativeLayout readerStatusBar;
	private RelativeLayout rl_bookreader_vertical_topbar;
	private TextView tv_bookreader_vertical_title;
	private TextView tv_bookreader_vertical_pageindex;
	private RelativeLayout rl_bookreader_vertical_bottombar;
	private TextView tv_bookreader_vertical_time;
	private TextView tv_bookreader_vertical_readprogress;
	private BatteryView bv_bookreader_vertical_battery;

	private LinearLayout mLlProgress;
	private TextView mTvProgress;

	private boolean mIsXunfei;
	/**
	 * Holds the system screen-off timeout read in init(). It keeps its earlier value when the
	 * setting cannot be read.
	 */
	public int SYSTEM_SCREEN_OFF_TIMEOUT;
	private boolean hasHandledScreenOff;

	private TTSSettingView ttsSettingView;
	private ReaderMoreFontSettingView moreFontSettingView;
	private ReaderMoreFontChangeView moreFontChangeView;
	private ReaderMoreFontWiFiView moreFontWiFiView;

	private Dialog transitionDialog;

	private LoadingDialog purcharseLoadingDialog;

	/**
	 * Created in initControls(), so the purchase and collect flows only work after that has run.
	 */
	private PurchaseHandler mPurcharseHandler;
	private BookStoreApi netWorker;
	private Context mContext;

	private long accountID;
	private String uid;
	@SuppressLint("HandlerLeak")
	public final Handler handler;
	private ReadViewConnection dataConnection;

	/** Dispatches purchase and collect results back to the reader while it is still alive. */
	public static class PurchaseHandler extends Handler {

		public WeakReference<MMBookReader> readerRef;

		public PurchaseHandler(MMBookReader reader) {
			readerRef = new WeakReference<>(reader);
		}

		@Override
		public void handleMessage(Message msg) {
			// The reader is held weakly, so a queued result never keeps a closed reader alive.
			// Results that arrive after it is gone or finishing are dropped.
			MMBookReader reader = readerRef.get();
			if (reader == null || reader.isFinishing()) {
				return;
			}
			// 272 and 273 report purchase success and error. 274 and 275 report collect success
			// and error.
			switch (msg.what) {
			case 272:
				reader.handlerPurcharseSuccess();
				break;
			case 273:
				reader.handlerPurcharseError();
				break;
			case 274:
				reader.handlerCollectSuccess();
				break;
			case 275:
				reader.handlerCollectError();
				break;
			default:
				break;
			}
		}
	}
	private BookButtonsView.BookButtonsCallback barCloseCallback;

	private BarHideCallback mBookFakeViewCallback;

	private void handlePlusVip(String uid) {
		// Uses the cached account when there is one. Otherwise it loads the profile and posts the
		// outcome to the main thread before touching the UI.
		UserProfile account = DocinApplication.getInstance().getUserAccountInfo();
		if (account != null) {
			handlePlusVipClick(account);
		} else {
			netWorker.loadAccountInfo(new Callback.SummaryCallback() {
				@Override
				public void onError(final String errorMessage) {
					AppContext.postToMainThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast("获取用户信息失败");
						}
					});
				}

				@Override
				public void onFinish(final UserProfile profile) {
					AppContext.postToMainThread(new Runnable() {
						@Override
						public void run() {
							handlePlusVipClick(profile);
						}
					});
				}
			}, uid);
		}
	}

	private void handlePlusVipClick(UserProfile profile) {
		// Plus VIP users get the book collected directly with status 2. Everyone else is sent to
		// the Plus product page.
		if (profile.isPlusVip()) {
			mCurrentOpenBook.setStatus(2);
			AnalyticsEvents.onEventWithLabel(mContext, "Y_PlusVip_BookArea_Book_Download",
					"Plus图书专区-书籍下载-推荐位+进入专区后的书籍");
			handlerBookDownload();
		} else {
			AnalyticsEvents.onEventWithLabel(mContext, "Y_PlusVip_Buy_Enter_BookArea_FreeDownload_Click_NOT_OPENED",
					"Plus开通入口-图书专区内免费下载点击-开通前");
			PlusVipProductsActivity.start(mContext);
		}
	}

	private void handlerBookDownload() {
		ArrayList<String> list = new ArrayList<>();
		list.add(mCurrentBookInfo.getBook_id());
		// One message is obtained up front and sent exactly once, from whichever callback fires.
		final Message msg = mPurcharseHandler.obtainMessage();
		netWorker.collectBooks(new Callback.MultiCallback() {
			@Override
			public void onError(String errorMessage) {
				msg.what = 275;
				mPurcharseHandler.sendMessage(msg);
			}

			@Override
			public void onFinish(int status, long orderdate, String orderid,
								 String expiry_date, int propertyType) {
				// Only status 0 counts as success. The order date, invoice id and property type
				// are stored before 274 is sent, so the handler sees the updated book.
				if (status == 0) {
					mCurrentBookInfo.setOrder_date(orderdate);
					mCurrentBookInfo.setInvoice_id(orderid);
					mCurrentBookInfo.bookPropertyType = propertyType;
					msg.what = 274;
				} else {
					msg.what = 275;
				}
				mPurcharseHandler.sendMessage(msg);
			}
		}, list);
	}

	private void handlerFullFastReadBook() {
		// Without book info, a minimal one is built: the book id comes from getPassword() and the
		// document id from getDirName().
		if (mCurrentBookInfo == null) {
			mCurrentBookInfo = new BookInfo();
			mCurrentBookInfo.setBook_id(mCurrentOpenBook.getPassword());
			mCurrentBookInfo.setDocument_id(mCurrentOpenBook.getDirName());
		}
		netWorker.getBookExpiryInfo(new Callback.ProgressCallback() {
			@Override
			public void onError(String errorMessage) {
				// Results are ignored once mBook is gone.
				if (mBook != null) {
					// On a network error the local expiry record decides. If the book is expired
					// there, or the user has no monthly plan, reading is limited with permit 3 and
					// the expiry dialog is shown.
					if (BookDao.getInstance().isExpired("" + accountID, mCurrentOpenBook.getDirName()) || !isMonthUser()) {
						mBook.setSmoothPermit(3);
						showBookExpiryDialog(null);
					}
				}
			}

			@Override
			public void onFinish(int status, long new_expirty_start, long new_expirty_end, long current_time, BookInfo tryReadBook) {
				if (mBook != null) {
					// Statuses 1 and 3 carry a new expiry window. It is kept in the meta info
					// fields and in the local database so the error path above can use it later.
					if (status == 1 || status == 3) {
						mCurrentOpenBook.setLastOpenTime(new_expirty_start);
						mCurrentOpenBook.setCacheTime(new_expirty_end);
						mCurrentOpenBook.setRemoteSize(current_time);
						BookDao.getInstance().updateExpiry("" + accountID,
								mCurrentOpenBook.getDirName(), new_expirty_start, new_expirty_end, current_time);
						// Status 3 shows the trial-read offer and takes its prices. Status 1 still
						// shows the dialog to users who have neither a monthly plan nor Plus.
						if (status == 3) {
							showBookExpiryDialog(tryReadBook);
							if (mCurrentBookInfo != null) {
								mCurrentBookInfo.setOriginal_price(tryReadBook.getOriginal_price());
								mCurrentBookInfo.setCurrent_price(tryReadBook.getCurrent_price());
							}
						} else if (!isMonthUser()) {
							UserProfile account = DocinApplication.getInstance().getUserAccountInfo();
							boolean isPlus = account != null && account.isPlusVip();
							if (!isPlus) {
								showBookExpiryDialog(null);
							}
						}
					}
					// Applied for every status. The page cache is then cleared so pages are laid
					// out again under the new permit.
					mBook.setSmoothPermit(status);
					docinReadView2.clearPageCache();
				}
			}
		}, uid, 2, mCurrentOpenBook.getPassword());
	}

	private void handlerLiteBook() {
		netWorker.getLiteBook(new Callback.PairResultCallback() {
			@Override
			public void onError(final String message) {
				// A book removed from sale only gets a toast. Any other error falls back to the
				// book info already held.
				if ("此图书已下架".equalsIgnoreCase(message)) {
					AppContext.postToMainThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToastMessage(message);
						}
					});
					return;
				}
				if (mBook != null && mCurrentBookInfo != null) {
					handlerLiteBookShowByBookInfo(mCurrentBookInfo);
				}
			}

			@Override
			public void onFinish(BookDetail bookDetail, BookInfo params) {
				if (mBook != null) {
					mCurrentBookInfo = params;
					handlerLiteBookShowByBookInfo(mCurrentBookInfo);
				}
			}
		}, mCurrentOpenBook.getPassword(), -1);
	}

	private void handlerLiteBookShowByBookInfo(BookInfo result) {
		String payMode = result.getPay_mode();
		int status = result.getFast_read();

		mBook.setEntryPlus("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource));
		// The pay mode must be a numeric string, because parseInt throws on anything else.
		mBook.setLiteBookType(Integer.parseInt(payMode));
		mBook.setSmoothPermit(status);
		if (mCurrentOpenBook != null) {
			if (status == 3) {
				mCurrentOpenBook.hidden2 = true;
			}
		}

		// Pay mode 7 passes prices scaled by 100 and truncated by the int cast. For example, 12.5
		// becomes 1250.
		if ("7".equals(payMode)) {
			mBook.setSpecialPrice((int) (result.getSpecial_price() * 100.0),
					(int) (result.getOriginal_price() * 100.0));
		}

		docinReadView2.clearPageCache();
	}

	private void handlerMonthDownload() {
		UserAccountManager useraAout = new UserAccountManager(mContext);
		boolean isLogined = useraAout.syncUserInfo();
		// Users who are not logged in go to the login screen first.
		if (!isLogined) {
			ActivityTransition.startActivityWithAnim(new Intent(mContext, PhoneLoginActivity.class), (Activity) mContext);
		} else {
			// Entry from the Plus area always takes the Plus path, whatever monthly status the
			// user has.
			if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
				handlePlusVip(useraAout.userAddress);
				return;
			}
			UserProfile user = DocinApplication.getInstance().getUserAccountInfo();
			boolean isMonthUser = isMonthUser() || (user != null && user.isPlusVip());
			if (!isMonthUser) {
				String comeform;

				// Only entries BR1 and BR2 set a page source and a come-from tag. Other entries
				// leave pageSource unchanged and pass an empty tag.
				switch (StatsConfig.entry){
					case BR1:
						StatsConfig.pageSource = StatsConfig.PageSource.BaoYue_BaoYueRead1;
						comeform = "From_ShiDuDingBu";
						break;
					case BR2:
						StatsConfig.pageSource = StatsConfig.PageSource.BaoYue_BaoYueRead2;
						comeform = "From_ShiDuWeiBu";
						break;
					default:
						comeform = "";
						break;
				}
				Intent intent = new Intent(mContext, MonthProductsActivity.class);
				intent.putExtra("MonthProductsActivityComeForm", comeform);
				ActivityTransition.startActivityAnimated(intent, (Activity) mContext);
			} else {
				// Monthly or Plus users get the book collected directly with status 2.
				mCurrentOpenBook.setStatus(2);
				handlerBookDownload();
			}
		}
	}

	private void handlerOpenRead(boolean isLogined, final String uid) {
		if (isLogined) {
			// Book info is required. When it is missing, the user sees a toast and the info is
			// fetched again, and the user must tap again.
			if (mCurrentBookInfo == null) {
				ToastUtil.showToast("获取书籍信息失败");
				handlerLiteBook();
				return;
			}
			final LoadingDialog dialog = new LoadingDialog(MMBookReader.this, "准备畅读");
			dialog.show();
			netWorker.getBookExpiryInfo(new Callback.ProgressCallback() {
				@Override
				public void onError(String errorMessage) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							ToastUtil.showToast("获取信息失败，请重试");
						}
					});
				}

				@Override
				public void onFinish(final int status, final long new_expirty_start, final long new_expirty_end, final long current_time, final BookInfo tryReadBook) {
					// Results are posted through handler, and the loading dialog is dismissed on
					// every branch.
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							switch (status) {
								// reading right granted: copy the new order and expiry data
								case 1:
									dialog.dismiss();
									mCurrentOpenBook.setStatus(3);
									mCurrentBookInfo.bookPropertyType = 3;

									// Both the returned document and the current one must be
									// non-null. Their order and expiry data are copied before
									// handlerCollectSuccess() runs, so it sees the new reading
									// rights.
									PurchasedDocument purchasedDocument2 = tryReadBook.getDocument();
									PurchasedDocument mDocument = mCurrentBookInfo.getDocument();
									mCurrentBookInfo.setInvoice_id(purchasedDocument2.invoiceid);
									mCurrentBookInfo.setOrder_date(purchasedDocument2.order_date);
									mDocument.expiry_start = purchasedDocument2.expiry_start;
									mDocument.expiry_end = purchasedDocument2.expiry_end;
									mDocument.current_time = purchasedDocument2.current_time;
									handlerCollectSuccess();
									break;
								case 2:
									dialog.dismiss();
									break;
								case 3:
									dialog.dismiss();
									ToastUtil.showToast("畅读已过期，请购买阅读");
									break;
								// offer the monthly subscription products
								case 4:
									// The loading dialog is already dismissed at this point, so
									// the product list loads without one.
									netWorker.getMonthlyProducts(new Callback.ListCallback() {
										@Override
										public void onError(String errorMessage) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													dialog.dismiss();
													ToastUtil.showToast("获取信息失败，请重试");
												}
											});
										}

										@Override
										public void onFinish(final ArrayList<MonthlyProduct> products) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													dialog.dismiss();
													StatsConfig.pageSource = StatsConfig.PageSource.PPublishChangDu_ShiDuWeiBuBtn;
													BuymonthDialog.showBuymonthDialog(MMBookReader.this, products,
															BuymonthDialog.BuyMonthDialogFrom.MMReaderWeiBuBtn);
												}
											});
										}
									});
									break;
								default:
									dialog.dismiss();
									break;
							}
						}
					});
				}
			}, uid, 1, mCurrentBookInfo.getBook_id());
		} else {
			Intent intent = new Intent(mContext, PhoneLoginActivity.class);
			// Started for a result with request code 5.
			ActivityTransition.startActivityForResultWithAnim(intent, MMBookReader.this, 5);
		}
	}

	private void handlerUserPurcharse() {
		UserAccountManager userManager = new UserAccountManager(mContext);
		boolean isLogin = userManager.syncUserInfo();
		if (isLogin) {
			String uid = userManager.userAddress;
			if (mCurrentBookInfo == null) {
				ToastUtil.showToast("获取书籍信息失败");
				handlerLiteBook();
				return;
			}
			normalPurcharseBook(uid, mCurrentBookInfo.getBook_id());
		} else {
			ActivityTransition.startActivityWithAnim(new Intent(this, PhoneLoginActivity.class), this);
		}
	}

	private void hideTopAndBottomBars() {
		// This only acts while the bars are visible, so the system UI is not hidden again
		// needlessly.
		if (mBookButtonsView != null && mBookButtonsView.getVisibility() == View.VISIBLE) {
			hideSystemUI();
			mBookButtonsView.setVisibility(View.INVISIBLE);
		}
	}

	private void hideTransitionDialog() {
		if (transitionDialog != null && transitionDialog.isShowing()) {
			transitionDialog.dismiss();
		}
	}

	private void init() {
		mIsXunfei = ReaderSettings.getInstance().isXunfeiEnabled();
		// When Xunfei is off, the built-in player is shut down before this reader's listener is
		// attached.
		if (!mIsXunfei) {
			TtsPlayer.getInstance().shutdown();
			TtsPlayer.getInstance().setOnTTSListener(mTTSListener);
		}
		// -1 marks a failed read, and in that case the field keeps its previous value.
		int screenOffTimeOut = -1;
		try {
			screenOffTimeOut = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		if (screenOffTimeOut != -1) {
			SYSTEM_SCREEN_OFF_TIMEOUT = screenOffTimeOut;
		}
		CloudSettings.setTimestamp(System.currentTimeMillis(), this);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	private void initControls() {
		docinReadView2 = (DocinReadView2) findViewById(R.id.dord_readview);
		docinReadView2.isTouchLocked = false;
		// dataConnection must already be set, because it becomes the cache's gesture listener. The
		// cache is then both the view's data source and its delegate.
		dataSourceImp = new PageCache(this);
		dataSourceImp.setGestureListener(dataConnection);
        docinReadView2.setDataSource(dataSourceImp);
		docinReadView2.setDelegate(dataSourceImp);
		popManager = new SplitPopWindowManager(this, docinReadView2);
		mFakeViewForTTS = (FakeViewForTTS) findViewById(R.id.fakeviewfortts);
		mFakeViewForTTS.setBookAndViewConnection(mBookFakeViewCallback);
		mFakeViewForTTS.setVisibility(View.GONE);
		ttsSettingView = (TTSSettingView) findViewById(R.id.mTTSSettingView);
		// The setting views and button bar get weak references, so they never keep the activity
		// alive.
		ttsSettingView.setDelegate(new WeakReference<>(this));
		ttsSettingView.hide(false);
		moreFontSettingView = (ReaderMoreFontSettingView) findViewById(R.id.mFontSettingView);
		moreFontSettingView.setDelegate(new WeakReference<>(this));
		moreFontSettingView.hide(false);
		moreFontChangeView = (ReaderMoreFontChangeView) findViewById(R.id.mFontChangeView);
		moreFontChangeView.setDelegate(new WeakReference<>(this));
		moreFontChangeView.hide(false);
		moreFontWiFiView = (ReaderMoreFontWiFiView)findViewById(R.id.mFontWiFiView);
		moreFontWiFiView.setDelegate(new WeakReference<>(this));
		moreFontWiFiView.hide(false);
		mBookButtonsView = (BookButtonsView) findViewById(R.id.mBookButtonsView);
		mBookButtonsView.setCallback(barCloseCallback);
		mBookButtonsView.initAllViews(this);
		mBookButtonsView.setDelegate(new WeakReference<>(this));

		RlReadingBackIcon = (RelativeLayout) findViewById(R.id.rl_book_top_leftback);

		mTvBookMark = (TextView) findViewById(R.id.mTvBookMark);
		mIvBookMarkState = (ImageView) findViewById(R.id.mIvBookMarkState);

		arrow = (ImageView)findViewById(R.id.arrow);
		LlBookreaderProgress = (LinearLayout) findViewById(R.id.progressbar_ll_bookreader);

		mTvBookReaderPartName = (TextView) findViewById(R.id.bookreader_percentage);
		mTvBookReaderPg = (TextView) findViewById(R.id.bookreader_offset);

		LinearLayout ll_bookreader = (LinearLayout) findViewById(R.id.ll_bookreader);
		readerStatusBar = (RelativeLayout) ll_bookreader.findViewById(R.id.bookreader_status_b);
		readerStatusBar.setVisibility(View.GONE);

		rl_bookreader_vertical_topbar = (RelativeLayout) findViewById(R.id.rl_bookreader_vertical_topbar);
		tv_bookreader_vertical_title = (TextView) findViewById(R.id.tv_bookreader_vertical_title);
		tv_bookreader_vertical_pageindex = (TextView) findViewById(R.id.tv_bookreader_vertical_pageindex);
		rl_bookreader_vertical_bottombar = (RelativeLayout) findViewById(R.id.rl_bookreader_vertical_bottombar);
		tv_bookreader_vertical_time = (TextView) findViewById(R.id.tv_bookreader_vertical_time);
		tv_bookreader_vertical_readprogress = (TextView) findViewById(R.id.tv_bookreader_vertical_readprogress);
		bv_bookreader_vertical_battery = (BatteryView) findViewById(R.id.bv_bookreader_vertical_battery);

		mLlProgress = (LinearLayout)findViewById(R.id.mChangeBookProbarLine);
		mTvProgress = (TextView)findViewById(R.id.mChangeBookProbar);

		// The transition dialog cannot be cancelled by back or by outside touch, so onCancel only
		// runs when code cancels it.
		transitionDialog = new Dialog(this, R.style.Translucent_FullLoading);
		transitionDialog.setCancelable(false);
		transitionDialog.setOnCancelListener(this);
		transitionDialog.setCanceledOnTouchOutside(false);
		purcharseLoadingDialog = new LoadingDialog(this, "正在购买...");
		mPurcharseHandler = new PurchaseHandler(this);
		netWorker = BookStoreApi.getInstance();
		// mContext is set here, so the flows that use it, such as handlePlusVipClick, need
		// initControls() to have run first.
		mContext = this;

		manager = new DigestSyncManager();

		StatusBarTintManager tintManager = new StatusBarTintManager(this);
		ttsSettingView.setSystemBarTintManager(tintManager);
		moreFontSettingView.setSystemBarTintManager(tintManager);
		hasHandledScreenOff = DocinApplication.getInstance().getDocinWorkRecordSpUtil().hasHandledScreenOff();
	}

	private void initTextToSpeechHelper() {
		// Same as passing null to the one-argument overload.
		initTextToSpeechHelper(null);
	}

}
