package com.zenvivel.mmbookreader;

import app.account.UserAccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import app.cache.ObjectCache;
import com.pelvetor.bookreader.coretext.attachment.DocinImageViewer;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.readview.ReadDataSource;
import com.pelvetor.broadcast.DocinBookReceiver;
import com.pelvetor.broadcast.DocinSplitDownloadReceiver;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.popwindow.splitpopwindow.SplitPopManager;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.pelvetor.tts.TextToSpeechHelper;
import com.pelvetor.xmly.receiver.HeadphoneButtonReceiver;
import com.hwangjr.rxbus.RxBus;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import com.umeng.analytics.MobclickAgent;
import app.util.AppUtils;
import app.util.ReaderPrefs;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import reader.listener.ReaderEventListener;
import app.model3.BookInfo;
import app.order.BookOrderManager;
import app.tts.model.Record;
import app.plugin.PluginInstallManager;
import app.plugin.TtsResourceChecker;
import app.subscribe.OrderListenerAdapter;
import app.reader.CBookReader;
import app.reader.TtsPlaybackController;
import reader.db.ReadRecordStore;
import app.reader2.ScreenBrightness;
import app.gesture2.ReaderSettings;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.statistics.StatsConfig;
import app.stats.BehaviorEvent;
import app.tts.TtsPlayer;
import util.Logger2;
import util.NetworkUtils;
import util.ToastUtil;

// 阅读类，最核心的文件之一 = =
@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements DialogInterface.OnCancelListener, ReaderEventListener {

	public LinkedList<Record> mTTSPassages;

	public int DEFAULT_SCREEN_TIMEOUT_VALUE;

	// 书籍对象
	public CBookReader mBook;

	// 书籍页面对象
	public DocinReadView2 docinReadView2;

	public AudioManager am;
	public ReadDataSource dataSourceImp;
	private DocinBookReceiver docinBookReceiver;
	private DocinSplitDownloadReceiver docinDownloadReceiver;
	public boolean isTTSTurnToLastPage;
	public BookButtonsView mBookButtonsView;
	private ScreenBrightness mBrightnessSetting;
	private Context mContext;
	private BookInfo mCurrentBookInfo;
	private ReaderPrefs mDocinPluginSpUtil;
	private HeadphoneButtonReceiver mHeadphoneButtonReceiver;
	private BookInfo mStatisticBookInfo;
	private TextToSpeechHelper mTextToSpeechHelper;
	private Dialog mX86Dialog;
	private PopClickListener.PluginDownloadReceiver pluginDownloadReceiver;
	public SplitPopManager popManager;
	private boolean mIsXunfei;
	private boolean mHasChanged;
	private boolean mIsNeedRefresh;
	public long bookId;
	public String bookPath;
	public String extenString;
	private String bookType;
	private long accountID;
	private String uid;
	public boolean isPause;
	private boolean isActivityResult;
	private BroadcastReceiver batteryChangedReceiver;
	public TtsPlayer.Listener mTTSListener;
	public AudioManager.OnAudioFocusChangeListener afChangeListener;

	@Override
	public void onResume() {
		super.onResume();
		docinReadView2.setIsOnScreen(true);
		if ("epub".equals(extenString)) {
			statisticsPageStartBookByFormatAndType("阅读EPUB(本地导入)", "阅读EPUB(出版书籍)", "阅读EPUB(原创书籍)", "阅读EPUB(文档库下载)");
		}
		if ("txt".equals(extenString)) {
			statisticsPageStartBookByFormatAndType("阅读TXT(本地导入)", "阅读TXT(出版书籍)", "阅读TXT(原创书籍)", "阅读TXT(文档库下载)");
		} else if ("doc".equals(extenString) || "docx".equals(extenString)) {
			statisticsPageStartBookByFormatAndType("阅读DOC(本地导入)", "阅读DOC(出版书籍)", "阅读DOC(原创书籍)", "阅读DOC(豆丁下载)");
		}
		MobclickAgent.onResume(this);
		try {
			if (mBookButtonsView != null && mBookButtonsView.getVisibility() != View.VISIBLE) {
				hideSystemUI();
			}
			UserAccountManager uam = new UserAccountManager(this);
			if (uam.syncUserInfo()) {
				// A userScore that does not parse as a long throws here, and the catch at the end
				// sends the reader back to the shelf.
				accountID = Long.parseLong(uam.userScore);
				uid = uam.userAddress;
			}
			setScreenOffTimeout(DEFAULT_SCREEN_TIMEOUT_VALUE);
			// When coming back from an activity result, TTS resume, book opening and the refresh
			// flag are all skipped. The screen timeout above is still applied.
			if (isActivityResult) {
				isActivityResult = false;
				return;
			}
			// Only playback that is paused while the user has not paused it (isPause) is resumed,
			// and only if audio focus is granted.
			if (TtsPlayer.getInstance().paused && !isPause) {
				if (am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					TtsPlayer.getInstance().resume();
				}
			}
			if (mBook == null) {
				showTransitionDialog();
				// Every path in this branch returns, so mIsNeedRefresh and the TTS page jump below
				// are not done on this resume.
				if (AppUtils.isBuildFieldEmpty()) {
					if (PluginInstallManager.getInstance().isPluginInstalled()) {
						mX86Dialog = PluginInstallManager.getInstance().createInstallDialog(this,
								new PluginInstallManager.InstallDialogListener() {
									@Override
									public void onFinish() {
										openBook();
									}

									@Override
									public void onCancel() {
										backToShelf();
									}
								});
						// If no dialog can be created, the book cannot be opened, so the reader
						// goes back to the shelf.
						if (mX86Dialog == null)
							backToShelf();
					} else {
						// Dismiss a dialog left from an earlier resume before opening, so it
						// cannot fire openBook or backToShelf a second time.
						if (mX86Dialog != null) {
							mX86Dialog.dismiss();
							mX86Dialog = null;
						}
						openBook();
					}
					return;
				}
				openBook();
			} else {
				setBookMarkButtonsState();
			}
			mIsNeedRefresh = true;
			// While the activity was away, TTS may have moved past the shown page. Jump to the
			// passage being spoken so the view follows playback.
			if (mIsXunfei) {
				if (mTextToSpeechHelper != null && mTextToSpeechHelper.isSpeaking()) {
					if (mTTSPassages != null && !mTTSPassages.isEmpty())
						jumpByLocation(mTTSPassages.getFirst().attributes.location, false);
				}
			} else {
				((TtsPlaybackController) mTTSListener).setEnabled(true);
				if (TtsPlayer.getInstance().isBusy()) {
					jumpByLocation(TtsPlayer.getInstance().currentItem.attributes.location, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			backToShelf();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger2.log("book", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		try {
			// Kept in its own try so a failed save still lets bookId and bookPath go into the
			// bundle.
			saveLastReadLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		outState.putLong("bookId", bookId);
		outState.putString("bookPath", bookPath);
	}

	@Override
	public void onStop() {
		super.onStop();
		mIsNeedRefresh = false;
		// The listener is disabled only while TTS is busy, so playback continues without driving
		// the hidden view. onResume turns it back on.
		if (TtsPlayer.getInstance().isBusy()) {
			((TtsPlaybackController) mTTSListener).setEnabled(false);
		}
	}

	/**
	 * 手动亮度<-->系统亮度
	 */
	@Override
	public void onSystemLightSettingButton() {
		if (mDocinPluginSpUtil.isManualBrightness()) {
			mDocinPluginSpUtil.setManualBrightness(false);
			mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.docin_bottom_bar_brightness_original);
			// 设置为系统亮度
			Logger2.log("brightness", "manual->system: " + mBrightnessSetting.getScreenBrightness());
			// -1 hands brightness back to the system setting.
			mBrightnessSetting.setScreenBrightness(-1);
		} else {
			mDocinPluginSpUtil.setManualBrightness(true);
			mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.docin_bottom_bar_brightness_checked);
			// 设置为手动亮度
			int pos = 0 + mBookButtonsView.BottomBarFont.getSeekBarProgress();
			Logger2.log("brightness", "system->manual: " + pos);
			mBrightnessSetting.setScreenBrightness(pos);
		}
	}

	// 设置粤语
	@Override
	public void onTTSCantoneseReadButton() {
		// The Xunfei engine ignores dialect and voice switches, so these buttons do nothing in
		// that mode.
		if (mIsXunfei)
			return;
		changeToCantonesePlaying();
	}

	// 设置普通话
	@Override
	public void onTTSChineseReadButton() {
		if (mIsXunfei)
			return;
		changeToChinesePlaying();
	}

	// 关闭tts视图
	@Override
	public void onTTSCloseButton() {
		if (mIsXunfei) {
			closeXunfeiTTSControlView();
		} else {
			closeTTSControlView();
		}
	}

	// 打开tts视图
	@Override
	public void onTTSControlButton() {
		// Network analytics are sent only when no TTS resource download is needed. Otherwise the
		// downloading flag prevents a second download dialog while one is already in progress.
		if (!TtsResourceChecker.getInstance().needsDownload()) {
			NetworkUtils.NetType netType = NetworkUtils.getNetType(this);
			switch (netType) {
			case NET_2G:
				AnalyticsEvents.onEventWithLabel(this, "Mobile_TTS_Android", "2G网络环境"); // TTS调用[不需要下载插件]
				break;
			case NET_3G:
				AnalyticsEvents.onEventWithLabel(this, "Mobile_TTS_Android", "3G网络环境"); // TTS调用[不需要下载插件]
				break;
			case NET_4G:
				AnalyticsEvents.onEventWithLabel(this, "Mobile_TTS_Android", "4G网络环境"); // TTS调用[不需要下载插件]
				break;
			case NET_WIFI:
				AnalyticsEvents.onEventWithLabel(this, "Mobile_TTS_Android", "Wifi网络环境"); // TTS调用[不需要下载插件]
				break;
			case NET_NO:
				AnalyticsEvents.onEventWithLabel(this, "Mobile_TTS_Android", "无网络环境"); // TTS调用[不需要下载插件]
				break;
			case NET_UNKNOWN:
				AnalyticsEvents.onEventWithLabel(this, "Mobile_TTS_Android", "未知网络环境"); // TTS调用[不需要下载插件]
				break;
			default:
				break;
			}
			BackStatisticsManager.getInstance().sendStatistics("10", new BehaviorEvent());
			openTTSControlView();
		} else {
			if (DocinApplication.getInstance().isTTSPluginDownloading) {
				showToastInMainThread("语音插件正在下载中，请稍候...");
			} else {
				TtsResourceChecker.getInstance().showDownloadDialog(this);
			}
		}
	}

	// 点击了上一页按钮
	@Override
	public void onTTSLastPageButton() {
		// The flag is set before the page turn, so it is already true while changeToLastPageTTS
		// runs.
		isTTSTurnToLastPage = true;
		changeToLastPageTTS();
	}

	// 设置男声
	@Override
	public void onTTSManReadButton() {
		if (mIsXunfei)
			return;
		changeToManPlaying();
	}

	// 改变播放速度
	@Override
	public void onTTSReadSpeedSeekBarStop(SeekBar seekBar) {
		if (mIsXunfei) {
			// mHasChanged is set only on the Xunfei path.
			mHasChanged = true;
			// Maps progress 0..100 to a rate of 0.5..1.5. For example, progress 50 gives 1.0.
			float speed = 0.5f + seekBar.getProgress() * 1.0f / 100;
			ReaderSettings.getInstance().setSpeechRate(speed);
		} else {
			// Offsets the seek bar by 8. For example, progress 0 gives speed 8 and progress 20
			// gives 28.
			ReaderSettings.getInstance().setTtsSpeed(8 + seekBar.getProgress());
			ttsSettingChange();
		}
	}

	@Override
	public void onTTSSettingCloseButton() {
		closeTTSSettingView();
		setStatusBar(Color.BLACK);
	}

	@Override
	public void onTTSWomanReadButton() {
		if (mIsXunfei)
			return;
		changeToWomanPlaying();
	}

	@Override
	public void onThemeGreenButton() {
		setCurrentTheme(2, 0);
		setWhiteModel();
	}

	// 黑色主题
	@Override
	public void onThemeNightButton() {
		// The second argument is 1 only for the night theme, which is also the only one paired
		// with setNightModel.
		setCurrentTheme(3, 1);
		setNightModel();
	}

	// 羊皮主题
	@Override
	public void onThemePaperButton() {
		setCurrentTheme(1, 0);
		setWhiteModel();
	}

	// 白色主题
	@Override
	public void onThemeWhiteButton() {
		setCurrentTheme(0, 0);
		setWhiteModel();
	}

	// 点击购买
	@Override
	public void onToBuyBookButton() {
		// 步长[自入口]
		StatsConfig.entry = StatsConfig.ReaderEntry.BR1;
		// "split" is compared case-insensitively, unlike the other extension checks in this class.
		if ("split".equalsIgnoreCase(extenString)) {
			AnalyticsEvents.onEventWithLabel(this, "L_Book_Detail_Orig", "书籍购买点击"); // 点击[点击购买按钮][原创书籍]
			AnalyticsEvents.onEventWithLabel(this, "Zhuan_YuanChuangShiDuZhongDingBuGouMaiDianJi", "转_原创试读中顶部购买点击");
			AnalyticsEvents.onEventWithLabel(this, "YCJ_Yuan_YuanChuang_Purchase_Click", "原-原创书购买点击"); // 点击[原-原创书购买点击][原创书籍]

			if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
				AnalyticsEvents.onEventWithLabel(mContext, "转-中文在线原创书购买点击（包括试读中、目录中）", "转-中文在线原创书购买点击（包括试读中、目录中）");
			}
			popManager.showMultiPop();// 显示阅读器弹出的购买框
		} else if ("14".equals(bookType)) {
			// 第三方书籍的购买逻辑
			final LoadingDialog loadingDialog = new LoadingDialog(this, "正在加载...");
			loadingDialog.show();
			new BookOrderManager().prepareBookOrderWithText(this, mBook.encoding, mBook.title, mBook.coverUrl,
					new OrderListenerAdapter() {
						@Override
						public void onError(int errorCode, String errorMsg) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							if (errorCode == 800415 || errorCode == 2013) { // 书不存在
								ToastUtil.show("购买失败，该书籍不存在");
							} else if (errorCode == 90010) {// 已购买
								ToastUtil.show("该书籍已购买");
								mBook.loaded = true;
								addMiguBookToShelf(mBook);
								docinReadView2.redrawCurrentPage();
							} else {
								ToastUtil.show("购买失败");
							}
						}

						@Override
						public void onMessage(String msg) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							mBook.loaded = true;
							addMiguBookToShelf(mBook);
							docinReadView2.redrawCurrentPage();
						}

						@Override
						public void onStart() {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							ToastUtil.show("取消购买");
						}

						@Override
						public void onFinish() {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
						}
					});
		} else {
			if (mCurrentBookInfo != null && "6".equals(mCurrentBookInfo.getPay_mode())) {// 点击月度下载Vip使用点击购买下载逻辑
				// 步长[自入口]
				StatsConfig.entry = StatsConfig.ReaderEntry.BR1;
				handlerMonthDownload();
				if ("FROM_MONTH_AREA".equals(VipConstants.vipAreaSource)) {
					AnalyticsEvents.onEventWithLabel(mContext, "Y_Month_Bookread", "播放器1包月购买");
					AnalyticsEvents.onEventWithLabel(mContext, "Zhuan_ShiDuDingBuBaoYueDianJiXiaZai", "转_试读顶部包月下载点击");
				}
			} else {
				AnalyticsEvents.onEventWithLabel(mContext, "Zhuan_ChuBanShiDuZhongDingBuGouMaiDianJi", "转_出版试读中顶部购买点击");
				if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
					AnalyticsEvents.onEventWithLabel(mContext, "转-中文在线出版书购买点击（包括试读中）", "转-中文在线出版书购买点击（包括试读中）");
				}
				if (mCurrentBookInfo != null) {
					// The statistics event needs a book id, so it is sent only when book info is
					// present.
					BehaviorEvent event = new BehaviorEvent();
					event.setBook_id(mCurrentBookInfo.getBook_id());
					event.setBook_type("1");
					BackStatisticsManager.getInstance().sendStatistics("23", event);
				}
				AnalyticsEvents.onEventWithLabel(mContext, "Zhuan_ChuBanGouMaiDianJi", "转_出版购买点击"); // 点击[出版购买点击][出版]
				handlerUserPurcharse();
			}
		}
	}

	/**
	 * 打开图片
	 */
	public void openImageFromBuffer(final byte[] bytes) {
		Intent i = new Intent(this, DocinImageViewer.class);
		// The buffer goes through the shared cache instead of the Intent, so large images stay out
		// of the binder transaction. The viewer must read this same key.
		ObjectCache.getInstance().putValue("DocinImageViewerBuffer", bytes);
		startActivity(i);
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	// 准备返回书架
	public void prepareToBackToShelf() {
		Logger2.log("book", "prepareToBackToShelf");
		// TTS is stopped and touch is locked around the save, so neither playback nor a page turn
		// can move the location once it is recorded.
		if (mIsXunfei) {
			stopXunfeiTTS();
		} else {
			stopTTS();
		}
		hideTopAndBottomBars();
		saveLastReadLocation(); // 保存阅读记录
		docinReadView2.isTouchLocked = true;
		try {
			// Loading is stopped before the document is detached, and the page is reloaded with no
			// document before the cache is cleared.
			dataSourceImp.stopLoading();
			dataSourceImp.setDocument(null);
			dataSourceImp.setDataListener(null);
			docinReadView2.reloadCurrentPage();
			dataSourceImp.clearCache();
			// 将线程池关闭
			ExecutorService service = DocinApplication.getInstance().getExecutorService();
			// The executor belongs to the application object. After shutdown it rejects new tasks,
			// and awaitTermination can block this thread for up to 30 seconds.
			service.shutdown();
			service.awaitTermination(30, TimeUnit.SECONDS);
			// The listener is cleared before shutdown so that no callback reaches this closing
			// activity.
			TtsPlayer.getInstance().setOnTTSListener(null);
			TtsPlayer.getInstance().shutdown();
			// 取消消息的关注
			RxBus.get().unregister(this);
			// Each receiver is nulled after unregistering, so a repeated call skips it.
			// Unregistering a receiver twice throws.
			if (batteryChangedReceiver != null) {
				unregisterReceiver(batteryChangedReceiver);
				batteryChangedReceiver = null;
			}
			if (docinBookReceiver != null) {
				docinBookReceiver.unregister();
				docinBookReceiver = null;
			}
			if (docinDownloadReceiver != null) {
				docinDownloadReceiver.unregister();
				docinDownloadReceiver = null;
			}
			if (mHeadphoneButtonReceiver != null) {
				mHeadphoneButtonReceiver.setListener(null);
				mHeadphoneButtonReceiver.unregisterMediaButton();
				mHeadphoneButtonReceiver = null;
			}
			if (pluginDownloadReceiver != null) {
				unregisterReceiver(pluginDownloadReceiver);
				pluginDownloadReceiver = null;
			}
			PluginInstallManager.getInstance().unregisterProgressReceiver(this);
			if (popManager != null) {
				popManager.release();
				popManager = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ReadRecordStore.getInstance().close();
		closeBook();
	}

}
