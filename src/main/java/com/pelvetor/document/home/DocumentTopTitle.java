/*
 * Provides the custom title bar for the document and subscription tabs. It inflates its layout
 * into itself, wires its left button, search bar and play bar to one click handler, and forwards
 * each click to an OnDocumentTitleListener. Its left icon and search hint are picked once, at
 * construction, from VipConstants.vipAreaSource. The host must call updatePlayDocumentUI whenever
 * TTS playback starts or stops, because the bar reads the engine state only when asked.
 */
package com.pelvetor.document.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.ui.VoicePlayingIcon;

import util.AppContext;

import app.vip.VipConstants;

import app.statistics.AnalyticsEvents;

import app.statistics.BackStatisticsManager;

import app.stats.BehaviorEvent;

import app.tts2.TtsEngine;

public class DocumentTopTitle extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    private OnDocumentTitleListener listener;
    private ImageView ivLeftBtn, mIvDocumentPlay;
    private TextView tvSearchArea;
    private VoicePlayingIcon mVpiDocumentStop;

    public DocumentTopTitle(Context context) {
        super(context);
        init(context);
    }

    public DocumentTopTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater li = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views directly, so the
        // findViewById calls below search this bar.
        li.inflate(R.layout.document_home_top_title, this);

        RelativeLayout llSearchBar = (RelativeLayout) findViewById(R.id.document_home_top_title_search_bar);
        llSearchBar.setOnClickListener(this);
        findViewById(R.id.document_home_top_title_play_document_bar).setOnClickListener(this);
        ivLeftBtn = (ImageView) findViewById(R.id.docin_home_top_title_left_btn);
        mIvDocumentPlay = (ImageView) findViewById(R.id.document_home_iv_play_document);
        mVpiDocumentStop = (VoicePlayingIcon) findViewById(R.id.document_home_vpi_stop_document);
        tvSearchArea = (TextView) findViewById(R.id.document_top_title_search_txt);
        ivLeftBtn.setOnClickListener(this);

        // The back icon in the VIP area goes with the hosts closing the activity on a left click;
        // the scan icon goes with their opening the QR scanner.
        if (VipConstants.vipAreaSource.equals("FROM_PLUS_VIP_AREA")) {
            tvSearchArea.setText("在专区搜索免费文档");
            ivLeftBtn.setImageResource(R.drawable.btn_back);
        } else {
            tvSearchArea.setText(AppContext.getString(R.string.search_area_tip));
            ivLeftBtn.setImageResource(R.drawable.scan_icon);
        }
    }

    @Override
    public void onClick(final View view) {
        // Dispatches by view id. A listener must be set through setOnDocumentTitleListener before
        // any tap, which both host fragments do while building their views.
        int id = view.getId();
        if (id== R.id.docin_home_top_title_left_btn) {
            listener.onLeftClick();
        } else if (id== R.id.document_home_top_title_search_bar) {
            listener.onSearchClick();
        } else if (id== R.id.document_home_top_title_play_document_bar) {
            // The listener is notified before the play button analytics are sent.
            listener.onPlayDocumentClick();

            AnalyticsEvents.onEvent(AppContext.getContext(), "Y_Play_HomeTopBtn_Click",
                    "朗读-朗读按钮点击（书架、订阅、文档模块的顶部）");
            BackStatisticsManager.getInstance().sendStatistics("31", new BehaviorEvent());
        }

    }

    public void updatePlayDocumentUI() {
        // Exactly one of the play image and the animated playing icon is visible: the playing icon
        // while the engine is speaking, and the play image otherwise.
        if (TtsEngine.getInstance().speaking) {
            mIvDocumentPlay.setVisibility(View.GONE);
            mVpiDocumentStop.setVisibility(View.VISIBLE);
        } else {
            mIvDocumentPlay.setVisibility(View.VISIBLE);
            mVpiDocumentStop.setVisibility(View.GONE);
        }
    }

    public void setOnDocumentTitleListener(OnDocumentTitleListener listener) {
        this.listener = listener;
    }

    public interface OnDocumentTitleListener {
        void onLeftClick();

        void onSearchClick();

        void onPlayDocumentClick();
    }
}
