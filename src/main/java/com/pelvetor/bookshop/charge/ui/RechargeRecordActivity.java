/*
 * Shows a user's recharge records in two tabs, one for docin coins and one for vouchers, swapping
 * between fragments inside one container. initContentViews binds the two checker images and calls
 * prepareForData, which reads the user id and the tab named by the launching Intent; both the
 * initial choice and later taps go through setDocincoinChecker. Each fragment is created once,
 * tagged with its class name, and then only hidden or shown, so its state survives switching.
 */
package com.pelvetor.bookshop.charge.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.umeng.analytics.MobclickAgent;

import app.account.UserAccountManager;

public class RechargeRecordActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Empty string when the user is not logged in; it is copied into each fragment's arguments
     * only when that fragment is first created.
     */
    private String userId;

    private ImageView ivDocincoinChecker;

    private ImageView ivVoucherChecker;

    private RechargeRecordDoudianFragment doudianFragment;

    private RechargeRecordVoucherFragment voucherFragment;

    /**
     * Argument key under which each record fragment receives the user id.
     */
    public static final String USER_ID_KEY = "user_id";

    /**
     * Intent extra key whose value is SELECT_VOUCHER or SELECT_DOCINCOIN.
     */
    public static final String SELECT_CHOICE_KEY = "select_choice_key";

    public static final String SELECT_VOUCHER = "select_voucher";

    public static final String SELECT_DOCINCOIN = "select_docincoin";



    private void prepareForData() {
        UserAccountManager mUserAccountManger = new UserAccountManager(mContext);
        boolean isLogin = mUserAccountManger.syncUserInfo();
        if (isLogin) {
            userId = mUserAccountManger.userAddress;
        } else {
            userId = "";
        }

        String selectChoice = "";

        if (getIntent().getExtras() != null && getIntent().getExtras().getString(SELECT_CHOICE_KEY) != null) {
            selectChoice = getIntent().getExtras().getString(SELECT_CHOICE_KEY);
        }
        // An absent or empty choice opens the coin tab; a non-empty value matching neither
        // constant selects no tab, leaving the container empty until a checker is tapped.
        if (!TextUtils.isEmpty(selectChoice)) {
            if (selectChoice.equals(SELECT_VOUCHER)) {
                setDocincoinChecker(false);
            } else if (selectChoice.equals(SELECT_DOCINCOIN)) {
                setDocincoinChecker(true);
            }
        } else {
            setDocincoinChecker(true);
        }
    }

    private void setDocincoinChecker(boolean isDocincoinChecker) {
        // Must run after initContentViews has bound both checker images, since they are updated
        // unconditionally below.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Looks fragments up by tag first so instances restored by the FragmentManager after
        // recreation are reused instead of duplicated.
        if (doudianFragment == null) {
            doudianFragment = (RechargeRecordDoudianFragment) manager.findFragmentByTag(RechargeRecordDoudianFragment.class.getName());
        }
        if (voucherFragment == null) {
            voucherFragment = (RechargeRecordVoucherFragment) manager.findFragmentByTag(RechargeRecordVoucherFragment.class.getName());
        }

        // Marks the chosen image checked and the other unchecked, hides the other fragment and
        // shows the chosen one, adding it on first use.
        if (isDocincoinChecker) {
            ivDocincoinChecker.setImageResource(R.drawable.icon_recharge_record_docincoin_checked);
            ivVoucherChecker.setImageResource(R.drawable.icon_recharge_record_voucher_unchecked);
            if (voucherFragment != null) {
                transaction.hide(voucherFragment);
            }

            if (doudianFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString(USER_ID_KEY, userId);
                doudianFragment = (RechargeRecordDoudianFragment) Fragment.instantiate(mContext, RechargeRecordDoudianFragment.class.getName(), bundle);
                transaction.add(R.id.fragment_container, doudianFragment, RechargeRecordDoudianFragment.class.getName());
            } else {
                transaction.show(doudianFragment);
            }
        } else {
            ivDocincoinChecker.setImageResource(R.drawable.icon_recharge_record_docincoin_unchecked);
            ivVoucherChecker.setImageResource(R.drawable.icon_recharge_record_voucher_checked);

            if (doudianFragment != null) {
                transaction.hide(doudianFragment);
            }

            if (voucherFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString(USER_ID_KEY, userId);
                voucherFragment = (RechargeRecordVoucherFragment) Fragment.instantiate(mContext, RechargeRecordVoucherFragment.class.getName(), bundle);
                transaction.add(R.id.fragment_container, voucherFragment, RechargeRecordVoucherFragment.class.getName());
            } else {
                transaction.show(voucherFragment);
            }

        }
        // State loss is allowed so a switch made after state saving does not throw;
        // executePendingTransactions applies the change at once instead of on a later frame.
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.recharge_record_activity_layout;
    }

    @Override
    public String getToolbarTitle() {
        return "充值记录";
    }

    @Override
    public void initContentViews() {
        ivDocincoinChecker = findViewById(R.id.iv_recharge_record_docincoin_checker);
        ivVoucherChecker = findViewById(R.id.iv_recharge_record_voucher_checker);

        ivDocincoinChecker.setOnClickListener(this);
        ivVoucherChecker.setOnClickListener(this);

        prepareForData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_recharge_record_voucher_checker:
                setDocincoinChecker(false);
                break;

            case R.id.iv_recharge_record_docincoin_checker:
                setDocincoinChecker(true);
                break;
        }
    }

    /**
     * Page end and start use the same name so the analytics session for this screen pairs up
     * across pause and resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("充值记录界面");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("充值记录界面");
    }
}
