/*
 * Keeps a book's reading progress, bookmarks and notes in step between the local ReaderDao store
 * and the server. Each sync method builds a request that carries the local items waiting for
 * upload plus the last stored sync time for that kind, then starts it. The listener's onFinish
 * merges the reply through syncRecord, syncDigestList or syncDigestsFromJson. Each of these first
 * stores the server's new sync time and then reconciles item by item. Each kind's timestamp is
 * written by a markSynced method and read back by the matching get...Timestamp method through a
 * shared integer kind code. The class also stores an underline color preference and wraps plain
 * DAO reads and writes.
 */
package app.digest;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.notify.ReadMark;
import app.notify.ReadNoteEntity;

import util.AppContext;
import util.Logger2;

import app.reader.data.BookLocation;
import app.reader.data.Bookmark;
import app.reader.data.BookmarkSyncRequest;
import app.reader.data.Note;
import app.reader.data.NoteSyncRequest;
import app.reader.data.ReadProgress;
import app.reader.data.ReadProgressSyncRequest;

import app.bookstore.api.ApiRequest;

import reader.db.ReaderDao;
import reader.db.ReadRecordStore;

public class DigestSyncManager {
	/**
	 * Set by fetchRecord on every call; the request listener calls the callback argument it was
	 * given.
	 */
	public RecordCallback callback;
	/**
	 * All persistence goes through this DAO, created once in the constructor.
	 */
	public ReaderDao dataStore;


	public interface RecordCallback {
		/**
         * 返回服务器的阅读位置（与本地记录相同时为null）
         * @param deviceModel 服务端返回的设备型号
         */
		public void onRecord(ReadProgress readProgress, String deviceModel);
	}

	public DigestSyncManager() {
		dataStore = new ReaderDao();
	}

	/**
     * 获取书的阅读位置
     * @param needReadLocation 是否提交本地阅读位置
     */
	public void fetchRecord(final boolean needReadLocation, final long bookId, final String docId, RecordCallback callback) {
		// An empty document id skips the request entirely, so the callback is never invoked.
		if (!docId.equals("")) {
			this.callback = callback;
			final ReadProgressSyncRequest rec = new ReadProgressSyncRequest();
		    // The listener is registered before the request fields are filled; nothing is sent
		    // until start() at the end.
		    rec.setListener(new ApiRequest.RequestListener() {
                @Override
                public void onFinish() {
                    // Stores the server sync time and gets the server position only when it
                    // differs from the local one. The callback therefore receives null when
                    // nothing changed or no location came back.
                    ReadProgress rp = syncRecord(bookId,rec.getSyncTime(),rec.getReadLocation());
                    callback.onRecord(rp, rec.getDeviceModel());
                }

                @Override
                public void onError(ApiRequest.ErrorCode2 error) {
                    // On error only a log line is written; the callback is not called.
                    Logger2.error("record", error.name());
                }
            });
			if (needReadLocation) {
				// Uploads the local position as JSON; recordToJson yields null when the book has
				// no stored progress.
				rec.setReadLocation(recordToJson(bookId));
			}
			rec.setDocumentId(docId);
			// Sends the sync time saved by the previous successful progress sync through
			// markSyncedRecord.
			rec.setSyncTime(getRecordTimestamp(bookId));
			rec.start();
		}
	}


	/**
     * 异步方式同步书签
     */
	public void syncRecordAsync(final long bookId, final String docId, final Runnable onFinish) {
		if (!TextUtils.isEmpty(docId)) {
			// Exchanges bookmarks: local bookmarks pending upload go out, and the server's list is
			// merged by syncDigestList.
			final BookmarkSyncRequest syncBookmark = new BookmarkSyncRequest();
			syncBookmark.setListener(new ApiRequest.RequestListener() {
                @Override
                public void onFinish() {
                    JSONArray notes = syncBookmark.getBookmarks();
                    syncDigestList(bookId, syncBookmark.getSyncTime(), notes);
                    // onFinish runs only after the merge has completed; the error path never runs
                    // it.
                    onFinish.run();
                }

                @Override
                public void onError(ApiRequest.ErrorCode2 ec) {

                }
            });
			// digestItemsToJson returns null rather than an empty array when no bookmark waits for
			// upload.
			syncBookmark.setBookmarks(digestItemsToJson(bookId));
			syncBookmark.setDocumentId(docId);
			syncBookmark.setSyncTime(getBookmarkTimestamp(bookId));
			syncBookmark.start();
		}
	}

	/**
     * 将服务器的记录合并到本地
     */
	public void syncDigestList(final long bookId, String lastSyncTime, JSONArray jsonArray) {
	    try {
            // The server's sync time is stored before parsing. A JSONException part way through
            // therefore stops the loop with the earlier items merged and the new time already
            // saved; the exception is only printed.
            markSyncedBookmark(bookId, lastSyncTime);
            if (jsonArray != null) {
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    mergeDigestItem(bookId, new Bookmark(json));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	public ReadProgress syncRecord(long bookId,String lastSyncTime,JSONObject jsonObject){
        // A null sync time leaves the stored progress timestamp unchanged.
        if (lastSyncTime !=null) markSyncedRecord(bookId, lastSyncTime);
        if (jsonObject != null){
            ReadProgress readProgress = new ReadProgress(jsonObject);
            // The parsed progress is tagged with this book id before it is compared with the local
            // record.
            readProgress.bookId = bookId;
            ReadProgress localRecord = dataStore.getRecordByBookId(bookId);
            // Example: server createTime 100 and local createTime 200, both at chapter 3,
            // paragraph 5, char 12, count as the same, so null is returned. A server createTime of
            // 300 returns the server progress even at the same spot.
            if(!isSameRecord(readProgress, localRecord))
                return readProgress;
        }
        return null;
    }
	/**
     * 服务器记录不比本地记录新，且章节、段落和字符位置都相同时视为相同的位置
     */
    public final boolean isSameRecord(ReadProgress r1,ReadProgress r2){
        // Without a local record the server position always counts as different.
        if(r2==null)
            return false;
        if(r1.createTime > r2.createTime)
            return false;
        BookLocation l1 = r1.location;
        BookLocation l2 = r2.location;
        return l1.chapterIndex == l2.chapterIndex && l1.paragraphIndexInChapter == l2.paragraphIndexInChapter && l1.stringIndexInParagraph == l2.stringIndexInParagraph;
    }

	/**
     * 同步书评列表（异步方式）
     */
	public void syncDigestAsync(final long bookId, final String docId, final Runnable onFinish) {
		if (!docId.equals("")) {
			final NoteSyncRequest noteSync = new NoteSyncRequest();
			noteSync.setListener(new ApiRequest.RequestListener() {
			    public void onFinish() {
			        syncDigestsFromJson(bookId, noteSync.getSyncTime(), noteSync.getNotes());
			        onFinish.run();
			    }

                public void onError(ApiRequest.ErrorCode2 ec) {
                    Logger2.error("digest", ec.name());
                }
            });
			noteSync.setNotes(digestsToJson(bookId));
			noteSync.setDocumentId(docId);
			noteSync.setSyncTime(getDigestTimestamp(bookId));
			noteSync.start();
		}
	}

    /**
     * 将服务器返回的笔记合并到本地
     */
    public void syncDigestsFromJson(final long bookId, String lastSyncTime, JSONArray jsonArray) {
        try {
            // As with bookmarks, the sync time is saved first, and a JSONException ends the merge
            // with only a stack trace.
            markSyncedDigest(bookId, lastSyncTime);
            if (jsonArray != null) {
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    mergeDigest(bookId, new Note(json));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


	/**
     * 将旧记录中未删除的书签导入到数据库
     */
	public final void pullDigestsFromServer(long bookId) {
		// Reads the older ReadRecordStore, not the server. getDigestItems calls this only when the
		// DAO holds no bookmarks for the book.
		ReadRecordStore readRecordStore = ReadRecordStore.getInstance();
		List<HashMap<String, Object>> readbookmarkList = readRecordStore.getBookmarks(bookId);
		if (readbookmarkList != null) {

			int length = readbookmarkList.size();
			for (int i = 0; i < length; i++){
                HashMap<String, Object> map = readbookmarkList.get(i);
                // Entries flagged isDelete 1 are skipped and stay in the old store.
                if ((Integer) map.get("isDelete") != 1) {
                    Bookmark book = new Bookmark();
                    book.bookId = bookId;
                    book.createTime = (Long) map.get("createTime");
                    book.modifyTime = (Long) map.get("modifyTime");
                    // Position, location info and chapter title come from the old entry converted
                    // to a ReadMark.
                    ReadNoteEntity r = new ReadNoteEntity(map);
                    ReadMark readMark = r.toReadMark();
                    book.location = readMark.getPosition();
                    book.locationInfo = readMark.getLocation();
                    book.content = readMark.chapterTitle;
                    saveDigestItem(bookId, book);
                    // The old row is deleted right after its bookmark is saved, so a later call
                    // cannot import it twice.
                    readRecordStore.deleteBookmark((Integer) map.get("ID"));
                }
            }
		}
	}

	/**
     * 将服务器的笔记合并到本地
     */
	public void mergeDigest(long bookId,Note serverNote){
	    // findFirstDigestByLocalId queries by server id, so this finds the local copy of the
	    // server note if one exists.
	    Note localNote = findFirstDigestByLocalId(serverNote.serverId);
	    if (localNote != null) {
            if (serverNote.deleted == 1) {
                //服务端数据已删除
                deleteDigest(localNote.localId);
            } else if (serverNote.modifyTime > localNote.modifyTime) {
                //服务端数据有更新
                serverNote.localId = localNote.localId;
                // Copying the local id onto the server note makes updateDigest overwrite the
                // existing row instead of adding one.
                updateDigest(serverNote);
            }
        } else {
            //本地没有与serverNote.serverId对应的数据，
            if (serverNote.localId != 0) {
                // A non-zero localId in the reply points at a local note that has no server id
                // yet. If the server copy is live, that note takes the server id and syncFlag 0;
                // if it is deleted, the local note is removed by that id.
                if (serverNote.deleted == 0) {
                    Note note = findFirstDigestById(serverNote.localId);
                    if (note != null) {
                        note.serverId = serverNote.serverId;
                        note.syncFlag = 0;
                        updateDigest(note);
                    }
                } else {
                    deleteDigest(serverNote.localId);
                }
            } else {
                //不存在的本地数据不删除
                if (serverNote.deleted == 0) {
                    // A live server note that matches neither a server id nor a local id is
                    // inserted as new for this book.
                    saveDigest(bookId, serverNote);
                }
            }
        }
	}

    /**
     * 将服务器的书签合并到本地
     */
    public void mergeDigestItem(long bookId,Bookmark serverMark){
        // Same three-way reconciliation as mergeDigest (match by server id, match by echoed local
        // id, or insert), applied to bookmarks.
        Bookmark localMark = findFirstDigestItem(serverMark.serverId);
        if (localMark != null) {
            if (serverMark.deleted == 1) {
                removeDigestItem(localMark.localId);
            } else if (serverMark.modifyTime > localMark.modifyTime) {
                serverMark.localId = localMark.localId;
                // The bookmark update also stamps bookId from the argument before writing.
                serverMark.bookId = bookId;
                updateDigestItem(serverMark);
            }
        } else {
            if (serverMark.localId != 0) {
                if (serverMark.deleted == 0) {
                    Bookmark mark = findFirstDigestItemById(serverMark.localId);
                    if (mark != null) {
                        mark.serverId = serverMark.serverId;
                        mark.syncFlag = 0;
                        updateDigestItem(mark);
                    }
                } else {
                    removeDigestItem(serverMark.localId);
                }
            } else {
                //不存在的本地数据不删除
                if (serverMark.deleted == 0) {
                    saveDigestItem(bookId, serverMark);
                }
            }
        }
    }

	/**
	 * Kind codes pair each markSynced method with the get...Timestamp method passing the same
	 * code: 1 progress, 2 bookmarks, 3 notes via these digest methods.
	 */
	public void markSyncedDigest(long bookId, String syncTime) {
		dataStore.insertRequestTime(bookId, syncTime, 3);
	}

	public void markSyncedBookmark(long bookId, String syncTime) {
		dataStore.insertRequestTime(bookId, syncTime, 2);
	}

	public void markSyncedRecord(long bookId, String syncTime) {
		dataStore.insertRequestTime(bookId, syncTime, 1);
	}

	public void markSyncedNote(long bookId, String syncTime) {
		dataStore.insertRequestTime(bookId, syncTime, 4);
	}

	public void saveRecord(ReadProgress readProgress) {
		dataStore.saveRecord(readProgress);
	}

	/**
	 * Reads through getNotesToUpload, the list digestsToJson sends; getDigests reads through
	 * getNotesByBookId instead.
	 */
	public List<Note> getDigestList(long bookId) {
		return dataStore.getNotesToUpload(bookId);
	}

	public List<Bookmark> getDigestItemList(long bookId) {
		return dataStore.getMarkersToUpload(bookId);
	}

	public String getDigestTimestamp(long bookId) {
		return dataStore.getLastRequestTime(bookId, 3);
	}

	public String getBookmarkTimestamp(long bookId) {
		return dataStore.getLastRequestTime(bookId, 2);
	}

	public String getRecordTimestamp(long bookId) {
		return dataStore.getLastRequestTime(bookId, 1);
	}

	public String getNoteTimestamp(long bookId) {
		return dataStore.getLastRequestTime(bookId, 4);
	}

	public void setUnderlineColor(int i) {
		// commit writes synchronously and returns a success flag, which is not checked here.
		SharedPreferences.Editor editor = AppContext.getContext().getSharedPreferences("Digest", Context.MODE_PRIVATE).edit();
		editor.putInt("underLineColor", i);
		editor.commit();
	}

	public int getUnderlineColor() {
		// Returns the default given here until setUnderlineColor has stored a value.
		return AppContext.getContext().getSharedPreferences("Digest", Context.MODE_PRIVATE).getInt("underLineColor", 0xFC3E39);
	}

	public void saveDigest(long bookId, Note digestItem) {
		dataStore.insertNote(bookId, digestItem);
	}

	public void deleteDigest(int id) {
		dataStore.deleteNote(id);
	}

	public void saveDigestItem(long bookId, Bookmark digestItem) {
		dataStore.insertMarker(bookId, digestItem);
	}

	public boolean removeDigestItem(int id) {
		return dataStore.deleteMarker(id);
	}

	public List<Note> getDigests(long bookId) {
		return dataStore.getNotesByBookId(bookId);
	}

	public List<Bookmark> getDigestItems(long bookId) {
		List<Bookmark> result = dataStore.getMarkersByBookId(bookId);

		// Null and empty both trigger the import from ReadRecordStore, followed by a second DAO
		// query; the result can still be empty.
		if (result == null || result.size() == 0) {
			pullDigestsFromServer(bookId);
			result = dataStore.getMarkersByBookId(bookId);
		}

		return result;
	}

	public boolean updateDigestItem(Bookmark digestItem) {
		return dataStore.updateMarker(digestItem);
	}

	public void updateDigest(Note digestItem) {
		dataStore.updateNote(digestItem);
	}

	/**
	 * The argument is matched as a server id via getNoteByServerId; only the first match is
	 * returned, or null when there is none.
	 */
	public final Note findFirstDigestByLocalId(long note) {// ID
		List<Note> notesList = dataStore.getNoteByServerId(note);
		if (notesList != null && notesList.size() > 0) {
			return notesList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Returns the first bookmark carrying this server id, or null.
	 */
	public final Bookmark findFirstDigestItem(long noteServeId) {
		List<Bookmark> noteRecord = dataStore.getMarkerByServerId(noteServeId);

		if (noteRecord != null && noteRecord.size() > 0) {
			return noteRecord.get(0);
		} else {
			return null;
		}
	}

	public final Note findFirstDigestById(long id) {
		List<Note> notesList = dataStore.getNoteById(id);
		if (notesList != null && notesList.size() > 0) {
			return notesList.get(0);
		} else {
			return null;
		}
	}


	public final Bookmark findFirstDigestItemById(int id) {
		List<Bookmark> mrkList = dataStore.getMarkerById(id);
		if (mrkList != null && mrkList.size() > 0) {
			return mrkList.get(0);
		} else {
			return null;
		}
	}

	public void deleteRecords(long bookId) {
		dataStore.deleteBookData(bookId);
	}

	public final JSONObject recordToJson(long bookId) {
		ReadProgress p = dataStore.getRecordByBookId(bookId);
		if (p != null)
			return p.toJson();
		else
			return null;
	}

	/**
     * 将待上传的书签转成json
     */
	public final JSONArray digestItemsToJson(long bookId) {
		List<Bookmark> mList = getDigestItemList(bookId);
		JSONArray listsTag = null;
		// A null or empty pending list yields null, not an empty JSONArray.
		if (mList != null && mList.size() > 0) {
			listsTag = new JSONArray();
			for (int i = 0, size = mList.size(); i < size; i++) {
				listsTag.put(mList.get(i).toJson(0));
			}
		}
		return listsTag;
	}

	public final JSONArray digestsToJson(long bookId) {
		List<Note> nsList = getDigestList(bookId);
		JSONArray listsTag = null;

		// Notes follow the same rule: nothing pending gives null instead of an empty array.
		if (nsList != null && nsList.size() > 0) {
			listsTag = new JSONArray();
			for (int i = 0, size = nsList.size(); i < size; i++) {
				listsTag.put(nsList.get(i).toJson());
			}
		}
		return listsTag;
	}
}
