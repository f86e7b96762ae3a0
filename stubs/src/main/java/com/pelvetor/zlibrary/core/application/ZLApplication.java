package com.pelvetor.zlibrary.core.application;

import com.pelvetor.zlibrary.core.view.ZLView;
import com.pelvetor.zlibrary.core.view.ZLViewWidget;

import java.util.HashMap;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	public final HashMap<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();
	private final HashMap<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
	private PopupPanel myActivePopup;
	protected ZLView myView;
	protected ZLViewWidget myViewWidget;

	protected ZLApplication() {
		ourInstance = this;
	}

	public ZLView getCurrentView() {
		return myView;
	}

	public ZLViewWidget getViewWidget() {
		return myViewWidget;
	}

	public void setViewWidget(ZLViewWidget widget) {
		myViewWidget = widget;
	}

	public final void addAction(String actionId, ZLAction action) {
		myIdToActionMap.put(actionId, action);
	}

	public final void removeAction(String actionId) {
		myIdToActionMap.remove(actionId);
	}

	public final void doAction(String actionId, Object... params) {
		final ZLAction action = myIdToActionMap.get(actionId);
		if (action != null && action.isEnabled()) {
			action.run(params);
		}
	}

	public void runCancelAction(int index) {
	}

	public void onWindowClosing() {
	}

	public final PopupPanel getActivePopup() {
		return myActivePopup;
	}

	public final PopupPanel getPopupById(String id) {
		return myPopups.get(id);
	}

	public final void showPopup(String id) {
		hideActivePopup();
		myActivePopup = myPopups.get(id);
		if (myActivePopup != null) {
			myActivePopup.show_();
		}
	}

	public final void hideActivePopup() {
		if (myActivePopup != null) {
			myActivePopup.hide_();
			myActivePopup = null;
		}
	}

	public static abstract class ZLAction {
		public boolean isEnabled() {
			return true;
		}

		protected abstract void run(Object... params);
	}

	public static abstract class PopupPanel {
		protected final ZLApplication Application;

		protected PopupPanel(ZLApplication application) {
			application.myPopups.put(getId(), this);
			Application = application;
		}

		public abstract String getId();

		protected abstract void update();

		protected abstract void show_();

		protected abstract void hide_();
	}
}
