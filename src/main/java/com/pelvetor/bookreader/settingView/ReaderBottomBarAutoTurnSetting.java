/*
 * Bottom panel for automatic page turning. It inflates its own layout, routes four buttons through
 * one id-based switch to ReaderEventListener calls, and shows the current speed while blocking the
 * speed buttons at the 1 and 20 limits. All constructors lead to the three-argument one, so init
 * runs exactly once per instance.
 */
package com.pelvetor.bookreader.settingView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;

import java.lang.ref.WeakReference;

import reader.listener.ReaderEventListener;

public class ReaderBottomBarAutoTurnSetting extends LinearLayout implements View.OnClickListener {

    public Animation mHiddenAction;

    public Animation mShowAction;

    private View contentView;

    /**
     * The helpers guard only against setDelegate never having been called. The weakly held
     * listener itself is not checked, so these calls rely on it still being reachable.
     */
    private WeakReference<ReaderEventListener> delegate;

    private Button speedDown;

    private Button speedUp;

    private Button stopAutoTurn;

    private TextView speed;

    private Button changAutoTurnMode;

    public ReaderBottomBarAutoTurnSetting(Context context) {
        this(context, null);
    }

    public ReaderBottomBarAutoTurnSetting(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderBottomBarAutoTurnSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void changAutoTurnMode() {
        if (delegate != null) {
            delegate.get().changeAutoTurnMode();
        }
    }

    private void init(Context context) {
        // A null root with attachToRoot false returns the tree unattached. The
        // WindowManager.LayoutParams size constants are inherited from ViewGroup.LayoutParams, so
        // these are the usual match-parent and wrap-content values.
        contentView = LayoutInflater.from(context).inflate(R.layout.bookreader_bottom_slide_menu, null, false);
        addView(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        speedDown = contentView.findViewById(R.id.speedDown);
        speedUp = contentView.findViewById(R.id.speedUp);
        changAutoTurnMode = contentView.findViewById(R.id.changAutoTurnMode);
        stopAutoTurn = contentView.findViewById(R.id.stopAutoTurn);
        speed = contentView.findViewById(R.id.speed);

        speedDown.setOnClickListener(this);
        speedUp.setOnClickListener(this);
        changAutoTurnMode.setOnClickListener(this);
        stopAutoTurn.setOnClickListener(this);

        mShowAction = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
    }

    private void speedDown() {
        if (delegate != null) {
            delegate.get().speedDown();
        }
    }

    private void speedUp() {
        if (delegate != null) {
            delegate.get().speedUp();
        }
    }

    private void stopAutoTurn() {
        if (delegate != null) {
            delegate.get().stopAutoTurn();
        }
    }

    public void hide(boolean animatable) {
        if (animatable) {
            this.startAnimation(mHiddenAction);
        }

        this.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by resource id. Only the four views registered in init reach this switch.
        switch (v.getId()) {
            case R.id.changAutoTurnMode:
                changAutoTurnMode();
                break;
            case R.id.stopAutoTurn:
                stopAutoTurn();
                break;
            case R.id.speedDown:
                speedDown();
                break;
            case R.id.speedUp:
                speedUp();
                break;
        }
    }

    /**
     * Mode 1 selects the first label; any other value, including 0 or a negative number, selects
     * the second.
     */
    public void setAutoTurnModeText(int mode) {
        if (mode == 1) {
            changAutoTurnMode.setText("切换至滚动模式");
        } else {
            changAutoTurnMode.setText("切换至覆盖模式");
        }
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Paints the inflated content view instead of this LinearLayout.
        contentView.setBackgroundDrawable(drawable);
    }

    public void setDelegate(WeakReference<ReaderEventListener> sdelegate) {
        delegate = sdelegate;
    }

    /**
     * Both buttons are made clickable first, so a limit reached earlier does not stick. Speed 20
     * blocks only speedUp, 1 blocks only speedDown, and 10 leaves both active; values outside
     * 1..20 also leave both clickable. A button that is not clickable no longer delivers its click
     * to onClick.
     */
    public void setSpeed(int iSpeed) {
        speed.setText(iSpeed + "");

        speedDown.setClickable(true);
        speedUp.setClickable(true);
        // 20 is the fastest speed, 1 the slowest
        if (iSpeed == 20) {
            speedUp.setClickable(false);
        }
        if (iSpeed == 1) {
            speedDown.setClickable(false);
        }
    }

    /**
     * Unlike the other bottom bars, this panel makes no orientation or navigation-bar adjustment
     * before it appears.
     */
    public void show(boolean animatable) {
        if (animatable) {
            this.startAnimation(mShowAction);
        }

        this.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return this.getVisibility() == View.VISIBLE;
    }
}
