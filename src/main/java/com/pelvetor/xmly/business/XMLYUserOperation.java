/*
 * Process-wide singleton that keeps the bookshelf entry of the current album and saves or restores
 * the listening position of a book. addToBookShelf packs the album fields into an XMLYAlbumBean,
 * registers it through BookShelfHelper, caches the returned BookMetaInfo and returns its book id.
 * savePlayHistory builds an XMLYTrackBean from a track and passes its string form to ReadInfoSync
 * under that book id. readPlayHistory loads the last record for a book from ReadRecordDao and
 * parses it as JSON.
 */
package com.pelvetor.xmly.business;

import android.util.Log;

import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.data.local.ReadRecordDao;
import com.pelvetor.book.sync.ReadInfoSync;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.xmly.bean.XMLYAlbumBean;
import com.pelvetor.xmly.bean.XMLYTrackBean;
import com.pelvetor.xmly.contants.XMLYContants;
import com.pelvetor.xmly.xmlycore.XiMaPlayerManager;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XMLYUserOperation {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile XMLYUserOperation XMLYUserOperation;

    private BookMetaInfo bookMetaInfo;

    private XMLYUserOperation() {
    }

    public static XMLYUserOperation getInstance() {
        if (null == XMLYUserOperation) {
            // The lock is the XiMaPlayerManager class object, so this block shares its lock with
            // any other code that synchronizes on that class.
            synchronized (XiMaPlayerManager.class) {
                if (XMLYUserOperation == null) {
                    XMLYUserOperation = new XMLYUserOperation();
                }
            }
        }

        return XMLYUserOperation;
    }

    public void setMetaInfo(BookMetaInfo bookMetaInfo) {
        this.bookMetaInfo = bookMetaInfo;
    }

    public BookMetaInfo getMetaInfo() {
        return this.bookMetaInfo;
    }

    public long addToBookShelf(String album_id, String album_title, String coverUrl, long trackcount, String origin) {
        // Defaults forceAdd to false.
        return addToBookShelf(album_id, album_title, coverUrl, trackcount, origin, false);
    }

    public long addToBookShelf(String album_id, String album_title, String coverUrl, long trackcount, String origin, boolean forceAdd) {
        XMLYAlbumBean albumTest = new XMLYAlbumBean();
        albumTest.setAlbumId(album_id);
        albumTest.setAlbumTitle(album_title);
        albumTest.setCoverUrl(coverUrl);
        albumTest.setTotalTracks(trackcount);
        // Side effect: the cached meta info is replaced, so getMetaInfo then returns this album's
        // entry.
        bookMetaInfo = BookShelfHelper.addXmlyAlbum(albumTest, origin, forceAdd);
        return bookMetaInfo.getBookId();

    }

    /**
     * 储存听书类型播放历史
     *
     * @param sound
     * @param bookId
     * @param currentTime
     */
    public void savePlayHistory(Track sound, long bookId, long currentTime) {
        Logger.check(sound);
        Logger.check(bookId > 0);

        XMLYTrackBean mXmlyTrackBean = generateTrackBean(sound, currentTime);
        ReadInfoSync mReadInfoSync = new ReadInfoSync();
        // The bean's string form is the stored record, and readPlayHistory later reads the same
        // record back.
        mReadInfoSync.setReadInfo(mXmlyTrackBean.toString());
        mReadInfoSync.init(DocinApplication.getInstance().getLastActivity(), bookId);
        Log.e("savePlayHistory  ", mXmlyTrackBean.toString());

    }

    public void savePreTrackHistory(Track mPerTrack, long currentTime) {
        // The book id comes from adding the track's album to the shelf with an empty title and
        // cover, a track count of 0 and origin "0", and the position is then saved under that id.
        savePlayHistory(mPerTrack, addToBookShelf(mPerTrack.getAlbum().getAlbumId() + "", "", "", 0, "0"), currentTime);
    }

    private XMLYTrackBean generateTrackBean(Track sound, long currentTime) {
        XMLYTrackBean mBean = new XMLYTrackBean();
        mBean.setTrackId(sound.getDataId() + "");
        mBean.setAlbumId(sound.getAlbum().getAlbumId() + "");
        mBean.setTrackTitle(sound.getTrackTitle());
        mBean.setCurrentTime(currentTime);
        // Total time is the duration times 1000, e.g. 300 becomes 300000, the same scaling the
        // list adapter uses.
        mBean.setTotalTime(sound.getDuration() * 1000);
        // Every saved record is marked ascending.
        mBean.setAsc(true);

        return mBean;
    }

    /**
     * 读取播放历史
     *
     * @param bookId
     */
    public XMLYTrackBean readPlayHistory(long bookId) {
        // Stays null when there is no record or the stored string is null or empty.
        XMLYTrackBean mXMLYTrackBean = null;
        Logger.check(bookId > 0);
        HashMap<String, Object> querryData = ReadRecordDao.getInstance().getLastReadLocation(bookId);
        if (null != querryData) {

            ReadInfoSync mReadInfoSync = new ReadInfoSync(querryData);
            String result = mReadInfoSync.getReadInfo();
            Logger.check((Object) result);
            if (null != result && result.length() > 0) {

                mXMLYTrackBean = new XMLYTrackBean();
                try {
                    // If the text is not valid JSON the constructor throws before any field is
                    // set, so the caller gets a bean with default values, not null.
                    JSONObject jobject = new JSONObject(result);
                    mXMLYTrackBean.setAlbumId(jobject.optString(XMLYContants.ALBUM_ID));
                    mXMLYTrackBean.setTrackTitle(jobject.optString(XMLYContants.TRACK_TITLE));
                    mXMLYTrackBean.setTrackId(jobject.optString(XMLYContants.TRACK_ID));
                    // Missing keys fall back to defaults: optString gives an empty string, the
                    // times give 0 and isAsc gives false.
                    mXMLYTrackBean.setCurrentTime(jobject.optLong("currentTime", 0));
                    mXMLYTrackBean.setTotalTime(jobject.optLong("totalTime", 0));
                    mXMLYTrackBean.setAsc(jobject.optBoolean("isAsc"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mXMLYTrackBean;


    }


}
