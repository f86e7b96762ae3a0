/*
 * Wraps an inflated layout holding an autocomplete text field and a clear button into one view. A
 * text watcher hides the button when the field is empty and shows it otherwise. Clicking the
 * button empties the field. The public methods pass hints, text, adapters, watchers and drop-down
 * requests straight to the inner field.
 */
package com.pelvetor.booksource.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CustomEditView extends LinearLayout{
	
	private ImageButton clearButton;
	private AutoCompleteTextView editText;
	
	public CustomEditView(Context context) {
		this(context, null);
	}
	
	public CustomEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this makes the inflated children findable, so init must run after this line
		// or its lookups return null.
		inflater.inflate(R.layout.custom_editview, this, true);
		init();
	}
	
	TextWatcher textWatcher = new TextWatcher() {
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
			int len = s.length();
			// Only length counts, so a field holding "  " still shows the button, although getText
			// returns "" for it.
			if(len == 0){
				hideBtn();
			}else {
				showBtn();
			}
		}
	};
		
	
	private void init() {
		clearButton = (ImageButton) findViewById(R.id.ib);
		editText = (AutoCompleteTextView) findViewById(R.id.et);
		editText.addTextChangedListener(textWatcher);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Emptying the text below also fires afterTextChanged with length 0, which calls
				// hideBtn again; its visibility check makes that second call do nothing.
				hideBtn();
				editText.setText("");
			}
		});
	}
	
	public void hideBtn(){
		// Checks only this button's own flag, so it holds while detached or under a hidden ancestor.
		if(clearButton.getVisibility() != View.GONE){
			clearButton.setVisibility(View.GONE);
		}
	}
	
	public void showBtn(){
		// isShown is also false while an ancestor is hidden or the view is detached, so VISIBLE
		// may be set again on a button already marked visible.
		if(!clearButton.isShown()){
			clearButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setHint(String content) {
		editText.setHint(content);
	}
	
	public void setText(String content){
		editText.setText(content);
	}
	
	public String getText() {
		// Trimmed, so " ab " comes back as "ab".
		return editText.getText().toString().trim();
	}
	
	public void setCustomAdapter(ArrayAdapter<String> adapter) {
		editText.setAdapter(adapter);
	}
	
	public void addCustomTextChangedListener(TextWatcher watcher) {
		// Runs alongside the internal watcher, which init registered first.
		editText.addTextChangedListener(watcher);
	}
	
	public void showCustomDropDown() {
		editText.showDropDown();
	}
}
