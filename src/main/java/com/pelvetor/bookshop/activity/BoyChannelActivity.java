/*
 * Shows the boy channel's paged book list with hot and newest toggles, using the same flow as the
 * category list. obtainBooksData requests cur_page, the handler applies replies on the activity's
 * thread, and setHotBooksSelectStatus resets paging and raises requestId so earlier replies are
 * dropped. Here sort "1" means hot and "2" means newest, the reverse of BooksCategoryListActivity,
 * and the request carries no category id. Tapping a book logs an analytics event and opens
 * BookDetailActivity with the order and a boy-channel origin.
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

public class BoyChannelActivity extends BookshopBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RefreshListView.RefreshListViewListener {

    private ImageView leftButton;
    private TextView title;
    private ImageView rightButton;
    private ImageView ivHotList;
    private ImageView ivNewList;
    private ProgressBar progress;
    private LinearLayout llBaseNetStatus;
    private RefreshListView lvBooks;
    private ImageView ivNetStatusReload;
    
    private final int SUCCESS = 1;
    private final int ERROR = 2;
	
    private BookDocumentListAdapter adapter;
    private ArrayList<BookDocumentInfo> bookInfos;
    private PageInfo currentPageInfo;
    private BSNetWoker netWorker;
    private String functionType = "source_booklist";
    private int cur_page;//记录当前加载到第几页

    private boolean isHotList;//判断是否是热门通栏
    private boolean isCleanData;//点击热门和最新按钮时候，清除之前数据
    /**
     * Stamp copied into each Message's arg1. setHotBooksSelectStatus raises it, so replies to
     * earlier requests fail the handler's check.
     */
    private int requestId;
    private boolean isLoadMore;//当点击加载更多时候，弹出错误提示信息
    /**
     * Server order: in this screen "1" is hot and "2" is newest.
     */
    private String sort;
    
	/**
	 * Built on the activity's thread, so handleMessage can update views whatever thread the
	 * network callback uses.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // Replies sent before the last hot/new toggle are ignored.
            if (msg.arg1 != requestId) {
                return;
            }
            switch (msg.what) {
                case SUCCESS:
                	progress.setVisibility(View.INVISIBLE);
                	llBaseNetStatus.setVisibility(View.INVISIBLE);
                    // The first success after a toggle replaces the list rather than appending to
                    // it.
                    if(isCleanData){
                        bookInfos.clear();
                        isCleanData = false;
                    }
                	bookInfos.addAll((ArrayList<BookDocumentInfo>) msg.obj);
                	if(bookInfos.size()>0){
                		lvBooks.setVisibility(View.VISIBLE);
                	}else{
                		lvBooks.setVisibility(View.INVISIBLE);
                	}
                	
                    // Example: with 5 total pages, cur_page 5 turns load-more off, while cur_page
                    // 2 leaves it on.
                    if(currentPageInfo.getTotal_pages()==1 || (cur_page >= currentPageInfo.getTotal_pages())){
                        lvBooks.setPullLoadEnable(false);
                    }else{
                        lvBooks.setPullLoadEnable(true);
                    }
                    
					// The adapter is made on the first success; later replies refresh it and close
					// the load-more footer.
					if (adapter == null) {
						adapter = new BookDocumentListAdapter(bookInfos, BoyChannelActivity.this);
						lvBooks.setAdapter(adapter);
					} else {
						lvBooks.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
					break;
				case ERROR:
					 // A failed load-more keeps the list, shows a toast and steps cur_page back,
					 // so the same page is asked for next time.
					 if (isLoadMore) {
	                        Toast.makeText(BoyChannelActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
	                                .show();
	                        lvBooks.setPullLoadEnable(true);
	                        isLoadMore = false;
	                        cur_page--;
                     }else{
                    	 // A failed first page or toggle shows the retry panel instead of the
                    	 // list.
                    	 progress.setVisibility(View.INVISIBLE);
                     	lvBooks.setVisibility(View.INVISIBLE);
                     	llBaseNetStatus.setVisibility(View.VISIBLE);
                     }
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boy_channel);
		// Order matters: setHotBooksSelectStatus, called from prepareForUi, clears the bookInfos
		// that prepareForData creates.
		prepareForData();
		prepareForUi();
	}
	
	private void prepareForData() {
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		bookInfos = new ArrayList<BookDocumentInfo>();
		currentPageInfo = new PageInfo();
		cur_page = 1;
        // This matches the hot selection that prepareForUi makes next.
        sort = "1";
		isLoadMore = false;
	}

	private void prepareForUi() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);
		rightButton = (ImageView) findViewById(R.id.iv_rightButton);
		ivHotList = (ImageView) findViewById(R.id.iv_hot_list);
        ivNewList = (ImageView) findViewById(R.id.iv_new_list);
        lvBooks = (RefreshListView) findViewById(R.id.lv_boy_chanel);
        progress = (ProgressBar) findViewById(R.id.progress);
        llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
        ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);

        
        // Only load-more paging is on; pull-down refresh is disabled.
        lvBooks.setPullRefreshEnable(false);
        lvBooks.setPullLoadEnable(true);
        lvBooks.setRefreshListViewListener(this);
        lvBooks.setOnItemClickListener(this);
        
        title.setText("男生频道");
        title.setTextColor(getResources().getColor(R.color.bookshop_books_category_boy));
        // Selecting hot first raises requestId to the stamp the first request carries.
        setHotBooksSelectStatus(true);
        
        // Network state 0 shows the retry panel without making a request.
        if(CloudTools.getNetWorkState(BoyChannelActivity.this) == 0){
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

	private void obtainBooksData() {
		// One Message per request, stamped with requestId now. The callback that fires fills it in
		// and sends it to the handler.
		final Message message = handler.obtainMessage();
		message.arg1 = requestId;
		netWorker.getBookshopBookDocumentList(new BSNetWokerListener.GetBookshopBookDocumentListListener() {
					@Override
					public void onFinish(PageInfo pageInfo, ArrayList<BookDocumentInfo> booksDocuments) {
						currentPageInfo = pageInfo;
						message.obj = booksDocuments;
						message.what = SUCCESS;
						handler.sendMessage(message);
					}

					@Override
					public void onError(String errorInfo) {
						message.what = ERROR;
						message.obj = errorInfo;
						handler.sendMessage(message);
					}
				}, functionType, "1", cur_page, sort, "", "1", "");
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
         case R.id.iv_hot_list:
             // A tap on the order already selected does nothing.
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
             ActivityTools.finishCustomActivity(BoyChannelActivity.this);
             break;
         case R.id.iv_rightButton:
             startActivity(new Intent(BoyChannelActivity.this, QuickSearchActivity.class));
             break;
         case R.id.iv_base_status_reload:
        	 // Retry asks again for the current page, under the current stamp.
        	 progress.setVisibility(View.VISIBLE);
        	 lvBooks.setVisibility(View.INVISIBLE);
        	 llBaseNetStatus.setVisibility(View.INVISIBLE);
        	 obtainBooksData();
             break;
         default:
             break;
     }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(BoyChannelActivity.this, BookDetailActivity.class);
		// position - 1 indexes bookInfos, so position 1 opens the first book.
		intent.putExtra("book_id", bookInfos.get(position-1).getBook().getBook_id());
		//热门书籍
		if(sort.equals("1")){
        	// Each branch logs the same event id to both services, told apart by its label, and
        	// hands the detail screen the matching HOT_OR_NEW value.
        	MobclickAgent.onEvent(BoyChannelActivity.this, "Bookshop_Boy_Channel", "男生频道热门书籍点击");
        	StatService.onEvent(BoyChannelActivity.this, "BS_Boy_Channel", "男生频道热门书籍点击");
          intent.putExtra(BooksCategoryListActivity.HOT_OR_NEW, BooksCategoryListActivity.CATEGORY_HOT);
        //最新书籍
        }else if(sort.equals("2")){
        	MobclickAgent.onEvent(BoyChannelActivity.this, "Bookshop_Boy_Channel", "男生频道最新书籍点击");
        	StatService.onEvent(BoyChannelActivity.this, "BS_Boy_Channel", "男生频道最新书籍点击");
	    	intent.putExtra(BooksCategoryListActivity.HOT_OR_NEW, BooksCategoryListActivity.CATEGORY_NEW);
        }
        // Marks this channel as the detail screen's origin, rather than one of the category entry
        // values.
        intent.putExtra("come_from", "from_boy_channel");
		ActivityTools.startCustomActivity(intent, BoyChannelActivity.this);
	}

	/**
	 * Resets for an order switch. It shows progress, raises requestId, blocks load-more, scrolls
	 * to the top, clears the list and restarts at page 1. true selects hot ("1") and false selects
	 * newest ("2").
	 */
	private void setHotBooksSelectStatus(boolean yesOrNo) {
		progress.setVisibility(View.VISIBLE);
        isHotList = yesOrNo;
        isCleanData = true;
        requestId++;
        lvBooks.setPullLoadEnable(false);
        lvBooks.setSelection(0);
        isLoadMore = false;
        if(yesOrNo){
            sort = "1";
            cur_page = 1;
            bookInfos.clear();
            ivHotList.setImageResource(R.drawable.boy_channel_hot_down);
            ivNewList.setImageResource(R.drawable.boy_channel_new);
        }else{
            sort = "2";
            cur_page = 1;
            bookInfos.clear();
            ivHotList.setImageResource(R.drawable.boy_channel_hot);
            ivNewList.setImageResource(R.drawable.boy_channel_new_down);
        }
        // No adapter exists before the first successful reply.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onRefresh() {
		 
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; if the request fails, the handler steps it
		// back.
		isLoadMore = true;
        cur_page ++;
        obtainBooksData();
	}
}
