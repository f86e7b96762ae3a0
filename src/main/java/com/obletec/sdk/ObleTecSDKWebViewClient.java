package com.obletec.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.obletec.sdk.util.Logger;

/**
 * Not a WebViewClient itself. It holds one whose callbacks forward to the overridable methods
 * below, so hosts subclass this class and the WebView gets getWebViewClient().
 */
public class ObleTecSDKWebViewClient {

    /**
     * Always this instance, so the forwarding calls reach a subclass's overrides through virtual
     * dispatch.
     */
    private ObleTecSDKWebViewClient owner;

    /**
     * This field initializer runs before the constructor sets owner, so owner is null until
     * construction finishes. Callbacks only arrive after the client is attached to a WebView, by
     * which time owner is set.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        /**
         * Notify the host application that a request to automatically log in
         * the user has been processed.
         *
         * @param view the WebView requesting the login
         * @param realm the account realm used to look up accounts
         * @param account an optional account. If not null, the account should be checked against accounts on the device.
         *                If it is a valid account, it should be used to log in the user.
         * @param args authenticator specific arguments used to log in the user
         */
        @Override
        @SuppressLint("NewApi")
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            // This forwards only. The platform default runs only for the page-start, page-finish
            // and load-resource callbacks, which also call super after the owner.
            owner.onReceivedLoginRequest(view, realm, account, args);
        }

        /**
         * Notify the host application that the WebView will load the resource specified by the given url.
         *
         * @param view the WebView that is initiating the callback.
         * @param resources the url of the resource the WebView will load.
         */
        @Override
        public void onLoadResource(WebView view, String resources) {
            owner.onLoadResource(view, resources);
            // The owner runs first, then the platform default.
            super.onLoadResource(view, resources);
        }

        /**
         * Notify the host application that a page has finished loading. This method is called only for the main frame.
         * When onPageFinished() is called, the rendering picture may not be updated yet.
         * To get the notification for the new Picture, use PictureListener#onNewPicture(WebView, Picture).
         *
         * @param view the WebView that has finished loading the page.
         * @param url the URL of this page
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            owner.onPageFinished(view, url);
            super.onPageFinished(view, url);
        }

        /**
         * Notify the host application that a page has started loading. This method is called once
         * for each main frame load so a page with iframes or framesets may call onPageStarted one
         * time for the main frame. This also means that onPageStarted will not be called when the
         * contents of an embedded frame changes, i.e. clicking a link whose target is an iframe,
         * it will also not be called for fragment navigations (navigations to #fragment_id
         * within the current page) You can use WebView.getUrl() to distinguish one page from another.
         *
         * @param view the WebView that is initiating the callback.
         * @param url the url to be loaded.
         * @param favicon the favicon for this page if it already exists in the database.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            owner.onPageStarted(view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Give the host application a chance to take over the control
         * when a new url is about to be loaded in the current WebView.
         *
         * @param view the WebView that is initiating the callback.
         * @param url the url to be loaded.
         * @return True to cancel the current load, otherwise WebView will load the url
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigated URL is logged at debug level.
            Logger.debug(TAG, "url = " + url);
            // The owner's answer decides the navigation: true cancels it, false lets the WebView
            // load it.
            return owner.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Notify the host application to update its visited links database.
         *
         * @param view the WebView that is initiating the callback.
         * @param currentItemUrl the url being visited.
         * @param additionsList true if this url is being reloaded.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String currentItemUrl, boolean additionsList) {
            owner.doUpdateVisitedHistory(view, currentItemUrl, additionsList);
        }

        /**
         * As the host application if the browser should resend data as the requested page was a result of a POST.
         * The default is to not resend the data.
         *
         * @param view the WebView that is initiating the callback.
         * @param dontResend the message to send if we should not resend
         * @param resend the message to send if we should resend data
         */
        @Override
        public void onFormResubmission(WebView view, @NonNull Message dontResend, Message resend) {
            owner.onFormResubmission(view, dontResend, resend);
        }

        /**
         * Report an error to the host application. These errors are unrecoverable
         * (i.e. the main resource is unavailable). The errorCode/description can be one of UNKNOWN,
         * HOST_LOOKUP, UNSUPPORTED_AUTH_SCHEME, AUTHENTICATION, PROXY_AUTHENTICATION,
         * CONNECT, IO, TIMEOUT, REDIRECT_LOOP, UNSUPPORTED_SCHEME, FAILED_SSL_HANDSHAKE,
         * BAD_URL, FILE, FILE_NOT_FOUND, TOO_MANY_REQUESTS.
         *
         * @param view the WebView that is initiating the callback.
         * @param errorCode the error code corresponding to the ERROR_* value.
         * @param description the String that describes the error as a human readable string.
         * @param failingUrl the url that failed to load.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            owner.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Null from the owner lets the WebView fetch the resource itself.
            return owner.shouldInterceptRequest(view, url);
        }

        /**
         * Notify the host application that {@link android.view.KeyEvent} has not been handled by
         * the {@link WebView}. {@link WebView} only handles 'System' keys.
         *
         * @param view    the {@link WebView} that has sent an unhandled key event.
         * @param event   the unhandled key event.
         */
        @Override
        public void onUnhandledKeyEvent(@NonNull WebView view, @NonNull KeyEvent event) {
            owner.onUnhandledKeyEvent(view, event);
        }

        /**
         * Give the host application a chance to take control when a {@link android.view.KeyEvent}
         * is dispatched to the {@link WebView}. Return {@code true} to prevent the {@link WebView}
         * from handling the event. Otherwise, {@link WebView} handles the event upon return.
         *
         * @param view  the {@link WebView} that is initiating the callback.
         * @param event the key event.
         *
         * @return {@code true} if the host application wants to handle the key event itself,
         * otherwise return {@code false}.
         */
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // False from the owner lets the WebView handle the key as usual.
            return owner.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Notify the host application that the WebView received an HTTP authentication request.
         *
         * @param view the WebView
         * @param handler the can be used to continue with authentication
         * @param host the host requesting authentication
         * @param realm the realm for which authentication is requested
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, @NonNull HttpAuthHandler handler, String host, String realm) {
            // super is not called, so the owner's override must call proceed or cancel on the
            // handler.
            owner.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        /**
         * Notify the host application that the scale applied to the WebView has changed.
         *
         * @param view the WebView that is initiating the callback.
         * @param oldScale the old scale factor
         * @param newScale the new scale factor
         */
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            owner.onScaleChanged(view, oldScale, newScale);
        }

        /**
         * Notify the host application that an SSL error occurred while loading a resource.
         * The host application must call either handler.cancel() or
         * handler.proceed().  Note that the decision may be retained for use in response to future
         * SSL errors.
         *
         * @param view The WebView that is initiating the callback.
         * @param handler An SslErrorHandler object that will handle the user's response.
         * @param error The SSL error object.
         */
        @Override
        public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError error) {
            // super is not called, so whatever the owner does with the handler is the only
            // response the WebView gets.
            owner.onReceivedSslError(view, handler, error);
        }
    };

    private static final String TAG = "ObleTecSDKWebViewClient";

    public ObleTecSDKWebViewClient(Context context) {
        // Set before any callback can fire, and never changed afterwards.
        owner = this;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    /**
     * The default returns null, so the WebView performs every request itself. The void methods
     * below default to no-ops.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    /**
     * Notify the host application that a request to automatically log in
     * the user has been processed.
     *
     * @param view the WebView requesting the login
     * @param realm the account realm used to look up accounts
     * @param account an optional account. If not null, the account should be checked against accounts on the device.
     *                If it is a valid account, it should be used to log in the user.
     * @param args authenticator specific arguments used to log in the user
     */
    public void onReceivedLoginRequest(WebView view, String realm, String account,
                                       String args) {
    }

    /**
     * Notify the host application that the WebView will load the resource specified by the given url.
     *
     * @param view the WebView that is initiating the callback.
     * @param resources the url of the resource the WebView will load.
     */
    public void onLoadResource(WebView view, String resources) {
    }

    /**
     * Notify the host application that a page has finished loading. This method is called only for the main frame.
     * When onPageFinished() is called, the rendering picture may not be updated yet.
     * To get the notification for the new Picture, use PictureListener#onNewPicture(WebView, Picture).
     *
     * @param view the WebView that is initiating the callback.
     * @param url the url of the page.
     */
    public void onPageFinished(WebView view, String url) {

    }


    /**
     * Notify the host application that a page has started loading.
     * This method is called once for each main frame load.
     * It would be a useful notification for updating the UI ass something is happening.
     *
     * @param view the WebView that is initiating the callback.
     * @param url the url to be loaded.
     * @param favicon the favicon for this page if it already exists in the database.
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    /**
     * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView.
     *
     * @param view the WebView that is initiating the callback.
     * @param url the url to be loaded.
     * @return True to cancel the current load, otherwise return false.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // By default the WebView loads every URL itself.
        return false;
    }

    /**
     * Notify the host application to update its visited links database.
     *
     * @param view the WebView that is initiating the callback.
     * @param currentItemUrl the url being visited.
     * @param additionsList true if this url is being reloaded.
     */
    public void doUpdateVisitedHistory(WebView view, String currentItemUrl,
                                       boolean additionsList) {
    }

    /**
     * As the host application if the browser should resend data as the requested page was a result of a POST.
     * The default is to not resend the data.
     *
     * @param dontResend the message to send if we should not resend
     * @param resend the message to send if we should resend data
     */
    public void onFormResubmission(WebView view, Message dontResend,
                                   Message resend) {
        dontResend.sendToTarget();
    }

    /**
     * Report an error to the host application. These errors are unrecoverable
     * (i.e. the main resource is unavailable). The errorCode/description can be one of UNKNOWN,
     * HOST_LOOKUP, UNSUPPORTED_AUTH_SCHEME, AUTHENTICATION, PROXY_AUTHENTICATION,
     * CONNECT, IO, TIMEOUT, REDIRECT_LOOP, UNSUPPORTED_SCHEME, FAILED_SSL_HANDSHAKE,
     * BAD_URL, FILE, FILE_NOT_FOUND, TOO_MANY_REQUESTS.
     *
     * @param view the WebView that is initiating the callback.
     * @param errorCode the error code corresponding to the ERROR_* value.
     * @param description the String that describes the error as a human readable string.
     * @param failingUrl the url that failed to load.
     */
    public void onReceivedError(WebView view, int errorCode, String description,
                       String failingUrl) {
    }

    /**
     * Notify the host application that a key event was not handled by the WebView.
     *
     * @param view the WebView that is initiating the callback.
     * @param event the key event.
     */
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    }

    /**
     * Give the host application a chance to take control when a key event is to be dispatched to the WebView.
     *
     * @param view the WebView that is initiating the callback.
     * @param event the key event.
     * @return True if the host application wants to handle the key event itself, otherwise return false
     */
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // By default the WebView handles every key event itself.
        return false;
    }

    /**
     * Notify the host application that the WebView received an HTTP authentication request.
     *
     * @param handler the can be used to continue with authentication
     * @param host the host requesting authentication
     * @param realm the realm for which authentication is requested
     */
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm) {
        handler.cancel();
    }

    /**
     * Notify the host application that the scale applied to the WebView has changed.
     *
     * @param view the WebView that is initiating the callback.
     * @param oldScale the old scale factor
     * @param newScale the new scale factor
     */
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
    }

    /**
     * Notify the host application that an SSL error occurred while loading a resource.
     * The host application must call either handler.cancel() or handler.proceed().
     * Note that the decision may be retained for use in response to future
     * SSL errors.
     *
     * @param handler An SslErrorHandler object that will handle the user's response.
     * @param error The SSL error object.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        handler.cancel();
    }
}
