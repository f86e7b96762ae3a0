/*
 * Collects catalog credentials in a full-screen dialog and returns them to the caller with result
 * code 1 in an intent. Saved values are read from the 'catalogLogin' preferences, keyed by the URL
 * from the 'url' extra and stored as 'username,password', and they prefill the fields. Confirming
 * writes the values back only when either one changed. Cancelling finishes without setting a
 * result.
 */
package com.pelvetor.catalog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelvetor.util.DocinCon;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

public class CatalogLoginActivity extends Activity {
	String oldUsername = "";

	String oldPassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DocinCon.catchExceptionFlag) {
			MobclickAgent.onError(this);
		}
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.opds_login_dialog);
		final String url = getIntent().getStringExtra("url");
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"catalogLogin", 0);
		// The default ' ' splits into one part, so nothing is prefilled. A saved value with an
		// empty password also yields one part, because split drops trailing empty strings; for
		// example, 'user,' gives only 'user'. A name or password that contains a comma gives more
		// than two parts and is ignored too.
		String[] ups = sharedPreferences.getString(url, " ").split(",");
		if (ups != null && ups.length == 2) {
			oldUsername = ups[0];
			oldPassword = ups[1];
		}
		getTextViewById(R.id.opds_login_username).setText(oldUsername);
		getTextViewById(R.id.opds_login_password).setText(oldPassword);
		Button ok = (Button) findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = getTextViewById(R.id.opds_login_username)
						.getText().toString();
				String passWord = getTextViewById(R.id.opds_login_password)
						.getText().toString();
				// Skips the write when both fields still match the prefilled values.
				if (!(userName.equals(oldUsername) && passWord.equals(oldPassword))) {
					SharedPreferences.Editor updateUsernameAndPassword = sharedPreferences
							.edit();
					updateUsernameAndPassword.putString(url, userName + ","
							+ passWord);
					updateUsernameAndPassword.commit();
				}
				Intent intent = new Intent();
				intent.setAction("login2catalog");
				intent.putExtra("username", userName);
				intent.putExtra("password", passWord);
				setResult(1, intent);
				CatalogLoginActivity.this.finish();

			}
		});
		Button cancle = (Button) findViewById(R.id.btn_cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CatalogLoginActivity.this.finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private TextView getTextViewById(int id) {
		return (TextView) findViewById(id);
	}
}
