/*
 * Declares the asynchronous queries for audio content: hot albums, tags, albums under a tag, an
 * album's tracks page by page, batch update information and related albums. Each query delivers
 * its result or error through an XMLYPlayerInfoCallback typed to the SDK model it returns.
 */
package com.pelvetor.xmly.core;

import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.RelativeAlbums;
import com.ximalaya.ting.android.opensdk.model.album.UpdateBatchList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

public interface XmlyDataInterface {
    void getHotAlbums(XMLYPlayerInfoCallback<AlbumList> xmlyPlayerInfoCallback);

    void getTags(XMLYPlayerInfoCallback<TagList> xmlyPlayerInfoCallback);

    /**
     * Page index here is an int, while getTracks takes it as a string.
     */
    void getAlbumsByTag(String tag, int pageIndex, XMLYPlayerInfoCallback<AlbumList> xmlyPlayerInfoCallback);

    //order : 排序. asc 正序,desc 逆序
    void getTracks(String albumId, String order, String pageIndex, XMLYPlayerInfoCallback<TrackList> xmlyPlayerInfoCallback);

    void getUpdateBatch(String ids, XMLYPlayerInfoCallback<UpdateBatchList> xmlyPlayerInfoCallback);

    void getRelativeAlbums(String albumId, XMLYPlayerInfoCallback<RelativeAlbums> xmlyPlayerInfoCallback);
}
