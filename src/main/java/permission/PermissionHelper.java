package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import util.AppContext;
import util.ToastUtil;

/**
 * Permission gate (storage, unless other permissions are named). When all are granted, the
 * callback's onGranted runs at once. Otherwise the rationale is shown, the system dialog is asked
 * for from the screen in front, and onDenied runs; the user repeats the action once the
 * permission is granted.
 */
public class PermissionHelper {

    public static final int REQUEST_CODE = 0x5043;
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static boolean isGranted(String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(AppContext.getContext(), p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void request(String rationale, PermissionCallback callback, String... permissions) {
        if (permissions.length == 0) {
            permissions = STORAGE;
        }
        if (isGranted(permissions)) {
            callback.onGranted();
            return;
        }
        ToastUtil.show(rationale);
        Activity activity = AppContext.getCurrentActivity();
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
        callback.onDenied();
    }

    public static void requestPermission(String rationale, PermissionCallback callback, String... permissions) {
        request(rationale, callback, permissions);
    }
}
