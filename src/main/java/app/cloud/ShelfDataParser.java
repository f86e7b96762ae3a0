/*
 * Merges cloud shelf data into the local shelf in two places: the in-memory lists on
 * DocinApplication (mTemporaryFolderData for folders, mAllBookData for books) and the database
 * behind BookDao. Each parse method first sorts the reply's entries into change lists, such as
 * added, removed and modified, or matched by cloud id or by name. It then edits a copy of the
 * in-memory list, publishes it, and only then writes the database. New records are published
 * before they have ids, and the ids are set afterwards on the same objects, so the published list
 * gains them in place.
 */
package app.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.UserAccountManager;
import app.cloud.CloudShelfApi.ShelfAction;
import app.cover.BookSorter;
import app.cover.PageState;
import app.storage.BookDao;
import download2.DownloadListener;

/**
 * Merges cloud shelf replies into the local shelf: the database through BookDao and the shelf
 * lists that DocinApplication holds. The methods are synchronized on the class, so folder and
 * book merges never run at the same time.
 */
public class ShelfDataParser {

    /**
     * Ascending by order value. A node without orderid gets NaN from optDouble, which
     * Float.compare places after every other value.
     */
    private static final Comparator<PageState> BY_ORDER = new Comparator<PageState>() {
        @Override
        public int compare(PageState a, PageState b) {
            return Float.compare(a.getOrder(), b.getOrder());
        }
    };

    /**
     * Folder list reply ("listroot" with a "node" array). A remote folder matches a local one by
     * cloud id, else by name; an unmatched one is added unless a pending delete log names it.
     * Local folders left unmatched are deleted, except id 0, "系统推荐" and those with a pending
     * create log.
     */
    public static synchronized void parseCloudShelf(Context context, JSONObject result, String userId) {
        BookDao dao = BookDao.getInstance();
        // A reply without a node array counts as no remote folders, so every local folder of the
        // user becomes unmatched below.
        JSONArray nodes = result.optJSONObject("listroot").optJSONArray("node");
        // Matched folders are removed from this list later, leaving the local folders the reply
        // did not mention.
        ArrayList<PageState> local = dao.getFolders(userId);
        ArrayList<PageState> matched = new ArrayList<PageState>();
        ArrayList<PageState> byWebId = new ArrayList<PageState>();
        ArrayList<PageState> byName = new ArrayList<PageState>();
        ArrayList<PageState> added = new ArrayList<PageState>();
        ArrayList<PageState> deleted = new ArrayList<PageState>();

        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            String name = node.optString("name");
            String webId = node.optString("invoiceid");
            float order = (float) node.optDouble("orderid");
            // Id -1 marks a folder not yet in the database; the insert at the end assigns its real
            // id.
            PageState remote = folder(-1, name, order, userId, webId);
            // A known cloud id takes priority, so the remote name overwrites the local one. Only
            // an unknown id falls back to a name match, which then adopts the remote cloud id.
            if (dao.hasFolderByWebId(webId, userId)) {
                for (PageState f : local) {
                    // Every local folder with this cloud id is matched, so local duplicates are
                    // all kept and updated.
                    if (webId.equals(f.getWebId())) {
                        byWebId.add(folder(f.getId(), name, order, userId, webId));
                        matched.add(f);
                    }
                }
            } else if (dao.hasFolderByName(name, userId)) {
                for (PageState f : local) {
                    if (name.equals(f.getName())) {
                        byName.add(folder(f.getId(), name, order, userId, webId));
                        matched.add(f);
                    }
                }
            } else if (dao.getLogRecord(ShelfAction.DELETE.action, webId, "false", Long.valueOf(userId)) == null) {
                added.add(remote);
            }
        }
        // What remains are the local folders the reply did not mention.
        local.removeAll(matched);
        for (PageState f : local) {
            // The create log is keyed by the local id in string form, for example "12" for folder
            // 12.
            if (dao.getLogRecord(ShelfAction.CREATE_FOLDER.action, "" + f.getId(), "false", Long.valueOf(userId)) == null
                    && f.getId() != 0 && !"系统推荐".equals(f.getName())) {
                deleted.add(f);
            }
        }

        // The shelf's folder list first; the new folders get their ids from the inserts below.
        ArrayList<PageState> folders = new ArrayList<PageState>(DocinApplication.getInstance().mTemporaryFolderData);
        // Walking backwards keeps indexes valid while entries are removed, and it removes every
        // copy of the id.
        for (PageState d : deleted) {
            for (int j = folders.size() - 1; j >= 0; j--) {
                if (folders.get(j).getId() == d.getId()) {
                    folders.remove(j);
                }
            }
        }
        for (PageState m : byWebId) {
            for (PageState f : folders) {
                // Folders matched by cloud id take the remote name and order.
                if (m.getWebId().equals(f.getWebId())) {
                    f.setName(m.getName());
                    f.setOrder(m.getOrder());
                }
            }
        }
        for (PageState m : byName) {
            for (PageState f : folders) {
                // Folders matched by name take the remote cloud id and order. The user check
                // leaves another account's folder of the same name untouched.
                if (m.getName().equals(f.getName()) && m.getUserId().equals(f.getUserId())) {
                    f.setWebId(m.getWebId());
                    f.setOrder(m.getOrder());
                }
            }
        }
        folders.addAll(added);
        // Sorting after the additions places new folders among the existing ones by their remote
        // order.
        Collections.sort(folders, BY_ORDER);
        // The merged copy replaces the shared list in one assignment. The old list object is not
        // changed.
        DocinApplication.getInstance().mTemporaryFolderData = folders;

        for (PageState d : deleted) {
            dao.deleteFolder(d.getId());
        }
        dao.updateFolderNamesByWebId(byWebId);
        for (PageState m : byName) {
            dao.updateFolderWebIdAndOrder(m.getId(), m.getWebId(), "" + m.getOrder());
        }
        if (!added.isEmpty()) {
            // The inserts take consecutive ids ending at the returned one.
            long maxId = dao.insertFolders(added);
            // For example, three added folders and maxId 40 give ids 38, 39 and 40. Each id is
            // matched back to its folder through the cloud id stored in that row.
            for (long id = maxId - added.size() + 1; id <= maxId; id++) {
                String webId = dao.getFolderWebId(id);
                for (PageState f : added) {
                    if (f.getWebId().equals(webId)) {
                        f.setId(id);
                    }
                }
            }
        }
    }

    /**
     * One page of the document list reply ("listroot" with a "node" array). Documents already on
     * the shelf and nodes without a cloud id are skipped. Returns the number of nodes received.
     */
    public static synchronized int parseDocuments(Context context, JSONObject result, String userId) {
        BookDao dao = BookDao.getInstance();
        JSONArray nodes = result.optJSONObject("listroot").optJSONArray("node");
        // Nothing changes and 0 is returned.
        if (nodes == null) {
            return 0;
        }
        ArrayList<BookMetaInfo> added = new ArrayList<BookMetaInfo>();
        ArrayList<BookMetaInfo> removed = new ArrayList<BookMetaInfo>();
        ArrayList<BookMetaInfo> modified = new ArrayList<BookMetaInfo>();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            boolean delete = "1".equals(node.optString("delete"));
            String webId = node.optString("invoiceid");
            String documentId = node.optString("document_id");
            String ext = node.optString("ext");
            // This skip comes before the delete flag is read, so a deleted node whose document is
            // on the shelf is ignored too.
            if (dao.hasBookByDocument(documentId, userId) || webId.equals("")) {
                continue;
            }
            // There are three cases. A delete flag builds a removal record, an unknown cloud id
            // builds a new book, and a known one updates the stored book.
            if (delete || !dao.hasBookByWebId(webId, userId)) {
                if (delete) {
                    BookMetaInfo book = new BookMetaInfo();
                    book.setBookName(node.optString("name"));
                    book.setBookWebId(webId);
                    book.setDirName(documentId);
                    // The local id, folder and path come from the stored row with this cloud id;
                    // applyBooks removes shelf entries by cloud id.
                    book.setBookId(dao.getBookIdByWebIdRaw(webId));
                    book.setBookFolderId(dao.getFolderIdByWebIdInt(webId));
                    book.setBookPath(dao.getPathByWebId(webId));
                    removed.add(book);
                } else {
                    BookMetaInfo book = new BookMetaInfo();
                    // The placeholder path carries the real extension, which gives the type.
                    book.update("新增书籍." + ext, node.optString("name"), "2", "0",
                            folderOf(dao, node.optString("pid"), "0"), userId, webId,
                            (float) node.optDouble("orderid"), "0", node.optString("bigpic"), 0);
                    book.setDirName(documentId);
                    book.setBookSlt(null);
                    book.setBookStar(node.optString("star"));
                    // New documents take the merge time as their recent time.
                    book.setBookRecentTime(System.currentTimeMillis());
                    book.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
                    book.setSource(BookShelfData.Source.DOCIN);
                    book.setExtensionFromName("新增书籍." + ext);
                    added.add(book);
                }
            } else {
                BookMetaInfo book = dao.getBookByWebId(webId, userId);
                book.setBookOrderId((float) node.optDouble("orderid"));
                book.setBookStar(node.optString("star"));
                // An unknown parent folder moves an existing document to folder 1, unlike folder 0
                // for new ones.
                book.setBookFolderId(folderOf(dao, node.optString("pid"), "1"));
                modified.add(book);
            }
        }
        applyBooks(dao, removed, modified, added);
        // Counts every node, skipped or not. For example, 20 nodes with 5 already on the shelf
        // still return 20.
        return nodes.length();
    }

    /**
     * The "books" array of a syncbooks reply: bought and carrier (obletec) books, keyed by
     * book_id, repeats dropped. A book marked isDelete leaves the shelf; a known one gets its
     * order, star and folder; a new one is added as downloaded.
     */
    public static synchronized void parseSyncBooks(Context context, boolean isObletec, String tagName,
                                                   JSONObject obj, UserAccountManager account) {
        BookDao dao = BookDao.getInstance();
        String userId = account.userScore;
        JSONArray books = obj.optJSONArray("books");
        ArrayList<BookMetaInfo> added = new ArrayList<BookMetaInfo>();
        ArrayList<BookMetaInfo> removed = new ArrayList<BookMetaInfo>();
        ArrayList<BookMetaInfo> modified = new ArrayList<BookMetaInfo>();
        ArrayList<String> seen = new ArrayList<String>();
        for (int i = 0; books != null && i < books.length(); i++) {
            JSONObject json = books.optJSONObject(i);
            String bookId = json.optString("book_id");
            // seen holds book_ids already handled, so only the first entry for each id counts.
            if (TextUtils.isEmpty(bookId) || seen.contains(bookId)) {
                continue;
            }
            seen.add(bookId);
            String obletecId = json.optString("obletec_bookid");
            // A carrier book is keyed on the shelf by obletec_bookid, any other by book_id. For
            // example, book_id "A" with obletec_bookid "B" gets web id "B".
            String webId = TextUtils.isEmpty(obletecId) ? bookId : obletecId;
            String title = json.optString("title");
            // isStar becomes "1" or "0" for a 1/0 flag, and "0" when missing.
            String star = "" + json.optInt("isStar");
            float order = (float) json.optDouble("orderid");
            // isDelete 0, which includes a missing field, keeps the book; any other value removes
            // it.
            if (json.optInt("isDelete") == 0) {
                if (dao.hasBookByDocument(bookId, userId)) {
                    BookMetaInfo book = dao.getBookByDocument(bookId, userId);
                    book.setBookWebId(webId);
                    book.setBookOrderId(order);
                    book.setBookStar(star);
                    book.setBookFolderId(folderOf(dao, json.optString("folder_id"), "1"));
                    book.setFileSize(json.optLong("words"));
                    book.setOrderDate(json.optLong("order_date"));
                    modified.add(book);
                } else {
                    BookMetaInfo book = new BookMetaInfo();
                    int folderId = folderOf(dao, json.optString("folder_id"), "0");
                    if (!TextUtils.isEmpty(obletecId)) {
                        // This branch passes "", 0 and "0" where the split branch passes bookId,
                        // order and star. setBookWebId and setBookStar below then set web id and
                        // star alike for both branches.
                        book.update("新增书籍.migu", title, "14", "1", folderId, userId, "", 0, "0",
                                json.optString("cover_url"), 0);
                        book.setFileExtension("migu");
                    } else {
                        book.update("新增书籍.split", title, "13", "1", folderId, userId, bookId, order, star,
                                json.optString("cover_url"), 0);
                        book.setFileExtension("split");
                    }
                    book.setBookWebId(webId);
                    book.setDirName(bookId);
                    book.setBookStar(star);
                    book.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
                    book.setBookVersion("1");
                    book.setBookFlag("0");
                    // Synced books count as fully downloaded: finished state, progress 100, and
                    // marked new.
                    book.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_FINISH.getValue());
                    book.setProgress(100);
                    book.setNew(true);
                    book.setFileSize(json.optLong("words"));
                    book.setOrderDate(json.optLong("order_date"));
                    added.add(book);
                }
            } else {
                BookMetaInfo book = new BookMetaInfo();
                book.setBookName(title);
                book.setBookType(TextUtils.isEmpty(obletecId) ? "13" : "14");
                book.setBookWebId(webId);
                book.setDirName(bookId);
                // The local id, folder and path are read by document id, while applyBooks removes
                // shelf entries by web id.
                book.setBookId(dao.getBookIdByDocumentId(bookId));
                book.setBookFolderId(dao.getFolderIdByDocument(bookId));
                book.setBookPath(dao.getPathByDocument(bookId));
                removed.add(book);
            }
        }
        applyBooks(dao, removed, modified, added);
    }

    /** The local id of the folder with this cloud id, or fallback when none is known. */
    private static int folderOf(BookDao dao, String folderWebId, String fallback) {
        String id = dao.getFolderIdByWebId(folderWebId);
        // An empty or negative stored id gives the fallback; for example, "-1" with fallback "1"
        // returns 1. A non-numeric id makes parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(id) || Integer.parseInt(id) < 0) {
            id = fallback;
        }
        return Integer.parseInt(id);
    }

    private static PageState folder(long id, String name, float order, String userId, String webId) {
        PageState f = new PageState();
        f.setId(id);
        f.setName(name);
        f.setOrder(order);
        f.setUserId(userId);
        f.setWebId(webId);
        return f;
    }

    /**
     * Applies the merge to the shelf's book list, then to the database. New books get their ids
     * from the inserts, which take consecutive ids ending at the returned one.
     */
    private static void applyBooks(BookDao dao, ArrayList<BookMetaInfo> removed,
                                   ArrayList<BookMetaInfo> modified, ArrayList<BookMetaInfo> added) {
        ArrayList<BookMetaInfo> books = new ArrayList<BookMetaInfo>(DocinApplication.getInstance().mAllBookData);
        for (BookMetaInfo r : removed) {
            for (int j = books.size() - 1; j >= 0; j--) {
                // Walking backwards removes every shelf entry with the removed web id without
                // skipping any.
                if (r.getBookWebId().equals(books.get(j).getBookWebId())) {
                    books.remove(j);
                }
            }
        }
        for (BookMetaInfo m : modified) {
            for (BookMetaInfo b : books) {
                // Only order, star and folder are copied onto shelf entries. Other fields set on
                // the modified objects stay on those objects.
                if (m.getBookWebId().equals(b.getBookWebId())) {
                    b.setBookOrderId(m.getBookOrderId());
                    b.setBookStar(m.getBookStar());
                    b.setBookFolderId(m.getBookFolderId());
                }
            }
        }
        books.addAll(added);
        // Sorting happens before publishing, so the shared list is replaced already in order.
        BookSorter.sortBooks(books);
        DocinApplication.getInstance().mAllBookData = books;

        // Database writes follow publication: updates, then deletes, then inserts.
        dao.updateBookOrders(modified);
        dao.deleteBooks(removed);
        if (!added.isEmpty()) {
            long maxId = dao.insertBooks(added);
            // For example, two added books and maxId 100 give ids 99 and 100, each matched to its
            // book by the web id stored in that row.
            for (long id = maxId - added.size() + 1; id <= maxId; id++) {
                String webId = dao.getWebIdById(id);
                for (BookMetaInfo b : added) {
                    if (b.getBookWebId().equals(webId)) {
                        b.setBookId(id);
                    }
                }
            }
        }
    }
}
