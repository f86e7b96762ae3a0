/*
 * Shows the detail page for one audio album and its track list, loaded page by page and played
 * through a shared player. getTrackData asks XiMaDataProvider for one page and turns the result
 * into a message for handler. handleMessage merges the page into commonTrackList, redraws the list
 * and fills the header once. currentPageIndex, isAsc and isReorder are shared between the order
 * buttons, load-more and the handler, and a failed reorder is rolled back with undoReorder. A
 * player status listener, registered in initData and removed in onDestroy, keeps the highlighted
 * row and the play and pause buttons in step with the player.
 */
package com.pelvetor.xmly.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.launch.FormatUtils;
import com.pelvetor.bookshop.view.BookShareDialog;
import com.pelvetor.bookshop.view.NormalProgressDialog1;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.broadcast.XmlyPlayBroadcastSender;
import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.statistics.StatisticsLogger;
import com.pelvetor.xmly.adapter.XMLYTrackAdapter;
import com.pelvetor.xmly.business.XMLYUserOperation;
import com.pelvetor.xmly.core.XMLYPlayerInfoCallback;
import com.pelvetor.xmly.view.XMLYChapterRefreshListView;
import com.pelvetor.xmly.xmlycore.XiMaDataProvider;
import com.pelvetor.xmly.xmlycore.XiMaPlayerManager;
import com.pelvetor.xmly.xmlycore.XiMaPlayerStatusListenerImp;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

public class XmlyNovelDescriptonActivity extends BookshopBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		RefreshListView.OnRefreshListener {

	private String albumInfo = "";// 专辑信息专辑信息
	private String umStatic = "";// umeng统计数据专辑类型
	/**
	 * Starts at 1, is reset from the page number each successful response reports, and load-more
	 * asks for this value plus one.
	 */
	private int currentPageIndex = 1;// 当前页
	/**
	 * Flipped in onClick before a reorder request is sent, and flipped back by undoReorder if that
	 * request cannot be made or fails.
	 */
	private boolean isAsc = true;// 是否正序排列 默认为正序
	/**
	 * Set by either order button so the handler clears the tracks already loaded before merging
	 * page 1; without it the new order would be appended after the old rows.
	 */
	private boolean isReorder = false;// 是否重新加载 默认不是
	/**
	 * Read from the intent extra "albumId" and compared as a string with the player's current
	 * album id and with a shelf entry's coverPath.
	 */
	private String albumId;
	/**
	 * Holds the value returned by addToBookShelf when the album is added through the add-to-shelf
	 * button.
	 */
	private long dbStoreId;
	/**
	 * Taken from the intent, formatted in showAlbumeInfo and passed to the share dialog.
	 */
	private long playCount;// 播放数目
	private XMLYChapterRefreshListView lv_chapterlist;
	/**
	 * Intent extra mapped to a status label in showAlbumeInfo: 1 and 2 each have a label, and
	 * every other value, including the default 0, shows as unknown.
	 */
	private int finishState;
	private LinearLayout ll_chapter_order_asc;
	private LinearLayout ll_chapter_order_desc;
	private TextView tv_summary;
	private TextView tv_title;
	private LinearLayout ll_ready_add_to_bookshelf;
	/**
	 * Each _suspend view is the copy in the floating menu, and each visibility change is applied
	 * to both the header copy and the floating copy.
	 */
	private LinearLayout ll_ready_add_to_bookshelf_suspend;
	private TextView tv_author;
	private ImageView coverView;
	private TextView tv_showallsummary;
	private TextView tv_novel_generalchaptercount;
	private TextView tv_novel_play_count;
	private TextView tv_novel_state;
	private TextView tv_copyright;
	private LinearLayout ll_listen_start;// 开始
	private LinearLayout ll_listen_pause;// 暂停
	private LinearLayout ll_listen_start_suspend;// 开始
	private LinearLayout ll_listen_pause_suspend;// 暂停
	private TextView tv_pageTitle;
	// 获取数据成功
	private final int GET_TRACK_DATA_SUCCESS = 1;
	// 获取数据失败
	private final int GET_TRACK_DATA_FAILED = 2;
	/**
	 * Total track count from the latest response; onLoadMore stops asking once the loaded tracks
	 * reach it.
	 */
	protected int totalTrackCount;
	/**
	 * Built in initView over the list returned by commonTrackList.getTracks(), and refreshed with
	 * notifyDataSetChanged after each change.
	 */
	public XMLYTrackAdapter trackAdapter;
	private ImageView ivNetStatusReload;
	private LinearLayout ll_has_in_bookshelf;
	private LinearLayout ll_has_in_bookshelf_suspend;
	private Button btnShare;
	private BookShareDialog bookShareDialog;
	/**
	 * EMPTY means the response had a track list with no entries, and NULL means no response object
	 * or no track list at all.
	 */
	private final int GET_TRACK_DATA_EMPTY = 3;
	private final int GET_TRACK_DATA_NULL = 4;
	private Intent intent;
	private ImageLoader imageLoader;
	/**
	 * Collects the pages received, in display order, and is handed whole to the player in
	 * startPlay.
	 */
	private CommonTrackList<Track> commonTrackList = CommonTrackList.newInstance();
	private LinearLayout suspendMenuLayout;
	private ImageView leftButton;
	private LinearLayout progress;
	private LinearLayout ll_netstatus_layout;
	private RelativeLayout rl_xmly_novel_desc;
	
	private XiMaPlayerManager playerManager;
	private XiMaDataProvider dataProvider;
	
	private String albumTitle;

	private String coverUrl;

	/**
	 * Lets showAlbumeInfo fill the header only once, so later pages and reorders leave the title,
	 * cover and counts as they are.
	 */
	private boolean hasGetAlbumInfo = false;

	/**
	 * Created while the activity is being built, so its messages run on the main thread, and each
	 * message first closes any progress dialog from a reorder.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			closeDialog();
			switch (msg.what) {
			case GET_TRACK_DATA_SUCCESS:
				TrackList trackList = (TrackList) msg.obj;
				// arg1 holds the page number the server reported, and later load-more requests
				// continue from it.
				currentPageIndex = msg.arg1;
				albumInfo = trackList.getAlbumIntro();
				totalTrackCount = trackList.getTotalCount();

				albumTitle = trackList.getAlbumTitle();
				coverUrl = trackList.getCoverUrlMiddle();
				btnShare.setClickable(true);

				// A reorder replaces the list: old pages are dropped before page 1 of the new
				// order is merged.
				if (isReorder) {
					commonTrackList.getTracks().clear();
					isReorder = false;
				}
				commonTrackList.updateCommonTrackList(trackList);
				// For example, with 3 total pages, receiving page 3 turns pull-up loading off,
				// while page 2 leaves it on.
				if (currentPageIndex >= commonTrackList.getTotalPage())
					lv_chapterlist.setPullLoadEnable(false);
				else
					lv_chapterlist.setPullLoadEnable(true);
				// Pages after the first come from pull-up loading or reload, so only then is there
				// a load-more footer to stop.
				if (currentPageIndex > 1) {
					lv_chapterlist.stopLoadMore();
				}
				ll_netstatus_layout.setVisibility(View.INVISIBLE);
				lv_chapterlist.setVisibility(View.VISIBLE);
				rl_xmly_novel_desc.setVisibility(View.VISIBLE);
				trackAdapter.notifyDataSetChanged();
				refreshView();
				break;
			case GET_TRACK_DATA_FAILED:
				// Puts isAsc back after a failed reorder so the order buttons keep matching the
				// rows shown.
				undoReorder();
				ToastUtils2.showToastWithDuration(XmlyNovelDescriptonActivity.this,
						"获取数据失败", 0);
				progress.setVisibility(View.GONE);
				rl_xmly_novel_desc.setVisibility(View.GONE);
				// Shows the network status view, whose reload icon is handled in onClick.
				ll_netstatus_layout.setVisibility(View.VISIBLE);
				break;
			case GET_TRACK_DATA_EMPTY:
				TrackList tempList = (TrackList) msg.obj;
				// An empty later page only ends loading. An empty first page still carries album
				// details, so the header is filled and pull-up loading is turned off.
				if (tempList == null || msg.arg1 != 1) {
					ToastUtils2.showToast(DocinApplication.getContext(),
							"获取数据列表为空");
					lv_chapterlist.stopLoadMore();
				} else {
					albumInfo = tempList.getAlbumIntro();
					totalTrackCount = tempList.getTotalCount();

					albumTitle = tempList.getAlbumTitle();
					coverUrl = tempList.getCoverUrlMiddle();
					btnShare.setClickable(true);

					ll_netstatus_layout.setVisibility(View.INVISIBLE);
					lv_chapterlist.setVisibility(View.VISIBLE);
					rl_xmly_novel_desc.setVisibility(View.VISIBLE);
					lv_chapterlist.setPullLoadEnable(false);
					commonTrackList.updateCommonTrackList(tempList);
					refreshView();
				}
				break;
			// Treats a missing list as the album being unavailable: it shows a long toast and
			// closes the activity.
			case GET_TRACK_DATA_NULL:
				progress.setVisibility(View.GONE);
				rl_xmly_novel_desc.setVisibility(View.GONE);
				ll_netstatus_layout.setVisibility(View.GONE);
				ToastUtils2.showLongToast(DocinApplication.getContext(),
						"抱歉，此小说已下架");
				finish();
				break;
			}
		};
	};
	/**
	 * The player is shared with other screens, so each callback checks isSameNov and ignores
	 * events from other albums.
	 */
	private XiMaPlayerStatusListenerImp playerStatusListener = new XiMaPlayerStatusListenerImp() {
		@Override
		public void onPlayStart() {
			if (isSameNov()) {
				Track currentTrack = playerManager.getCurrentSound();
				trackAdapter.setTargetSound(currentTrack);
				trackAdapter.setPause(false);
				trackAdapter.notifyDataSetChanged();
				// Reads isPlaying at the moment of the callback to choose between the start and
				// pause buttons.
				refresPlayBtn();
			}
		};

		@Override
		public void onPlayPause() {
			if (isSameNov()) {
				Track currentTrack = playerManager.getCurrentSound();
				trackAdapter.setTargetSound(currentTrack);
				trackAdapter.setPause(true);
				trackAdapter.notifyDataSetChanged();
				refresPlayBtn();
			}
		};

		@Override
		public void onPlayStop() {
			if (isSameNov()) {
				// Clears the highlighted row, because no track of this album is active any more.
				trackAdapter.resetStatusPos();
				trackAdapter.notifyDataSetChanged();
				refresPlayBtn();
			}
		};

		@Override
		public boolean onError(XmPlayerException exception) {
			if (isSameNov()) {
				Track currentTrack = playerManager.getCurrentSound();
				trackAdapter.setTargetSound(currentTrack);
				trackAdapter.setPause(true);
				trackAdapter.notifyDataSetChanged();
				refresPlayBtn();
			}
			return false;
		};

		@Override
		public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
			//not to do
		};
	};
	/**
	 * False means the summary is collapsed to 4 lines; the show-all button toggles it.
	 */
	private boolean isExpandSummary = false;
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// An index of 2 or more shows the floating menu, and 0 or 1 hides it, so the copy
			// appears once the first two list positions have scrolled away.
			if(firstVisibleItem>=2){
				suspendMenuLayout.setVisibility(View.VISIBLE);
			}else{
				suspendMenuLayout.setVisibility(View.GONE);
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xmly_novel_des);
		// The order matters: initView uses the views found here, and initData requests data and
		// syncs buttons through the adapter that initView creates.
		findViewById();
        initView();
        initData();
        lv_chapterlist.setOnScrollListener(onScrollListener);
        StatisticsLogger.logEventWithLabel(this, "S_XMLY_Click","声-有声小说点击");
	}

	/**
	 * Adds the two list header views before initView sets the adapter, because older Android
	 * versions reject addHeaderView after setAdapter.
	 */
	private void findViewById() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		tv_pageTitle = (TextView) findViewById(R.id.tv_title);
		lv_chapterlist = (XMLYChapterRefreshListView) findViewById(R.id.lv_chapterlist);
		suspendMenuLayout = (LinearLayout) findViewById(R.id.ll_suspendMenu);
		
		lv_chapterlist.addHeaderView(View.inflate(this, R.layout.bs_layout_novel_description_xmly_item, null));
		lv_chapterlist.addHeaderView(View.inflate(this, R.layout.bs_layout_novel_description_xmly_item_2, null));
		
		coverView = (ImageView) findViewById(R.id.iv_book_cover);
		tv_title = (TextView) findViewById(R.id.tv_novel_title);
		tv_author = (TextView) findViewById(R.id.tv_novel_author);
		tv_novel_state = (TextView) findViewById(R.id.tv_novel_state);
		tv_novel_play_count = (TextView) findViewById(R.id.tv_novel_play_count);
		ll_ready_add_to_bookshelf = (LinearLayout) findViewById(R.id.ll_ready_add_to_bookshelf);
		ll_has_in_bookshelf = (LinearLayout) findViewById(R.id.ll_has_in_bookshelf);
		ll_listen_start = (LinearLayout) findViewById(R.id.ll_listen_start);
		ll_listen_pause = (LinearLayout) findViewById(R.id.ll_listen_pause);
		
		tv_summary = (TextView) findViewById(R.id.tv_novel_summary);
		tv_showallsummary = (TextView) findViewById(R.id.btn_novel_showallsummary);
		tv_novel_generalchaptercount = (TextView) findViewById(R.id.tv_novel_generalchaptercount);
		tv_copyright = (TextView) findViewById(R.id.tv_xmly_album_copyright);
		ll_chapter_order_asc = (LinearLayout) findViewById(R.id.ll_chapter_order_asc);
		ll_chapter_order_desc = (LinearLayout) findViewById(R.id.ll_chapter_order_desc);
		progress = (LinearLayout) findViewById(com.baidu.paysdk.lib.R.id.progress);
		ll_netstatus_layout = (LinearLayout) findViewById(R.id.ll_netstatus_layout);
		ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);
		rl_xmly_novel_desc = (RelativeLayout) findViewById(R.id.id_rl_xmly_novel_desc);
		ll_ready_add_to_bookshelf_suspend=(LinearLayout) findViewById(R.id.ll_ready_add_to_bookshelf_suspend);
		ll_has_in_bookshelf_suspend=(LinearLayout) findViewById(R.id.ll_has_in_bookshelf_suspend);
		ll_listen_start_suspend=(LinearLayout) findViewById(R.id.ll_listen_start_suspend);
		ll_listen_pause_suspend=(LinearLayout) findViewById(R.id.ll_listen_pause_suspend);
		btnShare = (Button) findViewById(R.id.btn_share);
		
	}

	/**
	 * Keeps the content hidden behind the progress view until the first response. Share stays
	 * unclickable until a response supplies the title and cover it needs.
	 */
	private void initView() {
		leftButton.setOnClickListener(this);
		tv_pageTitle.setText("书籍详情");
		progress.setVisibility(View.VISIBLE);
		rl_xmly_novel_desc.setVisibility(View.GONE);
		ll_ready_add_to_bookshelf.setOnClickListener(this);
		ll_ready_add_to_bookshelf_suspend.setOnClickListener(this);
		ll_listen_start.setOnClickListener(this);
		ll_listen_start_suspend.setOnClickListener(this);
		ll_listen_pause.setOnClickListener(this);
		ll_listen_pause_suspend.setOnClickListener(this);
		// Four lines is the collapsed summary height that the show-all toggle restores.
		tv_summary.setMaxLines(4);
		tv_showallsummary.setOnClickListener(this);
		ll_chapter_order_asc.setOnClickListener(this);
		ll_chapter_order_desc.setOnClickListener(this);
		// Pull-down refresh is turned off, and only pull-up load-more uses the listener.
		lv_chapterlist.setPullRefreshEnable(false);
		lv_chapterlist.setPullLoadEnable(true);
		lv_chapterlist.setRefreshListViewListener(this);
		trackAdapter = new XMLYTrackAdapter(this, commonTrackList.getTracks());
		lv_chapterlist.setAdapter(trackAdapter);
		lv_chapterlist.setOnItemClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnShare.setClickable(false);
	}

	/**
	 * Fetches page 1 in ascending order. The player listener registered here is removed in
	 * onDestroy.
	 */
	private void initData() {
		intent = getIntent();
		albumId = intent.getStringExtra("albumId");
		finishState = intent.getIntExtra("finishstate", 0);
		playCount = intent.getLongExtra("playcount", 0);
		umStatic = intent.getStringExtra("umStatic");
		imageLoader = ImageLoader.getInstance();
		playerManager=XiMaPlayerManager.getInstance();
		playerManager.addPlayStatusListener(playerStatusListener);
		dataProvider=XiMaDataProvider.getInstance();
		getTrackData(currentPageIndex, isAsc);
		//init play btn
		initPlayBtn();
	}
	
	/**
	 * When the player already holds a track of this album, marks that row and shows pause or start
	 * to match whether it is playing.
	 */
	private void initPlayBtn() {
		Track currentTrack = playerManager.getCurrentSound();
		if(currentTrack!=null&&isSameNov()){
			trackAdapter.setTargetSound(currentTrack);
			if(playerManager.isPlaying()){
				trackAdapter.setPause(false);
			}else{
				trackAdapter.setPause(true);
			}
			refresPlayBtn();
		}
	}

	/**
	 * Runs in onResume and after an add, so the header and floating shelf buttons follow the shelf
	 * as it is when the page is shown.
	 */
	private void refreshShelfButton() {
		boolean isInshelf=isInshelf();
		if (isInshelf) {
			ll_has_in_bookshelf.setVisibility(View.VISIBLE);
			ll_has_in_bookshelf_suspend.setVisibility(View.VISIBLE);
			ll_ready_add_to_bookshelf.setVisibility(View.GONE);
			ll_ready_add_to_bookshelf_suspend.setVisibility(View.GONE);
		} else {
			ll_has_in_bookshelf.setVisibility(View.GONE);
			ll_has_in_bookshelf_suspend.setVisibility(View.GONE);
			ll_ready_add_to_bookshelf.setVisibility(View.VISIBLE);
			ll_ready_add_to_bookshelf_suspend.setVisibility(View.VISIBLE);
		}
	}

	protected void onResume() {
		super.onResume();
		refreshShelfButton();
	}

	/**
	 * Removes the listener so the shared player stops calling into this finished activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(playerStatusListener!=null&&playerManager!=null)
		playerManager.removePlayStatusListener(playerStatusListener);
	};

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// For example, 40 of 40 tracks loaded ends loading with a "done" toast, while 20 of 40
		// with a network requests currentPageIndex + 1.
		if (commonTrackList.getTracks().size() >= totalTrackCount) {
			lv_chapterlist.stopLoadMore();
			lv_chapterlist.setPullLoadEnable(false);
			Toast toast = Toast.makeText(this, "已加载完毕", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			lv_chapterlist.stopLoadMore();
			showToastWithoutNet();
		} else {
			getTrackData(currentPageIndex + 1, isAsc);
		}
	}

	/**
	 * Back finishes the page. Other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to the GrowingIO agent before the view id is handled.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.ll_ready_add_to_bookshelf_suspend:
		case R.id.ll_ready_add_to_bookshelf:
			StatisticsLogger.logEventWithLabel(this, "S_XMLY_Detail_AddToShelf","声-详情页加入书架点击");
			clickFun.onAddShelfClick();
			break;
		case R.id.ll_listen_start_suspend:
		case R.id.ll_listen_start:
			StatisticsLogger.logEventWithLabel(this, "S_XMLY_PlayCount","声-有声小说播放次数");
			StatisticsLogger.logEventWithLabel(this, "S_XMLY_StartPlay","声-开始播放点击");
			if(!isInshelf()){
				StatisticsLogger.logEventWithLabel(this, "S_XMLY_StartPlay_UnCollect","声-未加入书架的有声小说播放点击");
			}
			// With no tracks loaded there is nothing to play, so only a toast is shown.
			if(commonTrackList.getTracks().size()==0){
				ToastUtils2.showToast(this, "该专辑没有可以播放的选集");
			}
			else{
				// The start button passes -1 as the track id instead of a row's track id.
				startPlayingActivity(-1);
			}
			break;
		case R.id.ll_listen_pause_suspend:
		case R.id.ll_listen_pause:
			if(playerManager.isPlaying())
			playerManager.pause();
			break;
		case R.id.btn_novel_showallsummary:
			if (!isExpandSummary) {
				Drawable shbSelect = getResources().getDrawable(
						R.drawable.bs_bookdetail_arrow_up);
				shbSelect.setBounds(0, 0, shbSelect.getMinimumWidth(),
						shbSelect.getMinimumHeight());
				tv_showallsummary.setCompoundDrawables(null, null, shbSelect,
						null);

				tv_summary.setMaxLines(20);
				tv_copyright.setVisibility(View.VISIBLE);
			} else {
				Drawable shbSelect = getResources().getDrawable(
						R.drawable.bs_bookdetail_arrow_down);
				shbSelect.setBounds(0, 0, shbSelect.getMinimumWidth(),
						shbSelect.getMinimumHeight());
				tv_showallsummary.setCompoundDrawables(null, null, shbSelect,
						null);

				tv_summary.setMaxLines(4);
				tv_copyright.setVisibility(View.GONE);
			}
			tv_summary.postInvalidate();
			isExpandSummary = !isExpandSummary;
			break;
		case R.id.ll_chapter_order_desc:
		case R.id.ll_chapter_order_asc:
			// Both order buttons flip the order, and refreshView shows only one of them. The
			// request restarts at page 1 with a progress dialog that the handler closes.
			isReorder = true;
			isAsc = !isAsc;
			showDialog();
			getTrackData(1, isAsc);
			break;
		case R.id.iv_leftButton:
			finish();
			break;
		case R.id.btn_share:
			StatisticsLogger.logEventWithLabel(this, "F_BOOK_DETAIL","有声小说分享");
			
			// The share dialog is created on first use and reused afterwards.
			if (bookShareDialog == null) {
				bookShareDialog = new BookShareDialog(this);
			}
			bookShareDialog.show(coverUrl, albumTitle, albumId, playCount,
					finishState);
			break;
		case R.id.iv_base_status_reload:
			progress.setVisibility(View.VISIBLE);
			rl_xmly_novel_desc.setVisibility(View.GONE);
			ll_netstatus_layout.setVisibility(View.GONE);
			// Reload asks for page 1 while no tracks are shown, otherwise for the page after the
			// last one received, in the current order.
			getTrackData(commonTrackList.getTracks().isEmpty() ? currentPageIndex : currentPageIndex + 1, isAsc);
			// Syncs the play buttons again, since the player may have changed while the page
			// showed the error view.
			initPlayBtn();
			break;
		default:
			break;
		}
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		StatisticsLogger.logEventWithLabel(this, "S_XMLY_PlayCount","声-有声小说播放次数");
		if(!isInshelf()){
			StatisticsLogger.logEventWithLabel(this, "S_XMLY_StartPlay_UnCollect","声-未加入书架的有声小说播放点击");
		}
		// List positions include the header views. For example, with 2 headers, tapping position 5
		// plays track index 3, and taps on the headers give a negative index and are ignored.
		position = position - lv_chapterlist.getHeaderViewsCount();
		if (position >= 0)
			startPlayingActivity(((commonTrackList.getTracks().get(position))
					.getDataId()));

	}

	/**
	 * Adds the album to the shelf first if it is not there, passing "0" and true instead of the
	 * add button's "1" and false. It then sends a play-state broadcast and opens the player page
	 * with the album and track ids.
	 */
	private void startPlayingActivity(long trackId) {
		if (!TextUtils.isEmpty(umStatic)) {
			StatisticsLogger.logEventWithLabel(DocinApplication.getContext(),
					"S_XMLY_Click_EachCategory", umStatic + "小说点击播放");
		}
		if (!isInshelf()) {
			XMLYUserOperation.getInstance().addToBookShelf(albumId, albumTitle, coverUrl, totalTrackCount, "0", true);
			XmlyPlayBroadcastSender sender = new XmlyPlayBroadcastSender(
					DocinApplication.getContext());
			sender.sendPlayState(albumId + "", -1, -1, 0);
		}
		Intent intent = new Intent(this, XMLYTrackPlayingActivity.class);
		intent.putExtra("origin", this.getClass().getSimpleName());
		intent.putExtra("albumId", albumId);
		intent.putExtra("trackId", trackId);
		ActivityTransition.startSlideIn(intent, this);
	}

	/**
	 * Reverts the order flip from onClick only while a reorder is pending, so calling it when no
	 * reorder is pending has no effect.
	 */
	private void undoReorder() {
		if (isReorder) {
			isReorder = false;
			isAsc = !isAsc;
		}
	}

	/**
	 * Offline, it shows the no-network toast, closes the dialog and undoes any pending reorder
	 * without making a request.
	 */
	private void getTrackData(final int pageIndex, boolean isAsc) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToastWithoutNet();
			closeDialog();
			undoReorder();
		} else {
			XMLYPlayerInfoCallback<TrackList> data = new XMLYPlayerInfoCallback<TrackList>() {

				@Override
				public void onError(int code, String message) {
					// The error code and message are dropped, so the handler shows the same
					// failure view for every error.
					Message msg = Message.obtain();
					msg.what = GET_TRACK_DATA_FAILED;
					handler.sendMessage(msg);
				}

				@Override
				public void onSuccess(TrackList object) {
					Message message = handler.obtainMessage();
					// Sorts the response into the handler's four cases. Tracks present gives
					// success with the current page, an empty list gives empty with the requested
					// page, and no list gives
					// null. Results go through the handler, which was created with the activity on
					// the main thread, so all view updates run there.
					if (object != null && object.getTracks() != null) {
						if (object.getTracks().size() == 0) {
							message.what = GET_TRACK_DATA_EMPTY;
							message.arg1 = pageIndex;
						} else {
							message.what = GET_TRACK_DATA_SUCCESS;
							message.arg1 = object.getCurrentPage();
						}
					} else {
						message.what = GET_TRACK_DATA_NULL;
					}
					message.obj = object;
					handler.sendMessage(message);
				}
			};
			// The order is sent as "asc" or "desc" and the page number as a decimal string.
			dataProvider.getTracks(albumId, isAsc ? "asc" : "desc", pageIndex + "",
					data);
		}
	}

	/**
	 * Hides the progress view, shows the order button for the current order and fills the header
	 * the first time.
	 */
	private void refreshView() {
		progress.setVisibility(View.INVISIBLE);
		if (isAsc) {
			ll_chapter_order_asc.setVisibility(View.VISIBLE);
			ll_chapter_order_desc.setVisibility(View.GONE);
		} else {
			ll_chapter_order_asc.setVisibility(View.GONE);
			ll_chapter_order_desc.setVisibility(View.VISIBLE);
		}
		if(!hasGetAlbumInfo)
			showAlbumeInfo();
	}

	@SuppressLint("SetTextI18n")
	private void showAlbumeInfo() {
		hasGetAlbumInfo=true;
		tv_title.setText(albumTitle);

		tv_novel_generalchaptercount.setText("共" + totalTrackCount + "集");
		imageLoader.displayImage(coverUrl, coverView);
		// Counts of 10000 or more are divided by 10000.0 and formatted to 1 decimal; for example,
		// 12345 becomes 1.2345 before formatting.
		if (playCount >= 10000) {
			tv_novel_play_count.setText("播放: "
					+ FormatUtils.formatDecimal(playCount / 10000.0, 1) + "万");

		} else {
			// Below 10000 the modulo leaves the value unchanged; for example, 9876 shows as 9876.
			tv_novel_play_count.setText("播放: " + (playCount % 10000));
		}
		String state = "未知";
		switch (finishState) {
		case 0:
			state = "未知";
			break;
		case 1:
			state = "连载";
			break;
		case 2:
			state = "完结";
			break;
		default:
			state = "未知";
			break;
		}
		tv_novel_state.setText("状态: " + state);
		// An empty summary hides the summary's parent view as a whole.
		if (TextUtils.isEmpty(albumInfo)) {
			((View) tv_summary.getParent()).setVisibility(View.GONE);
		} else {
			tv_summary.setText(albumInfo);

			// estimated number of lines the summary needs at the current width
			float summary_lines = (int) measureTextLength(tv_summary) + 0.5f
					+ tv_summary.getPaddingLeft() + tv_summary.getPaddingRight();
			float line = summary_lines / tv_summary.getWidth();
			if (line < 4) {
				tv_showallsummary.setVisibility(View.GONE);
				tv_copyright.setVisibility(View.VISIBLE);
			}
		}
		//commonTrackList have been filled at this step
		if (commonTrackList.getTracks().size() > 0) {
			// The first track's announcer nickname is used as the author line.
			String author = commonTrackList.getTracks().get(0).getAnnouncer()
					.getNickname();
			tv_author.setText("主播: " + author);
		} else {
			tv_author.setText("主播: 未知");
		}
	}
	
	/**
	 * Sets both the header and floating buttons: pause is shown while playing, and start
	 * otherwise.
	 */
	protected void refresPlayBtn() {
		if(playerManager.isPlaying()){
			ll_listen_start.setVisibility(View.GONE);
			ll_listen_pause.setVisibility(View.VISIBLE);
			ll_listen_start_suspend.setVisibility(View.GONE);
			ll_listen_pause_suspend.setVisibility(View.VISIBLE);
		}else{
			ll_listen_start.setVisibility(View.VISIBLE);
			ll_listen_pause.setVisibility(View.GONE);
			ll_listen_start_suspend.setVisibility(View.VISIBLE);
			ll_listen_pause_suspend.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the decimal string of the current track's album id with albumId, and returns false
	 * when nothing is loaded in the player.
	 */
	private boolean isSameNov() {
		Track track=playerManager.getCurrentSound();
		if(track!=null){
			String sAlbumId=""+track.getAlbum().getAlbumId();
			return sAlbumId.equals(albumId);
		}
		return false;
	}
	
	/**
	 * A shelf entry counts only if its coverPath equals albumId, and a null result counts as not
	 * on the shelf.
	 */
	private boolean isInshelf() {
		BookMetaInfo book=BookShelfHelper.findXmlyBookByAlbumId(albumId);
		if(book!=null&&albumId.equals(book.coverPath)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Does nothing when albumId is null or empty. Otherwise it refreshes the shelf buttons right
	 * after the add.
	 */
	private void addToBookShelfFirstTime() {
		if (!TextUtils.isEmpty(albumId)) {
			dbStoreId = XMLYUserOperation.getInstance().addToBookShelf(albumId, albumTitle,
					coverUrl, totalTrackCount, "1", false);
			Logger.debug("XmlyNovelDesc", "addToBookShelf: albumTitle:"+albumTitle+", coverUrl:"+coverUrl+", totalTrackCount:"+totalTrackCount);
			refreshShelfButton();
		}
	}
	
	/**
	 * Forwards the add-to-shelf click to addToBookShelfFirstTime.
	 */
	class ClickFun{
		void onAddShelfClick(){
			addToBookShelfFirstTime();
		}
	}
	ClickFun clickFun=new ClickFun();
	
	/**
	 * Measures with a fresh Paint that has only the view's text size set, giving the single-line
	 * width of the whole text in pixels.
	 */
	public static float measureTextLength(TextView tv) {
		Paint paint = new Paint();
		paint.setTextSize(tv.getTextSize());
		String text = tv.getText() + "";
		return paint.measureText(text);
	}
	
	/**
	 * Resumes when the player already holds a track of this album; otherwise it starts the loaded
	 * list from index 0.
	 */
	public void startPlay(){
		if(playerManager.getCurrentSound()!=null&&isSameNov()){
			playerManager.play();
		}else{
			playerManager.playList(commonTrackList, 0);
		}
	}
	
	NormalProgressDialog1 dialog;
	/**
	 * Each call creates a new dialog and replaces the reference, and closeDialog dismisses only
	 * the one referenced last.
	 */
	public void showDialog() {
		dialog = new NormalProgressDialog1(this, "正在加载");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	public void closeDialog(){
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Uses the application context, so the toast does not depend on this activity.
	 */
	public void showToastWithoutNet() {
		ToastUtils2.showToast(DocinApplication.getInstance()
				.getApplicationContext(), "请检查网络或稍后再试");
	}
}
