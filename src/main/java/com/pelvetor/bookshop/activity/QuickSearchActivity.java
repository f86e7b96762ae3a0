/*
 * Shows a search box whose dropdown offers keywords fetched from the network as the user types,
 * and passes the chosen or typed keyword to SearchResultListActivity before closing itself. Each
 * text change in SearchInputTextWatcher calls netWorker.getSearchRelativeKeywordList; its listener
 * stores the result in relativeKeywords and posts a message, and handler rebuilds the dropdown
 * adapter from that list. Submitting from the keyboard (SearchEditorAction) and tapping a
 * suggestion (onItemClick) both hide the soft keyboard, start the result screen with the keyword
 * under "search_keyword", and finish this activity. The activity registers with DocinApplication
 * in onCreate and unregisters in onDestroy.
 */
package com.pelvetor.bookshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class QuickSearchActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	//控件对象
	private LinearLayout leftButton;
	private AutoCompleteTextView searchContent;
	private ImageView ivDeleteContent;
	//添加匹配时的输入提示（本页面较简单，提示布局可以设置来自R文件）
	private ArrayAdapter<String> relativeAdapter;//匹配适配器
	/**
	 * Written by the network listener just before it posts SUCCESS; handler reads it to build the
	 * adapter, so the dropdown shows whatever list the last finished request stored.
	 */
	private ArrayList<String> relativeKeywords;//匹配的关键字
	private InputMethodManager inputManager;//输入法管理器
	/**
	 * Reused by both search paths; each creates a fresh Intent before starting the result screen.
	 */
	private Intent intent;
	//引用对象
	private BSNetWoker netWorker;
	
	//Handler状态
	private final int SUCCESS = 1;
	/**
	 * Message codes for handler; only SUCCESS changes the UI, while ERROR, which carries the error
	 * text in obj, falls to the default branch.
	 */
	private final int ERROR = 2;
	/**
	 * Tapping this area finishes the activity, the same as the left button.
	 */
	private View transparentArea;
	
	/**
	 * The Handler is built without a Looper argument, so it binds to the thread constructing the
	 * activity, the main thread; network results reach the views only through it.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				
				//添加匹配的输入提示
				relativeAdapter = new ArrayAdapter<String>(QuickSearchActivity.this, R.layout.bookshop_relative_search_item, R.id.tv_relative_item, relativeKeywords);
				// Setting a new adapter replaces the dropdown's data wholesale with the list just
				// received rather than merging with the old one.
				searchContent.setAdapter(relativeAdapter);
				relativeAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_search);
		prepareForUi();
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchContent.addTextChangedListener(new SearchInputTextWatcher());
		searchContent.setOnEditorActionListener(new SearchEditorAction());
		//添加搜索匹配关键字的最少字符
		searchContent.setThreshold(2);
		// Requests that the keyboard be shown when the window gains focus, so typing can start at
		// once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Paired with removeActivity in onDestroy.
		DocinApplication.getInstance().addActivity(this);
	}

	private void prepareForUi() {
		leftButton = (LinearLayout) findViewById(R.id.ll_left_button);
		searchContent = (AutoCompleteTextView) findViewById(R.id.autotv_search);
		ivDeleteContent = (ImageView) findViewById(R.id.iv_delete_content);
		transparentArea = findViewById(R.id.transparent_area);
		// Starts hidden because the box starts empty; afterTextChanged toggles it from then on.
		ivDeleteContent.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		ivDeleteContent.setOnClickListener(this);
		searchContent.setOnItemClickListener(this);
		transparentArea.setOnClickListener(this);
	}
	
	/**
	 * 输入搜索结果监听
	 *
	 */
	private class SearchEditorAction implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Reacts to the keyboard's search action or to an Enter key event; event is null for
			// plain IME actions, so it is checked before use. Any other action returns false and
			// is left to default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// Only the key-down launches the search; the matching key-up is just consumed.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				searchContent.dismissDropDown();
				// The text is trimmed first, so input of only spaces counts as empty: a toast is
				// shown and the screen stays open.
				if(TextUtils.isEmpty(searchContent.getText().toString().trim())){//搜索内容为空
					Toast.makeText(QuickSearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				}else{
					// The window token comes from the focused view, so the keyboard is hidden only
					// when some view has focus.
					if (inputManager.isActive() && getCurrentFocus() != null) {
						inputManager.hideSoftInputFromWindow(QuickSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					intent = new Intent(QuickSearchActivity.this, SearchResultListActivity.class);
					intent.putExtra("search_keyword", searchContent.getText().toString().trim());
					ActivityTools.startCustomActivity(intent, QuickSearchActivity.this);
					// Finishing here means going back from the results skips this screen.
					finish();
				}
				// The action is consumed whether or not a search started.
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * 输入监听
	 *
	 */
	private class SearchInputTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Tested untrimmed, so input of only spaces still shows the delete icon.
			if(StringUtils.isEmpty(s.toString())){
				ivDeleteContent.setVisibility(View.INVISIBLE);
			}else{
				ivDeleteContent.setVisibility(View.VISIBLE);
			}
			
			// One message is obtained up front, and whichever callback runs fills in what and
			// sends it.
			final Message message = handler.obtainMessage();
			// A request goes out on every edit, including the one caused by clearing the box, with
			// the trimmed text as the last argument.
			netWorker.getSearchRelativeKeywordList(new BSNetWokerListener.GetSearchRelativeKeywordListListener() {
				
				@Override
				public void onFinish(ArrayList<String> relativeKeywordList) {
					relativeKeywords = relativeKeywordList;
					message.what = SUCCESS;
					handler.sendMessage(message);
				}
				
				@Override
				public void onError( String errorInfo) {
					message.what = ERROR;
					message.obj = errorInfo;
					handler.sendMessage(message);
				}
			},
			"relativekeywords",
			"1",
			searchContent.getText().toString().trim());
		}
	}



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (inputManager.isActive() && getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(QuickSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		intent = new Intent(QuickSearchActivity.this, SearchResultListActivity.class);
		// arg2 is the tapped row's position in the list currently shown by the dropdown.
		intent.putExtra("search_keyword", (String) arg0.getItemAtPosition(arg2));
		ActivityTools.startCustomActivity(intent, QuickSearchActivity.this);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ll_left_button:
				finish();
				break;
			case R.id.iv_delete_content:
				// Clearing the text triggers afterTextChanged, which hides the delete icon and
				// sends a request with empty text.
				searchContent.setText("");
				break;
			case R.id.transparent_area:
				finish();
				break;
		}
	}
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, mirroring the registration in onCreate.
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
