/*
 * Shows a paged, sortable list of books in a category, with a total-count label and a sort
 * selector. prepareForUI binds the views; prepareForData reads the category and the free-book flag
 * from the host BookShopMainActivity, picks the sort options, resets state and fetches page 1 when
 * the network is available. obtainServerData disables the sort label and requests curPage with
 * sortType; its callbacks post SUCCESS or ERROR to handler, which re-enables the label, clears
 * bookList when isClearData is set, appends the page and updates the footer and count. Changing
 * sort or reloading resets to page 1 with isClearData set, while onLoadMore increments curPage and
 * appends.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookShopMainActivity;
import com.pelvetor.bookshop.adapter.BSBookListCommenAdapter;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.MyPopWindow;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

/**
 * 
 * 类名：BSBooksListCommenFragment 
 * 功能：书籍列表普通fragment
 */
public class BSBooksListCommenFragment extends Fragment implements View.OnClickListener, RefreshListView.RefreshListViewListener{
	public static final String TAG = "BS_BOOKS_LIST_COMMEN";
	
	private TextView tvBookCount;
	private TextView tvBookSort;
	private RefreshListView lvDataContent;
	private Context mContext;
	private LinearLayout progress;
	private LinearLayout llBaseNetStatus;
	private ImageView ivBaseNetReload;
	private LinearLayout llMainContent;
	
	
	/**
	 * Values for Message.what that tell handleMessage which callback produced the message.
	 */
	private final int SUCCESS = 0;
	private final int ERROR  = 1;
	
	private MyPopWindow popWindow;
	private BSNetWoker netWorker;
	private PageInfo pageInfo;
	private int curPage;
	/**
	 * Set when the next successful response must replace the list rather than extend it; it is
	 * consumed and cleared in handleMessage.
	 */
	private boolean isClearData;
	private boolean isLoadMore;
	private String sortType;
	/**
	 * Static, so every instance shares the value last set in prepareForData and sends it with each
	 * request.
	 */
	public static String categoryId;
	private BSBookListCommenAdapter adapter;
	/**
	 * Sort codes sent to the server as the last request argument; sortType always holds one of
	 * these.
	 */
	private final String HOTSAIL = "1";
	private final String UPDATETIME = "3";
	private final String PRICEHL = "4";
	private final String PRICELH = "5";
	
	/**
	 * These labels must match the strings compared in onHeadItemClick exactly, or no sort code is
	 * chosen for them.
	 */
	private String[] freeBookSortList = {"热门畅销", "更新时间"};
	
	private String[] otherSortList = {"热门畅销", "更新时间", "价格高到底", "价格低到高"};
	
	private ArrayList<BookInfo> bookList = new ArrayList<BookInfo>();

	private String[] sortList = null;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			// Re-enabled on both outcomes because obtainServerData disables it, which stops a new
			// sort choice while a request is in flight.
			tvBookSort.setClickable(true);
			
			switch(msg.what){
			case SUCCESS:
				
				if(llMainContent.getVisibility() == View.INVISIBLE){
					llMainContent.setVisibility(View.VISIBLE);
				}
				
				progress.setVisibility(View.INVISIBLE);
				lvDataContent.setVisibility(View.VISIBLE);
				
				// Clearing happens only when new data arrives, so after a failed sort change or
				// reload the previous rows are still in bookList.
				if(isClearData){
					isClearData = false;
					bookList.clear();
				}
				
				@SuppressWarnings("unchecked")
				ArrayList<BookInfo> listDatas = (ArrayList<BookInfo>)msg.obj;
				bookList.addAll(listDatas);
				
				
				if(bookList.size()>0){
					lvDataContent.setVisibility(View.VISIBLE);
				}else{
					lvDataContent.setVisibility(View.INVISIBLE);
				}
				
				
				// With total_pages 4, curPage 3 keeps load-more on and curPage 4 turns it off.
				if(pageInfo.getTotal_pages() == 1 || curPage>=pageInfo.getTotal_pages()){
					lvDataContent.setPullLoadEnable(false);
				}else{
					lvDataContent.setPullLoadEnable(true);
				}
				
				// The first successful page creates the adapter over bookList; later pages are
				// cleared or appended in bookList and only need notifyDataSetChanged.
				if(adapter == null){
					adapter = new BSBookListCommenAdapter(bookList, mContext, getActivity());
					lvDataContent.setAdapter(adapter);
				}else{
				
					adapter.notifyDataSetChanged();
				}
				// The count comes from the server's total_records, not from bookList.size().
				tvBookCount.setText("共有"+pageInfo.getTotal_records()+"本相关图书");
				break;
			case ERROR:
				// An initial, sort-change or reload failure shows the reload panel; a load-more
				// failure rolls curPage back so the same page is asked for next.
				if(!isLoadMore){
					progress.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
				}else{
					curPage--;
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.bs_fragment_book_list_commen, container, false);
		
		prepareForUI(view);
		
		prepareForData();
		
		return view;
	}
	private void prepareForData() {
		
		// Both reads cast the host activity, so this fragment must be attached to a
		// BookShopMainActivity.
		categoryId = ((BookShopMainActivity)getActivity()).booklist_category_id;
		
		// Free-book pages offer only the two options without price ordering.
		if(((BookShopMainActivity)getActivity()).isFreeBookPage){
			sortList = freeBookSortList;
		}else{
			sortList = otherSortList;
		}
		
		curPage = 1;
		sortType = HOTSAIL;
		isLoadMore = false;
		isClearData = true;
		
		tvBookSort.setText("热门畅销");
		mContext = getActivity();
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		
		// With network state 0 no request is made here; the reload image starts the first fetch.
		if(CloudTools.getNetWorkState(mContext) == 0){
			progress.setVisibility(View.INVISIBLE);
			llMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else{
			progress.setVisibility(View.VISIBLE);
			llMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainServerData();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_books_sort:
			// A new popup is built on each tap, listing sortList and anchored to the sort label.
			popWindow = new MyPopWindow(mContext, sortList, tvBookSort);
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Restores the down arrow when the popup closes; setCompoundDrawables draws
					// nothing unless bounds are set first.
					Drawable arrow_up = getResources().getDrawable(R.drawable.bs_booksort_arrow_down);
					arrow_up.setBounds(0, 0, arrow_up.getMinimumWidth(), arrow_up.getMinimumHeight());
					tvBookSort.setCompoundDrawables(null, null, arrow_up, null);
				}
			});
			// Shows the up arrow while the popup is open.
			Drawable arrow_up = getResources().getDrawable(R.drawable.bs_booksort_arrow_up);
			arrow_up.setBounds(0, 0, arrow_up.getMinimumWidth(), arrow_up.getMinimumHeight());
			tvBookSort.setCompoundDrawables(null, null, arrow_up, null);
			popWindow.show(popWindow.new MyPopWindowOnitemClick() {
				
				@Override
				public void onHeadItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Maps the chosen label back to its sort code by comparing text against the
					// label arrays.
					String curType = null;
					if(sortList[position].equals("热门畅销")){
						curType = HOTSAIL;
					}else if(sortList[position].equals("更新时间")){
						curType = UPDATETIME;
					}else if(sortList[position].equals("价格高到底")){
						curType = PRICEHL;
					}else if(sortList[position].equals("价格低到高")){
						curType = PRICELH;
					}
					// Choosing the current sort does nothing; a new one hides the list, restarts
					// at page 1, marks the list to be replaced and scrolls to the top before
					// fetching.
					if(!curType.equals(sortType)){
						lvDataContent.setVisibility(View.INVISIBLE);
						progress.setVisibility(View.VISIBLE);
						curPage = 1;
						isLoadMore = false;
						isClearData = true;
						sortType = curType;
						tvBookSort.setText(sortList[position]);
						lvDataContent.setSelection(0);
						obtainServerData();
					}
				}
			});
			break;
			
		case R.id.iv_base_status_reload:
			// Reload starts over from page 1 and replaces whatever bookList holds once data
			// arrives.
			curPage = 1;
			isClearData = true;
			isLoadMore = false;
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
			obtainServerData();
			break;
		}
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		curPage++;
		isLoadMore = true;
		// Load-more pages are appended, never replacing the list.
		isClearData = false;
		obtainServerData();
	}

	private void obtainServerData() {
		
		tvBookSort.setClickable(false);
		
		// One message is taken before the request and filled by whichever callback fires; success
		// arrives after an 800 ms delay, errors at once.
		final Message message = handler.obtainMessage();
		netWorker.getBSBookListData(new BSNetWokerListener.GetBSBookListListener(){

			@Override
			public void onError(String code) {
				message.what = ERROR;
				handler.sendMessage(message);
			}

		
			@Override
			public void onFinish(PageInfo pageInfo,
					ArrayList<BookInfo> bookList) {
				message.what = SUCCESS;
				// Stored before the message is sent so that handleMessage reads this response's
				// page and record counts.
				BSBooksListCommenFragment.this.pageInfo = pageInfo;
				message.obj = bookList;
				handler.sendMessageDelayed(message, 800);
						
			}
		},"1",categoryId,curPage,"",sortType);
	}

	private void prepareForUI(View view) {
		tvBookCount = (TextView)view.findViewById(R.id.tv_books_count);
		tvBookSort = (TextView)view.findViewById(R.id.tv_books_sort);
		lvDataContent = (RefreshListView)view.findViewById(R.id.lv_data_content);
		llMainContent = (LinearLayout) view.findViewById(R.id.ll_main_content);
		progress = (LinearLayout)view.findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout)view.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView)view.findViewById(R.id.iv_base_status_reload);
		
		lvDataContent.setPullRefreshEnable(false);
		// Load-more starts off and is enabled by handleMessage only after a page shows more pages
		// exist.
		lvDataContent.setPullLoadEnable(false);
		lvDataContent.setRefreshListViewListener(this);
		
		// Both the reload image and the sort label go to onClick, which tells them apart by view
		// id.
		ivBaseNetReload.setOnClickListener(this);
		tvBookSort.setOnClickListener(this);
	}
}
