package com.pelvetor.xmly.xmlycore;

import util.AppContext;
import com.pelvetor.xmly.contants.XMLYContants;
import com.pelvetor.xmly.core.XMLYPlayerInfoCallback;
import com.pelvetor.xmly.core.XmlyDataInterface;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.RelativeAlbums;
import com.ximalaya.ting.android.opensdk.model.album.UpdateBatchList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.HashMap;
import java.util.Map;

/**
 * Albums, tags and tracks of the audio-novel category from the audio-book SDK's server, 50 to a page.
 */
public class XiMaDataProvider implements XmlyDataInterface {
    private static XiMaDataProvider instance;

    public static synchronized XiMaDataProvider getInstance() {
        if (instance == null) {
            CommonRequest.getInstance().init(AppContext.getAppContext(), XMLYContants.XMLY_SECRET);
            instance = new XiMaDataProvider();
        }
        return instance;
    }

    @Override
    public void getHotAlbums(XMLYPlayerInfoCallback<AlbumList> callback) {
        Map<String, String> params = categoryParams();
        params.put("calc_dimension", "1");
        params.put("page", "1");
        CommonRequest.getAlbumList(params, wrap(callback));
    }

    @Override
    public void getTags(XMLYPlayerInfoCallback<TagList> callback) {
        Map<String, String> params = categoryParams();
        params.put("type", XMLYContants.SOUNDNOVEL_TYPE);
        CommonRequest.getTags(params, wrap(callback));
    }

    @Override
    public void getAlbumsByTag(String tag, int pageIndex, XMLYPlayerInfoCallback<AlbumList> callback) {
        Map<String, String> params = categoryParams();
        params.put("tag_name", tag);
        params.put("calc_dimension", "1");
        params.put("page", String.valueOf(pageIndex));
        CommonRequest.getAlbumList(params, wrap(callback));
    }

    /** order: "asc" or "desc". */
    @Override
    public void getTracks(String albumId, String order, String pageIndex, XMLYPlayerInfoCallback<TrackList> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("album_id", albumId);
        params.put("sort", order);
        params.put("page", pageIndex);
        params.put("count", String.valueOf(XMLYContants.SIZE_IN_PAGE));
        CommonRequest.getTracks(params, wrap(callback));
    }

    @Override
    public void getUpdateBatch(String ids, XMLYPlayerInfoCallback<UpdateBatchList> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", ids);
        CommonRequest.getUpdateBatch(params, wrap(callback));
    }

    @Override
    public void getRelativeAlbums(String albumId, XMLYPlayerInfoCallback<RelativeAlbums> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("album_id", albumId);
        CommonRequest.getRelativeAlbums(params, wrap(callback));
    }

    private static Map<String, String> categoryParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("category_id", XMLYContants.SOUNDNOVEL_ID);
        params.put("count", String.valueOf(XMLYContants.SIZE_IN_PAGE));
        return params;
    }

    private static <T> IDataCallBack<T> wrap(final XMLYPlayerInfoCallback<T> callback) {
        return new IDataCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        };
    }
}
