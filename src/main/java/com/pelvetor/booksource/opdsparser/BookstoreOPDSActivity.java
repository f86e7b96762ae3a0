/*
 * Browses an OPDS catalog by fetching each URL on a background task, parsing it into a Feed and
 * showing it in a list fragment, or showing a single entry in an info fragment; both fragments
 * share one container and only one is visible at a time. Every page or entry opened is pushed onto
 * an application-wide history stack, and back navigation pops it to restore the previous feed or
 * entry. A process-wide Authenticator sends HTTP credential challenges to this activity. When
 * login extras arrive, the last request is replayed from the saved vldParm fields. Search puts the
 * URL-encoded query in place of {searchTerms} in the current feed's search URL.
 */
package com.pelvetor.booksource.opdsparser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;

import app.util.IoUtils;

import http.UrlConnections;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URLEncoder;
import java.util.Stack;

import opds.feed.Feed;
import opds.feed.FeedEntry;
import opds.feed.FeedItem;
import opds.feed.OpdsParser;

import task.BackgroundTask;

import util.Logger2;
import util.ToastUtil;

public class BookstoreOPDSActivity extends BaseActivity implements
		OpdsListFragment.OpdsCallback, DialogInterface.OnCancelListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Feed shown in the list. The first successful load seeds it, later new-page loads replace it,
	 * same-page loads merge into it, and back navigation restores it from history.
	 */
	public Feed mCurrentPage = null;
	public TextView mTitle = null;
	public EditText mSearchText;
	private LoadingDialog loadingDialog = null;
	public OpdsListFragment listFragment;
	public OpdsInfoFragment infoFragment;
	
	public ImageView iBReturn;
	public ImageView iBSearch;

	/**
	 * At most one fetch runs at a time. startNewOpdsTask cancels any running task before it starts
	 * a new one, and onPostExecute clears this field when it finishes.
	 */
	public BackgroundTask<String, Void, Feed> task = null;
	/**
	 * Created once and installed as the JVM default, so it answers credential challenges for every
	 * HttpURLConnection in the process.
	 */
	public Authenticator authenticator = null;

	/**
	 * 是否正在验证用户
	 */
	private final boolean isCallLogin = false;

	/**
	 * 用户名及密码
	 */
	public PasswordAuthentication passwordAuthentication = null;

	/**
	 * 需要验证用户时，验证后重新验证要使用的参数 ： url
	 */
	public String vldParmUrl = null;

	/**
	 * 需要验证用户时，验证后重新验证要使用的参数 ： samePage
	 */
	public boolean vldParmSamePage = false;

	/**
	 * 需要验证用户时，验证后重新验证要使用的参数 ： title
	 */
	public String vldParmTitle = null;

	public static final String OPDS_URL = "OPDS_URL";
	public static final String OPDS_NAME = "OPDS_NAME";
	/**
	 * Set true when each request starts and set false as soon as the authenticator is asked for
	 * credentials.
	 */
	public boolean isUserVld = true;

	private boolean canBackToShelf = true;

	/**
	 * Holds the activity only weakly, because the default Authenticator outlives it. Once the
	 * activity is collected, it returns null, which means no credentials are supplied.
	 */
	public static class PasswordAuthenticator extends Authenticator {
		public final WeakReference<BookstoreOPDSActivity> activityRef;

		public PasswordAuthenticator(BookstoreOPDSActivity activity) {
			activityRef = new WeakReference<BookstoreOPDSActivity>(activity);
		}

		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			BookstoreOPDSActivity activity = activityRef.get();
			return activity != null ? activity
					.getPasswordAuthentication(getRequestingHost()) : null;
		}
	}

	/**
	 * Returns whatever credentials onActivityResult last stored, which is null before any login.
	 * The requesting host plays no part in the answer.
	 */
	private PasswordAuthentication getPasswordAuthentication(
			String requestingHost) {
		isUserVld = false;
		return passwordAuthentication;
	}

	/**
	 * Loads the next page of the current feed. The result is merged into mCurrentPage and no
	 * history entry is pushed.
	 */
	public void loadMore(String url) {
		startNewOpdsTask(url, true, null);
	}

	/**
	 * Pushes the entry only when history is non-empty and its top is not this same object (a
	 * reference comparison), so tapping the same entry twice adds no duplicate.
	 */
	@Override
	public void openNewBookInfo(FeedEntry item) {
		showInfo();
		if (!DocinApplication.getInstance().opdsHistory.isEmpty()
				&& DocinApplication.getInstance().opdsHistory.peek() != item) {
			DocinApplication.getInstance().opdsHistory.push(item);
			mTitle.setText(item.getTitle());
			infoFragment.showBook(item);
		}
	}

	@Override
	public void openNewList(String url, String title) {
		showList();
		startNewOpdsTask(url, false, title);
	}
	
	private void hideInputMethodKeyBoard() {
		View view = getWindow().peekDecorView();
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void showInfo() {
		getSupportFragmentManager().beginTransaction().show(infoFragment)
				.hide(listFragment).commit();
	}

	private void showList() {
		getSupportFragmentManager().beginTransaction().show(listFragment)
				.hide(infoFragment).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is taken as a completed login. Its username and password extras become the
		// credentials, and the request that needed them is retried.
		if (resultCode == 0) {
			String name = data.getStringExtra("username");
			String pass = data.getStringExtra("password");

			passwordAuthentication = new PasswordAuthentication(name, pass
					.toCharArray());
			startNewOpdsTask(vldParmUrl, vldParmSamePage, vldParmTitle);
		} else {
			ToastUtil.show("登录取消，无法加载");
		}
	}

	/**
	 * Saves the request parameters so that a later login can replay exactly this load, then
	 * replaces any running task with a new one.
	 */
	private void startNewOpdsTask(String url, boolean samePage,
			String title) {
		// 设置正在验证用户状态
		isUserVld = true;
		this.vldParmUrl = url;
		this.vldParmSamePage = samePage;
		this.vldParmTitle = title;
		if (authenticator == null) {
			authenticator = new PasswordAuthenticator(this);
			Authenticator.setDefault(authenticator);
		}
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		// Final copies let the anonymous task read the arguments once it finishes.
		final boolean sm = samePage;
		final String t = title;
		task = new BackgroundTask<String, Void, Feed>() {

			@Override
			public void onCancelled() {
				super.onCancelled();
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				loadingDialog.show();
				// The dialog can be cancelled with the back key but not by touching outside it.
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(false);
			}

			@Override
			public Feed doInBackground(String... params) {
				String url = params[0];
				HttpURLConnection conn = null;
				InputStream inputStream = null;
				try {
					conn = UrlConnections.openConnection(url);
					conn.setRequestProperty("User-agent",
							"android app openreader 1.0");
					conn.connect();

					OpdsParser parser = new OpdsParser();
					inputStream = conn.getInputStream();
					return parser.parse(inputStream, url);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					IoUtils.closeQuietly(inputStream);
					UrlConnections.disconnect(conn);
				}
			}

			@Override
			public void onPostExecute(Feed result) {
				super.onPostExecute(result);
				// A cancelled task leaves the UI and the task field alone, because a newer task
				// may already own them.
				if (isCancelled()) {
					return;
				}
				loadingDialog.dismiss();
				mSearchText.setVisibility(View.GONE);
				mTitle.setVisibility(View.VISIBLE);
				if (result != null) {
					// The search button's parent is shown only when the loaded feed carries a
					// search URL template.
					if (result.getSearchUrl()==null||"".equals(result.getSearchUrl())) {
						((View) iBSearch.getParent()).setVisibility(View.GONE);
					} else {
						((View) iBSearch.getParent()).setVisibility(View.VISIBLE);
					}
					// Seeding on the first load gives the setTotalCount calls below a page to act
					// on.
					if (mCurrentPage == null) {
						mCurrentPage = result;
					}
					// The list's first visible position is stored on the current page before the
					// new entries are merged in.
					if (sm) {
						mCurrentPage.setTotalCount(listFragment
								.getFirstItemPosition());
						mCurrentPage.mergeFrom(result);
					} else {
						mCurrentPage.setTotalCount(listFragment
								.getFirstItemPosition());
						// If the feed has no title, the caller's title is used instead, such as
						// OPDS_NAME for the first load or the quoted search label.
						if (result.getTitle() == null)
							result.setTitle(t);
						mCurrentPage = result;
						mTitle.setText(mCurrentPage.getTitle());
						DocinApplication.getInstance().opdsHistory
								.push(mCurrentPage);
					}
					listFragment.loadOpdsPage(mCurrentPage);
					if (result.getEntries() == null
							|| result.getEntries().isEmpty()) {
						ToastUtil.show("未能获取数据");
					}
				} else {
					ToastUtil.show("信息加载失败");
					finish();
				}
				task = null;

			}
		};
		task.execute(url);
	}

	/**
	 * Handles back in three tiers. An open search field is closed first. Next, if no load is
	 * showing and history holds more than one item, the top is popped and the new top is
	 * redisplayed. Otherwise history is cleared and the activity finishes. For example, with
	 * history [root feed, sub feed, entry], the entry is popped and the sub feed reappears in the
	 * list.
	 */
	@Override
	public void onBackPressed() {
		if (mSearchText.getVisibility() == View.VISIBLE) {
			mSearchText.setVisibility(View.GONE);
			mTitle.setVisibility(View.VISIBLE);
		} else {
			// While the loading dialog is showing, back skips the history and finishes the
			// activity.
			if (!loadingDialog.isShowing()
					&& DocinApplication.getInstance().opdsHistory.size() > 1) {
				DocinApplication.getInstance().opdsHistory.pop();
				OpdsItem item = DocinApplication.getInstance().opdsHistory
						.peek();
				if (item instanceof Feed) {
					showList();
					mCurrentPage = (Feed) item;
					listFragment.loadOpdsPage(mCurrentPage);
					Logger2.debug("+_+", "mCurrentPage.getTitle() : " + mCurrentPage.getTitle());
					mTitle.setText(mCurrentPage.getTitle());
				}
				if (item instanceof FeedEntry) {
					showInfo();
					infoFragment.showBook((FeedEntry) item);
					mTitle.setText(((FeedEntry) item).getTitle());
				}
			} else {
				if (!DocinApplication.getInstance().opdsHistory.isEmpty()) {
					DocinApplication.getInstance().opdsHistory.clear();
				}
				finish();
			}
		}
	}

	/**
	 * Cancelling the loading dialog stops the fetch. If nothing was ever loaded into history,
	 * there is nothing to show, so the activity closes.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		if (DocinApplication.getInstance().opdsHistory.size() == 0) {
			finish();
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_bookstore_opds;
	}

	@Override
	public void initView() {

	}

	/**
	 * The order matters: views and the dialog must exist before the first load, because the task's
	 * callbacks use them.
	 */
	@Override
	public void initData() {
		loadingDialog = new LoadingDialog(this, "正在加载...");

		iBReturn = (ImageView) findViewById(R.id.search_back);
		iBReturn.setOnClickListener(this);
		iBSearch = (ImageView) findViewById(R.id.search_imagebutton);
		iBSearch.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mSearchText = (EditText) findViewById(R.id.search_text);
		mSearchText.setOnEditorActionListener(this);

		listFragment = new OpdsListFragment();
		infoFragment = new OpdsInfoFragment();
		// Both fragments are added once and then toggled with show and hide, so each keeps its
		// state across switches.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragmentContent, listFragment)
				.add(R.id.fragmentContent, infoFragment).commit();
		getSupportFragmentManager().beginTransaction().show(listFragment)
				.hide(infoFragment).commit();
		// A fresh stack discards history left over from any earlier launch.
		DocinApplication.getInstance().opdsHistory = new Stack<OpdsItem>();
		String url = getIntent().getStringExtra(OPDS_URL);
		DocinApplication.getInstance().opdsUrl = url;
		
		String name=getIntent().getStringExtra(OPDS_NAME);
		DocinApplication.getInstance().opdsName=name;
		
		startNewOpdsTask(url, false, name);
		canBackToShelf=true;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
	}

	
	
	
	/**
	 * The search icon works as a toggle. The first tap reveals the text field, and a tap with text
	 * in the field runs the search.
	 */
	@Override
	public void onClick(View v) {
		if (v == iBReturn) {
			onBackPressed();
		} else if (v == iBSearch) {
			if (mSearchText.getVisibility() == View.VISIBLE) {
				String str = mSearchText.getText().toString() ;
				if (str!=null && !"".equals(str)) {
					showList();
					hideInputMethodKeyBoard();
					try {
						// URLEncoder turns spaces into plus signs, so the query "war and peace"
						// turns q={searchTerms} into q=war+and+peace.
						String encoded=URLEncoder.encode(str , "UTF-8");
						startNewOpdsTask(
								mCurrentPage.getSearchUrl().replace(
										"{searchTerms}", encoded), false,
								"“" + str + "”搜索结果");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else {
					ToastUtil.show("请输入搜索内容");
				}
			} else {
				mSearchText.setVisibility(View.VISIBLE);
				mTitle.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * The IME search action runs the same search as the search icon. It returns false either way,
	 * so the IME's default handling still runs.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String str = mSearchText.getText().toString() ;
			if (str!=null && !"".equals(str)) {
				
				showList();
				hideInputMethodKeyBoard();
				try {
					String encoded=URLEncoder.encode(str , "UTF-8");
					startNewOpdsTask(
							mCurrentPage.getSearchUrl().replace(
									"{searchTerms}", encoded), false, "“" + str
									+ "”搜索结果");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else {
				ToastUtil.show("请输入搜索内容");
			}
			return false;
		}
		return false;
	}

}
