/*
 * Runs one-time data migrations keyed on the version code the app last ran under. Each migration
 * method takes that code and acts only when it is below its own threshold, so from an old enough
 * code several of them apply. They work on the shared book list in DocinApplication.mAllBookData,
 * the BookDao database, plugin and font directories, and preferences. runUpgrades only calls
 * refreshBookData.
 */
package app.startup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.io.File;
import java.util.ArrayList;

import app.account.UserAccountManager;
import app.cloud.CloudSettings;
import app.cover.BookSorter;
import app.plugin.PluginFileUtils;
import app.util.AppConfig;
import app.util.AppUtils;
import app.storage.BookDao;

/**
 * 版本升级处理
 * <p>
 * 根据上次运行的版本号执行相应的数据迁移。
 */
public class VersionUpgrader {

    /**
     * 刷新书籍数据
     */
    public void runUpgrades() {
        refreshBookData();
    }

    public final void refreshBookData() {
        ArrayList<BookMetaInfo> allBookData = DocinApplication.getInstance().mAllBookData;
        // A null or empty book list is skipped entirely.
        if (allBookData != null && allBookData.size() > 0) {
            for (BookMetaInfo info : allBookData) {
                // 逐本访问路径，返回值不使用
                info.getBookPath();
            }
        }
    }

    public void clearTempCache() {
        // Removes the whole plugin directory tree without any version check, unlike the migration
        // methods below.
        PluginFileUtils.deleteRecursively(new File(CloudSettings.pluginDir));
    }

    /**
     * 版本 < 3004：删除 fontsDir 目录
     */
    public void clearCacheDirectory(Context ctx, int lastVersionCode) {
        // For a last version of 3000 both this check and the 3501 check in clearCacheDirectoryLate
        // pass, while 3400 passes only the later one.
        if (lastVersionCode < 3004) {
            PluginFileUtils.deleteRecursively(new File(CloudSettings.fontsDir));
        }
    }

    /**
     * 版本 < 3501：再次删除 fontsDir 目录
     */
    public void clearCacheDirectoryLate(int lastVersionCode) {
        if (lastVersionCode < 3501) {
            PluginFileUtils.deleteRecursively(new File(CloudSettings.fontsDir));
        }
    }

    /**
     * 版本 < 3010：书目元信息升级
     * - 类型不为 "101" 且未设置排序时间的书籍设置时间戳，并重新排序
     * - 删除云服务设置文件
     */
    public void upgradeBookMeta(Context ctx, int lastVersionCode) {
        if (lastVersionCode < 3010) {
            long time = System.currentTimeMillis();
            for (BookMetaInfo info : DocinApplication.getInstance().mAllBookData) {
                // Skips type "101" books and books that already have a positive order date; a zero
                // or negative date counts as unset.
                if (!"101".equals(info.getBookType()) && 0 >= info.getOrderDate()) {
                    info.setOrderDate(time);
                    BookDao.getInstance().updateOrderDate(info.getBookId(), time);
                    // Incrementing keeps each stamped date distinct and in list order, e.g. three
                    // eligible books get t, t+1 and t+2 milliseconds.
                    time++;
                }
            }
            // Because a clone is sorted and then swapped into the field, code still holding the
            // old list reference keeps the old order.
            ArrayList<BookMetaInfo> tempAllBookData = (ArrayList<BookMetaInfo>) DocinApplication.getInstance().mAllBookData
                    .clone();
            BookSorter.sortBooks(tempAllBookData);
            DocinApplication.getInstance().mAllBookData = tempAllBookData;
            deleteCloudSpFile();
        }
    }

    /**
     * 版本 < 3019：hesplit 格式书籍改为 migu 格式 + 用户信息迁移
     */
    public void fixMiguBooks(Context ctx, int lastVersionCode) {
        if (lastVersionCode < 3019) {
            ArrayList<BookMetaInfo> allBookData = DocinApplication.getInstance().mAllBookData;
            for (BookMetaInfo bookMetaInfo : allBookData) {
                if ("hesplit".equalsIgnoreCase(bookMetaInfo.getFileExtension())) {
                    bookMetaInfo.setFileExtension("migu");
                    // shift records whether the current path contains the fixed marker text, and
                    // the database update receives it together with the replacement file name.
                    boolean shift = bookMetaInfo.getBookPath().contains("\u65b0\u589e\u4e66\u7c4d");
                    BookDao.getInstance().updateFormatAndPath(bookMetaInfo.getBookId(), "migu", shift, "\u65b0\u589e\u4e66\u7c4d.migu");
                }
            }

            // user info
            UserAccountManager accountManager = new UserAccountManager(ctx);
            if (accountManager.syncUserInfo()) {
                String email = AppUtils.htmlToText(CloudSettings.desKey.decrypt(accountManager.userMail));
                // Migration goes ahead only for a signed-in user whose decrypted email is empty,
                // matches AppUtils.isPatternMatch or ends in ".com", and whose user name is not
                // empty.
                if (TextUtils.isEmpty(email) || AppUtils.isPatternMatch(email) || email.endsWith(".com")) {
                    if (!TextUtils.isEmpty(accountManager.userName)) {
                        // The name is captured before verifyUser runs and is passed last to
                        // updateUserCredentials as the old ID.
                        String oldUserId = accountManager.userName;
                        if (accountManager.verifyUser(accountManager.userAddress)) {
                            BookDao.getInstance().updateUserCredentials(accountManager.userAddress, accountManager.userName,
                                    accountManager.userNickname, oldUserId);
                        }
                    }
                }
            }
        }
    }

    /**
     * 版本 < 3500：PDF 插件升级
     * 删除 pdf 插件目录、重置插件标志
     */
    public void resetPluginPrefs(int lastVersionCode) {
        if (lastVersionCode < 3500) {
            PluginFileUtils.deleteRecursively(new File(PluginFileUtils.getPdfPluginPath()));
            DocinApplication.getInstance().getDocinPluginSpUtil().setAutoDownloadPluginBlocked(false);
        }
    }

    /**
     * 版本 < 3900：标记强制退出
     */
    public void forceQQLogout(int lastVersionCode) {
        if (lastVersionCode < 3900) {
            // Only sets the flag on DocinApplication; nothing here clears it, and whoever reads it
            // decides what happens.
            DocinApplication.getInstance().isForceQQLogout = true;
        }
    }

    /**
     * 版本 < 3901：清除旧的 SharedPreferences
     */
    public void clearLegacyPrefs(int lastVersionCode) {
        if (lastVersionCode < 3901) {
            Activity lastActivity = DocinApplication.getInstance().getLastActivity();
            // Without a live activity the clear is skipped for this run, and this method does not
            // retry it.
            if (lastActivity == null) {
                return;
            }
            SharedPreferences sharedPreferences = lastActivity.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // apply writes the cleared preferences asynchronously, so the method returns
                // before the file is rewritten.
                sharedPreferences.edit().clear().apply();
            }
        }
    }

    /**
     * 删除云服务 SharedPreferences 文件
     */
    public final void deleteCloudSpFile() {
        try {
            // The path is fixed rather than derived from a context; the result of delete is
            // ignored, and any exception is printed and swallowed.
            File file = new File("/data/data/com.pelvetor.zlibrary.ui.android/shared_prefs/DocinCloudSP.xml");
            if (file.exists()) file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
