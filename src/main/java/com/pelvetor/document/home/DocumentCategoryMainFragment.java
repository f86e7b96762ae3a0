/*
 * Hosts the document category tab. It inflates a layout with a top title bar and a content frame,
 * places a DocumentListWithCategoryMenuFragment in that frame, and acts as the title bar's click
 * listener. Left and search clicks branch on VipConstants.vipAreaSource, so the same screen serves
 * both the plus VIP area and the normal home. While its view exists it stays registered on RxBus,
 * so a TTS stop event refreshes the play button in the title.
 */
package com.pelvetor.document.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.document.ui.DocumentListWithCategoryMenuFragment;
import com.pelvetor.document.ui.DocumentSearchFragment;
import com.pelvetor.newshelf.DocinQrCodeScanActivity;
import com.pelvetor.newshelf.documentplay.DocumentPlayPanel;
import com.pelvetor.reader.base.base.BetterLifecycleFragment;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.umeng.analytics.MobclickAgent;

import app.common.util.ActivityTransition;

import app.stats.BehaviorEvent;

import util.AppContext;

import app.vip.VipConstants;

import app.statistics.AnalyticsEvents;

import app.statistics.BackStatisticsManager;

import app.navigation.FragmentNavigator;

public class DocumentCategoryMainFragment extends BetterLifecycleFragment implements DocumentTopTitle.OnDocumentTitleListener {
    public static final String TAG = "DOCUMENT_MAIN";
    private FrameLayout mainContent;

    private DocumentTopTitle documentTitle;
    private DocumentListWithCategoryMenuFragment contentFragment;
    private DocumentPlayPanel mDocumentPlayPanel;

    public DocumentCategoryMainFragment() {
    }

    /**
     * Must run before the child transaction in onCreateView, because mainContent supplies the
     * container id; the listener is set here so that title clicks reach this fragment.
     */
    private void initView(View view) {
        mainContent = (FrameLayout) view.findViewById(R.id.main_content);
        documentTitle = (DocumentTopTitle) view.findViewById(R.id.document_top_title);
        documentTitle.setOnDocumentTitleListener(this);
        // Makes the title show the play or playing icon that matches the TTS state when the view
        // is built.
        documentTitle.updatePlayDocumentUI();

        mDocumentPlayPanel = new DocumentPlayPanel(getActivity(), 1);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_main, container, false);
        initView(view);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        contentFragment = new DocumentListWithCategoryMenuFragment();
        // commitAllowingStateLoss lets the commit go through even after state was saved, at the
        // cost that this change may not be restored later.
        ft.replace(mainContent.getId(), contentFragment);
        ft.commitAllowingStateLoss();

        // Balanced by the unregister in onDestroyView, so each recreated view registers exactly
        // once.
        RxBus.get().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    @Override
    public void onLeftClick() {
        // In the VIP area the left button acts as back and closes the hosting activity; elsewhere
        // it opens the QR scanner, matching the icon DocumentTopTitle chose.
        if (VipConstants.vipAreaSource.equals("FROM_PLUS_VIP_AREA")) {
            ActivityTransition.closeActivity(getActivity());
        } else {
            DocinQrCodeScanActivity.actionStart(getActivity());
        }
    }

    @Override
    public void onSearchClick() {
        AnalyticsEvents.onEvent(AppContext.getContext(), "Y_DocumentModule_TopSearch_Click",
                "文档模块-顶部搜索点击");
        BehaviorEvent behaviorEvent = BehaviorEvent.getInstanceWithInfo();
        behaviorEvent.setLoad_channel("文档顶部");
        BackStatisticsManager.getInstance().sendStatistics("46", behaviorEvent);
        // The flag is read at click time: the VIP area pushes the search fragment through the app
        // navigator, and otherwise the home navigator singleton opens it.
        if (VipConstants.vipAreaSource.equals("FROM_PLUS_VIP_AREA")) {
            FragmentNavigator.addFragment(getActivity(), DocumentSearchFragment.class.getName(), null);
        } else {
            com.pelvetor.home.FragmentNavigator.getInstance().openFragment(DocumentSearchFragment.class, null);
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public DocumentListWithCategoryMenuFragment getContentFragment() {
        return contentFragment;
    }

    @Override
    public void onFragmentPause() {
        // The page name must match the one passed to onPageStart, or the analytics page span is
        // not closed.
        MobclickAgent.onPageEnd("文档界面");
    }

    @Override
    public void onFragmentResume(boolean first, boolean isSupportHidden) {
        MobclickAgent.onPageStart("文档界面");
    }


    @Override
    public void onPlayDocumentClick() {
        mDocumentPlayPanel.beginDialog();
    }

    /**
     * Runs on the main thread whenever a "DOCUMENT TTS PLAY STOP" event is posted, and re-reads
     * the TTS state into the title.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("DOCUMENT TTS PLAY STOP")
            }
    )

    public void updatePlayDocumentUI(Integer position) {
        documentTitle.updatePlayDocumentUI();
    }
}
