/*
 * Provides a quick search screen: an auto-complete field opens with the soft keyboard shown, and
 * picking a suggestion opens the result list for that text and closes this screen. Text changes
 * and the editor action go to separate helper classes that are given this activity, and the
 * handler is built around it as well. The activity registers itself with the application in
 * onCreate and removes itself in onDestroy, so those two calls must stay paired.
 */
package com.pelvetor.bookshop.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvetor.bookshop.util.ActivityNavigator;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.BookSearchApi;

import java.util.ArrayList;

public class ThirdQuickSearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private LinearLayout container;
	AutoCompleteTextView searchInput;
	ImageView clearButton;
	
	/**
	 * onItemClick reads the chosen text from this list by position, so its order must match the
	 * rows the adapter shows.
	 */
	ArrayList suggestionList;
	ArrayAdapter suggestionAdapter;
	BookSearchApi searchService;
	InputMethodManager inputMethodManager;
	Intent intent;
	
	private View backView;
	
	private final int typeKeyword = 1;
	private final int typeBook = 2;
	
	Handler handler = new ThirdQuickSearchHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(2130903084);
		
		initViews();
		searchService = DocinApplication.getInstance().searchApi;
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		// Suggestions drop down only after at least two characters have been typed.
		searchInput.setThreshold(2);
				
		//进入界面时弹出输入法
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		DocinApplication.getInstance().addActivity(this);
	}

	private void initViews()
	{
		container = (LinearLayout) findViewById(R.id.search_back_layout);
		searchInput = (AutoCompleteTextView) findViewById(R.id.quick_search_input);
		clearButton = (ImageView) findViewById(R.id.quick_search_clear_search_input_content);
		backView = findViewById(R.id.quick_search_back_layout);
		
		// The clear button starts hidden while the field is still empty.
		clearButton.setVisibility(View.INVISIBLE);
		
		container.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchInput.setOnItemClickListener(this);
		backView.setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The keyboard is hidden only when a view has focus, because the window token comes from
		// getCurrentFocus, which can be null.
		if(inputMethodManager.isActive() && getCurrentFocus() != null) {// 收起输入法
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		intent = new Intent(this, ThirdSearchResultListActivity.class);
		intent.putExtra("search_keyword", (String) suggestionList.get(position));
		ActivityNavigator.startActivity(intent, this);
		// finish closes this screen, so going back from the result list skips past it.
		finish(); 
	}
	
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		// The back view and the outer container both just close the screen.
		case R.id.quick_search_back_layout: // 返回按钮
		case R.id.search_back_layout:
			finish();
			break;
		case R.id.quick_search_clear_search_input_content: // 清除输入框内容
			searchInput.setText("");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
