/*
 * A popup activity for editing a note's text and handing it back to the caller. The edit box is
 * filled from the "content" extra each time the screen resumes. Only the OK button puts the edited
 * text into the result intent and switches the result code from cancel to OK. finish always sets
 * the result, so leaving any other way reports cancel. The activity also registers with the
 * application's activity list and with page analytics.
 */
package com.zenvivel.bookreader.android.pop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

public class AddNotationWindow extends Activity implements View.OnClickListener {

	/**
	 * Result codes passed to setResult, which the caller reads back.
	 */
	public static final int AddNotationOK = 4608;
	public static final int AddNotationCancle = 4609;
	public static final int DelNotationOK = 4610;
	
	

	Intent data;

	/**
	 * Starts as cancel, so any finish without OK reports cancel.
	 */
	int returnCode = AddNotationCancle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		DocinApplication.getInstance().addActivity(this);
		Logger.log("AddNotationWindow taskid:=" + this.getTaskId());

		this.setContentView(R.layout.activity_add_notation_pop);

		findViewById(R.id.notation_cancle).setOnClickListener(this);
		findViewById(R.id.notation_ok).setOnClickListener(this);

		// Starts empty and gets "content" only on OK.
		data = new Intent();

	}

	@Override
	protected void onDestroy() {
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddNotationWindow");
		MobclickAgent.onResume(this);
		// Runs on every resume, so text typed before a pause is replaced by the extra again.
		try {
			((EditText) findViewById(R.id.notation_et)).setText(getIntent().getStringExtra("content"));
		} catch (NullPointerException e) {
			// getIntent() 可能为空
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddNotationWindow");
		MobclickAgent.onPause(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Only OK stores text. Cancel and any other clicked view fall through to finish with the
		// default code.
		switch (v.getId()) {
		case R.id.notation_ok:
			String c = ((EditText) findViewById(R.id.notation_et)).getText()
					.toString();
			data.putExtra("content", c);
			returnCode = AddNotationOK;
			break;
		}

		this.finish();
	}

	@Override
	public void finish() {
		// Sets the result on every finish path, including the back key.
		this.setResult(returnCode, data);
		super.finish();
	}

}
