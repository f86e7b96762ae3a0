/*
 * Removes deleted books from storage on a background thread and reports cloud deletions. run first
 * deletes local books, passing keepFiles through. It then posts a UiRefreshRunnable to the
 * activity's UI thread. Last, it deletes cloud books and, once the user info sync succeeds, either
 * logs one DELETE operation per book or sends one removal request with joined ids plus a JSON
 * batch. The UI refresh does not wait for the cloud step.
 */
package com.pelvetor.newshelf.fragment;

import com.pelvetor.newshelf.data.BookMetaInfo;

import app.cloud.CloudSettings;
import app.cloud.ShelfSync;
import app.cloud.CloudShelfApi;
import app.account.BookShelfService;
import app.account.ShelfSyncManager;
import app.account.UserAccountManager;
import app.notify.BookInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSyncTask implements Runnable {
    public final GridStyleShelfFragment fragment;
    public final ArrayList localBooks;
    /**
     * Holds the isDeleteDocument argument and reaches deleteBooks for local books only; cloud
     * books always pass false there.
     */
    public final boolean keepFiles;
    /**
     * The caller's full selected list; run does not read it, but UiRefreshRunnable hands it to
     * onBooksMoved.
     */
    public final ArrayList allBooks;
    public final ArrayList cloudBooks;
    /**
     * Star delta for the controller; the shown callers pass zero or minus the number of starred
     * selected books, e.g. -2 for two starred books.
     */
    public final int position;

    public BookSyncTask(GridStyleShelfFragment post, ArrayList localBooks, boolean isDeleteDocument, ArrayList delBooks, ArrayList cloudBooks,
                        int finalStarToDec) {
        fragment = post;
        this.localBooks = localBooks;
        keepFiles = isDeleteDocument;
        allBooks = delBooks;
        this.cloudBooks = cloudBooks;
        position = finalStarToDec;
    }

    @Override
    public void run() {
        BookShelfService biz = new BookShelfService(fragment.getActivity());
        if (localBooks != null && !localBooks.isEmpty()) {
            biz.deleteBooks(true, localBooks, false, keepFiles);
        }
        // If the fragment has no activity here, getActivity() returns null and the
        // NullPointerException is caught, so the cloud step below still runs.
        try {
                fragment.getActivity().runOnUiThread(new UiRefreshRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserAccountManager userMan = new UserAccountManager(fragment.getActivity());
        if (cloudBooks != null && !cloudBooks.isEmpty()) {
            // Cloud books are removed locally before the login check, so they leave the device
            // even when run returns without reporting them.
            biz.deleteBooks(true, cloudBooks, true, false);
            if (!userMan.syncUserInfo()) {
                return;
            }
            if (CloudSettings.isSyncAllowed(fragment.getActivity())) {
                ShelfSyncManager api = new ShelfSyncManager(fragment.getActivity());
                Iterator iterator = cloudBooks.iterator();
                while (iterator.hasNext()) {
                    // Each element is read as BookMetaInfo and used through the BookInfo type;
                    // userScore must parse as a long or Long.parseLong throws.
                    BookInfo book = (BookMetaInfo) iterator.next();
                    api.logOperationIfAbsent(CloudShelfApi.ShelfAction.DELETE,
                            Long.parseLong(userMan.userScore), "" + book.getBookWebId(), true,
                            book.getBookType(), "");
                }
            } else {
                JSONArray operArray = new JSONArray();
                StringBuffer webIds = new StringBuffer();
                StringBuffer docBookTypes = new StringBuffer();
                for (int i = 0; i < cloudBooks.size(); i++) {
                    BookMetaInfo item = (BookMetaInfo) cloudBooks
                            .get(i);
                    String bookType = item.getBookType();
                    // Types "13" and "14" are reported by directory name in the JSON batch; every
                    // other type goes into the two comma lists, which stay aligned by position.
                    if ("13".equals(bookType) || "14".equals(bookType)) {
                        JSONObject operObj = new JSONObject();
                        try {
                            operObj.put("book_id", item.getDirName());
                            operObj.put("book_type", bookType);
                            operArray.put(operObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        webIds.append(item.getBookWebId()).append(",");
                        docBookTypes.append(item.getBookType()).append(",");
                    }

                }
                String book_ids = "";
                String book_types = "";
                // Drops the trailing comma: ids 101 and 102 build "101,102," and become "101,102".
                if (webIds.length() > 0)
                    book_ids = webIds.deleteCharAt(webIds.length() - 1).toString();
                if (docBookTypes.length() > 0)
                    book_types = docBookTypes.deleteCharAt(docBookTypes.length() - 1).toString();
                // No removal request is made when every cloud book is of type "13" or "14".
                if (book_ids.length() > 0) {
                    ShelfSync.removeFolderRemote(book_ids, book_types, null);
                }
                if (operArray.length() > 0)
                    ShelfSync.submitOperations(fragment.getActivity(), "2", operArray);

            }
        }
    }
}
