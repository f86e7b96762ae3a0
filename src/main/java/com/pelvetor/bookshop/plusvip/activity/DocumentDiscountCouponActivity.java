/*
 * Shows the user's document discount coupons on three swipeable pages, one per coupon status, with
 * a toolbar icon that opens an explanation web page. The launcher puts an is_vip_pay flag in the
 * Intent. initData reads it back and passes it to each page's fragment along with that page's
 * status key. The tab strip is bound to the pager so tabs and pages stay in step.
 */
package com.pelvetor.bookshop.plusvip.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvetor.bookshop.plusvip.fragment.DiscountCouponFragment;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.DocinWebViewActivity;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.reader.base.widget.NewTabLayout;

import app.util.AppConfig2;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ActivityTransition;
import app.account.UserSession;

public class DocumentDiscountCouponActivity extends BaseToolbarActivity {

    private ViewPager mViewPager;
    private NewTabLayout mTabLayout;

    public static void start(Activity activity) {
        start(activity, false);
    }

    /**
     * Launches only when a user is logged in; otherwise the call does nothing. The flag is stored
     * under "is_vip_pay", the key initData reads back with a default of false.
     */
    public static void start(Activity activity, boolean isVipPay) {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, DocumentDiscountCouponActivity.class);
            intent.putExtra("is_vip_pay", isVipPay);
            ActivityTransition.startActivityAnimated(intent, activity);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_discount_coupon;
    }

    @Override
    public String getToolbarTitle() {
        return "文档折扣券";
    }

    @Override
    public void initContentViews() {

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (NewTabLayout) findViewById(R.id.tabs);

        // The help icon is built in code and added as a toolbar menu item. Its URL is the shared
        // BOOKSHELF_PLUS_URL base with a fixed page name appended.
        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.bookstore_coupon_explain);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        getDocinToolbar().addMenu(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocinWebViewActivity.gotoWebActivity(mContext, AppConfig2.BOOKSHELF_PLUS_URL + "discount-coupons.html", "文档折扣券说明");
            }
        });
    }

    @Override
    public void initData() {

        // These lists are index-aligned: tab title i, fragment i and its status key (VALID,
        // UNISSUE, EXPIRED) describe the same page, so reordering one means reordering the others.
        List<String> titles = new ArrayList<>();
        titles.add("未使用");
        titles.add("待生效");
        titles.add("已失效");

        for (int i = 0; i < titles.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(i)));
        }

        boolean isVipPay = getIntent().getBooleanExtra("is_vip_pay", false);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(DiscountCouponFragment.newInstance("VALID", isVipPay));
        fragments.add(DiscountCouponFragment.newInstance("UNISSUE", isVipPay));
        fragments.add(DiscountCouponFragment.newInstance("EXPIRED", isVipPay));
        mViewPager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // Runs after setAdapter so the tabs bind to a pager that already has its pages.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed after ActivityTransition.closeActivity, so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityTransition.closeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves prebuilt fragment instances kept by reference instead of creating them per position.
     * titles needs at least as many entries as fragments, because getPageTitle indexes it with
     * every position below getCount.
     */
    public static class CouponPagerAdapter extends FragmentStatePagerAdapter {

        public final List<Fragment> fragments;
        public final List<String> titles;

        public CouponPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
