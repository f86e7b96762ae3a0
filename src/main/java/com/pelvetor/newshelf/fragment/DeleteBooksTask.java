/*
 * Deletes shelf books off the UI thread after they have already been dropped from the in-memory
 * lists. Free books are deleted through BookShelfService first. A DeleteRefreshRunnable is then
 * posted to the UI thread, and only after that are paid books deleted and, for a logged-in user,
 * reported to the cloud. All fields are fixed in the constructor and are read again by
 * DeleteRefreshRunnable, which calls size() on freeBooks and paidBooks.
 */
package com.pelvetor.newshelf.fragment;

import com.pelvetor.newshelf.data.BookMetaInfo;

import app.account.BookShelfService;
import app.account.ShelfSyncManager;
import app.account.UserAccountManager;
import app.cloud.CloudSettings;
import app.cloud.CloudShelfApi;
import app.cloud.ShelfSync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteBooksTask implements Runnable {

        public final ListStyleShelfFragment fragment;

        public final ArrayList<BookMetaInfo> allSelected;
        public final ArrayList<BookMetaInfo> freeBooks;
        public final ArrayList<BookMetaInfo> paidBooks;
        public final int starChange;
        public final boolean deleteLocalFile;

        public DeleteBooksTask(ListStyleShelfFragment fragment, ArrayList<BookMetaInfo> freeBooks,
                                boolean deleteLocalFile, ArrayList<BookMetaInfo> allSelected,
                                ArrayList<BookMetaInfo> paidBooks, int starChange) {
            this.fragment = fragment;
            this.freeBooks = freeBooks;
            this.deleteLocalFile = deleteLocalFile;
            this.allSelected = allSelected;
            this.paidBooks = paidBooks;
            this.starChange = starChange;
        }

        @Override
        public void run() {
            BookShelfService shelfService = new BookShelfService(
                    fragment.getActivity());
            // Free books honour the local-file choice; a null or empty list skips the call.
            if (freeBooks != null && !freeBooks.isEmpty()) {
                shelfService.deleteBooks(true, freeBooks,
                        false, deleteLocalFile);
            }

            // The UI refresh is posted before the paid books are handled, so it does not wait for
            // them. If the fragment is detached, getActivity() is null, and the resulting
            // exception is caught and printed.
            try {
                fragment.getActivity().runOnUiThread(new DeleteRefreshRunnable(DeleteBooksTask.this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 收费书
            UserAccountManager accountManager = new UserAccountManager(
                    fragment.getActivity());
            if (paidBooks != null && !paidBooks.isEmpty()) {
                // Paid books are always deleted with the local-file flag false, whatever the
                // checkbox said.
                shelfService.deleteBooks(true, paidBooks, true, false);

                // Without a logged-in user the paid deletion stays local and nothing reaches the
                // cloud.
                if (!accountManager.syncUserInfo()) {
                    return;
                }

                if (CloudSettings.isSyncAllowed(fragment.getActivity())) {
                    ShelfSyncManager shelfSyncManager = new ShelfSyncManager(fragment.getActivity());
                    for (BookMetaInfo bookMetaInfo : paidBooks) {
                        // One DELETE entry per book, keyed by its dir name; userScore must parse
                        // as a long.
                        shelfSyncManager.logOperationIfAbsent(CloudShelfApi.ShelfAction.DELETE,
                                Long.parseLong(accountManager.userScore),
                                "" + bookMetaInfo.getDirName(),
                                true,
                                bookMetaInfo.getBookType(), "");
                    }
                } else {
                    // Without queued sync, deletions are sent at once. Types "13" and "14" go into
                    // a JSON array submitted with operation "2". All others go into two comma
                    // lists of dir names and types, e.g. "a,b" and "2,2".
                    JSONArray arr = new JSONArray();
                    StringBuffer sb = new StringBuffer();
                    StringBuffer sb_documnets = new StringBuffer();
                    for (int i = 0; i < paidBooks.size(); i++) {
                        BookMetaInfo book = paidBooks.get(i);
                        String type = book.getBookType();
                        if ("13".equals(type) || "14".equals(type)) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("book_id", book.getDirName());
                                obj.put("book_type", type);
                                arr.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            sb.append(book.getDirName());
                            sb.append(",");
                            sb_documnets.append(book.getBookType());
                            sb_documnets.append(",");
                        }
                    }
                    String ids = "", bookType = "";
                    // Drops the trailing comma; an empty buffer leaves the string empty, and each
                    // request below is skipped when its group has no entries.
                    if (sb.length() > 0) ids = sb.deleteCharAt(sb.length() - 1).toString();
                    if (sb_documnets.length() > 0)
                        bookType = sb_documnets.deleteCharAt(sb_documnets.length() - 1).toString();
                    if (ids.length() > 0)
                        ShelfSync.removeFolderRemote(ids, bookType, null);
                    if (arr.length() > 0)
                        ShelfSync.submitOperations(fragment.getActivity(), "2", arr);
                }
            }
        }
    }
