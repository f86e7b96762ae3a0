package com.pelvetor.docinreaderx3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part that Robolectric leaves out (robolectric.properties names these shadows).
 * Robolectric calls Application.onTerminate after every test, where a device never calls it;
 * DocinApplication answers with exit(), whose System.exit would end the test JVM, so here the host
 * ends no process.
 */
@Implements(DocinApplication.class)
public class StartHostShadow extends ShadowApplication {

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
