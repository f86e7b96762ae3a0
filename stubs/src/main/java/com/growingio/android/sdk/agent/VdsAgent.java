// Stand-in for GrowingIO's VdsAgent (analytics service, not served by the registry). The instrumented code
// hands it the toasts, dialogs and pop-ups that it shows: those are shown; the tracking calls record nothing.
package com.growingio.android.sdk.agent;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

public class VdsAgent {
    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    public static void showAtLocation(PopupWindow popup, View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    /**
     * These tracking callbacks are empty in this stub and record nothing, whereas the GrowingIO
     * agent records each of these events.
     */
    public static void onClick(Object listener, View view) {}
    public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {}
    public static void onItemSelected(Object listener, AdapterView<?> parent, View view, int position, long id) {}
    public static void onCheckedChanged(Object listener, CompoundButton button, boolean isChecked) {}
    public static void onCheckedChanged(Object listener, RadioGroup group, int checkedId) {}
    public static void onStopTrackingTouch(Object listener, SeekBar seekBar) {}
    public static void onNewIntent(Object activity, Intent intent) {}
    public static void onFragmentResume(Object fragment) {}
    public static void onFragmentPause(Object fragment) {}
    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {}
    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {}
}
