package cache;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import app.util.AppUtils;

/**
 * Hands an exported file of the shelf to another app through the system share sheet.
 */
public class BookShareHelper {

	public static void shareFile(Activity activity, File file) {
		Intent intent = AppUtils.createFileIntent(activity, file.getAbsolutePath(), null, Intent.ACTION_SEND);
		android.net.Uri uri = intent.getData();
		intent.setType("application/zip");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
