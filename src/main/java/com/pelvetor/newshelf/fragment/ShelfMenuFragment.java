/*
 * Builds the shelf screen's top bar and routes each tap either to the ScanControls listener or to
 * analytics, search or the voice-play panel. ShelfMode selects which controls are visible;
 * updateToolbarForMode applies it. The voice icon mirrors TtsEngine's speaking flag, set when the
 * view is created and refreshed on each RxBus "DOCUMENT TTS PLAY STOP" event. onCreateView
 * registers with RxBus and onDestroyView unregisters. setMode dereferences the views without null
 * checks, so it needs onCreateView to have run; setTitleHtml checks.
 */
package com.pelvetor.newshelf.fragment;

import com.pelvetor.zlibrary.ui.android.R;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.stats.BehaviorEvent;
import app.tts2.TtsEngine;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.document.ui.DocumentSearchFragment;
import com.pelvetor.home.FragmentContainerActivity;
import com.pelvetor.newshelf.documentplay.DocumentPlayPanel;
import com.pelvetor.newshelf.ui.VoicePlayingIcon;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.umeng.analytics.MobclickAgent;
import newshelf.callback.ScanControls;
import util.AppContext;

public class ShelfMenuFragment extends Fragment implements View.OnClickListener {
    public ImageView editIcon, uploadIcon, scanIcon, sdCardIcon;
    public FrameLayout voiceContainer;
    public ImageView voiceIcon;
    public VoicePlayingIcon voicePlayingIcon;
    public TextView stopAllButton, startAllButton, scanButton, titleView;

    /**
     * Reset to false on every onResume.
     */
    public boolean isScanning = false;
    public View divider;
    /**
     * Must be set through setShelfListener before the edit, upload, stop, start, scan and
     * scan-icon taps, which call it without a null check.
     */
    public ScanControls shelfListener;
    public String title;
    public ViewGroup rootView;
    public RelativeLayout searchBox;
    public DocumentPlayPanel playPanel;

    public static enum ShelfMode {
        TYPE_SHELF,
        TYPE_UPLOAD,
        TYPE_SDCARD,
        TYPE_EDIT
    }

    /**
     * The starting mode; onCreateView applies whatever mode is set when the view is built.
     */
    public ShelfMode mode = ShelfMode.TYPE_SHELF;

    public ShelfMenuFragment() {
        // The default title; onCreateView shows it as plain text until setTitle renders a title as
        // HTML.
        this.title = "我的书房";
    }

    @Override
    public void onClick(View v) {
        if (editIcon == v) {
            shelfListener.resumeScan();
        } else if (uploadIcon == v) {
            shelfListener.showScanProgress();
        } else if (stopAllButton == v) {
            MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_UploadStopAll");
            shelfListener.pauseScan();
        } else if (startAllButton == v) {
            MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_UploadStartAll");
            shelfListener.startScan();
        } else if (scanButton == v) {
            // The button toggles on its label: "扫描" calls cancelScan and changes the label to
            // "完成"; any other label restores "扫描" and calls stopScan.
            if ("扫描".equals(scanButton.getText())) {
                shelfListener.cancelScan();
                scanButton.setText("完成");
            } else {
                scanButton.setText("扫描");
                shelfListener.stopScan();
            }
        } else if (v == searchBox) {
            AnalyticsEvents.onEvent(AppContext.getContext(),
                    "Y_Bookshelf_Search_EditText_Click",
                    "书架模块-顶部搜索点击");
            // Statistic "46" is sent, with the channel set, before the search screen opens.
            BehaviorEvent event = BehaviorEvent.getInstanceWithInfo();
            event.setLoad_channel("书架顶部");
            BackStatisticsManager.getInstance().sendStatistics("46", event);
            openSearch();
        } else if (scanIcon == v) {
            MobclickAgent.onEvent(getActivity(), "Nevent_Shelf_SCAN");
            shelfListener.clearScanResults();
        } else if (voiceContainer == v) {
            //打开语音播放弹窗
            playPanel.beginDialog();
        }
    }

    public void openSearch() {
        Bundle args = new Bundle();
        // Tells the search fragment it was opened from the shelf.
        args.putString("SearchComeFrom", "FromShelf");
        FragmentContainerActivity.start(getActivity(), DocumentSearchFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_shelf_menu, container, false);

        voiceContainer = rootView.findViewById(R.id.ll_sdcard);
        voiceIcon = rootView.findViewById(R.id.sdcard_image);
        voicePlayingIcon = rootView.findViewById(R.id.voice_playing_icon);
        voiceContainer.setOnClickListener(this);
        // Sets the icon from the current speaking state before the bus subscription starts, so the
        // first frame is already correct.
        updateVoiceIcon();

        sdCardIcon = rootView.findViewById(R.id.iv_sdcard_export);
        editIcon = rootView.findViewById(R.id.iv_edit);
        editIcon.setOnClickListener(this);
        scanIcon = rootView.findViewById(R.id.iv_scan);
        scanIcon.setOnClickListener(this);
        uploadIcon = rootView.findViewById(R.id.iv_upload);
        uploadIcon.setOnClickListener(this);
        stopAllButton = rootView.findViewById(R.id.tv_stopall);
        stopAllButton.setOnClickListener(this);
        startAllButton = rootView.findViewById(R.id.tv_startall);
        startAllButton.setOnClickListener(this);
        scanButton = rootView.findViewById(R.id.tv_scan);
        scanButton.setOnClickListener(this);
        titleView = rootView.findViewById(R.id.tv_title);
        titleView.setText(title);
        divider = rootView.findViewById(R.id.devider);
        searchBox = rootView.findViewById(R.id.search_layout);
        searchBox.setOnClickListener(this);

        // Applies the stored mode now that every view it touches exists.
        setMode(mode);
        playPanel = new DocumentPlayPanel(getActivity(), 0);

        // Registered last; the matching unregister is in onDestroyView.
        RxBus.get().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isScanning = false;
    }

    public final void updateVoiceIcon() {
        // While speech is playing the animated icon replaces the static one, and it swaps back
        // when speech stops.
        if (TtsEngine.getInstance().speaking) {
            voiceIcon.setVisibility(View.GONE);
            voicePlayingIcon.setVisibility(View.VISIBLE);
        } else {
            voiceIcon.setVisibility(View.VISIBLE);
            voicePlayingIcon.setVisibility(View.GONE);
        }
    }

    @Subscribe(tags = {
            @Tag("DOCUMENT TTS PLAY STOP")
    }, thread = EventThread.MAIN_THREAD)
    public void updatePlayDocumentUI(Integer state) {
        updateVoiceIcon();
    }

    public void setShelfListener(ScanControls shelfListener) {
        // A null listener is ignored, keeping the existing one.
        if (shelfListener != null) {
            this.shelfListener = shelfListener;
        }
    }

    public void setMode(ShelfMode menuMode) {
        this.mode = menuMode;
        updateToolbarForMode();
    }

    public void setTitle(String title) {
        this.title = title;
        setTitleHtml(this.title);
    }

    public void setTitleHtml(String title) {
        if (titleView != null) {
            titleView.setText(Html.fromHtml(title));
        }
    }

    /**
     * Defaults are reset first, then each mode overrides them. For example, TYPE_UPLOAD shows the
     * upload, stop-all and start-all controls and keeps the title and divider. TYPE_SHELF swaps
     * the title for the search box and sets the bar's background colour. TYPE_SDCARD writes "SD卡"
     * into the title, and a later mode change keeps that text until setTitle runs again.
     */
    public final void updateToolbarForMode() {
        divider.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        searchBox.setVisibility(View.GONE);
        voiceContainer.setVisibility(View.GONE);
        if (mode == ShelfMode.TYPE_SHELF) {
            voiceContainer.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.VISIBLE);
            scanIcon.setVisibility(View.VISIBLE);
            uploadIcon.setVisibility(View.GONE);
            stopAllButton.setVisibility(View.GONE);
            startAllButton.setVisibility(View.GONE);
            scanButton.setText("扫描");
            scanButton.setVisibility(View.GONE);
            rootView.setBackgroundColor(Color.parseColor("#4AACC5"));
            divider.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            searchBox.setVisibility(View.VISIBLE);
        } else if (mode == ShelfMode.TYPE_UPLOAD) {
            editIcon.setVisibility(View.GONE);
            scanIcon.setVisibility(View.GONE);
            uploadIcon.setVisibility(View.VISIBLE);
            stopAllButton.setVisibility(View.VISIBLE);
            startAllButton.setVisibility(View.VISIBLE);
            scanButton.setText("扫描");
            scanButton.setVisibility(View.GONE);
        } else if (mode == ShelfMode.TYPE_EDIT) {
            editIcon.setVisibility(View.GONE);
            scanIcon.setVisibility(View.GONE);
            uploadIcon.setVisibility(View.GONE);
            stopAllButton.setVisibility(View.GONE);
            startAllButton.setVisibility(View.GONE);
            scanButton.setText("扫描");
            scanButton.setVisibility(View.GONE);
        } else if (mode == ShelfMode.TYPE_SDCARD) {
            editIcon.setVisibility(View.GONE);
            scanIcon.setVisibility(View.GONE);
            uploadIcon.setVisibility(View.VISIBLE);
            stopAllButton.setVisibility(View.GONE);
            startAllButton.setVisibility(View.GONE);
            scanButton.setText("扫描");
            scanButton.setVisibility(View.VISIBLE);
            titleView.setText("SD卡");
        }
    }
}
