/*
 * Shows the albums for one category as a paged list that loads more pages when the user pulls up,
 * and opens an album's detail page when a row is tapped. onCreateView binds the views, reads the
 * category from the arguments and requests page 1. The provider's callback fills a Message that is
 * sent to the handler field, which appends results to the shared albums list, tracks the next page
 * and switches the loading, list and error views. The reload button, the load-more pull and the
 * first load all go through obtainServerData with the current cur_page.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.adapter.AlbumCategoryListAdapter;
import com.pelvetor.bookshop.launch.BookDetailNavigator;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.statistics.StatisticsLogger;
import com.pelvetor.xmly.core.XMLYPlayerInfoCallback;
import com.pelvetor.xmly.xmlycore.XiMaDataProvider;
import com.pelvetor.zlibrary.ui.android.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import app.model3.CategoryDetail;

import java.util.ArrayList;

public class BookCategorySublistAlbumFragment extends BookshopBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {
    private ImageButton returnBack;
    private TextView centerTitle;
    private ImageButton rightSearch;
    private RefreshListView lvDataContent;
    private LinearLayout progress;
    private LinearLayout llNetStatus;
    private ImageView ivNetReload;
    /**
     * Backing list shared with the adapter; pages are appended here and never cleared, so the
     * adapter sees growth through notifyDataSetChanged.
     */
    private ArrayList<Album> albums = new ArrayList<>();
    private AlbumCategoryListAdapter adapter;
    private CategoryDetail firstCategory;
    /**
     * Set by onLoadMore so a failed request shows a toast instead of replacing the list with the
     * error screen.
     */
    private boolean isLoadMore = false;
    /**
     * One-based page number sent with the next request; it advances only after a page arrives and
     * more pages remain.
     */
    private int cur_page;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_fragment_book_categorylist, container, false);
        // initView must run first because initData writes the title into centerTitle, and initData
        // must run before the request because it sets firstCategory.
        initView(view);
        initData();
        setNetStatus(NetStatus.NetLoading);
        obtainServerData();
        return view;
    }

    private void initData() {
        this.cur_page = 1;
        // Requires a "firstCategoryInfo" argument; its title is the tag for every album query, the
        // header text and the statistics label.
        firstCategory = (CategoryDetail) getArguments().getSerializable("firstCategoryInfo");
        centerTitle.setText(firstCategory.getTitle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_return_back:
                FragmentNavigator.getInstance().popFragment();
                break;
            case R.id.iv_base_status_reload:
                setNetStatus(NetStatus.NetLoading);
                obtainServerData();
                break;
            case R.id.ib_search_button:
                FragmentNavigator.getInstance().openFragment(BookSearchFragment.class, null);
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setNetStatus(NetStatus.NetSuccess);
                    AlbumResult albumresult = (AlbumResult) msg.obj;
                    if (albumresult.albumList != null && albumresult.albumList.getAlbums() != null) {
                        albums.addAll(albumresult.albumList.getAlbums());
                        // A page advances cur_page only if it is non-empty and below the total.
                        // For example, with a total of 3: cur_page 1 enables pull-load and becomes
                        // 2, while the page fetched at cur_page 3 fails 3 > 3 and disables it.
                        if (albumresult.albumList.getAlbums().size() > 0 && albumresult.albumList.getTotalPage() > cur_page) {
                            lvDataContent.setPullLoadEnable(true);
                            cur_page++;
                        } else {
                            lvDataContent.setPullLoadEnable(false);
                        }
                    }
                    // The first successful result creates the adapter over the albums list. Later
                    // results only end the load-more spinner and refresh the adapter.
                    if (adapter == null) {
                        adapter = new AlbumCategoryListAdapter(albums, context);
                        lvDataContent.setAdapter(adapter);
                    } else {
                        lvDataContent.stopLoadMore();
                        adapter.notifyDataSetChanged();
                    }
                    Logger.log("wyj", "albums:" + (albumresult.albumList != null ? albumresult.albumList.getAlbums() : null));
                    break;
                case 1:
                    // After a failed load-more, pull-load is enabled again and cur_page is
                    // unchanged, so the next pull retries the same page.
                    if (isLoadMore) {
                        Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                        lvDataContent.setPullLoadEnable(true);
                        isLoadMore = false;
                    } else {
                        setNetStatus(NetStatus.NetError);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void obtainServerData() {
        // One Message is taken per request and filled by whichever callback runs: what 0 carries
        // an AlbumResult and what 1 carries the error text.
        final Message message = handler.obtainMessage();
        Logger.log("wyj", "obtainAlbumData start");
        XiMaDataProvider.getInstance().getAlbumsByTag(firstCategory.getTitle(), cur_page, new XMLYPlayerInfoCallback() {
            @Override
            public void onSuccess(Object object) {
                handleAlbums((AlbumList) object);
            }

            @Override
            public void onError(int code, String error) {
                message.what = 1;
                message.obj = error;
                handler.sendMessage(message);
                Logger.log("wyj", "obtainAlbumData onError");
            }

            void handleAlbums(AlbumList albumList) {
                AlbumResult albumResult = new AlbumResult();
                albumResult.albumList = albumList;
                message.obj = albumResult;
                message.what = 0;
                handler.sendMessage(message);
                Logger.log("wyj", "obtainAlbumData onSuccess");
            }
        });
    }

    /**
     * Each case leaves exactly one of the progress bar, the list and the error layout visible.
     */
    @Override
    public void setNetStatus(NetStatus status) {
        switch (status) {
            case NetLoading:
                progress.setVisibility(View.VISIBLE);
                lvDataContent.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                break;
            case NetSuccess:
                progress.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                lvDataContent.setVisibility(View.VISIBLE);
                break;
            case NetError:
                progress.setVisibility(View.INVISIBLE);
                lvDataContent.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void initView(View view) {
        returnBack = (ImageButton) view.findViewById(R.id.ib_return_back);
        centerTitle = (TextView) view.findViewById(R.id.tv_center_title);
        rightSearch = (ImageButton) view.findViewById(R.id.ib_search_button);
        lvDataContent = (RefreshListView) view.findViewById(R.id.lv_data_content);
        progress = (LinearLayout) view.findViewById(R.id.progress);
        llNetStatus = (LinearLayout) view.findViewById(R.id.ll_netstatus_layout);
        ivNetReload = (ImageView) view.findViewById(R.id.iv_base_status_reload);
        ivNetReload.setOnClickListener(this);
        // Pull-to-refresh stays off, which is why onRefresh is empty. Pull-load stays off until
        // the first page reports that more pages remain.
        lvDataContent.setPullRefreshEnable(false);
        lvDataContent.setPullLoadEnable(false);
        lvDataContent.setRefreshListViewListener(this);
        lvDataContent.setOnItemClickListener(this);
        returnBack.setOnClickListener(this);
        rightSearch.setOnClickListener(this);
        // The search button is hidden but keeps its click listener.
        rightSearch.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore () {
        isLoadMore = true;
        obtainServerData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is shifted down by one before indexing albums, so position 1 maps to
        // the first album.
        BookDetailNavigator.openXmlyAlbumDetail(albums.get(position - 1), context, -1, firstCategory.getTitle());
        StatisticsLogger.logEventWithLabel(DocinApplication.getContext(), "S_XMLY_Click_EachCategory", firstCategory.getTitle() + "小说点击");
    }

    private class AlbumResult {
        public AlbumList albumList;

        /**
         * The default empty AlbumList is replaced in handleAlbums by whatever the provider
         * returned, which may be null; the handler checks for that.
         */
        public AlbumResult() {
            albumList = new AlbumList();
        }
    }
}
