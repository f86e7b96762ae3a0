/*
 * Runs the shelf's cloud sync steps: the paged document download, the state upload, merging
 * folders into a user, checks on local book status, and the user-book timestamp sync.
 * syncDocuments and its callback share the static pageIndex, hasMore, newCount and timeList; the
 * callback advances or ends the run, so hasMore must be set true before each call. Each timed sync
 * reads a per-user preference timestamp for its request and writes a new one once the response
 * ends the run.
 */
package app.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

import org.json.JSONObject;

import app.account.BookShelfService;
import app.account.SyncCallback.TimeoutCallback;
import app.account.ShelfSyncManager;
import app.account.UserAccountManager;
import app.bookstore.api.ApiRequest.ErrorCode2;
import app.bookstore.api.ApiRequest.RequestListener;
import app.bookstore.api.SyncBooksRequest;
import app.cache.BookShelfHelper;
import app.cover.PageState;
import app.util.AppConfig;
import app.storage.BookDao;
import util.AppContext;
import util.Logger2;

@SuppressWarnings("rawtypes")
public class BookSyncManager {

	/**
	 * Pages count from 1 and syncDocuments sends offset (pageIndex - 1) * 200, so page 3 requests
	 * from "400"; every ending path puts it back to 1.
	 */
	public static int pageIndex = 1;
	/**
	 * Controls the while loop in syncDocuments; every callback ending sets it false, so callers
	 * must set it true again before the next run or the loop body never executes.
	 */
	public static boolean hasMore = true;
	/**
	 * Counts documents parsed across the pages of one run. It is reset to zero when the stored
	 * timestamp is written or an error ends the run.
	 */
	public static int newCount;
	public static ArrayList<String> timeList;

	public static synchronized void syncDocuments(final Context context, final String user, final String password) {

		BookShelfService api = new BookShelfService(context);
		final UserAccountManager account = new UserAccountManager(context);
		account.syncUserInfo();
		String timestamp = AppConfig.getPrefString(context, "document", account.userAddress);
		timeList = new ArrayList<String>();
		while (hasMore) {
			// The loop relies on the callback to update pageIndex and hasMore; the offset string
			// is built from pageIndex at the moment each request is issued, while every page uses
			// the same stored timestamp.
			api.uploadBookFile(user, password, timestamp, "" + ((pageIndex - 1) * 200), new TimeoutCallback() {

				@Override
				public void onTimeout() {
					pageIndex = 1;
					newCount = 0;
					hasMore = false;
				}

				@Override
				public void onSuccess(JSONObject result) {

					Logger2.log("timestamp", "document response: " + result.toString());
					JSONObject object = result.optJSONObject("listroot");
					String total = object.optString("total");
					if (!TextUtils.isEmpty(object.optString("synctime"))) {
						String synctime = object.optString("synctime");
						timeList.add(synctime);
					}
					// total must be a decimal string or Integer.parseInt throws
					// NumberFormatException. With total 450: on page 1, 450 > 200 moves to page 2;
					// on page 2, 450 > 400 moves to page 3; on page 3, 450 <= 600 ends the run.
					int tot = Integer.parseInt(total);
					// 每页 200 条，未取完则继续请求下一页
					if (tot > 200 * pageIndex) {
						pageIndex += 1;
						hasMore = true;
					} else {
						pageIndex = 1;
						hasMore = false;
					}
					int count = ShelfDataParser.parseDocuments(context, result, account.userScore);
					newCount += count;
					// The temporary folder list replaces the shelf list only when it is non-empty.
					// The shelf list is a copy, so a later clear of either leaves the other intact.
					if (DocinApplication.getInstance().mTemporaryFolderData.size() != 0) {
						DocinApplication.getInstance().mAllFolderData.clear();
						DocinApplication.getInstance().mAllFolderData = new ArrayList<PageState>(DocinApplication.getInstance().mTemporaryFolderData);
					}
					// The stored timestamp advances only when the run is over and at least one
					// document was parsed; it keeps the first synctime received, or an empty
					// string if no page carried one.
					if (!hasMore && newCount > 0) {
						newCount = 0;

						String timetemp = "";
						if (timeList.size() > 0) {
							timetemp = timeList.get(0);
						}
						AppConfig.putPrefString(AppContext.getContext(), "document", timetemp, account.userAddress);
					}
				}

				@Override
				public void onLoginRequired() {
					pageIndex = 1;
					newCount = 0;
					hasMore = false;
				}

				@Override
				public void onError() {
					pageIndex = 1;
					newCount = 0;
					hasMore = false;
				}

			});
		}

	}

	/**
	 * Walks the local books returned for folder -2 under user "-1" and deletes those the current
	 * user (or "-1" when not logged in) already has, either by document id or by purchased book
	 * id. Before deleting, an owned document with visibility "0" and source type "1" is made
	 * visible, stamped with the current time as its order date, and reported as added.
	 */
	public static void updateBookStatuses(Context context, UserAccountManager account) {
		boolean sync = account.syncUserInfo();
		String users = "-1";
		if (sync) {
			users = account.userScore;
		}
		String folderName = BookDao.getInstance().getFolderName(-2l);
		ArrayList<BookMetaInfo> idlist = BookDao.getInstance().getAllBooks("-2", "-1", folderName, true);
		if (idlist == null) {
			return;
		}
		for (BookMetaInfo bookMetaInfo : idlist) {
			String documentId = bookMetaInfo.getDirName();
			if (TextUtils.isEmpty(documentId)) {
				continue;
			}
			boolean isExit = BookDao.getInstance().hasBookByDocument(documentId, users);// 是否存在该本书
			String visibility = BookDao.getInstance().getVisibility(users, documentId);// 本书的显示类型
			// Any local entry whose document the user already has is deleted here, whatever its
			// visibility.
			if (isExit) {
				if ("1".equals(visibility)) {

				} else if ("0".equals(visibility)) {
					String sourceType = bookMetaInfo.getSourceType();
					if ("1".equals(sourceType)) {
						BookDao.getInstance().updateVisibilityByDocument(users, documentId, "1");
						long myTime = System.currentTimeMillis();
						bookMetaInfo.setDownloadedSize(myTime);
						BookDao.getInstance().updateOrderDateByDocument(users, documentId, myTime);
						BookShelfHelper.reportBookAdded(bookMetaInfo, account);
					}
				}

				BookShelfService delete = new BookShelfService(context);
				ArrayList<BookMetaInfo> infos = new ArrayList<BookMetaInfo>();
				infos.add(bookMetaInfo);
				delete.deleteBooks(true, infos, true, false);
			}
			String bookId = bookMetaInfo.getPassword();
			if (!TextUtils.isEmpty(bookId) && BookDao.getInstance().hasBookByPurchasedId(bookId, users)) {
				BookShelfService delete = new BookShelfService(context);
				ArrayList<BookMetaInfo> infos = new ArrayList<BookMetaInfo>();
				infos.add(bookMetaInfo);
				delete.deleteBooks(true, infos, true, false);
			}
		}
	}

	/**
	 * 提交同步请求，成功后刷新本地书架数据
	 */
	public static synchronized void uploadBookStates(final Context context, final MessageBar messageBar, final String user, final String password, final String openId) {

		BookShelfService api = new BookShelfService(context);
		final UserAccountManager account = new UserAccountManager(context);
		final ShelfSyncManager sync = new ShelfSyncManager(context);
		final String timestamp = CloudSettings.getSynTime(context, account.userScore);
		api.uploadBookCover(user, password, timestamp, openId, new SyncCallback(account, user, password, sync, context, messageBar));
	}

	/**
	 * 将未登录状态(-1)下的文件夹并入指定用户，同名文件夹中的书移入用户已有的文件夹
	 */
	public static void reconcileFolderBooks(Context context, String fromId) {

		// Folders are matched by exact name. A "-1" folder that matches is reassigned to fromId,
		// its books are moved into the user's same-named folder, and its id is recorded for
		// restoreBooks. A folder with no match is only reassigned.
		ArrayList<PageState> list_original = BookDao.getInstance().getFolders(fromId);
		ArrayList<PageState> list_text = BookDao.getInstance().getFolders("-1");
		ArrayList list_pageStates_move = new ArrayList();
		for (int ii = 0; ii < list_text.size(); ii++) {
			PageState pageState = list_text.get(ii);
			boolean isNew = true;
			for (int j = 0; j < list_original.size(); j++) {
				if (pageState.getName().equals(list_original.get(j).getName())) {
					BookDao.getInstance().updateUserIdByFolder(pageState.getId(), Long.parseLong(fromId));
					BookDao.getInstance().moveFolderBooks(pageState.getId(), list_original.get(j).getId());

					PageState page = new PageState();
					page.setId(pageState.getId());

					list_pageStates_move.add(page);
					isNew = false;
				}
			}

			if (isNew) {
				BookDao.getInstance().updateUserIdByFolder(pageState.getId(), Long.parseLong(fromId));
				BookDao.getInstance().updateFolderUser(pageState.getId(), Long.parseLong(fromId));
			}
		}

		BookDao.getInstance().moveBooksToUser(0, Long.parseLong(fromId), "-1");
		BookShelfService api = new BookShelfService(context);
		api.restoreBooks(list_pageStates_move);
	}

	/**
	 * 同步用户文件夹与书籍信息
	 */
	public static synchronized void syncUserBooks(final Context context, final MessageBar messageBar, final String user, final String password) {
		final UserAccountManager account = new UserAccountManager(context);
		account.syncUserInfo();

		// The preference key "syncbooks1" matches the sync type "1" sent with the request and is
		// stored per user address.
		final String tagName = "syncbooks" + "1";
		final String oldTimestamp = AppConfig.getPrefString(context, tagName, account.userAddress);
		Logger2.log("timestamp", "original requeset timestamp: " + oldTimestamp);
		SyncBooksRequest request = new SyncBooksRequest();
		request.setSyncType("1");
		request.setTimestamp(oldTimestamp);
		request.setListener(new RequestListener() {

			@Override
			public void onFinish() {

				JSONObject obj = request.getSyncBody();
				Logger2.log("timestamp", "original response: " + obj.toString());
				ShelfDataParser.parseSyncBooks(context, true, tagName, obj, account);
				String newTimestamp = "";
				if (!TextUtils.isEmpty(obj.optString("timestamp"))) {
					Logger2.log("timestamp", "original response timestamp: " + "");
					newTimestamp = obj.optString("timestamp");
				}
				// Written even when the response has no timestamp, which stores an empty string
				// that the next request sends; onError writes nothing, so a failed request keeps
				// the old timestamp.
				AppConfig.putPrefString(AppContext.getContext(), tagName, newTimestamp, account.userAddress);
			}

			@Override
			public void onError(ErrorCode2 error) {

			}

		});
		request.execute2();
	}

	public static void clearFolderBooks(String accountid2) {

		BookDao.getInstance().updateLogUserId("-1", accountid2);
	}
}
