/*
 * Searches books for SearchResultListActivity.keyWord from two sources in turn. It pages through
 * getBSBookListData first, and when that source runs out of pages it moves to
 * getBookshopBookListForSearch. Each callback stores its page info in mPageInfo and posts a
 * message, and the handler appends the books to the shared mResults list behind the adapter. It
 * then either enables load-more or switches source. shouldRequetThird records which source
 * onLoadMore asks next, and currentPage counts pages within that source; a clicked result opens a
 * detail screen chosen by the book's bookSource.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.activity.BSBookDetailActivity;
import com.pelvetor.bookshop.activity.BookDetailActivity;
import com.pelvetor.bookshop.activity.SearchResultListActivity;
import com.pelvetor.bookshop.adapter.BookListAdapterForSearch;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.CustomToast;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchListBookCheckerFragment extends Fragment implements
		RefreshListView.RefreshListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private BSNetWoker netWorker;
	/**
	 * Holds results from both sources, the getBSBookListData pages first, then the others; the
	 * adapter is built over this list.
	 */
	private ArrayList<BookInfo> mResults;
	private PageInfo mPageInfo;

	// widgets
	private ImageView ivBaseNetReload;
	private TextView tvBaseNetHint;
	private BookListAdapterForSearch adapter;
	private RefreshListView lvResults;
	private LinearLayout progress;
	private LinearLayout llBaseNetStatus;

	// handler
	private final int THIRDSUCCESS = 0;
	private final int BOOKSHOPSUCCESS = 1;
	private final int ERROR = 2;
	/**
	 * Page number within whichever source is active; it restarts at 1 when the sources switch.
	 */
	private int currentPage;
	private boolean isLoadMore = false;
	/**
	 * False while the first source still has pages; set true once its last page has arrived, so
	 * later pulls go to obtainServerData.
	 */
	private boolean shouldRequetThird = false;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case THIRDSUCCESS:
				// Results of the second source are appended after any first-source items, so the
				// empty-search panel shows only when both sources returned nothing.
				mResults.addAll((ArrayList<BookInfo>) msg.obj);
				progress.setVisibility(View.INVISIBLE);
				if (mResults.size() == 0) {
					llBaseNetStatus.setVisibility(View.VISIBLE);
					ivBaseNetReload.setVisibility(View.GONE);
					tvBaseNetHint.setText("搜索记录为空");
				} else {
					lvResults.setVisibility(View.VISIBLE);
					if (mPageInfo.getTotal_pages() > 1
							&& mPageInfo.getCur_page() < mPageInfo
									.getTotal_pages()) {
						lvResults.setPullLoadEnable(true);
					} else {
						lvResults.setPullLoadEnable(false);
					}
					if (adapter == null) {
						adapter = new BookListAdapterForSearch(mResults, mContext);
						lvResults.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
						lvResults.stopLoadMore();
					}
				}
				break;
			case BOOKSHOPSUCCESS:
				mResults.addAll((ArrayList<BookInfo>) msg.obj);
				// When the first source has more pages, this page is shown and load-more is
				// enabled. Otherwise its items stay in mResults and the second source is requested
				// at once, leaving the list hidden until THIRDSUCCESS. For example, cur_page 1 of
				// total 1 keeps those items and asks for page 1 of the second source.
				if (mPageInfo.getTotal_pages() > 1
						&& mPageInfo.getCur_page() < mPageInfo.getTotal_pages()) {
					shouldRequetThird = false;
					lvResults.setPullLoadEnable(true);
					lvResults.setVisibility(View.VISIBLE);
					progress.setVisibility(View.INVISIBLE);
					if (adapter == null) {
						adapter = new BookListAdapterForSearch(mResults, mContext);
						lvResults.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
						lvResults.stopLoadMore();
					}
				}else{
					shouldRequetThird = true;
					// The second source is paged independently, so counting starts over.
					currentPage = 1;
					obtainServerData();
				}
				break;
			case ERROR:
				if (!isLoadMore) {
					// A failed first load also drops any first-source items already appended
					// before the switch, so a retry does not show them twice.
					mResults.clear();
					progress.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
					ivBaseNetReload.setVisibility(View.VISIBLE);
					tvBaseNetHint.setText("网络不可用，请检查网络设置");
				} else {
					// Stepping back makes the next pull ask for the same page of the active source
					// again.
					currentPage--;
					lvResults.stopLoadMore();
					CustomToast.showToast(mContext, "加载数据失败",
							Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bs_fragment_search_result_books, container, false);
		findViewyById(view);
		prepareForData();
		return view;
	}
	
	/**
	 * Restarts a search from page 1 of the first source; clearing isLoadMore makes a failure show
	 * the reload panel instead of a toast.
	 */
	public void newSearchContent() {
		isLoadMore = false;
		currentPage = 1;
		mResults.clear();
		lvResults.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
		obtainRechargeBooksDocumentsData();
	}

	private void prepareForData() {
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = getActivity();
		mPageInfo = new PageInfo();
		mResults = new ArrayList<BookInfo>();
		lvResults.setPullRefreshEnable(false);
		lvResults.setPullLoadEnable(false);
		lvResults.setRefreshListViewListener(this);
		ivBaseNetReload.setOnClickListener(this);
		lvResults.setOnItemClickListener(this);
		// State 0 is handled as offline: the status panel is shown and no search starts.
		if (CloudTools.getNetWorkState(mContext) == 0) {
			progress.setVisibility(View.INVISIBLE);
			lvResults.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);;
		} else {
			newSearchContent();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		currentPage++;
		// Chooses the source for the next page: the second source once shouldRequetThird is set,
		// otherwise the next page of the first.
		if(shouldRequetThird){
			obtainServerData();		
		}else{
			obtainRechargeBooksDocumentsData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_base_status_reload:
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			// Reload always retries the first source at the current page.
			obtainRechargeBooksDocumentsData();
			break;
		default:
			break;
		}
	}

	private void obtainServerData() {

		// One message per request, filled by whichever callback runs; mPageInfo is set before
		// sending so the handler reads this response's page info.
		final Message message = handler.obtainMessage();

		netWorker.getBookshopBookListForSearch(
				new BSNetWokerListener.GetBookshopBookListListenerForSearch() {

					@Override
					public void onFinish(PageInfo pageInfo,
							ArrayList<BookInfo> books) {

						message.what = THIRDSUCCESS;
						mPageInfo = pageInfo;
						message.obj = books;
						handler.sendMessage(message);
					}

					@Override
					public void onError(String errorInfo) {
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}, "source_booklist",
				"3", currentPage, "3", SearchResultListActivity.keyWord, "", "");
	}
	
	private void obtainRechargeBooksDocumentsData() {

		final Message message = handler.obtainMessage();

		netWorker.getBSBookListData(new BSNetWokerListener.GetBSBookListListener() {

			@Override
			public void onError(String code) {
				message.what = ERROR;
				handler.sendMessage(message);

			}

			@Override
			public void onFinish(PageInfo info, ArrayList<BookInfo> list) {
				message.what = BOOKSHOPSUCCESS;
				mPageInfo = info;
				message.obj = list;
				handler.sendMessage(message);
			}
		},"2", "", currentPage, SearchResultListActivity.keyWord, "2");
	}

	private void findViewyById(View view) {
		lvResults = (RefreshListView) view.findViewById(R.id.lv_results);
		progress = (LinearLayout) view.findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout) view
				.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView) view
				.findViewById(R.id.iv_base_status_reload);
		tvBaseNetHint = (TextView) view.findViewById(R.id.tv_base_status_hint);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_results:
			// The clicked row position is reduced by one before indexing mResults, so row 1 maps
			// to the first result.
			switch (mResults.get(position - 1).bookSource) {
			case THIRDSOURCE:
				// The click is recorded under two event names in each of the MobclickAgent and
				// StatService analytics services before the detail screen opens.
				MobclickAgent.onEvent(mContext, "Bookshop_Search_Result", "书籍点击");
				StatService.onEvent(mContext, "BS_Search_Result", "书籍点击");
				MobclickAgent.onEvent(mContext, "Bookshop_Search_Box", "书籍点击");
				StatService.onEvent(mContext, "BS_Search_Box", "书籍点击");
				
				Intent intent = new Intent(mContext, BookDetailActivity.class);
				intent.putExtra("book_id", mResults.get(position - 1).getBook_id());
				intent.putExtra("come_from", "from_search_result");
				ActivityTools.startCustomActivity(intent, getActivity());
				break;
			// Books from this source open BSBookDetailActivity with a different come_from value
			// than the other source.
			case BOOKSHOP:
				MobclickAgent.onEvent(mContext, "BS_Search_Box_New", "搜索结果书店书籍点击");
				Intent intent2 = new Intent(mContext, BSBookDetailActivity.class);
				intent2.putExtra("book_id",
						mResults.get(position - 1).getBook_id());
				intent2.putExtra("come_from", "search_list");
				ActivityTools.startCustomActivity(intent2, getActivity());
				break;

			default:
				break;
			}

			break;

		default:
			break;

		}
	}
}
