/*
 * Decides whether an upload may start by checking the login and network state on the UI thread,
 * and stores the answer in the static uploadAllowed flag. The check runs inside runOnUiThread, and
 * the method returns the flag as it stands once that call returns. Called on the UI thread, the
 * Runnable runs at once, so the Wi-Fi and not-logged-in cases show in the result. Dialog choices
 * set the flag later through setUploadAllowed. Called from another thread, the method returns the
 * previous value.
 */
package app.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.account.UserAccountManager;
import app.util.VerifyDialogs;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.zlibrary.ui.android.R;

/**
 * Helper class to verify user login and network condition
 * before perform the upload.
 *
 */
public class UploadGuard {

    /**
     * Shared by all callers and written only through setUploadAllowed. It keeps its last value
     * until a new check or dialog choice changes it.
     */
    public static boolean uploadAllowed;

    /**
     * context must be an Activity, because it is cast for runOnUiThread and for the dialogs; any
     * other Context throws ClassCastException before anything is posted.
     */
    public static boolean checkUploadAllowed(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UserAccountManager userAccount = new UserAccountManager(context);
                    if (userAccount.syncUserInfo()) {
                        // Wi-Fi (type 1) allows the upload without asking. Mobile data (type 2)
                        // asks for confirmation first.
                        if (CloudSettings.getNetworkType(context) == 1) {
                            setUploadAllowed(true);
                        } else if (CloudSettings.getNetworkType(context) == 2) {
                            // Confirmation for mobile data: OK sets the flag true and cancel sets
                            // it false, and both close the dialog.
                            VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
                                                                 @Override
                                                                 public void onCancelBtn(Dialog dialog) {
                                                                     setUploadAllowed(false);
                                                                     dialog.dismiss();
                                                                 }

                                                                 @Override
                                                                 public void onOKBtn(Dialog dialog) {
                                                                     setUploadAllowed(true);
                                                                     dialog.dismiss();
                                                                 }
                                                             }
                                    , (Activity) context, "上传提示",
                                    "没有可用的WiFi网络，是否使用数据流量模式继续上传？",
                                    "确定", "取消");
                        } else {
                            // Any other network type offers to open the wireless settings. OK
                            // launches the settings screen without changing the flag, and cancel
                            // sets it false.
                            VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
                                                                 @Override
                                                                 public void onCancelBtn(Dialog dialog) {
                                                                     setUploadAllowed(false);
                                                                     dialog.dismiss();
                                                                 }

                                                                 @Override
                                                                 public void onOKBtn(Dialog dialog) {
                                                                     Intent intent = null;
                                                                     // Build.VERSION.SDK is the API level as a string.
                                                                     // Above 10, ACTION_WIRELESS_SETTINGS is used; on
                                                                     // older versions the settings app's WirelessSettings
                                                                     // activity is named directly by its component.
                                                                     if (Integer.valueOf(Build.VERSION.SDK) > 10) {
                                                                         intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                                                     } else {
                                                                         intent = new Intent();
                                                                         ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                                                                         intent.setComponent(comp);
                                                                         intent.setAction("android.intent.action.VIEW");
                                                                     }
                                                                     context.startActivity(intent);
                                                                     dialog.dismiss();
                                                                 }
                                                             }
                                    , (Activity) context, "温馨提示",
                                    "当前无可用的网络，是否对网络进行设置？",
                                    "确定", "取消");
                        }
                    } else {
                        // Without a loaded account the flag is set false before the login prompt
                        // appears, and neither button changes it afterwards.
                        setUploadAllowed(false);
                        VerifyDialogs.showOkCancelDialog(
                                new VerifyDialogs.DialogButtonListener() {
                                    @Override
                                    public void onOKBtn(Dialog dialog) {
                                        dialog.dismiss();
                                        // OK opens PhoneLoginActivity, and the transition uses the
                                        // enter_from_right and keep_in_place animations.
                                        Intent intent = new Intent(context, PhoneLoginActivity.class);
                                        context.startActivity(intent);
                                        ((Activity) context).overridePendingTransition(R.anim.enter_from_right, R.anim.keep_in_place);
                                    }

                                    @Override
                                    public void onCancelBtn(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                }
                                , (Activity) context, "登录提示",
                                "为了更好的使用示例阅读器，建议您登录",
                                "登录", "取消");
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException anywhere in the check is printed and leaves the flag
                    // as it was.
                    e.printStackTrace();
                }
            }
        });
        
        return uploadAllowed;
    }

    /**
     * Stores allowed in the shared flag and returns it unchanged, so it can be used inline.
     */
    public static boolean setUploadAllowed(boolean allowed) {
        uploadAllowed = allowed;
        return allowed;
    }

}
