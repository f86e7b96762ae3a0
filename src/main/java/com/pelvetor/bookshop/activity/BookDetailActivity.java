/*
 * Shows one bookshop title, fetched by the id passed in the launch intent, and lets the user
 * download or read it, open its catalogue, expand its summary and browse three rotating related
 * books. onCreate wires the views and reads the intent extras, then either shows the offline panel
 * or starts the network request. The request callback fills a Message that the handler turns into
 * UI updates on the main thread, and only the success branch registers this activity as a download
 * listener. The download callbacks then keep mBookInfo.bookState, the isClicked guard and the
 * download button text in step until the download finishes or fails.
 */
package com.pelvetor.bookshop.activity;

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
import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.commtools.ActivityTools;
import app.common.util.TextFormatUtils;
import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.BookDetail;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.bookstore.fragment.DocinStoreCollection;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.bean.CloudBookControler;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.controller.DocinCenter;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.downloadn.BookDownloadListener;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BookDetailActivity extends BookshopBaseActivity implements
		View.OnClickListener, BookDownloadListener {

	/**
	 * Intent extra key for the id of the book to show; the related-book clicks set it when they
	 * relaunch this activity.
	 */
	public static final String BOOK_ID_TAG = "book_id";
	/**
	 * "come_from"表示书籍详情页来自哪个地方 from_hot_novel表示来自热门小说
	 */
	public static final String COME_FROM = "come_from";
	/**
	 * "come_from_2"表示数单内书籍详情页来自哪个地方
	 */
	public static final String COME_FROM_2 = "come_from_2";
	/**
	 * The FROM_* values are passed under COME_FROM or COME_FROM_2 and only compared in onClick to
	 * pick which download analytics events are recorded.
	 */
	public static final String FROM_HOT_NOVEL = "from_hot_novel";
	public static final String FROM_BOY_LOVE = "from_boy_love";
	public static final String FROM_GRIL_LOVE = "from_girl_love";
	public static final String FROM_YOURS_SEARCH = "from_yours_search";
	public static final String FROM_BOOK_DETAIL = "from_book_detail";
	public static final String FROM_SEARCH_RESULT = "from_search_result";
	public static final String FROM_BOY_CHANNEL = "from_boy_channel";
	public static final String FROM_GIRL_CHANNEL = "from_girl_channel";
	/**
	 * FROM_TOP_POSITION表示书籍来自推荐页的顶部小说区域
	 */
	public static final String FROM_TOP_POSITION = "from_top_position";
	/**
	 * FROM_SHUDAN表示书籍来自书单内
	 */
	public static final String FROM_SHUDAN = "from_shudan";
	/**
	 * FROM_TOP_SHUDAN表示书籍来自推荐页的顶部书单区域
	 */
	public static final String FROM_TOP_SHUDAN = "from_top_shudan";


	/**
	 * Intent extras, each replaced by an empty string when absent, so the equals calls in onClick
	 * never run on null.
	 */
	private String bookId;
	private String comeFromWhere;
	private String comeFromWhere2;
	/**
	 * Category label passed as the event value of the category download events, and hot_or_new
	 * picks their hot or new variant.
	 */
	private String categoryName;
	private String hotOrNew;

	/**
	 * 是否已点击下载按钮
	 */
	private boolean isClicked;

	/**
	 * 3个推荐位置在相关书籍列表中的下标
	 */
	private int firstPosition;
	private int secondPosition;
	private int thirdPosition;
	/**
	 * 得到当前的刷新次数
	 */
	private int refreshCount;

	/**
	 * Reused for every activity launched from onClick; it is rebuilt before each use.
	 */
	private Intent intent;
	private Context mContext;
	/**
	 * Both are set by the network callback before the SUCCESS message is sent, so code that runs
	 * after SUCCESS can read them.
	 */
	private BookDetail mBookDetailInfo;
	private BookInfo mBookInfo;
	/**
	 * Created in prepareForData and used by obtainBookDetailData for the first load and for each
	 * reload.
	 */
	private BSNetWoker netWorker;
	/**
	 * One full turn around the icon centre in 500 ms, played on the change-batch icon each time
	 * the user asks for another batch.
	 */
	private RotateAnimation rotateAnimation;
	/**
	 * Values for Message.what that the network callback sets and the handler switches on.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	// 头部
	private ImageView leftButton, rightButton;
	private TextView title;
	// 书本信息
	private ImageView bookCover;
	private TextView bookTitle, bookAuthor, bookReadCount, bookSize,
			bookCategory, tvBookDownload;
	// 简介
	private TextView tvSummary, tvAllSummary, tvLookCatalogue;
	// 大家都在看
	private TextView tvChangeBooks;
	private ImageView ivChangeBooks;
	private LinearLayout aLookbooks1, aLookbooks2, aLookbooks3;
	private ImageView ivCover1, ivCover2, ivCover3;
	private TextView tvTitle1, tvTitle2, tvTitle3, tvAuthor1, tvAuthor2,
			tvAuthor3;
	// 加载进度
	private LinearLayout progress;
	/**
	 * Exactly one of the progress row, the scroll content and this no-network panel is meant to be
	 * visible at a time.
	 */
	private ScrollView svMainContent;
	private LinearLayout llBaseNetStatus;
	/**
	 * 没有网络重新加载按钮
	 */
	private ImageView ivNetStatusReload;

	/**
	 * Order matters: views must be found before listeners and the header title are set, and
	 * prepareForData sets mContext before the network check reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		findViewById();
		setOnclickListener();
		prepareForData();
		// A network state of 0 skips the request and shows the reload panel straight away;
		// pressing reload then calls obtainBookDetailData.
		if (CloudTools.getNetWorkState(mContext) == 0) {
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else {
			obtainBookDetailData();
		}

		// Recorded on every creation, whether or not the detail load later succeeds.
		MobclickAgent.onEvent(mContext, "Bookshop_Loading_Download", "书籍点击");
		StatService.onEvent(mContext, "BS_Loading_Download", "书籍点击");

	}

	/**
	 * The key built here must equal the one built at registration, where this inside the anonymous
	 * handler refers to the handler itself.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The download listener was registered under the handler's string form.
		DocinApplication.getInstance().mBookDownloadManager.unregisterListener(String.valueOf(handler), this);
	}

	/**
	 * Sets up the state that does not depend on the server reply: context, network client,
	 * animation and the five intent extras.
	 */
	private void prepareForData() {

		mContext = this;

		netWorker = new BSNetWoker(DocinApplication.getInstance());

		isClicked = false;

		// Pivot values of 0.5 relative to self make the icon spin in place around its centre.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
	              Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(500);
		// 获得 bookId , 如果没有则返回""
		bookId = getIntent().getExtras().getString(BookDetailActivity.BOOK_ID_TAG);
		// Every extra read below gets the same null-to-empty treatment; getExtras itself is called
		// on each read.
		if (bookId == null) {
			bookId = "";
		}
		// 获得 from_where , 如果没有则返回""
		comeFromWhere = getIntent().getExtras().getString(BookDetailActivity.COME_FROM);
		if (comeFromWhere == null) {
			comeFromWhere = "";
		}

		// category_name and hot_or_new are read by literal keys, not by the constants declared
		// above.
		categoryName = getIntent().getExtras().getString("category_name");
		if (categoryName == null) {
			categoryName = "";
		}

		comeFromWhere2 = getIntent().getExtras().getString(BookDetailActivity.COME_FROM_2);
		if (comeFromWhere2 == null) {
			comeFromWhere2 = "";
		}

		hotOrNew = getIntent().getExtras().getString("hot_or_new");
		if (hotOrNew == null) {
			hotOrNew = "";
		}

		/** 头部 */
		title.setText("书籍详情");
		title.setTextColor(getResources().getColor(R.color.bookshop_black));
	}

	/**
	 * Resolves every view once; other methods use these fields without looking views up again.
	 */
	private void findViewById() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);
		rightButton = (ImageView) findViewById(R.id.iv_rightButton);

		bookCover = (ImageView) findViewById(R.id.iv_book_cover);
		bookTitle = (TextView) findViewById(R.id.tv_book_title);
		bookAuthor = (TextView) findViewById(R.id.tv_book_author);
		bookReadCount = (TextView) findViewById(R.id.tv_book_readcount);
		bookSize = (TextView) findViewById(R.id.tv_book_size);
		bookCategory = (TextView) findViewById(R.id.tv_book_category);
		tvBookDownload = (TextView) findViewById(R.id.tv_book_download);

		tvSummary = (TextView) findViewById(R.id.tv_summary);
		tvAllSummary = (TextView) findViewById(R.id.tv_look_allsummary);
		tvLookCatalogue = (TextView) findViewById(R.id.tv_look_catalogue);

		tvChangeBooks = (TextView) findViewById(R.id.tv_change_books);
		ivChangeBooks = (ImageView) findViewById(R.id.iv_change_next);

		aLookbooks1 = (LinearLayout) findViewById(R.id.ll_alwayslook_book1);
		ivCover1 = (ImageView) findViewById(R.id.iv_book_cover1);
		tvTitle1 = (TextView) findViewById(R.id.tv_book_title1);
		tvAuthor1 = (TextView) findViewById(R.id.tv_book_author1);

		aLookbooks2 = (LinearLayout) findViewById(R.id.ll_alwayslook_book2);
		ivCover2 = (ImageView) findViewById(R.id.iv_book_cover2);
		tvTitle2 = (TextView) findViewById(R.id.tv_book_title2);
		tvAuthor2 = (TextView) findViewById(R.id.tv_book_author2);

		aLookbooks3 = (LinearLayout) findViewById(R.id.ll_alwayslook_book3);
		ivCover3 = (ImageView) findViewById(R.id.iv_book_cover3);
		tvTitle3 = (TextView) findViewById(R.id.tv_book_title3);
		tvAuthor3 = (TextView) findViewById(R.id.tv_book_author3);

		progress = (LinearLayout) findViewById(R.id.progress);
		svMainContent = (ScrollView) findViewById(R.id.sv_main_content);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);
	}

	/**
	 * 填充UI
	 */
	private void prepareForUi() {

		// 封面
		ImageLoader.getInstance().displayImage(mBookInfo.getCover_url(), bookCover, ImageLoaderProperity.bookDocumentImageOptions);

		// 书名
		bookTitle.setText(mBookInfo.getTitle());
		// 作者
		bookAuthor.setText(mBookInfo.getAuthor() + " 著");
		// 阅读次数
		bookReadCount.setText(mBookInfo.getRead_count() + "次阅读");
		// 大小
		bookSize.setText("大小：" + TextFormatUtils.formatFileSize(mBookInfo.getFile_size(), 2));
		// 分类
		bookCategory.setText("分类：" + mBookInfo.getCategory_name());
		// 下载按钮
		if (mBookInfo.bookState == BookInfo.BookState.UNDOWNLOADED) {
			// The button label follows bookState: not downloaded and any unknown state show
			// download, downloading shows progress and is not clickable, downloaded shows read.
			tvBookDownload.setText("下载");
			tvBookDownload.setClickable(true);
		} else if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADING) {
			tvBookDownload.setText("正在下载...");
			tvBookDownload.setClickable(false);
		} else if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADED) {
			tvBookDownload.setText("阅读");
			tvBookDownload.setClickable(true);
		} else {
			tvBookDownload.setText("下载");
			tvBookDownload.setClickable(true);
		}

		// The summary starts collapsed at three lines with an ellipsis; the all-summary button
		// widens it to twenty lines.
		tvSummary.setMaxLines(3);
		tvSummary.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		tvSummary.setText(mBookDetailInfo.getSummary());
		// The line count is estimated as the text width plus padding divided by the view width.
		// For example 1000 px of text with 10 px of padding on each side in a 400 px view gives
		// (1000 + 0.5 + 20) / 400 = 2.55, which hides the button.
		float length = ((int) measureTextLength(tvSummary) + 0.5f
				+ tvSummary.getPaddingLeft() + tvSummary.getPaddingRight())
				/ tvSummary.getWidth();
		// Under three estimated lines the text already fits, so the expand button is hidden; a
		// view width of 0 makes the float division infinite and the button stays.
		if (length < 3) {
			tvAllSummary.setVisibility(View.GONE);
		}

		// A null or empty catalogue hides the catalogue link, so that click handler only runs when
		// there is a list to pass on.
		if (mBookDetailInfo.getCatalogs() == null
				|| mBookDetailInfo.getCatalogs().size() == 0) {
			tvLookCatalogue.setVisibility(View.GONE);
		}

		// Resetting to 1 makes the first batch start at index 0; each later call to
		// fillDataForAlwaysLook moves on by three.
		refreshCount = 1;
		firstPosition = 0;
		secondPosition = 1;
		thirdPosition = 2;

		fillDataForAlwaysLook();

	}

	/**
	 * 得到当前TextView的字串真实宽度
	 * @param textView 控件
	 */
	public static float measureTextLength(TextView textView) {
		// Only the text size is copied from the view to the new Paint; the width comes from
		// Paint.measureText on the view text as a String.
		Paint paint = new Paint();
		paint.setTextSize(textView.getTextSize());
		// Concatenating with an empty string turns the CharSequence into a String, and a null text
		// becomes the four letters null.
		return paint.measureText("" + textView.getText());
	}

	/**
	 * 填充大家都在看的信息
	 */
	private void fillDataForAlwaysLook() {

		// The related list is read fresh from the current detail on each call, so batches always
		// follow the loaded reply.
		ArrayList<BookInfo> bookList = mBookDetailInfo.getRelative();
		// The slots are filled only when there are at least three related books; with fewer they
		// keep whatever the layout shows.
		if (bookList != null && bookList.size() >= 3) {

			// The three slots advance by three books on each refresh, as refreshCount counts the
			// calls. With 10 related books the first call shows 0,1,2, the second 3,4,5, the third
			// 6,7,8 and the fourth 9,0,1.
			// The modulo keeps every index inside the list.
			firstPosition = ((refreshCount - 1) * 3) % bookList.size();
			secondPosition = ((refreshCount - 1) * 3 + 1) % bookList.size();
			thirdPosition = ((refreshCount - 1) * 3 + 2) % bookList.size();

			// The click handlers for the three slots read these same position fields, so a tap
			// opens the book currently shown in that slot.
			refreshCount++;

			// BookInfo1
			ImageLoader.getInstance().displayImage(bookList.get(firstPosition)
					.getCover_url(), ivCover1, ImageLoaderProperity.bookDocumentImageOptions);
			// Each author gets the same suffix used for the main author in prepareForUi.
			tvTitle1.setText(bookList.get(firstPosition).getTitle());
			tvAuthor1.setText(bookList.get(firstPosition).getAuthor()+ " 著");

			// BookInfo2
			ImageLoader.getInstance().displayImage(bookList.get(secondPosition)
					.getCover_url(), ivCover2, ImageLoaderProperity.bookDocumentImageOptions);
			tvTitle2.setText(bookList.get(secondPosition).getTitle());
			tvAuthor2.setText(bookList.get(secondPosition).getAuthor() + " 著");

			// BookInfo3
			ImageLoader.getInstance().displayImage(bookList.get(thirdPosition)
					.getCover_url(), ivCover3, ImageLoaderProperity.bookDocumentImageOptions);
			tvTitle3.setText(bookList.get(thirdPosition).getTitle());
			tvAuthor3.setText(bookList.get(thirdPosition).getAuthor() + " 著");
		}
	}

	/**
	 * All clicks are routed to this activity's onClick, which switches on the view id.
	 */
	private void setOnclickListener() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		tvBookDownload.setOnClickListener(this);
		tvAllSummary.setOnClickListener(this);
		tvLookCatalogue.setOnClickListener(this);
		tvChangeBooks.setOnClickListener(this);
		aLookbooks1.setOnClickListener(this);
		aLookbooks2.setOnClickListener(this);
		aLookbooks3.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
	}

	/**
	 * Handles every registered view; most branches also record the same event to both analytics
	 * services before acting.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_download: // 下载
			// isClicked blocks a second download start until onDownloadFinish or onDownloadFail
			// clears it.
			if (!isClicked) {
				// Only a not-downloaded book starts a download; a downloaded one is opened
				// instead, and a downloading one does nothing.
				if (mBookInfo.bookState == BookInfo.BookState.UNDOWNLOADED) {
					// The shelf entry is written before the download call, and the state is set to
					// downloading locally without waiting for a callback.
					addBookToBookshelf(mBookInfo);
					tvBookDownload.setText("正在下载...");
					mBookInfo.bookState = BookInfo.BookState.DOWNLOADING;
					// The third argument is passed as null here.
					DocinStoreCollection.downLoadThirdBook(mContext, mBookInfo.getBook_id(), null);
					isClicked = true;

					MobclickAgent.onEvent(mContext, "Bookshop_Loading_Download", "书籍下载");
					StatService.onEvent(mContext, "BS_Loading_Download", "书籍下载");

					// At most one branch of this chain runs for comeFromWhere, and an unknown or
					// empty source records nothing extra.
					if (comeFromWhere.equals(FROM_HOT_NOVEL)) {

						MobclickAgent.onEvent(mContext, "Bookshop_Hot_Novels", "热门小说书籍下载");
						StatService.onEvent(mContext, "BS_Hot_Novels", "热门小说书籍下载");

					} else if (comeFromWhere.equals(FROM_BOY_LOVE)) {

						MobclickAgent.onEvent(mContext, "Bookshop_Boy_Love", "男生最爱书籍下载");
						StatService.onEvent(mContext, "BS_Boy_Love", "男生最爱书籍下载");

					} else if (comeFromWhere.equals(FROM_GRIL_LOVE)) {

						MobclickAgent.onEvent(mContext, "Bookshop_Girl_Love", "女生最爱书籍下载");
						StatService.onEvent(mContext, "BS_Girl_Love", "女生最爱书籍下载");

					} else if (comeFromWhere.equals(FROM_YOURS_SEARCH)) {

						MobclickAgent.onEvent(mContext, "Bookshop_Search", "大家都在搜书籍下载");
						StatService.onEvent(mContext, "BS_Search", "大家都在搜书籍下载");

					} else if (comeFromWhere.equals(FROM_BOOK_DETAIL)) {

						MobclickAgent.onEvent(mContext, "Bookshop_BookDetail", "\"看过此数的人还看过\"书籍下载");
						StatService.onEvent(mContext, "BS_BookDetail", "\"看过此数的人还看过\"书籍下载");

					} else if (comeFromWhere.equals(FROM_SEARCH_RESULT)) {

						MobclickAgent.onEvent(mContext, "Bookshop_Search_Result", "书籍下载");
						StatService.onEvent(mContext, "BS_Search_Result", "书籍下载");

						MobclickAgent.onEvent(mContext, "Bookshop_Search_Box", "书籍下载");
						StatService.onEvent(mContext, "BS_Search_Box", "书籍下载");

					}
					else if (comeFromWhere.equals("boy_category")) {

						// Category sources record a general event with the category name and then
						// at most one hot or new variant chosen by hotOrNew.
						MobclickAgent.onEvent(mContext, "Bookshop_Category_Boypart_AllDownload", categoryName);
						StatService.onEvent(mContext, "BS_CT_Boypart_AD", categoryName);

						if (hotOrNew.equals("category_hot")) {
							MobclickAgent.onEvent(mContext, "Bookshop_Category_Boypart_AllDownload_Hot",
									categoryName);
							StatService.onEvent(mContext, "BS_CT_Boypart_AD_Hot", categoryName);

						} else if (hotOrNew.equals("category_new")) {
							MobclickAgent.onEvent(mContext, "Bookshop_Category_Boypart_AllDownload_New",
									categoryName);
							StatService.onEvent(mContext, "BS_CT_Boypart_AD_New", categoryName);

						}

					} else if (comeFromWhere.equals("girl_category")) {

						MobclickAgent.onEvent(mContext, "Bookshop_Category_Girlpart_AllDownload", categoryName);
						StatService.onEvent(mContext, "BS_CT_Girlpart_AD", categoryName);

						if (hotOrNew.equals("category_hot")) {
							MobclickAgent.onEvent(mContext, "Bookshop_Category_Girlpart_AllDownload_Hot",
									categoryName);
							StatService.onEvent(mContext, "BS_CT_Girlpart_AD_Hot", categoryName);

						} else if (hotOrNew.equals("category_new")) {
							MobclickAgent.onEvent(mContext, "Bookshop_Category_Girlpart_AllDownload_New",
									categoryName);
							StatService.onEvent(mContext, "BS_CT_Girlpart_AD_New", categoryName);

						}

					} else if (comeFromWhere.equals("other_category")) {

						MobclickAgent.onEvent(mContext, "Bookshop_Category_Otherpart_AllDownload", categoryName);
						StatService.onEvent(mContext, "BS_CT_Otherpart_AD", categoryName);

						if (hotOrNew.equals("category_hot")) {
							MobclickAgent.onEvent(mContext, "Bookshop_Category_Otherpart_AllDownload_Hot",
									categoryName);
							StatService.onEvent(mContext, "BS_CT_Otherpart_AD_Hot", categoryName);

						} else if (hotOrNew.equals("category_new")) {
							MobclickAgent.onEvent(mContext, "Bookshop_Category_Otherpart_AllDownload_New",
									categoryName);
							StatService.onEvent(mContext, "BS_CT_Otherpart_AD_New", categoryName);

						}

					} else if (comeFromWhere.equals(FROM_BOY_CHANNEL)) {

						// 男生频道书籍下载, 按： 热门下载  最新下载
						if (hotOrNew.equals("category_hot")) {
						    // The channel sources record an event only when hotOrNew is hot or
						    // new; otherwise nothing is recorded for them.
						    MobclickAgent.onEvent(mContext, "Bookshop_Boy_Channel", "男生频道热门书籍下载");
						    StatService.onEvent(mContext, "BS_Boy_Channel", "男生频道热门书籍下载");
						} else if (hotOrNew.equals("category_new")) {
							MobclickAgent.onEvent(mContext, "Bookshop_Boy_Channel", "男生频道最新书籍下载");
							StatService.onEvent(mContext, "BS_Boy_Channel", "男生频道最新书籍下载");
						}

					} else if (comeFromWhere.equals(FROM_GIRL_CHANNEL)) {

						// 女生频道书籍下载
						if (hotOrNew.equals("category_hot")) {
                            MobclickAgent.onEvent(mContext, "Bookshop_Girl_Channel", "女生频道热门书籍下载");
                            StatService.onEvent(mContext, "BS_Girl_Channel", "女生频道热门书籍下载");
                        } else if (hotOrNew.equals("category_new")) {
                            MobclickAgent.onEvent(mContext, "Bookshop_Girl_Channel", "女生频道最新书籍下载");
                            StatService.onEvent(mContext, "BS_Girl_Channel", "女生频道最新书籍下载");
                        }

					} else if (comeFromWhere.equals(FROM_TOP_POSITION)) {

						MobclickAgent.onEvent(mContext, "Bookshop_Top_Position", "顶头模块下载");
						StatService.onEvent(mContext, "BS_Top_Position", "顶头模块下载");

					}
					// Checked apart from the chain above, so a book opened from a shelf list can
					// record both its source event and this one.
					if (comeFromWhere2.equals(FROM_SHUDAN)) {

						MobclickAgent.onEvent(mContext, "Bookshop_Shudan", "书单内书籍下载");
						StatService.onEvent(mContext, "BS_Shudan", "书单内书籍下载");

					}


				} else if (mBookInfo.bookState == BookInfo.BookState.DOWNLOADED) {
					// Reached only when the book is already downloaded and no download started
					// from this screen is still running.
					DocinStoreCollection.openCollectionBook(mContext, mBookInfo.getBook_id());
				}
			}

			break;
		case R.id.tv_look_allsummary: // 查看全部简介
			MobclickAgent.onEvent(mContext, "Bookshop_BookDetail", "简介\"全部\"按钮点击");
			StatService.onEvent(mContext, "BS_BookDetail", "简介\"全部\"按钮点击");

			// Expanding is one-way: the button is hidden and the summary is reset with a
			// twenty-line limit.
			tvAllSummary.setVisibility(View.GONE);
			tvSummary.setEllipsize(TextUtils.TruncateAt.END);
			tvSummary.setMaxLines(20);
			tvSummary.setText(mBookDetailInfo.getSummary());
			break;
		case R.id.tv_look_catalogue: // 查看目录
			MobclickAgent.onEvent(mContext, "Bookshop_BookDetail", "\"查看目录\"点击");
			StatService.onEvent(mContext, "BS_BookDetail", "\"查看目录\"点击");

			// Passes the catalogue list that made this link visible in prepareForUi.
			intent = new Intent(mContext, BookCatalogueActivity.class);
			intent.putStringArrayListExtra("catalogue_array", mBookDetailInfo.getCatalogs());
			ActivityTools.startCustomActivity(intent, BookDetailActivity.this);
			break;
		case R.id.tv_change_books: // 换一批
			// The spin only animates the icon; the new batch is filled at once without waiting for
			// the animation to end.
			ivChangeBooks.setAnimation(rotateAnimation);
			ivChangeBooks.startAnimation(rotateAnimation);
			fillDataForAlwaysLook();
			break;

		case R.id.ll_alwayslook_book1: // 大家在看1
			MobclickAgent.onEvent(mContext, "Bookshop_BookDetail", "\"看过此数的人还看过\"书籍点击");
			StatService.onEvent(mContext, "BS_BookDetail", "\"看过此数的人还看过\"书籍点击");

			// This size check repeats the one in fillDataForAlwaysLook, so with fewer than three
			// related books the slot taps do nothing but record events.
			if (mBookDetailInfo.getRelative() != null && mBookDetailInfo.getRelative().size() >= 3) {
				intent = new Intent(mContext, BookDetailActivity.class);
				intent.putExtra(BookDetailActivity.BOOK_ID_TAG,
						mBookDetailInfo.getRelative().get(firstPosition)
								.getBook_id());
				// The new detail screen gets only the id and this source; its category, second
				// source and hot or new extras fall back to empty strings.
				intent.putExtra(BookDetailActivity.COME_FROM, BookDetailActivity.FROM_BOOK_DETAIL);
				ActivityTools.startCustomActivity(intent,BookDetailActivity.this);
			}
			break;
		case R.id.ll_alwayslook_book2: // 大家在看2
			MobclickAgent.onEvent(mContext, "Bookshop_BookDetail", "\"看过此数的人还看过\"书籍点击");
			StatService.onEvent(mContext, "BS_BookDetail", "\"看过此数的人还看过\"书籍点击");

			if (mBookDetailInfo.getRelative() != null && mBookDetailInfo.getRelative().size() >= 3) {
				intent = new Intent(mContext, BookDetailActivity.class);
				intent.putExtra(BookDetailActivity.BOOK_ID_TAG,
						mBookDetailInfo.getRelative().get(secondPosition)
								.getBook_id());
				intent.putExtra(BookDetailActivity.COME_FROM, BookDetailActivity.FROM_BOOK_DETAIL);
				ActivityTools.startCustomActivity(intent,BookDetailActivity.this);
			}
			break;
		case R.id.ll_alwayslook_book3: // 大家在看3
			MobclickAgent.onEvent(mContext, "Bookshop_BookDetail", "\"看过此数的人还看过\"书籍点击");
			StatService.onEvent(mContext, "BS_BookDetail", "\"看过此数的人还看过\"书籍点击");

			if (mBookDetailInfo.getRelative() != null && mBookDetailInfo.getRelative().size() >= 3) {
				intent = new Intent(mContext, BookDetailActivity.class);
				intent.putExtra(BookDetailActivity.BOOK_ID_TAG,
						mBookDetailInfo.getRelative().get(thirdPosition)
								.getBook_id());
				intent.putExtra(BookDetailActivity.COME_FROM, BookDetailActivity.FROM_BOOK_DETAIL);
				ActivityTools.startCustomActivity(intent,BookDetailActivity.this);
			}
			break;
		// Back closes this screen through the shared activity helper.
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(BookDetailActivity.this);
			break;
		case R.id.iv_rightButton: // 搜索
			// Opens search with a plain startActivity, not through the activity helper used
			// elsewhere.
			startActivity(new Intent(mContext, QuickSearchActivity.class));
			break;
		case R.id.iv_base_status_reload: // 无网络下重新加载按钮
			// Reload runs the same path as the first load: it shows the progress row, then the
			// handler picks content or the panel again.
			obtainBookDetailData();
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so messages are
	 * handled on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Each message carries only a result code; the data itself is already in the activity
			// fields.
			switch (msg.what) {
			case SUCCESS:

				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.VISIBLE);
				// The download state is worked out again from local storage by DocinCenter,
				// replacing the state in the reply.
				mBookInfo.bookState = DocinCenter.bookHasDownloaded(mBookInfo.getBook_id(), BookDetailActivity.this);
				// Registration happens only after a successful load, so the download callbacks run
				// only once mBookInfo is set.
				DocinApplication.getInstance().mBookDownloadManager.registerListener("" + String.valueOf(this), BookDetailActivity.this);
				// Must follow the state update above, because prepareForUi picks the button label
				// from bookState.
				prepareForUi();
				break;

			case ERROR:

				// The error reason in msg.obj is not shown; the screen only switches to the reload
				// panel.
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.VISIBLE);
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each call shows the progress row and sends one request for bookId; the reply reaches the UI
	 * only through the handler.
	 */
	private void obtainBookDetailData() {

		progress.setVisibility(View.VISIBLE);
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);

		// 主线程与子线程数据传输类
		final Message message = handler.obtainMessage();

		// A Message can be sent only once, so each call gets its own from obtainMessage and only
		// one of the two callbacks fills it.
		netWorker
				.getBookshopBookDetailInfoOld(
						new BSNetWokerListener.GetBookshopBookDetailInfoListener() {

							@Override
							public void onFinish(BookDetail bookDetail, BookInfo bookInfo) {
								// The fields are assigned before sendMessage, so the handler reads
								// the new values when SUCCESS arrives.
								mBookDetailInfo = bookDetail;
								mBookInfo = bookInfo;
								message.what = SUCCESS;
								handler.sendMessage(message);
							}

							@Override
							public void onError(String reason) {
								// Only the code and reason are set; the detail fields keep
								// whatever they held before.
								message.what = ERROR;
								message.obj = reason;
								handler.sendMessage(message);
							}
						}, bookId);
	}
	
	/**
	 * 添加书籍加入到书架
	 * 
	 * @param book
	 */
	private void addBookToBookshelf(BookInfo book) {

		// A user id of -1 is stored when nobody is logged in, otherwise the logged-in user id.
		String userId = "-1";
		CloudUserControler userControl = new CloudUserControler(mContext);
		if (userControl.isLogin()) {
			userId = userControl.ID;
		}

		CloudBookControler clBookControl = new CloudBookControler(mContext);

		// The shelf is searched by the book's web id; StringUtils.equals treats two nulls as equal
		// and never throws.
		BookMetaInfo bookShelfData = null;
		for (BookMetaInfo temp : DocinApplication.getInstance().mAllBookData) {
			if (StringUtils.equals(temp.getBookWebId(), book.getBook_id())) {
				bookShelfData = temp;
				break;
			}
		}

		// 书架中没有该书时加入书架
		if (bookShelfData == null) {
			// Nothing is added when the book is already on the shelf; otherwise the shelf is
			// flagged for refresh.
			DocinApplication.getInstance().isNeedRefreshShelf = true;

			ArrayList<BookMetaInfo> bsDataList = new ArrayList<BookMetaInfo>();

			String bookName = book.getTitle();

			// The shelf path is the title plus the format, for example a title Foo with format
			// epub gives Foo.epub.
			String bookPath = bookName + '.' + mBookInfo.getFormat();
			String bookType = "6";

			// Taking 100 off the lowest current sort value puts the new book ahead of all the
			// others; a minimum of 5 gives -95.
			float orderId = clBookControl.getBookMinSort();

			// The entry is marked as coming from a third-party source and starts with zero values
			// for its numeric fields.
			BookMetaInfo newBookShelfData = new BookMetaInfo(bookPath,
					bookName, bookType, "" + 0,
					0,
					userId, book.getBook_id(),
					orderId - 100f, "0", book.getCover_url(),
					0L, false,
					BookShelfData.Source.THIRD);

			bsDataList.add(newBookShelfData);

			// 将数据插入到数据库中
			long bookId = clBookControl.insertBookInfoToDB(bsDataList);

			// The id returned by the database insert is stored on the entry, which also gets its
			// extension and a size string with two decimals.
			newBookShelfData.setBookId(bookId);
			newBookShelfData
					.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
			newBookShelfData
					.setFileExtension(book.getFormat());
			newBookShelfData.setBookSize(TextFormatUtils.formatFileSize(book.getFile_size(),2));
			// The entry goes to the front of the in-memory shelf list, matching its lowest sort
			// value.
			DocinApplication.getInstance().mAllBookData.add(0, newBookShelfData);

			// The open folder list gets the entry as well only when the open folder id is -2 or 0.
			if (DocinApplication.getInstance().mCurrentOpenFolderID == -2
					|| DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
				DocinApplication.getInstance().mCurrentOpenBookData.add(0, newBookShelfData);
			}
		}
	}

	/**
	 * Adding to the task queue changes nothing on this screen.
	 */
	@Override
	public void onAddToTasks(String docID) {
		
	}

	/**
	 * Each download callback ignores ids other than the shown book and wraps its view changes in
	 * runOnUiThread, whatever thread calls it.
	 */
	@Override
	public void onPrepareToDownload(String docID) {
		// The click handler already set the downloading state; this keeps it and also disables the
		// button.
		if (StringUtils.equals(mBookInfo.getBook_id(), docID)) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mBookInfo.bookState = BookInfo.BookState.DOWNLOADING;
					tvBookDownload.setText("正在下载");
					tvBookDownload.setClickable(false);
				}
			});
		}
	}

	/**
	 * Progress is shown as a percentage, for example 42 gives 已下载:42%.
	 */
	@Override
	public void onDownload(String docID, final int progress) {
		if (StringUtils.equals(mBookInfo.getBook_id(), docID)) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tvBookDownload.setText("已下载:" + progress + "%");
				}
			});
		}
	}

	/**
	 * Unzipping changes nothing on this screen.
	 */
	@Override
	public void onUnZip(String docID) {
		
	}

	/**
	 * Finishing switches the button to read and clears isClicked, so the next tap opens the book.
	 */
	@Override
	public void onDownloadFinish(String docID, String filePath) {
		if (StringUtils.equals(mBookInfo.getBook_id(), docID)) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mBookInfo.bookState = BookInfo.BookState.DOWNLOADED;
					tvBookDownload.setText("阅读");
					isClicked = false;
					tvBookDownload.setClickable(true);
				}
			});
		}
	}

	/**
	 * Failing returns the book to not downloaded and clears isClicked, so the next tap starts a
	 * new download and runs the download branch of onClick again.
	 */
	@Override
	public void onDownloadFail(String docID, BookDownloadListener.DocinDownloadFailType reason) {
		if (StringUtils.equals(mBookInfo.getBook_id(), docID)) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mBookInfo.bookState = BookInfo.BookState.UNDOWNLOADED;
					tvBookDownload.setText("下载");
					isClicked = false;
					tvBookDownload.setClickable(true);
				}
			});
		}
	}

}
