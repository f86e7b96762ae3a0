package com.pelvetor.zlibrary.ui.android.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvetor.zlibrary.core.application.ZLApplication;
import com.pelvetor.zlibrary.core.filesystem.ZLFile;
import com.pelvetor.zlibrary.core.library.ZLibrary;
import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.zlibrary.ui.android.application.ZLAndroidApplicationWindow;
import com.pelvetor.zlibrary.ui.android.view.ZLAndroidWidget;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class ZLAndroidActivity extends Activity {
	public static boolean isOpenFromShelves;

	protected abstract ZLApplication createApplication(ZLFile file);

	protected abstract ZLFile fileFromIntent(Intent intent);

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		ZLibrary.Instance().setActivity(this);
		final ZLApplication application = createApplication(fileFromIntent(getIntent()));
		final ZLAndroidWidget widget = new ZLAndroidWidget(this);
		application.setViewWidget(widget);
		((ZLAndroidApplication) getApplication()).myMainWindow = new ZLAndroidApplicationWindow(application);
		final RelativeLayout root = new RelativeLayout(this);
		root.setId(R.id.root_view);
		root.addView(widget);
		// the first/last page mark that the reader's settings panel shows over the text
		final ImageView pageMark = new ImageView(this);
		pageMark.setId(R.id.image_start_end);
		pageMark.setVisibility(View.INVISIBLE);
		root.addView(pageMark);
		setContentView(root);
	}
}
