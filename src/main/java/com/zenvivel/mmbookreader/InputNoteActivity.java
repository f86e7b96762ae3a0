/*
 * Lets the user edit a note's text: the field is filled from the "note" extra, confirming returns
 * RESULT_SUCCESS with the text under "note", and cancelling or pressing back returns RESULT_FAIL
 * with no data.
 */
package com.zenvivel.mmbookreader;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetor.reader.base.base.BaseActivity;

import util.ActivityStyler;

public class InputNoteActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Custom result codes 1 and 2 rather than the platform's RESULT_OK and RESULT_CANCELED, so
	 * callers must compare against these constants.
	 */
	public static final int RESULT_SUCCESS = 1;//成功保存笔记
	public static final int RESULT_FAIL = 2;//取消写笔记
	private EditText mEtInput;
	@Override
	public int getLayoutId() {
		return R.layout.activity_input_note;
	}

	@Override
	public void initView() {
		ActivityStyler.setupWindow(this);
		ActivityStyler.setupStatusBar(this);
		TextView btnCancel=(TextView) findViewById(R.id.header_btn_left);
		TextView btnConfirm=(TextView) findViewById(R.id.header_btn_right);
		mEtInput=(EditText) findViewById(R.id.et_input);
		Intent intent=getIntent();
		mEtInput.setText(intent.getStringExtra("note"));
		mEtInput.requestFocus();
			btnCancel.setOnClickListener(this);
			btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			setResult(RESULT_FAIL);
			finish();
			break;
		case R.id.header_btn_right:
			Intent data=new Intent();
			String noteString=mEtInput.getText().toString();
			if(null==noteString){
				noteString="";
			}
			data.putExtra("note", noteString);
			setResult(RESULT_SUCCESS, data);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点手机的返回键时处理逻辑
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the result code is set here; the superclass still handles the back key itself,
		// which closes the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(RESULT_FAIL);
		}
		return super.onKeyDown(keyCode, event);
	}
}
