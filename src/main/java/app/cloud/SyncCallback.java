/*
 * Handles the result of the book-state upload started by BookSyncManager.uploadBookStates. On
 * success it re-establishes the login, reloads the shared book and temporary folder lists for the
 * user, re-tags pending sync logs with the user's score and parses the cloud shelf. On a timeout
 * or an error it shows a message bar if the user is still logged in.
 */
package app.cloud;

import android.app.Activity;
import android.content.Context;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;

import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

import org.json.JSONObject;

import app.account.SyncCallback.TimeoutCallback;
import app.account.ShelfSyncManager;
import app.account.UserAccountManager;
import app.account.UserSession;
import app.notify.BookEntity;
import app.storage.BookDao;

public class SyncCallback implements TimeoutCallback {
    public final UserAccountManager userAccount;
    public final String userName;
    public final String userNickname;
    public final ShelfSyncManager syncManager;
    public final Context context;
    public final MessageBar messageBar;

    /**
     * The password argument is kept as userNickname and reused for saveUserInfo in onSuccess.
     */
    public SyncCallback(UserAccountManager account, String user, String password, 
    		ShelfSyncManager sync,Context context, MessageBar messageBar) {
        this.userAccount = account;
        this.userName = user;
        this.userNickname = password;
        this.syncManager = sync;
        this.context = context;
        this.messageBar = messageBar;
    }

    @Override
    public void onTimeout() {
        // context must be an Activity because it is cast to post the message on the UI thread; any
        // other Context throws ClassCastException.
        final boolean sync = userAccount.syncUserInfo();
        if(sync) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    messageBar.show("网络不给力，请检查网络设置", "Button", R.drawable.icon_rights,
                            null);

                }
            });
        }
    }

    @Override
    public void onSuccess(JSONObject result) {

        if (!userAccount.checkLoginState(userName)) {
            userAccount.saveUserInfo(userName, userNickname, "");
        }
        userAccount.logout(userName);
        UserSession.getInstance().reset();
        userAccount.syncUserInfo();
        BookSyncManager.clearFolderBooks(userAccount.userScore);
        DocinApplication.getInstance().mAllBookData.clear();
        DocinApplication.getInstance().mTemporaryFolderData.clear();
        // syncDocuments later copies mTemporaryFolderData into mAllFolderData whenever it is
        // non-empty.
        DocinApplication.getInstance().mTemporaryFolderData = BookDao.getInstance().getFolders(
                userAccount.userScore);
        DocinApplication.getInstance().mAllBookData = BookDao.getInstance().getAllBooks("-2",
                userAccount.userScore, "我的书房", false);
        // Each pending log is rebuilt with only its book id plus the current userScore set through
        // setIsbn, and the whole set is saved back; when getAllLogs returns null nothing is saved.
        ArrayList<BookEntity> logs = syncManager.getAllLogs();
        ArrayList<BookEntity> newLogs = new ArrayList<BookEntity>();
        if (logs != null) {
            for (BookEntity unSyncBook : logs) {
                BookEntity bookEntity = new BookEntity();
                bookEntity.setBookId(unSyncBook.getBookId());
                bookEntity.setIsbn(userAccount.userScore);
                newLogs.add(bookEntity);
            }
            syncManager.saveLogs(newLogs);
        }
        ShelfDataParser.parseCloudShelf(context, result, userAccount.userScore);
        CloudSettings.setCloudOpenState(true, context);

    }

    @Override
    public void onError() {
        boolean sync = userAccount.syncUserInfo();
        if(sync) {
            ((Activity) context).runOnUiThread(new ShowRetryBarTask(this));
        }
    }

    /**
     * Does nothing, so a login-required response leaves the shelf data and the message bar
     * untouched.
     */
    @Override
    public void onLoginRequired() {
        
    }
}
