/*
 * Shows the full collection of ShudanInfo entries as a paged, scrollable list, fetched from the
 * server one page at a time. Creating the view sets the first page, shows a loading state and
 * starts a request. The network callback packs its result into a Message for the handler. The
 * handler appends each page to one shared list, switches the visible state and decides whether
 * more pages can be loaded. Scrolling for more, retrying after an error, and tapping an entry all
 * loop back into that request or open another fragment.
 */
package com.pelvetor.bookshop.fragment;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.ShudanListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.home.FragmentNavigator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.model3.PageInfo2;
import app.model3.ShudanInfo;
import util.ToastUtil;

public class BookShudanListFragment extends BookshopBaseFragment implements View.OnClickListener,
        RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener {

    private ImageView returnBack;
    private TextView centerTitle;
    private ImageView rightSearch;

    private RefreshListView lvDataContent;
    private LinearLayout progress, llNetStatus;
    private ImageView ivNetReload;
    /**
     * Holds every item loaded so far across pages; the adapter is built on this same items list,
     * so appending here and notifying the adapter shows new rows.
     */
    private ShudanListData netData = new ShudanListData();
    private ShudanListAdapter adapter;

    private boolean isLoadMore = false;
    /**
     * Page most recently requested, starting at 1; it is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int cur_page;

    /**
     * Pairs one response's items with its paging info so both travel together in a single Message.
     */
    public class ShudanListData{
        public ArrayList<ShudanInfo> items = new ArrayList<ShudanInfo>();
        public PageInfo2 pageInfo = new PageInfo2();
    }

    private void initData() {
        cur_page = 1;
        centerTitle.setText("全部书单");
    }

    private void initView(View view) {
        returnBack = (ImageView) view.findViewById(R.id.iv_bookcity_return_back);
        centerTitle = (TextView) view.findViewById(R.id.tv_bookcity_center_title);
        rightSearch = (ImageView) view.findViewById(R.id.iv_bookcity_right_search);
        lvDataContent = (RefreshListView) view.findViewById(R.id.lvDataContent);
        progress = (LinearLayout) view.findViewById(R.id.progressBar);
        llNetStatus = (LinearLayout) view.findViewById(R.id.llNetStatus);

        ivNetReload = (ImageView) view.findViewById(R.id.ivNetReload);
        ivNetReload.setOnClickListener(this);

        // Both pull gestures start off; the handler turns load-more on only once a page arrives
        // and more pages remain.
        lvDataContent.setPullRefreshEnable(false);
        lvDataContent.setPullLoadEnable(false);
        lvDataContent.setRefreshListViewListener(this);
        lvDataContent.setOnItemClickListener(this);

        returnBack.setOnClickListener(this);
        rightSearch.setOnClickListener(this);

    }

    /**
     * Network callbacks post here, so list and view updates run on the thread whose looper this
     * handler was created with.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 0:
                    setNetStatus(NetStatus.NetSuccess);
                    ShudanListData data = (ShudanListData) msg.obj;

                    // Pages are appended, never replaced, so the list grows with each successful
                    // load-more.
                    netData.items.addAll(data.items);
                    netData.pageInfo = data.pageInfo;

                    // Example: with 3 total pages, loading page 1 or 2 keeps load-more on; after
                    // page 3 it turns off, and an empty list also turns it off.
                    if (netData.items.size() > 0
                            && netData.pageInfo.getTotalPages() > cur_page)
                    {
                        lvDataContent.setPullLoadEnable(true);
                    } else
                    {
                        lvDataContent.setPullLoadEnable(false);
                    }

                    // The first successful response creates the adapter; later responses only
                    // finish the load-more spinner and refresh the existing adapter.
                    if (adapter == null) {
                        adapter = new ShudanListAdapter(netData.items,context);
                        lvDataContent.setAdapter(adapter);
                    } else {
                        lvDataContent.stopLoadMore();
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 1:
                    // A failed load-more keeps the already shown rows and steps the page back, so
                    // page 2 failing resets cur_page to 1 and the next load-more asks for page 2
                    // again; a failed first load shows the error panel instead.
                    if(isLoadMore){
                        ToastUtil.show("获取数据失败");
                        cur_page--;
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

        // One Message per request, filled and sent by whichever callback fires.
        final Message msg = handler.obtainMessage();
        netWork.getBookShudanList(new Callback2.GroupedListCallback() {

            @Override
            public void onGroupedList(PageInfo2 pageInfo,
                                      ArrayList<ShudanInfo> items) {
                ShudanListData data = new ShudanListData();
                data.pageInfo = pageInfo;
                data.items = items;
                msg.obj = data;
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String error) {
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, cur_page);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_bookshop_booksearch_list, container, false);
        initView(view);
        initData();
        // The loading state must be set before the request so the list stays hidden until the
        // handler reports success or error.
        setNetStatus(NetStatus.NetLoading);
        obtainServerData();
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_bookcity_return_back:
                FragmentNavigator.getInstance().popFragment();
                break;

            case R.id.iv_bookcity_right_search:
                FragmentNavigator.getInstance().openFragment(
                        BookSearchFragment.class, null);
                break;

            // Retrying requests cur_page again, which after a failed first load is still 1.
            case R.id.ivNetReload:
                setNetStatus(NetStatus.NetLoading);
                obtainServerData();
                break;

            default:
                break;
        }
    }

    /**
     * Left empty because pull-to-refresh is disabled in initView.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request so obtainServerData asks for the next page.
        cur_page++;
        isLoadMore = true;
        obtainServerData();

    }

    /**
     * Shows exactly one of the progress bar, the list or the error panel; the others are made
     * INVISIBLE and so keep their layout space.
     */
    @Override
    public void setNetStatus(NetStatus netStatus) {

        switch (netStatus) {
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

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        Bundle bundle = new Bundle();
        // The click position is one ahead of the item index, so position 1 opens the first item.
        bundle.putString("shudan_id", netData.items.get(position - 1).getShudan_id());
        FragmentNavigator.getInstance().openFragment(BookShudanDetailFragment.class,bundle);

    }

    @Override
    public void onFragmentPause() {
        // Page end and start are reported to the analytics agent under the same page name so the
        // two calls pair up.
        MobclickAgent.onPageEnd("书城—全部书单");
    }

    @Override
    public void onFragmentResume(boolean isFirstResume, boolean isFragmentMenu) {
        MobclickAgent.onPageStart("书城—全部书单");
    }

}
