/*
 * Provides a quick-search screen with an autocomplete input. onCreate attaches a text watcher and
 * an editor action listener, both given this activity, and registers the activity with the
 * application, which onDestroy undoes. Choosing a suggestion hides the keyboard, opens the result
 * list with that suggestion as "search_keyword", and closes this screen. Tapping the container or
 * cancel closes the screen, and clear empties the input.
 */
package com.pelvetor.bookshop.thirdsource;

import android.annotation.SuppressLint;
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

import com.pelvetor.bookshop.util.IntentNavigator;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.BookSearchApi;

import java.util.ArrayList;

public class ThirdQuickSearchActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private final int firstMode;
	private final int secondMode;

	// head bar
	private LinearLayout searchContainer;

	// search input bar
	AutoCompleteTextView searchInput;
	ImageView clearButton;
	private View cancelButton;

	// result
	ArrayList suggestions;
	ArrayAdapter suggestionAdapter;

	// service
	BookSearchApi bookService;
	// keyboard util object
	InputMethodManager inputMethodManager;

	// view forwarding intents
	Intent resultIntent; // result list view

	public ThirdQuickSearchActivity() {
		this.firstMode = 1;
		this.secondMode = 2;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_third_source_quick_search);

		initViews();
		bookService = DocinApplication.getInstance().bookSearchApi;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		searchInput
				.setOnEditorActionListener(new SearchEditorActionListener(this));
		// Suggestions appear only after at least two characters have been typed.
		searchInput.setThreshold(2);

		// Asks for the soft keyboard to be shown when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		DocinApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		searchContainer = (LinearLayout) findViewById(R.id.third_source_quick_search_container);
		searchInput = (AutoCompleteTextView) findViewById(R.id.third_source_quick_search_input);
		clearButton = (ImageView) findViewById(R.id.third_source_quick_search_clear);
		cancelButton = findViewById(R.id.bookshop_search_cancel);

		// The clear button starts hidden.
		clearButton.setVisibility(View.INVISIBLE);
		searchContainer.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchInput.setOnItemClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// getCurrentFocus can be null, so the keyboard is hidden only when a focused view provides
		// a window token.
		if (inputMethodManager.isActive() && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		resultIntent = new Intent(this, ThirdSearchResultListActivity.class);
		// position indexes suggestions directly, so suggestions must hold the same items, in the
		// same order, as the list the dropdown shows.
		resultIntent.putExtra("search_keyword", (String) suggestions
				.get(position));
		IntentNavigator.startActivity(resultIntent, this);
		// Finishing means Back from the result list skips this search screen.
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.third_source_quick_search_container:
			finish();
			break;
		case R.id.third_source_quick_search_clear:
			searchInput.setText("");
			break;
		case R.id.bookshop_search_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the activity from the application list before the base class is torn down.
		DocinApplication.getInstance().removeActivity(this);

		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new SearchHandler(this);
}
