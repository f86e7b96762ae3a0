/*
 * Checks PermissionHelper against Robolectric's permission shadow on a plain Application. A denied
 * storage permission reports onDenied and shows the rationale text as a toast. Once the permission
 * is granted, a later requestPermission call reports onGranted.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoundationPermissionTest {

    /**
     * Callbacks append here in call order, so one string shows the whole sequence.
     */
    private final StringBuilder calls = new StringBuilder();
    private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
        public void onGranted() {
            calls.append("granted;");
        }

        public void onDenied() {
            calls.append("denied;");
        }
    };

    @Before
    public void init() {
        // PermissionHelper works through AppContext, so the context is set before each test.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storageWorkWaitsForThePermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionHelper.request("需要存储权限", callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The denial is reported synchronously, before request returns.
        assertEquals("denied;", calls.toString());
        assertEquals("需要存储权限", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This call names no permission, yet it reports granted after the grant above, and the
        // record now reads "denied;granted;".
        PermissionHelper.requestPermission("需要存储权限", callback);
        assertEquals("denied;granted;", calls.toString());
    }
}
