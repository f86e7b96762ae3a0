/*
 * Ties image requests to a lifecycle. It registers itself and a connectivity monitor as lifecycle
 * listeners, then pauses tracked requests on stop, resumes them on start, and clears every target
 * and request on destroy. Builders come from as() and its helpers, and each one carries this
 * manager. track() and untrack() keep the request tracker and the target tracker in step. Clearing
 * has to run on the main thread, so clear() reposts itself there, and registration from a
 * background thread is likewise deferred through mainHandler.
 */
package app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import engine.DiskCacheStrategy;
import gif.GifDrawable;
import manager.ConnectivityMonitor;
import manager.ConnectivityMonitorFactory;
import manager.LifecycleListener;
import manager.LifecycleRegistry;
import manager.RequestTracker;
import manager.TargetTracker;
import manager.TreeNodeManager;
import request.Request2;
import request.RequestOptions;
import target.Target;
import util.Util;

public class RequestManager implements LifecycleListener {
    public static final RequestOptions BITMAP_REQUEST_OPTIONS =
            RequestOptions.decodeTypeOf(Bitmap.class).lock();
    public static final RequestOptions GIF_REQUEST_OPTIONS =
            RequestOptions.decodeTypeOf(GifDrawable.class).lock();
    /**
     * Combines data-only disk caching, low priority and skipping the memory cache into one options
     * object.
     */
    public static final RequestOptions DEFAULT_REQUEST_OPTIONS =
            RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
                    .priority(Priority.LOW)
                    .skipMemoryCache(true);
    public final LifecycleRegistry lifecycle;
    public final TargetTracker targetTracker = new TargetTracker();
    public final RequestTracker requestTracker;
    public final TreeNodeManager treeNode;
    public final Context context;
    public final ConnectivityMonitor connectivityMonitor;

    public final AppComponent glideContext;
    /**
     * Posted by the constructor when it runs off the main thread. onDestroy removes it, so a
     * registration still in the queue is dropped.
     */
    public final Runnable addSelfToLifecycle = new Runnable() { 
        @Override
        public void run() {
            lifecycle.addListener(RequestManager.this);
        }
    };
    /**
     * Bound to the main looper, so everything the constructor and clear() post through it runs on
     * the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced only through setRequestOptions, which stores a clone of the argument.
     */
    public RequestOptions requestOptions;

    public RequestManager(@NonNull AppComponent glide, @NonNull LifecycleRegistry lifecycle,
                          @NonNull TreeNodeManager treeNode, @NonNull Context context) {
        // Uses a fresh RequestTracker and the connectivity factory that the AppComponent supplies.
        this(glide, lifecycle, treeNode, new RequestTracker(), glide.getConnectivityMonitorFactory(), context);
    }



    public RequestManager(AppComponent glide, LifecycleRegistry lifecycle, TreeNodeManager treeNode,
                   RequestTracker requestTracker, ConnectivityMonitorFactory factory,
                   Context context) {
        this.glideContext = glide;
        this.lifecycle = lifecycle;
        this.treeNode = treeNode;
        this.requestTracker = requestTracker;
        this.context = context;

        // Built with the application context. Its listener restarts this manager's requests when
        // connectivity returns.
        connectivityMonitor =
                factory.build(
                        context.getApplicationContext(),
                        new RequestManagerConnectivityListener(requestTracker));

        // Off the main thread, registration with the lifecycle is posted to the main thread.
        if (Util.isOnBackgroundThread()) {
            mainHandler.post(addSelfToLifecycle);
        } else {
            lifecycle.addListener(this);
        }
        // The monitor is registered directly on whatever thread this runs on, unlike the manager
        // itself.
        lifecycle.addListener(connectivityMonitor);

        setRequestOptions(glide.getGlideContext().getDefaultRequestOptions());

        // Registration with the AppComponent comes after every field is set. onDestroy undoes it.
        glide.registerRequestManager(this);
    }


    public void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Keeps clone().autoClone() of the argument rather than the argument itself, so the object
        // the caller passed is not the one held here.
        this.requestOptions = requestOptions.clone().autoClone();
    }

    /**
     * Clears the target on the main thread, posting the call there when invoked from another thread.
     */
    public void clear(@Nullable final Target<?> target) {
        if (target == null) {
            return;
        }

        // From another thread the call is posted to the main thread and re-enters clear(), which
        // then takes this branch.
        if (Util.isOnMainThread()) {
            clearOrRemove(target);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    clear(target);
                }
            });
        }
    }

    // Clears the target's request only when neither this manager nor another one has handled it.
    public final void clearOrRemove(@NonNull Target<?> target) {
        // The order of the checks matters. This manager's untrack runs first and also returns true
        // when the target has no request. Next, removeFromManagers lets other managers claim the
        // target. Only a request that none of them owns reaches the code below.
        if (untrack(target) || glideContext.removeFromManagers(target) || target.getRequest() == null) {
            return;
        }

        // The request is detached from the target before it is cleared, so the target no longer
        // refers to it.
        Request2 request = target.getRequest();
        target.setRequest(null);
        request.clear();
    }

    @CheckResult
    @NonNull
    public RequestBuilder<Bitmap> asBitmap() {
        // A new Drawable-free builder that decodes to Bitmap through the shared bitmap options.
        return as(Bitmap.class).apply(BITMAP_REQUEST_OPTIONS);
    }

    @Override
    public void onStart() {
        resumeRequests();
        targetTracker.onStart();
    }

    @Override
    public void onStop() {
        pauseAllRequests();
        targetTracker.onStop();
    }

    @Override
    public void onDestroy() {
        // Targets receive onDestroy first. Then each one is cleared and both trackers are emptied.
        // The two lifecycle listeners, the pending registration and the AppComponent registration
        // are removed last.
        targetTracker.onDestroy();
        for (Target<?> target : targetTracker.getAll()) {
            clear(target);
        }
        targetTracker.clear();
        requestTracker.clearRequests();
        lifecycle.removeListener(this);
        lifecycle.removeListener(connectivityMonitor);
        mainHandler.removeCallbacks(addSelfToLifecycle);
        glideContext.unregisterRequestManager(this);
    }

    public void pauseAllRequests() {
        // Util.assertMainThread guards against a call from another thread.
        Util.assertMainThread();
        requestTracker.pauseRequests();
    }

    public void resumeRequests() {
        Util.assertMainThread();
        requestTracker.resumeRequests();
    }

    public static class RequestManagerConnectivityListener
            implements ConnectivityMonitor.ConnectivityListener {
        public final RequestTracker requestTracker;

        public RequestManagerConnectivityListener(@NonNull RequestTracker requestTracker) {
            this.requestTracker = requestTracker;
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {
            // Only regaining a connection triggers a restart. A loss of connection is ignored, and
            // requests are left as they are.
            if (isConnected) {
                requestTracker.restartRequests();
            }
        }
    }

    
    public void track(@NonNull Target<?> target, @NonNull Request2 request) {
        // Records the target, then hands the request to the tracker to run.
        targetTracker.track(target);
        requestTracker.runRequest(request);
    }

    /**
     * Returns true when there is nothing to untrack or when this tracker removed the request.
     * False tells clearOrRemove that the request belongs elsewhere.
     */
    public boolean untrack(@NonNull Target<?> target) {
        Request2 request = target.getRequest();


        if (request == null) {
            return true;
        } else if (requestTracker.clearAndRemove(request)) {
            // The target is dropped and detached only after the request tracker confirms it held
            // the request and cleared it.
            targetTracker.untrack(target);
            target.setRequest(null);
            return true;
        } else {
            return false;
        }
    }
	

    @CheckResult
    @NonNull
    public <ResourceType> RequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Each call makes a new builder bound to this manager, the AppComponent and this manager's
        // context.
        return new RequestBuilder<>(glideContext, this, resourceClass, context);
    }

    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> asDrawable() {
        return as(Drawable.class);
    }

    public RequestOptions getRequestOptions() {
        return requestOptions;
    }

    @NonNull
    public <T> TransitionOptions<?, T> getDefaultTransitionOptions(Class<T> transcodeClass) {
        // Delegates to the AppComponent's context, which holds the transition options for each
        // transcode class.
        return glideContext.getGlideContext().getDefaultTransitionOptions(transcodeClass);
    }

    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable String string) {
        // Loads a string through a Drawable builder, so the result type is Drawable.
        return asDrawable().load(string);
    }

    @Override
    public String toString() {
        return super.toString() + "{tracker=" + requestTracker + ", treeNode=" + treeNode + "}";
    }


}
