/*
 * Reports whether any of a set of runtime permissions is currently denied to the app. It keeps the
 * application context, so the checker does not hold on to the Activity that created it.
 */
package com.pelvetor.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Permission检测器
 */
public class PermissionChecker {

    private final Context context; // 上下文

    public PermissionChecker(Context context) {
        // 获取应用程序的上下文, 生命周期是整个应用，应用摧毁它才摧毁
        this.context = context.getApplicationContext();
    }

    /**
     * 判断是否缺少权限
     * permission 权限
     */
    public boolean hasMissingPermission(String... permission) {
        // Stops at the first denied permission. If no permissions are passed, the result is false.
        for(String aPermission : permission) {
            if(isPermissionDenied(aPermission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断权限是否被拒绝
     * @param permission 权限
     */
    public boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

}
