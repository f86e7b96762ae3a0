package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtil;

/**
 * Asks for the permissions of a PermissionRequest from an activity. When all are held the
 * callback's onGranted runs at once; otherwise the rationale is shown, the system dialog is
 * asked for and onDenied gets the missing ones, and the user repeats the action once granted.
 */
public class PermissionManager {

    public static final int REQUEST_CODE = 0x5044;

    private final Activity activity;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public void request(PermissionRequest request, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : request.permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        if (request.rationaleMessage != null) {
            ToastUtil.show(request.rationaleMessage);
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        callback.onDenied(missing);
    }
}
