/*
 * Performs the background part of logout: it shows the blocking dialog on the UI thread, moves the
 * user's shelf books out of their account, and clears app-wide login state and the session. It
 * then hands off to PostLogoutTask on the UI thread. PersonalMainFragment.performLogout runs it on
 * BackgroundExecutor, and only PostLogoutTask reads the two flags.
 */
package com.pelvetor.bookshop.home;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.QrCodeScanDocReceiver;
import com.umeng.analytics.MobclickAgent;

import app.account.UserAccountManager;
import app.account.UserSession;
import app.cloud.ShelfSyncHelper;
import app.util.AppConfig;
import util.AppContext;
import util.Logger2;

public class LogoutTask implements Runnable {

    public final PersonalMainFragment fragment;
    public final boolean fromBrowser;
    public final boolean userInfoError;

    public LogoutTask(PersonalMainFragment fragment, boolean isFromBrowser, boolean isUserInfoError) {
        this.fragment = fragment;
        this.fromBrowser = isFromBrowser;
        this.userInfoError = isUserInfoError;
    }

    @Override
    public void run() {
        fragment.activity.runOnUiThread(new LogoutDialogTask(this));

        UserAccountManager manager = new UserAccountManager(fragment.activity);
        // Stays "-1" for a logged-out user; otherwise userScore is the folder id passed to
        // migrateShelfBooks.
        String folderId = "-1";
        if (manager.syncUserInfo()) {
            folderId = manager.userScore;
        }
        AppConfig.putPrefString(AppContext.getContext(), "document", "", manager.userAddress);
        AppConfig.putPrefString(fragment.activity, "syncbooks1", "", manager.userAddress);

        fragment.migrateShelfBooks(folderId);
        int localVCode = Logger2.getVersionCode(fragment.activity);
        // Version codes above 2509 clear the user flag; lower ones call getNoLoginChangeRecord
        // instead.
        if (localVCode > 2509) {
            manager.clearUserFlag(manager.userAddress);
        } else {
            manager.getNoLoginChangeRecord(manager.userName);
        }

        DocinApplication.getInstance().isExitLogin = true;
        DocinApplication.getInstance().uid = "";
        DocinApplication.getInstance().setObletec_uid("");
        DocinApplication.getInstance().channel = "";
        DocinApplication.getInstance().mAppMsgInfos.clear();
        QrCodeScanDocReceiver.sendScanBroadcast(fragment.getActivity(), QrCodeScanDocReceiver.VALUE_TWO);
        DocinApplication.getInstance().setUserAccountInfo(null);
        UserSession.getInstance().reset();
        MobclickAgent.onEvent(fragment.activity, "Event_CloudExit");
        ShelfSyncHelper.refreshShelfData(fragment.activity);
        // Posted last, so the UI updates only after all of the state above has been cleared.
        fragment.activity.runOnUiThread(new PostLogoutTask(this));
    }

}
