/*
 * Hosts a search box above two result fragments, one for documents and one for books, that take
 * turns in the same container. The trimmed query lives in the static keyWord field: it is seeded
 * from the launching intent and overwritten by executeSearchOperation, which then calls
 * newSearchContent on each fragment created so far. Each text edit after the first asks the
 * network worker for related keywords. Replies go through a Handler that rebuilds the drop-down
 * adapter. The tab shown first follows BookShopMainActivity.isBookChecked, and the tab icons
 * switch tabs through setDocumentSelected.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookShopMainActivity;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.fragment.SearchListBookCheckerFragment;
import com.pelvetor.bookshop.fragment.SearchListDocumentCheckerFragment;
import com.pelvetor.comtools.CustomToast;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SearchResultListActivity extends FragmentActivity implements View.OnClickListener{
	
	private ImageView ivDocumentCheck;
	private ImageView ivBooksCheck;
	private ImageView ivDeleteContent;
	private AutoCompleteTextView searchContent;		//搜索内容
	private LinearLayout llLeftButton;
	private Context mContext;
	public static final String SEARCH_KEYWORD = "search_keyword";
	private InputMethodManager inputManager;
	/**
	 * Static, so it outlives this activity and is shared by every instance; it is replaced on each
	 * launch and on each search.
	 */
	public static String keyWord;
	private BSNetWoker netWorker;
	private ArrayList<String> relativeKeywords;
	/**
	 * Message code that the handler uses to recognise a related-keyword reply.
	 */
	private final int RELATIVE_SEARCH = 0;
	private ArrayAdapter<String> relativeAdapter;
	private SearchListDocumentCheckerFragment documentSearchFragment;
	private SearchListBookCheckerFragment booksSearchFragment;
	/**
	 * Makes afterTextChanged skip the suggestion request for the first text change, which is the
	 * programmatic setText of the incoming keyword in onCreate.
	 */
	private boolean firstCreated = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult_list);
		// Views must be bound before prepareForData, and prepareForData must set mContext and
		// keyWord before setDocumentSelected and the keyWord check below use them.
		findViewById();
		prepareForData();
		// On recreation the fragment manager has already restored both fragments under their
		// class-name tags; picking them up here stops setDocumentSelected from adding second
		// copies.
		if(savedInstanceState != null){
			documentSearchFragment = (SearchListDocumentCheckerFragment) getSupportFragmentManager()
					.findFragmentByTag(SearchListDocumentCheckerFragment.class.getName());
			booksSearchFragment = (SearchListBookCheckerFragment) getSupportFragmentManager()
					.findFragmentByTag(SearchListBookCheckerFragment.class.getName());
		}
		// When isBookChecked is true the books tab opens first, otherwise the documents tab.
		if(BookShopMainActivity.isBookChecked){
			setDocumentSelected(false);
		}else{
			setDocumentSelected(true);
		}
		searchContent.addTextChangedListener(new SearchInputTextWatcher());
		searchContent.setOnEditorActionListener(new SearchEditorAction());
		// The suggestion drop-down opens only once at least two characters are typed.
		searchContent.setThreshold(2);
		if(keyWord != null){
			// Fires afterTextChanged while firstCreated is still true, so the preset keyword does
			// not trigger a suggestion request.
			searchContent.setText(keyWord);
			searchContent.setSelection(keyWord.length());
		}
		MobclickAgent.onEvent(mContext, "BS_Search_Box_New", "搜索次数");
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
			if(StringUtils.isEmpty(s.toString())){
				ivDeleteContent.setVisibility(View.INVISIBLE);
			}else{
				ivDeleteContent.setVisibility(View.VISIBLE);
			}
			// Message is obtained up front and filled in by the listener once the keyword list
			// arrives.
			if(!firstCreated){
				final Message message = handler.obtainMessage();
				netWorker.getSearchRelativeKeywordList(new BSNetWokerListener.GetSearchRelativeKeywordListListener() {
					
					@Override
					public void onFinish(ArrayList<String> relativeKeywords) {
						// The list is kept in a field because handleMessage reads it from there
						// rather than from the message.
						SearchResultListActivity.this.relativeKeywords = relativeKeywords;
						message.what = RELATIVE_SEARCH;
						handler.sendMessage(message);
					}
					
					// On failure nothing changes and the previous suggestions stay in place.
					@Override
					public void onError(String errorInfo) {
						
					}
				}, "relativekeywords", "1", searchContent.getText().toString().trim());
			}
			// Cleared after every edit, so from the second change on each edit sends a request.
			firstCreated = false;
		}
		
	}
	
	/**
	 * Swaps the tab icons, hides the other fragment, and either creates and adds the chosen one
	 * under its class-name tag or shows it if it already exists. Example: on the documents tab,
	 * tapping books for the first time hides documents and instantiates and adds books.
	 */
	private void setDocumentSelected(boolean isSelected){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(isSelected){
			ivDocumentCheck.setImageResource(R.drawable.searchlist_document_down);
			ivBooksCheck.setImageResource(R.drawable.searchlist_books);
			
			if(booksSearchFragment != null){
				transaction.hide(booksSearchFragment);
			}
			if(documentSearchFragment == null){
				documentSearchFragment = (SearchListDocumentCheckerFragment) Fragment.instantiate(mContext,
						SearchListDocumentCheckerFragment.class.getName(), null);
				transaction.add(R.id.main_content, documentSearchFragment, SearchListDocumentCheckerFragment.class.getName());
			}else{
				transaction.show(documentSearchFragment);
			}
		}else{
			ivDocumentCheck.setImageResource(R.drawable.searchlist_document);
			ivBooksCheck.setImageResource(R.drawable.searchlist_books_down);
			
			if(documentSearchFragment != null){
				transaction.hide(documentSearchFragment);
			}
			if(booksSearchFragment == null){
				booksSearchFragment = (SearchListBookCheckerFragment) Fragment.instantiate(mContext,
						SearchListBookCheckerFragment.class.getName(), null);
				transaction.add(R.id.main_content, booksSearchFragment, SearchListBookCheckerFragment.class.getName());
			}else{
				transaction.show(booksSearchFragment);
			}
		}
		transaction.commitAllowingStateLoss();
		// Runs the transaction at once, so a fragment added here already exists when later code
		// such as executeSearchOperation checks it.
		getSupportFragmentManager().executePendingTransactions();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RELATIVE_SEARCH:
				// A fresh adapter is built over the latest list for each reply instead of updating
				// the old one.
				relativeAdapter = new ArrayAdapter<String>(mContext, R.layout.bookshop_relative_search_item, R.id.tv_relative_item, relativeKeywords);
				searchContent.setAdapter(relativeAdapter);
				relativeAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	private void prepareForData() {
		mContext = this;
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The launching intent must carry extras, because getExtras() is dereferenced without a
		// null check.
		keyWord = this.getIntent().getExtras().getString(SEARCH_KEYWORD);
		relativeKeywords = new ArrayList<String>();
	}

	private void findViewById() {
		searchContent = (AutoCompleteTextView) this.findViewById(R.id.autotv_search);
		ivDeleteContent = (ImageView) this.findViewById(R.id.iv_delete_content);
		ivDeleteContent.setVisibility(View.INVISIBLE);
		llLeftButton = (LinearLayout) this.findViewById(R.id.ll_left_button);
		ivDocumentCheck = (ImageView) this.findViewById(R.id.iv_document_list);
		ivBooksCheck = (ImageView) this.findViewById(R.id.iv_books_list);
		ivDeleteContent.setOnClickListener(this);
		llLeftButton.setOnClickListener(this);
		ivBooksCheck.setOnClickListener(this);
		ivDocumentCheck.setOnClickListener(this);
		searchContent.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hides the keyboard before running the search for the picked suggestion.
				if(inputManager.isActive() && getCurrentFocus()!= null){
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				executeSearchOperation();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left_button:
			ActivityTools.finishCustomActivity(this);
			break;
		case R.id.iv_delete_content:
			// Clearing the text fires afterTextChanged, which hides this delete icon again and
			// requests suggestions for the empty text.
			searchContent.setText("");
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.iv_document_list:
			setDocumentSelected(true);
			break;
		case R.id.iv_books_list:
			setDocumentSelected(false);
			break;
		}
	}
	
	private class SearchEditorAction implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			// Reacts to the keyboard's search action, or to an Enter key event from a hardware
			// key.
			if(actionId == EditorInfo.IME_ACTION_SEARCH || 
					(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
				// An Enter key sends a down and an up event; consuming the non-down event here
				// means only the down event runs a search.
				if(event != null && event.getAction() != KeyEvent.ACTION_DOWN){
					return true;
				}
				searchContent.dismissDropDown();
				// A query that is blank after trimming shows a toast and does not search.
				if(TextUtils.isEmpty(searchContent.getText().toString().trim())){
					CustomToast.showToast(mContext, "搜索内容为空",Toast.LENGTH_SHORT);
				}else{
					if(inputManager.isActive() && getCurrentFocus()!= null){
						inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					executeSearchOperation();
				}
				return true;
			}
			// Any other action is left to the default handling.
			return false;
		}
		
	}
	/**
	 * 执行搜索新值
	 */
	private void executeSearchOperation(){
		// Fragments not yet created are not notified here.
		keyWord = searchContent.getText().toString().trim();
		if(documentSearchFragment != null){
			documentSearchFragment.newSearchContent();
		}
		if(booksSearchFragment != null){
			booksSearchFragment.newSearchContent();
		}
		// Logs the same analytics event as onCreate, so each executed search is counted.
		MobclickAgent.onEvent(mContext, "BS_Search_Box_New", "搜索次数");
	}
	
}
