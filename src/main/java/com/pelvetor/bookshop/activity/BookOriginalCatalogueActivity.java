/*
 * Shows the chapter list of an original-content book. The book id, title, cover URL and word count
 * arrive as intent extras under the same keys BookOriginalDetailActivity puts when its catalogue
 * view is tapped. onCreate binds the views and sets a list adapter over the chapters list. It then
 * hands a BookInfo built from those extras to a SplitPopWindowManager. Each onResume, and each
 * refresh tap, asks a fresh ChapterListLoader for page pageNumber, reporting through a callback
 * that carries a message from this activity's handler. A network receiver stays registered from
 * onCreate to onDestroy.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BookOriginalCatalogueAdapter;
import com.pelvetor.broadcast.DocinBookReceiver;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import app.book.ChapterListLoader;
import app.common.util.ActivityTransition;
import app.model3.BookInfo;

public class BookOriginalCatalogueActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton backButton, rightButton;
	private TextView titleView;
	ListView chapterList;
	BookOriginalCatalogueAdapter chapterAdapter;
	String webId;
	String bookTitle, coverUrl;
	TextView tipView;
	int selectedIndex = 0;
	/**
	 * Handed to the chapter adapter in initData.
	 */
	List chapters = new ArrayList();
	/**
	 * Page requested by onResume and by the refresh button; starts at 1 and is not changed by any
	 * code here.
	 */
	int pageNumber = 1;
	int totalCount;
	CharSequence[] promptItems;
	Spinner chapterSpinner;
	long words;
	LinearLayout contentLayout;
	RelativeLayout loadingLayout;
	
	private ImageView refreshButton;
	LinearLayout errorLayout;
	
	SplitPopWindowManager catalogueLoader;
	ArrayAdapter spinnerAdapter = null;

	/**
	 * Supplies the message that loadPage passes to each page callback.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new OriginalCatalogueHandler(this);
	private DocinBookReceiver networkReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_original_catalogue);

		initViews();
		initData();
		
		// Registered here and unregistered only in onDestroy, so it keeps listening while the
		// activity is paused.
		networkReceiver = new DocinBookReceiver(this, new OriginalCatalogueNetworkListener(this));
		networkReceiver.register();
	}

	private void initViews() {
		
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.GONE);
		
		contentLayout = (LinearLayout) findViewById(R.id.catalogue_content_layout);
		errorLayout = (LinearLayout) findViewById(R.id.error_layout);
		refreshButton = (ImageView) findViewById(R.id.refresh_data);
		
		
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.title_text);

		rightButton = (ImageButton) findViewById(R.id.right_btn);
		// Hidden, and onClick has no branch for it even though a listener is attached.
		rightButton.setVisibility(View.GONE);
		
		chapterList = (ListView) findViewById(R.id.original_chapter_list);
		tipView = (TextView) findViewById(R.id.loading_tip);
		chapterSpinner = (Spinner) findViewById(R.id.chapter_spinner);
		

		rightButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	private void initData() {
		webId = getIntent().getStringExtra("original_book_webid");
		bookTitle = getIntent().getStringExtra("original_book_title");
		coverUrl = getIntent().getStringExtra("original_book_coverurl");
		// The word count falls back to 0 when the extra is absent.
		words = getIntent().getLongExtra("original_book_words", 0);

		titleView.setText("");

		chapterAdapter = new BookOriginalCatalogueAdapter(this, chapters);
		chapterList.setAdapter(chapterAdapter);
		chapterList.setOnItemClickListener(new OriginalCatalogueItemClickListener(this));

		chapterSpinner.setPrompt("请选择查看的章节：");

		loadCatalogue();
	}

	/**
	 * Shows the content area and hides the error layout before each request, so a retry from the
	 * error view brings the list area back. Every call makes a new loader and a new handler
	 * message, so each callback has its own message.
	 */
	final void loadPage(int pageNum) {
		contentLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		Message msg = handler.obtainMessage();

		ChapterListLoader loader = new ChapterListLoader(this, webId);
		loader.setListener(new OriginalCataloguePageCallback(this, msg));
		loader.loadChapters(pageNum);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		// Runs on the first resume as well, so the initial page load happens here rather than in
		// onCreate; returning to the screen reloads the same page.
		loadPage(pageNumber);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			ActivityTransition.finishActivity(this);
		} else if (view == refreshButton) {
			// Retries the page that was last requested.
			loadPage(pageNumber);
		}
	}

	private void loadCatalogue() {
		// Builds the book record from the intent extras instead of fetching it; the helper
		// listener is attached after loadBookInfo has been called.
		catalogueLoader = new SplitPopWindowManager(this, chapterList);
		catalogueLoader.loadBookInfo(webId);
		BookInfo book = new BookInfo();
		book.setBook_id(webId);
		book.setTitle(bookTitle);
		book.setCover_url(coverUrl);
		book.setWords(words);
		catalogueLoader.setBookInfo(book);
		catalogueLoader.setCallback(new OriginalCatalogueHelperListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (networkReceiver != null) {
			networkReceiver.unregister();
			networkReceiver = null;
		}
	}
}
