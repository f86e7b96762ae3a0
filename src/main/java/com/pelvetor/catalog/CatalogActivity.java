/*
 * Shows a browsable list of OPDS book catalogs and, on the same screen, a keyword search and
 * hot-book list backed by SearchData4Caldanex. The root list comes from a JSON catalog list cached
 * in SharedPreferences and refreshed from a server on a background thread, with an SD-card entry
 * and a library entry always placed first. Choosing a catalog loads its feed through
 * NetworkFileLoader, whose callBack fills one of two adapters that take turns inside viewFlipper
 * as the user goes deeper. Every step pushes the static OpenHistory, TypeHistory and NameHistory
 * stacks together, and back pops them together. Search work runs on PirateThread and reports to
 * handler, while mainHandler drives the spinner, title, search bar, login screen and toasts.
 */
package com.pelvetor.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelvetor.catalog.network.CatalogBean;
import com.pelvetor.catalog.network.NetworkFileLoader;
import com.pelvetor.catalog.network.OPDSSAXPaser;
import com.pelvetor.reader.DocinFetchbookActivity;
import com.pelvetor.reader.DocinLibraryActivity;
import com.pelvetor.reader.shelves.DocinShelvesActivity;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

import app.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.AppContext;

/**
 * Also serves as the item-click listener for the two catalog page lists, listView and listView2,
 * which have no header view, so positions index the adapter directly.
 */
public class CatalogActivity extends Activity implements
		android.widget.AdapterView.OnItemClickListener {
	/**
	 * Default address of the catalog-list JSON; startLoadOPDSRoot uses it only when the system
	 * property app.server.catalog is not set.
	 */
	private static final String ROOT_URL = "http://www.catalog-portal.example/mobile/getContent.do";

	/**
	 * Fallback catalog list in the same {"result":[{name, link, category}]} shape the server
	 * returns. It is stored on first run and reparsed when a stored list fails to parse. Only
	 * entries whose category is Chinese or English are shown, so the entry with category docin
	 * never reaches the root list.
	 */
	private static final String defaultJson = "{\"result\":[{\"name\":\"书仓网\",\"link\":\"http://www.shucang.com/s/index.php\",\"category\":\"Chinese\"},{\"name\":\"云中书城\",\"link\":\"http://opds.yzsc.com.cn\",\"category\":\"Chinese\"},{\"name\":\"老郁藏书阁\",\"link\":\"http://books.blah.me/books/index.atom\",\"category\":\"Chinese\"},{\"name\":\"Hifiwiki.net\",\"link\":\"http://www.hifiwiki.net/stanza\",\"category\":\"Chinese\"},{\"name\":\"Feed Books\",\"link\":\"http://www.feedbooks.com/catalog.atom\",\"category\":\"English\"},{\"name\":\"Project Gutenberg\",\"link\":\"http://m.gutenberg.org/ebooks/?format=opds\",\"category\":\"English\"},{\"name\":\"Operation Catalogue\",\"link\":\"http://www.operation-alpha.com/catalogue/c/catalog.xml\",\"category\":\"English\"},{\"name\":\"ManyBooks\",\"link\":\"http://www.manybooks.net/opds/\",\"category\":\"English\"},{\"name\":\"豆丁图书馆\",\"link\":\"http://www.catalog-portal.example/mobile/librarycategory_opds.do\",\"category\":\"docin\"}]}";

	/**
	 * Message codes for mainHandler; the PIRATE_* codes further down go to the separate handler,
	 * so overlapping values between the two sets do not collide.
	 */
	public final static int SHOW_LOGINDIALOG = 0;
	public final static int SHOW_PROCESS = 1;
	public final static int HIDE_PROCESS = 2;
	public final static int SET_TITLE = 3;
	public final static int SHOW_SEARCH = 4;
	public final static int HIDE_SEARCH = 5;
	public final static int CONNECT_ERROR = 6;
	public final static int SHOW_TOAST = 7;
	/**
	 * Compared against the result code, not the request code, in onActivityResult.
	 */
	public final static int TO_LOGIN = 1;
	public final static int TO_OpenNewLink = 2;
	/**
	 * Marker values stored as the xmlHref of the two fixed root entries; the root click listener
	 * compares against them to open a local screen instead of loading a feed, so no real catalog
	 * link may equal either marker.
	 */
	private static final String CODE_SDCARD = "CODE_SDCARD";
	private static final String CODE_DOCIN = "CODE_DOCIN";
	/**
	 * Root list of catalogs; it gets a header view, so click positions are shifted down by one
	 * before use.
	 */
	private ListView rootListView = null;
	/**
	 * listView and listView2 sit inside viewFlipper and alternate as the visible page, so one can
	 * animate out while the other loads.
	 */
	private ListView listView = null;
	private ListView listView2 = null;
	private ViewFlipper viewFlipper = null;
	/**
	 * Child 0 is shown for the root list and child 1 for catalog pages; hidden entirely while
	 * search or hot-book results are on screen.
	 */
	private ViewFlipper rootFlipper = null;
	private OPDSRootListAdapter opdsRootListAdapter = null;
	/**
	 * True while the root list is on screen; back then asks to quit, CONNECT_ERROR does not step
	 * back, and the catalog search button stays hidden.
	 */
	private boolean isViewingRoot = true;
	private TextView pirateWaitNote;
	private RelativeLayout searchBar;
	private TextView searchResultTextView;
	private Button pirateSearchBtn;
	private Button pirateCancelSearch;
	private EditText pirateEditText;
	private ListView pirateSearchedLV;

	private SearchResultAdapter pirateSearchedAdapter;
	private HotBooksAdapter hotBookAdapter;

	private Button back2RootListBtn;
	/**
	 * Static focus counter: only the first focus on an empty search box while the root view is
	 * visible starts the hot-book load; reset to 0 whenever the root list is shown again.
	 */
	private static int editTextFocusTimes = 0;
	/**
	 * Last keyword searched; reused for further result pages and written back into the search box
	 * by generateSearchResult.
	 */
	private static String searchKeyWord = "";
	private LinearLayout headView;
	private LayoutInflater inflater;
	private TextView searchResultTitleBar;
	private View footView;
	// 盗版书籍list
	private ArrayList<MatchBook> pirateTempSearchedList = new ArrayList<MatchBook>();
	private static ArrayList<MatchBook> pirateSearchedList = new ArrayList<MatchBook>();
	private Context mContext;
	// 小编推荐的书籍list
	private ArrayList<HotBook> hotBookList = new ArrayList<HotBook>();
	/**
	 * Worker-side hot-book result; generateHotBook copies it into hotBookList, which backs
	 * hotBookAdapter.
	 */
	private ArrayList<HotBook> hotBookTempList = new ArrayList<HotBook>();
	/**
	 * Page size of 10 sent with the first request; it matches the full-page count 10 that decides
	 * whether the footer shows "more".
	 */
	private final int MORE_INFO = 10;
	private int param_p = 1;
	/**
	 * Chooses what the result list holds: scroll-idle refresh and item clicks act on hot books or
	 * search results accordingly.
	 */
	private int book_type = 0; // 1表示hot_book,2表示search_result
	private final int TYPE_HOT = 1;
	private final int TYPE_SEARCH = 2;
	/**
	 * When true, startSearchData logs an analytics event for a non-empty keyword; cleared before
	 * replays from history so replays are not counted, and startSearchData sets it back to true.
	 */
	private boolean belongCaldanexSearch = true;

	/**
	 * Current search worker; dropped by stopPirateLoading, which sets a shared stop flag rather
	 * than interrupting the thread.
	 */
	private PirateThread pirateThread = null;
	private final int PIRATE_SEARCH = 0;
	private final int PIRATE_HOTBOOK = 1;
	private final int PIRATE_MORE_SEARCH = 2;
	private final int PIRATE_ERROR = 3;
	private final int PIRATE_NO_FOUND = 4;
	private final int PIRATE_TOTAL_BOOKCOUNT = 5;
	private final int PIRATE_DO_NOTHING = 9;

	/**
	 * Created on the UI thread, so worker results are applied to views here. Whatever the message,
	 * the wait note and spinner are hidden afterwards.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Second and later pages: results are appended to what is already shown rather than
			// replacing it.
			case PIRATE_MORE_SEARCH: {
				for (int i = 0; i < pirateTempSearchedList.size(); i++) {
					pirateSearchedList.add(pirateTempSearchedList.get(i));
				}
				pirateSearchedAdapter.notifyDataSetChanged();
				// A page shorter than 10 means no more pages, e.g. 7 results hides the "more"
				// footer.
				if (everyTimeSearchResultCount != 10) {// 10是每次返回的最大数
					footView.setVisibility(View.GONE); // 表示是最后一页了，隐藏更多选项
				}
				searchResultTitleBar.setText("获取书籍");
				hideInputMethodKeyBoard();
			}
			    break;
			// First page of a search: replaces the list and its adapter, then re-installs the
			// item-click handling.
			case PIRATE_SEARCH: {
				generateSearchResult();

				searchResultTitleBar.setText("获取书籍");
				hideInputMethodKeyBoard();

				setUpCaldanexListClickListener();
			}
				break;
			// Hot books replace the root catalog view with the result list.
			case PIRATE_HOTBOOK: {
				generateHotBook();
				rootFlipper.setVisibility(View.GONE);
				pirateSearchedLV.setVisibility(View.VISIBLE);
				setUpCaldanexListClickListener();
			}
				break;
			// hotBookTempList is replaced with a new list because a failed hot-book fetch leaves
			// it null, and book_type is set back to hot so clicks do not index a search list.
			case PIRATE_ERROR: {
				hotBookList.clear();
				pirateSearchedList.clear();
				generateSearchResult();
				searchResultTextView.setText("网络状况不好，请稍后再试");
				Toast.makeText(mContext, "网络状况不好，请稍后再试",
						Toast.LENGTH_LONG).show();
				hideInputMethodKeyBoard();
				hotBookTempList = new ArrayList<HotBook>();
				book_type = TYPE_HOT;
			}
				break;
			// Nothing found: empties the lists and hides the footer so "more" cannot be tapped.
			case PIRATE_NO_FOUND: {
				hotBookList.clear();
				generateSearchResult();
				Toast.makeText(mContext, "很遗憾,没有找到结果",
						Toast.LENGTH_LONG).show();
				searchResultTextView.setText("找到0条结果：");
				if (footView != null)
					footView.setVisibility(View.INVISIBLE); // 表示搜索结果为0
				hideInputMethodKeyBoard();
			}
				break;
			// Marks the count worker as finished by setting its stop flag once the total is shown.
			case PIRATE_TOTAL_BOOKCOUNT:
				searchResultTextView.setText("找到" + searchResultTotalCount
						+ "条结果：");
				SearchData4Caldanex.isStopCountThread = true;
				L.l("---------------get msg------------44444----: ");
				break;
			// Sent when a worker returns the single -222 marker entry, which the workers treat as
			// a forced stop; only the trailing cleanup runs.
			case PIRATE_DO_NOTHING:
				L.l("---------------get msg----PIRATE_DO_NOTHING--------5555----: ");
				break;
			}
			// Runs after every case above.
			pirateWaitNote.setVisibility(View.GONE);
			mainHandler.sendEmptyMessage(HIDE_PROCESS);
		}
	};
	/**
	 * Written by PirateSearchCountThread on its own thread and read here when
	 * PIRATE_TOTAL_BOOKCOUNT arrives.
	 */
	private int searchResultTotalCount = 0;
	/**
	 * Size of the last page returned; a value of exactly 10 is taken to mean another page may
	 * exist.
	 */
	private int everyTimeSearchResultCount = 0;
	/**
	 * Next page for "more"; startSearchData resets it to 2 because the first request fetches page
	 * 1.
	 */
	private int pageNumber = 2; // 因为第一页已经获取了所以从2开始
	private PirateSearchCountThread getCountTread = null;
	/**
	 * When true, startSearchData leaves the current views in place instead of showing the wait
	 * note; set for the focus-triggered hot-book load and cleared by generateHotBook and
	 * showPirateLVandRootLV.
	 */
	private boolean hideWaitingNote = false; // 是否隐藏正在加载的提示。

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hooks the analytics library's error reporting only when DocinCon.catchExceptionFlag is
		// set.
		if (DocinCon.catchExceptionFlag) {
			MobclickAgent.onError(this);
		}
		setContentView(R.layout.opds_list);
		mContext = this;

		searchResultTitleBar = (TextView) findViewById(R.id.networklayout_title);
		((View) searchResultTitleBar.getParent()).setVisibility(View.VISIBLE);
		inflater = LayoutInflater.from(mContext);
		headView = (LinearLayout) inflater.inflate(R.layout.search_headview,
				null);
		footView = LayoutInflater.from(mContext).inflate(
				R.layout.pirate_list_footview, null);
		pirateWaitNote = (TextView) findViewById(R.id.pirate_wait_loading);
		pirateSearchedLV = (ListView) findViewById(R.id.pirate_hotbook_list);
		// Header and footer go in before any adapter is set; the header takes position 0, so
		// result indexes are position - 1, and the footer is the last position and acts as "more".
		pirateSearchedLV.addHeaderView(headView);
		pirateSearchedLV.addFooterView(footView);
		pirateSearchedLV.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, clears the static BOOKSHELF_ON_SCROLL flag and refreshes
				// whichever adapter book_type selects; any other scroll state hides the keyboard
				// and sets the flag.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					BOOKSHELF_ON_SCROLL = false;
					if (book_type == TYPE_HOT) {
						if (hotBookAdapter != null) {
							hotBookAdapter.notifyDataSetChanged();
						}
					} else {
						if (pirateSearchedAdapter != null) {
							pirateSearchedAdapter.notifyDataSetChanged();
						}
					}
				} else {
					hideInputMethodKeyBoard();
					BOOKSHELF_ON_SCROLL = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		searchBar = (RelativeLayout) findViewById(R.id.pirate_searchResultBar);
		searchResultTextView = (TextView) findViewById(R.id.pirate_search_result);
		listView = (ListView) findViewById(R.id.opdsList);
		listView.setOnItemClickListener(this);

		listView2 = (ListView) findViewById(R.id.opdsList_temp);
		listView2.setOnItemClickListener(this);

		rootListView = (ListView) findViewById(R.id.opds_root_List);
		// This header shifts root positions by one, which the root click listener undoes with
		// position -= 1.
		rootListView.addHeaderView(inflater.inflate(R.layout.search_headview,
				null));

		pirateSearchBtn = (Button) findViewById(R.id.pirate_searchButton);
		pirateSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchTarget = pirateEditText.getText().toString()
						.trim();
				hideInputMethodKeyBoard();
				// Input that is empty after trimming only shows a toast; nothing is searched.
				if (searchTarget.equals("")) {
					Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					searchKeyWord = searchTarget;
					// Seeds the keyword history only when it is empty; later keywords are pushed
					// by startSearchData, which pushes only onto a non-empty stack whose top
					// differs.
					if (SearchData4Caldanex.pirateHistory.size() == 0) {
						SearchData4Caldanex.pirateHistory.push(searchTarget);
					}
					L.l("---------xxxxxxxxxxxxxxxxxxxxxxx-------------------: "
							+ searchKeyWord);
					startSearchData(searchTarget);
				}
			}
		});
		pirateCancelSearch = (Button) findViewById(R.id.pirate_cancelButton);
		pirateCancelSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				L.l("---------cancel Search ----: " + pirateEditText.getText());
				if (!"".equals(pirateEditText.getText())) {
					pirateEditText.setText("");
				}
				hideInputMethodKeyBoard();
			}
		});
		pirateEditText = (EditText) findViewById(R.id.pirate_searchWord);
		// Reset because the search box is recreated whenever this activity is created again.
		editTextFocusTimes = 0; // 因为回到这个activity，这个editText会重新renew

		pirateEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						String searchTarget = pirateEditText.getText()
								.toString().trim();
						// Only the first focus, with the root view showing, starts the hot-book
						// list, and only for an empty box. An empty string is pushed as the
						// history base so back can later return from results to the root.
						if (hasFocus && editTextFocusTimes == 0
								&& rootFlipper.getVisibility() == View.VISIBLE) {
							editTextFocusTimes++;
							L.l("---------xxxxxxxxxx----onFocus-------searchTarget: "
									+ searchTarget);
							if (searchTarget.equals("")) {
								if (SearchData4Caldanex.pirateHistory.size() == 0) {
									SearchData4Caldanex.pirateHistory.push("");
								}
								hideWaitingNote = true;
								startSearchData("");
							}

						}
					}
				});
		// Same rules as the search button; returning false leaves the editor's default action
		// handling in place.
		pirateEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				L.l("---------xxxxxxxxxxx 软键盘右下角-------------------: "
						+ searchKeyWord);
				hideInputMethodKeyBoard();
				String searchTarget = pirateEditText.getText().toString()
						.trim();
				if (searchTarget.equals("")) {
					Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					searchKeyWord = searchTarget;
					if (SearchData4Caldanex.pirateHistory.size() == 0) {
						SearchData4Caldanex.pirateHistory.push(searchTarget);
					}

					startSearchData(searchTarget);
				}
				return false;
			}
		});
		pirateEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				L.l("---------222 xxxxxxxxxxxxxxxxxxxxx----s-------: "
						+ s.length() + " rootFlipper: "
						+ rootFlipper.getVisibility());
				// When the box is emptied while results are on screen, the search button is
				// swapped for the back-to-root button; otherwise the search button shows.
				if (s.length() == 0
						&& (rootFlipper.getVisibility() == View.GONE || rootFlipper
								.getVisibility() == View.INVISIBLE)) {
					back2RootListBtn.setVisibility(View.VISIBLE);
					pirateSearchBtn.setVisibility(View.INVISIBLE);
				} else {
					back2RootListBtn.setVisibility(View.INVISIBLE);
					pirateSearchBtn.setVisibility(View.VISIBLE);
				}
			}

		});
		pirateEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger up, any existing keyword is selected so typing replaces it; returning
				// false lets the EditText still handle the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					String keyword = pirateEditText.getText().toString().trim();
					L.l("---------xxxxxxxxxx----onTouch-------keyword: "
							+ keyword);
					if (!keyword.equals(""))
						pirateEditText.selectAll();
					pirateEditText.requestFocus();
					pirateEditText.setCursorVisible(true);
				}
				return false;
			}
		});
		back2RootListBtn = (Button) findViewById(R.id.pirate_back2_rootlist);
		back2RootListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving search clears the keyword history so back will not replay it, then shows
				// the root view again.
				SearchData4Caldanex.pirateHistory.clear();
				pirateSearchedLV.setVisibility(View.INVISIBLE);

				L.l("-----------LV xiaoshi---22222-:------------");
				searchBar.setVisibility(View.GONE);
				back2RootListBtn.setVisibility(View.INVISIBLE);
				pirateSearchBtn.setVisibility(View.VISIBLE);
				rootFlipper.setVisibility(View.VISIBLE);
			}
		});
		setUpRootListClickListener();

		isViewingRoot = true;
		rootFlipper = (ViewFlipper) findViewById(R.id.rootflipper);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		findViewById(R.id.arrow_back_to_network).setVisibility(View.INVISIBLE);
		IntentFilter intentFilter = new IntentFilter();
		// Handles three actions: the exit broadcast that dialog sends, opening a catalog link, and
		// login credentials. br is unregistered in onDestroy.
		intentFilter.addAction("fucku");
		intentFilter.addAction("catalogOpenlink");
		intentFilter.addAction("login2catalog");
		AppContext.registerNotExported(this, br, intentFilter);
		Button backButton = (Button) findViewById(R.id.arrow_back_to_network);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button shelvesButton = (Button) findViewById(R.id.network_back_to_shelves);
		shelvesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops any search worker before leaving, and tells the shelves screen through a
				// back2Shelves broadcast with backFromWitchActivity set to 0.
				stopPirateLoading();
				Intent intent = new Intent();
				intent.setAction("back2Shelves");
				intent.putExtra("backFromWitchActivity", 0);
				sendBroadcast(intent);
				finish();

			}
		});
		Button showSearchButton = (Button) findViewById(R.id.network_search_button);
		showSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchBooks();
			}
		});
		Button searchButton = (Button) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBooks();
			}
		});
		// Enter on key down runs the catalog search and consumes the key; every other key event
		// passes through.
		findViewById(R.id.searchWord).setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean dealed = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					dealed = true;
					searchBooks();
				}
				return dealed;
			}
		});
	}

	/**
	 * When the keyword history is not empty, e.g. on coming back from the detail screen, re-runs
	 * the search for its top keyword without logging an analytics event and leaves root mode.
	 */
	private void dealFromFinalActivity() {
		L.l("-------dealFromFinalActivity-===*****size  --: "
				+ SearchData4Caldanex.pirateHistory.size());

		if (SearchData4Caldanex.pirateHistory.size() > 0) {

			L.l("-------dealFromFinalActivity-===*********  --: "
					+ SearchData4Caldanex.pirateHistory.peek());
			belongCaldanexSearch = false;
			startSearchData(SearchData4Caldanex.pirateHistory.peek());
			isViewingRoot = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideInputMethodKeyBoard();
		MobclickAgent.onResume(this);
		back2RootListBtn.setVisibility(View.INVISIBLE);
		pirateSearchBtn.setVisibility(View.VISIBLE);
		if (!isLogin) {
			mainHandler.sendEmptyMessage(SHOW_PROCESS);
			L.l("-------onResume ------:  " + OpenHistory.size());
			if (OpenHistory.size() != 0) {
				L.l("-------onResume -----000000000000-:  "
						+ TypeHistory.size());
				String name = NameHistory.peek();
				String href = OpenHistory.peek();
				if (getIntent().getAction() != null
						&& getIntent().getAction().equals("catalogOpenlink")) {
					name = getIntent().getStringExtra("name");
					href = getIntent().getStringExtra("link");

					NameHistory.push(name);
					OpenHistory.push(href);
					TypeHistory.push(PageType.CATALOG);

					L.l("-------onResume -----11111111111-:  "
							+ TypeHistory.size());
				}
				L.l("-------onResume -----222222222222-:  " + TypeHistory.size());
				NetworkFileLoader.getInstance().loadOPDS2Bean(href, callBack,
						false);
				setCatalogTitle(name);
				rootFlipper.setDisplayedChild(1);
				findViewById(R.id.arrow_back_to_network).setVisibility(
						View.VISIBLE);
				// firstOpen makes the next callBack build fresh adapters for the reopened catalog.
				firstOpen = true;
				isViewingRoot = false;
				isOpenHistory = true;
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					startLoadOPDSRoot();
				}
			}).start();
		} else {
			isLogin = false;
		}
		dealFromFinalActivity();
	}

	public static String getCurrentOpenRoot() {
		String s = "";
		if ("".equals(currentOpenRoot)) {
			s = "unknow";
		} else {
			int start = currentOpenRoot.indexOf("://") == -1 ? 0 : currentOpenRoot.indexOf("://") + 3;
			int end = currentOpenRoot.indexOf("/", start);
			if (end == -1) {
				end = currentOpenRoot.length();
			}
			s = currentOpenRoot.substring(start, end);
		}
		return s;
	}

	/**
	 * Root clicks: the two fixed entries open their own screens, and any other entry loads its
	 * feed into catalog child 1. currentOpenRoot is cleared first, so it stays "" for the fixed
	 * entries.
	 */
	private void setUpRootListClickListener() {
		rootListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						currentOpenRoot = "";
						// Undoes the header offset added in onCreate.
						position -= 1;
						L.l("----------------^^^^^^^^^^^^^^0000-----position--:"
								+ position);
						CatalogBean catalogBean = opdsRootListAdapter
								.getItem(position);
						if (catalogBean.getXmlHref().equals(CODE_SDCARD)) {
							openSDCard();
						} else if (catalogBean.getXmlHref().equals(CODE_DOCIN)) {
							openDocin();
						} else {
							isViewingRoot = false;
							final String urlString = catalogBean.getXmlHref();
							L.l("----------------^^^^^^^111111-----urlString--:"
									+ urlString);
							currentOpenRoot = urlString;
							// Empties both page adapters so the previous catalog's items are not
							// shown while the new feed loads.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mainHandler.sendEmptyMessage(SHOW_PROCESS);
									if (opdsListAdapter != null) {
										opdsListAdapter
												.setCatalogBeans(new ArrayList<CatalogBean>());
									}
									if (opdsListAdapter_Temp != null) {
										opdsListAdapter_Temp
												.setCatalogBeans(new ArrayList<CatalogBean>());
									}
								}
							});
							// The three history stacks are pushed together, in step, because
							// returnToPrePage pops all three at once and relies on them staying
							// the same length.
							NetworkFileLoader.getInstance().loadOPDS2Bean(
									urlString, callBack, false);
							TypeHistory.push(PageType.CATALOG);
							OpenHistory.push(urlString);
							NameHistory.push(catalogBean.getTitle());
							setCatalogTitle(NameHistory.peek());
							L.l("----------------^^^^^^^7777---: "
									+ pirateSearchedLV.getVisibility());
							rootFlipper
									.setInAnimation(DocinShelvesActivity
											.inFromRightAnimation());
							rootFlipper
									.setOutAnimation(DocinShelvesActivity
											.outToLeftAnimation());
							rootFlipper.setDisplayedChild(1);
							findViewById(R.id.arrow_back_to_network)
									.setVisibility(View.VISIBLE);
							// Makes callBack create both page adapters afresh for this catalog
							// instead of updating the old ones.
							firstOpen = true;
						}
					}
				});

	}

	/**
	 * Both this and openDocin finish this activity after starting the target screen.
	 */
	private void openSDCard() {
		Intent intent = new Intent(this, DocinFetchbookActivity.class);
		startActivity(intent);
		finish();
	}

	private void openDocin() {
		Intent intent = new Intent(this, DocinLibraryActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs on a background thread started in onResume. It shows the cached list first: on first
	 * run it stores and shows defaultJson, if only the plain list is stored it shows that and then
	 * fetches descriptions and icons, and otherwise it shows the stored enriched list. It then
	 * downloads the list from the server and, when that differs from the stored plain list, shows
	 * it, stores it and enriches it again. On an IOException str becomes null and the cached view
	 * stays.
	 */
	private void startLoadOPDSRoot() {
		SharedPreferences sf = getSharedPreferences("catalogRoot", Context.MODE_PRIVATE);
		String base = sf.getString("catalogRoot", "");
		if (base.equals("")) {
			SharedPreferences.Editor editor = sf.edit();
			editor.putString("catalogRoot", defaultJson);
			editor.commit();
			loadFormString(defaultJson);
		} else {
			String allInfo = sf.getString("catalogRootAllInfo", "");
			if (allInfo.equals("")) {
				loadFormString(base);
				getOtherInfo(base);
			} else {
				loadFormString(allInfo);
			}
		}
		StringBuilder str = new StringBuilder();
		InputStream is = null;
		try {
			// The system property app.server.catalog, when set, overrides ROOT_URL.
			URL url = new URL(System.getProperty("app.server.catalog", ROOT_URL));
			is = url.openStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				str.append(line);
			}
			in.close();
		} catch (IOException e) {
			str = null;
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(is);
		}
		if (str != null) {

			// Compares against the stored plain list, not the enriched one, so an unchanged server
			// list skips the per-catalog downloads. loadFormString posts adapter creation to the
			// UI thread before getOtherInfo posts its bean list, so the adapter exists when that
			// list is applied.
			if (!base.equals(str.toString())) {
				loadFormString(str.toString());
				SharedPreferences.Editor editor = sf.edit();
				editor.putString("catalogRoot", str.toString());
				editor.commit();
				getOtherInfo(str.toString());
			}
		}
	}

	/**
	 * Downloads each Chinese or English catalog's feed on the calling thread, with 30-second
	 * connect and read timeouts, to read a description and an icon. These are written into the
	 * JSON entries as "content" and "icon", the enriched JSON is stored as catalogRootAllInfo, and
	 * the new bean list goes to the root adapter. A catalog whose download fails is still listed,
	 * without description or icon. Any other exception skips storing and the adapter update and
	 * returns "".
	 */
	private String getOtherInfo(String str) {
		final ArrayList<CatalogBean> catalogBeans = new ArrayList<CatalogBean>();

		CatalogBean sdcard = new CatalogBean();
		sdcard.setTitle("SD卡");
		sdcard.setContent("查找SD卡中包含的本地图书");
		sdcard.setXmlHref(CODE_SDCARD);
		catalogBeans.add(sdcard);

		CatalogBean docin = new CatalogBean();
		docin.setTitle("豆丁文档");
		docin.setContent("这里有超过一亿的应用文档、书籍、杂志");
		docin.setXmlHref(CODE_DOCIN);
		catalogBeans.add(docin);

		boolean loadSuccess = true;
		String allInfo = "";
		try {
			JSONObject opdsObj = new JSONObject(str);
			JSONArray jsonArray = opdsObj.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.getString("category").equals("Chinese")
						|| jsonObject.getString("category").equals("English")) {

					CatalogBean catalogBean = new CatalogBean();
					catalogBean.setTitle(jsonObject.getString("name"));
					catalogBean.setXmlHref(jsonObject.getString("link"));

					StringBuilder sb = new StringBuilder();
					HttpURLConnection httpConnection = null;
					try {
						URL urlCanshu = new URL(jsonObject.getString("link"));
						URLConnection urlconn = urlCanshu.openConnection();
						httpConnection = (HttpURLConnection) urlconn;
						httpConnection.addRequestProperty("User-Agent",
								NetworkFileLoader.getUserAgent(""));
						httpConnection.setConnectTimeout(30000);
						httpConnection.setReadTimeout(30000);
						InputStream in = httpConnection.getInputStream();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(in, "UTF-8"));
						String line;
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						br.close();
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
						catalogBeans.add(catalogBean);
						continue;
					} finally {
						if (httpConnection != null) {
							httpConnection.disconnect();
						}
					}
					String content = null;
					// add for searching content and subtitle
					int SearchAt = sb.indexOf("<entry>");
					int contentS = sb.indexOf("<content");
					contentS = sb.indexOf(">", contentS) + 1;
					int contansE = sb.indexOf("</content>");
					if (contansE > SearchAt || contansE == -1) {
						contentS = sb.indexOf("<subtitle");
						contentS = sb.indexOf(">", contentS) + 1;
						contansE = sb.indexOf("</subtitle>");
					}
					if (contansE != -1 && contansE < SearchAt) {
						content = sb.substring(contentS, contansE);
						content = content.replace("\n", "");
						jsonObject.put("content", content);
					}
					catalogBean.setContent(content);
					String Icon = null;
					// indexOf returns -1 when the tag is missing, so a missing <icon> gives iconS
					// == 5. The icon text is resolved against the catalog link by
					// OPDSSAXPaser.getCurrentUrl.
					int iconS = sb.indexOf("<icon>") + 6;
					int iconE = sb.indexOf("</icon>");
					if (iconS != 5 && iconE != -1 && iconS < iconE) {
						Icon = sb.substring(iconS, iconE);
						Icon = Icon.replace("\n", "");
						Icon = OPDSSAXPaser.getCurrentUrl(
								jsonObject.getString("link"), Icon);
						jsonObject.put("icon", Icon);
					}
					catalogBean.setThumbnail(Icon);

					catalogBeans.add(catalogBean);
					sb.setLength(0);
				}
			}
			// Reached only when every entry has been processed without an exception.
			SharedPreferences.Editor ed = getSharedPreferences("catalogRoot", Context.MODE_PRIVATE).edit();
			ed.putString("catalogRootAllInfo", opdsObj.toString());
			ed.commit();
			allInfo = opdsObj.toString();
		} catch (Exception e) {
			loadSuccess = false;
			allInfo = "";
			e.printStackTrace();
		}
		if (loadSuccess) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					opdsRootListAdapter.setCatalogBeans(catalogBeans);
				}
			});
		}
		return allInfo;
	}

	/**
	 * Builds the root bean list from a catalog JSON string, with the two fixed entries first and
	 * stored content and icon used when present, then installs a new OPDSRootListAdapter and hides
	 * the spinner on the UI thread. It is called from the loader thread, so all view work goes
	 * through runOnUiThread or mainHandler.
	 */
	private void loadFormString(String str) {
		final ArrayList<CatalogBean> catalogBeans = new ArrayList<CatalogBean>();

		CatalogBean sdcard = new CatalogBean();
		sdcard.setTitle("SD卡");
		sdcard.setContent("查找SD卡中包含的本地图书");
		sdcard.setXmlHref(CODE_SDCARD);
		catalogBeans.add(sdcard);

		CatalogBean docin = new CatalogBean();
		docin.setTitle("豆丁文档");
		docin.setContent("这里有超过一亿的应用文档、书籍、杂志");
		docin.setXmlHref(CODE_DOCIN);
		catalogBeans.add(docin);
		mainHandler.sendEmptyMessage(HIDE_SEARCH);
		try {
			JSONObject opdsObj = new JSONObject(str);
			JSONArray jsonArray = opdsObj.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.getString("category").equals("Chinese")
						|| jsonObject.getString("category").equals("English")) {

					CatalogBean catalogBean = new CatalogBean();
					catalogBean.setTitle(jsonObject.getString("name"));
					catalogBean.setXmlHref(jsonObject.getString("link"));
					if (jsonObject.has("content")) {
						catalogBean.setContent(jsonObject
								.getString("content"));
					}
					if (jsonObject.has("icon")) {
						catalogBean.setThumbnail(jsonObject.getString("icon"));
					}
					catalogBeans.add(catalogBean);
				}
			}
		} catch (JSONException e) {
			// Beans parsed before the error stay in the list, and the default entries are appended
			// after them without descriptions or icons.
			e.printStackTrace();
			try {
				JSONObject opdsObj = new JSONObject(defaultJson);
				JSONArray jsonArray = opdsObj.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject.getString("category").equals("Chinese")
							|| jsonObject.getString("category")
									.equals("English")) {

						CatalogBean catalogBean = new CatalogBean();
						catalogBean.setTitle(jsonObject.getString("name"));
						catalogBean.setXmlHref(jsonObject.getString("link"));
						catalogBeans.add(catalogBean);
					}
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				opdsRootListAdapter = new OPDSRootListAdapter(catalogBeans,
						new int[] { 0, 3, 8, 12 }, rootListView);
				rootListView.setAdapter(opdsRootListAdapter);
				mainHandler.sendEmptyMessage(HIDE_PROCESS);
			}
		});
	}

	/**
	 * Goes through mainHandler so it can be called from any thread; SET_TITLE also hides the
	 * catalog search bar.
	 */
	private void setCatalogTitle(String Title) {
		Message msg = new Message();
		msg.what = SET_TITLE;
		msg.obj = Title;
		mainHandler.sendMessage(msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mainHandler.sendEmptyMessage(HIDE_PROCESS);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(br);
		super.onDestroy();
	}

	/**
	 * Switches current_opdsListAdapter to the other page adapter, empties it, and flips
	 * viewFlipper with a right-to-left animation for next or left-to-right for previous. The
	 * current state falls to default and flips nothing, so the same list stays on screen.
	 */
	private void chageView(AnimateState animateState) {
		switch (animateState) {
		case next:
			current_opdsListAdapter = (current_opdsListAdapter == opdsListAdapter) ? opdsListAdapter_Temp
					: opdsListAdapter;
			current_opdsListAdapter.setCatalogBeans(new ArrayList<CatalogBean>());
			viewFlipper
					.setInAnimation(DocinShelvesActivity.inFromRightAnimation());
			viewFlipper
					.setOutAnimation(DocinShelvesActivity.outToLeftAnimation());
			viewFlipper.showNext();
			break;
		case previous:
			current_opdsListAdapter = (current_opdsListAdapter == opdsListAdapter) ? opdsListAdapter_Temp
					: opdsListAdapter;
			if (current_opdsListAdapter != null) {
				current_opdsListAdapter
						.setCatalogBeans(new ArrayList<CatalogBean>());
			}
			viewFlipper
					.setInAnimation(DocinShelvesActivity.inFromLeftAnimation());
			viewFlipper
					.setOutAnimation(DocinShelvesActivity.outToRightAnimation());
			viewFlipper.showNext();
			break;
		default:
			break;
		}
	}

	/**
	 * Four cases, in order: an entry with neither link only shows a toast; a paid entry opens its
	 * purchase URL in a web view, finishes this screen and pushes a BUY page; an entry without a
	 * file link opens the next feed page; anything else opens the book info screen. The bean is
	 * kept in openBookHistory under its file link so returnToPrePage can reopen it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CatalogBean catalogBean = current_opdsListAdapter.getItem(position);
		if (catalogBean.getFileHref() == null && catalogBean.getXmlHref() == null) {
			Message msg = new Message();
			msg.what = SHOW_TOAST;
			msg.obj = "没有内容";
			mainHandler.sendMessage(msg);
		} else if (catalogBean.getNeedBuy() != null) {
			Message msg = new Message();
			msg.obj = "提示:此书为收费书籍.";
			msg.what = SHOW_TOAST;
			mainHandler.sendMessage(msg);

			Intent intent = new Intent(CatalogActivity.this,
					CatalogWebviewActivity.class);
			intent.putExtra("url", catalogBean.getNeedBuy());
			startActivity(intent);
			finish();
			OpenHistory.push(catalogBean.getNeedBuy());
			NameHistory.push("");
			TypeHistory.push(PageType.BUY);
		} else if (catalogBean.getFileHref() == null) { // 进入下一级
			goToNextPage(catalogBean.getXmlHref(), catalogBean.getTitle());
		} else { // 打开书籍信息
			openBookHistory.put(catalogBean.getFileHref(), catalogBean);
			OpenHistory.push(catalogBean.getFileHref());
			NameHistory.push("");
			TypeHistory.push(PageType.INFO);
			goToOpenBookInfo(catalogBean);
		}
	}

	@Override
	public void onBackPressed() {
		if (isSearchShow) {
			mainHandler.sendEmptyMessage(HIDE_SEARCH);
		} else {
			mainHandler.sendEmptyMessage(HIDE_PROCESS);
			
			L.l("---------------pirateHistory size: "
					+ SearchData4Caldanex.pirateHistory.size());
			if (SearchData4Caldanex.pirateHistory.size() > 0) {
				dealPirateHistoryStack = true;
				isViewingRoot = false;
			} else {
				dealPirateHistoryStack = false;
			}
			
			if (dealPirateHistoryStack) {
				dealPirateBack();
			} else {
				returnToPrePage();
			}
		}
	}

	/**
	 * With more than one keyword, pops the current one and re-runs the one below it, e.g. ["",
	 * "a", "b"] becomes ["", "a"] and searches "a". With one left, the search is stopped, the
	 * history cleared and the root list shown again.
	 */
	private void dealPirateBack() {
		if (SearchData4Caldanex.pirateHistory.size() > 1) {
			SearchData4Caldanex.pirateHistory.pop();
			L.l("---------------pirateHistory size: "
					+ SearchData4Caldanex.pirateHistory.size() + "---peek(): "
					+ SearchData4Caldanex.pirateHistory.peek());
			searchKeyWord = SearchData4Caldanex.pirateHistory.peek();
			belongCaldanexSearch = false;
			startSearchData(SearchData4Caldanex.pirateHistory.peek());

		} else { // 表示回到列表的根页面。
			stopPirateLoading();
			hideInputMethodKeyBoard();
			isViewingRoot = true;
			editTextFocusTimes = 0; // push("")的时候，会多一个搜索历史的压进去
			SearchData4Caldanex.pirateHistory.clear();
			L.l("-----回到root列表-------------pirateHistory.size(): "
					+ SearchData4Caldanex.pirateHistory.size());
			pirateWaitNote.setVisibility(View.GONE);
			back2RootListBtn.setVisibility(View.INVISIBLE);
			pirateSearchBtn.setVisibility(View.VISIBLE);
			showPirateLVandRootLV(false, true);
		}
	}

	/**
	 * At the root this asks to quit. With one catalog page left, all three stacks are popped, the
	 * parser's search link cleared, loading stopped and the root shown. Otherwise the current page
	 * is popped, its cached file deleted if NetworkFileLoader marked it for removal, and the page
	 * below is reopened: a book info screen for INFO, or a reload into the other page list for
	 * catalogs.
	 */
	private void returnToPrePage() {
		L.l("----------isViewingRoot----0000000000000: " + isViewingRoot);
		if (isViewingRoot) {
			dialog();
		} else {
			L.l("----------isViewingRoot----11111111--OpenHistory.size(): "
					+ OpenHistory.size());
			if (TypeHistory.size() >= 1 && OpenHistory.size() >= 1
					&& NameHistory.size() >= 1) {
				if (OpenHistory.size() <= 1) {
					TypeHistory.pop();
					OpenHistory.pop();
					NameHistory.pop();
					String rootTitle = "获取书籍";
					OPDSSAXPaser.getInstance().setSearchHrefEmpty();
					NetworkFileLoader.getInstance().stopLoading();
					setCatalogTitle(rootTitle);
					rootFlipper
							.setInAnimation(DocinShelvesActivity
									.inFromLeftAnimation());
					rootFlipper
							.setOutAnimation(DocinShelvesActivity
									.outToRightAnimation());
					rootFlipper.setDisplayedChild(0);
					viewFlipper.setInAnimation(null);
					viewFlipper.setOutAnimation(null);
					viewFlipper.setDisplayedChild(0);
					isViewingRoot = true;
					editTextFocusTimes = 0; // 再返回的时候，edittext会重新置为0
					findViewById(R.id.arrow_back_to_network).setVisibility(
							View.INVISIBLE);
					findViewById(R.id.network_search_button).setVisibility(
							View.INVISIBLE);
				} else {
					// Going back leaves any same-page "more" loading state behind.
					isLoadingSamePage = false;
					String oldHref = OpenHistory.pop();
					if (NetworkFileLoader.getInstance().fileNeedToRemove
							.contains(oldHref)) {
						File removeFile = new File(
								AsyncImageLoader.getSDATOMCachePath(oldHref));
						if (removeFile.exists()) {
							removeFile.delete();
						}
						NetworkFileLoader.getInstance().fileNeedToRemove
								.remove(oldHref);
					}
					TypeHistory.pop();
					PageType currentType = TypeHistory.peek();
					// For INFO the top of OpenHistory is the book's file link, the key used in
					// openBookHistory.
					if (currentType == PageType.INFO) {
						NameHistory.pop();
						final CatalogBean catalogBean = openBookHistory
								.get(OpenHistory.peek());
						goToOpenBookInfo(catalogBean);
						overridePendingTransition(R.drawable.in_from_left,
								R.drawable.out_to_right);
					} else {
						NameHistory.pop();
						String title = NameHistory.peek();
						setCatalogTitle(title);
						// callBack applies a parse result only when its href matches currentHref,
						// so it is set before the load starts.
						currentHref = OpenHistory.peek();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								chageView(AnimateState.previous);
							}
						});
						NetworkFileLoader.getInstance().loadOPDS2Bean(
								currentHref, callBack, false);
					}
				}
			}
		}
	}

	/**
	 * When URL is the "more" link from the last parse, the next page is loaded into the list
	 * already showing (third argument true), the trailing "more" entry is removed and no history
	 * is pushed. Any other URL flips to the other list, loads there and pushes one entry onto each
	 * of the three stacks.
	 */
	private void goToNextPage(final String URL, final String title) {
		mainHandler.sendEmptyMessage(SHOW_PROCESS);
		if (!URL.equals(samePageHref)) {
			currentHref = URL;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chageView(AnimateState.next);
				}
			});
			NetworkFileLoader.getInstance()
					.loadOPDS2Bean(URL, callBack, false);
			TypeHistory.push(PageType.CATALOG);
			OpenHistory.push(URL);
			NameHistory.push(title);
			setCatalogTitle(title);
		} else { // 下一页和上一页是一样的页面
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chageView(AnimateState.current);
				}
			});
			NetworkFileLoader.getInstance().loadOPDS2Bean(URL, callBack, true);
			isLoadingSamePage = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					current_opdsListAdapter.removeLastCatalogBean();
				}
			});
		}
	}

	/**
	 * Passes the bean as the "bookInfo" extra and finishes, so coming back goes through onResume
	 * and the history stacks.
	 */
	private void goToOpenBookInfo(CatalogBean catalogBean) {
		Intent intent = new Intent(CatalogActivity.this,
				CatalogBookInfoActivity.class);
		intent.putExtra("bookInfo", catalogBean);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case TO_LOGIN:
			isLogin = true;
			String userName = data.getStringExtra("username");
			String passWord = data.getStringExtra("password");
			NetworkFileLoader.getInstance().setNewUserInfoNRequest(userName,
					passWord);
			break;
		default:
			break;
		}
	}

	private void showSearchBooks() {
		if (isSearchShow) {
			mainHandler.sendEmptyMessage(HIDE_SEARCH);
		} else {
			mainHandler.sendEmptyMessage(SHOW_SEARCH);
		}
	}

	private void searchBooks() {
		if (!getCurrentOpenRoot().equals("unknow")) {
			if (getCurrentOpenRoot().equals("opds.yzsc.com.cn")) {
				MobclickAgent.onEvent(this, "Event_Search", "yzsc");
			}
			if (getCurrentOpenRoot().equals("www.shucang.com")) {
				MobclickAgent.onEvent(this, "Event_Search", "shucang");
			}
		}
		// "{searchTerms}" is the OpenSearch placeholder; it is added only once, while the list is
		// empty.
		if (searchFlags.size() == 0) {
			searchFlags.add("{searchTerms}");
		}
		String searchLink = OPDSSAXPaser.getInstance().getSearchHref();
		String searchWord = ((EditText) findViewById(R.id.searchWord))
				.getText().toString();
		searchWord = URLEncoder.encode(searchWord);
		if (searchWord == null || searchWord.equals("")) {
			return;
		} else {
			for (String searchFlag : searchFlags) {
				if (searchLink.contains(searchFlag)) {
					searchLink = searchLink
							.replace(searchFlag, searchWord);
					break;
				}
			}

			mainHandler.sendEmptyMessage(HIDE_SEARCH);
			goToNextPage(searchLink, "搜索结果");
		}
	}

	/**
	 * Confirming goes to the home screen, broadcasts the exit action that br also listens for,
	 * then finishes and ends the process.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				Intent killU = new Intent("fucku");
				sendBroadcast(killU);
				CatalogActivity.this.finish();
				System.exit(0);
			}
		});
		builder.show();
	}

	/**
	 * Logs the event, stops the previous worker, resets paging, shows the wait note unless
	 * hideWaitingNote is set, then starts a worker for page 1 with 10 results. An empty keyword
	 * loads hot books and sets book_type to hot; any other keyword runs a first-page search.
	 */
	public void startSearchData(String targetWord) {
		if ( (targetWord != null && !"".equals(targetWord)) && belongCaldanexSearch) {
			MobclickAgent.onEvent(this, "Event_Search", "caldanex");
		}
		belongCaldanexSearch = true;
		stopPirateLoading();
		pageNumber = 2;
		String searchData = "";
		if (!hideWaitingNote) {
			rootFlipper.setVisibility(View.GONE);
			pirateSearchedLV.setVisibility(View.GONE);
			pirateWaitNote.setText("正在加载，请耐心等待...");
			pirateWaitNote.setVisibility(View.VISIBLE);
		}

		mainHandler.sendEmptyMessage(SHOW_PROCESS);
		L.l("-----------targetWord----: " + targetWord + "  history size: "
				+ SearchData4Caldanex.pirateHistory.size());
		// A keyword is pushed only onto a non-empty history whose top differs, so repeating the
		// same search does not add an entry.
		if (SearchData4Caldanex.pirateHistory.size() > 0
				&& !targetWord.equals(SearchData4Caldanex.pirateHistory
						.peek())) {
			SearchData4Caldanex.pirateHistory.push(targetWord);
		}
		if (("").equals(targetWord)) {
			book_type = TYPE_HOT;
			pirateThread = new PirateThread(searchData, param_p, MORE_INFO, 1);
		} else {
			book_type = TYPE_SEARCH;
			pirateThread = new PirateThread(targetWord, param_p, MORE_INFO, 1);
		}
		pirateThread.start();
	}

	/**
	 * Acts only when a worker exists and the stop flag is not already set; it sets the flag and
	 * drops the reference without interrupting the thread.
	 */
	public void stopPirateLoading() {
		if (pirateThread != null
				&& !SearchData4Caldanex.isStopCaldanexThread) {
			L.l("---------stop loading------");
			SearchData4Caldanex.isStopCaldanexThread = true;
			pirateThread = null;
		}
	}

	/**
	 * keyWord "" fetches hot books, and any other non-null keyword runs a search. type 1 means a
	 * first page and any other value means a further page. The two-argument constructor leaves
	 * keyWord null, so run does nothing.
	 */
	class PirateThread extends Thread {
		private String keyWord;
		private int page;
		private int psize;
		private int type;

		public PirateThread(String target, int p, int psize, int type) {
			keyWord = target;
			page = p;
			this.psize = psize;
			this.type = type;
			// The stop flag is raised when a worker is created and cleared when it starts running.
			SearchData4Caldanex.isStopCaldanexThread = true;
		}

		public PirateThread(int p, int psize) {
			page = p;
			this.psize = psize;
		}

		public void run() {
			SearchData4Caldanex.isStopCaldanexThread = false;
			if (("").equals(keyWord)) {
				getHotBookElement(page, psize);
			} else if (keyWord != null) {
				getSearchResultElement(keyWord, page, psize, type);
			}
		}
	}

	// 获取热门书籍
	private void getHotBookElement(int p, int psize) {
		// Runs on the worker thread; the result goes to handler as PIRATE_ERROR when null,
		// PIRATE_DO_NOTHING for the single -222 marker entry, and PIRATE_HOTBOOK otherwise.
		L.l("---------------0000----------------");
		Message msg = new Message();
		hotBookTempList.clear();
		hotBookTempList = SearchData4Caldanex.getHotBookResult(p, psize);

		if (hotBookTempList == null) {
			msg.what = PIRATE_ERROR;
			L.l("---------------111111------error----------");
		} else if (hotBookTempList.size() == 1
				&& hotBookTempList.get(0).getId() == -222) { // 说明是stop
			L.l("----------force_stop hotbook---------------!!!-----");
			msg.what = PIRATE_DO_NOTHING;
		} else {

			msg.what = PIRATE_HOTBOOK;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Set by onBackPressed to pick between keyword-history back and catalog back.
	 */
	private boolean dealPirateHistoryStack = false;
	/**
	 * Next-page link found by the last feed parse; goToNextPage compares clicked links against it
	 * to load "more" into the same list.
	 */
	String samePageHref = "";
	boolean isLoadingSamePage = false;
	/**
	 * Asks for the result count first: null means a network error and [-1, -1] means nothing
	 * found. Only after that are the results fetched; any exception there is also reported as an
	 * error. type 1 replaces the shown list and other values append to it.
	 */
	private void getSearchResultElement(String target, int p, int psize,
			int type) {
		Message msg = new Message();
		pirateTempSearchedList.clear();
		int[] searchResult = SearchData4Caldanex.getSearchResultCount(target, p,
				psize, type);
		if (searchResult == null) {
			msg.what = PIRATE_ERROR;
			L.l("---------------error----------------");
			handler.sendMessage(msg);
		} else if (searchResult[0] == -1 && searchResult[1] == -1) {
			msg.what = PIRATE_NO_FOUND;
			L.l("---------------error----------------");
			handler.sendMessage(msg);
		} else {
			try {
				pirateTempSearchedList = SearchData4Caldanex.getSearchResult(
						target, p, psize, type);
				everyTimeSearchResultCount = SearchData4Caldanex
						.getEveryTimeSearchCount();
				// 获取本次结果的数目，以确定是不是要显示“更多”的选择
				L.l("---------  everyTimeSearchResultCount: "
						+ everyTimeSearchResultCount);
				if (pirateTempSearchedList == null) {
					msg.what = PIRATE_ERROR;
					// Reset to an empty list so the UI thread can still iterate it when handling
					// the error.
					pirateTempSearchedList = new ArrayList<MatchBook>();
					L.l("---------------error----------------");
				} else if (pirateTempSearchedList.size() == 1
						&& pirateTempSearchedList.get(0).getId() == -222) { // 说明是stop
					L.l("----------force_stop searchbook---------------!!!-----");
					msg.what = PIRATE_DO_NOTHING;
				} else {

					if (type == 1) {
						msg.what = PIRATE_SEARCH;
					} else {
						msg.what = PIRATE_MORE_SEARCH;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				pirateTempSearchedList = new ArrayList<MatchBook>();
				msg.what = PIRATE_ERROR;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Copies the worker's list into hotBookList, installs a new adapter, hides the footer because
	 * hot books have no further pages, and shows the result bar.
	 */
	private void generateHotBook() {
		hotBookList.clear();
		L.l("--------generateHotBook-----hotBookTempList size: -"
				+ hotBookTempList.size());
		for (int i = 0; i < hotBookTempList.size(); i++) {
			hotBookList.add(hotBookTempList.get(i));
		}
		if (hotBookList != null)
			searchResultTextView.setText("大家都在搜：");
		hotBookAdapter = new HotBooksAdapter(this, hotBookList);
		pirateSearchedLV.setAdapter(hotBookAdapter);
		footView.setVisibility(View.GONE); // 热门书籍没有更多
		searchBar.setVisibility(View.VISIBLE);
		hideWaitingNote = false;
	}

	/**
	 * Copies the worker's results, installs a new adapter, shows the results instead of the root
	 * view, and writes the keyword into the box, which also runs its afterTextChanged listener.
	 * The footer shows "more" only when the last page held exactly 10 results.
	 */
	private void generateSearchResult() {
		pirateSearchedList.clear();
		for (int i = 0; i < pirateTempSearchedList.size(); i++) {
			pirateSearchedList.add(pirateTempSearchedList.get(i));
		}
		if (pirateSearchedList != null)
			searchResultTextView.setText("以下是搜索结果");
		pirateSearchedAdapter = new SearchResultAdapter(this, pirateSearchedList);
		pirateSearchedLV.setAdapter(pirateSearchedAdapter);
		showPirateLVandRootLV(true, false);
		pirateEditText.setText(searchKeyWord);
		if (everyTimeSearchResultCount == 10)
			footView.setVisibility(View.VISIBLE); // 显示更多
		else
			footView.setVisibility(View.GONE); // 隐藏更多
	}

	/**
	 * Interrupts the count worker only if one exists and its stop flag is not already set.
	 */
	public void stopPirateGetCountThread() {
		L.l("---------stop a: " + (getCountTread != null) + "  b: "
				+ !SearchData4Caldanex.isStopCountThread);
		if (getCountTread != null
				&& !SearchData4Caldanex.isStopCountThread) {
			L.l("---------stop get result count------");
			SearchData4Caldanex.isStopCountThread = true;
			getCountTread.interrupt();
		}
	}

	/**
	 * Shows the result list, the root view, both or neither. Showing the root also resets the
	 * focus counter and empties the search box, and hideWaitingNote is always cleared.
	 */
	private void showPirateLVandRootLV(boolean pirate, boolean root) {
		if (searchBar == null) {
			searchBar = (RelativeLayout) findViewById(R.id.pirate_searchResultBar);
		}
		if (pirate) {
			pirateSearchedLV.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.VISIBLE);
		} else {
			pirateSearchedLV.setVisibility(View.GONE);
			L.l("-----------LV xiaoshi---1111111-:------------");
		}
		if (root) {
			editTextFocusTimes = 0;
			rootFlipper.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.GONE);
			pirateEditText.setText("");
		} else {
			rootFlipper.setVisibility(View.GONE);
		}
		hideWaitingNote = false;
	}

	/**
	 * Fetches the number of books with a download URL for a keyword, using 10, stores it in
	 * searchResultTotalCount and sends PIRATE_TOTAL_BOOKCOUNT.
	 */
	class PirateSearchCountThread extends Thread {
		private String keyWord;

		public PirateSearchCountThread(String keyword) {
			keyWord = keyword;
			SearchData4Caldanex.isStopCountThread = true;
		}

		public void run() {
			SearchData4Caldanex.isStopCountThread = false;
			searchResultTotalCount = SearchData4Caldanex.getHasUrlBookCount(
					keyWord, 10);
			L.l("---------  searchResultTotalCount: "
					+ searchResultTotalCount);
			Message msg = new Message();
			msg.what = PIRATE_TOTAL_BOOKCOUNT;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Positions are offset by the header view. In search mode, the last position is the "more"
	 * footer when the last page was full; pageNumber is post-incremented, so the first "more"
	 * loads page 2 and the next loads page 3. In hot mode, clicking a book searches for its name.
	 */
	private void setUpCaldanexListClickListener() {
		pirateSearchedLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (book_type == TYPE_SEARCH) {
					L.l("position: " + position + "-------param_p--： " + param_p
							+ "   listviewGetCount: "
							+ pirateSearchedLV.getCount());
					if ((position == pirateSearchedLV.getCount() - 1)
							&& everyTimeSearchResultCount == 10) { // 说明需要page++。
						int page = pageNumber++;
						L.l("----page: " + page);
						L.l("------------searchKeyWord: " + searchKeyWord);
						pirateThread = new PirateThread(searchKeyWord, page,
								10, 2);
						pirateThread.start();
						mainHandler.sendEmptyMessage(SHOW_PROCESS);
					} else if (pirateSearchedList.size() > 0) {
						MatchBook searchBook = pirateSearchedList
								.get(position - 1);
						// The whole list is handed over before opening the detail screen, which
						// uses it for related searches.
						SearchData4Caldanex
								.setPirateSearchedList4All(pirateSearchedList); // 为了在详细页面点击相关搜索的时候使用
						if (!searchBook.isOwnUrlResource()) {
							Toast.makeText(mContext,
									"这本书暂没有资源可以下载", Toast.LENGTH_LONG)
									.show();
						} else {
							int bookID = searchBook.getId();
							int clickedPosition = position - 1;
							// Records the clicked index and book id on searthHistory before
							// leaving for FinalActivity.
							SearchData4Caldanex.SearchRecord temp = new SearchData4Caldanex.SearchRecord(
									clickedPosition, bookID);
							SearchData4Caldanex.searthHistory.push(temp);
							Intent intent = new Intent();
							intent.setClass(mContext, FinalActivity.class);// 跳转到下个页面
							intent.putExtra("match", searchBook);
							startActivity(intent);
							finish();
						}
					}
				} else {// if book type == TYPE_HOT
					hideInputMethodKeyBoard();
					if (hotBookList.size() > 0) {
						String keyWord = hotBookList.get(position - 1)
								.getName();
						L.l("position: " + position + "-------keyWord-: "
								+ keyWord);
						searchKeyWord = keyWord;
						startSearchData(keyWord);
					}
				}

			}
		});// end of listViewSetListener
	}

	/**
	 * Hides the soft keyboard only when the window's decor view exists and is attached, i.e. has a
	 * window token.
	 */
	private void hideInputMethodKeyBoard() {
		View v = getWindow().peekDecorView(); // 如果输入法在窗口上已经显示，则隐藏
		if (null != v && null != v.getWindowToken()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * current is used for the same-page "more" load and causes no flip in chageView.
	 */
	enum AnimateState {
		next, previous, current
	}

	/**
	 * Placeholders searched for in a catalog's search link; searchBooks adds "{searchTerms}" when
	 * the list is empty.
	 */
	ArrayList<String> searchFlags = new ArrayList<String>();
	/**
	 * Link of the last opened root catalog, or "" when a fixed entry was chosen;
	 * getCurrentOpenRoot reduces it to a host.
	 */
	private static String currentOpenRoot = "";
	public static String currentHref = "";
	public static String currentName = "";
	/**
	 * Public static flag, true while the result list is being scrolled; set and cleared by the
	 * scroll listener in onCreate.
	 */
	public static boolean BOOKSHELF_ON_SCROLL = false;
	/**
	 * Parallel stacks, one entry per opened page: link, page type and title. They are static, so
	 * they outlive a finished instance and let onResume reopen the last page; every push and pop
	 * must touch all three.
	 */
	public static Stack<String> OpenHistory = new Stack<String>();
	public static Stack<PageType> TypeHistory = new Stack<PageType>();
	public static Stack<String> NameHistory = new Stack<String>();
	/**
	 * Book beans keyed by file link, so back from a later page can reopen the book info screen.
	 */
	public static HashMap<String, CatalogBean> openBookHistory = new HashMap<String, CatalogBean>();

	public enum PageType {
		ROOT, CATALOG, INFO, BUY
	}

	/**
	 * The exit action finishes this activity and ends the process; login2catalog passes the
	 * received credentials to NetworkFileLoader.
	 */
	BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getAction();
			if (str.equals("fucku")) {
				CatalogActivity.this.finish();
				System.exit(0);
			} else if (str.equals("login2catalog")) {
				String userName = intent.getStringExtra("username");
				String passWord = intent.getStringExtra("password");
				NetworkFileLoader.getInstance().setNewUserInfoNRequest(
						userName, passWord);
			}
		}
	};

	/**
	 * Two adapters, one per page list; current_opdsListAdapter points at the one on screen, and
	 * chageView swaps it.
	 */
	private OPDSListAdapter opdsListAdapter = null;
	private OPDSListAdapter opdsListAdapter_Temp = null;
	private OPDSListAdapter current_opdsListAdapter = null;
	/**
	 * While true, the next parse result builds both adapters from scratch instead of updating the
	 * current one.
	 */
	private boolean firstOpen = true;
	private boolean isOpenHistory = false;
	/**
	 * Parse callbacks for NetworkFileLoader; each does its view work through runOnUiThread or
	 * mainHandler.
	 */
	NetworkFileLoader.OnPaserListener callBack = new NetworkFileLoader.OnPaserListener() {

		@Override
		public void onPaserFinish(final ArrayList<CatalogBean> catalogs,
				final String xmlHref) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// On first open both adapters are built over the parsed list; afterwards a
					// result is applied only when its href equals currentHref, so results for
					// pages the user has already left are dropped.
					if (firstOpen) {
						L.l("---------------#####  00000---: "
								+ pirateSearchedLV.getVisibility());
						opdsListAdapter = new OPDSListAdapter(
								CatalogActivity.this, catalogs, listView);
						opdsListAdapter_Temp = new OPDSListAdapter(
								CatalogActivity.this, catalogs, listView2);
						current_opdsListAdapter = opdsListAdapter;
						listView.setAdapter(opdsListAdapter);
						listView2.setAdapter(opdsListAdapter_Temp);
						L.l("---------------#####  00000---: "
								+ pirateSearchedLV.getVisibility());
						firstOpen = false;
					} else {
						if (currentHref.equals(xmlHref)) {
							current_opdsListAdapter.setCatalogBeans(catalogs);
						}
						
					}
					// When the feed has a next page, a "more" entry with that link is added at the
					// end; goToNextPage recognises it through samePageHref.
					samePageHref = OPDSSAXPaser.getInstance().getNextPage();
					if (samePageHref != null && !samePageHref.equals("")) {
						CatalogBean catalogBean = new CatalogBean();
						catalogBean.setTitle("更多");
						catalogBean.setXmlHref(samePageHref);
						current_opdsListAdapter.addCatalogBean(catalogBean);
					}
					// The catalog search button shows only when the feed has a search link and the
					// root list is not on screen.
					if (OPDSSAXPaser.getInstance().getSearchHref() != null
							&& !OPDSSAXPaser.getInstance().getSearchHref()
									.equals("")) {
						if (!isViewingRoot) {
							findViewById(R.id.network_search_button)
									.setVisibility(View.VISIBLE);
						}

					} else {
						findViewById(R.id.network_search_button)
								.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		@Override
		public void onNeedUsername(final String url) {
			Message msg = new Message();
			msg.what = SHOW_LOGINDIALOG;
			msg.obj = url;
			mainHandler.sendMessage(msg);
			// The loader is told not to save while credentials are being asked for.
			NetworkFileLoader.getInstance().setCanSave(false);
		}

		@Override
		public void onConnectError() {
			mainHandler.sendEmptyMessage(CONNECT_ERROR);
		}

		@Override
		public void onCacheDownloadFinish() {
			mainHandler.sendEmptyMessage(HIDE_PROCESS);
		}
	};
	/**
	 * Set by onActivityResult after a login result so the next onResume does not reload; onResume
	 * clears it.
	 */
	boolean isLogin = false;
	/**
	 * Runs on the UI thread and handles the spinner, title, search bar, login screen, connection
	 * errors and toasts for both UI and worker code.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROCESS:
				findViewById(R.id.circleProgressBar).setVisibility(View.VISIBLE);
				findViewById(R.id.networklayout_title).setVisibility(
						View.INVISIBLE);
				break;
			case HIDE_PROCESS:
				findViewById(R.id.circleProgressBar).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.networklayout_title).setVisibility(
						View.VISIBLE);
				break;
			case SET_TITLE:
				String title = (String) msg.obj;
				((TextView) findViewById(R.id.networklayout_title))
						.setText(title);
				findViewById(R.id.searchBar).setVisibility(View.INVISIBLE);
				break;
			case SHOW_SEARCH:
				findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
				isSearchShow = true;
				break;
			case HIDE_SEARCH:
				findViewById(R.id.searchBar).setVisibility(View.INVISIBLE);
				isSearchShow = false;
				View v = getWindow().peekDecorView(); // 如果输入法在窗口上已经显示，则隐藏
				if (null != v && null != v.getWindowToken()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				break;
			// The login screen opens only if the URL is still in OpenHistory, so a page the user
			// has already left does not prompt for credentials.
			case SHOW_LOGINDIALOG:
				final String url = (String) msg.obj;
				if (OpenHistory.contains(url)) {
					Intent intent = new Intent(CatalogActivity.this, CatalogLoginActivity.class);
					intent.putExtra("url", url);
					startActivityForResult(intent, 0);
				}
				break;
			// A connection error steps back one catalog page unless the root list is showing, then
			// shows a toast.
			case CONNECT_ERROR:
				if (!isViewingRoot) {
					returnToPrePage();
				}
				Toast.makeText(CatalogActivity.this, "连接错误,请检查网络", Toast.LENGTH_LONG).show();
				break;
			case SHOW_TOAST:
				String msgs = (String) msg.obj;
				Toast.makeText(getApplicationContext(), msgs,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Tracks the catalog search bar; changed only by SHOW_SEARCH and HIDE_SEARCH.
	 */
	boolean isSearchShow = false;
}
