/*
 * Shows a promotion screen whose toolbar, status bar and navigation bar share one dark color, with
 * a button that opens a promotion web page through the system. The base activity takes the layout,
 * title and status bar color from the overridden getters, while initContentViews styles the
 * toolbar and wires the button.
 */
package com.pelvetor.ayou;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.alibaba.sdk.android.feedback.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;

public class AyouPromoteActivity extends BaseToolbarActivity {
    /**
     * Used for the toolbar background, the navigation bar and the status bar, so all three match.
     */
    public int BASE_COLOR = Color.parseColor("#2F344B");

    @Override
    public void initContentViews() {
        getDocinToolbar().setBackgroundColor(BASE_COLOR);
        getDocinToolbar().getTitleView().setTextColor(Color.WHITE);
        getDocinToolbar().getNavBackIcon().setImageResource(R.drawable.ali_feedback_icon_back_white);
        getDocinToolbar().hideLineView();
        // Window.setNavigationBarColor exists only from API 21 (Lollipop), so older devices keep
        // their default navigation bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(BASE_COLOR);
        }

        // findViewById returns null if the content layout lacks this id, and setOnClickListener
        // would then throw.
        findViewById(R.id.tv_ayou_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApplicationMarket("com.pelvetor.ayouvideo");
            }
        });
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_ayou_promote;
    }

    @Override
    public int getStatusBarColor() {
        return BASE_COLOR;
    }

    @Override
    public String getToolbarTitle() {
        return "AYOU视频";
    }

    /**
     * Builds an implicit ACTION_VIEW intent for the URI; startActivity throws
     * ActivityNotFoundException if no installed app can handle it.
     */
    private void openLinkBySystem(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        startActivity(intent);
    }

    /**
     * 用系统浏览器打开推广页面
     *
     * @param packageName 应用包名（未使用）
     */
    private void openApplicationMarket(String packageName) {
        openLinkBySystem("https://promo.example/");

    }

}
