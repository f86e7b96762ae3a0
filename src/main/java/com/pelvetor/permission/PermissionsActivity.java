/*
 * Invisible, untouchable Activity that requests a set of runtime permissions and reports the
 * outcome to its caller as PERMISSIONS_GRANTED or PERMISSIONS_DENIED. Callers must launch it
 * through the static startActivityForResult, which stores the permission list in the intent. Each
 * onResume checks the list and either finishes at once or asks the system. A refusal opens a
 * dialog that offers app settings or exit, and isRequireCheck decides whether the next resume
 * checks again.
 */
package com.pelvetor.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.zlibrary.ui.android.R;

public class PermissionsActivity extends AppCompatActivity {

    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    private static final String EXTRA_PERMISSIONS =
            "com.pelvetor.permission.extra_permission"; // 权限参数

    private PermissionChecker mChecker; // 权限检测器
    /**
     * False only between a refused request and the next onResume, so the resume that follows the
     * system dialog closing does not request again at once.
     */
    private boolean isRequireCheck; // 是否需要系统权限检测

    private Dialog mPermissionDialog;//缺少权限提示

    public static void startActivityForResult(Activity activity,
                                              int requestCode, String... permission) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permission);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onPause() {
        // Suppresses the transition animation, so the invisible screen leaves without a visible
        // effect.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast when launched without the permissions extra, since getPermissions would
        // otherwise give onResume nothing to check.
        if(getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }

        // The window takes no touches, so taps never reach this screen itself.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mChecker = new PermissionChecker(this);
        // 标识需要进行权限检查
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isRequireCheck) {
            String[] permissions = getPermissions();
            if(mChecker.hasMissingPermission(permissions)) {
                requestPermissions(permissions);
            } else {
                allPermissionsGranted();
            }
        } else {
            // Skips this one resume and re-arms the check. Coming back from the settings screen
            // then checks again and finishes if the user granted everything there.
            isRequireCheck = true;
        }
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    private void requestPermissions(String[] mPermissions) {
        ActivityCompat.requestPermissions(this, mPermissions, PERMISSION_REQUEST_CODE);
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // A different request code and any denied entry both lead to the dialog.
        if(requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    /**
     * 判断请求的权限是否全部被授予
     * @param permissionsGrantResult
     *            请求的权限结果
     */
    private boolean hasAllPermissionsGranted(int[] permissionsGrantResult) {
        // An empty result array means the request was interrupted, so it counts as not granted.
        if(permissionsGrantResult.length == 0) {
            return false;
        }
        for(int grantResult : permissionsGrantResult) {
            if(grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    // 显示缺失权限提示
    private void showMissingPermissionDialog() {
        String content = getResources().getString(R.string.string_permission_help_text);
        mPermissionDialog = DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
                // Exit reports PERMISSIONS_DENIED. The settings button keeps the Activity open, so
                // the check on return decides the result.
                setResult(PERMISSIONS_DENIED);
                finish();
            }

            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();
                startAppSettings();
            }
        },PermissionsActivity.this, "温馨提示", content, "设置", "退出");
    }

    /**
     * 打开当前应用的设置页面
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog window from outliving the Activity.
        if (mPermissionDialog != null){
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }
}
