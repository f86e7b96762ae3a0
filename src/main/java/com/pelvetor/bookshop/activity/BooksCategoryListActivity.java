/*
 * Shows a paged list of books for one category, named by the launching intent, with toggle buttons
 * for hot and newest order. obtainBooksData requests the page in cur_page, and the handler applies
 * each reply on the activity's thread, appending to bookInfos and enabling load-more while pages
 * remain. setHotBooksSelectStatus resets paging and raises requestId, so replies to earlier
 * requests are dropped; onLoadMore advances the page. Tapping a book logs analytics events keyed
 * by entry channel and order, then opens BookDetailActivity with that order and the category name.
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

public class BooksCategoryListActivity extends BookshopBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, RefreshListView.RefreshListViewListener  {

    private ImageView leftButton;
    private TextView title;
    private ImageView rightButton;
    private ImageView ivHotList;
    private ImageView ivNewList;
    private LinearLayout progress;
    private LinearLayout llBaseNetStatus;
    private RefreshListView lvBooks;
    private ImageView ivNetStatusReload;

    /**
     * Values for Message.what; the handler's switch uses them to tell a loaded page from a failed
     * request.
     */
    private final int SUCCESS = 1;
    private final int ERROR = 2;
	
    private BookDocumentListAdapter adapter;
    private ArrayList<BookDocumentInfo> bookInfos;
    private PageInfo currentPageInfo;
    private BSNetWoker netWorker;
    private String functionType = "source_booklist";
    private int cur_page;//记录当前加载到第几页
    private String category_id="";

    private boolean isHotList;//判断是否是热门通栏
    private boolean isCleanData;//点击热门和最新按钮时候，清除之前数据
    /**
     * Stamp of the current request. It is copied into each Message's arg1 and raised by
     * setHotBooksSelectStatus, so any reply sent before the last switch fails the handler's check
     * and is ignored.
     */
    private int requestId;
    private boolean isLoadMore;//当点击加载更多时候，弹出错误提示信息
    /**
     * Order sent to the server: in this screen "2" marks hot and "1" marks newest, as set in
     * setHotBooksSelectStatus and read back in onItemClick.
     */
    private String sort;
    private String categoryName = "";
    
    //标识从哪儿进入到书籍类别的,如果是从男生，女生，其他入口进来的，就用来性统计
    public static final String COME_FROM_CHANNEL = "come_from_channel";
    public static final String BOY_CATEGORY = "boy_category";
    public static final String GRIL_CATEGORY = "girl_category";
    public static final String OTHER_CATEGORY = "other_category";
    /**
     * Static, so it holds the value from the most recently created instance. prepareForData turns
     * a missing extra into an empty string, so the equals checks in onItemClick never see null.
     */
    public static String comeFromChannel = "";
    
    //标识书籍类别id 和进入路径
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";
    //标识书籍详情之间进出时候热门和最新排序是根据点击热门还是最新进入不同书籍详情
    public static final String HOT_OR_NEW = "hot_or_new";
    public static final String CATEGORY_HOT = "category_hot";
    public static final String CATEGORY_NEW = "category_new";
    
	/**
	 * Created on the activity's thread, so handleMessage runs there whatever thread the network
	 * callback uses, which lets it touch the views.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // Drop replies whose stamp is stale. After a switch from hot to new, a late hot page
            // would otherwise be mixed into the new list.
            if (msg.arg1 != requestId) {
                return;
            }
            switch (msg.what) {
                case SUCCESS:
                	progress.setVisibility(View.INVISIBLE);
                	llBaseNetStatus.setVisibility(View.INVISIBLE);
                    // The first successful reply after a toggle replaces the list instead of
                    // appending to it.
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

                    // The callback set currentPageInfo before sending the message. Example: with 3
                    // total pages, loading page 3 gives cur_page 3 >= 3, so load-more turns off; a
                    // total of 0 or 1 also turns it off.
                    if(currentPageInfo.getTotal_pages()==1 || (cur_page >= currentPageInfo.getTotal_pages())){
                        lvBooks.setPullLoadEnable(false);
                    }else{
                        lvBooks.setPullLoadEnable(true);
                    }
                	
					// The adapter is built on the first successful reply; later replies only
					// refresh it and close the load-more footer.
					if (adapter == null) {
						adapter = new BookDocumentListAdapter(bookInfos, BooksCategoryListActivity.this);
						lvBooks.setAdapter(adapter);
					} else {
						lvBooks.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
					break;
				case ERROR:
					// A failed load-more keeps the shown list and steps cur_page back, so the next
					// pull asks for the same page again: for example, 2 went to 3, failed, and
					// returns to 2.
					if (isLoadMore) {
                        isLoadMore = false;
                        cur_page--;
                        Toast.makeText(BooksCategoryListActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
                                .show();
                        lvBooks.setPullLoadEnable(true);
                    }else{
                    	// A failed first page or toggle hides the list and shows the retry panel.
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
		setContentView(R.layout.activity_books_category_list);
		// prepareForData must run first, because prepareForUi calls setHotBooksSelectStatus, which
		// clears bookInfos, and may start a request that reads category_id.
		prepareForData();
		prepareForUi();
	}

	private void prepareForData() {
        // The launching intent must carry extras, since getExtras() returns null without them. A
        // missing id or name key reads as null.
        category_id = getIntent().getExtras().getString(CATEGORY_ID);
        categoryName = getIntent().getExtras().getString(CATEGORY_NAME);
        //标识从哪儿进入到书籍类别的
        comeFromChannel = getIntent().getExtras().getString(COME_FROM_CHANNEL); 
        if(comeFromChannel == null){
        	comeFromChannel = "";
        }
        
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		bookInfos = new ArrayList<BookDocumentInfo>();
		currentPageInfo = new PageInfo();
		cur_page = 1;
        sort = "2";
		isLoadMore = false;
	}

	private void prepareForUi() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);
		rightButton = (ImageView) findViewById(R.id.iv_rightButton);
		ivHotList = (ImageView) findViewById(R.id.iv_hot_list);
        ivNewList = (ImageView) findViewById(R.id.iv_new_list);
        progress = (LinearLayout) findViewById(R.id.progress);
        lvBooks = (RefreshListView) findViewById(R.id.lv_category_list);
        llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
        ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);
        
        // Pull-down refresh is off, leaving only load-more paging through onLoadMore.
        lvBooks.setPullRefreshEnable(false);
        lvBooks.setPullLoadEnable(true);
        lvBooks.setRefreshListViewListener(this);
        lvBooks.setOnItemClickListener(this);
        
        title.setText(categoryName);
        title.setTextColor(getResources().getColor(R.color.bookshop_black));
        // Selecting hot before the first request also raises requestId to the stamp that request
        // will carry.
        setHotBooksSelectStatus(true);
        
        // Network state 0 skips the request and shows the retry panel. Otherwise the list stays
        // hidden, with the progress view shown by setHotBooksSelectStatus, until the reply
        // arrives.
        if(CloudTools.getNetWorkState(BooksCategoryListActivity.this) == 0){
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
		// One Message per request, stamped now with the current requestId. Whichever callback
		// fires fills in what and obj and sends it, so a toggle between request and reply makes it
		// stale.
		final Message message = handler.obtainMessage();
		message.arg1 = requestId;
		netWorker.getBookshopBookDocumentList(new BSNetWokerListener.GetBookshopBookDocumentListListener() {
					@Override
					public void onFinish(PageInfo pageInfo, ArrayList<BookDocumentInfo> booksDocuments) {
						// Stored before sending, so the handler's page check sees this reply's
						// totals.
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
				}, functionType, "2", cur_page, sort, "", "", category_id);
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
         case R.id.iv_hot_list:
             // A tap on the order already shown does nothing. Otherwise state is reset and page 1
             // is loaded in the new order.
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
             ActivityTools.finishCustomActivity(BooksCategoryListActivity.this);
             break;
         case R.id.iv_rightButton:
             startActivity(new Intent(BooksCategoryListActivity.this, QuickSearchActivity.class));
             break;
         case R.id.iv_base_status_reload:
        	 // Retry from the network panel asks again for the current page, with the current
        	 // stamp.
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
		Intent intent = new Intent(BooksCategoryListActivity.this, BookDetailActivity.class);
		// Position is one ahead of the bookInfos index: position 1 opens bookInfos index 0.
		intent.putExtra("book_id", bookInfos.get(position-1).getBook().getBook_id());
		// Events go to both analytics services, keyed first by entry channel and then by order. An
		// empty or unknown channel sends no event and no come_from extra.
		if(comeFromChannel.equals(BOY_CATEGORY)){
        	MobclickAgent.onEvent(BooksCategoryListActivity.this, "Bookshop_Category_Boypart_AllClick", categoryName);
        	StatService.onEvent(BooksCategoryListActivity.this, "BS_CT_Boypart_AC", categoryName);
		    intent.putExtra("come_from", BOY_CATEGORY);
        	if(sort.equals("2")){
        		MobclickAgent.onEvent(BooksCategoryListActivity.this, "Bookshop_Category_Boypart_AllClick_Hot", categoryName);
        		StatService.onEvent(BooksCategoryListActivity.this, "BS_CT_Boypart_AC_Hot", categoryName);
        	}else if(sort.equals("1")){
        		MobclickAgent.onEvent(BooksCategoryListActivity.this, "Bookshop_Category_Boypart_AllClick_New", categoryName);
        		StatService.onEvent(BooksCategoryListActivity.this, "BS_CT_Boypart_AC_New", categoryName);
        	}
        }else if(comeFromChannel.equals(GRIL_CATEGORY)){
        	MobclickAgent.onEvent(BooksCategoryListActivity.this, "Bookshop_Category_Girlpart_AllClick", categoryName);
        	StatService.onEvent(BooksCategoryListActivity.this, "BS_CT_Girlpart_AC", categoryName);
		    intent.putExtra("come_from", GRIL_CATEGORY);
        	if(sort.equals("2")){
	    		MobclickAgent.onEvent(BooksCategoryListActivity.this, "Bookshop_Category_Girlpart_AllClick_Hot", categoryName);
        		StatService.onEvent(BooksCategoryListActivity.this, "BS_CT_Girlpart_AC_Hot", categoryName);
	    	}else if(sort.equals("1")){
	    		MobclickAgent.onEvent(BooksCategoryListActivity.this, "Bookshop_Category_Girlpart_AllClick_New", categoryName);
	    		StatService.onEvent(BooksCategoryListActivity.this, "BS_CT_Girlpart_AC_New", categoryName);
	    	}
        }else if(comeFromChannel.equals(OTHER_CATEGORY)){
        	MobclickAgent.onEvent(BooksCategoryListActivity.this, "Bookshop_Category_Otherpart_AllClick", categoryName);
        	StatService.onEvent(BooksCategoryListActivity.this, "BS_CT_Otherpart_AC", categoryName);
		    intent.putExtra("come_from", OTHER_CATEGORY);
        	if(sort.equals("2")){
	    		MobclickAgent.onEvent(BooksCategoryListActivity.this, "Bookshop_Category_Otherpart_AllClick_Hot", categoryName);
        		StatService.onEvent(BooksCategoryListActivity.this, "BS_CT_Otherpart_AC_Hot", categoryName);
	    	}else if(sort.equals("1")){
	    		MobclickAgent.onEvent(BooksCategoryListActivity.this, "Bookshop_Category_Otherpart_AllClick_New", categoryName);
	    		StatService.onEvent(BooksCategoryListActivity.this, "BS_CT_Otherpart_AC_New", categoryName);
	    	}
        }
		// The detail screen gets the order the list was using, as CATEGORY_HOT or CATEGORY_NEW.
		if(sort.equals("2")){
			intent.putExtra(HOT_OR_NEW, CATEGORY_HOT);
        }else if(sort.equals("1")){
        	intent.putExtra(HOT_OR_NEW, CATEGORY_NEW);
        }
        intent.putExtra(CATEGORY_NAME, categoryName);
		ActivityTools.startCustomActivity(intent, BooksCategoryListActivity.this);
	}

	/**
	 * Resets paging for an order switch. It shows progress, raises requestId so pending replies
	 * are dropped, blocks load-more until a reply arrives, scrolls to the top and clears the list.
	 * true picks hot ("2") and false picks newest ("1"), with matching button images.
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
            sort = "2";
            cur_page = 1;
            bookInfos.clear();
            ivHotList.setImageResource(R.drawable.category_hot_down);
            ivNewList.setImageResource(R.drawable.category_new);
        }else{
            sort = "1";
            cur_page = 1;
            bookInfos.clear();
            ivHotList.setImageResource(R.drawable.category_hot);
            ivNewList.setImageResource(R.drawable.category_new_down);
        }
        // Refreshing makes the cleared list disappear at once; before the first reply there is no
        // adapter yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onRefresh() {
		 
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before it is requested; the handler's ERROR branch undoes this if
		// the request fails.
		isLoadMore = true;
        cur_page ++;
        obtainBooksData();
	}
	
}
