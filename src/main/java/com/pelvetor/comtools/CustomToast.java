package com.pelvetor.comtools;

import android.content.Context;
import android.widget.Toast;

/** Toasts with an explicit context and duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
public class CustomToast {

    public static void showToast(Context context, CharSequence msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
