/*
 * Base for request presenters: execute builds an ApiUrls request object for the subclass's
 * RequestAction, lets the subclass adjust the params and the request, and hands both to
 * RequestDispatcher with one shared RequestHandle. The reply arrives in that handle, which stores
 * a token when the authenticate4 interface reports one and then calls the subclass's onResult.
 * Subclasses read the body from a per-request JSON cache file through readCachedJson, whose path
 * depends on currentPresenter, so it only works after execute. A static ServiceConnection replays
 * requests queued in two static lists once the service connects.
 */
package com.obletec.sdk.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.obletec.sdk.httpservice.aidl.BlockParcel;
import com.obletec.sdk.httpservice.aidl.IRequestService;
import com.obletec.sdk.httpservice.aidl.RequestHandle;
import com.obletec.sdk.httpservice.dispatch.RequestDispatcher;
import com.obletec.sdk.presenter.impl.ApiUrls;
import com.obletec.sdk.presenter.impl.ChapterInfoPresenterImpl;
import com.obletec.sdk.presenter.impl.ChapterListPresenterImpl;
import com.obletec.sdk.presenter.impl.ContentInfoPresenterImpl;
import com.obletec.sdk.presenter.impl.DownloadAckPresenterImpl;
import com.obletec.sdk.presenter.impl.DownloadContentPresenterImpl;
import com.obletec.sdk.presenter.impl.DownloadPresenter;
import com.obletec.sdk.util.ChapterCacheManager;
import com.obletec.sdk.util.DeviceInfo;
import com.obletec.sdk.util.Logger;
import com.obletec.sdk.util.StringUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 请求业务逻辑处理的基类
 */
public abstract class AbsPresenter {
    public Context context;
    public Handler handler;
    public RequestHandle callback;
    public String responseJson;
    public ApiUrls currentPresenter;
    /**
     * Shared by all presenters; null until the service connects and again after it disconnects.
     */
    public static IRequestService aidlService;
    private int requestId;
    /**
     * Index-aligned with pendingCallbacks: entry i of each list forms one request, so both must be
     * appended and cleared together.
     */
    private static List<ApiUrls> pendingRequests = new ArrayList<ApiUrls>();
    private static List<RequestHandle> pendingCallbacks = new ArrayList<RequestHandle>();

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            aidlService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("AbsPresenter", "onServiceConnected");
            aidlService = (IRequestService) service;
            // Replays each queued request with the callback at the same position, then clears both
            // lists so a later connection does not send them again.
            for (int i = 0; i < AbsPresenter.getPendingRequests().size(); i++) {
                ApiUrls presenter = (ApiUrls) AbsPresenter
                        .getPendingRequests().get(i);
                RequestHandle callback = (RequestHandle) AbsPresenter
                        .getPendingCallbacks().get(i);
                aidlService.sendRequest(presenter, callback);
            }

            AbsPresenter.getPendingRequests().clear();
            AbsPresenter.getPendingCallbacks().clear();
        }
    };

    public AbsPresenter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // One handle per presenter, reused by every execute call on it.
        callback = new RequestHandle() {

            @Override
            public void onResponse(String str, BlockParcel blockParcel, Bundle bundle) {
                String request = bundle.getString("reqInterfaceName");

                // Only the authenticate4 reply carries tokenId here; a null or empty token leaves
                // the stored one unchanged.
                if (request != null
                        && "authenticate4".equals(request)) { // 存储access token
                    String access_token = bundle.getString("tokenId");
                    if (access_token != null
                            && !"".equals(access_token)) {
                        DeviceInfo.setTokenId(access_token);
                    }
                }

                onResult(str, bundle);
            }

        };
    }

    /**
     * @description 发起请求并返回请求 id
     */
    public final int execute(Bundle params) {
        // Order matters: the id exists before the request object takes it, onPrepareBundle may
        // edit params before they are attached, and currentPresenter is set before onPrepare so
        // overrides can inspect it.
        generateRequestId();
        ApiUrls presenter = createPresenter(getAction());
        onPrepareBundle(params);
        currentPresenter = presenter;
        presenter.setRequestId(requestId);
        currentPresenter.setParams(params);
        onPrepare();
        RequestDispatcher.getInstance().sendRequest(presenter, callback);
        return requestId;
    }

    /**
     * 返回：null或文件路径
     *
     * @return
     */
    public String getLocalFilePath() {
        // No request has been executed yet, so there is no cache file to name.
        if (currentPresenter == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(ChapterCacheManager.getCachePath());
        // Example: a ChapterInfoPresenterImpl with cache key 123 gives
        // <cachePath>ChapterInfoPresenterImpl_123.json, and without a key
        // <cachePath>ChapterInfoPresenterImpl.json. The cache path is used as is, with no
        // separator inserted.
        builder.append(currentPresenter.getClass().getSimpleName());
        if (!StringUtils2.isEmpty(currentPresenter.getCacheKey())) {
            builder.append("_").append(currentPresenter.getCacheKey());
        }
        builder.append(".json");

        return builder.toString();
    }

    /**
     * 读取 getLocalFilePath() 指向的缓存文件内容
     *
     * @return
     */
    public String readCachedJson() {
        String filename = getLocalFilePath();

        FileInputStream fileIn = null;
        StringBuffer buffer = null;
        try {
            // A null path makes new File throw, which the catch turns into a null result, as it
            // does for a missing file.
            fileIn = new FileInputStream(new File(filename));
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileIn));
            buffer = new StringBuffer();

            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without their line breaks; a read error midway returns the text
                // read so far.
                buffer.append(line);
            }
        } catch (Exception e) {
            Logger.error("AbsPresenter", "get doc from filename error : " + e.toString());
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (buffer == null) {
            return null;
        }
        return buffer.toString();
    }

    private ApiUrls createPresenter(RequestAction action) {
        ApiUrls presenter = null;
        // Actions not listed leave presenter null. downloadContent maps to
        // DownloadAckPresenterImpl and downloadContentAck to DownloadContentPresenterImpl;
        // DownloadContentPresenter.onPrepare relies on the first mapping.
        switch (action) {
            case getContentInfo:
                presenter = new ContentInfoPresenterImpl();
                break;

            case getChapterInfo:
                presenter = new ChapterInfoPresenterImpl();
                break;

            case getChapterList:
                presenter = new ChapterListPresenterImpl();
                break;

            case downloadContent:
                presenter = new DownloadAckPresenterImpl();
                break;

            case access_token:
                presenter = new DownloadPresenter();
                break;

            case downloadContentAck:
                presenter = new DownloadContentPresenterImpl();
                break;
        }
        return presenter;
    }

    public abstract RequestAction getAction();

    public abstract void onResult(String responseText, Bundle params);

    /**
     * Hook run by execute after the request object has its id and params, just before dispatch.
     */
    public void onPrepare() {

    }

    /**
     * Hook run by execute before params are attached to the request, so edits to the bundle are
     * sent.
     */
    public void onPrepareBundle(Bundle bundle) {

    }

    public void generateRequestId() {
        // Random value from 0 to 999999, kept per presenter and returned by execute.
        requestId = (int) (Math.random() * 1000000);
    }

    public static List getPendingRequests() {
        return pendingRequests;
    }

    public static List getPendingCallbacks() {
        return pendingCallbacks;
    }
}
