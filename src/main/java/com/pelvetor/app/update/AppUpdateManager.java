package com.pelvetor.app.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;

import app.cloud.CloudSettings;
import util.AppContext;
import util.Logger2;
import util.ToastUtil2;

/**
 * Checks the server for a newer version of the app and, when the user agrees, has AppUpdateService
 * download it, shows the progress in its notification and opens the installer at the end.
 * A screen registers it while it is shown (binding the service) and unregisters it when it goes.
 */
public class AppUpdateManager {
	/** Where AppUpdateService saves the downloaded package. */
	public static final String downloadDir = CloudSettings.bookShelfDir + "AppCache" + File.separator;

	private final Context context;
	private final UpdateHandler handler = new UpdateHandler(this);
	private UpdateChecker.UpdateListener listener;
	private AppUpdateService service;
	private boolean bound;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((AppUpdateService.AppUpdateBinder) binder).getService();
			service.setHandler(handler);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	public AppUpdateManager(Context context) {
		this.context = context;
	}

	public void register() {
		if (!bound) {
			bound = context.bindService(new Intent(context, AppUpdateService.class), connection, Context.BIND_AUTO_CREATE);
		}
	}

	public void unregister() {
		if (bound) {
			context.unbindService(connection);
			bound = false;
			service = null;
		}
	}

	/** Told the result of each check after this manager has acted on it; may be null. */
	public void setListener(UpdateChecker.UpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Asks the server for the latest version. A newer one than the installed app opens the update
	 * dialog; otherwise, when the check was asked for with a dialog, a toast says the app is current.
	 */
	public void checkUpdate(final boolean showDialog, String tag) {
		new UpdateChecker(context, new UpdateChecker.UpdateListener() {
			@Override
			public void onSuccess(UpdateInfo info) {
				if (info != null && info.versionCode > Logger2.getVersionCode(context)) {
					showUpdateDialog(info);
				} else if (showDialog) {
					ToastUtil2.getInstance().show("已是最新版本");
				}
				if (listener != null) {
					listener.onSuccess(info);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				if (showDialog && errorCode != 1) {
					ToastUtil2.getInstance().show(errorCode == 0 ? "网络不可用" : "检查更新失败");
				}
				if (listener != null) {
					listener.onFailure(errorCode);
				}
			}
		}).checkUpdate(showDialog, tag);
	}

	private void showUpdateDialog(final UpdateInfo info) {
		AppUpdateDialog dialog = new AppUpdateDialog(context);
		dialog.setOnUpdateClickListener(new AppUpdateDialog.OnUpdateClickListener() {
			@Override
			public void onUpdate(AppUpdateDialog dialog) {
				dialog.dismiss();
				if (service != null) {
					service.cancelUpdate(false);
					service.downloadStart(true, info.url, info.versionName);
				}
			}

			@Override
			public void onCancel(AppUpdateDialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Opens the system installer for a downloaded package. */
	void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = FileProvider.getUriForFile(context, AppContext.getFileProviderAuthority(), apk);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/**
	 * Messages of AppUpdateService: what 0 carries "percent", what 1 carries "downloadResult"
	 * (0 done, 1 no space, 2 failed, -1 cancelled) and "fileName".
	 */
	public static class UpdateHandler extends Handler {
		private final AppUpdateManager manager;

		UpdateHandler(AppUpdateManager manager) {
			super(Looper.getMainLooper());
			this.manager = manager;
		}

		@Override
		public void handleMessage(Message msg) {
			AppUpdateService service = manager.service;
			if (msg.what == 0) {
				if (service != null && service.getNotification() != null) {
					service.getNotification().contentView.setTextViewText(R.id.tvProcess,
							msg.getData().getInt("percent") + "%");
					service.notifyMessage();
				}
			} else if (msg.what == 1) {
				if (service != null) {
					service.cancelNotification();
				}
				int result = msg.getData().getInt("downloadResult");
				if (result == 0) {
					manager.install(new File(downloadDir + msg.getData().getString("fileName")));
				} else if (result == 1) {
					ToastUtil2.getInstance().show("存储空间不足，无法下载更新");
				} else if (result == 2) {
					ToastUtil2.getInstance().show("下载更新失败");
				}
			}
		}
	}
}
