/*
 * Finds where a given track sits in an album's track list by fetching pages one at a time until
 * the track turns up or the last page is loaded, then reports the list, page and position through
 * XMLYCommonListGetterCallback. A public getCommonList call resets the search state and runs
 * toPlay. toPlay asks loadTracks for page 1, and each non-empty page re-enters toPlay through
 * getTracksSuccess, so the two alternate until a result or a failure. The isLoading flag blocks
 * overlapping searches, and the fields carry state across these asynchronous steps.
 */
package com.pelvetor.xmly.core;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.xmly.bean.XMLYTrackBean;
import com.pelvetor.xmly.xmlycore.XiMaDataProvider;
import com.growingio.android.sdk.agent.VdsAgent;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.List;

public class XMLYCommonListGetter {
    /**
     * Recreated empty in toPlay at the start of each search; every fetched page is passed to it,
     * and reported positions are indexes into its tracks.
     */
    private CommonTrackList<Track> commonTrackList;

    private String albumId;
    private String albumDesc;

    private XMLYTrackBean trackBean;

    /**
     * Track dataId being searched for; -1 means report after the first page without searching
     * further.
     */
    private int trackId;
    private boolean isAsc;
    private int totalCount;

    private XMLYCommonListGetterCallback callback;
    /**
     * Set once the page just loaded equals the reported total page count, which ends the search on
     * a miss.
     */
    private boolean isEndList = false;
    /**
     * Stays true across the whole chain of page requests and is cleared before each callback that
     * ends a search.
     */
    private boolean isLoading = false;

    /**
     * 重置播放
     */
    public void getCommonList(String bookId, XMLYTrackBean trackBean, boolean isAsc, XMLYCommonListGetterCallback callback) {
        // Integer.valueOf throws NumberFormatException if the bean's track id is not a decimal
        // int.
        int trackId = Integer.valueOf(trackBean.getTrackId());
        getCommonList(bookId, trackId, isAsc, callback);
    }

    /**
     * 重置/续播
     *
     * @param trackId 如果trackId为-1，即不续播
     */
    public void getCommonList(String bookId, int trackId, boolean isAsc, XMLYCommonListGetterCallback callback) {
        // A second call while pages are still being fetched fails at once and leaves the running
        // search untouched.
        if (isLoading) {
            callback.getFailed("正在下载。。。");
            return;
        }
        isLoading = true;
        isEndList = false;
        this.isAsc = isAsc;

        this.albumId = bookId;
        this.callback = callback;
        this.trackId = trackId;
        Logger.log(trackId > 0);

        // -1 tells toPlay to build a fresh list and load page 1.
        currentPageIndex = -1;
        toPlay();
    }

    //获取播放列表，开始播放
    private void loadTracks(String bookId, final int pageIndex, boolean isAsc) {
        // For example, isAsc true and pageIndex 2 request order "asc" and page "2".
        final String realIsAsc = isAsc == true ? "asc" : "desc";
        XiMaDataProvider.getInstance().getTracks(bookId, realIsAsc, pageIndex + "", new XMLYPlayerInfoCallback<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                if (trackList != null && trackList.getTracks() != null) {
                    if (trackList.getTracks().size() == 0) {//已到最后一页
                        isLoading = false;
                        callback.getFailed("第" + pageIndex + "页， " + "数据为空");
                    } else {
                        commonTrackList.updateCommonTrackList(trackList);
                        // Example: with 3 total pages, loading page 3 sets isEndList, so a miss
                        // there fails instead of requesting page 4.
                        if (pageIndex == trackList.getTotalPage()) {
                            isEndList = true;
                        }
                        totalCount = trackList.getTotalCount();
                        // Keeps the earlier intro when a later page comes back without one.
                        if (!TextUtils.isEmpty(trackList.getAlbumIntro())) {
                            albumDesc = trackList.getAlbumIntro();
                        }
                        getTracksSuccess();
                    }
                } else {
                    // A null result is reported as success with a null list, page 0 and position
                    // -1, so callbacks must handle a null list.
                    isLoading = false;
                    callback.getSuccess(null, 0, -1, "");
                }

            }

            @Override
            public void onError(int code, String message) {
                // Undoes the increment made before the request so the index names the last page
                // actually loaded; a failed first page leaves it at 0.
                currentPageIndex--;
                Log.e("errorMesssage:", "" + message);
                isLoading = false;
                callback.getFailed(message);
            }
        });
    }

    /**
     * -1 before a search starts; afterwards the page most recently requested, counting from 1.
     */
    int currentPageIndex;

    /**
     * Runs after each non-empty page so toPlay can check the newly added tracks.
     */
    protected void getTracksSuccess() {
        toPlay();
    }

    /**
     * 播放 下一步/下一页
     */
    private void toPlay() {
        //当前有网
        if (NetworkUtils.isConnected(DocinApplication.getContext())) {
            if (currentPageIndex == -1) {
                commonTrackList = CommonTrackList.newInstance();
                currentPageIndex = 1;
                loadTracks(albumId, currentPageIndex, isAsc);
            } else {
                int size = commonTrackList.getTracks().size();
                if (size > 0) {
                    // Cleared before any callback here so a callback may start another search; it
                    // is set again only if another page must be fetched.
                    int positionInCommonList = findPosition(commonTrackList, trackId);
                    isLoading = false;
                    // With no target the result is reported after page 1, with whatever position
                    // findPosition gives for -1.
                    if (trackId == -1) {
                        callback.getSuccess(commonTrackList, currentPageIndex, positionInCommonList, albumDesc);
                    } else {
                        if (positionInCommonList > -1) {//在列表中找到了dataId
                            Logger.log(callback);
                            callback.getSuccess(commonTrackList, currentPageIndex, positionInCommonList, albumDesc);
                        } else {
                            // Example: a target on page 3 misses on pages 1 and 2, each miss
                            // requests the next page, and page 3 reports currentPageIndex 3.
                            if (isEndList) {//已经是最后一页
                                callback.getFailed("已经查找到末尾");
                            } else {//找下一页
                                isLoading = true;
                                loadTracks(albumId, ++currentPageIndex, isAsc);
                            }
                        }
                    }
                }
            }
        } else {
            // Without a connection no request is made; the user sees a toast and the callback gets
            // a failure.
            showToastWithoutNet();
            isLoading = false;
            callback.getFailed("网络不佳");
        }
    }


    public interface XMLYCommonListGetterCallback {
        /**
         * @param positionInCommonList 返回播放到书里面对应序号
         */
        void getSuccess(CommonTrackList<Track> commonTrackList, int currentPageIndex, int positionInCommonList, String albumDesc);

        void getFailed(String error);
    }

    /**
     * Linear scan returning the first index whose dataId equals the given id, or -1 when none
     * matches or the list is empty.
     */
    public int findPosition(CommonTrackList<Track> list, int dataId) {
        int i = -1;
        List<Track> tracks = list.getTracks();
        for (i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getDataId() == dataId) {
                return i;
            }
        }
        return -1;
    }

    public void showToastWithoutNet() {
        Toast toast = Toast.makeText(DocinApplication.getContext(), "请检查网络或稍后再试", Toast.LENGTH_SHORT);
        if ((toast instanceof Toast)) {
            VdsAgent.showToast(toast);
        } else {
            toast.show();
        }
    }
}
