/*
 * Shows the detail page for one book, chosen by the "book_id" intent extra, and lets the user
 * download or read it, read its summary and catalogue, and move through related books. onCreate
 * finds the views, reads the extras and calls loadBookDetail, which shows the loading state and
 * passes AsyncBookService a message obtained from handler. bindBookDetail reads currentBook and
 * bookDetailData, so both must be set before it runs. currentBook.bookState is the state the
 * download button reflects: onClick changes it when a download starts, and the download callbacks
 * change it when one finishes or fails.
 */
package com.pelvetor.bookshop.thirdsource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.activity.BaseActivity;
import com.pelvetor.bookshop.activity.BookCataloguePublishActivity;
import com.pelvetor.bookshop.activity.ThirdQuickSearchActivity;
import image.ImageOptions;
import com.pelvetor.bookshop.model.BookDetail;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.bookshop.model.BookInfo.DownloadState;
import com.pelvetor.bookshop.launch.FormatUtils;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import download2.DownloadListener;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.newshelf.data.BookShelfData.UploadState;
import com.pelvetor.statistics.StatisticsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles clicks for every view wired in initViews and receives download events; each download
 * callback posts its button change through runOnUiThread.
 */
public class BookThirdDetailActivity extends BaseActivity implements
		View.OnClickListener, DownloadListener {

	// head bar
	private ImageView backButton;
	private TextView titleText;
	private ImageView searchButton;

	// book detail
	private ImageView coverImage;
	private TextView bookNameText;
	private TextView authorText;
	private TextView readCountText;
	private TextView sizeText;
	private TextView categoryText;

	// button
	TextView downloadButton;
	private TextView introText;
	private TextView expandButton;
	private TextView catalogueButton;

	// recommendation
	private TextView refreshRecommendButton;
	private ImageView refreshIcon;

	private LinearLayout recommend1Layout;
	private ImageView recommend1Cover;
	private TextView recommend1Title;
	private TextView recommend1Author;

	private LinearLayout recommend2Layout;
	private ImageView recommend2Cover;
	private TextView recommend2Title;
	private TextView recommend2Author;

	private LinearLayout recommend3Layout;
	private ImageView recommend3Cover;
	private TextView recommend3Title;
	private TextView recommend3Author;

	LinearLayout loadingLayout;
	ScrollView contentScroll;
	LinearLayout contentLayout;
	private ImageView refreshButton;

	/**
	 * Its bookState decides the download button's text and what a tap on it does; the download
	 * callbacks compare their bookId against this book's id.
	 */
	BookInfo currentBook;
	BookDetail bookDetailData;

	// used for save current index of a book list, use them when refresh
	// recommendation
	private int recommendPage;
	/**
	 * Each index points into bookDetailData.getRelative(), and the recommendation click handlers
	 * read the same index, so the book opened is the one shown in that slot.
	 */
	private int recommendIndex1;
	private int recommendIndex2;
	private int recommendIndex3;

	private final int firstMode = 1;
	private final int secondMode = 2;

	private RotateAnimation recommendRotation;

	/**
	 * Reused for every navigation started from this screen; it is rebuilt before each use.
	 */
	private Intent navIntent;

	Context activityContext;
	private BookStoreApi bookService;

	/**
	 * Stays empty when the intent has no "book_id" extra, and getBookDetail is then called with
	 * the empty string.
	 */
	private String bookId = "";
	String comeFrom = "";
	String categoryName = "";

	/**
	 * A message obtained from this handler goes to AsyncBookService, and onDestroy uses the
	 * handler's string form as the download listener key.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new DetailHandler(this);

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.bookshop_third_layout_phone_book_detail);
		// initViews must run first, because initData writes to titleText.
		initViews();
		initData();

		loadingLayout.setVisibility(View.VISIBLE);
		contentScroll.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);
		loadBookDetail();
		StatisticsLogger.logEventWithLabel(this, "L_Third_Source", "书浓网书籍总点击");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name passed here must match the one in onPause so that start and end are
		// paired.
		MobclickAgent.onPageStart("书城—书浓书籍详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("书城—书浓书籍详情");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The download listener was registered under the handler's (a DetailHandler's) string form.
		DocinApplication.getInstance().mBookDownloadManager.unregisterListener(String.valueOf(handler), this);
	}

	private void initData() {
		activityContext = this;
		bookService = DocinApplication.getInstance().bsNetWoker;
		// Spins the refresh icon one full turn about its own centre in 500 ms at constant speed.
		recommendRotation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		recommendRotation.setInterpolator(new LinearInterpolator());
		recommendRotation.setDuration(500);
		Bundle bundle = getIntent().getExtras();
		// Each extra replaces its field's empty-string default only when present, so a missing
		// extra never leaves a field null.
		if (bundle != null && bundle.getString("book_id") != null) {
			bookId = bundle.getString("book_id");
		}

		if (bundle != null && bundle.getString("come_from") != null) {
			comeFrom = bundle.getString("come_from");
		}

		if (bundle != null && bundle.getString("category_name") != null) {
			categoryName = bundle.getString("category_name");
		}

		titleText.setText("书籍详情");
		titleText.setTextColor(getResources().getColor(
				R.color.bookshop_head_text_fourth));
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.book_detail_back);
		titleText = (TextView) findViewById(R.id.top_title);
		searchButton = (ImageView) findViewById(R.id.book_detail_search);

		coverImage = (ImageView) findViewById(R.id.detail_cover);
		bookNameText = (TextView) findViewById(R.id.detail_name);
		authorText = (TextView) findViewById(R.id.detail_author);
		readCountText = (TextView) findViewById(R.id.detail_read_count);
		sizeText = (TextView) findViewById(R.id.detail_size);
		categoryText = (TextView) findViewById(R.id.detail_category);

		downloadButton = (TextView) findViewById(R.id.detail_function_download);
		introText = (TextView) findViewById(R.id.detail_intro);
		expandButton = (TextView) findViewById(R.id.detail_intro_expand);
		catalogueButton = (TextView) findViewById(R.id.detail_reading_catelogue);

		refreshRecommendButton = (TextView) findViewById(R.id.detail_bottom_refresh);
		refreshIcon = (ImageView) findViewById(R.id.detail_bottom_refresh_icon);

		recommend1Layout = (LinearLayout) findViewById(R.id.detail_recommend_one_layout);
		recommend1Cover = (ImageView) findViewById(R.id.detail_recommend_one_cover);
		recommend1Title = (TextView) findViewById(R.id.detail_recommend_one_title);
		recommend1Author = (TextView) findViewById(R.id.detail_recommend_one_author);

		recommend2Layout = (LinearLayout) findViewById(R.id.detail_recommend_two_layout);
		recommend2Cover = (ImageView) findViewById(R.id.detail_recommend_two_cover);
		recommend2Title = (TextView) findViewById(R.id.detail_recommend_two_title);
		recommend2Author = (TextView) findViewById(R.id.detail_recommend_two_author);

		recommend3Layout = (LinearLayout) findViewById(R.id.detail_recommend_three_layout);
		recommend3Cover = (ImageView) findViewById(R.id.detail_recommend_three_cover);
		recommend3Title = (TextView) findViewById(R.id.detail_recommend_three_title);
		recommend3Author = (TextView) findViewById(R.id.detail_recommend_three_author);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		contentScroll = (ScrollView) findViewById(R.id.detail_scroll);
		contentLayout = (LinearLayout) findViewById(R.id.detail_progress_layout);
		refreshButton = (ImageView) findViewById(R.id.refresh_button);

		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		catalogueButton.setOnClickListener(this);
		refreshRecommendButton.setOnClickListener(this);
		recommend1Layout.setOnClickListener(this);
		recommend2Layout.setOnClickListener(this);
		recommend3Layout.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	/**
	 * bind book detail data to views
	 */
	final void bindBookDetail() {
		// The cover loads asynchronously; the text fields are filled immediately from currentBook.
		ImageLoader.getInstance().displayImage(currentBook.getCover_url(), coverImage,
				ImageOptions.BOOK_COVER_OPTIONS);
		bookNameText.setText(currentBook.getTitle());
		authorText.setText(currentBook.getAuthor() + " 著");
		readCountText.setText(currentBook.getRead_count() + "次阅读");
		sizeText.setText("大小："
				+ FormatUtils.formatFileSize(
						currentBook.getFile_size(), 2));
		categoryText.setText("分类：" + currentBook.getCategory_name());
		// The button mirrors bookState: a download in progress makes it unclickable, and any state
		// other than the three named ones is shown as not downloaded.
		if (currentBook.bookState == DownloadState.UNDOWNLOADED) {
			downloadButton.setText("下载");
			downloadButton.setClickable(true);
		} else if (currentBook.bookState == DownloadState.DOWNLOADING) {
			downloadButton.setText("正在下载...");
			downloadButton.setClickable(false);
		} else if (currentBook.bookState == DownloadState.DOWNLOADED) {
			downloadButton.setText("阅读");
			downloadButton.setClickable(true);
		} else {
			downloadButton.setText("下载");
			downloadButton.setClickable(true);
		}

		// The summary starts collapsed to three lines, with an ellipsis where it is cut.
		introText.setMaxLines(3);
		introText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		introText.setText(bookDetailData.getSummary());

		// Estimates line count as the one-line text width plus padding divided by the view width.
		// With a width of 1000 and a measured 2400, the ratio 2.4 is below 3 and the expand button
		// is hidden. If the view is not yet laid out, getWidth is 0, the float division gives
		// Infinity and the button stays visible.
		float textWidth = ((int) measureTextWidth(introText) + 0.5f
				+ introText.getPaddingLeft() + introText.getPaddingRight());
		if (textWidth / introText.getWidth() < 3.0f) {
			expandButton.setVisibility(View.GONE);
		}

		// With no catalogue entries there is nothing to show, so the button is hidden.
		if (bookDetailData.getCatalogs() == null || bookDetailData.getCatalogs().size() == 0)
			catalogueButton.setVisibility(View.GONE);
		// Resets paging so the first refreshRecommendations call adds no offset and shows entries
		// 0, 1 and 2.
		recommendPage = 1;
		recommendIndex1 = 0;
		recommendIndex2 = 1;
		recommendIndex3 = 2;
		refreshRecommendations();
	}

	/**
	 * Get width of integrally displaying a TextView's content
	 * 
	 * @param tv
	 *            TextView instance
	 * @return width Width of integrally displaying a TextView's content
	 */
	private float measureTextWidth(TextView tv) {
		// Only the view's text size is applied to the paint; the result is the width of the whole
		// text drawn on one line, and the empty-string concatenation turns the CharSequence into a
		// String.
		Paint paint = new Paint();
		paint.setTextSize(tv.getTextSize());
		return paint.measureText(tv.getText() + "");
	}

	/**
	 * refresh all 3 book recommendations
	 */
	private void refreshRecommendations() {
		ArrayList<BookInfo> recommendations = bookDetailData.getRelative();
		// Lists of three or more entries are shown. Otherwise the slots are left as they are
		// and the indices stay 0, 1, 2.
		if (recommendations == null || recommendations.size() < 3) {
			return;
		}

		// The first call adds no offset; each later call moves every index on by three. With 7
		// entries the calls give 0, 1, 2, then 3, 4, 5, then 6, 0, 1. The three indices stay
		// consecutive modulo the size, so they are always distinct and within the list.
		recommendIndex1 = (recommendIndex1 + (recommendPage > 1 ? 3 : 0))
				% recommendations.size();
		recommendIndex2 = (recommendIndex2 + (recommendPage > 1 ? 3 : 0))
				% recommendations.size();
		recommendIndex3 = (recommendIndex3 + (recommendPage > 1 ? 3 : 0))
				% recommendations.size();
		recommendPage++;

		// Each slot clears its author line when the author is empty, so a previous book's author
		// never remains visible.
		BookInfo recommend = recommendations.get(recommendIndex1);
		ImageLoader.getInstance().displayImage(recommend.getCover_url(),
				recommend1Cover, ImageOptions.BOOK_COVER_OPTIONS);
		recommend1Title.setText(recommend.getTitle());
		if (StringUtils.isNotEmpty(recommend.getAuthor())) {
			recommend1Author.setText(recommend.getAuthor() + " 著");
		} else {
			recommend1Author.setText("");
		}

		recommend = recommendations.get(recommendIndex2);
		ImageLoader.getInstance().displayImage(recommend.getCover_url(),
				recommend2Cover, ImageOptions.BOOK_COVER_OPTIONS);
		recommend2Title.setText(recommend.getTitle());
		if (StringUtils.isNotEmpty(recommend.getAuthor())) {
			recommend2Author.setText(recommend.getAuthor() + " 著");
		} else {
			recommend2Author.setText("");
		}

		recommend = recommendations.get(recommendIndex3);
		ImageLoader.getInstance().displayImage(recommend.getCover_url(),
				recommend3Cover, ImageOptions.BOOK_COVER_OPTIONS);
		recommend3Title.setText(recommend.getTitle());
		if (StringUtils.isNotEmpty(recommend.getAuthor())) {
			recommend3Author.setText(recommend.getAuthor() + " 著");
		} else {
			recommend3Author.setText("");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.book_detail_back:
			ActivityTransition.finishSlideOut(this);
			break;
		case R.id.book_detail_search:
			startActivity(new Intent(activityContext, ThirdQuickSearchActivity.class));
			break;
		case R.id.detail_function_download:
			// Only the three named states have cases, so any other state makes the tap do nothing.
			switch (currentBook.bookState) {
			case UNDOWNLOADED:
				// The shelf record is built before the download starts, and the state is set to
				// DOWNLOADING first, so a second tap falls into the DOWNLOADING case and does
				// nothing.
				BookMetaInfo bookMetaInfo = buildBookMetaInfo(currentBook);
				downloadButton.setText("正在下载...");
				currentBook.bookState = DownloadState.DOWNLOADING;
				app.cache.BookShelfHelper.startDownload(bookMetaInfo);
				break;
			case DOWNLOADING:
				break;
			case DOWNLOADED:
				app.shelf.BookOpenHelper.openBookById(activityContext, currentBook.getBook_id());
				break;
			}
			break;
		case R.id.detail_intro_expand:
			MobclickAgent.onEvent(activityContext, "Bookshop_BookDetail",
					"简介\"全部\"按钮点击");
			StatService.onEvent(activityContext, "BS_BookDetail", "简介\"全部\"按钮点击");
			expandButton.setVisibility(View.GONE);
			// Expanding allows up to 20 lines; a longer summary is still cut with an ellipsis.
			introText.setEllipsize(TextUtils.TruncateAt.END);
			introText.setMaxLines(20);
			introText.setText(bookDetailData.getSummary());
			break;
		case R.id.detail_reading_catelogue:
			MobclickAgent.onEvent(activityContext, "Bookshop_BookDetail",
					"\"查看目录\"点击");
			StatService.onEvent(activityContext, "BS_BookDetail", "\"查看目录\"点击");
			navIntent = new Intent(activityContext,
					BookCataloguePublishActivity.class);
			// The catalogue entries go to the next screen as a string array list extra under
			// "catalogue_array".
			navIntent.putStringArrayListExtra("catalogue_array", bookDetailData.getCatalogs());
			ActivityTransition.startSlideIn(navIntent, this);

			break;
		case R.id.detail_bottom_refresh:
			// The icon spins even when there are fewer than three related books, although
			// refreshRecommendations then changes nothing.
			refreshIcon.setAnimation(recommendRotation);
			refreshIcon.startAnimation(recommendRotation);
			refreshRecommendations();
			break;
		case R.id.detail_recommend_one_layout:
			MobclickAgent.onEvent(activityContext, "Bookshop_BookDetail",
					"\"看过此数的人还看过\"书籍点击");
			StatService.onEvent(activityContext, "BS_BookDetail",
					"\"看过此数的人还看过\"书籍点击");
			// Uses the same size check as refreshRecommendations, so the index is read only when
			// the slots were filled; the book opens in a new instance of this activity.
			if (bookDetailData.getRelative() != null && bookDetailData.getRelative().size() >= 3) {
				navIntent = new Intent(activityContext,
						BookThirdDetailActivity.class);
				navIntent.putExtra("book_id", bookDetailData.getRelative()
						.get(recommendIndex1).getBook_id());
				ActivityTransition.startSlideIn(navIntent, this);
			}
			break;
		case R.id.detail_recommend_two_layout:
			MobclickAgent.onEvent(activityContext, "Bookshop_BookDetail",
					"\"看过此数的人还看过\"书籍点击");
			StatService.onEvent(activityContext, "BS_BookDetail",
					"\"看过此数的人还看过\"书籍点击");
			if (bookDetailData.getRelative() != null && bookDetailData.getRelative().size() >= 3) {
				navIntent = new Intent(activityContext,
						BookThirdDetailActivity.class);
				navIntent.putExtra("book_id", bookDetailData.getRelative()
						.get(recommendIndex2).getBook_id());
				ActivityTransition.startSlideIn(navIntent, this);
			}
			break;
		case R.id.detail_recommend_three_layout:
			MobclickAgent.onEvent(activityContext, "Bookshop_BookDetail",
					"\"看过此数的人还看过\"书籍点击");
			StatService.onEvent(activityContext, "BS_BookDetail",
					"\"看过此数的人还看过\"书籍点击");
			if (bookDetailData.getRelative() != null && bookDetailData.getRelative().size() >= 3) {
				navIntent = new Intent(activityContext,
						BookThirdDetailActivity.class);
				navIntent.putExtra("book_id", bookDetailData.getRelative()
						.get(recommendIndex3).getBook_id());
				ActivityTransition.startSlideIn(navIntent, this);
			}
			break;
		case R.id.refresh_button:
			// Retries loading the detail with the same bookId.
			loadBookDetail();
			break;
		default:
			break;
		}
	}

	/**
	 * load book detail info
	 */
	private void loadBookDetail() {
		// Hides the content on every load, including a retry, until the result is bound.
		loadingLayout.setVisibility(View.VISIBLE);
		contentScroll.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);
		// The message obtained from handler targets it, so whatever AsyncBookService sends with it
		// is handled by handler.
		Message message = handler.obtainMessage();
		bookService.getBookDetail(new AsyncBookService(this, message),
				bookId);
	}

	/**
	 * Finds the shelf record for the book, or creates and stores one. userID is "-1" when no
	 * account is logged in, and the loop matches first on directory name and then, for source
	 * types "2" and "12" only, on web id.
	 */
	private BookMetaInfo buildBookMetaInfo(BookInfo book) {
		String userID = "-1";
		CloudAccount account = new CloudAccount(activityContext);
		if (account.isLoggedIn()) {
			userID = account.userId;
		}
		
		CloudBookManager cloudShelf = new CloudBookManager(activityContext);
		String bookId = book.getBook_id();
		
		BookMetaInfo metaInfo = null;
		for (BookMetaInfo metaInfoTemp : DocinApplication.getInstance().mAllBookData) {
			// An empty bookId skips every entry, so the loop finds no match and a new record is
			// built.
			if (TextUtils.isEmpty(bookId)) {
				continue;
			}
			
			if (bookId.equals(metaInfoTemp.getDirName())) {
				metaInfo = metaInfoTemp;
				break;
			}
			
			if (metaInfoTemp.getSourceType().equals("2") || metaInfoTemp.getSourceType().equals("12")) {
				if (!TextUtils.isEmpty(metaInfoTemp.getBookWebId()) && bookId.equals(metaInfoTemp.getBookWebId())) {
					metaInfo = metaInfoTemp;
					break;
				}
			}
		}
		
		if (metaInfo == null) {
			// Flags the shelf for a refresh because a new record is about to be added.
			DocinApplication.getInstance().isNeedRefreshShelf = true;

			ArrayList<BookMetaInfo> bookMetaInfoList = new ArrayList<BookMetaInfo>();
			// The file name is the title plus currentBook's format; the only caller passes
			// currentBook, so book and currentBook are the same object here.
			String path = book.getTitle() + "." + currentBook.getFormat();
			// The new record's order is the shelf's top order minus 100; for example, a top order
			// of 3.0 gives -97.0.
			float shelfID = cloudShelf.getTopOrder();

			metaInfo = new BookMetaInfo(path, book.getTitle(), "7",
					"0", 0, userID, book.getBook_id(), shelfID - 100,
					"0", book.getCover_url(), 0L, false,
					BookShelfData.Source.THIRD);

			metaInfo.setDirName(book.getBook_id());
			metaInfo.setFileExtension(book.getFormat());
			metaInfo.setFileSize(book.getFile_size());
			metaInfo.setOrderDate(System.currentTimeMillis());
			bookMetaInfoList.add(metaInfo);

			// reuse the local key of an existing record, otherwise add the book to the shelf
			long localKey = ShelfDatabase.getInstance().getBookIdByDocumentId(book.getBook_id(), userID);
			if (-1 != localKey) {
				localKey = ShelfDatabase.getInstance().getBookIdByDocumentId(book.getBook_id(), userID);
			} else {
				localKey = cloudShelf.insertBooks(bookMetaInfoList);
			}
			metaInfo.setBookId(localKey);
			// Records built here are marked as not allowed to upload.
			metaInfo.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);
			// The record is put at the head of the full list. It is added to the current user's
			// list only when mCurrentOpenFolderID is -2 or 0.
			DocinApplication.getInstance().mAllBookData.add(0, metaInfo);

			if (DocinApplication.getInstance().mCurrentOpenFolderID == -2
					|| DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
				DocinApplication.getInstance().mCurrentOpenBookData.add(0, metaInfo);
			}
		}
		return metaInfo;
	}

	@Override
	public void onAddToTasks(String bookId) {
		
	}

	@Override
	public void onPrepareToDownload(String bookId) {
		// Every callback ignores events for other books; StringUtils.equals also accepts null ids
		// without throwing.
		if (StringUtils.equals(currentBook.getBook_id(), bookId)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					downloadButton.setText("正在下载...");
					downloadButton.setClickable(false);
				}

			});
		}
	}

	@Override
	public void onDownload(String bookId, final int downloadProgress) {
		if (StringUtils.equals(currentBook.getBook_id(), bookId)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Appends the progress as a percentage; a progress of 42 shows the downloading
					// text followed by "42%".
					downloadButton.setText("正在下载..." + downloadProgress + "%");
					downloadButton.setClickable(false);
				}

			});
		}
	}

	@Override
	public void onDownloadFinish(String bookId, String path) {
		if (StringUtils.equals(currentBook.getBook_id(), bookId)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					downloadButton.setText("阅读");
					// The state changes inside the runnable, on the UI thread, so it is updated
					// together with the button.
					currentBook.bookState = DownloadState.DOWNLOADED;
					downloadButton.setClickable(true);
				}
			});
		}
	}

	@Override
	public void onDownloadFail(String bookId, DownloadFailReason errorCode) {
		if (StringUtils.equals(currentBook.getBook_id(), bookId)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					downloadButton.setText("下载");
					downloadButton.setClickable(true);
					// Resetting to UNDOWNLOADED lets a later tap go through the download case
					// again.
					currentBook.bookState = DownloadState.UNDOWNLOADED;
				}
			});
		}
	}

	@Override
	public void onDownloadPause(String bookId, int downloadProgress) {
		
	}

}
