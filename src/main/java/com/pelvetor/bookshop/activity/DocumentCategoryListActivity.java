/*
 * Shows one document category: a grid of its subcategories on top and a paged list of documents
 * below. prepareForData reads the category from the launching intent, selects the first
 * subcategory and requests page one through BookStoreApi. The request callbacks post SUCCESS or
 * ERROR messages to the handler, which updates the views. Grid clicks reset paging and replace the
 * list, and load-more appends the next page. The fields cur_page, category_id, isCleanData and
 * isLoadMore are shared between the click and scroll callbacks that start requests and the handler
 * that consumes their results.
 */
package com.pelvetor.bookshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.DocumentListAdapter;
import com.pelvetor.bookshop.adapter.DocumentSubCategoryAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.commtools.ScrollViewHandler;
import com.pelvetor.bookshop.entity.DocumentCategory;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.bookstore.fragment.preview.PreViewActivityLand;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.model3.Category;
import app.model3.DocumentDetail;
import app.model3.PageInfo2;

public class DocumentCategoryListActivity extends BookshopBaseActivity implements View.OnClickListener, RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnTouchListener {
	
	/**
	 * Intent extra key; its value must be a Serializable DocumentCategory, because prepareForData
	 * casts it without a check.
	 */
	public static final String CATEGORY_INFO = "category_info";

	/**
	 * Values of Message.what that tell the handler which callback fired.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	private ImageView leftButton, rightButton;
	private TextView title;
	private Context mContext;
	private GridView gvSubCategory;
	private RefreshListView lvDocumentList;
	private ImageView ivExpandArrow;
	private ScrollView svTopArea;
	private ImageView ivNetReload;
	private LinearLayout llBaseNetStatus,llMainContent;
	/**
	 * One-based page number sent with each request; onLoadMore adds one, and a failed load-more
	 * takes it back.
	 */
	private int cur_page;
	private LinearLayout progress;
	/**
	 * Replaced by the page info of each successful response; the handler reads its total page
	 * count to decide whether loading more stays enabled.
	 */
	private PageInfo2 currentPageInfo = new PageInfo2();
	
	private DocumentCategory categoryData;
	private ArrayList<Category> subCategorys = new ArrayList<Category>();
	/**
	 * Subcategories shown in the grid; when there are six or fewer, or when the grid is expanded,
	 * this is the same list object as subCategorys, so checked flags set through either list show
	 * in both.
	 */
	private ArrayList<Category> currentSubCategorys = new ArrayList<Category>();
	private ArrayList<DocumentDetail> documentsList = new ArrayList<DocumentDetail>();
	private DocumentSubCategoryAdapter adapter;
	private DocumentListAdapter documentAdapter;
	private BookStoreApi netWorker;
	private String category_id;
	private boolean isCleanData = false;
	private boolean isLoadMore = false;
	private boolean isExpanded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_category_list);
		findViewById();
		// The top area starts at wrap-content height; the expand click may later cap it.
		svTopArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		prepareForData();
	}

	/**
	 * 挖掘前台穿过来的数据
	 */
	private void prepareForData() {
		// 获取分类标题以及数据
		categoryData = (DocumentCategory)getIntent().getExtras().getSerializable(CATEGORY_INFO);
		// Replaces the initial empty list; the code below calls get(0), so the category must carry
		// at least one subcategory.
		subCategorys = categoryData.getSub_category();
		title.setText(categoryData.getName());
		title.setTextColor(getResources().getColor(R.color.bookshop_black));
		
		netWorker = BookStoreApi.getInstance();
		mContext = DocumentCategoryListActivity.this;
		cur_page = 1;
		// A state of 0 shows the reload panel and sends no request, so category_id stays null,
		// which the reload click uses to rerun this whole setup.
		if (CloudTools.getNetWorkState(this) == 0) {
			progress.setVisibility(View.INVISIBLE);
			llMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			// The first subcategory is loaded by default, matching the checked flag set on it
			// further down.
			category_id = subCategorys.get(0).getCategory_id();
			obtainDocumentListData();
			//如果分类个数小于等于6个，则显示所有分类
			if(subCategorys.size()<=6){
				currentSubCategorys = subCategorys;
				ivExpandArrow.setVisibility(View.GONE);
			}else{//否则显示前6个分类
				for(int i=0; i<6; i++){
					currentSubCategorys.add(subCategorys.get(i));
				}
				ivExpandArrow.setVisibility(View.VISIBLE);
			}
			
			currentSubCategorys.get(0).setIschecked(true);
			adapter = new DocumentSubCategoryAdapter(currentSubCategorys, mContext);
			gvSubCategory.setAdapter(adapter);
			ScrollViewHandler.handleVerticalGridview(gvSubCategory,3);
		}
	}

	/**
	 * 初始化布局文件中的组件
	 */
	private void findViewById() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		rightButton = (ImageView) findViewById(R.id.iv_rightButton);
		title = (TextView) findViewById(R.id.tv_title);
		gvSubCategory = (GridView) findViewById(R.id.gv_sub_category);
		ivExpandArrow = (ImageView) findViewById(R.id.iv_expand_arrow);
		lvDocumentList = (RefreshListView) findViewById(R.id.lv_document_list);
		ivNetReload = (ImageView) findViewById(R.id.iv_base_status_reload);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		llMainContent =(LinearLayout) findViewById(R.id.ll_main_content);
		progress = (LinearLayout) findViewById(R.id.progress);
		svTopArea = (ScrollView) findViewById(R.id.sv_top_grid_area);
		lvDocumentList.setPullRefreshEnable(false);
		lvDocumentList.setPullLoadEnable(true);
		lvDocumentList.setRefreshListViewListener(this);
		lvDocumentList.setOnItemClickListener(this);
		gvSubCategory.setOnItemClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		ivNetReload.setOnClickListener(this);
		ivExpandArrow.setOnClickListener(this);
		lvDocumentList.setOnScrollListener(this);
		lvDocumentList.setOnTouchListener(this);
	}
	
	/**
	 * 获取指定类型分类下的列表数据
	 */
	private void obtainDocumentListData(){
		// The message is taken before the request starts and is filled in by whichever callback
		// fires.
		final Message message = handler.obtainMessage();
		// The current page, as a string, and the selected category id are sent with the request;
		// the remaining arguments are passed as they stand.
		netWorker.getDocumentList(new Callback2.YListCallback() {
			
			@Override
			public void onFinish(PageInfo2 pageInfo,
					ArrayList<DocumentDetail> list) {
				// Page info is stored before the message is sent, so the handler reads the totals
				// of this response.
				currentPageInfo = pageInfo;
				message.obj = list;
				message.what = SUCCESS;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String error) {
				message.what = ERROR;
				handler.sendMessage(message);
			}
		}, "2", cur_page + "", "", category_id, "", "", "", "", "", 1);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(this);
			break;
		case R.id.iv_rightButton:
			Intent intent = new Intent(mContext,QuickSearchActivity.class);
			startActivity(intent);
			break;
		//重新获取列表的对应事件
		case R.id.iv_base_status_reload:
			// A null id means setup stopped at the no-network branch, so the grid and adapter were
			// never built and must be set up now.
			if (category_id == null) {
				prepareForData();
				break;
			}
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainDocumentListData();
			break;
		//list图标查看全部功能
		case R.id.iv_expand_arrow:
			// Expanding swaps in the full list, and collapsing refills this new list with the
			// first six; collapsing can only happen after expanding, which needs the arrow, so the
			// list always has more than six entries here.
			currentSubCategorys = new ArrayList<Category>();
			if(!isExpanded){
				currentSubCategorys = subCategorys;
				isExpanded = true;
				ivExpandArrow.setImageResource(R.drawable.arrow_lookall_up);
				adapter = new DocumentSubCategoryAdapter(currentSubCategorys, mContext);
				gvSubCategory.setAdapter(adapter);
				ScrollViewHandler.handleVerticalGridview(gvSubCategory,3);
				adapter.notifyDataSetChanged();
				
				// If the expanded grid is, say, 750 pixels tall, the scroll area is capped at 600
				// so the document list keeps room below it; a 400-pixel grid keeps wrap-content.
				if(gvSubCategory.getLayoutParams().height>=600){
					svTopArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							600));
				}else{
					svTopArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				
			}else{
				for(int i=0; i<6; i++){
					currentSubCategorys.add(subCategorys.get(i));
				}
				isExpanded = false;
				ivExpandArrow.setImageResource(R.drawable.arrow_lookall_down);
				svTopArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				adapter = new DocumentSubCategoryAdapter(currentSubCategorys, mContext);
				gvSubCategory.setAdapter(adapter);
				ScrollViewHandler.handleVerticalGridview(gvSubCategory,3);
				adapter.notifyDataSetChanged();
			}
			
			// Scrolls the document list back to its top after the grid changes size.
			lvDocumentList.setSelection(0);
			break;
		default:
			break;
		}
	}


	/**
	 * Created on the thread that builds the activity, so handleMessage runs there whatever thread
	 * the request callbacks use, which keeps the view updates on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				llMainContent.setVisibility(View.VISIBLE);
				progress.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.INVISIBLE);
				
				// Only the first response after a subcategory switch clears the old documents;
				// later pages append.
				if(isCleanData){
					documentsList.clear();
					isCleanData = false;
				}
				documentsList.addAll((ArrayList<DocumentDetail>)msg.obj);
				if(documentsList.size()>0){
					lvDocumentList.setVisibility(View.VISIBLE);
				}else{
					lvDocumentList.setVisibility(View.INVISIBLE);
				}
				// With 3 total pages and cur_page at 3, loading more is disabled; at page 2 it
				// stays enabled.
				if (currentPageInfo.getTotalPages() == 1
						|| cur_page >= currentPageInfo.getTotalPages()) {
					lvDocumentList.setPullLoadEnable(false);
				} else {
					lvDocumentList.setPullLoadEnable(true);
				}
				// The adapter is built once around documentsList, so later changes to that list
				// only need a notify.
				if (documentAdapter == null) {
					documentAdapter = new DocumentListAdapter(documentsList,
							mContext);
					lvDocumentList.setAdapter(documentAdapter);
				} else {
					documentAdapter.notifyDataSetChanged();
				}
				// An initial or category load jumps to the top, while load-more keeps the scroll
				// position.
				if(!isLoadMore){
					lvDocumentList.setSelection(0);
				}
				isLoadMore = false;
				break;
			case ERROR:
				// A failed page append keeps the documents already shown, and rolls cur_page back
				// so the next attempt asks for the same page again.
				if(isLoadMore){
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
					cur_page--;
					lvDocumentList.setPullLoadEnable(true);
					isLoadMore = false;
				}else{
					progress.setVisibility(View.INVISIBLE);
					llMainContent.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Left empty because pull-to-refresh is disabled in findViewById.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		cur_page++;
		isLoadMore = true;
		obtainDocumentListData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.gv_sub_category:
			cur_page = 1;
			//将当前点击的标记设为true，以便刷新
			category_id = subCategorys.get(position).getCategory_id();
			for(int i=0; i<subCategorys.size(); i++){
				subCategorys.get(i).setIschecked(false);
			}
			subCategorys.get(position).setIschecked(true);
			// The grid adapter holds the same Category objects, so notifying it redraws the new
			// checked state.
			adapter.notifyDataSetChanged();
			obtainDocumentListData();
			progress.setVisibility(View.VISIBLE);
			// Set after the request is issued; this still takes effect first, because the handler
			// runs the reply only after this click handler has returned on the same thread.
			isCleanData = true;
			break;
				
		case R.id.lv_document_list:
			previewDocument(documentsList.get(position-1));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 预览书
	 */
	public void previewDocument(DocumentDetail bsDocument){
		Intent intent = new Intent();
		// An application-wide flag chooses the landscape or portrait preview screen.
		if(DocinApplication.getInstance().isPreviewOrientationIsLandscapeState()){
			intent.setClass(mContext, PreViewActivityLand.class);
		}else{
			intent.setClass(mContext, PreViewActivity.class);
		}
		intent.putExtra("DOCUMENT_ID", bsDocument.document_id);
		MM.sysout("test", "bsDocument.invoice_id: "+ bsDocument.invoice_id);
		intent.putExtra("invoiceId",bsDocument.invoice_id);
		// The page count arrives as a string; a non-numeric value makes parseInt throw
		// NumberFormatException and the preview never starts.
		intent.putExtra("totlePage", Integer.parseInt(bsDocument.page));
		intent.putExtra("title", bsDocument.title);
		intent.putExtra("current_document", bsDocument);
		ActivityTools.startCustomActivity(intent, this);
	}

	/**
	 * Scroll callbacks are registered but do nothing; paging is driven by onLoadMore instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Returning false leaves the touch unconsumed, so the list still handles scrolling and item
	 * clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
}
