package com.pelvetor.android.fbreader;

import com.pelvetor.fbreader.fbreader.FBReaderApp;
import com.pelvetor.zlibrary.core.application.ZLApplication;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
class SelectionHidePanelAction extends ZLApplication.ZLAction {
	protected final FBReader BaseActivity;
	protected final FBReaderApp Reader;

	SelectionHidePanelAction(FBReader baseActivity, FBReaderApp fbreader) {
		BaseActivity = baseActivity;
		Reader = fbreader;
	}

	@Override
	protected void run(Object... params) {
		BaseActivity.hideSelectionPanel();
	}
}
