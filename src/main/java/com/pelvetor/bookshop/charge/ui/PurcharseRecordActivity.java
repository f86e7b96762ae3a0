/*
 * Shows purchase records in three tabs (books, documents, other) chosen with a RadioGroup. Each
 * tab has one fragment, created only when its tab is first selected and added to the content frame
 * under its class name as tag; switching tabs hides the other two and shows the chosen one.
 * initContentViews sets the change listener before prepareForData checks the starting button, so
 * the first check builds the first fragment. The logged-in user address, or "" when logged out, is
 * passed to each fragment as USER_ID_KEY. A plugin install progress receiver is registered at
 * setup and unregistered in onDestroy.
 */
package com.pelvetor.bookshop.charge.ui;

import app.plugin.PluginInstallManager;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;

import app.account.UserAccountManager;

/**
 * 已购记录界面
 */
public class PurcharseRecordActivity extends BaseToolbarActivity implements RadioGroup.OnCheckedChangeListener {


    /**
     * 用户id 的 key
     */
    public static final String USER_ID_KEY = "user_id";

    /**
     * 进入 fragment 的 index
     */
    public static final String FRAGMENT_INDEX = "FRAGMENT_INDEX";

    /**
     * 书籍的 index
     */
    public static final int FRAGMENT_INDEX_BOOK = 0;

    /**
     * 文档的 index
     */
    public static final int FRAGMENT_INDEX_DOCUMENT = 1;

    /**
     * 其他的 index
     */
    public static final int FRAGMENT_INDEX_OTHER = 2;

    /**
     * 选择文件类型
     */
    private RadioGroup rgSelectChecker;


    /**
     * 书籍
     */
    private PurcharseRecordBookFragment bookFragment;

    /**
     * 文档
     */
    private PurcharseRecordDocumentFragment docFragment;

    /**
     * 其他
     */
    private PurcharseRecordOtherFragment otherFragment;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 进入界面时，选择的状态，默认进入书籍界面，除非特殊指定
     */
    private int selectedIndex = 0;

    @Override
    public String getToolbarTitle() {
        return "已购记录";
    }

    @Override
    public void initContentViews() {
        rgSelectChecker = (RadioGroup) findViewById(R.id.purcharse_record_show_type_rg);
        // The listener has to be attached before prepareForData checks a button, or the initial
        // tab would show no fragment.
        rgSelectChecker.setOnCheckedChangeListener(this);

        // 准备要加载的数据
        prepareForData();

        // 注册安装广播
        PluginInstallManager.getInstance().registerProgressReceiver(this);
    }

    /**
     * 准备加载的fragment 数据
     */
    private void prepareForData() {
        // 获取用户登录 状态
        UserAccountManager accountManager = new UserAccountManager(mContext);
        boolean isLogin = accountManager.syncUserInfo();
        if (isLogin) {
            userId = accountManager.userAddress;
        } else {
            userId = "";
        }

        if (getIntent() != null) {
            // A missing extra gives 0, the book tab; the value is used directly as a child index
            // of the RadioGroup.
            selectedIndex = getIntent().getIntExtra(FRAGMENT_INDEX, 0);
        }


        // Relies on the group's children being the radio buttons in book, document, other order.
        // For example, FRAGMENT_INDEX_DOCUMENT (1) checks the second child, and an index with no
        // child makes getChildAt return null.
        RadioButton toCheckRb = (RadioButton) rgSelectChecker.getChildAt(selectedIndex);
        toCheckRb.setChecked(true);

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_purcharse_record;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After the activity is recreated these fields are null while the FragmentManager may
        // still hold the restored fragments, so they are looked up by tag and reused instead of
        // added a second time.
        if (bookFragment == null) {
            bookFragment = (PurcharseRecordBookFragment) fragmentManager.findFragmentByTag(PurcharseRecordBookFragment.class.getName());
        }
        if (docFragment == null) {
            docFragment = (PurcharseRecordDocumentFragment) fragmentManager.findFragmentByTag(PurcharseRecordDocumentFragment.class.getName());
        }
        if (otherFragment == null) {
            otherFragment = (PurcharseRecordOtherFragment) fragmentManager.findFragmentByTag(PurcharseRecordOtherFragment.class.getName());
        }
        // Each case hides the two other tabs' fragments if they exist, then shows its own or
        // creates it.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.purcharse_record_show_type_book_rb:
                if (otherFragment != null) {
                    fragmentTransaction.hide(otherFragment);
                }

                if (docFragment != null) {
                    fragmentTransaction.hide(docFragment);
                }

                if (bookFragment != null) {
                    fragmentTransaction.show(bookFragment);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(USER_ID_KEY, userId);
                    // The tag is the class name, the same key the lookups above use.
                    bookFragment = (PurcharseRecordBookFragment) Fragment.instantiate(mContext, PurcharseRecordBookFragment.class.getName(), bundle);
                    fragmentTransaction.add(R.id.purcharse_record_content_fl, bookFragment, PurcharseRecordBookFragment.class.getName());
                }

                break;
            case R.id.purcharse_record_show_type_document_rb:
                if (bookFragment != null) {
                    fragmentTransaction.hide(bookFragment);
                }

                if (otherFragment != null) {
                    fragmentTransaction.hide(otherFragment);
                }

                if (docFragment != null) {
                    fragmentTransaction.show(docFragment);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(USER_ID_KEY, userId);
                    docFragment = (PurcharseRecordDocumentFragment) Fragment.instantiate(mContext, PurcharseRecordDocumentFragment.class.getName(), bundle);
                    fragmentTransaction.add(R.id.purcharse_record_content_fl, docFragment, PurcharseRecordDocumentFragment.class.getName());
                }
                break;
            case R.id.purcharse_record_show_type_other_rb:
                if (bookFragment != null) {
                    fragmentTransaction.hide(bookFragment);
                }

                if (docFragment != null) {
                    fragmentTransaction.hide(docFragment);
                }

                if (otherFragment != null) {
                    fragmentTransaction.show(otherFragment);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(USER_ID_KEY, userId);
                    otherFragment = (PurcharseRecordOtherFragment) Fragment.instantiate(mContext, PurcharseRecordOtherFragment.class.getName(), bundle);
                    fragmentTransaction.add(R.id.purcharse_record_content_fl, otherFragment, PurcharseRecordOtherFragment.class.getName());
                }
                break;
            default:
                break;
        }

        // commitAllowingStateLoss does not throw if the state has already been saved.
        // executePendingTransactions applies the change at once, so a quick second switch finds
        // the newly added fragment.
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initContentViews.
        PluginInstallManager.getInstance().unregisterProgressReceiver(this);
    }
}
