/*
 * Shows a full-screen ad image with a skip button that counts down. Tapping the image opens the
 * ad's web page, while skipping or letting the timer run out goes to DocinHomeActivity.
 * gotoAdActivity stores the caller's intent in the static AdConstants.lastIntent before starting
 * this screen, and gotoHomeActivity later merges it into the home intent, so that field is shared
 * across the two steps. The countdown starts in onCreate and is cancelled in onDestroy.
 */
package com.pelvetor.ad;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvetor.home.DocinHomeActivity;

import ad.AdConstants;
import ad.AdInfo;

import app.statistics.BackStatisticsManager;

import image.ImageLoader2;

/**
 * 广告欢迎页
 */
public class AdActivity extends Activity implements View.OnClickListener {

    private AdInfo mAdData;
    public ImageView mAdBgImage;
    public Button mAdJumpBtn;

    /**
     * Returns without doing anything when adData is null, so onCreate can rely on the serialized
     * ad being present. A statistics record of type 1 is sent after the start request.
     */
    public static void gotoAdActivity(Activity activity, AdInfo adData, Intent lastIntent) {
        if (adData == null) {
            return;
        }
        // Must be set before this screen starts, because gotoHomeActivity reads it later to
        // forward the launch intent.
        AdConstants.lastIntent = lastIntent;
        Intent intent = new Intent(activity, AdActivity.class);
        intent.putExtra("adDataContent", adData);
        activity.startActivity(intent);
        // Zero animation ids turn off the transition; finish() does the same on close.
        activity.overridePendingTransition(0, 0);
        BackStatisticsManager.getInstance().recordAdClick(1, adData.ad_id, 1);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_bg_img:
                // Passes fromSplash as true, so backing out of the web page lands on the home
                // screen. Calling finish() here also leads to onDestroy cancelling the timer, so
                // onFinish will not navigate home a second time.
                AdWebActivity.gotoWebActivity(this, mAdData.title, mAdData.contenturl, mAdData.ad_id, 1, true);
                finish();
                break;
            case R.id.ad_skip_btn:
                this.gotoHomeActivity();
                break;
        }
    }

    private void gotoHomeActivity() {
        Log.e("new-open-in", "AdActivity->gotoHomeActivity");
        Intent intent = new Intent(this, DocinHomeActivity.class);
        if (AdConstants.lastIntent != null) {
            Log.e("new-open-in", "AdActivity->gotoHomeActivity->SplashToHomeIntent");
            // 将启动页转来的intent内容合并到首页intent中
            intent.fillIn(AdConstants.lastIntent, Intent.FILL_IN_CATEGORIES);

            // The merged extras are read only for logging; nothing here changes them.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String schemeString = bundle.getString("URL_SCHEME");
                String contentUrl = bundle.getString("URL_CONTENT");
                Log.e("new-open-in", "AdActivity->schemeString=" + schemeString + ", contentUrl=" + contentUrl);
            }

        }
        startActivity(intent);
        finish();
    }

    /**
     * Runs for 5200 ms and ticks every 1000 ms. The label shows whole seconds from integer
     * division: 5200/1000 gives "跳过 5", then about 4200 gives "跳过 4".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5200, 1000) {
        @Override
        public void onFinish() {
            mAdJumpBtn.setText("跳过");
            gotoHomeActivity();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mAdJumpBtn.setText("跳过 " + millisUntilFinished / 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        mAdBgImage = findViewById(R.id.ad_bg_img);
        mAdJumpBtn = findViewById(R.id.ad_skip_btn);
        mAdBgImage.setOnClickListener(this);
        mAdJumpBtn.setOnClickListener(this);
        // Assumes the extra exists, which gotoAdActivity guarantees by rejecting null ad data.
        mAdData = (AdInfo) getIntent().getSerializableExtra("adDataContent");
        ImageLoader2.loadImage(this, mAdData.cover_vertical, mAdBgImage);
        startClock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from opening the home screen after this activity is gone. The
        // null check covers the field being cleared here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startClock() {
        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of closing this screen.
        moveTaskToBack(true);
    }

}
