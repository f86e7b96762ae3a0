/*
 * Book detail screen for an original-content book. It loads the detail for one book id and fills
 * in the cover, title, read count, word count, serial status, price, description, purchase
 * buttons, a tag grid and a rotating strip of three related books. onCreate binds the views, wires
 * the clicks, reads the extras and calls loadDetail. loadDetail shows the loading view and asks
 * BookStoreApi for cached detail data through a callback that carries a message from this
 * activity's handler. showDetail renders the fields book and bookCollection and ends by creating
 * the SplitPopWindowManager used by the purchase-error button. The login receiver lives from
 * onCreate to onDestroy, the network receiver from onResume to onPause.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BookDetailBookTagAdapter;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.bookshop.view.RotateTextView;
import com.pelvetor.broadcast.DocinBookReceiver;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.ContactUsActivity;
import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.bookstore.api.BookStoreApi;
import app.common.util.ActivityTransition;
import app.common.util.TextFormatUtils;
import app.model3.BookDetail;
import app.model3.BookInfo;
import app.shelf.BookOpenHelper;
import app.statistics.AnalyticsEvents;
import image.ImageOptions;

public class BookOriginalDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private BookStoreApi dataService;
	Context context;
	/**
	 * Entry source from the come_from extra; requestDetail maps 18, 19 and 20 to request types 1
	 * to 3 and every other value to 0.
	 */
	int comeFrom;
	int comeFromPush;
	int sortType;

	private final int modeDefault = 1;
	private final int modeAlt = 2;

	LinearLayout loadingLayout;
	ScrollView scrollView;
	LinearLayout contentLayout;

	private ImageView backButton;
	private TextView titleView;
	private ImageView coverView; // 封面
	private TextView nameView; // 书名
	private TextView countView; // 点击量
	private TextView wordsView; // 总字数
	private TextView statusView; // 状态，连载中或完结
	private TextView emptyView;
	private TextView emptyTipView;

	private TextView reloadView;
	private RotateTextView rankView;
	private TextView purchaseView, purchasedView;

	private TextView descriptionView;
	private TextView expandView;
	private TextView catalogueView;
	private ImageView refreshImage;

	private RelativeLayout randomBooksLayout; // 随机推荐布局，整个横条
	private LinearLayout book1Layout, book2Layout, book3Layout;
	private ImageView book1Cover, book2Cover, book3Cover;
	private TextView book1Title, book2Title, book3Title;
	private TextView book1Count, book2Count, book3Count;
	private TextView commentsView;
	private LinearLayout commentsLayout;
	private TextView dateView;

	private Button contactButton;
	private ImageView refreshButton;
	private TextView copyrightView;
	private RelativeLayout publisherLayout;

	/**
	 * book and bookCollection are read by showDetail and by most click branches without null
	 * checks, so they must be set before those run.
	 */
	BookInfo book;
	BookDetail bookCollection;
	/**
	 * Starts empty for the grid adapter; showDetail replaces it with the tag list from
	 * bookCollection.
	 */
	ArrayList bookItems = new ArrayList();

	private DocinBookReceiver networkReceiver;

	private NoScrollGridView gridView;
	private BookDetailBookTagAdapter gridAdapter;

	private RotateAnimation rotateAnimation;

	private String bookId = "";
	private UserLoginBroadcastReceiver statusReceiver;
	private SplitPopWindowManager commentLoader;
	/**
	 * One-based count of how many times refreshSimilarBooks has filled the three slots; each fill
	 * moves the shown window three books further on.
	 */
	private int cycleIndex = 1;
	/**
	 * List positions currently shown in the three related-book slots; the book_1, book_2 and
	 * book_3 clicks open exactly these positions.
	 */
	private int firstIndex = 0, secondIndex = 1, thirdIndex = 2;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new OriginalDetailHandler(this);

	private boolean descExpanded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail);

		initViews();
		initListeners();
		initData();
		loadDetail();

		// The login receiver is given this activity's handler and stays registered until
		// onDestroy.
		statusReceiver = new UserLoginBroadcastReceiver(handler);
		IntentFilter bookstatusfilter = new IntentFilter(
				UserLoginBroadcastReceiver.loginAction);
		this.registerReceiver(statusReceiver, bookstatusfilter);
		AnalyticsEvents.onEvent(context, "L_Book_Detail_Orig", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("");
		MobclickAgent.onResume(this);

		// A new network receiver is made on every resume and dropped on pause, so it listens only
		// while the screen is in the foreground.
		networkReceiver = new DocinBookReceiver(this, new OriginalDetailNetworkListener(this));
		networkReceiver.register();
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("");
		MobclickAgent.onPause(this);

		if (networkReceiver != null) {
			networkReceiver.unregister();
			networkReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(statusReceiver);
	}

	final void loadDetail() { // 加载图书详细信息
		// The scroll and content views are made INVISIBLE rather than GONE, so they keep their
		// layout space behind the loading view. The refresh button also comes through here to
		// retry.
		loadingLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);

		requestDetail();
	}

	private void initData() {
		context = this;

		Bundle bundle = getIntent().getExtras();
		// The book_id extra is taken only when present; otherwise bookId stays at its initial
		// empty string.
		if (bundle != null && bundle.getString("book_id") != null) {
			bookId = bundle.getString("book_id");
		}

		// When a book record is already held, its id replaces the one from the extra.
		if (book != null) {
			bookId = book.getBook_id();
		}

		if (bundle != null) {
			comeFrom = bundle.getInt("come_from");
			comeFromPush = bundle.getInt("come_from_push");
			sortType = bundle.getInt("sort_type_checker");
			// The entry source and sort type are copied into static fields of AnalyticsEvents, so
			// the most recently created detail screen decides their values.
			AnalyticsEvents.sessionCountA = comeFrom;
			AnalyticsEvents.sessionCountB = sortType;
		}

		titleView.setText("");
		titleView.setTextColor(getResources().getColor(R.color.white));
		dataService = BookStoreApi.getInstance();

		initAnimation();

		// 相关推荐
		{
			// The grid adapter starts on the empty bookItems list and is refilled by showDetail.
			gridAdapter = new BookDetailBookTagAdapter(BookOriginalDetailActivity.this, bookItems);
			gridView.setAdapter(gridAdapter);
			gridView.setOnItemClickListener(new OriginalDetailRecommendClickListener(this));
		}
	}

	final void showDetail() { // 显示图书详细信息
		// 相关推荐
		bookItems = bookCollection.getTagList();
		// A null or empty tag list leaves the grid showing whatever it had before.
		if (bookItems != null && bookItems.size() > 0) {
			gridAdapter.setDatas(bookItems);
			gridAdapter.notifyDataSetChanged();
		}

		// 作者
		commentsView.setText("" + book.getAuthor());
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd",
				java.util.Locale.CHINA);
		try {
			// Parsing and re-formatting with the same yyyy-MM-dd pattern keeps only the leading
			// year-month-day part, since parse ignores trailing text such as a time of day. An
			// unparsable date leaves the field blank.
			dateView.setText("" + dateformat.format(dateformat.parse(book.getPublish_date())));
		} catch (ParseException e) {
			dateView.setText("");
		}

		copyrightView
				.setText("本数字版权由“"
						+ book.getAuthor()
						+ "”提供，并由其授权示例出版方制作发行，若书中含有不良信息，请书友积极告知客服。");
		// Called on every render, so each reload advances the rotation and shows the next three
		// related books.
		refreshSimilarBooks();
		// 详细描述
		descriptionView.setMaxLines(4);
		// Collapsed to four lines before the length check below.
		descriptionView.setText(bookCollection.getSummary());
		// Estimates the line count as the single-line text width plus the horizontal padding,
		// divided by the view width; under four lines the expand toggle is hidden. For example,
		// text 1000 px wide with padding 20 + 20 in a 300 px view gives 1040.5 / 300 ≈ 3.47, so
		// the toggle is hidden. Nothing in this method makes it visible again.
		if (((int) measureTextWidth(descriptionView) + 0.5F
				+ descriptionView.getPaddingLeft()
				+ descriptionView.getPaddingRight()) / descriptionView.getWidth() < 4.0F)
			expandView.setVisibility(View.GONE);
		// 是否购买过
		if (book.isAll_purchased()) {
			// A fully purchased book shows only the completed button; otherwise the quick-purchase
			// button and the publisher block are shown instead.
			purchaseView.setVisibility(View.GONE);
			publisherLayout.setVisibility(View.GONE);
			purchasedView.setVisibility(View.VISIBLE);
		} else {
			purchaseView.setVisibility(View.VISIBLE);

			publisherLayout.setVisibility(View.VISIBLE);
			purchasedView.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(
				book.getCover_url(), coverView,
				ImageOptions.bannerOptions);
		
		nameView.setText(book.getTitle());
		countView.setText(book.getRead_count() + "");
		wordsView
				.setText("" + TextFormatUtils.formatWanCount(book.getWords(), 2));
		
		
		// Finished books show only the chapter text; ongoing ones append the relative update time
		// from formatUpdateTime, which can be an empty string.
		if (book.isSerial_end()) {
			statusView.setText("状态：已完结");
			catalogueView.setText("" + book.getSerial_chapter() + "");
		} else {
			statusView.setText("状态：连载中");
			String time = formatUpdateTime(book.getDatetime());
			catalogueView.setText("" + book.getSerial_chapter() + ""
					+ time + ")");
		}
		emptyView.setText("" + book.getPrice_words() + "");

		// The tip appears only when the price-per-words value is zero or negative.
		if (book.getPrice_words() > 0) {
			emptyTipView.setVisibility(View.GONE);
		} else {
			emptyTipView.setVisibility(View.VISIBLE);
		}

		rankView.setText(book.getDiscount() + "");

		scrollView.smoothScrollTo(0, 0);

		// Runs last so the helper receives the fully loaded book; every render creates a new
		// helper that replaces the previous one.
		initBookHelper();
	}

	private void initBookHelper() {
		commentLoader = new SplitPopWindowManager(this, commentsLayout);
		commentLoader.setBookInfo(book);
		commentLoader.loadBookInfo(bookId);
		commentLoader.setCallback(new OriginalDetailHelperListener(this));
	}

	/** 监听 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			ActivityTransition.closeActivity(this);
			break;
		case R.id.similar_books_refresh:
			AnalyticsEvents.onEvent(context, "L_Book_Detail_Orig", "");
			// Setting and then starting the animation restarts the spin on every tap, even if the
			// previous turn has not finished.
			refreshImage.setAnimation(rotateAnimation);
			refreshImage.startAnimation(rotateAnimation);
			refreshSimilarBooks();
			break;

		case R.id.comments_number_text:
			Intent intent = new Intent(context, BookCommenBooklistActivity.class);
			intent.putExtra(BookCommenBooklistActivity.COME_FROM,
					BookCommenBooklistActivity.FROM_COPYRIGHT);
			intent.putExtra(BookCommenBooklistActivity.Copyright_Id, book.getCopyright_id());
			ActivityTransition.startActivityAnimated(intent, this);
			break;
		case R.id.purchase_error_btn:
			AnalyticsEvents.onEvent(context, "L_Book_Detail_Orig", "");
			// Relies on the helper created by initBookHelper at the end of showDetail.
			commentLoader.showMultiPop();
			break;
		case R.id.quick_purchase_btn:
		case R.id.purchase_complete_btn:
			AnalyticsEvents.onEvent(context, "L_Book_Detail_Orig", "");

			BookOpenHelper.openBookByBookId(context, book, -1,
					"");
			break;
		case R.id.contact_us_btn:
			Intent intent1 = new Intent(context, ContactUsActivity.class);
			ActivityTransition.startActivityAnimated(intent1, this);
			break;
		case R.id.description_expand_text:
			// Toggles between 4 and 20 visible lines and swaps the arrow drawable. setBounds is
			// required because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws
			// nothing for a drawable without bounds.
			if (!descExpanded) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.book_detail_expand_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				expandView.setCompoundDrawables(null, null, drawable, null);

				descriptionView.setMaxLines(20);
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.book_detail_expand_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				expandView.setCompoundDrawables(null, null, drawable, null);

				descriptionView.setMaxLines(4);
			}
			descriptionView.postInvalidate();
			descExpanded = !descExpanded;
			break;
		case R.id.catalogue_view:
			// Puts the four extras that BookOriginalCatalogueActivity reads in initData, so the
			// key strings must match on both sides.
			Intent catalogueIntent = new Intent(context,
					BookOriginalCatalogueActivity.class);
			catalogueIntent.putExtra("original_book_webid",
					book.getBook_id());
			catalogueIntent.putExtra("original_book_title", book.getTitle());
			catalogueIntent
					.putExtra("original_book_coverurl", book.getCover_url());
			catalogueIntent.putExtra("original_book_words", book.getWords());
			ActivityTransition.startActivityAnimated(catalogueIntent, this);
			break;
		case R.id.book_1_layout:
			// refreshSimilarBooks fills no slot when fewer than three related books are listed.
			if (!hasSimilarBooks())
				break;
			// Opens another instance of this activity for the book in the first slot. come_from 17
			// is not one of 18 to 20, so requestDetail in the new instance asks for type 0.
			AnalyticsEvents.onEvent(context, "L_Book_Detail_Orig",
					"看过此书的人还看过书籍点击");

			Intent intent2 = new Intent(context,
					BookOriginalDetailActivity.class);
			intent2.putExtra("book_id",
					(bookCollection.getRelative().get(
							firstIndex)).getBook_id());
			intent2.putExtra("come_from", 17);
			ActivityTransition.startActivityAnimated(intent2, this);
			break;

		case R.id.book_2_layout:
			if (!hasSimilarBooks())
				break;
			AnalyticsEvents.onEvent(context, "L_Book_Detail_Orig",
					"看过此书的人还看过书籍点击");

			Intent intent3 = new Intent(context,
					BookOriginalDetailActivity.class);
			// Same as the first slot, using the second position from the latest rotation.
			intent3.putExtra("book_id",
					(bookCollection.getRelative().get(
							secondIndex)).getBook_id());
			intent3.putExtra("come_from", 17);
			ActivityTransition.startActivityAnimated(intent3, this);
			break;
		case R.id.book_3_layout:
			if (!hasSimilarBooks())
				break;
			AnalyticsEvents.onEvent(context, "L_Book_Detail_Orig",
					"看过此书的人还看过书籍点击");

			Intent intent4 = new Intent(context,
					BookOriginalDetailActivity.class);
			// Same as the first slot, using the third position from the latest rotation.
			intent4.putExtra("book_id",
					(bookCollection.getRelative().get(
							thirdIndex)).getBook_id());
			intent4.putExtra("come_from", 17);
			ActivityTransition.startActivityAnimated(intent4, this);
			break;
		case R.id.refresh_data:
			// Retry after a failed load; it goes through the same loading state as the first
			// request.
			loadDetail();
			break;
		default:
			break;
		}
	}

	// 请求图书详细信息
	private void requestDetail() {
		// Maps the entry source to the request type; for example, come_from 19 gives type 2.
		int type = 0;

		if (comeFrom == 18) {
			type = 1;
		} else if (comeFrom == 19) {
			type = 2;
		} else if (comeFrom == 20) {
			type = 3;
		}

		Message msg = handler.obtainMessage();
		// The callback receives this activity together with a message from its handler.
		dataService.getBookDetailCached(new OriginalDetailDataCallback(this, msg), bookId, type);
	}

	/**
	 * Width in pixels of the whole text drawn on one line at the view's text size. Other paint
	 * settings of the view, such as typeface, are not copied, so the value is only an estimate.
	 */
	public static float measureTextWidth(TextView tv) {
		Paint paint = new Paint();
		paint.setTextSize(tv.getTextSize());
		return paint.measureText("" + tv.getText()); // 测量文字一行的长度
	}

	/**
	 * 
	 * 控件变量赋值
	 */
	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.loading_view);
		scrollView = (ScrollView) findViewById(R.id.book_detail_scroll);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);

		backButton = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.book_detail_title);
		coverView = (ImageView) findViewById(R.id.book_detail_cover);
		nameView = (TextView) findViewById(R.id.book_detail_book_name);
		countView = (TextView) findViewById(R.id.book_detail_click_number);
		wordsView = (TextView) findViewById(R.id.book_words);
		statusView = (TextView) findViewById(R.id.book_detail_status);
		emptyView = (TextView) findViewById(R.id.empty_count);
		emptyTipView = (TextView) findViewById(R.id.empty_tip);
		reloadView = (TextView) findViewById(R.id.purchase_error_btn);
		rankView = (RotateTextView) findViewById(R.id.rate_text);

		purchaseView = (TextView) findViewById(R.id.quick_purchase_btn);
		purchasedView = (TextView) findViewById(R.id.purchase_complete_btn);

		publisherLayout = (RelativeLayout) findViewById(R.id.publisher_layout);

		descriptionView = (TextView) findViewById(R.id.description_content_text);

		commentsView = (TextView) findViewById(R.id.comments_number_text);
		dateView = (TextView) findViewById(R.id.comments_website_text);
		commentsLayout = (LinearLayout) findViewById(R.id.comment_layout);
		expandView = (TextView) findViewById(R.id.description_expand_text);
		catalogueView = (TextView) findViewById(R.id.catalogue_view);

		refreshImage = (ImageView) findViewById(R.id.similar_books_refresh_icon);
		// The whole related-books strip is the refresh target, and its id is the one onClick
		// matches for similar_books_refresh; the icon inside only spins.
		randomBooksLayout = (RelativeLayout) findViewById(R.id.similar_books_refresh);

		book1Layout = (LinearLayout) findViewById(R.id.book_1_layout);
		book1Cover = (ImageView) findViewById(R.id.book_1_image);
		book1Title = (TextView) findViewById(R.id.book_1_name);
		book1Count = (TextView) findViewById(R.id.book_1_click_text);
		book2Layout = (LinearLayout) findViewById(R.id.book_2_layout);
		book2Cover = (ImageView) findViewById(R.id.book_2_image);
		book2Title = (TextView) findViewById(R.id.book_2_name);
		book3Layout = (LinearLayout) findViewById(R.id.book_3_layout);
		book3Cover = (ImageView) findViewById(R.id.book_3_image);
		book3Title = (TextView) findViewById(R.id.book_3_name);
		book2Count = (TextView) findViewById(R.id.book_2_click_text);

		book3Count = (TextView) findViewById(R.id.book_3_click_text);
		refreshButton = (ImageView) findViewById(R.id.refresh_data);

		contactButton = (Button) findViewById(R.id.contact_us_btn);

		gridView = (NoScrollGridView) findViewById(R.id.recommend_book_grid);
		copyrightView = (TextView) findViewById(R.id.purchase_copyright_text);

		// Hidden from the start.
		contactButton.setVisibility(View.GONE);
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		reloadView.setOnClickListener(this);
		purchaseView.setOnClickListener(this);
		purchasedView.setOnClickListener(this);
		expandView.setOnClickListener(this);
		catalogueView.setOnClickListener(this);

		randomBooksLayout.setOnClickListener(this);

		book1Layout.setOnClickListener(this);
		book2Layout.setOnClickListener(this);
		book3Layout.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		commentsView.setOnClickListener(this);
	}

	private void initAnimation() {
		// One full turn about the centre of the view, at constant speed, lasting 500 ms.
		rotateAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		rotateAnimation.setDuration(500);
	}

	// The three slots are filled only when at least three related books are listed.
	private boolean hasSimilarBooks() {
		// At least three books are needed so that the slot positions, taken modulo the list size,
		// are three distinct positions in range.
		return bookCollection.getRelative() != null && bookCollection.getRelative().size() >= 3;
	}

	// 每次轮换显示三本相关书籍
	private void refreshSimilarBooks() {
		ArrayList books = bookCollection.getRelative();
		if (!hasSimilarBooks())
			return;

		firstIndex = 0;
		secondIndex = 1;
		thirdIndex = 2;
		// The window starts at (cycleIndex - 1) * 3, and each slot is taken modulo the list size.
		// With 7 books, the first call shows 0, 1, 2 and the second shows 3, 4, 5. The third shows
		// 6, 0, 1, because 7 % 7 = 0 and 8 % 7 = 1.
		firstIndex = (firstIndex + (cycleIndex - 1) * 3) % books.size();
		secondIndex = (secondIndex + (cycleIndex - 1) * 3) % books.size();
		thirdIndex = (thirdIndex + (cycleIndex - 1) * 3) % books.size();

		// Incremented after use, so the next call shows the following three books.
		cycleIndex++;

		ImageLoader.getInstance().displayImage(
				((BookInfo) books.get(firstIndex)).getCover_url(), book1Cover,
				ImageOptions.bannerOptions);
		book1Title.setText(((BookInfo) books.get(firstIndex)).getTitle());
		book1Count.setText(((BookInfo) books.get(firstIndex)).getRead_count() + "");

		ImageLoader.getInstance().displayImage(
				((BookInfo) books.get(secondIndex)).getCover_url(),
				book2Cover, ImageOptions.bannerOptions);
		book2Title.setText(((BookInfo) books.get(secondIndex)).getTitle());
		book2Count.setText(((BookInfo) books.get(secondIndex)).getRead_count() + "");

		ImageLoader.getInstance().displayImage(
				((BookInfo) books.get(thirdIndex)).getCover_url(), book3Cover,
				ImageOptions.bannerOptions);
		book3Title.setText(((BookInfo) books.get(thirdIndex)).getTitle());
		book3Count.setText(((BookInfo) books.get(thirdIndex)).getRead_count() + "");
	}

	/**
	 * Turns a yyyy-MM-dd HH:mm:ss timestamp into a bare number in the largest fitting unit of time
	 * elapsed since then. For example, a timestamp 90 minutes old falls in the hour band and gives
	 * "1". Months count as 30 days and years as 360 days. It returns an empty string for less than
	 * a minute, for future times whose diff is negative, and when parsing fails. From 360 days on
	 * it returns the date itself as yyyy-MM-dd.
	 */
	private String formatUpdateTime(String str) {
		String time = "";
		final long minute = 1000 * 60;
		final long hour = minute * 60;
		final long day = hour * 24;
		final long week = day * 7;
		final long month = day * 30;
		final long year = month * 12;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				java.util.Locale.CHINA);

		try {
			Date date = sdf.parse(str);

			long diff = System.currentTimeMillis() - date.getTime();

			if (diff >= 0 && diff < minute) { // 1分钟之内
				time = "";
			} else if (diff >= minute && diff < hour) { // 1小时内，分钟数
				time = (diff / minute) + "";
			} else if (diff >= hour && diff < day) { // 1天内，小时数
				time = (diff / hour) + "";
			} else if (diff >= day && diff < week) { // 1周内，天数
				time = (diff / day) + "";
			} else if (diff >= week && diff < 4 * week) { // 4周内，周数
				time = (diff / week) + "";
			} else if (diff >= 4 * week && diff < month) {
				time = "";
			} else if (diff >= month && diff < year) { // 1年内，月数
				time = (diff / month) + "";
			} else if (diff >= year) { // 1年外，显示日期
				SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-dd",
						java.util.Locale.CHINA);
				time = sdft.format(date);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

}
