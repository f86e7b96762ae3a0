/*
 * Keeps a book's bookmarks in the reader database and syncs them both ways with the server.
 * getMarkers reads local bookmarks and, when there are none, first migrates records kept by
 * BookDao. requestMarker sends the bookmarks flagged for upload together with the last sync time.
 * When the reply arrives, markerRequestFinish stores the new sync time and checkMarker merges each
 * returned bookmark into the local table. Local deletion is logical (deleteMarkerLocal) so the
 * deletion can be uploaded, while deleteMarker removes the row outright.
 */
package com.pelvetor.mupdf;

import android.text.TextUtils;

import app.bookstore.api.ApiRequest;

import app.storage.BookDao;

import reader.db.ReaderDao;

import app.notify.ReadStatsEntity;

import app.reader.data.BookLocation;
import app.reader.data.BookmarkSyncRequest;
import app.reader.data.Bookmark;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**flash 阅读信息管理器，包括标签的数据请求和同步**/
public class FlashReadInfoManager {

    private ReaderDao dao;

    public FlashReadInfoManager(){
        dao = new ReaderDao();
    }

    /**
     * Migration runs only when the book has no bookmarks, and the list is read again afterwards so
     * the result includes migrated entries.
     */
    public List<Bookmark> getMarkers(long  bookId){
        List<Bookmark> markers = dao.getMarkersByBookId(bookId);
        if(markers == null || markers.size() == 0){
            synchronizeFromOldMark(bookId);
            markers = dao.getMarkersByBookId(bookId);
        }
        return markers;
    }

    //从老版标签迁移数据
    private void synchronizeFromOldMark(long bookId){
        // Each old record is copied into a Bookmark and inserted, then removed from BookDao by
        // getWordCount so it is not migrated twice.
        ArrayList<ReadStatsEntity> marks = BookDao.getInstance().getCursorsByBookId(bookId);
        if(marks != null){
            int size = marks.size();
            for(int i = 0  ; i < size ; i++){
                ReadStatsEntity mark = marks.get(i);
                Bookmark bookmark = new Bookmark();
                bookmark.bookId = bookId;
                bookmark.createTime = mark.getLastReadTime();
                bookmark.modifyTime = mark.getLastReadTime();
                bookmark.location = new BookLocation(0,mark.getBookmarkCount(),0);
                bookmark.locationInfo = "";
                bookmark.content = mark.getRemark();
                insertMarker(bookId,bookmark);
                BookDao.getInstance().deleteCursor(mark.getWordCount());
            }
        }
    }

    /**
     * Returns null rather than an empty array when nothing awaits upload; each bookmark is
     * serialised with toJson(1).
     */
    private JSONArray  getBookMarkArray(long bookId){
        List<Bookmark> markers = getNeedUpLoadMarkers(bookId);
        JSONArray bookMarkJsonArray = null;
        if(markers != null && markers.size() > 0){
            bookMarkJsonArray = new JSONArray();
            int size = markers.size();
            for(int i = 0 ; i< size;i++){
                Bookmark bookmark = markers.get(i);
                bookMarkJsonArray.put(bookmark.toJson(1));
            }
        }
        return bookMarkJsonArray;
    }

    /**
     * Sync times are stored per book under type 2, the same type setBookMarkSynchTime writes.
     */
    private String getBookMarkSynchTime(long bookId){
        return dao.getLastRequestTime(bookId, 2);

    }

    private Bookmark getMarkerByMarkerId(int markId){
        List<Bookmark> markers = dao.getMarkerById(markId);
        if(markers != null && markers.size() > 0){
            return markers.get(0);
        }
        return null;
    }

    private Bookmark getMarkerByServerId(long serverId){
        List<Bookmark> markers = dao.getMarkerByServerId(serverId);
        if(markers != null && markers.size() > 0){
            return markers.get(0);
        }
        return null;
    }

    /**
     * Merges one server bookmark. If its serverId is already stored, a server deletion removes the
     * local row, and a newer server modifyTime overwrites the row under the local id. Otherwise a
     * nonzero localId marks an echo of a local upload: a live one links that local row to the
     * serverId and clears syncFlag, and a deleted one removes the row. With neither id known, a
     * live bookmark is inserted and a deleted one ignored. Example: serverId 900, localId 5,
     * deleted 0 gives local row 5 serverId 900 and syncFlag 0.
     */
    private void checkMarker(long bookId , Bookmark serverMarker){
        Bookmark localServerMarker = getMarkerByServerId(serverMarker.serverId);
        if(localServerMarker != null) {
            if(serverMarker.deleted == 1){
                deleteMarker(localServerMarker.localId);
            } else {
                if (serverMarker.modifyTime > localServerMarker.modifyTime) {
                    serverMarker.localId = localServerMarker.localId;
                    serverMarker.bookId = bookId;
                    updateMarker(serverMarker);
                }
            }
        } else {
            if(serverMarker.localId != 0){
                if(serverMarker.deleted == 0){
                    Bookmark localLocalMarker = getMarkerByMarkerId(serverMarker.localId);
                    if(localLocalMarker != null){
                        localLocalMarker.serverId = serverMarker.serverId;
                        localLocalMarker.syncFlag = 0;
                        updateMarker(localLocalMarker);
                    }
                } else {
                    deleteMarker(serverMarker.localId);
                }
            }else{
                if(serverMarker.deleted == 0)
                    insertMarker(bookId , serverMarker);
            }
        }
    }


    private void markerRequestFinish(long bookId, String syncTime, JSONArray array){

        try {
            // The sync time is saved before the bookmarks are applied; a JSONException stops at
            // that element and leaves the later ones unmerged.
            setBookMarkSynchTime(bookId,syncTime);
            if(array != null){
                int size = array.length();
                for (int i = 0 ; i < size ; i++){
                    JSONObject object = (JSONObject) array.get(i);
                    checkMarker(bookId , new Bookmark(object));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 向服务器请求同步请求
     * **/
    public void requestMarker(final long bookId, String docId, final Runnable runnable){
        // Without a document id nothing is sent and runnable is not run.
        if(TextUtils.isEmpty(docId)){
            return;
        }
        final BookmarkSyncRequest markRequest = new BookmarkSyncRequest();
        markRequest.setListener(new ApiRequest.RequestListener() {

            @Override
            public void onFinish() {
                // runnable runs only after a successful reply has been merged; onError does
                // nothing, so runnable is not run on failure.
                markerRequestFinish(bookId,markRequest.getSyncTime(),markRequest.getBookmarks());
                runnable.run();

            }

            public void onLocalData() {

            }

            @Override
            public void onError(ApiRequest.ErrorCode2 code) {
            }
        });

        markRequest.setBookmarks(getBookMarkArray(bookId));
        markRequest.setDocumentId(docId);
        markRequest.setSyncTime(getBookMarkSynchTime(bookId));
        markRequest.start();
    }


    private List<Bookmark> getNeedUpLoadMarkers(long bookId){
        return  dao.getMarkersToUpload(bookId);
    }

    private void setBookMarkSynchTime(long bookId, String syncTime){
        dao.insertRequestTime(bookId, syncTime, 2);
    }

    /**
     * Flags the bookmark as deleted and due for upload with a fresh modifyTime instead of removing
     * it, so the next requestMarker sends the deletion.
     */
    public boolean deleteMarkerLocal(Bookmark marker){
        marker.deleted = 1;
        marker.syncFlag = 1;
        marker.modifyTime = System.currentTimeMillis();
        return updateMarker(marker);
    }

    public void insertMarker(long bookId,Bookmark marker){
        dao.insertMarker(bookId, marker);
    }

    public boolean deleteMarker(int markerId){
       return dao.deleteMarker(markerId);
    }

    public boolean updateMarker(Bookmark marker){
       return dao.updateMarker(marker);
    }

    public void deleteAll(long bookId){
        dao.deleteBookData(bookId);
    }

}
