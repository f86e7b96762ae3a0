// Replacement for the runtime-permission library Acp (com.mylhyl.acp, not served by the registry):
// request() answers onGranted at once when every permission is held; otherwise it asks the user for the
// missing ones (through a headless fragment of the calling activity) and answers onGranted or onDenied with
// the permissions still refused.
package com.mylhyl.acp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Acp {
    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = new ArrayList<String>();
        for (String p : options.permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
        } else if (!(context instanceof Activity) || Build.VERSION.SDK_INT < 23) {
            listener.onDenied(missing);
        } else {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = missing.toArray(new String[0]);
            fragment.listener = listener;
            ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "acp").commitAllowingStateLoss();
        }
    }

    /** Asks for the permissions once it is attached, and leaves once they are answered. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        AcpListener listener;

        @Override
        public void onResume() {
            super.onResume();
            if (permissions != null && listener != null) {
                requestPermissions(permissions, 1);
            } else {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            AcpListener l = listener;
            listener = null;
            permissions = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (l == null) {
                return;
            }
            List<String> denied = new ArrayList<String>();
            for (int i = 0; i < asked.length; i++) {
                if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(asked[i]);
                }
            }
            if (denied.isEmpty()) {
                l.onGranted();
            } else {
                l.onDenied(denied);
            }
        }
    }
}
