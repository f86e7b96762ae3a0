/*
 * Shows the store detail page for one book whose id comes from the launching intent, and lets the
 * user download it, open it or browse related titles. onCreate binds the views, reads the extras
 * and calls obtainBookDetailData. Its network callback posts a SUCCESS or ERROR message to the
 * handler. Only SUCCESS fills the page, reads the download state and registers the activity with
 * the download manager. A download tap puts the book on the shelf before starting it, and the
 * DownloadListener callbacks then switch the button label on the UI thread.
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
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import image.ImageOptions;
import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.launch.FormatUtils;
import com.pelvetor.bookshop.model.BookDetail;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.bookshop.model.BookInfo.DownloadState;
import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import download2.DownloadListener;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetCallback;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.statistics.StatisticsLogger;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Serves as the click listener for every tappable view and as a download listener, and is
 * registered under the handler's string form.
 */
public class ThirdBookDetailActivity extends BookshopBaseActivity implements View.OnClickListener, DownloadListener {

    private LinearLayout progress;
    private ScrollView svMainContent;
    private LinearLayout llBaseNetStatus;
    private ImageView ivNetStatusReload;

    private ImageView leftButton;
    private TextView title;
    private ImageView rightButton;
    private ImageView bookCover;
    private TextView bookTitle;
    private TextView bookAuthor;
    private TextView bookReadCount;
    private TextView bookSize;
    private TextView bookCategory;
    private TextView tvBookDownload;
    private TextView tvSummary;
    private TextView tvAllSummary;
    private TextView tvLookCatalogue;
    private TextView tvChangeBooks;
    private ImageView ivChangeBooks;

    private LinearLayout aLookbooks1;
    private ImageView ivCover1;
    private TextView tvTitle1;
    private TextView tvAuthor1;
    private LinearLayout aLookbooks2;
    private ImageView ivCover2;
    private TextView tvTitle2;
    private TextView tvAuthor2;
    private LinearLayout aLookbooks3;
    private ImageView ivCover3;
    private TextView tvTitle3;
    private TextView tvAuthor3;

    private Context mContext;
    private BookStoreApi netWorker;
    private BookDetail mBookDetailInfo;
    private BookInfo mBookInfo;
    private RotateAnimation rotateAnimation;

    /**
     * Indexes into the related list for the three slots; when that list holds three or more books,
     * fillDataForAlwaysLook keeps them below its size by taking them modulo that size, and the
     * slot clicks read them to open the book shown.
     */
    private int firstPosition;
    private int secondPosition;
    private int thirdPosition;
    /**
     * Counts fills since the last prepareForUi; a value of 1 marks the first fill, which adds no
     * offset.
     */
    private int refreshCount;

    /**
     * Message codes the network callback posts to the handler.
     */
    private final int SUCCESS = 1;
    private final int ERROR = 2;

    private Intent intent;
    /**
     * The related-book clicks put the literal "book_id", which equals BOOK_ID_TAG, and send no
     * come_from, so a page opened that way keeps comeFromWhere empty.
     */
    public static final String BOOK_ID_TAG = "book_id";
    public static final String THIRD_COME_FROM = "come_from";
    public static final String FROM_SEARCH_RESULT = "from_search_result";
    private String bookId = "";
    private String comeFromWhere = "";

    private String categoryName = "";

    /**
     * The handler is created while the activity is constructed on the main thread, so messages
     * from the network callback are handled on that thread, whatever thread the callback ran on.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS:
                progress.setVisibility(View.INVISIBLE);
                svMainContent.setVisibility(View.VISIBLE);
                // The state must be read before prepareForUi, which picks the button label from
                // it.
                mBookInfo.bookState = BookShelfHelper.getDownloadState(mBookInfo.getBook_id(),ThirdBookDetailActivity.this);
                // Inside the handler, this is the handler, so the key is the handler's string
                // form, the same value onDestroy builds with String.valueOf(handler). Registration
                // comes after mBookInfo is set, which the download callbacks read.
                DocinApplication.getInstance().mBookDownloadManager.registerListener(this + "", ThirdBookDetailActivity.this);
                prepareForUi();
                break;
            case ERROR:
            	// Shows the network status layout, whose reload icon calls obtainBookDetailData
            	// again.
            	progress.setVisibility(View.INVISIBLE);
            	svMainContent.setVisibility(View.INVISIBLE);
            	llBaseNetStatus.setVisibility(View.VISIBLE);
                break;

            default:
                break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_third_detail);
        // Views must be bound first, because prepareForData writes the title view and
        // obtainBookDetailData toggles the progress, content and status layouts.
        findViewById();
        prepareForData();
        progress.setVisibility(View.VISIBLE);
        svMainContent.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
        obtainBookDetailData();
        StatisticsLogger.logEventWithLabel(this, "L_Third_Source", "书浓网书籍总点击");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same page name, so the analytics agent
        // can pair them.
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
        // Uses the same key registered in handleMessage, so the manager can match and drop this
        // listener.
        DocinApplication.getInstance().mBookDownloadManager.unregisterListener(String.valueOf(handler), this);
    }

    private void prepareForData() {
        mContext = this;
        netWorker = DocinApplication.getInstance().bsNetWoker;
        // Spins the change-books icon one full turn about its own center in 500 ms at constant
        // speed; onClick starts it on every related-books refresh.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        // Each extra is optional. A missing one leaves its field as an empty string, so the later
        // equals call on comeFromWhere and the isEmpty check on categoryName never meet null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString(BOOK_ID_TAG) != null) {
            bookId = bundle.getString(BOOK_ID_TAG);
        }
        if (bundle != null && bundle.getString(THIRD_COME_FROM) != null) {
            comeFromWhere = bundle.getString(THIRD_COME_FROM);
        }
        if (bundle != null && bundle.getString("category_name") != null) {
			categoryName = bundle.getString("category_name");
		}
        title.setText("书籍详情");
        title.setTextColor(getResources().getColor(R.color.bookshop_black));
    }

    private void findViewById() {
        leftButton = (ImageView) findViewById(R.id.iv_leftButton);
        title = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageView) findViewById(R.id.iv_rightButton);
        rightButton.setVisibility(View.INVISIBLE);
        bookCover = (ImageView) findViewById(R.id.iv_book_cover);
        bookTitle = (TextView) findViewById(R.id.tv_book_title);
        bookAuthor = (TextView) findViewById(R.id.tv_book_author);
        bookReadCount = (TextView) findViewById(R.id.tv_book_readcount);
        bookSize = (TextView) findViewById(R.id.tv_book_size);
        bookCategory = (TextView) findViewById(R.id.tv_part_title);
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
        progress = (LinearLayout) findViewById(com.baidu.paysdk.lib.R.id.progress);
		svMainContent = (ScrollView) findViewById(R.id.sv_main_content);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_netstatus_layout);
		ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);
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

    private void prepareForUi() {
        // The header comes from mBookInfo, and the summary, catalogue and related books come from
        // mBookDetailInfo. The same callback in obtainBookDetailData sets both.
        ImageLoader.getInstance().displayImage(mBookInfo.getCover_url(), bookCover, ImageOptions.BOOK_COVER_OPTIONS);
        bookTitle.setText(mBookInfo.getTitle());
        bookAuthor.setText(mBookInfo.getAuthor() + " 著");
        bookReadCount.setText(mBookInfo.getRead_count() + "次阅读");
        bookSize.setText("大小：" + FormatUtils.formatFileSize(mBookInfo.getFile_size(), 2));
        bookCategory.setText("分类：" + mBookInfo.getCategory_name());
        // Only DOWNLOADING makes the button unclickable, but onClick acts only for UNDOWNLOADED
        // and DOWNLOADED.
        if (mBookInfo.bookState == DownloadState.UNDOWNLOADED) {
            tvBookDownload.setText("下载");
            tvBookDownload.setClickable(true);
        } else if (mBookInfo.bookState == DownloadState.DOWNLOADING) {
            tvBookDownload.setText("正在下载...");
            tvBookDownload.setClickable(false);
        } else if (mBookInfo.bookState == DownloadState.DOWNLOADED) {
            tvBookDownload.setText("阅读");
            tvBookDownload.setClickable(true);
        } else {
            tvBookDownload.setText("下载");
            tvBookDownload.setClickable(true);
        }
        // The summary starts collapsed to three lines with a trailing ellipsis; the summary-all
        // click raises the limit to 20.
        tvSummary.setMaxLines(3);
        tvSummary.setEllipsize(TruncateAt.valueOf("END"));
        tvSummary.setText(mBookDetailInfo.getSummary());
        // Hide the "all" button when the summary fits within three lines
        if(((int) measureTextLength(tvSummary) + 0.5f
                + tvSummary.getPaddingLeft() + tvSummary.getPaddingRight())/ tvSummary.getWidth() < 3)
        {
        	// The single-line text width plus padding, divided by the view width, estimates the
        	// line count. For a 900 px summary with 20 px padding on each side, a 480 px view
        	// gives about 1.96, so the button hides, and a 300 px view gives about 3.13, so it
        	// stays. A view with zero width gives an infinite quotient, so the button stays.
        	tvAllSummary.setVisibility(View.GONE);
        }
        // A null catalogue list counts as empty and hides the catalogue link.
        if(mBookDetailInfo.getCatalogs() == null || mBookDetailInfo.getCatalogs().size() == 0)
        	tvLookCatalogue.setVisibility(View.GONE);

        // Resets the rotation so the first fill uses an offset of 0 and shows related
        // books 0, 1 and 2.
        refreshCount = 1;
        firstPosition = 0;
        secondPosition = 1;
        thirdPosition = 2;
        // Only the first fill after loading runs from here; later fills come from the change-books
        // click.
        fillDataForAlwaysLook();
    }

    /**
     * Measures the text as one unbroken line using only the view's text size. The result is the
     * total width the text would need, not its wrapped height.
     */
    private float measureTextLength(TextView textView) {
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        return paint.measureText(textView.getText() + "");
    }

    // Shows the next three related books, wrapping around the list
    private void fillDataForAlwaysLook() {
        // Reads the list again on every call, so each refresh uses the current detail object's
        // related books.
        ArrayList<BookInfo> bookList = mBookDetailInfo.getRelative();
        // Only lists of three or more are filled here. With fewer the slots keep their layout
        // content, and the click handlers' size check opens nothing.
        if (bookList != null && bookList.size() >= 3) {
            // The first call adds no offset; each later call moves every position on by three.
            // With 7 related books, the calls show 0,1,2, then 3,4,5, then 6,0,1.
            firstPosition = (firstPosition + (refreshCount > 1 ? 3 : 0)) % bookList.size();
            secondPosition = (secondPosition + (refreshCount > 1 ? 3 : 0)) % bookList.size();
            thirdPosition = (thirdPosition + (refreshCount > 1 ? 3 : 0)) % bookList.size();
            // Not advanced when the list has fewer than three entries, so no offset applies until
            // a fill succeeds.
            refreshCount++;

            BookInfo bookInfo1 = bookList.get(firstPosition);
            ImageLoader.getInstance().displayImage(bookInfo1.getCover_url(), ivCover1, ImageOptions.BOOK_COVER_OPTIONS);
            tvTitle1.setText(bookInfo1.getTitle());
            // A null or empty author clears the slot's author text instead of showing the suffix
            // alone.
            if(!TextUtils.isEmpty(bookInfo1.getAuthor()))
                tvAuthor1.setText(bookInfo1.getAuthor() + " 著");
            else tvAuthor1.setText("");

            BookInfo bookInfo2 = bookList.get(secondPosition);
            ImageLoader.getInstance().displayImage(bookInfo2.getCover_url(), ivCover2, ImageOptions.BOOK_COVER_OPTIONS);
            tvTitle2.setText(bookInfo2.getTitle());
            if(!TextUtils.isEmpty(bookInfo2.getAuthor()))
                tvAuthor2.setText(bookInfo2.getAuthor() + " 著");
            else tvAuthor2.setText("");

            BookInfo bookInfo3 = bookList.get(thirdPosition);
            ImageLoader.getInstance().displayImage(bookInfo3.getCover_url(), ivCover3, ImageOptions.BOOK_COVER_OPTIONS);
            tvTitle3.setText(bookInfo3.getTitle());
            if(!TextUtils.isEmpty(bookInfo3.getAuthor()))
                tvAuthor3.setText(bookInfo3.getAuthor() + " 著");
            else tvAuthor3.setText("");
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before any handling.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        case R.id.iv_leftButton:
            ActivityTransition.finishSlideOut(this);
            break;
        case R.id.iv_rightButton:
            startActivity(new Intent(mContext, ThirdQuickSearchActivity.class));
            break;
        case R.id.tv_book_download:
			// Only UNDOWNLOADED starts a download and only DOWNLOADED opens the book; a tap in any
			// other state does nothing.
			switch (mBookInfo.bookState) {
			case UNDOWNLOADED:
				// The shelf entry must exist before the download starts, since startDownload is
				// given that entry. addBookToBookshelf returns the existing entry when the book is
				// already on the shelf.
				BookMetaInfo bookMetaInfo = addBookToBookshelf(mBookInfo);
				tvBookDownload.setText("正在下载...");
				// With the state set here, a second tap before onPrepareToDownload arrives falls
				// to the default branch instead of starting another download.
				mBookInfo.bookState = DownloadState.DOWNLOADING;
				app.cache.BookShelfHelper.startDownload(bookMetaInfo);
				break;
			case DOWNLOADED:
				app.shelf.BookOpenHelper.openBookById(mContext, mBookInfo.getBook_id());
				break;

			default:
				break;
			}
            break;
        case R.id.tv_look_allsummary:
            MobclickAgent.onEvent(mContext, "Bookshop_BookDetail", "简介\"全部\"按钮点击");
            tvAllSummary.setVisibility(View.GONE);
            // Shows up to 20 lines; longer summaries are still cut with an ellipsis.
            tvSummary.setEllipsize(TruncateAt.END);
            tvSummary.setMaxLines(20);
            tvSummary.setText(mBookDetailInfo.getSummary());
            break;
        case R.id.tv_look_catalogue:
            MobclickAgent.onEvent(mContext, "Bookshop_BookDetail", "\"查看目录\"点击");
            // The catalogue list travels under the catalogue_array key; prepareForUi hid this link
            // when the list was empty.
            intent = new Intent(mContext, BookCataloguePublishActivity.class);        
            intent.putStringArrayListExtra("catalogue_array", mBookDetailInfo.getCatalogs());
            ActivityTransition.startSlideIn(intent,this);
            break;
        case R.id.tv_change_books:
            // The refill runs at once while the icon spins; it does not wait for the animation to
            // end.
            ivChangeBooks.setAnimation(rotateAnimation);
            ivChangeBooks.startAnimation(rotateAnimation);
            fillDataForAlwaysLook();
            break;
        case R.id.ll_alwayslook_book1:
            MobclickAgent.onEvent(mContext, "Bookshop_BookDetail", "\"看过此数的人还看过\"书籍点击");
            // The size check guards the index: with fewer than three entries the slots were never
            // filled, and the positions may lie past the end of the list.
            if (mBookDetailInfo.getRelative() != null && mBookDetailInfo.getRelative().size() >= 3) {
                intent = new Intent(mContext, ThirdBookDetailActivity.class);
                // Opens another instance of this page for the related book, with only the book id
                // extra.
                intent.putExtra("book_id", mBookDetailInfo.getRelative().get(firstPosition).getBook_id());
                ActivityTransition.startSlideIn(intent,this);

            }
            break;
        case R.id.ll_alwayslook_book2:
            MobclickAgent.onEvent(mContext, "Bookshop_BookDetail", "\"看过此数的人还看过\"书籍点击");
            if (mBookDetailInfo.getRelative() != null && mBookDetailInfo.getRelative().size() >= 3) {
                intent = new Intent(mContext, ThirdBookDetailActivity.class);
                intent.putExtra("book_id", mBookDetailInfo.getRelative().get(secondPosition).getBook_id());
                ActivityTransition.startSlideIn(intent,this);

            }
            break;
        case R.id.ll_alwayslook_book3:
            MobclickAgent.onEvent(mContext, "Bookshop_BookDetail", "\"看过此数的人还看过\"书籍点击");
            if (mBookDetailInfo.getRelative() != null && mBookDetailInfo.getRelative().size() >= 3) {
                intent = new Intent(mContext, ThirdBookDetailActivity.class);
                intent.putExtra("book_id", mBookDetailInfo.getRelative().get(thirdPosition).getBook_id());
                ActivityTransition.startSlideIn(intent,this);
            }
            break;
        case R.id.iv_base_status_reload:
        	obtainBookDetailData();
            break;
        default:
            break;
        }

    }

    /**
     * Puts the screen back into the loading state before each request, so a reload from the error
     * layout hides the status layout again.
     */
    private void obtainBookDetailData() {
    	progress.setVisibility(View.VISIBLE);
    	svMainContent.setVisibility(View.INVISIBLE);
    	llBaseNetStatus.setVisibility(View.INVISIBLE);
        // Each request gets a fresh Message, which whichever callback fires fills and sends. It
        // was obtained from the handler, so sendMessage delivers it there.
        final Message message = handler.obtainMessage();
        netWorker.getBookDetail(new NetCallback.BookDetailCallback() {

            @Override
            public void onFinish(BookDetail bookDetail,BookInfo bookInfo) {
                // Both fields are written before the message is sent, so handleMessage sees them
                // set.
                mBookDetailInfo = bookDetail;
                mBookInfo = bookInfo;
                message.what = SUCCESS;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String e) {
                message.what = ERROR;
                message.obj = e;
                handler.sendMessage(message);
            }
        }, bookId);
    }

    /**
     * Returns the shelf entry for the book. It reuses an in-memory entry when one matches, and
     * otherwise builds a new one, stores it and lists it.
     */
    private BookMetaInfo addBookToBookshelf(BookInfo bookInfo) {
        // Without a login the account id stays "-1", and that value goes into both the new entry
        // and the database lookup.
        String cloudAccount = "-1";
        CloudAccount mCloudAccount = new CloudAccount(mContext);
        if (mCloudAccount.isLoggedIn()) {
            cloudAccount = mCloudAccount.userId;
        }
        CloudBookManager cloudBookManager = new CloudBookManager(mContext);
        BookMetaInfo sameBook = null;
        String thirdbookId = null;
        thirdbookId = bookInfo.getBook_id();

        // An entry matches when its directory name equals the book id, or when its source type is
        // "2" or "12" and its non-empty web id equals the book id; the first match wins. An empty
        // book id skips every entry, so such a book always gets a new entry.
        for (BookMetaInfo iterable_element : DocinApplication.getInstance().mAllBookData) {
            if (TextUtils.isEmpty(thirdbookId)) continue;
            if(thirdbookId.equals(iterable_element.getDirName())){
                sameBook = iterable_element;
                break;
            } else if((iterable_element.getSourceType().equals("2") || iterable_element.getSourceType().equals("12"))
                    && !TextUtils.isEmpty(iterable_element.getBookWebId()) && thirdbookId.equals(iterable_element.getBookWebId())){
                sameBook = iterable_element;
                break;
            }
        }

        if (sameBook == null) {
            // Flags the shelf for refresh because its contents are about to change.
            DocinApplication.getInstance().isNeedRefreshShelf = true;
            ArrayList<BookMetaInfo> bookMetas = new ArrayList<BookMetaInfo>();
            String fileName = bookInfo.getTitle();
            // The title plus the format as extension makes the file name, so title "A" with format
            // "epub" gives "A.epub". The only caller passes mBookInfo itself.
            fileName = fileName + "." + mBookInfo.getFormat();
            // The order id is 100 below the shelf's lowest, so the new entry sorts first.
            float capacity2 = cloudBookManager.getTopOrder();
            // With a top order of 500, the new entry gets 400.
            sameBook = new BookMetaInfo(fileName, bookInfo.getTitle(), "7", "0", 0, cloudAccount,
                    bookInfo.getBook_id(), capacity2 - 100.0f, "0", bookInfo.getCover_url(), 0, false, BookShelfData.Source.THIRD);
            sameBook.setDirName(bookInfo.getBook_id());
            sameBook.setFileExtension(bookInfo.getFormat());
            sameBook.setFileSize(bookInfo.getFile_size());
            sameBook.setOrderDate(System.currentTimeMillis());
            sameBook.setSyncState(1);

            long bookId = -1L;
            // An existing database row for this id and account is reused. Only when the lookup
            // returns -1 is the entry inserted, keeping the id from insertBooks.
            if (-1L != ShelfDatabase.getInstance().getBookIdByDocumentId(bookInfo.getBook_id(), cloudAccount)) {
                bookId = (ShelfDatabase.getInstance().getBookIdByDocumentId(bookInfo.getBook_id(), cloudAccount));
            } else {
                bookMetas.add(sameBook);
                bookId = cloudBookManager.insertBooks(bookMetas);
            }
            sameBook.setBookId(bookId);
            sameBook.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
            // The entry goes to the front of the global list, so a later call here finds it by
            // directory name instead of inserting again.
            DocinApplication.getInstance().mAllBookData.add(0, sameBook);
            if (DocinApplication.getInstance().mCurrentOpenFolderID == -2 || DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
                // 如果当前打开文件夹是root,直接展示
                DocinApplication.getInstance().mCurrentOpenBookData.add(0, sameBook);
            }
        }
        return sameBook;
    }

    /**
     * No reaction to queueing; onClick has already changed the label.
     */
    @Override
    public void onAddToTasks(String book_id) {

    }

    @Override
    public void onPrepareToDownload(String book_id) {
		// Each download callback ignores events for other book ids; TextUtils.equals also copes
		// with null ids.
		if(TextUtils.equals(mBookInfo.getBook_id(), book_id)){
			// Download callbacks may arrive off the UI thread, so view changes are posted with
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mBookInfo.bookState = DownloadState.DOWNLOADING;
					tvBookDownload.setText("正在下载");
            		tvBookDownload.setClickable(false);
				}
			});
			}
    }

    @Override
    public void onDownload(String book_id, final int progress) {
        if(TextUtils.equals(mBookInfo.getBook_id(), book_id)){
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Shows the reported percentage, so a progress of 42 shows 42% downloaded.
                    tvBookDownload.setText("已下载:" + progress + "%");
                }
            });
        }
    }

    public void onUnZip(String book_id) {

    }

    @Override
    public void onDownloadFinish(String book_id, String filePath) {
        if(TextUtils.equals(mBookInfo.getBook_id(), book_id)){
            runOnUiThread(new Runnable() {
            	
            	@Override
            	public void run() {
            		StatisticsLogger.logEventWithLabel(ThirdBookDetailActivity.this, "L_Third_Source", "书浓网书籍总下载");
            		// The category event is logged only when the launching intent carried a
            		// category name, and the search event only when come_from equaled
            		// FROM_SEARCH_RESULT.
            		if(!TextUtils.isEmpty(categoryName)){
            			StatisticsLogger.logEventWithLabel(mContext, "L_Third_Categ_Book_D", categoryName);
            		}
            		if(comeFromWhere.equals(FROM_SEARCH_RESULT)){
            			StatisticsLogger.logEventWithLabel(mContext, "L_Third_Search_Box", "书籍下载");
            		}
            		// Marking the book DOWNLOADED makes the next button tap open it.
            		mBookInfo.bookState = DownloadState.DOWNLOADED;
            		tvBookDownload.setText("阅读");
            		tvBookDownload.setClickable(true);
            	}
            });
        }
    }

    @Override
    public void onDownloadFail(String book_id, DownloadFailReason reason) {
		if(TextUtils.equals(mBookInfo.getBook_id(), book_id)) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Back in UNDOWNLOADED, the next tap starts the download again, and
					// addBookToBookshelf finds the entry it made earlier by directory name.
					mBookInfo.bookState = DownloadState.UNDOWNLOADED;
					tvBookDownload.setText("下载");
	        		tvBookDownload.setClickable(true);
				}
			});
		}
    }

    /**
     * A pause changes neither the state nor the label, which keeps the last progress text.
     */
    @Override
    public void onDownloadPause(String book_id, int progress) {

    }

}
