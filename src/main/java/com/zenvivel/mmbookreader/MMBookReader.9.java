package com.zenvivel.mmbookreader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelvetor.bookreader.book.SynchronizeDialog;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.readview.FakeViewForTTS;
import com.pelvetor.bookreader.readview.PageCache;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.tts.TTSService;
import com.pelvetor.tts.TextToSpeechHelper;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import com.umeng.analytics.MobclickAgent;

import app.cloud.CloudSettings;
import app.common.util.TextFormatUtils;
import app.cover.CacheFiles;
import app.digest.DigestSyncManager;
import app.gesture2.ReaderSettings;
import app.model3.BookInfo;
import app.notify.FontEntity;
import app.reader.CBookReader;
import app.reader.data.BookLocation;
import app.reader.data.ReadProgress;
import app.reader2.FontInfo;
import app.statistics.AnalyticsEvents;
import app.tts.TtsPlayer;
import app.tts.model.Record;
import app.util.VerifyDialogs;
import app.vip.VipConstants;
import reader.listener.ReaderEventListener;
import util.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements
		DialogInterface.OnCancelListener, ReaderEventListener {

	private TextToSpeechHelper mTextToSpeechHelper;
	public AudioManager am;
	public CBookReader mBook;
	public DocinReadView2 docinReadView2;
	private BookMetaInfo mCurrentOpenBook;
	private DigestSyncManager manager;
	public BookButtonsView mBookButtonsView;
	private boolean mIsXunfei;
	private Context mContext;
	public String extenString;
	private BookInfo mCurrentBookInfo;
	private String extraDataPath;
	private String bookType;
	public SynchronizeDialog synchronizeDialog;
	private Dialog transitionDialog;
	public LinkedList<Record> mTTSPassages;
	private Record mCurrentTTSPassage;
	public FakeViewForTTS mFakeViewForTTS;
	private LinearLayout mLlProgress;
	private TextView mTvProgress;
	public BookLocation mTTSLocation;

	public PageCache dataSourceImp;
	public AudioManager.OnAudioFocusChangeListener afChangeListener;
	private final UtteranceProgressListener mTextToSpeechListener;

	public boolean isPause;

	private void startOrPauseTTS() {
		if (mIsXunfei) {
			// The Xunfei engine is tracked by the isPause flag alone, while the other engine is
			// tracked by TtsPlayer's own speaking state.
			if (!isPause) {
				isPause = true;
				mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_into);
				mTextToSpeechHelper.stopSpeaking();
			} else {
				isPause = false;
				mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_pause);
				mTextToSpeechHelper.replay();
			}
		} else {
			if (TtsPlayer.getInstance().speaking) {
				isPause = true;
				mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_into);
				am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_LOSS);
				TtsPlayer.getInstance().pause();
			} else {
				isPause = false;
				mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_pause);
				// The button already shows the playing state, but playback resumes only when focus
				// is granted.
				int result = am.requestAudioFocus(afChangeListener,
						AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					TtsPlayer.getInstance().resume();
				}
			}
		}
	}

	private void showTransitionDialog() {
		try {
			// The dialog is shown only if it exists and is not already showing. Its layout is set
			// on the window after show(), and any exception from either call is only logged.
			if (transitionDialog != null && (!transitionDialog.isShowing())) {
				transitionDialog.show();
				transitionDialog.getWindow().setContentView(R.layout.data_loading_dialog);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void startTTSService() {
		// A failure to start the service is logged and reading continues without it.
		try {
			startService(new Intent(mContext, TTSService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopTTSService() {
		final Intent ttsIntent = new Intent(mContext, TTSService.class);
		try {
			stopService(ttsIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startXunfeiTTS(BookLocation location) {

		// Passages are fetched only when the queue is empty; otherwise the remaining queue is
		// reused and reading continues from it. An invalid location is replaced by the current
		// page's location, while a null location is passed on unchanged.
		if (mTTSPassages == null || mTTSPassages.size() == 0) {
			if (location != null && location.isInvalid()) {
				location = mBook.getLocationOfPage(getCurrentPageIndex());
			}
			mTTSPassages = mBook.getTTSPassages(location);
		}

		// Still empty after fetching means there is nothing to read, so the control view is closed
		// instead of speaking.
		if (mTTSPassages == null || mTTSPassages.size() == 0) {
			closeXunfeiTTSControlView();
		} else {
			mFakeViewForTTS.setVisibility(View.VISIBLE);
			mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_pause);

			// The head passage is removed before it is spoken, so the queue holds only passages
			// not yet started and mCurrentTTSPassage keeps the one in progress.
			Record nvi = mTTSPassages.getFirst();
			mTTSPassages.remove(nvi);
			mCurrentTTSPassage = nvi;
			mTextToSpeechHelper.speak(nvi.getTextOrEmpty(), mTextToSpeechListener);
			am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			// The service is started only after speech and the audio focus request have begun.
			startTTSService();
		}

	}

	/**
	 * 中止朗读
	 */
	private void stopTTS() {
		// Teardown runs only while TtsPlayer is speaking or paused, and on the UI thread because
		// it touches views. All steps share one try, so an exception in any step skips the steps
		// after it, such as abandoning audio focus.
		if (TtsPlayer.getInstance().speaking || TtsPlayer.getInstance().paused) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mFakeViewForTTS.setVisibility(View.GONE);
						TtsPlayer.getInstance().stop();
						MobclickAgent.onEvent(MMBookReader.this, "Event_TTS", "stop");
						mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_into);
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
	}

	private void showCircleProgressBar() {
		mTvProgress.setText("0%");
		mLlProgress.setVisibility(View.VISIBLE);
	}

	private void showTopAndBottomBars(boolean isHasOverView) {

		if (mCurrentOpenBook == null) {//mCurrentOpenBook释放的时候强制退出
			backToShelf();
			return;
		}

		// Bars are shown in one of three layouts: auto page turn first, then the active TTS bar,
		// then the normal bottom bar. Any other visibility hides the bars instead.
		if (mBookButtonsView.getVisibility() == View.INVISIBLE) {
			showSystemUI();
			if (docinReadView2.getAutoPageTurn()) {
				mBookButtonsView.TopBar.show(true);
				mBookButtonsView.BottomBarAutoTurn.show(true);
				mBookButtonsView.BottomBar.hide(false);
				mBookButtonsView.BottomBarTTS.hide(false);
				mBookButtonsView.BottomBarFont.hide(false);
				mBookButtonsView.BottomBarTurnPage.hide(false);
			} else {
				if (mIsXunfei) {
					if (mTextToSpeechHelper != null && (mTextToSpeechHelper.isSpeaking() || isPause)) {
						mBookButtonsView.TopBar.show(true);
						mBookButtonsView.BottomBar.hide(false);
						mBookButtonsView.BottomBarTTS.show(true);
						mBookButtonsView.BottomBarFont.hide(false);
						mBookButtonsView.BottomBarTurnPage.hide(false);
					} else {
						mBookButtonsView.TopBar.show(true);
						mBookButtonsView.BottomBar.show(true);
						mBookButtonsView.BottomBarTTS.hide(false);
						mBookButtonsView.BottomBarFont.hide(false);
						mBookButtonsView.BottomBarTurnPage.hide(false);
						mBookButtonsView.BottomBarAutoTurn.hide(false);
					}
				} else {
					if (TtsPlayer.getInstance().speaking || TtsPlayer.getInstance().paused) {
						mBookButtonsView.TopBar.show(true);
						mBookButtonsView.BottomBar.hide(false);
						mBookButtonsView.BottomBarTTS.show(true);
						mBookButtonsView.BottomBarFont.hide(false);
						mBookButtonsView.BottomBarTurnPage.hide(false);
						mBookButtonsView.BottomBarAutoTurn.hide(false);
					} else {
						mBookButtonsView.TopBar.show(true);
						mBookButtonsView.BottomBar.show(true);
						mBookButtonsView.BottomBarTTS.hide(false);
						mBookButtonsView.BottomBarFont.hide(false);
						mBookButtonsView.BottomBarTurnPage.hide(false);
						mBookButtonsView.BottomBarAutoTurn.hide(false);
					}
				}
			}
			mBookButtonsView.setVisibility(View.VISIBLE);
			if (ReaderSettings.getInstance().isOfficeAnimation()) {
				setBookMarkButtonsState();
			}
			// Reset to hidden first; the cases below re-enable it where they apply.
			mBookButtonsView.TopBar.setBtnOpenByOtherVisibility(false);//一般都为false，其它满足条件的视情况显示
			boolean isOffice = bookIsOffice(extenString);
			if (isOffice) {
				mBookButtonsView.TopBar.setBtnDaShangVisibility(false);
				mBookButtonsView.TopBar.setBtnOpenByOtherVisibility(true);
			} else {
				if (mCurrentOpenBook.isLocalBook()) {
					mBookButtonsView.TopBar.setBtnOpenByOtherVisibility(true);
				} else if ("1".equals(bookType)) {
					mBookButtonsView.TopBar.setBtnOpenByOtherVisibility(true);
				}

				if (mCurrentOpenBook.getCategory() == 0) {
					if ("txt".equalsIgnoreCase(mCurrentOpenBook.getExtension())) {
						if ("2".equals(bookType) || "5".equals(bookType)) {
							mBookButtonsView.TopBar.setBtnDaShangVisibility(true);
						}
					}
				}
			}

			if ("11".equals(bookType)) {
				if (mCurrentOpenBook != null) {
					String userBook = mCurrentOpenBook.getUserBook();
					if ("0".equals(userBook)) {
					}
				}
			}

			if (CloudSettings.getScreenOrientation(MMBookReader.this) == 0) {
				mBookButtonsView.BottomBar.setBtnChangeBg(R.drawable.change_land_bg);
			} else {
				mBookButtonsView.BottomBar.setBtnChangeBg(R.drawable.change_port_bg);
			}

			if (ReaderSettings.getInstance().getNightMode() == 0) {
				mBookButtonsView.BottomBar.setBtnModeBg(R.drawable.night_mode_bg);
			} else {
				mBookButtonsView.BottomBar.setBtnModeBg(
						R.drawable.night_modesmall);
			}

			if (mBook != null) {
				// Both seek bars get the same max of 10000, so one progress value places them
				// alike.
				mBookButtonsView.BottomBar.setSeekBarMax(10000);
				mBookButtonsView.BottomBarTTS.setSeekBarMax(10000);
				BookLocation location = mBook
						.getLocationOfPage(getCurrentPageIndex());
				if (location != null) {
					int value = mBook.getProgressOf(location);
					mBookButtonsView.BottomBar.setSeekBarProgress(value);
					mBookButtonsView.BottomBarTTS.setSeekBarProgress(value);
				}

				if (mBook.isAutoPaging()) {
					mBookButtonsView.TopBar.setBtnToBuyBookVisibility(true);
					if (mCurrentBookInfo != null) {
						if ("6".equals(mCurrentBookInfo.getPay_mode())) {
							mBookButtonsView.TopBar.setBtnToBuyBookContent("包月下载");
							if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
								// This overrides the text set just above for the same pay mode.
								mBookButtonsView.TopBar.setBtnToBuyBookContent("免费下载");
							}
						}
					}
				} else {
					if ("101".equals(bookType)) {
						mBookButtonsView.TopBar.setBtnShareWXVisibility(false);
						mBookButtonsView.TopBar.setBtnToBuyBookVisibility(false);
					} else if ("split".equalsIgnoreCase(extenString) ||
							"migu".equalsIgnoreCase(extenString)) {
						mBookButtonsView.TopBar.setBtnShareWXVisibility(false);
						mBookButtonsView.TopBar.setBtnToBuyBookVisibility(true);
					} else if ("mobi".equalsIgnoreCase(extenString)) {
						mBookButtonsView.TopBar.setBtnShareWXVisibility(false);
						mBookButtonsView.TopBar.setBtnToBuyBookVisibility(false);
					} else {
						mBookButtonsView.TopBar.setBtnToBuyBookVisibility(false);
					}
				}

				if ("11".equals(bookType) || "12".equals(bookType) || "13".equals(bookType)
						|| 3 == mCurrentOpenBook.getCategory()
						|| 2 == mCurrentOpenBook.getCategory()
						|| 1 == mCurrentOpenBook.getCategory())
				{
					mBookButtonsView.TopBar.setBtnShareWXVisibility(true);
				}

				// This runs after the share button may have been enabled above, so mobi books
				// always end with it hidden.
				if ("mobi".equalsIgnoreCase(extenString)) {
					mBookButtonsView.TopBar.setBtnShareWXVisibility(false);
				}
			}

		} else {
			hideTopAndBottomBars();
			// The container itself becomes INVISIBLE only when isHasOverView is set.
			if (isHasOverView) {
				mBookButtonsView.setVisibility(View.INVISIBLE);
			}
		}

		// These checks run whether the bars were shown or hidden. The cached check comes last, so
		// a cached book shows the buy button even when bookType is "14".
		if ("14".equals(bookType)) {
			mBookButtonsView.TopBar.setBtnToBuyBookVisibility(false);
		}

		if (mBook != null && mBook.cached) {
			mBookButtonsView.TopBar.setBtnToBuyBookVisibility(true);
		}
	}

	private void showBookExpiryDialog(final BookInfo bookInfo) {
		if (mCurrentOpenBook != null) {
			// The book is marked expired before the dialog is built, even if the dialog then fails
			// to appear.
			mCurrentOpenBook.expired = true;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean monthUser = isMonthUser();
				String message = "畅读时间已过期";
				String buttonText;
				if (monthUser) {
					if (bookInfo != null) {
						// 价格换算为豆点
						message = "畅读时间已过期\n包月用户可8折购买\n\n原价"
								+ TextFormatUtils.formatDecimal(bookInfo.getOriginal_price() * 100.0, 0) + "豆点，现价"
								+ TextFormatUtils.formatDecimal(bookInfo.getCurrent_price() * 100.0, 0) + "豆点";
					}
					buttonText = "8折购买";
				} else {
					buttonText = "单本购买";
				}
				final Dialog dialog = VerifyDialogs.showInfoDialog(MMBookReader.this, "温馨提示", message, buttonText);
				if (dialog == null) {
					return;
				}
				// The dialog cannot be cancelled, so it can only be left through the close button
				// (back to the shelf) or the buy button.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				ImageView closeButton = (ImageView) dialog.findViewById(2131231366);
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						backToShelf();
						// isMonthUser() is checked again at click time rather than reusing
						// monthUser.
						if (isMonthUser()) {
							AnalyticsEvents.onEvent(mContext, "Y_Bookshelf_Expire", "关闭8折购买");
						} else {
							AnalyticsEvents.onEvent(mContext, "Y_Bookshelf_Expire", "关闭单本购买");
						}
					}
				});
				((TextView) dialog.findViewById(2131232338)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (isMonthUser()) {
							AnalyticsEvents.onEvent(mContext, "Y_Bookshelf_Expire", "8折购买点击");
						} else {
							AnalyticsEvents.onEvent(mContext, "Y_Bookshelf_Expire", "单本购买点击");
						}
						handlerUserPurcharse();
					}
				});
			}
		});
	}

	private void showBookOpenFail() {
		if (isFinishing()) {
			return;
		}

		// Every way out (OK, cancel, or the back key) returns to the shelf; OK sends the mail
		// first.
		VerifyDialogs.showOkCancelDialog(
				new VerifyDialogs.OkCancelListener() {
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
				},
				MMBookReader.this,
				"很抱歉，此书已损坏！",
				"该书可能已经损坏，请检查书籍！\n若问题仍存在，您可以给我们发送邮件或者加入QQ群：123456789，联系管理员帮您解决问题！",
				"发邮件", "取消").setOnCancelListener(
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						backToShelf();
					}
				});
	}

	private void showReDownload() {
		if (isFinishing()) {
			return;
		}

		// Every way out returns to the shelf; the download is started before leaving.
		VerifyDialogs.showOkCancelDialog(
				new VerifyDialogs.OkCancelListener() {
					@Override
					public void onOKBtn(Dialog dialog) {
						dialog.dismiss();
						reDownloadBook();
						backToShelf();
					}

					@Override
					public void onCancelBtn(Dialog dialog) {
						dialog.dismiss();
						backToShelf();
					}
				},
				MMBookReader.this,
				"很抱歉，此书已损坏！",
				"该书可能已经损坏，请重新下载！\n若问题仍存在，您可以加入QQ群：123456789，联系管理员帮您解决问题！",
				"下载", "取消").setOnCancelListener(
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						backToShelf();
					}
				});
	}

	private void showFontDownloadTaskRunningDialog() {
		Dialog dialog = VerifyDialogs.showInfoDialog(this, "后台任务已添加",
				"你可以点击下方的“AA”设置按钮，“更多设置”中更换喜好的字体。", "确定");
		TextView textView = (TextView) dialog.findViewById(R.id.txt_dialog_content);
		SpannableString spannableString= new SpannableString("你可以点击下方的“AA”设置按钮，“更多设置”中更换喜好的字体。");
		// The span offsets index into this same literal, so any change to the text must move them
		// too.
		spannableString.setSpan(new TextAppearanceSpan(this,R.style.text_aa), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The spannable text replaces the plain message passed to showInfoDialog.
		textView.setText(spannableString, TextView.BufferType.SPANNABLE);
	}

	private ArrayList<FontInfo> useLocalFontList(ArrayList<HashMap<String, Object>> result) {
		Logger2.log("font", "数据库获取字体列表");
		ArrayList<FontInfo> fontList = new ArrayList<FontInfo>();
		for (HashMap<String, Object> map : result) {
			FontInfo fontInfo = new FontInfo();
			FontEntity fontEntity = new FontEntity(map);

			fontInfo.setFontName(fontEntity.getFontName());
			fontInfo.setFontId(fontEntity.getFontCode());
			fontInfo.fontSize = fontEntity.getFontSize();
			// The font file path is built as fontsDir/<font name>.ttf.
			fontInfo.setFilePath(CloudSettings.fontsDir + "/" + fontEntity.getFontName() + ".ttf");

			fontList.add(fontInfo);
		}
		// The global font list is replaced rather than merged, so an empty result leaves it empty.
		DocinApplication.getInstance().mAllFontInfos.clear();
		DocinApplication.getInstance().mAllFontInfos.addAll(fontList);
		return fontList;
	}

	private void showSynchronizeDialog(final ReadProgress progress, String name) {
		// No dialog is shown when there is no open book or the sync message is empty.
		if (mBook == null) return;

		String passageText = mBook.getAnnotationHelper().buildSyncMessage(progress, name);
		if (TextUtils.isEmpty(passageText)) {
			return;
		}

		synchronizeDialog = new SynchronizeDialog(this, passageText,
				new SynchronizeDialog.SynchronizeClickListener() {

					@Override
					public void onJumpClick() {
						synchronizeDialog.dismiss();
						// The record is saved before jumping to the synced location.
						manager.saveRecord(progress);
						jumpByLocation(progress.location, false);
					}

					@Override
					public void onCancelClick() {
						synchronizeDialog.dismiss();
					}
				});
		synchronizeDialog.show();
	}

	private void tagToDocBookEnableConvert(String message) {
		if (bookIsOffice(extenString)) {
			// The marker file is written only for office books; a write failure is just logged.
			File flag = new File(extraDataPath, "enableConvertOpen");
			try {
				CacheFiles.writeFile(flag, message);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void ttsSettingChange() {
		// While busy, re-initialisation is deferred by setting retryPending; otherwise the player
		// is re-initialised at once with the welcome flag set.
		if (TtsPlayer.getInstance().isBusy()) {
			TtsPlayer.getInstance().retryPending = true;
		} else {
			try {
				TtsPlayer.getInstance().showWelcome = true;
				TtsPlayer.getInstance().init();
			} catch (TtsPlayer.TtsException e) {
				e.printStackTrace();
			}
		}
	}


}
