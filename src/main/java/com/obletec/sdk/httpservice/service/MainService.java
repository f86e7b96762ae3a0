/*
 * An Android Service that sets up the SDK's shared state and hands HTTP requests to the
 * RequestDispatcher singleton. onCreate stores the service as the ContextHolder context, loads
 * preferences and starts network monitoring. Clients bind with the IRequestService action and call
 * dispatch on the returned binder. onDestroy stops monitoring and then signals the whole process
 * to end.
 */
package com.obletec.sdk.httpservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obletec.sdk.httpservice.aidl.IRequestService;
import com.obletec.sdk.httpservice.aidl.RequestHandle;
import com.obletec.sdk.httpservice.config.NetworkMonitor;
import com.obletec.sdk.httpservice.core.ContextHolder;
import com.obletec.sdk.httpservice.core.RequestDispatcher;
import com.obletec.sdk.prefs.ReaderPreferences;
import com.obletec.sdk.presenter.model.ApiUrls;
import com.obletec.sdk.util.Logger;

/**
 * 统一接口服务<br>
 * 此服务包含所有相关功能模块。
 * 
 */
public class MainService extends Service {
    /**
     * Service binder内部类。
     */
    public class ServiceBinder extends Binder implements IRequestService {
        private ServiceBinder() {
        }

        @Override
        public void dispatch(ApiUrls requestUrl, RequestHandle reqHandle) {
            // Each call goes straight to the process-wide dispatcher, so all binders share one
            // request queue and state.
            RequestDispatcher.getInstance().dispatch(requestUrl, reqHandle);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("MainService", "MainService onBind: " + intent.getAction());
        // Only an intent whose action is the IRequestService class name gets a binder; any other
        // action gets null, so the bind gives no service.
        if (IRequestService.class.getName().equals(intent.getAction()))
            return new ServiceBinder();
        else
            return null;
    }

    @Override
    public void onCreate() {
        // The context is stored before the preference load and the network registration, so work
        // done during those steps can find it.
        ContextHolder.setContext(this);
        Logger.d("MainService", "MainService onCreate");
        Logger.trace(getClass(), "Enter");
        ReaderPreferences.load2(this);
        // Register a listener for network status change.
        NetworkMonitor.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering first releases the broadcast receiver before the process is signalled.
        NetworkMonitor.unregister();
        Logger.d("MainService", "MainService onDestroy");
        // Quit and then kill signals go to this service's own process, ending the process rather
        // than only the service.
        android.os.Process.sendSignal(android.os.Process.myPid(),
                android.os.Process.SIGNAL_QUIT);
        android.os.Process.sendSignal(android.os.Process.myPid(),
                android.os.Process.SIGNAL_KILL);
        Logger.trace(getClass(), "after ondestroy");
    }
}
