/*
 * Search screen: on creation it binds views and, when the network check passes, requests
 * recommended and hot keywords, showing a progress panel until both answer. Each server request
 * goes through obtainServerData, whose callbacks fill a Message and post it to handler. The
 * handler then updates the autocomplete adapter, the keyword grid or the hot list, or switches to
 * the network-status panel on failure. Typing in the search box requests related keywords for the
 * dropdown. Keyword taps, dropdown picks and the keyboard search action open the result screen
 * with the text under "search_keyword", while hot-list taps open the book detail screen.
 */
package com.pelvetor.bookshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.activity.BookDetailActivity;
import com.pelvetor.bookshop.activity.SearchResultListActivity1;
import com.pelvetor.bookshop.adapter.RecomKeywordAdapter;
import com.pelvetor.bookshop.adapter.SearchHotSearchAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.entity.SearchKeyword;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @Description: 搜索Fragment
 */
public class BooksSearchMainFragment extends Fragment {
	
	public static final String TAG = "BOOKS_SEARCH";
	private Intent intent;
	
	// 外部实例
	private Context mContext;
	private AutoCompleteTextView searchContent;
	private ImageView changeKeyword;
	private GridView keyWordsGrid;
	private BSNetWoker netWorker;
	private ListView hotSearchList;
	private InputMethodManager inputManager;
    private LinearLayout progress;
    private LinearLayout llMainContent;
    private LinearLayout llBaseNetStatus;
    private ImageView ivBaseStatusReload;
    
	// 外部变量
	private ArrayList<SearchKeyword> mReCommKeywords;
	/**
	 * Replaced wholesale by each hot-keyword response rather than refilled in place.
	 */
	private ArrayList<SearchKeyword> mHotKeywords;
	/**
	 * Overwritten by each related-keyword response and read by handler to build the dropdown
	 * adapter.
	 */
	private ArrayList<String> relativeKeywords;
	private ArrayAdapter<String> relativeAdapter;
	private SearchHotSearchAdapter hotSearchAdapter;
	private RecomKeywordAdapter recomAdapter;
	/**
	 * Message codes for handler. Values 1 to 3 also serve as the request type passed to
	 * obtainServerData and sent to the server as text, e.g. RECOMMEND_TAG becomes "2".
	 */
	private final int ERROR = 0;
	private final int RELATIVE_TAG = 1;
	private final int RECOMMEND_TAG = 2;
	private final int HOTKEYWORD_TAG = 3;
	private String functionType = "relativekeywords";
	/**
	 * Set when the recommended and hot responses arrive; the main content becomes visible only
	 * once both are true.
	 */
	private boolean loadRecomFinish = false;
    private boolean loadHotFinish = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookshop_books_search_main, container, false);
		// Views must be bound before prepareForData, which changes panel visibility and may start
		// requests.
		findViewById(view);
		prepareForData();
		searchContent.addTextChangedListener(new SearchInputTextWatcher());
		searchContent.setOnEditorActionListener(new SearchEditorAction());
		// The dropdown opens only once at least two characters are typed, though each text change
		// still triggers a lookup.
		searchContent.setThreshold(2);
		setOnClickListener();
		return view;
	}
	
	private void setOnClickListener() {
		changeKeyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 2 is RECOMMEND_TAG, so this fetches a new batch of recommended keywords into the
				// grid.
				obtainServerData(2, "");
				//友盟统计
				MobclickAgent.onEvent(mContext, "Bookshop_Search", "换一批点击");
				StatService.onEvent(mContext, "BS_Search", "换一批点击");
			}
		});
		
		keyWordsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//友盟统计
				MobclickAgent.onEvent(mContext, "Bookshop_Search", "关键字点击");
				StatService.onEvent(mContext, "BS_Search", "关键字点击");
				// Hides the soft keyboard before leaving the screen; the focus check avoids asking
				// a null view for its window token.
				if (inputManager.isActive() && getActivity().getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				intent = new Intent(mContext, SearchResultListActivity1.class);
				// Grid positions match mReCommKeywords indexes because recomAdapter is built over
				// that same list.
				intent.putExtra("search_keyword", mReCommKeywords.get(position).getText());
				ActivityTools.startCustomActivity(intent, getActivity());
			}
		});
		
		hotSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//友盟统计
				MobclickAgent.onEvent(mContext, "Bookshop_Search", "大家都在搜点击");
				StatService.onEvent(mContext, "BS_Search", "大家都在搜点击");
				if (inputManager.isActive() && getActivity().getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				intent = new Intent(mContext, BookDetailActivity.class);
				intent.putExtra("book_id", 
						mHotKeywords.get(position).getKeyword_ref());
				intent.putExtra("come_from", "from_yours_search");
				ActivityTools.startCustomActivity(intent, getActivity());
			}	
		});
		
		searchContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (inputManager.isActive() && getActivity().getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				intent=new Intent(mContext,SearchResultListActivity1.class);
				intent.putExtra("search_keyword", 
						(String) parent.getItemAtPosition(position));
				ActivityTools.startCustomActivity(intent, getActivity());
			}
		});
		
		ivBaseStatusReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to the loading state before retrying both initial requests.
                progress.setVisibility(View.VISIBLE);
                llMainContent.setVisibility(View.INVISIBLE);
                llBaseNetStatus.setVisibility(View.INVISIBLE);
                obtainServerData(RECOMMEND_TAG, "");
                obtainServerData(HOTKEYWORD_TAG, "");
            }
        });
	}

	/**
	 * Runs on the Looper of the thread that constructs the fragment, so network callbacks reach
	 * the views only through messages handled here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case RELATIVE_TAG:
				// A new adapter is built over the latest relativeKeywords, since each response
				// replaces that list rather than filling the previous one.
				relativeAdapter = new ArrayAdapter<String>(mContext, R.layout.bookshop_relative_search_item, R.id.tv_relative_item,relativeKeywords);
				searchContent.setAdapter(relativeAdapter);
				relativeAdapter.notifyDataSetChanged();
				break;
			case RECOMMEND_TAG:
			    loadRecomFinish = true;
			    // Content appears only when the other request has also finished; e.g. if hot
			    // keywords arrived first, this recommended reply is the one that reveals the
			    // content.
			    if(loadRecomFinish && loadHotFinish){
			        progress.setVisibility(View.INVISIBLE);
	                llMainContent.setVisibility(View.VISIBLE);
			    }
				// Refilling the same list in place keeps the existing recomAdapter valid, so a
				// later batch change needs only notifyDataSetChanged.
				mReCommKeywords.clear();
				mReCommKeywords.addAll((ArrayList<SearchKeyword>)msg.obj);
				if(recomAdapter==null){
					recomAdapter = new RecomKeywordAdapter(mReCommKeywords,mContext);
					keyWordsGrid.setAdapter(recomAdapter);
				}else{
					recomAdapter.notifyDataSetChanged();
				}
				break;
			case HOTKEYWORD_TAG:
			    loadHotFinish = true;
                if(loadRecomFinish && loadHotFinish){
                    progress.setVisibility(View.INVISIBLE);
                    llMainContent.setVisibility(View.VISIBLE);
                }
				// mHotKeywords was replaced by the callback, so the adapter is rebuilt to point at
				// the new list.
				hotSearchAdapter = new SearchHotSearchAdapter(mHotKeywords,mContext);
				hotSearchList.setAdapter(hotSearchAdapter);
		        break;
			case ERROR:
                // A failure of the recommended or hot request hides both the loading and main
                // panels and shows the reload panel.
                progress.setVisibility(View.INVISIBLE);
                llMainContent.setVisibility(View.INVISIBLE);
                llBaseNetStatus.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	private void findViewById(View view){
		searchContent = (AutoCompleteTextView) view.findViewById(R.id.autotv_search);
		changeKeyword = (ImageView) view.findViewById(R.id.iv_change_keyword);
		keyWordsGrid = (GridView) view.findViewById(R.id.gv_keyword_search);
		hotSearchList = (ListView) view.findViewById(R.id.lv_hot_search);
		progress = (LinearLayout) view.findViewById(R.id.ll_progess);
		llMainContent = (LinearLayout) view.findViewById(R.id.ll_main_content);
		llBaseNetStatus = (LinearLayout) view.findViewById(R.id.ll_base_net_status);
		ivBaseStatusReload = (ImageView) view.findViewById(R.id.iv_base_status_reload);
	}
	
	/**
	 * @Description: 获取所有所需数据
	 * @param type 1为获取相关搜索列表，2为获取推荐关键词，3为获取热门关键词
	 */
	private void obtainServerData(int type, String keyword) {
		// One Message is taken per request and sent once, by whichever callback fires; its what
		// field selects the handler branch.
		final Message message = handler.obtainMessage();
		switch (type) {
		case RELATIVE_TAG:
			netWorker.getSearchRelativeKeywordList(new BSNetWokerListener.GetSearchRelativeKeywordListListener() {
				
				@Override
				public void onFinish(ArrayList<String> keywords) {
					// Stored before sending so handler sees the new list when it builds the
					// dropdown adapter.
					relativeKeywords = keywords;
					message.what=RELATIVE_TAG;
					handler.sendMessage(message);
				}
				
				@Override
				public void onError(String errorInfo) {
					
				}
			}, functionType, type+"", keyword);
			break;
		case RECOMMEND_TAG:
			netWorker.getSearchRecommendKeywordList(new BSNetWokerListener.GetSearchRecommendKeywordListListener() {
				@Override
				public void onFinish(ArrayList<SearchKeyword> keywords) {
					// The list travels in msg.obj; handler copies it into mReCommKeywords.
					message.obj = keywords;
					message.what=RECOMMEND_TAG;
					handler.sendMessage(message);
				}
				
				@Override
				public void onError(String errorInfo) {
					message.obj = errorInfo;
					message.what = ERROR;
					handler.sendMessage(message);
				}
			}, functionType,type+"");
			
			break;
		case HOTKEYWORD_TAG:
			netWorker.getSearchHotKeywordList(new BSNetWokerListener.GetSearchHotKeywordListListener(){

				@Override
				public void onFinish(ArrayList<SearchKeyword> hotKeywords) {
					// Unlike the recommended branch, the list is stored in the field directly and
					// the message carries no obj.
					mHotKeywords =  hotKeywords;
					message.what=HOTKEYWORD_TAG;
					handler.sendMessage(message);
				}

				@Override
				public void onError(String errorInfo) {
					message.obj = errorInfo;
					message.what = ERROR;
					handler.sendMessage(message);
				}
				
			}, functionType,type+"");
			break;
		}
	}

	private void prepareForData() {
		mReCommKeywords = new ArrayList<SearchKeyword>();
		mHotKeywords = new ArrayList<SearchKeyword>();
		relativeKeywords = new ArrayList<String>();
		// mContext is set here, so nothing that uses it may run earlier in onCreateView.
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = getActivity();
		inputManager = (InputMethodManager) mContext.
	               getSystemService(Context.INPUT_METHOD_SERVICE);
		//加载数据
		if(CloudTools.getNetWorkState(mContext) == 0){
            progress.setVisibility(View.INVISIBLE);
            llMainContent.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.VISIBLE);
		}else{
		    progress.setVisibility(View.VISIBLE);
            llMainContent.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.INVISIBLE);
	        obtainServerData(RECOMMEND_TAG, "");
	        obtainServerData(HOTKEYWORD_TAG, "");
		}
	}
	
	private class SearchInputTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Sends the trimmed text on each edit, including an empty string when the box is
			// cleared.
			obtainServerData(RELATIVE_TAG, searchContent.getText().toString().trim());
		}
		
	}
	
	private class SearchEditorAction implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean flag = false;
			// Handles both the keyboard search button and a hardware Enter key; returning true
			// consumes the event.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {  
				flag = true;
				// For key events only the key-down launches the search, so one Enter press does
				// not open the result screen twice.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return flag;
				}
				// Whitespace-only input counts as empty and shows a prompt instead of searching.
				if(TextUtils.isEmpty(searchContent.getText().toString().trim())){
					Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				}else{
					if (inputManager.isActive() && getActivity().getCurrentFocus() != null) {
						inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					intent = new Intent(mContext,SearchResultListActivity1.class);
					intent.putExtra("search_keyword", searchContent.getText().toString().trim());
					ActivityTools.startCustomActivity(intent, getActivity());
				}
            }  
			return flag;
		}
		
	}

}
