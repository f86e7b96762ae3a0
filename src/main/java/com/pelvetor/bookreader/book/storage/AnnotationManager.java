/*
 * Keeps a book's highlights, bookmarks and reading progress in BookNoteDao and syncs them with the
 * server. Each sync builds JSON from local rows waiting for upload and sends it with the last
 * stored sync time. When the request finishes, it stores the returned sync time and merges each
 * server item into the local rows, then runs the caller's callback. Sync times are kept per book
 * under kind codes: 1 for records, 2 for marks, 3 for digests and 4 for notes. The highlight
 * colour lives in the "Digest" shared preferences.
 */
package com.pelvetor.bookreader.book.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvetor.bookreader.book.BookDigestSyncRequest;
import com.pelvetor.bookreader.book.BookMarkSyncRequest;
import com.pelvetor.bookreader.book.Bookmark;
import com.pelvetor.bookreader.book.Highlight;
import com.pelvetor.bookreader.book.ReadProgress;
import com.pelvetor.bookreader.book.UpdateReadInfoRequest;
import com.pelvetor.comtools.Logger;
import com.pelvetor.data.local.BookNoteDao;
import com.pelvetor.data.local.ReadRecordDao;
import com.pelvetor.book.sync.Annotation;
import com.pelvetor.book.sync.ReadPositionSync;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BaseNetRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationManager {

	private BookNoteDao database;

	public AnnotationManager() {
		database = new BookNoteDao();
	}

	public void deleteDigests(long bookId) {
		database.deleteBookData(bookId);
	}

	public List<Highlight> getDigests(long bookId) {
		return database.queryNotesByBook(bookId);
	}

	public void saveDigest(long bookId, Highlight digest) {
		database.insertNote(bookId, digest);
	}

	public void updateDigest(Highlight digest) {
		database.updateNote(digest);
	}

	public void deleteDigest(int noteId) {
		database.deleteNote(noteId);
	}

	/**
	 * 按服务器 ID 查找笔记或重点
	 */
	private Highlight getFirstDigest(long serverId) {
		List<Highlight> notes = database.queryNotesByServerId(serverId);
		if (notes != null && notes.size() > 0) {
			return notes.get(0);
		}
		return null;
	}

	/**
	 * 按本地 ID 查找笔记或重点
	 */
	private Highlight getFirstDigestWithDeleted(long localId) {
		List<Highlight> notes = database.queryNoteById(localId);
		if (notes != null && notes.size() > 0) {
			return notes.get(0);
		}
		return null;
	}

	/**
	 * 获取重点颜色
	 */
	public int getUnderlineColor() {
		// Falls back to 0xFC3E39 when no colour has been saved.
		int underLineColor = DocinApplication.getContext()
				.getSharedPreferences("Digest", Context.MODE_PRIVATE)
				.getInt("underLineColor", 0xFC3E39);
		return underLineColor;
	}

	/**
	 * 设置重点颜色
	 */
	public void setUnderlineColor(int underLineColor) {
		SharedPreferences.Editor editor = DocinApplication.getContext()
				.getSharedPreferences("Digest", Context.MODE_PRIVATE).edit();
		editor.putInt("underLineColor", underLineColor);
		// commit() writes to disk synchronously on the calling thread.
		editor.commit();
	}

	public void setDigestText(long bookId, String text) {
		database.insertRequestTime(bookId, text, 3);
	}

	public String getDigestText(long bookId) {
		return database.getLastRequestTime(bookId, 3);
	}

	/**
	 * Despite the name, this returns only the notes that still need uploading; it is what
	 * buildDigestJson sends.
	 */
	public List<Highlight> getAllDigests(long bookId) {
		return database.queryNotesNeedUpload(bookId);
	}

	public void syncDigests(final long bookId, String documentId,
			final Runnable callback) {
		// An empty documentId skips the sync, so the callback never runs. A null documentId throws
		// on equals.
		if (!documentId.equals("")) {
			final BookDigestSyncRequest request = new BookDigestSyncRequest();
			request.setListner(new BaseNetRequest.Listener() {
				@Override
				public void onLocalData() {
				}

				@Override
				public void onFinish() {
					// Merging happens before the callback, so the callback sees the updated rows.
					// onError only logs and does not run the callback.
					mergeDigests(bookId, request.getSyncTime(),
							request.getDigestArray());
					callback.run();
				}

				@Override
				public void onError(BaseNetRequest.ErrorType errorType) {
					Logger.log("digest", errorType.name());
				}
			});
			// This is null when nothing is waiting for upload, so the request then carries no
			// digest array.
			request.setDigestArray(buildDigestJson(bookId));
			request.setDocumentId(documentId);
			request.setSyncTime(getDigestText(bookId));
			request.startAsynchronized();
		}
	}

	private JSONArray buildDigestJson(long bookId) {
		List<Highlight> list = getAllDigests(bookId);
		if (list != null && list.size() > 0) {
			JSONArray array = null;
			array = new JSONArray();
			for (int i = 0, count = list.size(); i < count; i++) {
				array.put(list.get(i).toJson());
			}
			return array;
		} else {
			return null;
		}
	}

	/**
	 * The sync time is stored before parsing. If a JSONException stops the loop part-way, the time
	 * is still saved and any items already merged stay merged.
	 */
	public void mergeDigests(long bookId, String syncTime, JSONArray digests) {
		try {
			setDigestText(bookId, syncTime);
			if (digests != null) {
				for (int i = 0, count = digests.length(); i < count; i++) {
					mergeDigest(bookId, new Highlight((JSONObject) digests
							.get(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void mergeDigest(long bookId, Highlight digest) {
		// Example: the server sends serverId 42 with deleted 0 and modifyTime 200, and the local
		// row with serverId 42 has modifyTime 150. The local row is overwritten but keeps its
		// localId. At an equal modifyTime nothing changes.
		Highlight firstNote = getFirstDigest(digest.serverId);
		if (firstNote != null) {
			if (digest.deleted == 1) {
				deleteDigest(firstNote.localId);
			} else if (digest.modifyTime > firstNote.modifyTime) {
				digest.localId = firstNote.localId;
				updateDigest(digest);
			}
		} else {
			// No row has this serverId yet, but a non-zero localId means the item began on this
			// device. Its row only gets the serverId and isNew 0, or it is deleted if the server
			// marks it deleted.
			if (digest.localId != 0) {
				if (digest.deleted == 0) {
					Highlight firstNoteRemoved = getFirstDigestWithDeleted(digest.localId);
					if (firstNoteRemoved != null) {
						firstNoteRemoved.serverId = digest.serverId;
						firstNoteRemoved.isNew = 0;
						updateDigest(firstNoteRemoved);
					}
				} else {
					deleteDigest(digest.localId);
				}
			} else {
				// An item unknown on both sides is inserted only if it is not deleted.
				if (digest.deleted == 0) {
					saveDigest(bookId, digest);
				}
			}
		}
	}

	/**
	 * When the book has no bookmarks, it moves older bookmarks from ReadRecordDao into this store
	 * once and queries again.
	 */
	public List<Bookmark> getMarks(long bookId) {
		List<Bookmark> list = database.queryMarkersByBook(bookId);
		if (list == null || list.size() == 0) {
			migrateLocalMarks(bookId);
			list = database.queryMarkersByBook(bookId);
		}
		return list;
	}

	private void migrateLocalMarks(long bookId) {
		ReadRecordDao readRecordDao = ReadRecordDao.getInstance();
		List<HashMap<String, Object>> localMarks = readRecordDao
				.getBookmarks(bookId);
		if (localMarks != null) {
			for (int i = 0, count = localMarks.size(); i < count; i++) {
				HashMap<String, Object> mark = localMarks.get(i);
				// Legacy rows marked deleted are left in the old store and not copied.
				if ((Integer) mark.get("isDelete") != 1) {
					Bookmark newMark = new Bookmark();
					// syncTime is given the book id here, just as mergeMark does before
					// updateMark.
					newMark.syncTime = bookId;
					newMark.createTime = (Long) mark.get("createTime");
					newMark.modifyTime = (Long) mark.get("modifyTime");
					ReadPositionSync readPositionSync = new ReadPositionSync(
							mark);
					Annotation readPosition = readPositionSync
							.parseReadPosition();
					newMark.position = readPosition.getPosition();
					newMark.locationInfo = readPosition.getLocationInfo();
					newMark.content = readPosition.getContent();
					saveMark(bookId, newMark);
					// Each legacy row is removed only after its copy is saved, so a later getMarks
					// call does not migrate it twice.
					readRecordDao.deleteBookmark((Integer) mark.get("ID"));
				}
			}
		}
	}

	public void saveMark(long bookId, Bookmark mark) {
		database.insertMarker(bookId, mark);
	}

	public boolean deleteMark(int markId) {
		return database.deleteMarker(markId);
	}

	public List<Bookmark> getMarkList(long bookId) {
		return database.queryMarkersNeedUpload(bookId);
	}

	public boolean updateMark(Bookmark mark) {
		return database.updateMarker(mark);
	}

	/**
	 * 按本地 ID 查找书签
	 */
	private Bookmark getFirstMark(int localId) {
		List<Bookmark> nodes = database.queryMarkerById(localId);
		if (nodes != null && nodes.size() > 0) {
			return nodes.get(0);
		}
		return null;
	}

	/**
	 * 按服务器 ID 查找书签
	 */
	private Bookmark getFirstMarkWithDeleted(long serverId) {
		List<Bookmark> rootNodes = database.queryMarkersByServerId(serverId);
		if (rootNodes != null && rootNodes.size() > 0) {
			return rootNodes.get(0);
		}
		return null;
	}

	/**
	 * Follows the same merge rules as mergeDigest, with the bookmark found by serverId. An updated
	 * mark also gets its syncTime set to bookId.
	 */
	public void mergeMark(long bookId, Bookmark mark) {
		Bookmark databaseMark = getFirstMarkWithDeleted(mark.serverId);
		if (databaseMark != null) {
			if (mark.deleted == 1) {
				deleteMark(databaseMark.localId);
			} else if (mark.modifyTime > databaseMark.modifyTime) {
				mark.localId = databaseMark.localId;
				mark.syncTime = bookId;
				updateMark(mark);
			}
		} else {
			if (mark.localId != 0) {
				if (mark.deleted == 0) {
					Bookmark localMark = getFirstMark(mark.localId);
					if (localMark != null) {
						localMark.serverId = mark.serverId;
						localMark.isNew = 0;
						updateMark(localMark);
					}
				} else {
					deleteMark(mark.localId);
				}
			} else {
				if (mark.deleted == 0) {
					saveMark(bookId, mark);
				}
			}
		}
	}

	/**
	 * Same flow as syncDigests, using kind code 2 for the stored sync time.
	 */
	public void syncMarks(final long bookId, String documentId,
			final Runnable callback) {
		if (!documentId.equals("")) {
			final BookMarkSyncRequest request = new BookMarkSyncRequest();
			request.setListner(new BaseNetRequest.Listener() {
				@Override
				public void onLocalData() {
				}

				@Override
				public void onFinish() {
					mergeMarks(bookId, request.getSyncTime(),
							request.getBookMarkArray());
					callback.run();
				}

				@Override
				public void onError(BaseNetRequest.ErrorType errorType) {
					Logger.log("mark", errorType.name());
				}
			});
			request.setBookMarkArray(buildMarkJson(bookId));
			request.setDocumentId(documentId);
			request.setSyncTime(getMarkText(bookId));
			request.startAsynchronized();
		}
	}

	private JSONArray buildMarkJson(long bookId) {
		List<Bookmark> list = getMarkList(bookId);
		if (list != null && list.size() > 0) {
			JSONArray array = null;
			array = new JSONArray();
			for (int i = 0, count = list.size(); i < count; i++) {
				array.put(list.get(i).toJson());
			}
			return array;
		} else {
			return null;
		}
	}

	public void mergeMarks(long bookId, String syncTime, JSONArray marks) {
		try {
			setMarkText(bookId, syncTime);
			if (marks != null) {
				for (int i = 0, count = marks.length(); i < count; i++) {
					mergeMark(bookId, new Bookmark((JSONObject) marks.get(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setMarkText(long bookId, String text) {
		database.insertRequestTime(bookId, text, 2);
	}

	public String getMarkText(long bookId) {
		return database.getLastRequestTime(bookId, 2);
	}

	public void saveRecord(ReadProgress record) {
		database.saveRecord(record);
	}

	public void setRecordText(long bookId, String text) {
		database.insertRequestTime(bookId, text, 1);
	}

	public String getRecordText(long bookId) {
		return database.getLastRequestTime(bookId, 1);
	}

	/**
	 * Same request flow as the other syncs. The result goes to RecordCallback, with the server's
	 * device model string, instead of a Runnable.
	 */
	public void syncRecords(boolean sync, final long bookId,
			String documentId, final RecordCallback callback) {
		if (!documentId.equals("")) {
			recordCallback = callback;
			final UpdateReadInfoRequest request = new UpdateReadInfoRequest();
			request.setListner(new BaseNetRequest.Listener() {
				@Override
				public void onLocalData() {
				}

				@Override
				public void onFinish() {
					ReadProgress readProgress = mergeRecord(bookId,
							request.getReadLocationSyncTime(),
							request.getReadLocation());
					callback.onRecordReady(readProgress,
							request.getDeviceModel());
				}

				@Override
				public void onError(BaseNetRequest.ErrorType errorType) {
					Logger.log("record", errorType.name());
				}
			});
			// When sync is false, local progress is not uploaded, and the request only fetches the
			// server's reading location.
			if (sync) {
				request.setReadLocation(buildRecordJson(bookId));
			}
			request.setDocumentId(documentId);
			request.setReadLocationSyncTime(getRecordText(bookId));
			request.startAsynchronized();
		}
	}

	private RecordCallback recordCallback;

	private JSONObject buildRecordJson(long bookId) {
		ReadProgress readProgress = database.queryRecordByBook(bookId);
		if (readProgress != null) {
			return readProgress.toJson();
		}
		return null;
	}

	/**
	 * Stores the sync time only when it is non-null. It never writes progress itself: it returns
	 * the server record only when it differs from the stored one, and null otherwise.
	 */
	public ReadProgress mergeRecord(long bookId, String syncTime,
			JSONObject record) {
		ReadProgress readProgress = null;
		if (syncTime != null) {
			setRecordText(bookId, syncTime);
		}
		if (record != null) {
			ReadProgress newRecord = new ReadProgress(record);
			newRecord.bookId = bookId;
			ReadProgress oldRecord = database.queryRecordByBook(bookId);
			if (!isSameRecord(newRecord, oldRecord)) {
				readProgress = newRecord;
			}
		}
		return readProgress;
	}

	/**
	 * Example: stored createTime 100 and a server record with createTime 90 at the same chapter,
	 * paragraph and string index count as the same. A server createTime of 120 counts as different
	 * even at the same position.
	 */
	private boolean isSameRecord(ReadProgress newRecord, ReadProgress oldRecord) {
		if (oldRecord == null || newRecord.createTime > oldRecord.createTime) {
			return false;
		}
		return !(newRecord.position.chapterIndex != oldRecord.position.chapterIndex
				|| newRecord.position.paragraphIndexInChapter != oldRecord.position.paragraphIndexInChapter || newRecord.position.stringIndexInParagraph != oldRecord.position.stringIndexInParagraph);
	}

	public void setNoteText(long bookId, String text) {
		database.insertRequestTime(bookId, text, 4);
	}

	public String getNoteText(long bookId) {
		return database.getLastRequestTime(bookId, 4);
	}

	/**
	 * record is null when the server sent no location or it matched the stored one.
	 */
	public static interface RecordCallback {
		void onRecordReady(ReadProgress record, String deviceModel);
	}

}
