/*
 * Collects a username and password and hands them back to the calling activity as its result. The
 * finish override always posts resCode and resIntent, so leaving through exit returns -1 with no
 * data, while a login with both fields filled returns 0 with "username" and "password" extras. The
 * activity registers with the application on create, unregisters on destroy, and reports page
 * start and end to analytics on resume and pause.
 */
package com.pelvetor.booksource.opdsparser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.DocinSwipeBackAcitvity;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

public class BookStoreOpdsVLDActivity extends DocinSwipeBackAcitvity {
	
	EditText usernameInput = null;
	EditText passwordInput = null;
	
	
	Intent resIntent;
	/**
	 * Stays -1 unless login succeeds and sets 0.
	 */
	int resCode = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DocinApplication.getInstance().addActivity(this);
		Logger.log("DocinShelfActivity taskid:=" + getTaskId());
		setContentView(R.layout.activity_book_store_opds_vld);
		
		usernameInput = (EditText)findViewById(R.id.et_un);
		passwordInput = (EditText)findViewById(R.id.et_pwd);
	}

	@Override
	protected void onDestroy() {
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("BookStoreOpdsVLDActivity"); 
	    MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("BookStoreOpdsVLDActivity");
	    MobclickAgent.onPause(this);
	}

	
	public void login(View view){
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		
		// Empty fields show a toast and keep the screen open, leaving the result untouched.
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
			Toast.makeText(getApplicationContext(), "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			resCode = 0;
			resIntent = new Intent();
			resIntent.putExtra("username", username);
			resIntent.putExtra("password", password);
			this.finish();
		}
	}
	
	public void exit(View view){
		this.finish();
	}
	
	@Override
	public void finish() {
		// Setting the result here covers every path that calls finish, including exit.
		this.setResult(resCode, resIntent);
		super.finish();
	}
}
