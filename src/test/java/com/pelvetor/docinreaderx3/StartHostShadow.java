package com.pelvetor.docinreaderx3;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part that Robolectric leaves out (robolectric.properties names these shadows).
 * Robolectric calls Application.onTerminate after every test, where a device never calls it;
 * DocinApplication answers with exit(), whose System.exit would end the test JVM, so here the host
 * ends no process. Before Application.onCreate, as on a device, the manifest's content providers
 * are created, external storage reports itself mounted, StatFs reports the size and free space of
 * the disk that holds the app's files (Robolectric's gives 0 bytes), the device has its ANDROID_ID, and
 * ActivityManager reports the app's running task, topped by the activity last resumed (Robolectric
 * leaves these out).
 */
@Implements(DocinApplication.class)
public class StartHostShadow extends ShadowApplication {

    @RealObject
    private DocinApplication application;

    @Implementation
    protected void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File disk = application.getFilesDir();
        ShadowStatFs.registerStats("/", blocks(disk.getTotalSpace()), blocks(disk.getFreeSpace()),
                blocks(disk.getUsableSpace()));
        android.provider.Settings.Secure.putString(application.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3c2a91d0e4b871");
        android.provider.Settings.System.putString(application.getContentResolver(),
                android.provider.Settings.System.ANDROID_ID, "5f3c2a91d0e4b871");
        final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                task.topActivity = activity.getComponentName();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        try {
            ProviderInfo[] providers = application.getPackageManager().getPackageInfo(
                    application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class))
                        .create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        reflector(ApplicationReflector.class, application).onCreate();
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    @ForType(DocinApplication.class)
    interface ApplicationReflector {
        @Direct
        void onCreate();
    }

    @Implementation
    protected void onTerminate() {
    }

    /** Android creates a bound service of the manifest and hands its binder on; so does this. */
    @Implements(className = "android.app.ContextImpl")
    public static class Services extends ShadowContextImpl {

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (info != null) {
                try {
                    Service service = Robolectric.buildService(Class.forName(info.serviceInfo.name)
                            .asSubclass(Service.class), intent).create().get();
                    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                            intent, new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name),
                            service.onBind(intent));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.bindService(intent, conn, flags);
        }
    }
}
