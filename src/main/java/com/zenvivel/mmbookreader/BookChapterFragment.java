/*
 * Shows a book's chapter table inside ChapterInfoActivity and turns a tap on a chapter into either
 * a jump back into the reader or a purchase step. onCreateView takes the shared book from the
 * application and binds the views. prepareForData then sets up dialogs, the purchase pop-up for
 * split-format books and two broadcast receivers, and starts loadChapters, which reads the chapter
 * list on a worker thread and binds ChapterAdapter on the UI thread. getView sorts each row into a
 * mode in itemStates, and onItemClick reads that array to choose between openReader, a purchase
 * path that depends on the format, or finishing the activity with a result. syncChapters
 * re-fetches content for the buy button and refreshes the list after a fixed delay.
 */
package com.zenvivel.mmbookreader;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.reader.BookDocument;
import app.reader.CBookReader;

import app.util.VerifyDialogs;
import app.book.BookContentWriter;
import app.book.ChapterInfo2;
import app.reader.data.BookLocation;
import app.reader.data.ReadingRecord;
import app.dialog.ChapterBroadcastSender;
import app.model3.BookInfo;
import app.model3.RechargePackage;
import app.gesture2.ReaderSettings;
import app.statistics.AnalyticsEvents;

import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.ui.RechargeModeActivity;
import com.pelvetor.broadcast.DocinBookReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import util.AppContext;
import util.Logger2;
import util.ToastUtil;

public class BookChapterFragment extends Fragment implements View.OnClickListener {
    /**
     * The book shown, taken from the application in onCreateView; while it is null the adapter
     * reports zero rows.
     */
    public BookDocument book;
    /**
     * Rows of the table; loadChapters and syncChapters each replace the whole list, and each time
     * they allocate a new itemStates of the same size.
     */
    public ArrayList<ReadingRecord> chapters;
    /**
     * The host activity, cast in prepareForData; every result, finish and receiver registration
     * goes through it.
     */
    public ChapterInfoActivity chapterActivity;
    /**
     * Title of the last tapped row, or of the current page's row after loadChapters;
     * chapterInfoReceiver compares incoming chapter ids with it and parses it as an integer.
     */
    public String chapterId;
    public ListView chapterList;
    public ChapterAdapter adapter;
    public View buyButton;
    public DocinBookReceiver bookReceiver;
    /**
     * Blocking dialog shown by syncChapters; each prepareForData call creates a new one.
     */
    public ProgressDialog loadingDialog;
    public TextView loadingText;
    /**
     * One mode per row, indexed by list position: getView writes it and onItemClick reads it, so a
     * click relies on getView having drawn that row first. A fresh array holds 0 everywhere, which
     * equals modeDefault.
     */
    public int[] itemStates;
    /**
     * Page to find in the table, read from the BOOK_PAGEINDEX argument, default 0.
     */
    public int pageIndex = 0;
    /**
     * Dialog shown while loadChapters runs; it is created only when null, so it survives view
     * recreation.
     */
    public ProgressDialog chapterLoadDialog = null;
    /**
     * Row modes: modeDefault is locked and shows the lock icon, modePending opens the reader and
     * shows no lock, modeLoaded opens the reader and uses the theme colour.
     */
    public final int modeDefault = 0;
    public final int modePending = 1;
    public final int modeLoaded = 2;
    /**
     * Row of the current page; it starts at 0, so when loadChapters finds no match the first row
     * is selected and highlighted.
     */
    public int scrollIndex = 0;
    public SplitPopWindowManager purchaseWindow;
    public View payView;
    /**
     * Row drawn in the highlight colour; -1 matches no position.
     */
    public int highlightIndex = -1;

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_chapter, viewGroup, false);
        this.book = DocinApplication.getInstance().getMyBook();
        this.chapters = new ArrayList<>();
        // findViewById must run before prepareForData: the purchase window needs payView, and
        // loadChapters uses loadingText and chapterList.
        findViewById(inflate);
        prepareForData();
        return inflate;
    }

    public final void findViewById(View view) {
        this.payView = view.findViewById(R.id.split_pop3);
        this.loadingText = (TextView) view.findViewById(R.id.reading_title);
        this.buyButton = view.findViewById(R.id.button_first_buy_chapter);
        this.buyButton.setOnClickListener(this);
        BookDocument bookDocument = this.book;
        // The buy button is hidden for every format except split; with no book it stays visible.
        if (bookDocument != null && !BookDocument.BookFormat.SPLIT.equals(bookDocument.getFormat())) {
            this.buyButton.setVisibility(View.GONE);
        }
        this.chapterList = (ListView) view.findViewById(R.id.fragment_chapter_listview);
        this.chapterList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Each receiver is unregistered once, since unregistering the same receiver twice throws.
        // bookReceiver is nulled; chapterInfoReceiver is kept so a recreated view registers it again.
        if (this.bookReceiver != null) {
            this.bookReceiver.unregister();
            this.bookReceiver = null;
        }
        if (this.chapterInfoReceiver != null) {
            this.chapterActivity.unregisterReceiver(this.chapterInfoReceiver);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the buy button is routed here; a tap re-syncs the chapter content.
        if (view == this.buyButton) {
            syncChapters();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page analytics end here and start again in onResume, so the pair spans the time the
        // fragment is visible.
        MobclickAgent.onPageEnd("ChapterInfoActivity-章节界面");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChapterInfoActivity-章节界面");
    }

    public class ChapterAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Creating the adapter is enough to wire the list, because it installs itself both as the
         * list's adapter and as its item click listener; this is why loadChapters builds a new one
         * only when the list lacks it.
         */
        public ChapterAdapter(ListView listView) {
            listView.setAdapter(this);
            listView.setOnItemClickListener(this);
        }

        @Override
        public int getCount() {
            // Counts rows only while a book is present, even if chapters is not empty.
            return BookChapterFragment.this.book != null ? BookChapterFragment.this.chapters.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Negative positions give null; positions past the end go to the list unchecked.
            if (BookChapterFragment.this.book == null || i < 0) {
                return null;
            }
            return BookChapterFragment.this.chapters.get(i);
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            TextView textView;
            // Rows are recycled: a new row caches its title and lock views in a ChapterViewHolder
            // stored as the view's tag, and a reused row reads them back from there.
            if (view == null) {
                ChapterViewHolder chapterViewHolder = new ChapterViewHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_chapter_list_item, viewGroup, false);
                chapterViewHolder.titleView = (TextView) view.findViewById(R.id.fragment_chapter_item_title);
                chapterViewHolder.lockIcon = (ImageView) view.findViewById(R.id.fragment_chapter_item_lock);
                view.setTag(chapterViewHolder);
                textView = chapterViewHolder.titleView;
            } else {
                textView = ((ChapterViewHolder) view.getTag()).titleView;
            }
            int textColor = ReaderSettings.getInstance().getTextColor();
            // Theme type 3 draws titles grey instead of in the reader's text colour.
            if (3 == ReaderSettings.getInstance().getThemeType()) {
                textView.setTextColor(Color.GRAY);
            } else {
                textView.setTextColor(textColor);
            }
            ReadingRecord readingRecord = BookChapterFragment.this.chapters.get(i);
            Logger2.log(readingRecord);
            String bookName = readingRecord.getBookName();
            // A row with an empty name returns here with only its colour set, so its itemStates
            // entry keeps its last value (0 for a fresh array), and a tap treats it as locked.
            if (TextUtils.isEmpty(bookName)) {
                return view;
            }
            // A disabled record becomes enabled when its cached file exists: split books keep the
            // path in the summary, MIGU books in the note, and other formats have none. For
            // example, a split record whose summary names an existing regular file is switched on
            // here and stays on, since the record itself is changed.
            if (!readingRecord.getEnabled()) {
                String summary;
                if (BookDocument.BookFormat.SPLIT.equals(BookChapterFragment.this.book.getFormat())) {
                    summary = readingRecord.getSummary();
                } else if (BookDocument.BookFormat.MIGU.equals(BookChapterFragment.this.book.getFormat())) {
                    summary = readingRecord.getNote();
                } else {
                    summary = "";
                }
                if (summary != null && summary.length() > 0) {
                    File file = new File(summary);
                    if (file.isFile() && file.exists()) {
                        readingRecord.setEnabled(true);
                    }
                }
            }
            // Enabled records are loaded; records with a chapter count of 1 or 3, and any record
            // of a book whose loaded flag is set, are pending; all others are locked.
            if (readingRecord.getEnabled()) {
                BookChapterFragment.this.itemStates[i] = BookChapterFragment.this.modeLoaded;
            } else if (readingRecord.getChapterCount() == 1 || readingRecord.getChapterCount() == 3 || BookChapterFragment.this.book.loaded) {
                BookChapterFragment.this.itemStates[i] = BookChapterFragment.this.modePending;
            } else {
                BookChapterFragment.this.itemStates[i] = BookChapterFragment.this.modeDefault;
            }
            // Each unit of pageCount indents the title by three spaces, so a pageCount of 2 gives
            // six leading spaces; zero or a negative count adds none.
            int pageCount = readingRecord.getPageCount();
            int i2 = 0;
            while (true) {
                if (i2 >= pageCount || pageCount <= 0) {
                    break;
                }
                bookName = "   " + bookName;
                i2++;
            }
            // The literal two-character sequence /n in a title becomes a line break.
            textView.setText(bookName.replaceAll("/n", "\n"));
            // Colours by mode: loaded rows follow the theme rule above, pending and locked rows
            // are grey, and only locked rows show the lock icon.
            if (BookChapterFragment.this.itemStates[i] == BookChapterFragment.this.modeLoaded) {
                if (3 == ReaderSettings.getInstance().getThemeType()) {
                    textView.setTextColor(Color.GRAY);
                } else {
                    textView.setTextColor(textColor);
                }
                ChapterViewHolder chapterViewHolder2 = (ChapterViewHolder) view.getTag();
                chapterViewHolder2.lockIcon.setVisibility(View.GONE);
            } else if (BookChapterFragment.this.itemStates[i] == BookChapterFragment.this.modePending) {
                textView.setTextColor(Color.GRAY);
                ChapterViewHolder chapterViewHolder3 = (ChapterViewHolder) view.getTag();
                chapterViewHolder3.lockIcon.setVisibility(View.GONE);
            } else {
                textView.setTextColor(Color.GRAY);
                ChapterViewHolder chapterViewHolder4 = (ChapterViewHolder) view.getTag();
                chapterViewHolder4.lockIcon.setVisibility(View.VISIBLE);
            }
            // The highlight colour is applied last, so it overrides the mode colour; the
            // current-page row gets the same colour.
            if (i == BookChapterFragment.this.highlightIndex) {
                textView.setTextColor(BookChapterFragment.this.getResources().getColor(R.color.highlight_chapter_item));
            }
            if (i == BookChapterFragment.this.scrollIndex) {
                textView.setTextColor(BookChapterFragment.this.getResources().getColor(R.color.highlight_chapter_item));
            }
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long j) {
            final ReadingRecord readingRecord = BookChapterFragment.this.chapters.get(i);
            Logger2.log(readingRecord);
            // Remembered so a later getChapterInfoSuccess broadcast for this chapter can close the
            // activity.
            BookChapterFragment.this.chapterId = readingRecord.getChapterTitle();
            // Pending and loaded rows jump straight to the record's location; the branches below
            // handle locked rows according to the book's format.
            if ((BookChapterFragment.this.itemStates[i] == BookChapterFragment.this.modePending) || (BookChapterFragment.this.itemStates[i] == BookChapterFragment.this.modeLoaded)) {
                BookChapterFragment.this.openReader(readingRecord.getLocation());
            } else if (BookChapterFragment.this.book.getFormat().equals(BookDocument.BookFormat.SPLIT)) {
                // Details for the single-chapter purchase pop-up, built from the record.
                ChapterInfo2 chapterInfo2 = new ChapterInfo2();
                chapterInfo2.chapterId = readingRecord.getChapterTitle();
                chapterInfo2.title = readingRecord.getBookName();
                chapterInfo2.mode = ReadingRecord.schemaVersion;
                chapterInfo2.wordNumber = readingRecord.getProgress();
                AnalyticsEvents.onEvent(BookChapterFragment.this.chapterActivity, "Zhuan_YuanChuangShuZhongFuFeiMuLuDianJi", "转_原创书中付费目录点击");
                if (!TextUtils.isEmpty(BookChapterFragment.this.chapterActivity.bookCopyrightId) && BookChapterFragment.this.chapterActivity.bookCopyrightId.equals("51")) {
                    AnalyticsEvents.onEvent(BookChapterFragment.this.chapterActivity, "转-中文在线原创书购买点击（包括试读中、目录中）", "转-中文在线原创书购买点击（包括试读中、目录中）");
                }
                // Without the book's payView flag the single-chapter pop-up opens; with it, the
                // activity finishes with result code 0 and a location at chapter index i,
                // paragraph 0, string 0.
                if (!BookChapterFragment.this.book.payView) {
                    AnalyticsEvents.onEvent(BookChapterFragment.this.chapterActivity, "L_Single_Chapter", "单章购买点击数");
                    AnalyticsEvents.onEvent(BookChapterFragment.this.chapterActivity, "YCJ_Yuan_YuanChuang_Purchase_Click", "原-原创书购买点击");
                    BookChapterFragment.this.purchaseWindow.showSinglePop(chapterInfo2, null);
                } else {
                    Intent intent = new Intent();
                    BookLocation bookLocation = new BookLocation(i, 0, 0);
                    intent.putExtra("ChapterIndex", bookLocation.chapterIndex);
                    intent.putExtra("ParagraphIndexInChapter", bookLocation.paragraphIndexInChapter);
                    intent.putExtra("StringIndexInParagraph", bookLocation.stringIndexInParagraph);
                    intent.putExtra("anchorString", bookLocation.anchorString);
                    intent.putExtra("select_choice_key", 0);
                    BookChapterFragment.this.chapterActivity.setResult(0, intent);
                    BookChapterFragment.this.chapterActivity.finish();
                    BookChapterFragment.this.chapterActivity.overridePendingTransition(R.anim.hold, R.anim.exit_down);
                }
            } else if (BookChapterFragment.this.book.getFormat().equals(BookDocument.BookFormat.MIGU)) {
                // MIGU chapters are fetched first; when the fetch completes, the callback moves to
                // the UI thread and opens the reader at the location of the list entry at i at
                // that moment.
                BookChapterFragment.this.book.loadChapter(BookChapterFragment.this.getActivity(), readingRecord, new Runnable() {
                    @Override
                    public void run() {
                        BookChapterFragment.this.chapterActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BookChapterFragment.this.openReader(BookChapterFragment.this.chapters.get(i).location);
                            }
                        });
                    }
                });
            } else if (BookChapterFragment.this.book.getFormat().equals(BookDocument.BookFormat.MOBI)) {
                // MOBI rows finish the activity with the same result code 0 and position-based
                // location as the split payView case, but without the exit animation.
                Intent intent2 = new Intent();
                BookLocation bookLocation2 = new BookLocation(i, 0, 0);
                intent2.putExtra("ChapterIndex", bookLocation2.chapterIndex);
                intent2.putExtra("ParagraphIndexInChapter", bookLocation2.paragraphIndexInChapter);
                intent2.putExtra("StringIndexInParagraph", bookLocation2.stringIndexInParagraph);
                intent2.putExtra("anchorString", bookLocation2.anchorString);
                intent2.putExtra("select_choice_key", 0);
                BookChapterFragment.this.chapterActivity.setResult(0, intent2);
                BookChapterFragment.this.chapterActivity.finish();
            } else if (BookChapterFragment.this.book.getFormat().equals(BookDocument.BookFormat.EPUB)) {
                // Locked EPUB rows can only be bought as a whole book.
                BookChapterFragment.this.showBuyWholeBookDialog();
            }
        }
    }

    /**
     * Per-row cache of the title and lock views, kept as the row view's tag.
     */
    public static class ChapterViewHolder {
        public TextView titleView;
        public ImageView lockIcon;
    }

    public final void prepareForData() {
        // The host must be a ChapterInfoActivity, or this cast throws.
        this.chapterActivity = (ChapterInfoActivity) getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.pageIndex = arguments.getInt("BOOK_PAGEINDEX", 0);
        }
        if (this.chapterLoadDialog == null) {
            this.chapterLoadDialog = new ProgressDialog(this.chapterActivity, R.style.translucent_dialog);
        }
        this.loadingDialog = new ProgressDialog(this.chapterActivity, R.style.translucent_dialog);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        // Unlike findViewById, the code from here on uses book without a null check, so a book
        // must be present.
        if (this.book.getFormat().equals(BookDocument.BookFormat.SPLIT)) {
            // Split books get the purchase pop-up anchored to payView, filled with a BookInfo
            // built from the book's encoding, title and id.
            this.purchaseWindow = new SplitPopWindowManager(this.chapterActivity, this.payView);
            this.purchaseWindow.loadBookInfo(this.book.encoding);
            BookInfo bookInfo = new BookInfo();
            bookInfo.setBook_id(this.book.encoding);
            bookInfo.setTitle(this.book.title);
            bookInfo.setCover_url(this.book.getBookId());
            this.purchaseWindow.setBookInfo(bookInfo);
            this.purchaseWindow.setCallback(new SplitPopWindowManager.PopCallback() {
                @Override
                public void onRechargeSelected(RechargePackage rechargePackage) {
                    // Choosing a recharge package opens the recharge page for a purchase.
                    RechargeModeActivity.showRechargeModePage(BookChapterFragment.this.chapterActivity, rechargePackage, ThirdPayHelper.PayPurpose.BuyDocin, "", null);
                }

                @Override
                public void onBuy(int i, int i2) {
                    // Only i equal to 1 is counted as a successful single-chapter purchase.
                    if (i == 1) {
                        AnalyticsEvents.onEvent(BookChapterFragment.this.chapterActivity, "L_Single_Chapter", "单章购买成功次数");
                    }
                }

                @Override
                public void onBuyError(final int i) {
                    // The toast is posted to the main thread; error code 6 shows the
                    // removed-from-sale message, and any other code shows a generic failure.
                    AppContext.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (6 == i) {
                                ToastUtil.show("此书已下架");
                            } else {
                                ToastUtil.show("购买失败");
                            }
                        }
                    });
                }
            });
        }
        // The callback maps the broadcast value through book.getChapterSize and passes the result
        // to the activity to return to the reader.
        this.bookReceiver = new DocinBookReceiver(this.chapterActivity, new DocinBookReceiver.ChapterCallback() {
            @Override
            public void callback(final int i) {
                if (!BookChapterFragment.this.book.getFormat().equals(BookDocument.BookFormat.SPLIT)) {
                    BookChapterFragment.this.book.getFormat().equals(BookDocument.BookFormat.MIGU);
                }
                int chapterSize = BookChapterFragment.this.book.getChapterSize(i);
                BookChapterFragment.this.chapterActivity.backToBookreader(chapterSize);
            }
        });
        this.bookReceiver.register();
        // Both receivers are registered once per view creation, matching the unregistering in
        // onDestroyView.
        registerChapterReceiver();
        loadChapters();
    }

    public final void registerChapterReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("getChapterInfoSuccess");
        // Listens only for getChapterInfoSuccess, and RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from this app.
        this.chapterActivity.registerReceiver(this.chapterInfoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Created as a field initializer, so it already exists when registerChapterReceiver runs from
     * onCreateView; onDestroyView unregisters it from the activity and keeps the reference.
     */
    public BroadcastReceiver chapterInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stringExtra = intent.getStringExtra("chapterId");
            Logger2.log(stringExtra);
            // A broadcast with no chapterId, or one whose trimmed id equals chapterId, closes the
            // activity; all others are ignored.
            if (stringExtra == null || stringExtra.trim().equals(BookChapterFragment.this.chapterId)) {
                if (BookChapterFragment.this.chapterActivity != null) {
                    BookChapterFragment.this.chapterActivity.finish();
                }
                // The remembered chapter id, parsed with Integer.valueOf, is then sent through the
                // last activity; a null or empty id sends nothing.
                if (BookChapterFragment.this.chapterId != null && BookChapterFragment.this.chapterId.length() > 0) {
                    new ChapterBroadcastSender(DocinApplication.getInstance().getLastActivity()).sendChapterIndex(Integer.valueOf(BookChapterFragment.this.chapterId));
                }
            }
        }
    };

    public final void loadChapters() {
        // With no book the list is left as it is.
        if (this.book == null) {
            return;
        }
        // The list becomes visible at once and stays empty until the adapter is bound below.
        this.loadingText.setVisibility(View.GONE);
        this.chapterList.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loading happens only for a book whose closed flag is set; otherwise the thread
                // ends without touching the list.
                if (BookChapterFragment.this.book != null && BookChapterFragment.this.book.closed) {
                    final long j = BookChapterFragment.this.book.fileLength;
                    BookChapterFragment.this.chapterActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BookChapterFragment.this.chapterLoadDialog.setCancelable(false);
                            BookChapterFragment.this.chapterLoadDialog.setCanceledOnTouchOutside(false);
                            BookChapterFragment.this.chapterLoadDialog.show();
                            BookChapterFragment.this.chapterLoadDialog.getWindow().setContentView(R.layout.activity_loading);
                        }
                    });
                    // The book must be a CBookReader here; its chapter list is shared by
                    // reference, and itemStates is sized to match so that getView's writes by
                    // position stay in range.
                    BookChapterFragment.this.chapters = ((CBookReader) BookChapterFragment.this.book).chapters;
                    BookChapterFragment.this.itemStates = new int[BookChapterFragment.this.chapters.size()];
                    BookChapterFragment.this.chapterActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (BookChapterFragment.this.chapterLoadDialog != null && BookChapterFragment.this.chapterLoadDialog.isShowing()) {
                                BookChapterFragment.this.chapterLoadDialog.dismiss();
                            }
                            // skip if the book changed while the chapters were loading
                            if (j != BookChapterFragment.this.book.fileLength) {
                                return;
                            }
                            // The first load on each list view creates the adapter; later loads only refresh it.
                            if (BookChapterFragment.this.adapter == null || BookChapterFragment.this.chapterList.getAdapter() != BookChapterFragment.this.adapter) {
                                BookChapterFragment.this.adapter = new ChapterAdapter(BookChapterFragment.this.chapterList);
                            } else {
                                BookChapterFragment.this.adapter.notifyDataSetChanged();
                            }
                            try {
                                // To find the current page's row, the page location for pageIndex
                                // is looked up and the first record with the same chapter index
                                // wins; when the page has a non-empty anchor, the record's anchor
                                // must also equal it. For example, a page at chapter index 3 with
                                // anchor "s2" skips chapter-3 records anchored elsewhere and stops
                                // at the one anchored "s2".
                                BookLocation pageLocation = BookChapterFragment.this.book.getPageAt(BookChapterFragment.this.pageIndex);
                                String anchorString = pageLocation.anchorString;
                                int i = 0;
                                while (true) {
                                    if (i >= BookChapterFragment.this.chapters.size()) {
                                        break;
                                    }
                                    ReadingRecord readingRecord = BookChapterFragment.this.chapters.get(i);
                                    if (pageLocation.chapterIndex == readingRecord.getLocation().chapterIndex) {
                                        if (anchorString != null && anchorString.length() > 0) {
                                            if (anchorString.equals(readingRecord.location.anchorString)) {
                                                BookChapterFragment.this.scrollIndex = i;
                                                BookChapterFragment.this.chapterId = readingRecord.chapterTitle;
                                                break;
                                            }
                                        } else {
                                            BookChapterFragment.this.scrollIndex = i;
                                            BookChapterFragment.this.chapterId = readingRecord.chapterTitle;
                                            break;
                                        }
                                    }
                                    i++;
                                }
                            } catch (Exception e) {
                                // Any failure, such as getPageAt throwing, leaves
                                // scrollIndex and chapterId as they were.
                                e.printStackTrace();
                            }
                            // Scrolls the list so the current page's row is in view, or the first
                            // row when nothing matched.
                            if (-1 != BookChapterFragment.this.scrollIndex) {
                                BookChapterFragment.this.chapterList.setSelection(BookChapterFragment.this.scrollIndex);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public final void syncChapters() {
        // Does nothing once the activity is finishing, so no dialog is shown on a closing window.
        if (this.chapterActivity.isFinishing()) {
            return;
        }
        // Showing the dialog only when it is hidden avoids a second show on repeated taps.
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
            this.loadingDialog.getWindow().setContentView(R.layout.activity_loading);
        }
        // The writer is set up from the book's encoding and description and runs silently with
        // empty callbacks, so its outcome does not drive the refresh.
        BookContentWriter contentWriter = new BookContentWriter(this.book.encoding);
        contentWriter.setRootDir(this.book.description);
        contentWriter.setErrorCode(0);
        contentWriter.setSilent(true);
        contentWriter.setCallback(new BookContentWriter.ContentCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
            }
        });
        contentWriter.load();
        // The refresh runs on a fixed 1000 ms timer posted to the calling thread's looper (the
        // main thread for a click), whether or not the writer has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After reset the chapters are read again from the book, with a fresh itemStates
                // of the same size, so every row is sorted again when the adapter redraws; without
                // an adapter only the data change.
                BookChapterFragment.this.book.reset();
                BookChapterFragment.this.chapters = BookChapterFragment.this.book.chapters;
                BookChapterFragment.this.itemStates = new int[BookChapterFragment.this.chapters.size()];
                if (BookChapterFragment.this.adapter != null) {
                    BookChapterFragment.this.adapter.notifyDataSetChanged();
                }
                // The dialog is dismissed only if it is still showing.
                if (BookChapterFragment.this.loadingDialog != null && BookChapterFragment.this.loadingDialog.isShowing()) {
                    BookChapterFragment.this.loadingDialog.dismiss();
                }
            }
        }, 1000L);
    }

    public final void openReader(BookLocation bookLocation) {
        // Copies the location's four fields into extras, with select_choice_key 0, and passes the
        // intent to the activity's openOtherActivity.
        Intent intent = new Intent();
        intent.putExtra("ChapterIndex", bookLocation.chapterIndex);
        intent.putExtra("ParagraphIndexInChapter", bookLocation.paragraphIndexInChapter);
        intent.putExtra("StringIndexInParagraph", bookLocation.stringIndexInParagraph);
        intent.putExtra("anchorString", bookLocation.anchorString);
        intent.putExtra("select_choice_key", 0);
        this.chapterActivity.openOtherActivity(intent);
    }

    public final void showBuyWholeBookDialog() {
        // OK finishes the activity with result code 4, unlike the 0 used for chapter jumps, and
        // with the same exit animation; Cancel only closes the dialog.
        VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("select_choice_key", 0);
                BookChapterFragment.this.chapterActivity.setResult(4, intent);
                BookChapterFragment.this.chapterActivity.finish();
                BookChapterFragment.this.chapterActivity.overridePendingTransition(R.anim.hold, R.anim.exit_down);
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
            }
        }, this.chapterActivity, "温馨提示", "您可通过购买阅读全书！", "确定", "取消");
    }
}
