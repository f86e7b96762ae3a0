package util;

import android.view.Gravity;
import android.widget.Toast;

/** Toasts on the application context, at the default place or centred on the screen. */
public class ToastUtil2 {

    private static final ToastUtil2 INSTANCE = new ToastUtil2();

    public static ToastUtil2 getInstance() {
        return INSTANCE;
    }

    public void show(String msg) {
        ToastUtil.show(msg);
    }

    public void showCenter(final String msg) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
