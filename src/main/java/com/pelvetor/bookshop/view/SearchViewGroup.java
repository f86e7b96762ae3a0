/*
 * A search bar view with a text field, left and right buttons and a clear icon, which reports user
 * actions to a SearchGroupListener. In book mode the field shows a drop-down of stored search
 * history. In document mode each edit goes through doRelativeKeywords into a debounced
 * PublishSubject. That subject fetches related keywords on an io thread and hands them, on the
 * main thread, to RelativeKeywordsObserver. The observer may first add matching shelf books to
 * mRelativeKeywords before handleRelativeKeywordsResult shows the list. initDataRelativeKeywords
 * must run before any lookup happens, and release disposes that subscription.
 */
package com.pelvetor.bookshop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.DocumentSearchRelativeKeywordsAdapter;
import com.pelvetor.bookshop.adapter.SearchHisAdapter;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.entity.RelativeKeywordsDTO;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.reader.base.base.bean.BaseResponse;
import com.pelvetor.zlibrary.ui.android.R;

import app.util.SearchHistory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.network.api.BookstoreApi;

import api.ApiClient;

import app.model3.BookSource;

import app.notify.BookInfo;

import app.download4.DownloadTask2;

import app.bookstore.api.BookStoreApi;

import util.ToastUtil;

import app.statistics.AnalyticsEvents;

public class SearchViewGroup extends RelativeLayout implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String SearchComeFrom = "SearchComeFrom";
    /**
     * Caller tag given to initDataRelativeKeywords. It makes each keyword reply also search the
     * books open on the shelf.
     */
    public static final String SearchComeFrom_Shelf = "FromShelf";
    private Context context;

    private AutoCompleteTextView autoTvSearch;
    private ImageView ivClear;
    private ImageView ibLeft;
    private ImageView ibRight;

    /**
     * Book search is the default when the layout attribute is absent or holds a value other than 0
     * or 1.
     */
    private SearchHistory.SearchType searchType = SearchHistory.SearchType.SEARCH_BOOK;

    private SearchHisAdapter searchHistoryAdapter;
    private List<String> searchHistoryData;
    private SearchHisAdapter.ClickListener searchHistroyListener;
    /**
     * Flipped on every click of the text field, so the history drop-down is re-shown and refreshed
     * on the second click, the fourth click and so on.
     */
    private boolean isShouldShow = false;
    /**
     * Cleared only while setSearchText writes the field, so text set by code neither shows the
     * length toast nor starts a keyword lookup.
     */
    private boolean isListenTextChanged = true;

    private String mSearchKeyword; // 保存搜索词，与PublishSubject触发Observer时的参数对应。
    private PublishSubject<String> mPublishSubject; // 搜索框用户输入时，绑定数据读取实例。
    private CompositeDisposable mCompositeDisposable; // 用以清理资源。
    private DocumentSearchRelativeKeywordsAdapter mRelativeKeywordsAdapter;
    RelativeLayout rvRelativeWordsContainer;
    private ListView lvRelativeWords;
    /**
     * Shared row list behind the related-keywords adapter, filled by ShelfKeywordsTask and
     * handleRelativeKeywordsResult and cleared by the observer. It stays null until
     * initDataRelativeKeywords runs, and onItemClick indexes it by list position.
     */
    List<BookSource> mRelativeKeywords;

    private SearchGroupListener listener;

    public SearchViewGroup(Context context) {
        this(context, null);
    }

    public SearchViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchViewGroup);
        // Index 0 of the SearchViewGroup styleable: 0 selects book search and 1 selects document
        // search.
        int type = typedArray.getInt(0, 0);

        if (type == 0)
            searchType = SearchHistory.SearchType.SEARCH_BOOK;
        else if (type == 1)
            searchType = SearchHistory.SearchType.SEARCH_DOCUMENT;

        // The TypedArray is returned to the pool once the one value it is needed for has been
        // read.
        typedArray.recycle();

        inflate(context, R.layout.search_viewgroup, this);
        this.context = context;
        ibLeft = (ImageView) findViewById(R.id.ib_left);
        ibRight = (ImageView) findViewById(R.id.ib_right);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        autoTvSearch = (AutoCompleteTextView) findViewById(R.id.auto_tv_search);
        rvRelativeWordsContainer = (RelativeLayout) findViewById(R.id.rl_relative_keywords_container);
        lvRelativeWords = (ListView) findViewById(R.id.lv_relative_words);

        lvRelativeWords.setOnItemClickListener(this);
        ivClear.setVisibility(INVISIBLE);

        ibLeft.setOnClickListener(this);
        ibRight.setOnClickListener(this);
        ivClear.setOnClickListener(this);

        autoTvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Handles both the keyboard search action and a hardware Enter key. For key events
                // only ACTION_DOWN runs a search, and the other actions are consumed by returning
                // true, so one key press searches only once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (null != event && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    if (null != listener) {
                        listener.doSearch(
                                autoTvSearch.getText().toString().trim(),
                                true);
                        // The related list is hidden only when a listener exists to run the
                        // search.
                        rvRelativeWordsContainer.setVisibility(GONE);
                    }
                    autoTvSearch.dismissDropDown();
                    return true;
                }
                return false;
            }
        });

        autoTvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Fires when the text length reaches the limit exactly. For example, with a limit
                // of 50, typing the 50th character shows the toast.
                if (isListenTextChanged && s.length() == DocinApplication.getInstance().SEARCH_KEYWORDS_LENGTH_LIMIT) {
                    ToastUtil.show("搜索内容最多" + DocinApplication.getInstance().SEARCH_KEYWORDS_LENGTH_LIMIT + "位字符");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the text even during setSearchText, because this check
                // ignores isListenTextChanged.
                if (TextUtils.isEmpty(s.toString())) {
                    ivClear.setVisibility(INVISIBLE);
                } else {
                    ivClear.setVisibility(VISIBLE);
                }

                // Only document mode asks for related keywords. An empty trimmed text hides the
                // list inside doRelativeKeywords.
                if (isListenTextChanged && searchType == SearchHistory.SearchType.SEARCH_DOCUMENT) {
                    doRelativeKeywords(s.toString().trim());
                }
            }
        });

        // Applied after the listeners are set, so the hint matches the type read from the
        // attributes.
        setSearchType(searchType);

        // History state exists only in book mode, and refreshShowHisData and the history click
        // handler depend on the fields set here.
        if (searchType == SearchHistory.SearchType.SEARCH_BOOK)
            initSearchHistoryData();
    }

    private void initSearchHistoryData() {
        autoTvSearch.setDropDownWidth(context.getResources().getDisplayMetrics().widthPixels);//设置下拉框宽度
        autoTvSearch.setDropDownVerticalOffset(24);//设置垂直偏移
        autoTvSearch.setDropDownBackgroundDrawable(new ColorDrawable(0xffffffff));//设置下拉框背景

        searchHistoryData = new ArrayList<String>();
        searchHistoryData.addAll(SearchHistory.getHistory(context, searchType));
        searchHistroyListener = new SearchHisAdapter.ClickListener() {

            @Override
            public void onHistoryAction(View v, ClickAction action, int position) {
                // A tap on a history entry searches that entry and writes it into the field
                // without starting a lookup.
                if (action == ClickAction.CUSTOM) {
                    if (listener != null) {
                        listener.doSearch(searchHistoryData.get(position), false);
                        setSearchText(searchHistoryData.get(position));
                        autoTvSearch.dismissDropDown();
                    }
                } else if (action == ClickAction.CLEAR
                        && position == searchHistoryData.size()) {
                    SearchHistory.clearHistory(context, searchType);

                    searchHistoryData.clear();

                    searchHistoryAdapter.notifyDataSetChanged();
                }
            }
        };
        searchHistoryAdapter = new SearchHisAdapter(context, searchHistoryData, searchType);
        searchHistoryAdapter.setClickListener(searchHistroyListener);
        autoTvSearch.setAdapter(searchHistoryAdapter);
        // Focusing the field opens the history drop-down straight away.
        autoTvSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    autoTvSearch.showDropDown();
            }
        });
        autoTvSearch.setOnClickListener(this);
    }

    public void requestEditorFocus() {
        autoTvSearch.requestFocus();
    }

    /**
     * Suppresses the text watcher's toast and lookup for this write, then moves the cursor to the
     * end of the new text.
     */
    public void setSearchText(String str) {
        isListenTextChanged = false;
        autoTvSearch.setText(str);
        if (!TextUtils.isEmpty(str))
            autoTvSearch.setSelection(str.length());
        isListenTextChanged = true;
    }

    public interface SearchGroupListener {
        void doLeftBtnClick(View view);

        void doRightBtnClick(View view);

        void doSearch(String keyword, boolean shouldUpdateUI);
    }

    public void setSearchGroupListener(SearchGroupListener _listener) {
        listener = _listener;
    }

    public void dismissDropDown() {
        autoTvSearch.dismissDropDown();
    }

    /**
     * Reloads history from storage into the same list and attaches a new adapter, so entries added
     * since the last load appear.
     */
    public void refreshShowHisData() {
        searchHistoryData.clear();
        searchHistoryData.addAll(SearchHistory.getHistory(context, searchType));
        searchHistoryAdapter = new SearchHisAdapter(context, searchHistoryData, searchType);
        searchHistoryAdapter.setClickListener(searchHistroyListener);
        autoTvSearch.setAdapter(searchHistoryAdapter);
    }

    public String getSearchText() {
        return autoTvSearch.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:
                if (listener != null)
                    listener.doLeftBtnClick(v);
                break;

            case R.id.ib_right:
                if (listener != null) {
                    listener.doRightBtnClick(v);
                    // Like the search action, the related list is hidden only when a listener
                    // handled the click.
                    rvRelativeWordsContainer.setVisibility(GONE);
                }
                break;

            case R.id.iv_clear:
                // Clearing the text through setSearchText skips the lookup, so the list is hidden
                // here directly.
                setSearchText("");
                rvRelativeWordsContainer.setVisibility(GONE);
                break;

            case R.id.auto_tv_search:
                if (isShouldShow) {
                    autoTvSearch.showDropDown();
                    refreshShowHisData();
                }
                isShouldShow = !isShouldShow;
                break;

            default:
                break;
        }
    }

    public void setSearchType(SearchHistory.SearchType _type) {
        searchType = _type;

        if (searchType == SearchHistory.SearchType.SEARCH_BOOK) {
            autoTvSearch.setHint("输入标题|作者|出版社|关键字");
        } else if (searchType == SearchHistory.SearchType.SEARCH_DOCUMENT) {
            autoTvSearch.setHint("输入关键字搜索文档");
        }
    }

    public SearchHistory.SearchType getSearchType() {
        return searchType;
    }

    /**
     * whoIsCalling reaches RelativeKeywordsObserver, and only SearchComeFrom_Shelf turns on the
     * shelf-book match. This call creates the row list, the subject and the disposable container
     * that doRelativeKeywords, onItemClick and release use.
     */
    public void initDataRelativeKeywords(String whoIsCalling) {
        mRelativeKeywords = new ArrayList<>();

        final RelativeKeywordsObserver observer = new RelativeKeywordsObserver(this, whoIsCalling);
        mPublishSubject = PublishSubject.create();
        // 200 ms debounce: only the last keyword after a 200 ms pause is sent. Empty keywords are
        // dropped, and switchMap discards the result of an older request once a newer keyword
        // arrives. Results are delivered on the main thread. A failed request arrives as a reply
        // without a result, which hides the list; later keywords are still looked up.
        mPublishSubject.debounce(200, TimeUnit.MILLISECONDS)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String keyword) throws Exception {
                        return keyword.length() > 0;
                    }
                })
                .switchMap(new Function<String, ObservableSource<BaseResponse<RelativeKeywordsDTO>>>() {
                    @Override
                    public ObservableSource<BaseResponse<RelativeKeywordsDTO>> apply(String keyword) throws Exception {
                        return getRelativeKeywords(keyword)
                                .onErrorReturnItem(new BaseResponse<RelativeKeywordsDTO>());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

        mCompositeDisposable = new CompositeDisposable();
        // Holding the observer here lets release dispose the whole keyword chain.
        mCompositeDisposable.add(observer);
    }

    /**
     * Builds the request text from the fixed first argument "1" and the typed pattern, then
     * subscribes on the io scheduler so the network call stays off the main thread.
     */
    private Observable<BaseResponse<RelativeKeywordsDTO>> getRelativeKeywords(final String nameLikePattern) {
        String relativeReq = BookStoreApi.getInstance().buildRelativeKeywordsRequest("1", nameLikePattern);
        return ApiClient.getInstance().getRetrofit().create(BookstoreApi.class)
                .fetchRelativeKeywords(relativeReq)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Needs initDataRelativeKeywords to have set up the disposable container first.
     */
    public void release() {
        // Dispose subscriptions.
        mCompositeDisposable.clear();
    }

    /**
     * The keyword is stored even when it is empty. A reply still in flight then reaches
     * handleRelativeKeywordsResult with an empty mSearchKeyword and hides the list instead of
     * showing stale rows. Before initDataRelativeKeywords the subject is null, and non-empty
     * keywords are ignored.
     */
    private void doRelativeKeywords(String key) {
        mSearchKeyword = key;

        if (key.isEmpty()) {
            rvRelativeWordsContainer.setVisibility(GONE);
        } else {
            if (mPublishSubject != null)
                mPublishSubject.onNext(key);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mRelativeKeywords, the same list the adapter shows, so shelf rows
        // and keyword rows share one numbering.
        BookSource bookSource = mRelativeKeywords.get(position);

        // 0：联想词；1：书架中的文档
        if (bookSource.sourceType == 0) {
            // A keyword row searches its text, hides the list and puts the text in the field
            // without a new lookup.
            if (null != listener)
                listener.doSearch(bookSource.path, false);

            rvRelativeWordsContainer.setVisibility(GONE);
            setSearchText(bookSource.path);
            AnalyticsEvents.onEvent(context, "Y_Document_Search_Relative_Item_Click", "搜索-联想词点击");
        } else if (bookSource.sourceType == 1) {
            ((DocumentSearchRelativeKeywordsAdapter) parent.getAdapter()).handleClickEvent(position, bookSource.metaInfo);
            AnalyticsEvents.onEvent(context, "Y_Document_Search_FindShelfBook_Click", "搜索-书架文档点击");
        }
    }

    /**
     * Hides the list when the field is empty, or when the server sent no keywords and no shelf
     * book matched. Otherwise it appends the server keywords after any shelf rows already added.
     * For example, 2 shelf matches and 0 keywords with the flag true show 2 rows, while 0 matches,
     * 3 keywords and the flag false show 3 rows. The adapter is built once with the flag from that
     * first call, and later calls only notify it.
     */
    void handleRelativeKeywordsResult(RelativeKeywordsDTO result, boolean isShelfKeywordsEmpty) {
        List<String> relativeKeywords = result.getRelative_keywords();

        if (TextUtils.isEmpty(mSearchKeyword)
                || (0 == relativeKeywords.size() && !isShelfKeywordsEmpty)) {
            rvRelativeWordsContainer.setVisibility(GONE);
        } else {
            rvRelativeWordsContainer.setVisibility(VISIBLE);
            if (0 != relativeKeywords.size()) {
                for (String keyword : relativeKeywords) {
                    BookSource bookSource = new BookSource(keyword);
                    mRelativeKeywords.add(bookSource);
                }
            }

            if (null == mRelativeKeywordsAdapter) {
                mRelativeKeywordsAdapter = new DocumentSearchRelativeKeywordsAdapter(context, mRelativeKeywords, isShelfKeywordsEmpty);
                lvRelativeWords.setAdapter(mRelativeKeywordsAdapter);
            } else {
                mRelativeKeywordsAdapter.notifyDataSetChanged();
            }
        }
    }

    void startShelfSearch(BookSearchCallback cb) {
        // Runs on the background executor. It iterates over a copy of the open-book list rather
        // than the application's own list.
        final ArrayList<BookMetaInfo> data = new ArrayList<BookMetaInfo>(DocinApplication.getInstance().mCurrentOpenBookData);
        if (data.size() > 0) {
            final ArrayList<BookMetaInfo> bookResult = new ArrayList<>();
            for (BookInfo bookInfo : data) {
                // A plain, case-sensitive substring test of the current keyword against each book
                // name without its extension.
                if (bookInfo.stripNameExtension().contains(mSearchKeyword)) {
                    bookResult.add((BookMetaInfo) bookInfo);
                }
            }

            // The result list, possibly empty, goes on to ShelfBooksCallback, which moves the work
            // back to the main thread.
            cb.onResult(bookResult);
        }
    }

    /**
     * Rebinds every related row so that finished downloads show their new state.
     */
    public void handleDownloadFinish() {
        if (null != mRelativeKeywordsAdapter)
            mRelativeKeywordsAdapter.notifyDataSetChanged();
    }

    /**
     * Rows are found by tags built from the book name. The progress bar is updated only while that
     * row is visible and the name is still in DownloadTask2.pendingNames, and the pause label is
     * hidden while the bar shows.
     */
    public void handleDownload(String name, int percent) {
        ProgressBar bar = (ProgressBar) lvRelativeWords.findViewWithTag("DocinBookDownloadTask_progress_" + name);
        TextView tvDownload = (TextView) lvRelativeWords.findViewWithTag("DocinBookDownloadTask_pause_" + name);
        if (bar != null) {
            if (DownloadTask2.pendingNames.contains(name)) {
                tvDownload.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(percent);
                bar.postInvalidate();
            }
        }
    }

    public interface BookSearchCallback {
        void onResult(ArrayList<BookMetaInfo> shelfBooks);
    }
}
