/*
 * Requests download info for a content item and reports it as message 20. Before dispatch it hands
 * its DownloadAction listener to the request object; on a code 0 reply it copies the parsed
 * transaction id, URL, size and MIME type into the bundle and, for a DownloadRecord whose
 * resourceType is not 0, starts a DownloadThread for that chapter.
 */
package com.obletec.sdk.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obletec.sdk.chapter.DownloadThread;
import com.obletec.sdk.download.model.DownloadRecord;
import com.obletec.sdk.httpservice.data.DownloadTypes;
import com.obletec.sdk.presenter.impl.DownloadAckPresenterImpl;
import com.obletec.sdk.presenter.model.ParsedDownloadInfo;
import com.obletec.sdk.presenter.parser.DownloadInfoParser;

import org.json.JSONException;

/**
 * @description 该类用于下载内容的业务逻辑处理
 */
public class DownloadContentPresenter extends AbsPresenter {
    public final String tag = "DownloadContentPresenter";
    /**
     * Passed to the request object in onPrepare, as given to the constructor, null included.
     */
    private DownloadTypes.DownloadAction listener;

    @Override
    public void onPrepare() {
        // getAction returns downloadContent, which createPresenter maps to
        // DownloadAckPresenterImpl, so this branch is taken on each execute; it runs after
        // currentPresenter is set and before the request is sent.
        if (currentPresenter instanceof DownloadAckPresenterImpl) {
            DownloadAckPresenterImpl presenter = (DownloadAckPresenterImpl) currentPresenter;
            presenter.setDownloadAction(listener);
        }
    }

    public DownloadContentPresenter(Context context, Handler handler, DownloadTypes.DownloadAction listener) {
        super(context, handler);
        this.listener = listener;
    }

    @Override
    public RequestAction getAction() {
        return RequestAction.downloadContent;
    }

    @Override
    public void onResult(String responseText, Bundle params) {
        Message message = Message.obtain();
        int resultCode = -1;
        if (!TextUtils.isEmpty(responseText)) {
            try {
                resultCode = Integer.parseInt(responseText);
            } catch (NumberFormatException e) {
                // 非数字结果码保持为 -1
            }
        }

        Bundle bundle;
        if (params == null) {
            bundle = new Bundle();
        } else {
            bundle = (Bundle) params.clone();
        }
        bundle.putInt("resultCode", resultCode);

        // A missing or empty cache file skips parsing and sends resultCode alone.
        responseJson = readCachedJson();
        if (!TextUtils.isEmpty(responseJson) && resultCode == 0) {
            DownloadRecord data = null;
            try {
                DownloadInfoParser japParser = null;
                japParser = new DownloadInfoParser(responseJson);
                ParsedDownloadInfo parsedDownloadInfo = japParser.parse();
                bundle.putString("transactionId", parsedDownloadInfo.getTransactionId());
                bundle.putString("downloadUrl", parsedDownloadInfo.getDownloadUrl());
                bundle.putLong("size", parsedDownloadInfo.getSize());
                bundle.putString("mimeType", parsedDownloadInfo.getMimeType());
                parsedDownloadInfo.getChapterTotalSize();
                if (params != null) {
                    // Read from the original params, which the clone shares, so this is the record
                    // the caller passed to execute.
                    data = (DownloadRecord) params.getSerializable("downloadData");
                }

                // resourceType 0 keeps the download info in the bundle without adding contentId
                // and chapterId or starting a download.
                if (data != null && data.resourceType != 0) {
                    String contentId = data.contentId;
                    String chapterId = data.chapterId;
                    bundle.putString("contentId", contentId);
                    bundle.putString("chapterId", chapterId);
                    String zl_chapterId = data.chapterId;
                    // itemId becomes text, for example 42 becomes 42 as a string.
                    String zl_itemId = String.valueOf(data.itemId);
                    startDownload(contentId, zl_chapterId, zl_itemId);
                }
            } catch (JSONException e) {
                // Keys put before the failure stay in the bundle, and the message is still sent.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        message.setData(bundle);
        message.what = 20;

        handler.sendMessage(message);

    }

    /**
     * 执行下载操作
     */
    private void startDownload(String contentId, String chapterId, String itemId) {
        try {
            // Mode 2 with the three ids; start returns at once, and an exception while creating or
            // starting the thread is only printed.
            DownloadThread downloadTask = new DownloadThread(contentId, chapterId, itemId, 2);
            downloadTask.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
