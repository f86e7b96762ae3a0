/*
 * Reloads the shared shelf lists from the database and runs the full cloud-shelf sync for a
 * logged-in user. syncCloudShelf queues collect records and pushes pending changes. It then starts
 * the state upload, the paged document sync and the user-book sync, in that order.
 */
package app.cloud;

import android.content.Context;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.FolderFragment;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.messagebar.MessageBar;

import app.account.ShelfSyncManager;
import app.account.UserAccountManager;
import app.cloud.CloudShelfApi.ShelfAction;
import app.util.AppUtils;
import app.storage.BookDao;

public class ShelfSyncHelper {

	public static void refreshShelfData(Context context){
		UserAccountManager account = new UserAccountManager(context);
		String currentAccount = "-1";
		if(account.syncUserInfo()) {
		    currentAccount = account.userScore;
		}
		// clear() empties the old list object before the field is replaced, so any other holder of
		// that list also sees it empty.
		DocinApplication.getInstance().mAllBookData.clear();
		DocinApplication.getInstance().mAllBookData = BookDao.getInstance().getAllBooks("-2", currentAccount, "我的书房", false);
		DocinApplication.getInstance().mAllFolderData.clear();
		DocinApplication.getInstance().mAllFolderData = BookDao.getInstance().getFolders(currentAccount);
	}

	/**
	 * 同步用户云书架
	 */
	public boolean syncCloudShelf(final Context context, final MessageBar messageBar, final String openId, FolderFragment shelfFragment) {
		
		UserAccountManager account = new UserAccountManager(context);

		CloudSettings.setCloudOpenState(true, context);

		boolean sync = account.syncUserInfo();
		if (sync) {
			
			MobclickAgent.onEvent(context, "Event_CloudSync", openId);
			final ShelfSyncManager shelfSyncManager = new ShelfSyncManager(context);
			for (BookMetaInfo bookMetaInfo : DocinApplication.getInstance().mAllBookData) {
				String visibility = bookMetaInfo.getBookType();
				// Only books whose type is "5" get a COLLECT record, passing getDownloadedSize,
				// which updateBookStatuses fills with a time, so syncPendingChanges below uploads
				// them.
				if ("5".equals(visibility)) {
					shelfSyncManager.logOperationIfAbsentTimed(ShelfAction.COLLECT, Long.valueOf(account.userScore), String.valueOf(bookMetaInfo.getBookId()),
							bookMetaInfo.getDownloadedSize(), true,
							bookMetaInfo.getBookType(), "");
				}
			}
			// userName and userNickname are passed as the user and password arguments here and in
			// the BookSyncManager calls below.
			shelfSyncManager.syncPendingChanges(account.userName, account.userNickname, Long.valueOf(account.userScore));
			DocinApplication.getInstance().getUserAccountInfo();
			AppUtils.fetchAppMessages(context);
			BookSyncManager.uploadBookStates(context, messageBar, account.userName, account.userNickname, openId);
			shelfFragment.refreshAllViews();
			// Resets the paging flag that the last document run left false; without it
			// syncDocuments would skip its loop.
			BookSyncManager.hasMore = true;
			BookSyncManager.syncDocuments(context, account.userName, account.userNickname);
			BookSyncManager.syncUserBooks(context, messageBar, account.userName, account.userNickname);
			// Returns true only if the user is still logged in after all steps; a user not logged
			// in at the start also gets false.
			if(account.syncUserInfo()) {
				return true;
			}

		}
		return false;
	}
}
