/*
 * Subclass of PreViewActivity that adds Umeng page and session tracking, starting both in onResume
 * and ending both in onPause, each after the superclass call.
 */
package com.pelvetor.bookstore.fragment.preview;

import com.umeng.analytics.MobclickAgent;

public class PreViewActivityLand extends PreViewActivity {

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("文档预览界面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("文档预览界面");
        MobclickAgent.onPause(this);
    }
}
