/*
 * Shows the chapter list of an online book one page at a time, and lets the user open, buy or log
 * in for a chapter. A page is fetched each time the screen resumes, a range is picked in the
 * spinner, reload is tapped or a purchase succeeds. ChapterListLoader callbacks store the page and
 * totals in shared fields and post a message to mHandler. mHandler then refreshes the list adapter
 * and, on the first success only, builds the chapter-range spinner. The handler and the item
 * clicks use mAdapter and popManager, which initData creates.
 */
package com.pelvetor.bookshop.activity;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BookOriginalCatalogueAdapter;
import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.ui.RechargeModeActivity;
import com.pelvetor.broadcast.DocinBookReceiver;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;

import app.account.UserAccountManager;
import app.book.ChapterInfo2;
import app.book.ChapterListLoader;
import app.common.util.ActivityTransition;
import app.model3.BookInfo;
import app.model3.RechargePackage;
import app.shelf.BookOpenHelper;
import app.statistics.AnalyticsEvents;

import util.ActivityStyler;
import util.AppContext;
import util.Logger2;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookCatalogueOriginalActivity extends BookshopBaseActivity implements View.OnClickListener{

	/**
	 * Message.what codes that mHandler switches on; the failure code is always one above the
	 * success code.
	 */
	private static final int GET_ORIGINALCATALOGUE_SUCCESS = 272;
	private static final int GET_ORIGINALCATALOGUE_FAIL = GET_ORIGINALCATALOGUE_SUCCESS + 1;
	
	/**
	 * Intent extra keys read by initData; a missing word count defaults to 0.
	 */
	public static final String ORIGINAL_BOOK_WEBID = "original_book_webid";
	public static final String ORIGINAL_BOOK_TITLE = "original_book_title";
	public static final String ORIGINAL_BOOK_COVERURL = "original_book_coverurl";
	public static final String ORIGINAL_BOOK_WORDS = "original_book_words";
	public static final String ORIGINAL_BOOK_COPYRIGHT_ID = "original_book_copyright_id";
	
	private String bookWebId;
	private String bookTitle;
	private String bookCoverUrl;
	private long bookWords;
	private String bookCopyrightId;

	private TextView title;
	private ImageView rightButton;
	private ImageView leftButton;
	private ListView lvOriginalCatalogue;
	/**
	 * Replaced by each successful load rather than appended to, so it holds only the current
	 * page's chapters.
	 */
	private List<ChapterInfo2> mCatalogueList = new ArrayList<ChapterInfo2>();
	private LinearLayout progress;
	private LinearLayout lvNeterr;
	private ImageView reloadData;
	/**
	 * One-based page number; spinner positions are zero-based and are shifted by one when a range
	 * is picked.
	 */
	private int mCurPage = 1;
	private int mTotalPages, mTotalRecords;
	private TextView tvTotalOriginalCatalogues;
	/**
	 * Stays null until the first successful load and serves as the flag that the spinner was
	 * already built, so its ranges come from the first response's totals.
	 */
	private ArrayAdapter<CharSequence> mSpinnerAdapter = null;
	private Spinner mSpinnerSelectCatalogue;
	private CharSequence[] mSpinnerDatas;
	
	private DocinBookReceiver docinBookReceiver;

	private RelativeLayout rl_totalrecords;

	private BookOriginalCatalogueAdapter mAdapter;
	private SplitPopWindowManager popManager;

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes chapter modes after returning from login, recharge
		// or reading.
		getOriginalBookCatalogue(mCurPage);
	}

	// 初始化view
	@Override
	public void initView() {
		ActivityStyler.setupWindow(this);
		ActivityStyler.setupTitleBar(this);
		findView();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_catalogue_original;
	}

	private void findView() {
		rl_totalrecords = (RelativeLayout) findViewById(R.id.rl_totalrecords);
		// Hidden until a page with at least one chapter arrives.
		rl_totalrecords.setVisibility(View.GONE);
		progress = (LinearLayout) findViewById(R.id.progress);
		lvNeterr = (LinearLayout) findViewById(R.id.ll_nonet);
		reloadData = (ImageView) findViewById(R.id.reload_data);
		leftButton = (ImageView) findViewById(R.id.topbar_left_bt);
		title = (TextView) findViewById(R.id.topbar_title_tv);
		rightButton = (ImageView) findViewById(R.id.topbar_right_bt);
		rightButton.setVisibility(View.GONE);

		lvOriginalCatalogue = (ListView) findViewById(R.id.catalogue_original);
		
		//设置滚动限制
		lvOriginalCatalogue.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		tvTotalOriginalCatalogues = (TextView) findViewById(R.id.zhangjieshu);
		mSpinnerSelectCatalogue = (Spinner) findViewById(R.id.select_catalogue);

		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		reloadData.setOnClickListener(this);
	}
	
	public class SpinnerSelectListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 2 selects page 3, i.e. chapters 201-300.
			mCurPage = position+1;
			// Jump back to the top so the new page is shown from its first chapter.
			lvOriginalCatalogue.setSelection(0);
			getOriginalBookCatalogue(mCurPage);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}
	private void getOriginalBookCatalogue(int page) {
		progress.setVisibility(View.VISIBLE);
		lvNeterr.setVisibility(View.GONE);
		
		// One message is obtained per request and sent by whichever listener callback runs,
		// carrying success or failure.
		final Message msg = mHandler.obtainMessage();
		
		ChapterListLoader chapterLoader = new ChapterListLoader(this,bookWebId);
		chapterLoader.setListener(new ChapterListLoader.ChapterListListener() {
			@Override
			public void onResult(boolean isTimeout) {
				msg.what = GET_ORIGINALCATALOGUE_FAIL;
				msg.obj = isTimeout;
				mHandler.sendMessage(msg);
			}
			@Override
			public void onChapters(ArrayList<ChapterInfo2> cs,int totalPages,int records) {
				// The shared fields are written before the message is sent, so handleMessage reads
				// the new page and totals.
				mCatalogueList = cs;
				mTotalPages = totalPages;
				mTotalRecords = records;
				msg.what = GET_ORIGINALCATALOGUE_SUCCESS;
				mHandler.sendMessage(msg);
			}
		});
		chapterLoader.loadChapters(page);
	}
	
	/**
	 * The purchase pop-up is anchored to the list and given the same book info used to open
	 * chapters. A successful buy reloads the current page so bought chapters change mode; type 1
	 * also logs a single-chapter purchase event.
	 */
	private void initPurchasePopupWindow() {
		popManager = new SplitPopWindowManager(this, lvOriginalCatalogue);
		popManager.loadBookInfo(bookWebId);
		BookInfo bookInfo = new BookInfo();
		bookInfo.setBook_id(bookWebId);
		bookInfo.setTitle(bookTitle);
		bookInfo.setCover_url(bookCoverUrl);
		bookInfo.setWords(bookWords);
		popManager.setBookInfo(bookInfo);
		popManager.setCallback(new SplitPopWindowManager.PopCallback() {
			@Override
			public void onBuy(int type,int chapterIndex) {
				if(type == 1) {
					AnalyticsEvents.onEvent(BookCatalogueOriginalActivity.this, "L_Single_Chapter", "单章购买成功次数");
				}
				// The reload touches views, so it is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getOriginalBookCatalogue(mCurPage);
					}
				});
			}

			@Override
			public void onBuyError(final int result) {
				AppContext.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// 6: 此书已下架
						if(result == 6) {
							ToastUtil.showToast("此书已下架");
						}else {
							ToastUtil.showToast("购买失败");
						}
					}
				});
			}

			@Override
			public void onRechargeSelected(RechargePackage rechargePackage) {
				 // Forwards the chosen package to the recharge page with the BuyDocin purpose, an
				 // empty string and a null last argument.
				 RechargeModeActivity.showRechargeModePage(BookCatalogueOriginalActivity.this,  rechargePackage, 
				     ThirdPayHelper.PayPurpose.BuyDocin,"",null);
			}

		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden for both outcomes, so a finished request never leaves the spinner showing.
			progress.setVisibility(View.GONE);
			switch (msg.what) {
			case GET_ORIGINALCATALOGUE_SUCCESS:
				// A null or empty page shows the error/reload view and leaves the adapter on its
				// previous data.
				if (mCatalogueList != null && mCatalogueList.size() > 0) {
					lvNeterr.setVisibility(View.GONE);
					rl_totalrecords.setVisibility(View.VISIBLE);
					mAdapter.setDatas(mCatalogueList);
					mAdapter.notifyDataSetChanged();
				} else {
					lvNeterr.setVisibility(View.VISIBLE);
				}
				if(mSpinnerAdapter == null) {
					tvTotalOriginalCatalogues.setText("共" + mTotalRecords + "章");
					// Each page holds 100 chapters. With 250 records and 3 pages the labels are
					// 1-100章, 101-200章 and 201-250章, because for i = 2 the end 300 exceeds 250 and
					// is clamped.
					int count = 100;
					mSpinnerDatas = new CharSequence[mTotalPages];
					for(int i = 0; i < mTotalPages; i ++) {
						int toNum;
						if((toNum = count * (i + 1)) > mTotalRecords) {
							toNum = mTotalRecords;
						}
						mSpinnerDatas[i] = (count * i + 1) + "-" + toNum + "章";
					}
					mSpinnerAdapter = new ArrayAdapter<CharSequence>(BookCatalogueOriginalActivity.this, android.R.layout.simple_spinner_item, Arrays.asList(mSpinnerDatas));
					mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mSpinnerSelectCatalogue.setAdapter(mSpinnerAdapter);
					mSpinnerSelectCatalogue.setOnItemSelectedListener(new SpinnerSelectListener());
				}
				break;
			case GET_ORIGINALCATALOGUE_FAIL:
				lvNeterr.setVisibility(View.VISIBLE);
				// The loader's timeout flag arrives boxed in msg.obj; a timeout shows the login
				// string resource, anything else a generic failure toast.
				Boolean isTimeout = (Boolean) msg.obj;
				if (isTimeout) {
					ToastUtil.showToast(AppContext.getString(R.string.day_login));
				} else {
					ToastUtil.showToast("获取章节信息失败");
				}
				break;
			}
		}
	};

	// 初始化数据
	@Override
	public void initData() {
		
		// bookWebId keys both the chapter loader and the purchase pop-up, so it must be read
		// before either is used.
		bookWebId = getIntent().getStringExtra(ORIGINAL_BOOK_WEBID);
		bookTitle = getIntent().getStringExtra(ORIGINAL_BOOK_TITLE);
		bookCoverUrl = getIntent().getStringExtra(ORIGINAL_BOOK_COVERURL);
		bookWords = getIntent().getLongExtra(ORIGINAL_BOOK_WORDS, 0);
		bookCopyrightId = getIntent().getStringExtra(ORIGINAL_BOOK_COPYRIGHT_ID);
		
		title.setText("目录");


		// Bound to the initial empty list; later pages arrive through setDatas in the handler.
		mAdapter = new BookOriginalCatalogueAdapter(this, mCatalogueList);
		lvOriginalCatalogue.setAdapter(mAdapter);
		lvOriginalCatalogue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes only the current page's list, not the whole book.
				ChapterInfo2 info = mCatalogueList.get(position);
				UserAccountManager manager = new UserAccountManager(BookCatalogueOriginalActivity.this);
				// When syncUserInfo returns true, modes 1 and 3 open the chapter and mode 2 logs
				// click events and shows the single-chapter purchase pop-up. Otherwise mode 1
				// opens the chapter and modes 2 and 3 go to phone login. Any other mode does
				// nothing. chapterId must parse as an int for the chapter to open.
				if(manager.syncUserInfo()) {
					switch (info.mode) {
					case 1:
					case 3:
						BookInfo bookInfo = new BookInfo();
						bookInfo.setBook_id(bookWebId);
						bookInfo.setTitle(bookTitle);
						bookInfo.setCover_url(bookCoverUrl);
						bookInfo.setWords(bookWords);
						
						BookOpenHelper.openBookByBookId(BookCatalogueOriginalActivity.this, bookInfo,Integer.parseInt(info.chapterId),"0");
						break;
					case 2:
						AnalyticsEvents.onEvent(BookCatalogueOriginalActivity.this, "L_Single_Chapter", "单章购买点击数");
						AnalyticsEvents.onEvent(BookCatalogueOriginalActivity.this, "Zhuan_YuanChuangFuFeiMuLuDianJi", "转_原创付费目录点击");
				        if(bookCopyrightId.equals("51")){
				            AnalyticsEvents.onEvent(BookCatalogueOriginalActivity.this,
				                    "转-中文在线原创书购买点击（包括试读中、目录中）",
				                    "转-中文在线原创书购买点击（包括试读中、目录中）");
				        }
				        AnalyticsEvents.onEvent(BookCatalogueOriginalActivity.this, "YCJ_Yuan_YuanChuang_Purchase_Click", "原-原创书购买点击");
						popManager.showSinglePop(info,null);
						break;
					}

				}else {
					switch (info.mode) {
					case 1:
						// Logs the absolute chapter index: page 3, position 5 gives (3-1)*100+5 =
						// 205.
						Logger2.log("splitbook", "chapterIndex:"+((mCurPage-1)*100+position));
					    BookInfo bookInfo = new BookInfo();
						bookInfo.setBook_id(bookWebId);
						bookInfo.setTitle(bookTitle);
						bookInfo.setCover_url(bookCoverUrl);
						bookInfo.setWords(bookWords);
						BookOpenHelper.openBookByBookId(BookCatalogueOriginalActivity.this, bookInfo,Integer.parseInt(info.chapterId),"0");
						break;
					case 2:
						//跳转登陆界面
						Intent intent = new Intent(BookCatalogueOriginalActivity.this, PhoneLoginActivity.class);
						ActivityTransition.startActivityAnimated(intent, BookCatalogueOriginalActivity.this);
						break;
					case 3:
						intent = new Intent(BookCatalogueOriginalActivity.this, PhoneLoginActivity.class);
						ActivityTransition.startActivityAnimated(intent, BookCatalogueOriginalActivity.this);
						break;
					}
				}
			}
		});

		mSpinnerSelectCatalogue.setPrompt("请选择查看的章节：");
		initPurchasePopupWindow();
		
		// Broadcast callback opening the book at the chapter index it receives; it is registered
		// here and unregistered in onDestroy.
		docinBookReceiver = new DocinBookReceiver(this, new DocinBookReceiver.ChapterCallback() {
			@Override
			public void callback(int chapterIndex) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.setBook_id(bookWebId);
				bookInfo.setTitle(bookTitle);
				bookInfo.setCover_url(bookCoverUrl);
				bookInfo.setWords(bookWords);
				BookOpenHelper.openBookByBookId(BookCatalogueOriginalActivity.this, bookInfo,chapterIndex,"0");
			}
		});
		docinBookReceiver.register();
	}

	// 点击事件监听器
	@Override
	public void onClick(View v) {
		// The right button is hidden and has no branch here, so only back and reload react.
		if (v == leftButton) {
			ActivityTransition.finishActivity(this);
		}else if(v == reloadData){
		    getOriginalBookCatalogue(mCurPage);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering keeps a repeated onDestroy from unregistering
		// twice.
		if (docinBookReceiver != null) {
			docinBookReceiver.unregister();
			docinBookReceiver = null;
		}
	}
}
