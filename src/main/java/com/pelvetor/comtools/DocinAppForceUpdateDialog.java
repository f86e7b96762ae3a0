/*
 * Shows a forced-update prompt and drives the update through the Umeng update agent. Button clicks
 * arrive in onClick. Update either installs a file the agent already downloaded, or registers this
 * object as the download listener and starts a download. Cancel dismisses the dialog and passes
 * control to UpdateCancelHandler. While a download runs, the listener callbacks switch the dialog
 * to a progress view, feed it percentages, and close it when the download ends.
 */
package com.pelvetor.comtools;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.util.UpdateCancelHandler;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class DocinAppForceUpdateDialog implements View.OnClickListener, UmengDownloadListener  {
	private Activity activity;
	private AlertDialog dialog;
	private UpdateResponse updateResponse;
	private TextView tvTitle, tvNotice, tvProgress;
	private RelativeLayout progressLayout;
	private ProgressBar progressBar;
	private LinearLayout buttonLayout;
	private Button btnCancel, btnUpdate;
	
	private DocinAppForceUpdateDialog() {
		
	}
	
	protected void cancelUpdate() {
		dialog.dismiss();
		UpdateCancelHandler.handleCancel();
	}
	
	protected void startUpdate() {
		
		// A file the agent already fetched for this response is reused, so the user is not made to
		// download it again.
		File file = UmengUpdateAgent.downloadedFile(activity, updateResponse);
		if(file != null) {
			dialog.dismiss();
			UmengUpdateAgent.startInstall(activity, file);
		} else {
			// The listener must be set before the download starts so the start, progress and end
			// callbacks reach this dialog.
			UmengUpdateAgent.setDownloadListener(this);
			UmengUpdateAgent.startDownload(activity, updateResponse);
		}
	}

	/**
	 * Hides the notice and the buttons, so update and cancel cannot be pressed again during the
	 * download.
	 */
	private void resetProgressView() {
		tvTitle.setText("下载新版本");
		tvNotice.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		tvProgress.setText("下载中");
		buttonLayout.setVisibility(View.GONE);
	}

	private void updateProgress(int progress) {
		progressBar.setProgress(progress);
		// The same value drives the bar and the label, so 42 sets the bar to 42 and the text to
		// "42%".
		tvProgress.setText(progress + "%");
	}
	
	private void dismissDialog() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity; a click from any other view does nothing.
		if(v == btnUpdate) 
			startUpdate();
		else if(v == btnCancel)
			cancelUpdate();
	}

	@Override
	public void OnDownloadStart() {
		resetProgressView();
	}

	@Override
	public void OnDownloadUpdate(int progress) {
		updateProgress(progress);
	}

	@Override
	public void OnDownloadEnd(int status, String downloadFile) {
		// The dialog closes whatever the status is; the status and the file path are not read
		// here.
		dismissDialog();
	}
}
