/*
 * Callbacks that a download task uses to report pause, progress, errors, completion and
 * cancellation, each keyed by the task id.
 */
package com.pelvetor.download3;

import com.pelvetor.download3.DownloadStates.FailReason2;

public interface DownloadListener {
	public void onPause(String taskId);
	public void onProgress(String taskId, int progress);
	public void onError(String taskId, FailReason2 error);
	public void onFinish(String taskId, String filepath);
	public void onCancel(String taskId);
}
