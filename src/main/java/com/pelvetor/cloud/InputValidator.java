/*
 * Checks whether an upload may go ahead by showing a login prompt or network prompts, and
 * validates e-mail addresses and user names with regular expressions. The upload check does its
 * work in a Runnable posted to the UI thread. It records the outcome in the static
 * mobileUploadAllowed flag, which both the Runnable and the later dialog button handlers write.
 */
package com.pelvetor.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    private static boolean uploadCancelled = false;
    /**
     * Static, so it keeps its value between calls; it starts false and is written by the check and
     * by dialog buttons.
     */
    private static boolean mobileUploadAllowed = false;
    private static boolean loginChecked = false;


    // Shows the login or network prompts on the UI thread; the returned flag is read before they are answered.
    public static boolean checkUploadPrerequisites(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloudAccount account = new CloudAccount(context);
                    if (!account.refreshSession()) {
                        mobileUploadAllowed = false;
                        DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
                            @Override
                            public void onOKBtn(Dialog dialog) {
                                dialog.dismiss();
                                Intent i = new Intent(context, LoginActivity.class);
                                context.startActivity(i);
                                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
                            }

                            @Override
                            public void onCancelBtn(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }, (Activity) context, "登录提示", "为了更好的使用示例应用，建议您登录", "登录", "取消");
                    } else {
                        // Type 2 allows the upload with no prompt. Type 1 asks whether to go on
                        // with mobile data and sets the flag from the answer.
                        if (CloudSettings.getNetworkType(context) == 2) {
                            mobileUploadAllowed = true;
                        } else if (CloudSettings.getNetworkType(context) == 1) {
                            DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
                                @Override
                                public void onOKBtn(Dialog dialog) {
                                    mobileUploadAllowed = true;
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancelBtn(Dialog dialog) {
                                    mobileUploadAllowed = false;
                                    dialog.dismiss();
                                }
                            }, (Activity) context, "上传提示", "没有可用的WiFi网络，是否使用数据流量模式继续上传？", "确定", "取消");

                        } else {
                            // Any other network type offers the wireless settings screen. Pressing
                            // OK there opens settings without changing the flag.
                            DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
                                @Override
                                public void onOKBtn(Dialog dialog) {
                                    Intent intent;
                                    // Build.VERSION.SDK is a string and is parsed here. Above 10
                                    // the standard settings action is used; otherwise the settings
                                    // component is named directly.
                                    if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 10) {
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

                                @Override
                                public void onCancelBtn(Dialog dialog) {
                                    mobileUploadAllowed = false;
                                    dialog.dismiss();
                                }
                            }, (Activity) context, "温馨提示", "当前无可用的网络，是否对网络进行设置？", "确定", "取消");
                        }
                    }
                } catch (NullPointerException e) {
                    // Only a NullPointerException is caught; any other exception thrown inside the
                    // Runnable is not handled here.
                    e.printStackTrace();
                }
            }
        });

        // When called on the UI thread, runOnUiThread runs the Runnable at once, so the login and
        // type-2 outcomes are already set. From any other thread the value left by earlier calls
        // is returned.
        return mobileUploadAllowed;
    }


    public static boolean isValidEmail(String email) {
        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.\\+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = p.matcher(email);

        return m.matches();
    }

    public static boolean isValidUsername(String username) {
        // Needs at least one character, all ASCII letters, digits, underscore or hyphen, so "" and
        // names with spaces or non-ASCII letters fail.
        Pattern p = Pattern.compile("^[A-Za-z0-9_-]+$");
        Matcher m = p.matcher(username);

        return m.matches();
    }

}
