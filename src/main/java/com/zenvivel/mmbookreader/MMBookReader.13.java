package com.zenvivel.mmbookreader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvetor.CBook.CBookInterfaceImp;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.readview.FakeViewForTTS;
import com.pelvetor.bookreader.readview.PageCache;
import com.pelvetor.bookreader.settingView.ReaderMoreFontWiFiView;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;
import com.pelvetor.tts.TextToSpeechHelper;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import com.umeng.analytics.MobclickAgent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import attachment.Attachment;
import attachment.BuyAttachment;
import attachment.DigestAttachment;
import attachment.DiscountBuyAttachment;
import attachment.FastReadAttachment;
import attachment.ImageAttachment;
import attachment.LinkAttachment;
import attachment.LiteTimeBuyAttachment;
import attachment.MiguBuyAttachment;
import attachment.MiguDownloadAttachment;
import attachment.MonthDownloadAttachment;
import attachment.SplitBuyAttachment;
import attachment.SplitDownloadAttachment;
import app.account.UserAccountManager;
import app.reader.data.BookLocation;
import app.reader.data.Note;
import app.book.ChapterInfo2;
import app.cloud.CloudSettings;
import app.common.util.TextFormatUtils;
import app.util.VerifyDialogs;
import app.tts2.TtsEngine;
import model.BookInfo;
import notemenu.NoteMenuConnection;
import app.plugin.TtsResourceChecker;
import app.notepopup.NotePopup;
import app.notify.ReadProgressEntity;
import app.reader.CBookReader;
import app.reader.TtsPlaybackController;
import readermenu.ReaderMenuListener;
import app.gesture2.ReaderSettings;
import app.tts.model.Record;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.statistics.StatsConfig;
import app.stats.BehaviorEvent;
import app.storage.BookDao;
import app.tts.TtsPlayer;
import util.Logger2;
import util.ToastUtil;
import app.vip.VipConstants;

@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements DialogInterface.OnCancelListener,
		ReaderMenuListener {

	public DocinReadView2 docinReadView2;

	private LinearLayout LlBookreaderProgress;
	public BookButtonsView mBookButtonsView;

	public CBookReader mBook;

	public PopClickListener popClickListener;
	public SplitPopWindowManager popManager;

	private BookMetaInfo mCurrentOpenBook;


	public PageCache dataSourceImp;

	private TextToSpeechHelper mTextToSpeechHelper;
	private LinearLayout mLlProgress;
	private TextView mTvProgress;
	public LinkedList<Record> mTTSPassages;
	public BookLocation mTTSLocation;
	public FakeViewForTTS mFakeViewForTTS;

	public AudioManager am;
	public AudioManager.OnAudioFocusChangeListener afChangeListener;
	private Context mContext;
	private BookInfo mCurrentBookInfo;
	private BookInfo mStatisticBookInfo;

	private boolean isBuyNewChapter;
	private int realchapterIndex;
	private long accountID;
	private String bookType;
	public long bookId;
	private ReaderMoreFontWiFiView moreFontWiFiView;
	private boolean isDocinBookReceiver;
	private boolean isDocinDownloadReceiver;

	public TtsPlayer.Listener mTTSListener;
	public boolean isTiming;
	public long diff;
	private boolean mIsXunfei;

	private int mRecordPageIndex;
	private NoteMenuConnection dataConnection;

	/**
	 * Dispatches on the concrete attachment type. The first matching branch wins and unknown types
	 * are ignored. pageIndex and y are only used for digest attachments.
	 */
	public void processAttachment(Attachment attachment, final int pageIndex, final float y) {
		if (attachment instanceof LinkAttachment) {
			final BookLocation location = ((LinkAttachment) attachment).getLocation();
			Logger2.logLocation(location);
			if (location != null) {
				jumpByLocation(location, false);
			}
		} else if (attachment instanceof ImageAttachment) {
			openImageFromUrl(((ImageAttachment) attachment).getUrl());
		} else if (attachment instanceof BuyAttachment) {
			StatsConfig.entry = StatsConfig.ReaderEntry.BR2;
			if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
				AnalyticsEvents.onEventWithLabel(mContext,"转-中文在线出版书购买点击（包括试读中）","转-中文在线出版书购买点击（包括试读中）");
			}
			AnalyticsEvents.onEventWithLabel(mContext, "Zhuan_ChuBanShiDuZhongWeiYeGouMaiDianJi" ,"转_出版试读中尾页购买点击");
			
			if(mCurrentBookInfo != null ){
				BehaviorEvent behaviorEvent = new BehaviorEvent();
				behaviorEvent.setBook_id(mCurrentBookInfo.getBook_id());
				behaviorEvent.setBook_type("1");
				BackStatisticsManager.getInstance().sendStatistics("23",behaviorEvent);
			}
			AnalyticsEvents.onEventWithLabel(mContext, "Zhuan_ChuBanGouMaiDianJi" ,"转_出版购买点击");
			showBookInShop();
		} else if (attachment instanceof SplitBuyAttachment) {
			StatsConfig.entry = StatsConfig.ReaderEntry.BR2;
			SplitBuyAttachment buy = (SplitBuyAttachment) attachment;
			ChapterInfo2 chapter = new ChapterInfo2();
			chapter.chapterId = buy.chapterId;
			chapter.title = buy.title;
			chapter.mode = 2;
			chapter.wordNumber = buy.wordNumber;
			if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
				AnalyticsEvents.onEventWithLabel(mContext,"转-中文在线原创书购买点击（包括试读中、目录中）","转-中文在线原创书购买点击（包括试读中、目录中）");
			} 
			AnalyticsEvents.onEventWithLabel(mContext, "Zhuan_YuanChuangShiDuZhongWeiYeGouMaiDianJi" ,"转_原创试读中尾页购买点击");
			
			AnalyticsEvents.onEventWithLabel(mContext, "YCJ_Yuan_YuanChuang_Purchase_Click" ,"原-原创书购买点击");
			popManager.showSinglePop(chapter, new Runnable() {
				@Override
				public void run() {
					initRefreshAttrbute();
				}
			});
		} else if (attachment instanceof SplitDownloadAttachment) {
			// Downloads the chapter of the page now shown, not one taken from the attachment.
			mBook.downloadChapterAt(getCurrentPageIndex());
		} else if (attachment instanceof MiguBuyAttachment) {
			int index = ((MiguBuyAttachment) attachment).chapterIndex;
			mBook.buyChapter(index, new Runnable() {
				@Override
				public void run() {
					initRefreshAttrbute();
				}
			});
		} else if (attachment instanceof MiguDownloadAttachment) {
			// A network type of 0 ends here with a toast, before any download is started.
			if (CloudSettings.getNetworkType(this) == 0) {
				ToastUtil.show("网络请求失败");
				return;
			}
			mBook.downloadChapterAt(getCurrentPageIndex());
		} else if (attachment instanceof MonthDownloadAttachment) {
			StatsConfig.entry = StatsConfig.ReaderEntry.BR2;
			handlerMonthDownload();
			// The constant goes first, so a null vipAreaSource just skips the events.
			if("FROM_MONTH_AREA".equals(VipConstants.vipAreaSource)) {
				AnalyticsEvents.onEventWithLabel(mContext, "Y_Month_Bookread" ,"播放器2包月购买");
				AnalyticsEvents.onEventWithLabel(mContext, "Zhuan_ShiDuWeiBuBaoYueXiaZaiDianji" ,"转_试读尾部包月下载点击");
			}
		} else if (attachment instanceof FastReadAttachment) {
			UserAccountManager userManager = new UserAccountManager(mContext);
			handlerOpenRead(userManager.syncUserInfo(), userManager.userAddress);

			if (mBook != null && mBook.isAutoPaging()) {
				AnalyticsEvents.onEventWithLabel(mContext, "Y_Open_Read" ,"试读页面中畅读点击");
			}
		}else if(attachment instanceof DiscountBuyAttachment){
			StatsConfig.entry = StatsConfig.ReaderEntry.BR2;
			handlerUserPurcharse();
		} else if(attachment instanceof LiteTimeBuyAttachment){
			StatsConfig.entry = StatsConfig.ReaderEntry.BR2;
			handlerUserPurcharse();
		}else if(attachment instanceof DigestAttachment) {
			// Sets the mark first, because both the note popup and the menu read its text or line
			// color.
			popClickListener.currentMark = mBook.getPageTurner().getNoteOf(((DigestAttachment) attachment).noteId);
			if(((DigestAttachment) attachment).showNote){
				NotePopup popup = new NotePopup(this, docinReadView2);
				popup.showAt(((DigestAttachment) attachment).x, ((DigestAttachment) attachment).y, (int)y, popClickListener.currentMark.noteText);
			}else{
				// 153dp converted to pixels, for example 306 px at density 2.0. When the callback
				// reports isUp, the menu is placed that many pixels above pointY.
				int notePopHeight = TextFormatUtils.dpToPx(this, 153.0f);
				CBookInterfaceImp.getPointForShowMenuCallbackImp cb = new CBookInterfaceImp.getPointForShowMenuCallbackImp(pageIndex,notePopHeight,(int)y,popClickListener.currentMark);
				mBook.getBook().getPointForShowMenu(cb);
				dataConnection.showMenuAt(cb.isUp ? (cb.pointY - notePopHeight) : cb.pointY,popClickListener.currentMark.lineColor);
			}
		}
	}



	@Subscribe(
			tags = {
					@Tag("WIFI UPLOAD FONT")
			},
			thread = EventThread.MAIN_THREAD
	)
	public void refreshWifiFontView(Integer width) {
		// Ignores events that arrive once the activity is finishing. The width argument is not
		// used.
		if (moreFontWiFiView != null && !isFinishing()) {
			moreFontWiFiView.addWiFiFontDatas();
		}

	}

	public void saveLastReadLocation() {
		if (mBook == null)
			return;
		// A book marked visibility "1" for this account gets source type "1" before its progress
		// is stored.
		if(mCurrentOpenBook != null && ("1".equals(BookDao.getInstance().getVisibility(accountID+"",mCurrentOpenBook.getDirName())))){
			mCurrentOpenBook.setSourceType("1");
		}

		final BookLocation location = mBook.getPageAt(getCurrentPageIndex());
		if (location == null) {
			return;
		}
		Logger2.logLocation(location);
		Logger2.debug("saveLastReadLocation" + location);
		DocinApplication.getInstance().getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				if (location != null) {
					Logger2.info("book", "location != null");
					ReadProgressEntity p = new ReadProgressEntity();
					// getProgressOf is scaled by 100, so 4567 formats as "45.67%". The save runs
					// on the shared executor, so it reads mBook and bookId when it runs, not when
					// it was queued.
					String sdfF = new DecimalFormat("0.00").format(mBook.getProgressOf(location)/100f) + "%";
					p.buildReadInfo(location, sdfF);
					p.saveProgress(mContext,(long) bookId);
					ReaderSettings.getInstance().updateBook(p.toMap());
				}
			}
		});
	}

	@Override
	public void speedDown() {
		docinReadView2.decreaseAutoTurnSpeed();
		// The bar shows the speed read back from the view after the change.
		int currentSpeed = docinReadView2.getAutoPageTurnSpeed();
		mBookButtonsView.BottomBarAutoTurn.setSpeed(currentSpeed);
	}

	@Override
	public void speedUp() {
		docinReadView2.increaseAutoTurnSpeed();
		int currentSpeed = docinReadView2.getAutoPageTurnSpeed();
		mBookButtonsView.BottomBarAutoTurn.setSpeed(currentSpeed);
	}

	public void startAllTTSFromLocation(BookLocation bookLocation) {
		// Dropping the queue forces a fresh sentence fetch from bookLocation instead of resuming a
		// leftover queue.
		mTTSPassages = null;

		if (mIsXunfei) {
			initTextToSpeechHelper(bookLocation);
		} else {
			// Playback starts only when no resource download is needed. During a download the user
			// gets a toast, otherwise a download prompt.
			if (!TtsResourceChecker.getInstance().needsDownload()) {
				startTTSFromLocation(bookLocation);
			}else if(DocinApplication.getInstance().isTTSPluginDownloading) {
				showToastInMainThread ("语音插件正在下载中，请稍候...");
			}else{
				TtsResourceChecker.getInstance().showDownloadDialog(this);
			}

		}
	}



	/**
	 * bookType "1" uses Format1, "11" or "12" uses Format2, "13" uses Format3, and anything else,
	 * including null, uses Other. Start and end must be given the same names, and bookType must
	 * not change between them, or the page events will not pair.
	 */
	public void statisticsPageEndBookByFormatAndType(String Format1,String Format2,String Format3,String Other){
		if("1".equals(bookType)){
			MobclickAgent.onPageEnd(Format1);
		}else if("11".equals(bookType)||"12".equals(bookType)){
			MobclickAgent.onPageEnd(Format2);
		}else if("13".equals(bookType)){
			MobclickAgent.onPageEnd(Format3);
		}else{
			MobclickAgent.onPageEnd(Other);
		}
	}
	public void statisticsPageStartBookByFormatAndType(String Format1,String Format2,String Format3,String Other){
		if("1".equals(bookType)){
			MobclickAgent.onPageStart(Format1);
		}else if("11".equals(bookType)||"12".equals(bookType)){
			MobclickAgent.onPageStart(Format2);
		}else if("13".equals(bookType)){
			MobclickAgent.onPageStart(Format3);
		}else{
			MobclickAgent.onPageStart(Other);
		}
	}


	public void stopAllTTS() { // 结束整个 TTS
		if (mIsXunfei) {
			stopXunfeiTTS();
		} else {
			stopTTS();
		}
	}




	@Override
	public void stopAutoTurn() {
		docinReadView2.setAutoPageTurn(false);
		initVerticalHintInfo();
		hideTopAndBottomBars();
	}

	private void initTextToSpeechHelper(BookLocation bookLocation) {
		mTextToSpeechHelper = TextToSpeechHelper.getInstance();
		mTextToSpeechHelper.initTts(this,bookLocation);
	}

	private void hideCircleProgressBar() {
		mLlProgress.setVisibility(View.GONE);
	}



	private void initRefreshAttrbute() {
		// Posted to the UI thread, so the reset happens there whatever thread runs the purchase
		// callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				realchapterIndex = -1;
				isBuyNewChapter = true;
				isDocinBookReceiver = false;
				isDocinDownloadReceiver = false;
			}
		});
	}




	/**
	 * True only for a non-null, non-empty list.
	 */
	private boolean isLocalFontListAvailable(ArrayList<HashMap<String, Object>> Data) {
		if (Data != null && !Data.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	private void openMoreFontWiFiView() {
		moreFontWiFiView.show(true);
	}

	private void openTTSControlView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBookButtonsView.BottomBarTTS.show(true);
				mBookButtonsView.BottomBarFont.hide(false);
				mBookButtonsView.BottomBar.hide(true);
				mBookButtonsView.BottomBarTurnPage.hide(false);

				DecimalFormat df = new DecimalFormat("0.00");
				Note pageInfo = mBook.getPageInfo(getCurrentPageIndex());
				if (pageInfo != null) {
					// The same scaled value formats the label (for example 2500 gives "25.00%")
					// and is passed unscaled to the seek bar.
					int progress = mBook.getProgressOf(pageInfo.startLocation);
					String sdfF = df.format(progress / 100.0f) + "%";
					mBookButtonsView.BottomBarTTS.setTvTTSReadedProgressText(sdfF);
					mBookButtonsView.BottomBarTTS.setSeekBarProgress(progress);
				}

				/* TTS定时 */
				isTiming = false;
				diff = 0;
				ReaderSettings.getInstance().setTtsCloseTime(-1L);
				mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText("定时睡眠");
				TtsEngine.getInstance().stop();
				RxBus.get().post("DOCUMENT TTS PLAY STOP", 0);

				// The old queue is cleared, not just dropped, because the same list object is
				// handed to the TtsPlaybackController through setQueue. Clearing it empties the
				// queue the controller still holds. The fresh empty list then makes
				// startTTSFromLocation fetch sentences from the current page.
				if (mTTSPassages != null) {
					mTTSPassages.clear();
				}
				mTTSPassages = new LinkedList<Record>();
				if (mIsXunfei) {
					initTextToSpeechHelper();
				} else {
					startTTSFromLocation(mBook.getPageAt(getCurrentPageIndex()));
				}
			}
		});

	}




	private void readProgressSeekBarStart(SeekBar seekbar) {
		LlBookreaderProgress.setVisibility(View.VISIBLE);
	}



	private void setCircleProgressBarProgress(int progress) {
		mTvProgress.setText(progress + "%");

	}

	private void showRestartDownload() {
		VerifyDialogs.OnDialogButtonListener listener = new VerifyDialogs.OnDialogButtonListener() {

			@Override
			public void onOKBtn(Dialog dialog) {
				dialog.dismiss();
				sendMail();
				backToShelf();
			}

			@Override
			public void onCancelBtn(Dialog dialog) {
				dialog.dismiss();
				backToShelf();

			}
		};
		VerifyDialogs.showOkCancelDialog(listener, this, "很抱歉,此书已损坏!",
				"此书的下载链接地址可能存在问题，建议您下载此书的其他格式或者在书城的其他书源(书浓网等)中搜索对应的书籍进行下载阅读！\n若问题仍存在，您可以给我们发送邮件或者加入QQ群：123456789，联系管理员帮您解决问题！",
				"发邮件", "取消");
	}

	
	private void startTTSFromLocation(final BookLocation mLocation) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					MobclickAgent.onEvent(MMBookReader.this, "Event_TTS", "start");
					TtsPlayer.getInstance().setOnTTSListener(mTTSListener);
					TtsPlayer.getInstance().init();
					mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.docin_brightness_stop_bg);

					// A non-empty queue is reused as it is. Only a null or empty one is refilled
					// from mLocation. If it is still empty, the control view closes before the
					// fake view, audio focus or service are touched.
					if (mTTSPassages == null || mTTSPassages.size() == 0) {
						mTTSPassages = mBook.getTtsSentences(mLocation);
					}
					if (mTTSPassages == null || mTTSPassages.size() == 0) {
						closeTTSControlView();
						return;
					}
					mFakeViewForTTS.setVisibility(View.VISIBLE);
					if (mTTSListener instanceof TtsPlaybackController) {
						((TtsPlaybackController) mTTSListener).setBook(mBook);
						((TtsPlaybackController) mTTSListener).setQueue(mTTSPassages);
					}


					// The first record is taken off the shared queue before it is spoken, so the
					// queue only ever holds passages still to be played.
					Record passage = mTTSPassages.getFirst();
					mTTSPassages.remove(passage);
					TtsPlayer.getInstance().speak(passage);

					am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					startTTSService();
					activeSurveyByTTS();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	private void stopXunfeiTTS() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Releases the helper and nulls it, so a later start builds a new one. It also
					// abandons audio focus, then clears the page cache and dispatches null so
					// pages are redrawn without TTS state.
					mFakeViewForTTS.setVisibility(View.GONE);
					if (mTextToSpeechHelper != null)
						mTextToSpeechHelper.release();
					mTextToSpeechHelper = null;
					mRecordPageIndex = 0;
					MobclickAgent.onEvent(MMBookReader.this, "Event_TTS", "stop");
					mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.docin_brightness_play_bg);
					stopTTSService();
					am.abandonAudioFocus(afChangeListener);
					mTTSLocation = null;
					mBook.stopPlay();
					
					docinReadView2.clearPageCache();
					dataSourceImp.dispatchData(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void changeAutoTurnMode() {
		docinReadView2.toggleAutoTurnMode();
	}

	public Record findPassageByXY(float x, float y) {
		return null;
	}

	public int getCurrentPageIndex() {
		return docinReadView2.getPageIndex();
	}

	@Subscribe(
			tags = {
					@Tag("TTS_ANDROID_INIT_SUCCESS")
			},
			thread = EventThread.MAIN_THREAD
	)
	public void handleTtsAndroidInitSuccess(BookLocation location) {
		startXunfeiTTS(location);
	}

	public void handlerCollectError() {
		ToastUtil.show("下载失败，请检查网络设置");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	public void onChangeChineseFontButton() {
		openMoreFontChangeView(true);
	}


	@Override
	public void onChangeEnglishFontButton() {
		openMoreFontChangeView(false);
	}
}
