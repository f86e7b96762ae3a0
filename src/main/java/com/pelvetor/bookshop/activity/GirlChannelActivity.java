/*
 * Shows a paged book list under a fixed "女生频道" title with two tabs, hot (sort "1") and new (sort
 * "2"), and opens book details on tap. prepareForData must run before prepareForUi, because
 * prepareForUi starts the first fetch, which needs netWorker and bookInfos. Switching tabs through
 * setHotBooksSelectStatus resets the page, clears the list and raises requestId. Each request
 * stamps its Message with the requestId current when it was sent, and the Handler drops any
 * message whose id no longer matches, so replies from a tab the user has left are ignored.
 * Accepted successes append to bookInfos; errors either roll back a load-more page or show the
 * reload panel.
 */
package com.pelvetor.bookshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.BookDocumentListAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.entity.BookDocumentInfo;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GirlChannelActivity extends BookshopBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,RefreshListView.RefreshListViewListener{
	private ImageView leftButton;
	private TextView title;
	private ImageView rightButton;
	private ImageView ivHotList;
	private ImageView ivNewList;
	private ProgressBar progress;
	
	private RefreshListView lvBooks;
	private LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;
	
	private BSNetWoker netWorker;
	private ArrayList<BookDocumentInfo> bookInfos;
	private PageInfo currentPageInfo;
	/**
	 * Fixed first argument passed to getBookshopBookDocumentList for every request.
	 */
	private String functionType="source_booklist";
	/**
	 * "1" for the hot tab and "2" for the new tab; it is sent with each request and also picks the
	 * analytics event in onItemClick.
	 */
	private String sort;
	private int cur_page;
	private boolean isLoadMore;
	private BookDocumentListAdapter adapter;
	/**
	 * Records the selected tab, so tapping the tab already selected does not refetch.
	 */
	private boolean isHotList;
	/**
	 * Set by each tab switch, so the next accepted success clears bookInfos before it appends.
	 */
	private boolean isCleanData;
	/**
	 * Raised on every tab switch; starts at 0 and becomes 1 at the initial
	 * setHotBooksSelectStatus(true).
	 */
	private int requestId;
	
	private final int SUCCESS=1;
	private final int ERROR=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_girl_channel);
		prepareForData();
		prepareForUi();
	}
	
	private void prepareForData() {
		netWorker=new BSNetWoker(DocinApplication.getInstance());
		bookInfos=new ArrayList<BookDocumentInfo>();
		currentPageInfo=new PageInfo();
		cur_page=1;
		sort="1";
		isLoadMore=false;
	}

	private void prepareForUi() {
		leftButton=(ImageView)findViewById(R.id.iv_leftButton);
		title=(TextView)findViewById(R.id.tv_title);
		rightButton=(ImageView)findViewById(R.id.iv_rightButton);
		ivHotList=(ImageView)findViewById(R.id.iv_hot_list);
		ivNewList=(ImageView)findViewById(R.id.iv_new_list);
		progress=(ProgressBar)findViewById(R.id.progress);
		lvBooks=(RefreshListView)findViewById(R.id.lv_girl_chanel);
		llBaseNetStatus=(LinearLayout)findViewById(R.id.ll_base_net_status);
		ivNetStatusReload=(ImageView)findViewById(R.id.iv_base_status_reload);
		
		lvBooks.setPullRefreshEnable(false);
		lvBooks.setPullLoadEnable(true);
		lvBooks.setRefreshListViewListener(this);
		lvBooks.setOnItemClickListener(this);
		
		title.setText("女生频道");
		title.setTextColor(getResources().getColor(R.color.bookshop_books_category_girl));
		// Selects the hot tab and sets requestId to 1 before any fetch; it also shows the progress
		// bar, which the offline branch below hides again.
		setHotBooksSelectStatus(true);
		if(CloudTools.getNetWorkState(this) == 0){
			progress.setVisibility(View.INVISIBLE);
			lvBooks.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else{
			lvBooks.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainBooksData();
		}
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		ivHotList.setOnClickListener(this);
		ivNewList.setOnClickListener(this);
		lvBooks.setOnItemClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Example: a request sent with id 1, then a tap on the new tab raises it to 2, so the
			// id-1 reply is discarded here untouched.
			if(msg.arg1!=requestId){
				return;
			}
			switch(msg.what){
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.INVISIBLE);
				if(isCleanData){
					bookInfos.clear();
					isCleanData=false;
				}
				// msg.obj must hold an ArrayList of BookDocumentInfo.
				bookInfos.addAll((ArrayList<BookDocumentInfo>)msg.obj);
				
					if(bookInfos.size()>0){
						lvBooks.setVisibility(View.VISIBLE);
					}else{
						lvBooks.setVisibility(View.INVISIBLE);
					}
				// Example: with 4 total pages, cur_page 4 turns load-more off and cur_page 2
				// leaves it on.
				if(currentPageInfo.getTotal_pages()==1||cur_page>=currentPageInfo.getTotal_pages()){
					lvBooks.setPullLoadEnable(false);
				}else{
					lvBooks.setPullLoadEnable(true);
				}
				
				// The adapter wraps bookInfos directly, so the clear and addAll above appear after
				// notifyDataSetChanged.
				if(adapter==null){
					adapter=new BookDocumentListAdapter(bookInfos,GirlChannelActivity.this);
					lvBooks.setAdapter(adapter);
				}else{
					lvBooks.stopLoadMore();
					adapter.notifyDataSetChanged();
				}
				break;
			case ERROR:
				// A failed load-more keeps the shown rows and undoes the page increment, so the
				// next pull retries that page.
				if(isLoadMore){
					isLoadMore=false;
					cur_page--;
					Toast.makeText(GirlChannelActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					lvBooks.setPullLoadEnable(true);
				}else{
					progress.setVisibility(View.INVISIBLE);
					lvBooks.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	private void obtainBooksData(){
		final Message message=handler.obtainMessage();
		// The id is captured when the request is sent, not when the reply arrives, which is what
		// lets the handler spot stale replies.
		message.arg1=requestId;
		netWorker.getBookshopBookDocumentList(new BSNetWokerListener.GetBookshopBookDocumentListListener() {	
			@Override
			public void onFinish(PageInfo pageInfo,ArrayList<BookDocumentInfo> booksDocuments) {
				currentPageInfo=pageInfo;
				message.obj=booksDocuments;
				message.what=SUCCESS;
				handler.sendMessage(message);	
			}
			
			@Override
			public void onError(String errorInfo) {
				message.what=ERROR;
				message.obj=errorInfo;
				handler.sendMessage(message);
			}
		},functionType,"1",cur_page,sort,"","2","");
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_hot_list:
			// Only a real tab change resets state and fetches page 1 of the other sort.
			if(!isHotList){
				setHotBooksSelectStatus(true);
				obtainBooksData();
			}
			break;
		case R.id.iv_new_list:
			if(isHotList){
				setHotBooksSelectStatus(false);
				obtainBooksData();
			}
			break;
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(this);
			break;
		case R.id.iv_rightButton:
			startActivity(new Intent(this,QuickSearchActivity.class));
			break;
		// Reload retries the current sort and cur_page.
		case R.id.iv_base_status_reload:
			progress.setVisibility(View.VISIBLE);
			lvBooks.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainBooksData();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(this,BookDetailActivity.class);
		// List positions are one greater than bookInfos indexes, so position 1 maps to
		// bookInfos.get(0).
		intent.putExtra("book_id", bookInfos.get(position-1).getBook().getBook_id());
		if(sort.equals("1")){
			MobclickAgent.onEvent(GirlChannelActivity.this, "Bookshop_Girl_Channel", "女生频道热门书籍点击");
			StatService.onEvent(this,"BS_Girl_Channel" , "女生频道热门书籍点击");
			intent.putExtra("hot_or_new", "category_hot");
		}else if(sort.equals("2")){
			MobclickAgent.onEvent(GirlChannelActivity.this, "Bookshop_Girl_Channel", "女生频道最新书籍点击");
			StatService.onEvent(this,"BS_Girl_Channel" , "女生频道最新书籍点击");
			intent.putExtra("hot_or_new", "category_new");
		}
		intent.putExtra("come_from","from_girl_channel");
		ActivityTools.startCustomActivity(intent, this);
	}

	/**
	 * Resets paging for the chosen tab and invalidates requests still in flight; the caller must
	 * then call obtainBooksData to load page 1.
	 */
	private void setHotBooksSelectStatus(boolean yesOrNo) {
		progress.setVisibility(View.VISIBLE);
		isHotList=yesOrNo;
		isCleanData=true;
		requestId++;
		// Load-more stays off until the first page's reply decides from the page totals.
		lvBooks.setPullLoadEnable(false);
		lvBooks.setSelection(0);
		isLoadMore=false;
		if(yesOrNo){
			sort="1";
			cur_page=1;
			bookInfos.clear();
			ivHotList.setImageResource(R.drawable.girl_channel_hot_down);
			ivNewList.setImageResource(R.drawable.girl_channel_new);
		}else{
			sort="2";
			cur_page=1;
			bookInfos.clear();
			ivHotList.setImageResource(R.drawable.girl_channel_hot);
			ivNewList.setImageResource(R.drawable.girl_channel_new_down);
		}
		// Redraws the now empty list at once, so the old tab's rows are not shown while the new
		// page loads.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the fetch; the ERROR branch lowers it again if the fetch
		// fails.
		isLoadMore=true;
		cur_page++;
		obtainBooksData();
	}
}
