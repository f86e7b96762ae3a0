/*
 * Runs a full cloud sync after login and rebuilds the in-memory shelf caches. syncAll turns the
 * sync switch on, and then, only with a valid session, fills the avatar cache, records collected
 * books as logs, syncs notes, and calls CloudSync's login, document and book syncs in that order,
 * refreshing the folder view along the way. resetLocalData reloads DocinApplication's book and
 * folder lists for the current user, or for the guest id "-1" when there is no session.
 */
package com.pelvetor.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.Logger;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.FolderFragment;
import app.share.DocinRemoteHelper;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.messagebar.MessageBar;

public class CloudSyncer {

    public CloudSyncer() {

    }

    /**
     * <p>
     * Title:syncAll
     * </p>
     * <p>
     * Description:进行同步
     * </p>
     */
    public boolean syncAll(Context context, MessageBar messageBar,
            String from, FolderFragment mFolderFragment) {
        boolean isLoginOk = false;
        CloudAccount account = new CloudAccount(context);
        // The switch is turned on even when the session check below fails and false is returned.
        CloudSettings.setCloudSyncOpen(true, context);
        if (account.refreshSession()) {
            Bitmap bitmap = DocinRemoteHelper.loadCachedBitmap(account.userId,
                    account.userName);
            // On a cache miss the photo URL saved under "UserInfo" is decoded and cached; with no
            // URL stored the bitmap stays null.
            if (bitmap == null) {
                SharedPreferences sp = context.getSharedPreferences(
                        "UserInfo", Context.MODE_PRIVATE);
                String url = sp.getString("photo", "");
                if (!TextUtils.isEmpty(url)) {
                    bitmap = DocinRemoteHelper.decodeImageSource(url);
                    DocinRemoteHelper.saveCachedBitmap(account.userId,
                            account.userName, bitmap);
                }
            }
            MobclickAgent.onEvent(context, "Event_CloudSync", from);
            // 将筛选出来的收藏图书（及其更新时间）写入数据库
            com.pelvetor.cloud.account.CloudSync accountSync = new com.pelvetor.cloud.account.CloudSync(context);

            for (BookMetaInfo collectBook : DocinApplication.getInstance().mAllBookData) {
                // Books of type "5" are logged as COLLECT with their order date; Long.valueOf
                // needs account.level to be numeric.
                if ("5".equals(collectBook.getBookType())) {
                    accountSync.addLogIfAbsent(CloudActions.CloudAction.COLLECT,
                            Long.valueOf(account.level),
                            String.valueOf(collectBook.getBookId()),
                            collectBook.getOrderDate(), true,
                            collectBook.getBookType(), "");
                }
            }

            // 先同步笔记
            accountSync.syncAll(account.userId, account.userName, Long.valueOf(account.level));

            DocinApplication.getInstance().getUserAccountInfo();

            CloudSync.loginAndSync(context, messageBar, account.userId, account.userName,
                    from);

            mFolderFragment.refreshAllViews();

            // A previous run leaves this false, and syncDocuments requests no page unless it is
            // true on entry.
            CloudSync.hasMorePages = true;
            CloudSync.syncDocuments(context, messageBar, account.userId,account.userName);
            CloudSync.syncBooks(context, messageBar, account.userId,account.userName);
            
            // The result reflects whether the session is still valid after all the syncs have run.
            isLoginOk = account.refreshSession();
        }
        return isLoginOk;
    }

    /**
     * <p>
     * Title:resetLocalData
     * </p>
     * <p>
     * Description:重置数据库的用户的书籍
     * </p>
     */
    public static void resetLocalData(Context context) {
        // "-1" is the guest id used when no session is active.
        String level = "-1";
        CloudAccount account = new CloudAccount(context);
        if (account.refreshSession()) {
            level = account.level;
        }
        Logger.log("repeatlogout", "mAllBookData: "
                + DocinApplication.getInstance().mAllBookData.size() + " userID: " + level);
        // Clearing before reassigning empties the old list objects too, for any code still holding
        // them.
        DocinApplication.getInstance().mAllBookData.clear();
        DocinApplication.getInstance().mAllBookData = ShelfDatabase
                .getInstance().getShelfBooks("-2", level,
                        "我的书房", false);
        Logger.log("repeatlogout", "mAllBookData: "
                + DocinApplication.getInstance().mAllBookData.size());
        // Folders are reloaded for the same level as the books, so both caches describe one user.
        DocinApplication.getInstance().mAllFolderData.clear();
        DocinApplication.getInstance().mAllFolderData = ShelfDatabase
                .getInstance().getFolders(level);
    }
}
