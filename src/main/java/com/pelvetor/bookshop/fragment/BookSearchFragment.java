/*
 * Runs the bookshop search screen: a search box, a flow of server-recommended keyword tags with a
 * refresh button, and a hot-search list that switches between printed books and original works.
 * onCreateView binds the views and picks the starting tab, which fires onCheckedChanged and may
 * fetch that tab's hot list, then shows the loading panel and requests keywords. Each network
 * callback fills a Message obtained before its request, stamped in arg1 with a freshly incremented
 * counter, and sends it to the handler, which drops any reply whose stamp is no longer the latest.
 * Every search, typed or from a tag, goes through executeSearchOperate, which records history and
 * opens the results fragment.
 */
package com.pelvetor.bookshop.fragment;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.util.SearchHistory;
import app.model3.BookInfo;
import app.model3.DocumentDetail;
import app.model3.KeywordBlock;

import app.statistics.AnalyticsEvents;
import app.statistics.StatsConfig;
import app.vip.VipConstants;

import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.adapter.BookSearchHotSearchListAdapter;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.bookshop.view.NoScrollListView;
import com.pelvetor.bookshop.view.SearchViewGroup;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.reader.base.widget.FlowLayout;
import com.pelvetor.reader.base.widget.TagView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import util.ToastUtil;

/**
 * 书城搜索页面
 * 
 * 代码修改时要注意：
 * 
 * 使用boolean isFirstEnter；判断是否是第一次进入搜索页面，以此来控制初始化的网络请求
 *         在此类中，keywordCountTag;hotSearchCountTag初始化都为0，因为这是两个判断标志，用于响应网络
 *         请求的回调。
 */
public class BookSearchFragment extends BookshopBaseFragment implements View.OnClickListener ,
															CompoundButton.OnCheckedChangeListener ,AdapterView.OnItemClickListener{
	private LinearLayout progress;
	private LinearLayout llNetStatus;
	private ImageView ivNetReload;
	private ScrollView svMainContent;
	private SearchViewGroup searchGroup;
	private FlowLayout customKeywordLayout;

	//刷新按钮相关控件
	private RelativeLayout rlChangeNext;
	private ImageView ivChangeNext;
	//原创和图书切换checker按钮布局
	private RadioGroup rgCheckerSelector;
	//原创和图书切换checker按钮
	private RadioButton rbCheckerBook,rbCheckerOriginal;
	//大家热搜
	private NoScrollListView lvHotSearchList;
	
	//换一批按钮的旋转动画
	private RotateAnimation rotateAnimation;
	/**
	 * Latest accepted recommended keywords; replaced wholesale by each accepted reply and read by
	 * index when a tag is clicked.
	 */
	private ArrayList<KeywordBlock> keyWords;

	//图书 orgianl 页面切换时候相关参数
	public enum PopularSearchType {
		/** 热搜图书*/
		HOTBOOK,
		/** 热搜原创*/
		ORIGINAL
	}
	/** 对于图书和原创的选择标签 */
	private PopularSearchType popularSearchType;
	//热门原创和图书合装
	private HotSearchData hotSearchData;
	
	/**
	 * True until the first accepted keyword reply; while set, a keyword failure shows the error
	 * panel, and the first success also opens the keyboard.
	 */
	private boolean isFirstEnter;
	
	/**
	 * Set to "2" here and passed unchanged to each keyword request.
	 */
	private String recommKeywordType;
	 
	/**
	 * 键盘管理器，用于管理键盘事件的
	 */
	private InputMethodManager inputManager;
	public BookSearchFragment() {
		// HotSearchData starts with two empty lists, so onCheckedChanged can treat size 0 as not
		// loaded yet.
		hotSearchData=new HotSearchData();
		isFirstEnter=true;
		keyWords=new ArrayList<KeywordBlock>();
		recommKeywordType="2";

	}
	/**
	 * 封装哦
	 * @param view
	 */
	private void initView(View view) {
		svMainContent=(ScrollView) view.findViewById(R.id.book_search_main_layout);
		
		progress=(LinearLayout) view.findViewById(R.id.ll_net_loading_progress);
		llNetStatus=(LinearLayout) view.findViewById(R.id.ll_net_failure_fresh);
		ivNetReload=(ImageView) view.findViewById(R.id.iv_network_reload);
		
		searchGroup=(SearchViewGroup) view.findViewById(R.id.book_search_include_title);
		
		customKeywordLayout=(FlowLayout) view.findViewById(R.id.book_search_flow_layout);
		rlChangeNext=(RelativeLayout) view.findViewById(R.id.book_search_change_next);
		ivChangeNext=(ImageView) view.findViewById(R.id.iv_book_search_change_next);
		rgCheckerSelector=(RadioGroup) view.findViewById(R.id.book_search_hotsearch_radio_group);
		rbCheckerBook=(RadioButton) view.findViewById(R.id.rb_book_search_hotsearch_book);
		rbCheckerOriginal=(RadioButton) view.findViewById(R.id.rb_book_search_hotsearch_original);
		lvHotSearchList=(NoScrollListView) view.findViewById(R.id.lv_book_search_ranking);
		ivNetReload.setOnClickListener(this);
		rlChangeNext.setOnClickListener(this);
		rbCheckerBook.setOnCheckedChangeListener(this);
		rbCheckerOriginal.setOnCheckedChangeListener(this);
		lvHotSearchList.setOnItemClickListener(this);
		// Both the keyboard search action and the right button lead to a search; the right button
		// reads the box text itself and passes true.
		searchGroup.setSearchGroupListener(new SearchViewGroup.SearchGroupListener() {
			
			@Override
			public void doSearch(String searchWord,boolean isLocal) {
				executeSearchOperate(searchWord,isLocal);
			}
			
			@Override
			public void doRightBtnClick(View rightView) {
				executeSearchOperate(searchGroup.getSearchText(),true);
			}
			
			@Override
			public void doLeftBtnClick(View leftView) {
				// Hides the keyboard only when it is active and some view holds focus, since the
				// window token is taken from that focused view.
				if(inputManager.isActive()&&getActivity().getCurrentFocus()!=null){
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Entry from the VIP area goes back through app.navigation's goBack; otherwise the
				// home FragmentNavigator pops this fragment.
				if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)){
					app.navigation.FragmentNavigator.goBack(context);
				}else{
					FragmentNavigator.getInstance().popFragment();
				}
			}
		});
		
	}
	/** 搜索分发哦 */
	@SuppressWarnings("deprecation")
	private void executeSearchOperate(String searchWord ,boolean isLocal){

		// The isLocal flag is copied into the global StatsConfig.enabled before anything else, so
		// it is set even when the query turns out empty: typed searches pass true, keyword tags
		// pass false.
		StatsConfig.enabled=isLocal;
		//书城搜索量
		AnalyticsEvents.onEvent(context, "L_Bookshop_Search", "书城搜索量");
		
		// Empty or null text only shows a toast; nothing is recorded and no results screen opens.
		if(TextUtils.isEmpty(searchWord)){
			ToastUtil.show("搜索内容为空");
		}else{
			// History is saved with the search box's current type before navigating away.
			SearchHistory.addHistory(context, searchWord, searchGroup.getSearchType());

			//通知搜索页面对关键词进行操作，然后跳转到搜索结果页面
			//收键盘操作,在用户点击按钮键时候
			if(inputManager.isActive()&&getActivity().getCurrentFocus()!=null){
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The results fragment receives the query under "search_keyword"; which navigator
			// opens it follows the same VIP-area check as the back button.
			Bundle bundle=new Bundle();
			bundle.putString("search_keyword", searchWord);
			if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
				app.navigation.FragmentNavigator.addFragment(context, BookSearchBooklistFragment.class.getName(), bundle);
			} else {
				FragmentNavigator.getInstance().openFragment(BookSearchBooklistFragment.class, bundle);
			}
		}
	}
	
	/**
	 * 填充大家热搜的数据显示
	 */
	private void fillHotsearchData(){
		// Puts a fresh adapter on the list for the selected tab's cached books; popularSearchType
		// must already be set by onCheckedChanged, because switching on a null enum throws.
		switch(popularSearchType){
		case HOTBOOK:
			lvHotSearchList.setAdapter(new BookSearchHotSearchListAdapter(hotSearchData.getHotBooks(),context));
			break;
		case ORIGINAL:
			lvHotSearchList.setAdapter(new BookSearchHotSearchListAdapter(hotSearchData.getOriginalBooks(), context));
			break;
		}
	}
	
	/** 对手动刷新的tag进行计数 */
	private int keywordCountTag=0;
	/**
	 * Handles replies on the looper of the thread that created the fragment. Codes: 2 keyword
	 * success, 3 hot-search success, 4 keyword failure, 5 hot-search failure. For example, after
	 * two quick refresh taps keywordCountTag is 2, so a late reply stamped 1 is dropped.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 2:
				if(msg.arg1==keywordCountTag){
					// Only an accepted keyword reply reveals the main content; hot-search replies
					// never change the panel state.
					setNetStatus(NetStatus.NetSuccess);
					keyWords=(ArrayList<KeywordBlock>) msg.obj;
					fillKeywordData();
					//说明是第一次进入这个页面，调用系统的软件盘
					if(isFirstEnter){
						showInputMethod();
					}
					// Cleared after the first accepted reply, so later refreshes neither reopen
					// the keyboard nor show the error panel when they fail.
					isFirstEnter=false;
				}
				break;
			case 3:
				if(msg.arg1==hotSearchCountTag){
					// Only the list for the tab selected when the reply is handled goes into the
					// cache; the reply's other list is discarded.
					HotSearchData tempHotsearchData=(HotSearchData) msg.obj;
					//刷新数据显示
					switch(popularSearchType){
					case HOTBOOK:
						hotSearchData.setHotBooks(tempHotsearchData.getHotBooks());
						break;
					case ORIGINAL:
						hotSearchData.setOriginalBooks(tempHotsearchData.getOriginalBooks());
						break;
					}
					fillHotsearchData();
				}
				break;
			case 4:
				// Keyword failures ignore the stamp and only matter before the first success;
				// after that the old tags stay on screen.
				if(isFirstEnter)
				setNetStatus(NetStatus.NetError);
				break;
			// A hot-search failure for the newest request shows the error screen, whose reload
			// refetches both the keywords and the current tab's hot search.
			case 5:
				if(msg.arg1==hotSearchCountTag)
				setNetStatus(NetStatus.NetError);
				break;
			}
		}
	};
	
	/**
	 * Waits 500 ms, through the same handler, before focusing the editor and toggling the
	 * keyboard.
	 */
	private void showInputMethod(){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				searchGroup.requestEditorFocus();
				inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
		}, 500);
	}
	
	private void initData(){
		// A full turn about the icon's own centre (pivots 0.5, 0.5), linear over 500 ms, replayed
		// on each refresh tap.
		rotateAnimation=new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator( new LinearInterpolator()); 
		rotateAnimation.setDuration(500);
		// Must be set before any search or back press, because those paths call inputManager
		// without a null check.
		inputManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void fillKeywordData(){		
		// Clears the old tags first, so a refresh replaces the tags instead of appending to them.
		customKeywordLayout.removeAllViews();
		for(int i=0;i<keyWords.size();i++){
			final TagView tagView=(TagView) LayoutInflater.from(context).inflate(R.layout.book_search_tagview_layout, customKeywordLayout,false);
			tagView.setText(keyWords.get(i).getText());
			int tagColor=Color.parseColor("#c1a8d9");
			// A server colour without a leading "#" gets one, e.g. "ff6600" becomes "#ff6600"; a
			// value Color.parseColor rejects is logged and the default colour stays.
			if(!TextUtils.isEmpty(keyWords.get(i).getColor())){
				try {
					tagColor=Color.parseColor(keyWords.get(i).getColor().startsWith("#")?keyWords.get(i).getColor():"#"+keyWords.get(i).getColor());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			tagView.setBackgroundColor(tagColor);
			// The tag stores its index, and the click handler looks it up in the current keyWords
			// list; the two match because each replacement of that list rebuilds these tags.
			tagView.setTag(i);
			tagView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsEvents.onEvent(context,"L_Bookshop_Search", "关键字点击");					
					executeSearchOperate(keyWords.get((Integer) tagView.getTag()).getText() ,false);
				}
			});
			customKeywordLayout.addView(tagView);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView=inflater.inflate(R.layout.book_search_fragment_layout, container, false);
		initView(fragmentView);
		initData();
		// setChecked fires onCheckedChanged, which sets popularSearchType and loads that tab; the
		// second RadioGroup child is chosen when either static flag of BookshopMainFragment is
		// set, the first otherwise.
		if(BookshopMainFragment.originalPageSelected){
			//进入原创区切换到原创状态
			((RadioButton)rgCheckerSelector.getChildAt(1)).setChecked(true);
		}else if(BookshopMainFragment.pendingSelection){
			((RadioButton)rgCheckerSelector.getChildAt(1)).setChecked(true);
		}else{
			((RadioButton)rgCheckerSelector.getChildAt(0)).setChecked(true);
		}
		//启动服务进行初始化
		setNetStatus(NetStatus.NetLoading);
		// Only keywords are requested here; the hot list was already requested, if its cache was
		// empty, by the tab selection above.
		obtainRecommendKeyword();		
		AnalyticsEvents.onEvent(context,"L_Bookshop_Search", "书城搜索页面载入");
		return fragmentView;
	}

	@Override
	public void onClick(View view) {
		//启动服务器查询最新的关键词
		switch(view.getId()){
		case R.id.book_search_change_next:
			AnalyticsEvents.onEvent(context,"L_Bookshop_Search", "换一批点击");
			// A new keyword request bumps keywordCountTag, so any reply still pending from an
			// earlier tap is ignored.
			ivChangeNext.setAnimation(rotateAnimation);
			ivChangeNext.startAnimation(rotateAnimation);
			obtainRecommendKeyword();
			break;
		case R.id.iv_network_reload:
			// Reload shows the loading panel and refetches both lists; only the keyword reply can
			// switch the screen back to content.
			setNetStatus(NetStatus.NetLoading);
			obtainRecommendKeyword();
			obtainPopularSearch();
			break;
		}
	}
	
	/** 对手动刷新的tag进行计数 */
	private int hotSearchCountTag=0;
	private void obtainPopularSearch(){
		// The stamp is taken before the call, so when tab switches or reloads overlap, only the
		// newest hot-search reply is acted on.
		final Message msg=handler.obtainMessage();
		msg.arg1=++hotSearchCountTag;
		// Hot type "2" requests books and "3" requests originals.
		String hotType="";
		switch(popularSearchType){
		case HOTBOOK:
			hotType="2";
			break;
		case ORIGINAL:
			hotType="3";
			break;
		}
		netWork.getPopularSearch(new Callback2.TripleListCallback() {
			
			@Override
			public void onTripleLists(ArrayList<DocumentDetail> weixinOriginal,
					ArrayList<BookInfo> original, ArrayList<BookInfo> book) {
				// Builds a new holder from the returned original and book lists; the callback's
				// first list is not used.
				HotSearchData hotSearchData = new HotSearchData();
				hotSearchData.setOriginalBooks(original);
				hotSearchData.setHotBooks(book);
				msg.obj=hotSearchData;
				msg.what=3;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onError(String errorMsg) {
				msg.what=5;
				handler.sendMessage(msg);
			}
		}, hotType);
		
	}
	
	/**
	 * 获取推荐关键字
	 */
	private void obtainRecommendKeyword(){
		// The Message is taken now and filled in the callback, so arg1 keeps the counter value
		// from the time of the request.
		final Message msg=handler.obtainMessage();
		msg.arg1=++keywordCountTag;
		netWork.getRecommendKeywords(new Callback2.CollectionCallback() {
			@Override
			public void onError(String errorMsg) {
				//如果获取关键字失败,通知用户是否重新网络刷新
				msg.what=4;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFinish(ArrayList<KeywordBlock> recommKeywords) {
				msg.obj=recommKeywords;
				msg.what=2;
				handler.sendMessage(msg);
			}
		}, recommKeywordType);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reacts only to a button becoming checked, ignoring the uncheck event the other button
		// fires.
		if(isChecked)
		switch(buttonView.getId()){
		case R.id.rb_book_search_hotsearch_book:
			popularSearchType=PopularSearchType.HOTBOOK;
			// An empty cached list triggers a fetch; otherwise the cached results are shown
			// without a request.
			if(hotSearchData.getHotBooks().size()==0){
				obtainPopularSearch();
			}else{
				fillHotsearchData();
			}
			break;
		case R.id.rb_book_search_hotsearch_original:
			popularSearchType=PopularSearchType.ORIGINAL;
			if(hotSearchData.getOriginalBooks().size()==0){
				obtainPopularSearch();
			}else{
				fillHotsearchData();
			}
			break;
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=null;
		// Reads the tapped BookInfo from the current adapter, which fillHotsearchData replaces on
		// each tab change.
		BookInfo bookItem=((BookSearchHotSearchListAdapter)lvHotSearchList.getAdapter()).getItem(position);
		if(bookItem!=null){
			// Book type "1" opens the publish detail screen; "2" opens the original detail screen
			// with come_from 13.
			int book_type=Integer.parseInt((bookItem).getBook_type());
			switch(book_type){
			case 1:
				AnalyticsEvents.onEvent(context,"L_Bookshop_Search", "大家热搜（图书）书籍点击");
				intent=new Intent(context, BookDetailPublishActivity.class);
				intent.putExtra("book_id", bookItem.getBook_id());
				break;
			case 2:
				AnalyticsEvents.onEvent(context,"L_Bookshop_Search", "大家热搜（原创）书籍点击");
				intent=new Intent(context, BookDetailOriginalActivity.class);
				intent.putExtra("book_id", bookItem.getBook_id());
				intent.putExtra("come_from", 13);
				break;
			}
			ActivityTransition.startActivityWithAnim(intent, getActivity());
		}
	}
	@Override
	public void setNetStatus(NetStatus netStatus) {
		// Shows exactly one of the loading, error and content panels; hidden panels use INVISIBLE,
		// so they keep their layout space.
		switch(netStatus){
		case NetLoading:
			progress.setVisibility(View.VISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.VISIBLE);
			break;
		case NetError:
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * 书城大家热搜原创和图书
	 */
	public class HotSearchData{		
		/** 图书热搜*/
		private ArrayList<BookInfo> hotBooks;
		/** 原创热搜*/
		private ArrayList<BookInfo> originalBooks;
		public HotSearchData(){
			hotBooks=new ArrayList<BookInfo>();
			originalBooks=new ArrayList<BookInfo>();
		}
		public ArrayList<BookInfo> getHotBooks() {
			return hotBooks;
		}
		public void setHotBooks(ArrayList<BookInfo> hotBooks) {
			this.hotBooks = hotBooks;
		}
		public ArrayList<BookInfo> getOriginalBooks() {
			return originalBooks;
		}
		public void setOriginalBooks(ArrayList<BookInfo> originalBooks) {
			this.originalBooks = originalBooks;
		}
		
	}
	
	@Override
	public void onFragmentResume(boolean firstOpen, boolean hasScrollAnim) {
		MobclickAgent.onPageStart("书城—搜索");
		// When the screen is shown again after the first open, the search box refreshes its
		// displayed history.
		if(!firstOpen){
			searchGroup.refreshShowHisData();
		}
	}
	
	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("书城—搜索");
	}
	
}
