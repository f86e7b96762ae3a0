/*
 * Runs the audio playback screen for one album. It reads the album, track and shelf record ids
 * from the launching intent. It then either replays the current sound, jumps within the queue the
 * player already holds, or fetches a page of tracks. Player events are shown in the rotating
 * cover, seek bar, titles and previous/next buttons. Fetch callbacks post typed messages to
 * MyHandler, which applies each result on the activity's thread to either the play queue
 * (commonTrackList) or the chapter dialog list (commonTrackListForView). A SHOW_COUNTTIME message
 * that reposts itself every second drives the sleep timer label between onResume and onStop.
 */
package com.pelvetor.xmly.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.view.NormalProgressDialog1;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.cloud.account.CloudAccount;
import util.AppContext;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.xmly.view.CircleImageView;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.statistics.StatisticsLogger;
import com.pelvetor.xmly.ToolUtil;
import com.pelvetor.xmly.adapter.XMLYTrackAdapter;
import com.pelvetor.xmly.anim.XmlyAnimator;
import com.pelvetor.xmly.bean.XMLYTrackBean;
import com.pelvetor.xmly.business.XMLYUserOperation;
import com.pelvetor.xmly.core.XMLYCommonListGetter;
import com.pelvetor.xmly.core.XMLYPlayerInfoCallback;
import com.pelvetor.xmly.core.XMLYProfile;
import com.pelvetor.xmly.view.XmlyChapterListDialogManager;
import com.pelvetor.xmly.xmlycore.XiMaDataProvider;
import com.pelvetor.xmly.xmlycore.XiMaPlayerManager;
import com.pelvetor.xmly.xmlycore.XiMaPlayerStatusListenerImp;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @ClassName: XMLYTrackPlayingActivity
 * @Description: 喜马拉雅 播放页面
 */
public class XMLYTrackPlayingActivity extends BookshopBaseActivity implements View.OnClickListener, RefreshListView.RefreshListener {
    /**
     * Album being shown. It comes from the intent and can be replaced from play history, or from
     * the currently playing sound when a fetched list is empty. It is parsed with Long.valueOf
     * wherever it is compared or sent to a fetch.
     */
    private String albumId;
    /**
     * Holds -1 when no particular track was requested, and is overwritten on every sound switch.
     */
    private long trackId; // 当前节目id
    private ImageView iv_xmly_track_chapterlist, iv_xmly_track_pre, iv_xmly_track_pre_gray, iv_xmly_track_next,
            iv_xmly_track_next_gray;
    private TextView tv_current_duration, tv_xmly_track_count_time, tv_xmly_track_total_time, tv_xmly_novel_title, tv_xmly_trace_title;
    private XiMaDataProvider xmDataProvider;
    private XiMaPlayerManager playerManager;
    private XMLYTrackAdapter trackAdapter;
    /**
     * commonTrackList is the queue handed to the player. commonTrackListForView backs the chapter
     * dialog and is kept separate, so reordering or paging the dialog does not change what plays.
     */
    private CommonTrackList<Track> commonTrackList, commonTrackListForView;
    private Track currentSound;
    private Intent intent;
    private String orign;
    /**
     * Shelf record id from the intent. It stays -1 until known, and playFromHistory creates a
     * record when it is not positive.
     */
    private long dbStoreId = -1;
    LinearLayout orderAscView, orderDescView;
    private TextView chapterCountView;
    private RefreshListView chapterListView;
    private AlertDialog chapterListDialog;
    private NormalProgressDialog1 dialog;
    private boolean isShowNotifacation = true;
    /**
     * Message code for the sleep timer tick. It is the one code for which MyHandler does not close
     * the loading dialog.
     */
    private static final int SHOW_COUNTTIME = 0;
    /**
     * Cleared while the user drags the seek bar, so player progress callbacks do not move the
     * thumb under the finger.
     */
    private boolean isUpdateProgress = true;
    /**
     * Last position and duration reported by onPlayProgress. The seek bar label and timer mode 2
     * both use them.
     */
    private int currentProgress;
    private int totleProgress;
    /**
     * Sleep timer mode: 1 counts down to a stored close time, 2 counts the rest of the current
     * sound, and -1 or any other value shows the plain label.
     */
    private int timerMode = -1;
    /**
     * Sort order of the chapter list. isReorder marks a pending toggle, so the handler either
     * swaps the order buttons on success or undoes the flip on error.
     */
    private boolean isAsc = true;
    private boolean isReorder = false;
    /**
     * Last loaded page of the chapter list; onLoadMore asks for the next one. showChapterList
     * counts 50 tracks per page.
     */
    private int currentPage = 1;
    private ImageView setting_aboutus_return;
    private ImageView iv_xmly_track_on_playing, iv_xmly_track_ready_play;
    private SeekBar timeseekbar;
    private LinearLayout ll_setting_sleep_time;
    private CircleImageView bg_xmly_cover_circle;
    private ImageLoader imageLoader;
    /**
     * Request codes passed as `what` to the fetch methods. Each one maps to a result code below,
     * and MyHandler dispatches on those. PLAYERMANAGER results feed the play queue and LISTVIEW
     * results feed the chapter dialog.
     */
    public static final int GET_INIT_TRACK_LIST_PLAYERMANAGER = 1;
    public static final int GET_INIT_TRACK_LIST_LISTVIEW = 2;
    public static final int GET_MORE_TRACK_LIST_PLAYERMANAGER = 3;
    public static final int GET_MORE_TRACK_LIST_LISTVIEW = 4;
    public static final int GET_INIT_TRACK_LIST_PLAYERMANAGER_SUCCESS = 10;
    public static final int GET_INIT_TRACK_LIST_PLAYERMANAGER_ERROR = 11;
    public static final int GET_INIT_TRACK_LIST_LISTVIEW_SUCCESS = 12;
    public static final int GET_INIT_TRACK_LIST_LISTVIEW_ERROR = 13;
    public static final int GET_MORE_TRACK_LIST_PLAYERMANAGER_SUCCESS = 14;
    public static final int GET_MORE_TRACK_LIST_PLAYERMANAGER_ERROR = 15;
    public static final int GET_MORE_TRACK_LIST_LISTVIEW_SUCCESS = 16;
    public static final int GET_MORE_TRACK_LIST_LISTVIEW_ERROR = 17;
    /**
     * Posted when a fetch succeeds but returns no list object at all; the handler then shows a
     * toast and closes the screen.
     */
    public static final int GET_TRACK_LIST_NULL = 18;

    /**
     * Mirrors player events into the view. It is registered in initData and removed in onDestroy.
     */
    private XiMaPlayerStatusListenerImp playerStatusListener = new XiMaPlayerStatusListenerImp() {
        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            // Caches the new sound and its id so later clicks, the chapter dialog and history
            // lookups refer to it. Then the previous/next buttons are regrayed for the sound's
            // place in the queue.
            currentSound = playerManager.getCurrentSound();
            trackId = currentSound.getDataId();
            refreshSwitchBtn();
        }

        @Override
        public void onSoundPrepared() {
            // 从历史中获取上次播放记录
            if (isPlayFromHistory) {
                // The flag is cleared before seeking, so only the first prepare after a history
                // load jumps to the saved position; later tracks start from the beginning.
                isPlayFromHistory = false;
                playerManager.seekTo((int) historyCurrentTime);
            }
        }

        @Override
        public void onSoundPlayComplete() {
        }

        @Override
        public void onPlayStop() {
            // On stop, the cover stops rotating, the play button replaces the pause button and the
            // list loses its playing marker.
            xmlyAnimator.pauseAnimation();
            iv_xmly_track_on_playing.setVisibility(View.GONE);
            iv_xmly_track_ready_play.setVisibility(View.VISIBLE);
            if (trackAdapter != null) {
                trackAdapter.resetStatusPos();
                trackAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPlayStart() {
            // Title and cover may change with each new sound, so refreshTrackView runs on every
            // start.
            xmlyAnimator.resumeAnimation();
            refreshTrackView();
            iv_xmly_track_on_playing.setVisibility(View.VISIBLE);
            iv_xmly_track_ready_play.setVisibility(View.GONE);
            if (trackAdapter != null) {
                Track sound = playerManager.getCurrentSound();
                trackAdapter.setTargetSound(sound);
                trackAdapter.setPause(false);
                trackAdapter.notifyDataSetChanged();
            }
            // When XMLYProfile reports completion, the timer mode is dropped and the label goes
            // back to its default text.
            if (XMLYProfile.isComplete) {
                timerMode = -1;
                tv_xmly_track_count_time.setText("定时睡眠");
            }
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            XMLYTrackPlayingActivity.this.currentProgress = currPos;
            XMLYTrackPlayingActivity.this.totleProgress = duration;
            // Percent for the 0–100 seek bar. Example: currPos 30000 and duration 120000 give
            // 3000000 × 1.0 / 120000 = 25. Multiplying by 1.0 makes the division floating point
            // before the int cast truncates it.
            int progress = (int) (currPos * 100 * 1.0 / duration);
            // The values are stored above even during a drag, so timer mode 2 and the drag label
            // stay current.
            if (isUpdateProgress) {
                timeseekbar.setProgress(progress);
                tv_current_duration.setText(ToolUtil.formatTime(currPos));
                tv_xmly_track_total_time.setText(ToolUtil.formatTime(duration));
            }

        }

        @Override
        public void onPlayPause() {
            xmlyAnimator.pauseAnimation();
            iv_xmly_track_on_playing.setVisibility(View.GONE);
            iv_xmly_track_ready_play.setVisibility(View.VISIBLE);
            if (trackAdapter != null) {
                Track sound = playerManager.getCurrentSound();
                trackAdapter.setTargetSound(sound);
                trackAdapter.setPause(true);
                trackAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean onError(XmPlayerException e) {
            // Errors are shown like a pause. The sound may be null here, so the adapter's target
            // is only updated when there is one.
            xmlyAnimator.pauseAnimation();
            iv_xmly_track_on_playing.setVisibility(View.GONE);
            iv_xmly_track_ready_play.setVisibility(View.VISIBLE);
            if (trackAdapter != null) {
                Track sound = playerManager.getCurrentSound();
                if (sound != null) {
                    trackAdapter.setTargetSound(sound);
                }
                trackAdapter.setPause(true);
                trackAdapter.notifyDataSetChanged();
            }
            return false;
        }

        @Override
        public void onBufferProgress(int progress) {
            // Buffered amount is drawn as secondary progress and is frozen during a drag like the
            // main progress.
            if (isUpdateProgress) {
                timeseekbar.setSecondaryProgress(progress);
            }
        }

    };
    /**
     * Queued messages reach the activity only through this handler's weak reference.
     */
    private final MyHandler xmlyHandler = new MyHandler(this);
    private XmlyAnimator xmlyAnimator;
    private XMLYTrackBean trackBean;
    /**
     * Saved position and total time from play history. The position is applied once in
     * onSoundPrepared.
     */
    private long historyCurrentTime;
    private long historyTotleTime;
    private boolean isPlayFromHistory = false; // 用来控制是否从历史记录中获取的上次播放位置，初始值为false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Both lists must exist before initData may replace commonTrackList.
        // initView creates the views and xmlyAnimator that initData uses. initChapterDialog needs
        // the playerManager fetched in initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xmly_playing);
        commonTrackList = CommonTrackList.newInstance();
        commonTrackListForView = CommonTrackList.newInstance();
        initView();
        initData();
        initChapterDialog();
        playerManager.hasPlayStatusListener();
    }

    /**
     * @Title: initView
     * @Description: 初始化View
     */
    private void initView() {
        setting_aboutus_return = (ImageView) findViewById(R.id.setting_aboutus_return);
        timeseekbar = (SeekBar) findViewById(R.id.sb_xmly_track_player_timeseekbar);
        // The seek bar works in percent; onPlayProgress and onProgressChanged both rely on a max
        // of 100.
        timeseekbar.setMax(100);
        tv_current_duration = (TextView) findViewById(R.id.tv_xmly_track_current_duration);
        tv_xmly_track_total_time = (TextView) findViewById(R.id.tv_xmly_track_total_time);
        iv_xmly_track_chapterlist = (ImageView) findViewById(R.id.iv_xmly_track_chapterlist);
        iv_xmly_track_pre = (ImageView) findViewById(R.id.iv_xmly_track_pre);
        iv_xmly_track_pre_gray = (ImageView) findViewById(R.id.iv_xmly_track_pre_gray);
        iv_xmly_track_next = (ImageView) findViewById(R.id.iv_xmly_track_next);
        iv_xmly_track_next_gray = (ImageView) findViewById(R.id.iv_xmly_track_next_gray);
        ll_setting_sleep_time = (LinearLayout) findViewById(R.id.ll_setting_sleep_time);
        tv_xmly_track_count_time = (TextView) findViewById(R.id.tv_xmly_track_count_time);
        tv_xmly_novel_title = (TextView) findViewById(R.id.tv_xmly_novel_title);
        tv_xmly_trace_title = (TextView) findViewById(R.id.tv_xmly_trace_title);
        bg_xmly_cover_circle = (CircleImageView) findViewById(R.id.bg_xmly_cover_circle);
        bg_xmly_cover_circle.setBorderWidth(5);
        bg_xmly_cover_circle.setBorderColor(0xff888888);
        iv_xmly_track_on_playing = (ImageView) findViewById(R.id.iv_xmly_track_on_playing);
        iv_xmly_track_ready_play = (ImageView) findViewById(R.id.iv_xmly_track_ready_play);
        // 设置监听器
        setting_aboutus_return.setOnClickListener(this);
        iv_xmly_track_chapterlist.setOnClickListener(this);
        iv_xmly_track_pre.setOnClickListener(this);
        iv_xmly_track_next.setOnClickListener(this);
        iv_xmly_track_on_playing.setOnClickListener(this);
        iv_xmly_track_ready_play.setOnClickListener(this);
        ll_setting_sleep_time.setOnClickListener(this);
        // Starting a drag freezes progress updates and ending it resumes them. Each user change
        // seeks at once by percentage.
        timeseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            @Instrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                VdsAgent.onStopTrackingTouch(this, seekBar);
                isUpdateProgress = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUpdateProgress = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // A stopped player is not seeked; the thumb is pushed to the end instead.
                    if (playerManager.isStop()) {
                        seekBar.setProgress(100);
                        return;
                    }
                    // Example: progress 40 of max 100 seeks to 0.4 of the sound.
                    playerManager.seekToByPercent((float) (progress * 1.0 / seekBar.getMax()));
                }
                // The label follows the thumb: progress 40 with totleProgress 200000 passes 80000
                // to formatTime. This also runs for changes made by code, not only by the user.
                tv_current_duration.setText(ToolUtil.formatTime((long) (progress / 100f * totleProgress)));
            }
        });
        // Cover rotation animator. It is started in initData if a sound is already playing, paused
        // and resumed by the listener, and cancelled in onDestroy.
        xmlyAnimator = new XmlyAnimator();
        xmlyAnimator.addAnimationToView(bg_xmly_cover_circle);
    }

    /**
     * @Title: initData
     * @Description: 初始化数据
     */
    private void initData() {
        imageLoader = ImageLoader.getInstance();
        intent = getIntent();
        orign = intent.getStringExtra("origin");
        albumId = intent.getStringExtra("albumId");
        // -1 when the caller named no track; playDifferentAlbum then falls back to play history.
        trackId = intent.getLongExtra("trackId", -1);
        dbStoreId = intent.getLongExtra("dbStoreId", -1);
        playerManager = XiMaPlayerManager.getInstance();
        currentSound = playerManager.getCurrentSound();
        xmDataProvider = XiMaDataProvider.getInstance();
        // Registered before any play call below, so callbacks caused by those calls reach this
        // screen.
        playerManager.addPlayStatusListener(playerStatusListener);
        // 初始化view上的播放状态
        if (playerManager.isPlaying()) {
            Logger.debug("wyj", "startAnimation");
            // Started only if a sound is already playing; otherwise later playback events drive
            // the animation through the listener.
            xmlyAnimator.startAnimation();
            iv_xmly_track_on_playing.setVisibility(View.VISIBLE);
            iv_xmly_track_ready_play.setVisibility(View.GONE);
        }
        // 初始化书籍列表信息
        if (currentSound != null) {
            // Shows the titles and cover of the sound that is already loaded, before any new data
            // arrives.
            refreshTrackView();
            refreshSwitchBtn();
        }
        // 如果当前有节目
        if (currentSound != null) {
            // 如果播放专辑与传入的albumId不同
            if (currentSound.getAlbum().getAlbumId() != Long.valueOf(albumId)) {
                // For a different album, either play history or a fresh page replaces the queue.
                playDifferentAlbum(albumId, trackId);
            } // 如果播放专辑相同而播放Track不同
            else if (currentSound.getDataId() != trackId && trackId != -1) {
                // 判断当前播放列表有没有当前要播放的track
                boolean hasTrack = false;
                // Only the queue the player already holds is searched; if the track is there, no
                // fetch is needed.
                List<Track> playList = playerManager.getPlayList();
                for (Track track : playList) {
                    if (track.getDataId() == trackId) {
                        hasTrack = true;
                        break;
                    }
                }
                if (hasTrack) {
                    commonTrackList = playerManager.getCommonTrackList();
                    playerManager.playTrackById(trackId);
                } else {
                    // For a track outside the loaded queue, the page containing it is fetched. The
                    // literal 1 equals GET_INIT_TRACK_LIST_PLAYERMANAGER, so the result replaces
                    // the queue and plays.
                    getInitTrackData(Long.valueOf(albumId), trackId, true, 1);
                }
            } // 播放同一首歌
            else {
                // Covers the same album and same track, or no track requested. The current sound
                // is replayed and the player's queue becomes this screen's queue.
                playerManager.play(currentSound);
                trackId = currentSound.getDataId();
                commonTrackList = playerManager.getCommonTrackList();
            }
        } // 如果现在没有节目
        else {
            playDifferentAlbum(albumId, trackId);
        }
        // Runs on every open, whichever branch above was taken.
        updateXmlyBookRecentOpenTime();
    }

    // 刷新书架中该专辑的最近打开时间
    private void updateXmlyBookRecentOpenTime() {
        // The user id stays "-1" unless the session refresh succeeds, in which case it comes from
        // the account's level field.
        CloudAccount cloudAccount = new CloudAccount(AppContext.getAppContext());
        String userId = "-1";
        if (cloudAccount.refreshSession()) {
            userId = cloudAccount.level;
        }
        BookMetaInfo bookMetaInfoTemp = ShelfDatabase.getInstance().getBookByXmlyId(
                albumId,
                userId);

        // A record counts only when its coverPath equals the album id, the same test getShelfState
        // applies.
        if (bookMetaInfoTemp != null && albumId.equals(bookMetaInfoTemp.coverPath)) {
            ShelfDatabase.getInstance().updateLastOpenTime(System.currentTimeMillis(), bookMetaInfoTemp.getBookId());
        }
    }

    private void playDifferentAlbum(String playAlbumId, long playTrackId) {
        // 如果Track为-1,则查询历史记录表
        if (playTrackId == -1) {
            // playFromHistory starts its own fetch when it finds a record. Only when it returns
            // false is page 1 of the album fetched in ascending order.
            isPlayFromHistory = playFromHistory();
            if (!isPlayFromHistory) {
                getTrackData(playAlbumId, 1, true, GET_INIT_TRACK_LIST_PLAYERMANAGER);
            }
        } // 如果不为-1,则播放指定Track
        else {
            // For an explicit track, the page around it is fetched so playback can start on that
            // track.
            getInitTrackData(Long.valueOf(playAlbumId), playTrackId, true, GET_INIT_TRACK_LIST_PLAYERMANAGER);
        }
    }

    /**
     * Builds the chapter list dialog once and wires its list, order toggles and paging to
     * commonTrackListForView through trackAdapter. notifyDataSetChanged follows each change to
     * that list.
     */
    private void initChapterDialog() {
        XmlyChapterListDialogManager dialogManager = new XmlyChapterListDialogManager();
        chapterListDialog = dialogManager.getDialog(this);
        chapterListDialog.setCanceledOnTouchOutside(true);
        chapterCountView = dialogManager.getChapterCountView();
        orderAscView = dialogManager.getOrderAscView();
        orderDescView = dialogManager.getOrderDescView();
        chapterListView = dialogManager.getChapterListView();

        // 设置章节目录页点击事件监听器
        chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                StatisticsLogger.logEventWithLabel(XMLYTrackPlayingActivity.this, "S_XMLY_Select_Chapter_InPlayer", "声-播放器中选择章节点击");
                // List positions include header views, so the header count is subtracted to index
                // commonTrackListForView.
                int pos = position - chapterListView.getHeaderViewsCount();
                Track ts = commonTrackListForView.getTracks().get(pos);
                // A track already in the play queue is played directly. Otherwise trackId is set
                // and the page containing the track is fetched in ascending order to become the
                // new queue, starting on that track.
                if (commonTrackList.getTracks().contains(ts)) {
                    playerManager.play(ts);
                } else {
                    trackId = ts.getDataId();
                    getInitTrackData(Long.valueOf(albumId), ts.getDataId(), true, GET_INIT_TRACK_LIST_PLAYERMANAGER);
                }
            }

        });

        // Set before any data arrives; later results rewrite this count.
        chapterCountView.setText("共" + commonTrackListForView.getTotalCount() + "集");

        orderAscView.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The order is flipped first, then the page around trackId is reloaded in that
                // order. The handler commits the change with refreshOrderView or flips it back on
                // error.
                isAsc = !isAsc;
                isReorder = true;
                getInitTrackData(Long.valueOf(albumId), trackId, isAsc, GET_INIT_TRACK_LIST_LISTVIEW);
            }
        });

        orderDescView.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Same toggle as the ascending button; only one of the two is visible at a time.
                isAsc = !isAsc;
                isReorder = true;
                getInitTrackData(Long.valueOf(albumId), trackId, isAsc, GET_INIT_TRACK_LIST_LISTVIEW);
            }
        });

        // Pull-load stays off until a page result shows that more pages remain.
        chapterListView.setPullRefreshEnable(false);
        chapterListView.setPullLoadEnable(false);
        chapterListView.setRefreshListViewListener(this);

        trackAdapter = new XMLYTrackAdapter(this, commonTrackListForView.getTracks());
        // If playback is already running, the list marks the current sound as playing from the
        // start.
        if (playerManager.isPlaying()) {
            trackAdapter.setTargetSound(playerManager.getCurrentSound());
            trackAdapter.setPause(false);
        }
        chapterListView.setAdapter(trackAdapter);
    }

    private void refreshTrackView() {
        // Titles are replaced only when non-empty, so an earlier title stays otherwise.
        if (!TextUtils.isEmpty(currentSound.getAlbum().getAlbumTitle())) {
            tv_xmly_novel_title.setText(currentSound.getAlbum().getAlbumTitle());
        }
        if (!TextUtils.isEmpty(currentSound.getTrackTitle())) {
            tv_xmly_trace_title.setText(currentSound.getTrackTitle());
        }
        // The cover is drawn only when the sound belongs to this screen's album. Preference order:
        // the track's large cover, then the album's, then the bundled placeholder.
        if (currentSound != null && currentSound.getAlbum().getAlbumId() == Long.valueOf(albumId)) {
            String coverUrl = currentSound.getCoverUrlLarge();
            if (TextUtils.isEmpty(coverUrl)) {
                coverUrl = currentSound.getAlbum().getCoverUrlLarge();
                if (TextUtils.isEmpty(coverUrl)) {
                    bg_xmly_cover_circle.setImageResource(R.drawable.bs_xmly_playing_circle);
                    return;
                }
            }
            // The view's tag holds the URL of the last bitmap loaded, so the same URL is not
            // reloaded on each play start.
            if (coverUrl.equals(bg_xmly_cover_circle.getTag())) {
                Logger.debug("wyj", "tag:" + bg_xmly_cover_circle.getTag() + ", coverUrl:" + coverUrl);
            } else {
                imageLoader.displayImage(coverUrl, bg_xmly_cover_circle, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // 先加载默认图片
                        bg_xmly_cover_circle.setImageResource(R.drawable.bs_xmly_playing_circle);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Clearing the tag on failure or cancel lets the next refresh retry the
                        // same URL.
                        bg_xmly_cover_circle.setTag("");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        bg_xmly_cover_circle.setImageBitmap(loadedImage);
                        bg_xmly_cover_circle.setTag(imageUri);
                        Logger.debug("wyj", "setTag:" + imageUri);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        bg_xmly_cover_circle.setTag("");
                    }
                });
            }
        }
    }

    /**
     * @Title: refreshSwitchBtn
     * @Description: 刷新切换节目按钮变灰
     */
    public void refreshSwitchBtn() {
        // Each pair shows exactly one of the active and gray buttons, based on whether the queue
        // has a sound before or after the current one.
        if (playerManager.hasPreSound()) {
            iv_xmly_track_pre.setVisibility(View.VISIBLE);
            iv_xmly_track_pre_gray.setVisibility(View.GONE);

        } else {
            iv_xmly_track_pre.setVisibility(View.GONE);
            iv_xmly_track_pre_gray.setVisibility(View.VISIBLE);
        }
        if (playerManager.hasNextSound()) {
            iv_xmly_track_next.setVisibility(View.VISIBLE);
            iv_xmly_track_next_gray.setVisibility(View.GONE);

        } else {
            iv_xmly_track_next.setVisibility(View.GONE);
            iv_xmly_track_next_gray.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the timer mode each time the screen returns, for example after
        // XMLYSetSleepActivity. It then restarts the tick that onStop or setSleepTime removed.
        timerMode = XMLYProfile.getInstance().getSettingMode(this.getApplicationContext());
        showCountTime();
    }

    private void showCountTime() {
        // Example for mode 1: a close time 65000 ahead of now passes 65000 to formatTime and ticks
        // again in one second. Example for mode 2: duration 300000 at position 290000 shows 10000.
        long remainTime = -1;
        if (timerMode == 1) {
            long closeTime = XMLYProfile.getInstance().getPlayerCloseTime(this.getApplicationContext());
            long currentTime = System.currentTimeMillis();
            remainTime = closeTime - currentTime;
        } else if (timerMode == 2) {
            remainTime = totleProgress - currentProgress;
        }
        // Any non-negative remainder reposts the tick one second later; a negative one ends the
        // loop.
        if (remainTime >= 0) {
            // Under one second the label resets. The mode is dropped only once progress has been
            // reported, so mode 2 before the first progress callback (both values 0) keeps
            // ticking.
            if (remainTime < 1000) {
                tv_xmly_track_count_time.setText("定时睡眠");
                if (totleProgress != 0 || currentProgress != 0) {
                    timerMode = -1;
                }
            } else {
                tv_xmly_track_count_time.setText(ToolUtil.formatTime(remainTime));
            }

            Message msg = Message.obtain();
            msg.what = SHOW_COUNTTIME;
            xmlyHandler.sendMessageDelayed(msg, 1000);
        } else {
            tv_xmly_track_count_time.setText("定时睡眠");
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Previous, play and next first check the network and stop with a toast when it is
        // unavailable; pause needs no check.
        switch (v.getId()) {
            case R.id.setting_aboutus_return:// 返回按钮
                this.finishCurrentActivity();
                break;
            case R.id.iv_xmly_track_chapterlist:// 章节按钮
                showChapterList();
                break;
            case R.id.iv_xmly_track_pre:// 上一首
                if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
                    ToastUtils2.showToast(DocinApplication.getInstance().getApplicationContext(),
                            "网络连接错误，请检查网络");
                    return;
                }
                // Guarded by the same test refreshSwitchBtn uses, so a press at the start of the
                // queue does nothing.
                if (playerManager.hasPreSound()) {
                    playerManager.playPre();
                }
                break;
            case R.id.iv_xmly_track_on_playing: // 正在播放按钮
                playerManager.pause();
                xmlyAnimator.pauseAnimation();
                break;
            case R.id.iv_xmly_track_ready_play: // 播放按钮
                if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
                    ToastUtils2.showToast(DocinApplication.getInstance().getApplicationContext(),
                            "网络连接错误，请检查网络");
                    return;
                }
                StatisticsLogger.logEventWithLabel(this, "S_XMLY_Click_Playbtn", "声-播放按钮点击");
                // A stopped player is restarted with currentSound; otherwise play() is called
                // without a track.
                if (playerManager.isStop()) {
                    playerManager.play(currentSound);
                } else {
                    playerManager.play();
                }
                break;
            case R.id.iv_xmly_track_next: // 下一首
                if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
                    ToastUtils2.showToast(DocinApplication.getInstance().getApplicationContext(),
                            "网络连接错误，请检查网络");
                    return;
                }
                if (playerManager.hasNextSound()) {
                    playerManager.playNext();
                }
                break;
            case R.id.ll_setting_sleep_time: // 定时睡眠按钮
                StatisticsLogger.logEventWithLabel(this, "S_XMLY_Click_SetSleep", "声-定时睡眠点击");
                setSleepTime();
                break;
            default:
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same shelf check as the return button. Other keys return false
        // without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finishCurrentActivity();
            return true;
        } else {
            return false;
        }
    }

    private void finishCurrentActivity() {
        // Prompts only when the album is not on the shelf and a sound exists; the dialog's buttons
        // call finish.
        boolean onShelf = this.getShelfState();
        if (!onShelf) {
            // 如果播放过，则弹出对话框加入书架
            if (currentSound != null) {
                showDialogToAddShelf();
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    private void setSleepTime() {
        // Pending ticks are removed so the label stops counting under the old settings; onResume
        // restarts it with the new mode.
        this.startActivityForResult(new Intent(this, XMLYSetSleepActivity.class), 0);
        xmlyHandler.removeCallbacksAndMessages(null);
    }

    /**
     * @Title: showChapterList
     * @Description: 显示章节列表
     */
    private void showChapterList() {
        if (!(chapterListDialog instanceof AlertDialog)) {
            chapterListDialog.show();
        } else {
            VdsAgent.showDialog(chapterListDialog);
        }
        // The dialog is already open at this point. With an empty queue or no current sound, it
        // keeps what it had and a toast is shown.
        if (commonTrackList.getTracks().size() == 0 || playerManager.getCurrentSound() == null) {
            ToastUtils2.showToast(this, "网络较慢，请稍后再试");
            return;
        }
        // The first open fills the view list from the play queue instead of fetching.
        if (commonTrackListForView.getTracks().size() == 0) {
            this.commonTrackListForView.updateCommonTrackList(commonTrackList);
            trackAdapter.notifyDataSetChanged();
            // 每页50条
            currentPage = commonTrackListForView.getTracks().size() % 50 == 0 ? commonTrackListForView
                    .getTracks().size() / 50 : commonTrackListForView.getTracks().size()
                    / 50 + 1;
            // The currentPage above is the ceiling of size/50. For 120 tracks, 120 % 50 = 20,
            // giving 120/50 + 1 = 3; 100 tracks give 2. Reaching playerManager.totlePage, stored
            // by the handler at the last queue load, disables pull-load.
            if (currentPage == playerManager.totlePage) {
                chapterListView.setPullLoadEnable(false);
                ToastUtils2.showToastWithDuration(this, "加载完毕", 0);
            } else {
                chapterListView.setPullLoadEnable(true);
            }
            chapterCountView.setText("共" + playerManager.totleCount + "集");
            trackAdapter.notifyDataSetChanged();
        }
        // If the current sound is in the view list, the list scrolls to the entry matching
        // trackId. Otherwise the page around the current sound is loaded in the current order.
        int pos = 0;
        if (commonTrackListForView.getTracks().contains(currentSound)) {
            for (pos = 0; pos < commonTrackListForView.getTracks().size(); pos++) {
                if (commonTrackListForView.getTracks().get(pos).getDataId() == trackId) {
                    break;
                }
            }
            if (pos < commonTrackListForView.getTracks().size()) {
                chapterListView.setSelection(pos - chapterListView.getHeaderViewsCount());
            }
        } else {
            getInitTrackData(Long.valueOf(albumId), currentSound.getDataId(), isAsc, GET_INIT_TRACK_LIST_LISTVIEW);
        }
        tv_xmly_trace_title.requestFocus();
    }

    /**
     * Fetches the album page that contains trackerId and posts it to MyHandler, which also closes
     * the loading dialog shown here. arg1 carries the page number, or 0 for an empty list. Every
     * request other than GET_INIT_TRACK_LIST_PLAYERMANAGER maps to the LISTVIEW result codes, and
     * a missing list posts GET_TRACK_LIST_NULL.
     */
    private void getInitTrackData(long albumerId, long trackerId, final boolean isAscending, final int what) {
        Logger.debug("wyj", "getInitTrackData: albumId:" + albumerId + ", trackId:" + trackerId + ", isAsc:" + isAscending);
        showDialog();
        XMLYCommonListGetter getter = new XMLYCommonListGetter();
        // The album id is sent as a string and the track id is narrowed to int, as getCommonList
        // takes them.
        getter.getCommonList(albumerId + "", (int) trackerId, isAscending, new XMLYCommonListGetter.XMLYCommonListGetterCallback() {

            @Override
            public void getSuccess(CommonTrackList<Track> commonTrackList, int pageNo, int pageSize, String allTracks) {
                Message msg = xmlyHandler.obtainMessage();
                if (commonTrackList != null && commonTrackList.getTracks() != null) {
                    if (commonTrackList.getTracks().size() == 0) {
                        msg.arg1 = 0;
                    } else {
                        msg.arg1 = pageNo;
                    }
                    msg.what = what == GET_INIT_TRACK_LIST_PLAYERMANAGER ? GET_INIT_TRACK_LIST_PLAYERMANAGER_SUCCESS
                            : GET_INIT_TRACK_LIST_LISTVIEW_SUCCESS;
                    msg.obj = commonTrackList;
                    xmlyHandler.sendMessage(msg);
                } else {
                    msg.what = GET_TRACK_LIST_NULL;
                    xmlyHandler.sendMessage(msg);
                }

            }

            @Override
            public void getFailed(String errorMessage) {
                Message msg = xmlyHandler.obtainMessage();
                msg.what = what == GET_INIT_TRACK_LIST_PLAYERMANAGER ? GET_INIT_TRACK_LIST_PLAYERMANAGER_ERROR
                        : GET_INIT_TRACK_LIST_LISTVIEW_ERROR;
                msg.obj = errorMessage;
                xmlyHandler.sendMessage(msg);

            }

        });
    }

    /**
     * Fetches one numbered page of the album in "asc" or "desc" order through XiMaDataProvider.
     * The result is posted like getInitTrackData's, with arg1 set to the list's current page or 0
     * when empty. The three request codes handled map one to one to their INIT_PLAYERMANAGER,
     * MORE_PLAYERMANAGER and MORE_LISTVIEW results.
     */
    private void getTrackData(String albumerId, int pageNo, final boolean isAscending, final int what) {
        showDialog();
        xmDataProvider.getTracks(albumerId + "", isAscending ? "asc" : "desc", pageNo + "", new XMLYPlayerInfoCallback<TrackList>() {

            @Override
            public void onError(int error, String failMessage) {
                Message msg = Message.obtain();
                msg.obj = failMessage;
                if (what == GET_INIT_TRACK_LIST_PLAYERMANAGER) {
                    msg.what = GET_INIT_TRACK_LIST_PLAYERMANAGER_ERROR;
                } else if (what == GET_MORE_TRACK_LIST_PLAYERMANAGER) {
                    msg.what = GET_MORE_TRACK_LIST_PLAYERMANAGER_ERROR;
                } else if (what == GET_MORE_TRACK_LIST_LISTVIEW) {
                    msg.what = GET_MORE_TRACK_LIST_LISTVIEW_ERROR;
                }
                xmlyHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(TrackList object) {
                Message msg = Message.obtain();
                if (object != null && object.getTracks() != null) {
                    if (object.getTracks().size() == 0) {
                        msg.arg1 = 0;
                    } else {
                        msg.arg1 = object.getCurrentPage();
                    }
                    msg.obj = object;
                    if (what == GET_INIT_TRACK_LIST_PLAYERMANAGER) {
                        msg.what = GET_INIT_TRACK_LIST_PLAYERMANAGER_SUCCESS;
                    } else if (what == GET_MORE_TRACK_LIST_PLAYERMANAGER) {
                        msg.what = GET_MORE_TRACK_LIST_PLAYERMANAGER_SUCCESS;
                    } else if (what == GET_MORE_TRACK_LIST_LISTVIEW) {
                        msg.what = GET_MORE_TRACK_LIST_LISTVIEW_SUCCESS;
                    }
                    xmlyHandler.sendMessage(msg);
                } else {
                    msg.what = GET_TRACK_LIST_NULL;
                    xmlyHandler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Shows the button for the current order. It is called only after a reorder fetch succeeds, so
     * a failed toggle keeps the old button.
     */
    private void refreshOrderView() {
        if (isAsc) {
            orderAscView.setVisibility(View.VISIBLE);
            orderDescView.setVisibility(View.GONE);
        } else {
            orderAscView.setVisibility(View.GONE);
            orderDescView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call creates a new dialog and overwrites the field; closeDialog dismisses only the one
     * held there.
     */
    public void showDialog() {
        dialog = new NormalProgressDialog1(this, "正在加载");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showToastWithoutNet() {
        ToastUtils2.showToast(DocinApplication.getInstance().getApplicationContext(), "请检查网络");
    }

    private void getBookId() {
        if (TextUtils.isEmpty(albumId)) {
            return;
        }
    }

    /**
     * Returns true when a history record was found and a fetch for its track was started. False
     * tells playDifferentAlbum to load page 1 instead. Without a positive dbStoreId, a shelf
     * record is created with an empty title and cover and local flag "0", to get an id for the
     * history lookup.
     */
    private boolean playFromHistory() {
        Logger.logBoolean(dbStoreId > 0);
        Logger.debug("wyj", "dbStoreId:" + dbStoreId);
        dbStoreId = dbStoreId > 0 ? dbStoreId : XMLYUserOperation.getInstance().addToBookShelf(albumId, "", "", 0, "0");
        trackBean = XMLYUserOperation.getInstance().readPlayHistory(dbStoreId);
        if (trackBean != null) {
            historyCurrentTime = trackBean.getCurrentTime();
            historyTotleTime = trackBean.getTotalTime();
            // History overrides both ids, so the fetch and later comparisons use the saved album
            // and track. The saved position waits for onSoundPrepared.
            trackId = Long.valueOf(trackBean.getTrackId());
            albumId = trackBean.getAlbumId();
            Logger.debug("wyj", "readFromHistory:"
                    + "historyCurrentTime:" + historyCurrentTime + ", trackName:" + trackBean.getTrackTitle());
            getInitTrackData(Long.valueOf(albumId), trackId, true, GET_INIT_TRACK_LIST_PLAYERMANAGER);
        } else {
            return false;
        }
        return true;
    }

    private void showDialogToAddShelf() {
        DialogUtils.DialogButtonListener listener = new DialogUtils.DialogButtonListener() {

            @Override
            public void onOKBtn(Dialog dialog) {
                StatisticsLogger.logEventWithLabel(XMLYTrackPlayingActivity.this, "S_XMLY_Return_AddToShelf", "声-返回加入书架点击");
                addToBookShelf("1"); // 调用将书籍加入数据库
                dialog.dismiss();
                finish();
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        };
        Dialog dialog = DialogUtils.showTwoButtonDialog(listener, this, "温馨提示", getStringForXML(R.string.xmly_add_to_shelf),
                getStringForXML(R.string.xmly_ok), getStringForXML(R.string.xmly_cancel));
        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }

    }

    /**
     * 将书籍加入书架
     */
    private void addToBookShelf(String local) {
        // Skipped without an album id. Title and cover come from currentSound, which
        // finishCurrentActivity has checked for null, and the episode count comes from the play
        // queue.
        if (TextUtils.isEmpty(albumId)) {
            return;
        }
        dbStoreId = XMLYUserOperation.getInstance().addToBookShelf(albumId, currentSound.getAlbum().getAlbumTitle(),
                currentSound.getCoverUrlLarge(), commonTrackList.getTotalCount(), local);
        Logger.logBoolean(dbStoreId > 0);
    }

    /**
     * Strings are resolved through the application context returned by
     * DocinApplication.getContext.
     */
    private String getStringForXML(int resId) {
        return DocinApplication.getContext().getString(resId);
    }

    /**
     * Applies every result code posted by the fetch callbacks, plus the timer tick, on the thread
     * the handler was created on.
     */
    static class MyHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final XMLYTrackPlayingActivity theActivity = (XMLYTrackPlayingActivity) mActivityReference.get();
            // 除计时消息外都关闭加载框
            if (theActivity != null && msg.what != SHOW_COUNTTIME) {
                theActivity.closeDialog();
            }
            // Messages that arrive after the activity is collected are ignored.
            if (theActivity == null) {
                return; // activity被回收,activity销毁
            }
            switch (msg.what) {
                case GET_INIT_TRACK_LIST_PLAYERMANAGER_SUCCESS:
                    // arg1 0 means an empty list. The player keeps what it has, and if a sound is
                    // loaded, this screen switches to that sound's album and queue.
                    if (msg.arg1 == 0) {
                        ToastUtils2.showToastWithDuration(DocinApplication.getContext(), "该专辑没有可以播放的选集", 0);
                        Track s = theActivity.playerManager.getCurrentSound();
                        if (s != null) {
                            theActivity.albumId = s.getAlbum().getAlbumId() + "";
                            theActivity.trackId = s.getDataId();
                            theActivity.commonTrackList = theActivity.playerManager.getCommonTrackList();
                            theActivity.refreshTrackView();
                        }
                        break;
                    }
                    CommonTrackList trackBean = (CommonTrackList) msg.obj;
                    // The queue content is replaced, not appended. The totals are stored on
                    // playerManager, where showChapterList reads totlePage.
                    theActivity.commonTrackList.getTracks().clear();
                    theActivity.commonTrackList.updateCommonTrackList(trackBean);

                    theActivity.playerManager.totleCount = theActivity.commonTrackList.getTotalCount();
                    theActivity.playerManager.totlePage = theActivity.commonTrackList.getTotalPage();

                    // With no track requested, playback starts at position 0; otherwise it starts
                    // on trackId.
                    if (theActivity.trackId == -1) {
                        theActivity.playerManager.playList((CommonTrackList) theActivity.commonTrackList, 0);
                    } else {
                        theActivity.playerManager.playList(theActivity.commonTrackList, theActivity.trackId);
                    }
                    break;
                case GET_INIT_TRACK_LIST_PLAYERMANAGER_ERROR:
                case GET_MORE_TRACK_LIST_PLAYERMANAGER_ERROR:
                    Logger.debug("wyj", "error:" + msg.obj);
                    ToastUtils2.showToastWithDuration(theActivity, "加载播放列表失败", 0);
                    break;
                case GET_INIT_TRACK_LIST_LISTVIEW_SUCCESS:
                    // An empty result leaves the dialog list as it was.
                    if (msg.arg1 == 0) {
                        ToastUtils2.showToastWithDuration(DocinApplication.getContext(), "获取播放列表为空", 0);
                        break;
                    }
                    CommonTrackList trackBeanList = (CommonTrackList) msg.obj;
                    // The page replaces the view list and arg1 becomes the current page. On the
                    // last page arg1 equals the total page count, which disables pull-load.
                    theActivity.commonTrackListForView.getTracks().clear();
                    theActivity.commonTrackListForView.updateCommonTrackList(trackBeanList);
                    theActivity.currentPage = msg.arg1;
                    if (msg.arg1 == theActivity.commonTrackListForView.getTotalPage()) {
                        theActivity.chapterListView.setPullLoadEnable(false);
                        ToastUtils2.showToastWithDuration(theActivity, "加载完毕", 0);
                    } else {
                        theActivity.chapterListView.setPullLoadEnable(true);
                    }
                    if (theActivity.isReorder) {
                        theActivity.isReorder = false;
                        theActivity.refreshOrderView();
                    }
                    theActivity.chapterCountView.setText("共" + theActivity.commonTrackListForView.getTotalCount() + "集");
                    theActivity.trackAdapter.notifyDataSetChanged();
                    // 定位到指定的Track位置
                    int pos = 0;
                    for (pos = 0; pos < theActivity.commonTrackListForView.getTracks().size(); pos++) {
                        if (theActivity.commonTrackListForView.getTracks().get(pos).getDataId() == theActivity.trackId) {
                            break;
                        }
                    }
                    Logger.debug("wyj", "pos:" + pos + ", headerViewsCount:" + theActivity.chapterListView.getHeaderViewsCount());
                    // The selection subtracts header views and uses pos itself if that goes
                    // negative; for example, pos 0 with one header gives -1, so 0 is used. When
                    // trackId is not found, pos equals the size and nothing scrolls.
                    if (pos < theActivity.commonTrackListForView.getTracks().size()) {
                        int selection = pos - theActivity.chapterListView.getHeaderViewsCount();
                        if (selection < 0) {
                            selection = pos;
                        }
                        theActivity.chapterListView.setSelection(selection);
                    }
                    break;
                case GET_MORE_TRACK_LIST_PLAYERMANAGER_SUCCESS:
                    // A non-empty page is appended to the queue, and the buttons are regrayed
                    // because a next sound may now exist.
                    if (msg.arg1 == 0) {
                        break;
                    }
                    CommonTrackList trackBeanMore = (CommonTrackList) msg.obj;
                    theActivity.commonTrackList.updateCommonTrackList(trackBeanMore);
                    theActivity.refreshSwitchBtn();
                    break;
                case GET_INIT_TRACK_LIST_LISTVIEW_ERROR:
                    // The reorder failed, so the flip is undone to keep isAsc matching the visible
                    // order button.
                    if (theActivity.isReorder) {
                        theActivity.isReorder = false;
                        theActivity.isAsc = !theActivity.isAsc;
                    }
                    Logger.debug("wyj", "error:" + msg.obj);
                    ToastUtils2.showToastWithDuration(theActivity, "加载播放列表失败", 0);
                    break;
                case GET_MORE_TRACK_LIST_LISTVIEW_ERROR:
                    // The load-more spinner is stopped on failure too, so the user can pull again.
                    theActivity.chapterListView.stopLoadMore();
                    Logger.debug("wyj", "error:" + msg.obj);
                    ToastUtils2.showToastWithDuration(theActivity, "加载播放列表失败", 0);
                    break;
                case GET_MORE_TRACK_LIST_LISTVIEW_SUCCESS:
                    // stopLoadMore runs in both branches. A non-empty page is appended and updates
                    // paging the same way as the first load.
                    if (msg.arg1 == 0) {
                        ToastUtils2.showToastWithDuration(DocinApplication.getContext(), "获取播放列表为空", 0);
                    } else {
                        CommonTrackList trackBeanMore2 = (CommonTrackList) msg.obj;
                        theActivity.commonTrackListForView.updateCommonTrackList(trackBeanMore2);
                        theActivity.currentPage = msg.arg1;
                        if (msg.arg1 == theActivity.commonTrackListForView.getTotalPage()) {
                            theActivity.chapterListView.setPullLoadEnable(false);
                            ToastUtils2.showToastWithDuration(theActivity, "加载完毕", 0);
                        } else {
                            theActivity.chapterListView.setPullLoadEnable(true);
                        }
                        theActivity.trackAdapter.notifyDataSetChanged();
                    }
                    theActivity.chapterListView.stopLoadMore();
                    break;
                case SHOW_COUNTTIME:
                    theActivity.showCountTime();
                    break;

                case GET_TRACK_LIST_NULL:
                    // The fetch returned no list object; the album is treated as withdrawn and the
                    // screen closes.
                    ToastUtils2.showLongToast(DocinApplication.getContext(), "抱歉，此小说已下架");
                    theActivity.finish();
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Requests the next page in the current order; the handler appends it to the view list.
        getTrackData(albumId, currentPage + 1, isAsc, GET_MORE_TRACK_LIST_LISTVIEW);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes every queued message, both timer ticks and fetch results not yet handled;
        // onResume restarts only the tick.
        xmlyHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animator is cancelled and the listener removed, so player events no longer touch
        // this activity's views.
        xmlyAnimator.cancelAnimation();
        if (playerManager != null && playerStatusListener != null) {
            playerManager.removePlayStatusListener(playerStatusListener);
        }
    }

    private boolean getShelfState() {
        // On the shelf only when a record exists for the album and its coverPath equals albumId.
        BookMetaInfo info = BookShelfHelper.findXmlyBookByAlbumId(albumId);
        if (info != null && albumId.equals(info.coverPath)) {
            return true;
        } else {
            return false;
        }
    }
}
