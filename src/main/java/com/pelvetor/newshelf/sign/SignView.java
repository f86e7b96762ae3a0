/*
 * Draws one calendar cell from a SignEntity, showing its date plus a bonus text, signed mark,
 * multiplier badge or action button chosen by the entity's state. setEntity must run on an
 * inflated cell because it looks up the child views that refresh writes to. setEntity also wires
 * the cell button to the SignCallback stored by setSignViewCallback. refresh maps state to
 * visibility and runs on bind, on button clicks, in onClick and in onDraw.
 */
package com.pelvetor.newshelf.sign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;

import app.model.SignCallback;

import util.Logger2;

public class SignView extends RelativeLayout {

    public TextView date, bonus;
    public Context mContext;
    public SignEntity entity = new SignEntity();
    public Button btnSign;
    public ImageView ivSigned;
    public ImageView ivSignedTwice;
    public SignCallback callback;

    public SignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignView(Context context) {
        super(context);
    }

    public int getDate() {
        return entity.day;
    }

    /**
     * Child views are looked up on every bind. The click listener captures item, so a tap signs
     * the entity bound at that moment even after the cell is reused.
     */
    public void setEntity(final SignEntity item) {
        this.entity = item;

        btnSign = (Button) SignView.this.findViewById(R.id.btn_sign_sign);
        ivSigned = (ImageView) SignView.this.findViewById(R.id.iv_sign_signed);
        bonus = (TextView) SignView.this.findViewById(R.id.tv_sign_bonus);
        date = (TextView) SignView.this.findViewById(R.id.tv_sign_date);
        ivSignedTwice = (ImageView) SignView.this.findViewById(R.id.iv_info_signedTwice);
        btnSign.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // callback is read when the tap happens, so the adapter may call
                // setSignViewCallback after setEntity.
                callback.onSign(item);
                refresh();

            }
        });

        refresh();

    }

    public void setSignViewCallback(SignCallback callback) {
        this.callback = callback;
    }

    public SignEntity getEntity() {
        return entity;
    }

    /**
     * Marks the entity SIGNED locally and redraws, without contacting the server.
     */
    public void onClick() {
        entity.state = SignEntity.SignState.SIGNED;
        refresh();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Re-applies the entity's state to the child views each time onDraw runs.
        refresh();
        super.onDraw(canvas);
    }

    /**
     * Each state hides or shows the children explicitly, because the cell is recycled. A null
     * state matches no branch and leaves the views as they were.
     */
    public void refresh() {
        Logger2.log(entity);
        date.setText(entity.month + "月" + entity.day + "日");

        if (entity.state == SignEntity.SignState.SIGNED) {
            this.ivSignedTwice.setVisibility(View.INVISIBLE);
            // A signed day with no draws left shows the signed mark and bonus; with draws left, it
            // shows a "抽奖" button instead.
            if (entity.lotteryNumber == 0) {
                this.ivSigned.setVisibility(View.VISIBLE);
                this.bonus.setVisibility(View.VISIBLE);
                this.bonus.setText(entity.bonusCoin + "豆点");
                this.btnSign.setVisibility(View.INVISIBLE);
                this.ivSigned
                        .setImageResource(R.drawable.view_signin_signed_normal);
            } else {
                this.ivSigned.setVisibility(View.INVISIBLE);
                this.bonus.setVisibility(View.INVISIBLE);
                this.btnSign.setVisibility(View.VISIBLE);
                this.btnSign.setTextColor(Color.WHITE);
                this.btnSign.setText("抽奖");
                this.btnSign
                        .setBackgroundResource(R.drawable.shape_general_button_square);
            }
        } else if (entity.state == SignEntity.SignState.CANSIGN) {
            this.ivSignedTwice.setVisibility(View.INVISIBLE);
            this.ivSigned.setVisibility(View.INVISIBLE);
            this.bonus.setVisibility(View.INVISIBLE);
            this.btnSign.setVisibility(View.VISIBLE);
            this.btnSign.setText("签到");
            this.btnSign.setTextColor(Color.WHITE);
            this.btnSign
                    .setBackgroundResource(R.drawable.shape_general_button_square);
        } else if (entity.state == SignEntity.SignState.UNSIGN) {
            this.ivSignedTwice.setVisibility(View.INVISIBLE);
            this.ivSigned.setVisibility(View.INVISIBLE);
            this.bonus.setVisibility(View.VISIBLE);
            this.bonus.setText("未签到");
            this.btnSign.setVisibility(View.INVISIBLE);
        } else if (entity.state == SignEntity.SignState.RESIGN) {
            this.ivSignedTwice.setVisibility(View.INVISIBLE);
            this.ivSigned.setVisibility(View.INVISIBLE);
            this.bonus.setVisibility(View.INVISIBLE);
            this.btnSign.setVisibility(View.VISIBLE);
            this.btnSign.setText("补签");
            this.btnSign.setTextColor(Color.BLACK);
            this.btnSign
                    .setBackgroundResource(R.drawable.shape_general_button_alpha_80);
        } else if (entity.state == SignEntity.SignState.NOTHING) {
            this.ivSignedTwice.setVisibility(View.INVISIBLE);
            this.ivSigned.setVisibility(View.INVISIBLE);
            this.bonus.setVisibility(View.INVISIBLE);
            this.btnSign.setVisibility(View.INVISIBLE);
        } else if (entity.state == SignEntity.SignState.INFO) {
            this.ivSignedTwice.setVisibility(View.VISIBLE);
            this.ivSigned.setVisibility(View.INVISIBLE);
            // The badge image is chosen only for multipliers 2, 3 and 6. Any other value keeps the
            // image left from a previous binding.
            int x = entity.lotteryNumber;
            if (x == 2) {
                ivSignedTwice
                        .setImageResource(R.drawable.view_signin_twice_normal);
            } else if (x == 3) {
                ivSignedTwice
                        .setImageResource(R.drawable.view_signin_triple_normal);
            } else if (x == 6) {
                ivSignedTwice
                        .setImageResource(R.drawable.view_signin_sextuple_normal);
            }
            this.bonus.setVisibility(View.INVISIBLE);
            this.btnSign.setVisibility(View.INVISIBLE);

        }
        this.postInvalidate();
    }
}
