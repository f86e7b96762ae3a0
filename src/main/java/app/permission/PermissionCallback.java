package app.permission;

import java.util.List;

/**
 * Result of a PermissionManager request: onGranted once every permission is held, onDenied with
 * the permissions that are still missing.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(List<String> permissions);
}
