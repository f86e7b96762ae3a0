/*
 * Shows a full-width confirmation dialog at the bottom of the screen, with a message and two
 * buttons whose taps are forwarded to a SynchronizeClickListener. It cannot be closed by the back
 * key or an outside tap, and onClick does not dismiss it, so closing is left to the listener or
 * caller. However it is dismissed, a DocinActivity host is asked to hide the system UI again.
 */
package com.pelvetor.bookreader.book;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.R;

public class SynchronizeDialog extends Dialog implements View.OnClickListener,DialogInterface.OnDismissListener {
    private TextView mTvContent;
    private Button mBtnCancle;
    private Button mBtnJump;
    private Context mContext;

    /**
     * May be null or replaced at any time; onClick checks it before each call.
     */
    public SynchronizeClickListener mClickListener;

    /**
     * Only passes through to Dialog. It inflates no layout and leaves the view and listener fields
     * null, so setText and the button wiring apply only to dialogs built by the other
     * constructors.
     */
    public SynchronizeDialog(Context context, boolean cancelable,
                             OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SynchronizeDialog(Context context, String content, SynchronizeClickListener clickListener) {
        this(context, R.style.confirm_dialog_style, content, clickListener);
    }

    public SynchronizeDialog(Context context, int theme, String content, SynchronizeClickListener clickListener) {
        super(context, theme);
        // The content view must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.dialog_synchronize);
        mContext = context;
        mClickListener = clickListener;
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mBtnCancle = (Button) findViewById(R.id.btn_cancle);
        mBtnJump = (Button) findViewById(R.id.btn_jump);

        // Gravity BOTTOM with MATCH_PARENT width pins the dialog across the bottom edge. The null
        // check skips this when no window is available.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        // With both set to false, neither the back key nor a tap outside closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The dialog registers itself, so onDismiss runs whichever way it is closed.
        setOnDismissListener(this);

        mTvContent.setText(content);
        mBtnJump.setOnClickListener(this);
        mBtnCancle.setOnClickListener(this);
    }

    public void setText(String content) {
        mTvContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener, so the default branch does nothing.
        switch (v.getId()) {
            case R.id.btn_cancle:
                if (mClickListener != null) {
                    mClickListener.onCancelClick();
                }
                break;
            case R.id.btn_jump:
                if (mClickListener != null) {
                    mClickListener.onJumpClick();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // instanceof is false for any other context type, so no call is made for those hosts.
        if (mContext instanceof DocinActivity) {
            ((DocinActivity) mContext).hideSystemUI();
        }

    }

    public interface SynchronizeClickListener {
        void onCancelClick();

        void onJumpClick();
    }
}
