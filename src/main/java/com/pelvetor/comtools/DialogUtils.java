package com.pelvetor.comtools;

import android.app.Activity;
import android.app.Dialog;

import app.util.VerifyDialogs;

/**
 * The shelf-era names of the app's dialogs ({@link VerifyDialogs}), with the same listener type.
 */
public class DialogUtils extends VerifyDialogs {

    /** OK and cancel buttons, both reported to the listener. */
    public static Dialog showTwoButtonDialog(DialogButtonListener listener, Activity activity, String title,
            String content, String ok, String cancel) {
        return showOkCancelDialog(listener, activity, title, content, ok, cancel);
    }

    /** One button that closes the dialog. */
    public static Dialog showOneButtonDialog(Activity activity, String title, String content, String ok) {
        return showInfoDialog(activity, title, content, ok);
    }

    public static Dialog showDownloadDialog(Activity activity, String title, String content, String ok) {
        return showInfoDialog(activity, title, content, ok);
    }

    /** The image-captcha dialog of the phone login. */
    public static Dialog showSecurityCodeDialog(Activity activity) {
        return showCaptchaDialog(activity);
    }
}
