/*
 * A fragment that shows the children of a category passed in its arguments as a grid, and pages in
 * the documents of the selected child in a list below it. onCreateView binds the views, reads the
 * arguments and starts the first request. obtainServerData stamps each request with
 * networkSendCount, and the handler accepts only the newest reply. Accepted replies append to
 * netData, update the pull-to-load state and advance cur_page. Picking another child resets the
 * page, the list and the count, and the expand arrow switches the grid between its first six
 * children and all of them.
 */
package com.pelvetor.document.fragment;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.adapter.CategoryAdapter;
import com.pelvetor.bookshop.adapter.DocumentListAdapter;
import com.pelvetor.bookshop.model.Category;
import com.pelvetor.bookshop.model.Document;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.RefreshListViewListener;
import com.pelvetor.home.HomeNavigator;
import com.pelvetor.network.DataCallback;

import java.util.ArrayList;

public class DocumentCategorySubFragment extends DocumentBaseFragment implements View.OnClickListener,
View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RefreshListViewListener{
	public static final String CATEGORY_INFO = "category_info";
	public static final String SUBCATEGORY_POS = "subcategory_pos";
	private CategoryAdapter adapter;
	private Category  categoryData;
	/**
	 * The full child list taken from the argument Category; grid positions index into it directly.
	 */
	private ArrayList subCategorys = new ArrayList(); //二级分类列表
	/**
	 * Holds either a new list of the first six children or, when there are six or fewer or the
	 * grid is expanded, the same list object as subCategorys.
	 */
	private ArrayList currentSubCategorys = new ArrayList(); // 前六条或全部
	/**
	 * Gathers every page received for the current child; the list adapter is built on its
	 * documentsList, so that list is cleared in place and never replaced.
	 */
	NetworkBean netData = new NetworkBean();
	boolean isLoadMore = false;
	private int defaultCheckedPos;
	private String category_id;
	/**
	 * The page number sent with the next request; it advances only after a reply reports further
	 * pages.
	 */
	int cur_page;
	private boolean isExpanded = false;
	/**
	 * Counts requests sent; each request's message carries the count taken when it was sent, so
	 * replies from earlier requests are dropped.
	 */
	int networkSendCount = 0;
	private ImageView ivNetReload;
	private ImageView returnBack;
	private TextView centerTitle;
	private LinearLayout llNetStatus;
	private LinearLayout llMainContent;
	private NoScrollGridView gvSubCategory;
	private ImageView ivExpandArrow;
	RefreshListView lvDocumentList;
	DocumentListAdapter documentAdapter;
	private ImageView rightSearch;
	private LinearLayout progress;
	private ScrollView svTopArea;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_docuemnt_categorysub,
				container, false);
		// Must run before prepareForData, which writes to the title, the arrow and the grid that
		// this call finds.
		prepareForUI(view);
		svTopArea.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT));
		prepareForData();
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
		return view;
	}

	private void prepareForData() {
		Bundle bundle = getArguments();
		// Without a Category argument, category_id stays null and cur_page stays 0, yet the
		// request below is still sent.
		if (bundle != null && getArguments().getSerializable(CATEGORY_INFO) != null){
			categoryData = (Category) getArguments().getSerializable(CATEGORY_INFO);
			defaultCheckedPos = getArguments().getInt(SUBCATEGORY_POS);

			centerTitle.setText(categoryData.getTitle());// 一级标题
			subCategorys = categoryData.getChildren();
			for (int i = 0; i < subCategorys.size(); i++){
				((Category) subCategorys.get(i)).setChecked(false);
			}
			// With 9 children the grid gets a new list of children 0 to 5 and the arrow shows;
			// with 4, both fields share one list and the arrow is hidden.
			if (subCategorys.size() <= 6){
				currentSubCategorys = subCategorys;
				ivExpandArrow.setVisibility(View.GONE);
			}else{
				for (int i = 0; i < 6; i++) {
					currentSubCategorys.add(subCategorys.get(i));
				}
				ivExpandArrow.setVisibility(View.VISIBLE);
			}
			((Category) subCategorys.get(defaultCheckedPos)).setChecked(true);
			adapter = new CategoryAdapter(currentSubCategorys,context);
			gvSubCategory.setAdapter(adapter);
			cur_page = 1;
			category_id = ((Category) subCategorys.get(defaultCheckedPos)).getId();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.return_back:{
				HomeNavigator.getInstance().goBack();
				break;
			}
			case R.id.iv_netreload:{
				setNetStatus(NetStatus.NetLoading);
				obtainServerData();
				break;
			}
			// 展开
			case R.id.iv_expand_arrow:{
				// A fresh list is needed because currentSubCategorys may be subCategorys itself,
				// and adding the six items to it would grow the full list.
				currentSubCategorys = new ArrayList();
				if (!isExpanded){
					currentSubCategorys = subCategorys;
					isExpanded = true;
					ivExpandArrow.setImageResource(R.drawable.icon_collapse_cate);
					adapter = new CategoryAdapter(currentSubCategorys,context);
					gvSubCategory.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// The scroll area is capped at 600 pixels when the grid is at least that tall,
					// so the document list below stays visible.
					// The ScrollView measures its child with an unspecified height, so the grid is
					// measured the same way here.
					gvSubCategory.measure(
							View.MeasureSpec.makeMeasureSpec(gvSubCategory.getWidth(), View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					// For example, a grid measuring 840 pixels gets a 600-pixel scroll area, while
					// one measuring 420 pixels is left to wrap its content.
					if (gvSubCategory.getMeasuredHeight() >= 600) {
						svTopArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 600));
					}else{
						svTopArea.setLayoutParams(
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
										LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}else{
					// Only reached with more than six children, since the arrow is hidden
					// otherwise, so indexes 0 to 5 exist.
					for (int i = 0; i < 6; i++) {
						currentSubCategorys.add(subCategorys.get(i));
					}
					isExpanded = false;
					ivExpandArrow.setImageResource(R.drawable.icon_expand_cate);
					svTopArea.setLayoutParams(
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
									LinearLayout.LayoutParams.WRAP_CONTENT));
					adapter = new CategoryAdapter(currentSubCategorys,context);
					gvSubCategory.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			// 跳转到搜索页面
			case R.id.iv_search:{
				HomeNavigator.getInstance().showFragment(DocumentSearchFragment.class, null);
			}
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Marks the request so that a failure shows a toast and keeps the list, rather than
		// swapping to the error screen.
		isLoadMore = true;
		obtainServerData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		switch (parent.getId()) {
			case R.id.gv_subcategory:{
				// position indexes subCategorys directly, which holds because the grid always
				// shows a leading run of that list.
				for (int i = 0; i < subCategorys.size(); i ++){
					((Category) subCategorys.get(i)).setChecked(false);
				}
				((Category) subCategorys.get(position)).setChecked(true);
				adapter.notifyDataSetChanged();
				cur_page = 1;
				isLoadMore = false;
				category_id = ((Category) subCategorys.get(position)).getId();
				// documentAdapter stays null until the first successful reply; clearing the shared
				// list empties the view before the new child's first page arrives.
				if (documentAdapter != null){
					lvDocumentList.stopLoadMore();
					lvDocumentList.setPullLoadEnable(false);
					netData.documentsList.clear();
					documentAdapter.notifyDataSetChanged();
				}
				obtainServerData();
				// Shows the progress panel without hiding the main content, unlike
				// setNetStatus(NetLoading).
				progress.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.lv_document_list:{
				// the list has a header row, so positions are shifted by one
				Document documentInfo = (Document) netData.documentsList.get(position-1);
				previewDocument(documentInfo,"1","");
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the list go on handling every touch itself.
		return false;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// ignore replies to requests that have been superseded
			if (msg.arg1 == networkSendCount){
				switch (msg.what) {
					case 0:{
						// Success replies leave what at the default 0 from obtainMessage; only
						// onError sets it to 1.
						setNetStatus(DocumentBaseFragment.NetStatus.NetSuccess);
						NetworkBean dataBean = (NetworkBean) msg.obj;
						netData.documentsList.addAll(dataBean.documentsList);
						netData.pageInfo = dataBean.pageInfo;
						// For example, with totalPage 5 and currentPage 2 the list offers loading
						// more and cur_page becomes 3; with an empty list or the last page,
						// loading more is switched off.
						if (netData.documentsList.size() > 0 && 
								netData.pageInfo.getTotalPage() > netData.pageInfo.getCurrentPage()){
							lvDocumentList.setPullLoadEnable(true);
							cur_page ++ ;
						}else{
							lvDocumentList.setPullLoadEnable(false);
						}
						if (documentAdapter == null){
							documentAdapter = new DocumentListAdapter(netData.documentsList,context);
							lvDocumentList.setAdapter(documentAdapter);
						}else{
							lvDocumentList.stopLoadMore();
							documentAdapter.notifyDataSetChanged();
						}
						break;
					}
					case 1:{
						// A failed load-more keeps the shown documents and re-enables pulling so
						// the user can retry; a failed first page swaps to the reload screen
						// instead.
						if (isLoadMore){
							Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
							lvDocumentList.setPullLoadEnable(true);
							isLoadMore = false;
						}else{
							setNetStatus(NetStatus.NetError);
						}
						break;
					}
					default:
						break;
				}
			}
		}
	};

	/**
	 * 请求网络数据
	 */
	@SuppressWarnings("unchecked")
	private void obtainServerData() {
		// One Message is taken per request and stamped before sending; whichever callback fires
		// fills it in and sends it, so each request yields at most one message.
		final Message message = handler.obtainMessage();
		networkSendCount ++ ;
		message.arg1 = networkSendCount;
		netWork.requestDocumentList(
				new DataCallback() {
					@Override
					public void onFinish(PageInfo pageInfo, ArrayList documListDocuments) {
						NetworkBean dataBean = new NetworkBean();
						dataBean.documentsList = documListDocuments;
						dataBean.pageInfo = pageInfo;
						message.obj = dataBean;
						handler.sendMessage(message);
					}

					@Override
					public void onError(String error) {
						message.what = 1;
						handler.sendMessage(message);
					}
				}, "2",cur_page+"","",category_id,"",
				"","","","");
	}

	@SuppressLint("ClickableViewAccessibility") 
	private void prepareForUI(View view) {
		returnBack = (ImageButton) view.findViewById(R.id.return_back);
		centerTitle = (TextView) view.findViewById(R.id.title_text);
		rightSearch = (ImageButton) view.findViewById(R.id.iv_search);
		ivNetReload = (ImageView) view.findViewById(R.id.iv_netreload);
		llNetStatus = (LinearLayout) view.findViewById(R.id.ll_net_status);
		llMainContent = (LinearLayout) view.findViewById(R.id.ll_main_content);
		progress = (LinearLayout) view.findViewById(R.id.ll_net_progress);
		gvSubCategory = (NoScrollGridView) view.findViewById(R.id.gv_subcategory);
		ivExpandArrow = (ImageView) view.findViewById(R.id.iv_expand_arrow);
		lvDocumentList = (RefreshListView) view.findViewById(R.id.lv_document_list);
		svTopArea = (ScrollView) view.findViewById(R.id.sv_topArea);
		// Pull-to-refresh stays off, matching the empty onRefresh; only loading further pages at
		// the bottom is used.
		lvDocumentList.setPullRefreshEnable(false);
		lvDocumentList.setPullLoadEnable(true);
		lvDocumentList.setRefreshListViewListener(DocumentCategorySubFragment.this);
		lvDocumentList.setOnItemClickListener(DocumentCategorySubFragment.this);
		gvSubCategory.setOnItemClickListener(DocumentCategorySubFragment.this);
		returnBack.setOnClickListener(DocumentCategorySubFragment.this);
		rightSearch.setOnClickListener(DocumentCategorySubFragment.this);
		ivNetReload.setOnClickListener(DocumentCategorySubFragment.this);
		ivExpandArrow.setOnClickListener(DocumentCategorySubFragment.this);
		lvDocumentList.setOnScrollListener(DocumentCategorySubFragment.this);
		// The listener registered here is onTouch, which consumes nothing.
		lvDocumentList.setOnTouchListener(this);
	}


	@Override
	protected void setNetStatus(NetStatus status) {
		// Each state leaves exactly one of the progress, main content and error panels visible.
		switch (status) {
			case NetLoading:{
				progress.setVisibility(View.VISIBLE);
				llMainContent.setVisibility(View.INVISIBLE);
				llNetStatus.setVisibility(View.INVISIBLE);
				break;
			}
			case NetSuccess:{
				progress.setVisibility(View.INVISIBLE);
				llNetStatus.setVisibility(View.INVISIBLE);
				llMainContent.setVisibility(View.VISIBLE);
				break;
			}
			case NetError:{
				progress.setVisibility(View.INVISIBLE);
				llMainContent.setVisibility(View.INVISIBLE);
				llNetStatus.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Carries one reply's documents and page info from the callback to the handler, and as netData
	 * also the running total; the constructor gives a non-null list and PageInfo, so addAll works
	 * before any reply arrives.
	 */
	class NetworkBean{
		public ArrayList documentsList;
		public PageInfo pageInfo;
		NetworkBean(){
			documentsList = new ArrayList();
			pageInfo = new PageInfo();
		}
	}
}
