/*
 * Hosts the subscription tab with the same title bar layout and flow as the document tab. It fills
 * the content frame with a DocumentSubscribeFragment and logs search and page analytics under
 * subscription names. The title bar reports left, search and play clicks here, and the left and
 * search clicks branch on VipConstants.vipAreaSource. RxBus registration spans the view's
 * lifetime, so a TTS stop event refreshes the title's play button.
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
import com.pelvetor.document.ui.DocumentSearchFragment;
import com.pelvetor.document.ui.DocumentSubscribeFragment;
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

public class DocumentSubscribeMainFragment extends BetterLifecycleFragment implements DocumentTopTitle.OnDocumentTitleListener {
    public static final String TAG = "SUBSCRIBE_MAIN";
    private FrameLayout mainContent;
    private DocumentTopTitle documentTitle;

    private DocumentPlayPanel mDocumentPlayPanel;

    public DocumentSubscribeMainFragment() {
    }

    private void initView(View view) {
        mainContent = (FrameLayout) view.findViewById(R.id.main_content);
        documentTitle = (DocumentTopTitle) view.findViewById(R.id.document_top_title);
        documentTitle.setOnDocumentTitleListener(this);
        documentTitle.updatePlayDocumentUI();

        // The panel is built once per view and opened by onPlayDocumentClick; this tab passes 2
        // where the document tab passes 1.
        mDocumentPlayPanel = new DocumentPlayPanel(getActivity(), 2);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_main, container, false);
        initView(view);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // No field keeps this child, so unlike the document tab it has no getter.
        DocumentSubscribeFragment documentSubscribeFragment = new DocumentSubscribeFragment();
        ft.replace(mainContent.getId(), documentSubscribeFragment);
        // Allows the commit after state was saved, accepting that the change may not be restored.
        ft.commitAllowingStateLoss();

        // Paired with the unregister in onDestroyView so registrations do not pile up across view
        // recreation.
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
        // The back action closes the activity in the VIP area, where the title shows a back icon;
        // otherwise the scan icon opens the QR scanner.
        if (VipConstants.vipAreaSource.equals("FROM_PLUS_VIP_AREA")) {
            ActivityTransition.closeActivity(getActivity());
        } else {
            DocinQrCodeScanActivity.actionStart(getActivity());
        }
    }

    @Override
    public void onSearchClick() {
        // Analytics are sent first, then the search fragment is opened through whichever navigator
        // suits the VIP area flag.
        AnalyticsEvents.onEvent(AppContext.getContext(), "Y_SubscribeModule_TopSearch_Click",
                "订阅模块-顶部搜索点击");
        BehaviorEvent behaviorEvent = BehaviorEvent.getInstanceWithInfo();
        behaviorEvent.setLoad_channel("订阅顶部");
        BackStatisticsManager.getInstance().sendStatistics("46", behaviorEvent);
        if (VipConstants.vipAreaSource.equals("FROM_PLUS_VIP_AREA")) {
            FragmentNavigator.addFragment(getActivity(), DocumentSearchFragment.class.getName(), null);
        } else {
            com.pelvetor.home.FragmentNavigator.getInstance().openFragment(DocumentSearchFragment.class, null);
        }
    }

    @Override
    public void onFragmentPause() {
        // Must use the same page name as onPageStart so the analytics page span closes.
        MobclickAgent.onPageEnd("订阅界面");
    }

    @Override
    public void onFragmentResume(boolean first, boolean isSupportHidden) {
        MobclickAgent.onPageStart("订阅界面");
    }

    @Override
    public void onPlayDocumentClick() {
        mDocumentPlayPanel.beginDialog();
    }

    /**
     * Called on the main thread for each "DOCUMENT TTS PLAY STOP" event, refreshing the title's
     * play icon from the engine state.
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
