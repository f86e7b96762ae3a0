/*
 * Sends folder changes on the cloud shelf (create, delete, rename and reorder), or records them in
 * ShelfSyncManager's local operation log instead. Each public method builds its own
 * ShelfSyncManager and UserAccountManager and refreshes account data with syncUserInfo. It then
 * either writes a log entry at once, or pushes pending changes with syncPendingChanges and calls
 * the matching remote method. The remote callbacks write that same log entry when the call reports
 * an error, a missing item, a busy server, an exceeded quota or a required login. Success
 * callbacks update local folder records through BookDao or leave them alone.
 */
package app.cloud;

import android.content.Context;
import android.text.TextUtils;

import app.account.BookShelfService;
import app.account.ShelfSyncManager;
import app.account.SyncCallback;
import app.account.UserAccountManager;
import app.dialog.LoginDialogManager;
import app.storage.BookDao;
import com.pelvetor.docinreaderx3.DocinApplication;
import org.json.JSONObject;
import util.Logger2;

/**
 * All members are static and no state is kept between calls; each call works with freshly built
 * managers.
 */
public class FolderOps {

    /**
     * Creates folder idpk on the cloud shelf. When the account cannot be loaded, a CREATE_FOLDER
     * entry is logged with user id -1. When CloudSettings.isSyncAllowed is true, it is logged
     * under the folder's owner without any remote call. Otherwise the remote create runs, and the
     * entry is logged only from its failure callbacks.
     */
    public static void createFolder(final Context context, final long idpk, final String name, final String webId) {
        final ShelfSyncManager shelfSyncManager = new ShelfSyncManager(context);
        final UserAccountManager userAccount = new UserAccountManager(context);
        if (userAccount.syncUserInfo()) {
            // Looked up once here and captured by the callbacks below, so every logged entry
            // carries the same owner id.
            final long userId = BookDao.getInstance().getFolderUserId(idpk);
            if (CloudSettings.isSyncAllowed(context)) {
                shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.CREATE_FOLDER, userId, idpk, false, "folder", name, webId);
            } else {
                // userScore must parse as a long, or Long.valueOf throws before the remote create
                // is attempted.
                shelfSyncManager.syncPendingChanges(userAccount.userName, userAccount.userNickname, Long.valueOf(userAccount.userScore));
                shelfSyncManager.createFolderRemote(userAccount.userName, userAccount.userNickname, name, webId, new SyncCallback.ResultCallback() {
                    @Override
                    public void onError() {
                        shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.CREATE_FOLDER, userId, idpk, false, "folder", name, webId);
                    }

                    @Override
                    public void onNotFound() {
                        shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.CREATE_FOLDER, userId, idpk, false, "folder", name, webId);
                    }

                    @Override
                    public void onServerBusy() {
                        shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.CREATE_FOLDER, userId, idpk, false, "folder", name, webId);
                    }

                    @Override
                    public void onInvoiceReady(String result) {
                        // The result string is parsed and stored as the folder's web id, so "4821"
                        // gives web id 4821 on local row idpk. A non-numeric string makes
                        // Long.valueOf throw.
                        long folderId = Long.valueOf(result);
                        BookDao.getInstance().updateFolderWebId(idpk, folderId);
                    }

                    @Override
                    public void onQuotaExceeded() {
                        shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.CREATE_FOLDER, userId, idpk, false, "folder", name, webId);
                    }

                    @Override
                    public void onLoginRequired() {
                        shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.CREATE_FOLDER, userId, idpk, false, "folder", name, webId);
                        // The entry is logged before the login dialog opens, so the create is kept
                        // whatever the user does with the dialog.
                        LoginDialogManager.getInstance().showLoginDialog();
                    }

                    @Override
                    public void onSuccess(JSONObject jsondata) {
                    	// optString gives "" for a missing key. orderid must be a numeric string
                    	// for the Float.valueOf below.
                    	String invoiceid = jsondata.optString("invoiceid");
                        String orderid = jsondata.optString("orderid");
                        BookShelfService servicetemp = new BookShelfService(context);
                        servicetemp.updateBookPath(idpk, invoiceid, orderid);
                        // Sets the order of the last folder in mAllFolderData. This relies on the
                        // new folder being at the end of that list, and on the list being
                        // non-empty.
                        DocinApplication.getInstance().mAllFolderData
                                .get(DocinApplication.getInstance().mAllFolderData
                                        .size() - 1).setOrder(Float.valueOf(orderid));
                    }
                });
            }
        } else {
            // Even without a loaded account the create is logged, with -1 as the user id.
            shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.CREATE_FOLDER, -1, idpk, false, "folder", name, webId);
        }

    }

    /**
     * Deletes the folder with web id webId, or logs a DELETE entry keyed by webId under userId.
     * When the account cannot be loaded, nothing is sent or logged.
     */
    public static void deleteFolder(Context context, final long localId, final long userId, final String webId) {
        final ShelfSyncManager shelfSyncManager = new ShelfSyncManager(context);
        final UserAccountManager userAccount = new UserAccountManager(context);
        if(userAccount.syncUserInfo()) {
            if (CloudSettings.isSyncAllowed(context)) {
                shelfSyncManager.logOperationIfAbsent(CloudShelfApi.ShelfAction.DELETE, userId, webId, false, "folder", "");
            } else {
                shelfSyncManager.syncPendingChanges(userAccount.userName, userAccount.userNickname, Long.valueOf(userAccount.userScore));
                // onInvoiceReady and onSuccess leave the log untouched; only the failure callbacks
                // record the delete.
                shelfSyncManager.deleteRemote(userAccount.userName, userAccount.userNickname, webId, null, new SyncCallback.ResultCallback() {
                    @Override
                    public void onError() {
                        shelfSyncManager.logOperationIfAbsent(CloudShelfApi.ShelfAction.DELETE, userId, webId, false, "folder", "");
                    }

                    @Override
                    public void onNotFound() {
                        shelfSyncManager.logOperationIfAbsent(CloudShelfApi.ShelfAction.DELETE, userId, webId, false, "folder", "");
                    }

                    @Override
                    public void onServerBusy() {
                        shelfSyncManager.logOperationIfAbsent(CloudShelfApi.ShelfAction.DELETE, userId, webId, false, "folder", "");
                    }

                    @Override
                    public void onInvoiceReady(String invoiceId) {
                    	
                    }

                    @Override
                    public void onQuotaExceeded() {
                        shelfSyncManager.logOperationIfAbsent(CloudShelfApi.ShelfAction.DELETE, userId, webId, false, "folder", "");
                    }

                    @Override
                    public void onLoginRequired() {
                        // Logged before the login dialog opens, as in createFolder.
                        shelfSyncManager.logOperationIfAbsent(CloudShelfApi.ShelfAction.DELETE, userId, webId, false, "folder", "");
                        LoginDialogManager.getInstance().showLoginDialog();
                    }

                    @Override
                    public void onSuccess(JSONObject jsondata) {

                    }

                });
            }
        }
    }

    /**
     * Renames folder idpk, and returns without logging when no account loads. When sync is
     * allowed, no new entry is added. Instead, the pending CREATE_FOLDER entry for this folder, if
     * there is one, is rewritten from oldName to the new title. Otherwise the remote rename runs
     * with the folder's web id, and a RENAME entry is logged from the failure callbacks.
     */
    public static void renameFolder(Context context, final long idpk, final String oldName, final String newName) {
        final ShelfSyncManager shelfSyncManager = new ShelfSyncManager(context);
        final UserAccountManager userAccount = new UserAccountManager(context);
        if(!userAccount.syncUserInfo()) {
            return;
        }
        String title = newName;
        if (CloudSettings.isSyncAllowed(context)) {
            // When getLogValue gives 0, nothing is written on this path, so the rename is kept
            // only if a CREATE_FOLDER entry exists.
            if (shelfSyncManager.getLogValue(CloudShelfApi.ShelfAction.CREATE_FOLDER, Long.valueOf(idpk).longValue()) != 0) {
                shelfSyncManager.updateLocalLog(shelfSyncManager.getLogValue(CloudShelfApi.ShelfAction.CREATE_FOLDER, Long.valueOf(idpk)),
                        oldName, title);
            }
        } else {
            shelfSyncManager.syncPendingChanges(userAccount.userName, userAccount.userNickname, Long.valueOf(userAccount.userScore));
            shelfSyncManager.renameRemote(userAccount.userName, userAccount.userNickname, Long.valueOf(BookDao.getInstance().getFolderWebId(idpk)), newName, new SyncCallback.ResultCallback() {
                @Override
                public void onError() {
                    // The userScore field is the user id argument here, parsed with Long.valueOf.
                    // idpk is the item and oldName to newName is the change.
                    shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.RENAME, Long.valueOf(userAccount.userScore), Long.valueOf(idpk), false, "folder", oldName, newName);
                }

                @Override
                public void onNotFound() {
                    shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.RENAME, Long.valueOf(userAccount.userScore), Long.valueOf(idpk), false, "folder", oldName, newName);
                }

                @Override
                public void onServerBusy() {
                    shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.RENAME, Long.valueOf(userAccount.userScore), Long.valueOf(idpk), false, "folder", oldName, newName);
                }

                @Override
                public void onInvoiceReady(String invoiceId) {

                }

                @Override
                public void onQuotaExceeded() {
                    shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.RENAME, Long.valueOf(userAccount.userScore), Long.valueOf(idpk), false, "folder", oldName, newName);
                }

                @Override
                public void onLoginRequired() {
                    shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.RENAME, Long.valueOf(userAccount.userScore), Long.valueOf(idpk), false, "folder", oldName, newName);
                    LoginDialogManager.getInstance().showLoginDialog();
                }

                @Override
                public void onSuccess(JSONObject jsondata) {

                }
            });
        }
    }

    /**
     * Reorders folders on the server. idpks holds local folder ids as strings, oldValues holds
     * their previous order values, and newValues holds the new ones as one comma-joined string.
     * The remote sort is sent even when syncUserInfo fails; only syncPendingChanges is skipped
     * when userScore is empty.
     */
    public static void sortFolders(Context context, final String[] oldValues, final String newValues, final String[] idpks) {
        String oldIds = "";
        // Builds a comma list of web ids. For idpks {"3","7"} with web ids 101 and 205, the loop
        // gives "101,205," and the substring below trims it to "101,205". idpks must hold at least
        // one id, since an empty string makes substring(0, -1) throw.
        for (int i = 0; i < idpks.length; i++) {
            oldIds += (BookDao.getInstance().getFolderWebId(Long.valueOf(idpks[i]))) + ",";
        }
        oldIds = oldIds.substring(0, oldIds.length()-1);
        
        final ShelfSyncManager shelfSyncManager = new ShelfSyncManager(context);
        final UserAccountManager userAccount = new UserAccountManager(context);
        userAccount.syncUserInfo();
        if (!TextUtils.isEmpty(userAccount.userScore)) {
            shelfSyncManager.syncPendingChanges(userAccount.userName, userAccount.userNickname, Long.valueOf(userAccount.userScore));
        }
        // Only error, not-found and login-required outcomes fall back to the local SORT log.
        // Success is just written to the debug log, and the other outcomes are not overridden
        // here.
        shelfSyncManager.sortRemote(userAccount.userName, userAccount.userNickname, oldIds, newValues, new SyncCallback.SyncCallbackAdapter() {
            @Override
            public void onError() {
                applySort(oldValues, newValues, idpks, shelfSyncManager, userAccount);
            }

            @Override
            public void onNotFound() {
                applySort(oldValues, newValues, idpks, shelfSyncManager, userAccount);
            }

            @Override
            public void onLoginRequired() {
                applySort(oldValues, newValues, idpks, shelfSyncManager, userAccount);
            }

            @Override
            public void onSuccess(JSONObject json) {
                Logger2.log("sort","jsonObject: "+json);
            }
        });
    }

    /**
     * Logs one SORT entry per folder once a user id is known. With ids {"3","7"} and newValues
     * "2,1", folder 3 logs oldValues[0] to "2" and folder 7 logs oldValues[1] to "1". oldValues
     * and the split newValues need at least ids.length entries, or indexing throws.
     */
    private static void applySort(String[] oldValues, String newValues, String[] ids, ShelfSyncManager shelfSyncManager, UserAccountManager userAccount) {
        String userId = "-1";
        if(!TextUtils.isEmpty(userAccount.userScore)) {
            userId = userAccount.userScore;
        }
        // "-1" stands for no account; nothing is logged then, so a sort made while signed out is
        // not kept.
        if ("-1".equals(userId)) {
            return;
        }
        String[] newVals = newValues.split(",");
        for (int i = 0; i < ids.length; i++) {
            shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.SORT, Long.valueOf(userId), Long.valueOf(ids[i]), false, "folder", oldValues[i], newVals[i]);
        }
    }
}
