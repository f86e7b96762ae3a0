package com.zenvivel.mmbookreader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pelvetor.bookreader.readview.BatteryView;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.settingView.TTSSettingView;
import com.pelvetor.bookshop.view.BookShareDialog;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.reader.base.base.dialog.DocinIOSAlertDialog;
import com.zenvivel.mmbookreader.view.BookButtonsView;

import app.reader.data.AppDisplayHelper;
import app.reader.data.Note;
import app.util.VerifyDialogs;
import reader.listener.ReaderEventListener;
import app.reader.CBookReader;
import app.gesture2.ReaderSettings;
import app.share.WeChatShare;
import app.statistics.AnalyticsEvents;
import util.AppContext;
import util.Logger2;
import util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reading screen for an open book. It handles reader events and dialog cancellation, and manages
 * the TTS sleep timer and the bottom bars.
 */
@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements
		DialogInterface.OnCancelListener, ReaderEventListener {

	private TextView tv_bookreader_vertical_pageindex;
	private TextView tv_bookreader_vertical_title;
	private TextView tv_bookreader_vertical_readprogress;
	private TextView tv_bookreader_vertical_time;
	private BatteryView bv_bookreader_vertical_battery;
	public BookButtonsView mBookButtonsView;
	public CBookReader mBook;
	public DocinReadView2 docinReadView2;
	private TTSSettingView ttsSettingView;
	public SeekBar SeekBarPlayingTime;
	public TextView TvSleepTime;
	public Button BtnTTSSleepSwitchStart;
	public Button BtnTTSSleepSwitchStop;
	public boolean isTiming;
	private Context mContext;
	/** 书籍拓展名 **/
	public String extenString;
	/**
	 * Sleep timer length in milliseconds; 0 when the timer is stopped.
	 */
	public long diff;
	/** 标识是否使用的是科大讯飞引擎 **/
	private boolean mIsXunfei;

	private BookMetaInfo mCurrentOpenBook;
	private String bookType;
	/**
	 * Screen-off timeout requested while the write-settings permission was missing.
	 */
	private int currentScreenOffValue;
	/**
	 * Ensures the permission prompt is shown only once per activity instance.
	 */
	private boolean hasHandledScreenOff;

	/**
	 * 设置阅读界面屏幕常亮与息屏状态
	 **/
	private void setScreenOffTimeout(int turnOff) {
		// Any failure while writing the system setting is caught and only printed, so callers
		// never see an exception from here.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// From Android M on, writing SCREEN_OFF_TIMEOUT needs the user to grant "modify
				// system settings". Without that grant, putInt would fail, so the user is asked
				// instead.
				if (!Settings.System.canWrite(this)) {
					// The prompt appears at most once per activity instance. The requested timeout
					// is kept in currentScreenOffValue so it can still be applied after the user
					// returns from settings.
					if (!hasHandledScreenOff) {
						currentScreenOffValue = turnOff;
						hasHandledScreenOff = true;
						DocinApplication.getInstance()
								.getDocinWorkRecordSpUtil().setScreenOffDialogShown(true);
						VerifyDialogs.DialogButtonListener listener = new VerifyDialogs.DialogButtonListener() {
							@Override
							public void onOKBtn(Dialog dialog) {
								dialog.dismiss();
								Intent intent = new Intent(
										"android.settings.action.MANAGE_WRITE_SETTINGS");
								intent.setData(Uri.parse("package:"
										+ getPackageName()));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The settings screen reports back to this activity with request
								// code 7.
								startActivityForResult(intent, 7);
							}

							@Override
							public void onCancelBtn(Dialog dialog) {
								dialog.dismiss();
							}
						};

						Dialog dialog = VerifyDialogs.showOkCancelDialog(
								listener, this, "温馨提示",
								"\"悦读小屋\"需要开启系统设置权限去修改息屏时间来为您提供更好的阅读体验，是否现在去设置？",
								"去设置", "取消");
						if (dialog != null) {
							dialog.setCanceledOnTouchOutside(false);
							// The user must pick one of the two buttons; back and outside taps do
							// nothing.
							dialog.setCancelable(false);
						}
					}
				} else {
					Settings.System.putInt(this.getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, turnOff);
				}
			} else {
				Settings.System.putInt(this.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, turnOff);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives message 5 for the TTS sleep countdown.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler;

	private void setTTSButtonsStyle() {
		// Refreshed on each call, so the view always follows the current engine setting.
		mIsXunfei = ReaderSettings.getInstance().isXunfeiEnabled();
		ttsSettingView.setTTSLanguageSexVisibility(mIsXunfei);
		if (mIsXunfei) {
			ttsSettingView.setBtnPlayingZkyBg(R.drawable.toggle_left_select);
			ttsSettingView.setBtnPlayingZkyTextColor(getResources().getColor(
					R.color.black));
			ttsSettingView
					.setBtnPlayingAndroidTtsBg(R.drawable.toggle_right_select);
			ttsSettingView
					.setBtnPlayingAndroidTtsTextColor(getResources().getColor(
							R.color.white));

			float androidSpeedPercent = ReaderSettings.getInstance()
					.getTtsAndroidSpeed();
			ttsSettingView.setSeekBarMax(200);
			// The speed is a multiplier mapped as (speed - 0.5) × 100. So 0.5 gives 0, 1.0 gives
			// 50, and the maximum of 200 stands for 2.5.
			int i = (int) ((androidSpeedPercent - 0.5f) * 100);
			ttsSettingView.setSeekBarProgress(i);

		} else {
			ttsSettingView.setBtnPlayingZkyBg(R.drawable.toggle_left_no_select);
			ttsSettingView.setBtnPlayingZkyTextColor(getResources().getColor(
					R.color.white));
			ttsSettingView
					.setBtnPlayingAndroidTtsBg(R.drawable.toggle_right_no_select);
			ttsSettingView
					.setBtnPlayingAndroidTtsTextColor(getResources().getColor(
							R.color.black));

			int speed = ReaderSettings.getInstance().getTtsSpeed();
			// Speeds 8 through 25 map onto progress 0 through 17. For example, speed 10 gives
			// progress 2.
			ttsSettingView.setSeekBarMax(17);
			ttsSettingView.setSeekBarProgress(speed - 8);

			int language = ReaderSettings.getInstance().getTtsLanguage();
			int sex = ReaderSettings.getInstance().getTtsSex();

			// Language 0 highlights the Chinese toggle. Any other value highlights Cantonese.
			if (language == 0) {
				ttsSettingView.setBtnPlayingChineseBg(R.drawable.toggle_right_select);
				ttsSettingView.setBtnPlayingChineseTextColor(getResources()
						.getColor(R.color.white));
				ttsSettingView
						.setBtnPlayingCantoneseBg(R.drawable.toggle_left_select);
				ttsSettingView.setBtnPlayingCantoneseTextColor(getResources()
						.getColor(R.color.black));
			} else {
				ttsSettingView
						.setBtnPlayingChineseBg(R.drawable.toggle_right_no_select);
				ttsSettingView.setBtnPlayingChineseTextColor(getResources()
						.getColor(R.color.black));
				ttsSettingView
						.setBtnPlayingCantoneseBg(R.drawable.toggle_left_no_select);
				ttsSettingView.setBtnPlayingCantoneseTextColor(getResources()
						.getColor(R.color.white));
			}

			if (sex == 0) {
				ttsSettingView.setBtnPlayingManBg(R.drawable.toggle_left_no_select);
				ttsSettingView.setBtnPlayingManTextColor(getResources()
						.getColor(R.color.white));
				ttsSettingView
						.setBtnPlayingWomanBg(R.drawable.toggle_right_no_select);
				ttsSettingView.setBtnPlayingWomanTextColor(getResources()
						.getColor(R.color.black));
			} else {
				ttsSettingView
						.setBtnPlayingManBg(R.drawable.toggle_left_select);
				ttsSettingView.setBtnPlayingManTextColor(getResources()
						.getColor(R.color.black));
				ttsSettingView
						.setBtnPlayingWomanBg(R.drawable.toggle_right_select);
				ttsSettingView.setBtnPlayingWomanTextColor(getResources()
						.getColor(R.color.white));
			}
		}

	}

	private void setTTSRunningTime() {
		final AlertDialog sleepAlertDialog = new AlertDialog.Builder(this)
				.create();
		sleepAlertDialog.setCanceledOnTouchOutside(false);
		Window window = sleepAlertDialog.getWindow();
		// The dialog must be shown before setContentView. Otherwise AlertDialog installs its own
		// layout on show() and replaces this one, and the findViewById calls below would find
		// nothing.
		sleepAlertDialog.show();
		window.setContentView(R.layout.dialog_tts_time_setting);
		SeekBarPlayingTime = (SeekBar) sleepAlertDialog
				.findViewById(R.id.seekBarPlayingTime);
		TvSleepTime = (TextView) sleepAlertDialog
				.findViewById(R.id.tv_tts_away_from_bed_time);
		ImageView IvTTSSleepWinClose = (ImageView) sleepAlertDialog
				.findViewById(R.id.ivTTSSleepWinClose);
		BtnTTSSleepSwitchStart = (Button) sleepAlertDialog
				.findViewById(R.id.btnTTSSleepSwitchStart);
		BtnTTSSleepSwitchStop = (Button) sleepAlertDialog
				.findViewById(R.id.btnTTSSleepSwitchStop);
		// The range is in seconds, so 7200 is two hours. Callers multiply by 1000 to get
		// milliseconds.
		SeekBarPlayingTime.setMax(7200);// 秒

		if (isTiming) {
			BtnTTSSleepSwitchStart.setVisibility(View.GONE);
			BtnTTSSleepSwitchStop.setVisibility(View.VISIBLE);
		} else {
			BtnTTSSleepSwitchStop.setVisibility(View.GONE);
			BtnTTSSleepSwitchStart.setVisibility(View.VISIBLE);
		}

		IvTTSSleepWinClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing without an active timer restores the default button label. A running
				// timer keeps its own label.
				if(isTiming == false)
				{
					mBookButtonsView.BottomBarTTS
					.setBtnTTSTimeSettingText("定时睡眠");
				}
				sleepAlertDialog.dismiss();
			}
		});

		SeekBarPlayingTime
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						getShowContentByDiff(progress * 1000);
					}
				});
		BtnTTSSleepSwitchStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isTiming = true;
				// Milliseconds, at most 7,200,000, which still fits in int before widening to
				// long.
				diff = SeekBarPlayingTime.getProgress() * 1000;
				getShowContentByDiff(diff);
				BtnTTSSleepSwitchStart.setVisibility(View.GONE);
				BtnTTSSleepSwitchStop.setVisibility(View.VISIBLE);
				// An absolute wall-clock close time is stored rather than the duration. -1 means
				// no sleep timer is set.
				long currenTime = System.currentTimeMillis() + diff;
				ReaderSettings.getInstance().setTtsCloseTime(currenTime);
				// Message 5 starts the countdown one second after the timer is set.
				Message mMessage = handler.obtainMessage(5);
				handler.sendMessageDelayed(mMessage, 1000);

				sleepAlertDialog.dismiss();
			}
		});

		BtnTTSSleepSwitchStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isTiming = false;
				diff = 0;
				BtnTTSSleepSwitchStop.setVisibility(View.GONE);
				BtnTTSSleepSwitchStart.setVisibility(View.VISIBLE);
				ReaderSettings.getInstance().setTtsCloseTime(-1);
				mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText("定时睡眠");
			}
		});
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		android.view.WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// FLAG_TRANSLUCENT_STATUS exists from API 19. Only that bit is toggled; other window
			// flags are kept.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void setTurnPageAnim(int animType, String extenString) {
		hideTopAndBottomBars();
		int oldAnim = ReaderSettings.getInstance().getAnimationType();
		ReaderSettings.getInstance().setAnimationType(animType,
				bookIsOffice(this.extenString));
		setReadModel();
		setReadingBg(ReaderSettings.getInstance().getThemeType());
		// The current page is read after the new animation type and background are applied, but
		// before repositioning.
		Note currentNote = mBook.getPageInfo(getCurrentPageIndex());
		Logger2.logNote(currentNote);
		// Only a real change of animation rebuilds pages. The book is moved back to the start of
		// the current page so the reader stays at the same place after recycle.
		if (animType != oldAnim) {
			mBook.setPosition(currentNote.startLocation);
			mBook.recycle();
		}
		docinReadView2.resetScrollState();
		initVerticalHintInfo();
	}

	private void setVerticalInfo(int currentPageIndex) {
		// Without a loaded book there is nothing to show, and the bars keep their previous values.
		if (mBook == null) {
			return;
		}
		String currentTitle = mBook.getTitleAtPage(currentPageIndex);
		String progress = mBook.getProgressText(currentPageIndex);

		// "hh" is a 12-hour clock with no AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
		String currentTime = sdf.format(new Date());
		if (Logger2.debugEnabled) {
			// The raw page index is only shown in debug builds.
			tv_bookreader_vertical_pageindex.setVisibility(View.VISIBLE);
			tv_bookreader_vertical_pageindex.setText(currentPageIndex + "");
		}

		final float right = AppDisplayHelper.getInstance().getPageRect().right;

		if (currentTitle != null) {
			float length = currentTitle.length();
			Paint mPaint = new Paint();
			// The title is measured at a fixed size of 24, not the TextView's own size.
			mPaint.setTextSize(24);
			float currentLength = mPaint.measureText(currentTitle);
			if (currentLength > right) {
				// Characters are kept in proportion to the width that fits, so the glyphs are
				// assumed to be roughly equal in width. Example: 20 characters measuring 480
				// against a right edge of 360 keeps 15 characters, then "..." is added.
				float realNum = (right * length / currentLength);
				currentTitle = currentTitle.substring(0, (int) realNum) + "...";
			}
			tv_bookreader_vertical_title.setText(currentTitle);
		}
		tv_bookreader_vertical_readprogress.setText("全书:" + progress);
		tv_bookreader_vertical_time.setText(currentTime);
		bv_bookreader_vertical_battery
				.setPower(DocinApplication.getInstance().energy);
		// 底部阅读进度
		mBookButtonsView.BottomBarTTS.setTvTTSReadedProgressText(progress);
		setBookMarkButtonsState();

	}

	private void setWhiteModel() {

		// The smallest size is index 0 and the largest is FONT_SIZES.length - 1. The matching
		// button is greyed out at each end.
		if (AppDisplayHelper.getInstance().getFontSizeIndex() <= 0) {
			mBookButtonsView.BottomBarFont
					.setBtnReadingSmallSizeTextColor(getResources().getColor(
							R.color.reader_config_bg_text_disabled));
		} else {
			mBookButtonsView.BottomBarFont
					.setBtnReadingSmallSizeTextColor(getResources().getColor(
							R.color.white));
		}
		if (AppDisplayHelper.getInstance().getFontSizeIndex() >= AppDisplayHelper.FONT_SIZES.length - 1) {
			mBookButtonsView.BottomBarFont
					.setBtnReadingBigSizeTextColor(getResources().getColor(
							R.color.reader_config_bg_text_disabled));
		} else {
			mBookButtonsView.BottomBarFont
					.setBtnReadingBigSizeTextColor(getResources().getColor(
							R.color.white));
		}
	}

	/**
	 * 分享当前阅读的书籍
	 */
	private void shareBookByWX() {
		// Type "13" shares with the directory name in mode 3. Types "11" and "12", or status 1 to
		// 3, share with the password in mode 2.
		if ("13".equals(bookType)) {
			//原创试读统计
			AnalyticsEvents.onEventWithLabel(this, "F_BOOK_READ", "书籍阅读页分享");
			BookShareDialog dialog = new BookShareDialog(this);
			dialog.show(mBook.getBookId(), mBook.title, mCurrentOpenBook.getDirName(), 3);
		} else if ("11".equals(bookType) || "12".equals(bookType)
				|| 3 == mCurrentOpenBook.getStatus() || 2 == mCurrentOpenBook.getStatus()
				|| 1 == mCurrentOpenBook.getStatus()) {
			//出版社试读
			AnalyticsEvents.onEventWithLabel(this, "F_BOOK_READ", "书籍阅读页分享");
			BookShareDialog dialog = new BookShareDialog(this);
			dialog.show(mBook.getBookId(), mBook.title, mCurrentOpenBook.getPassword(), 2);
		} else {
			// The WeChat share runs off the UI thread. Its toasts are posted back with
			// runOnUiThread.
			DocinApplication.getInstance().getExecutorService().submit(new Runnable() {
				@Override
				public void run() {
					if (mCurrentOpenBook.getStatus() == 0
							&& ("2".equals(bookType) || "5".equals(bookType))) {
						// shareBook returns false when WeChat is not installed.
						if (!WeChatShare.shareBook(mContext, mCurrentOpenBook,
								0)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showShort("尚未安装微信应用！");
								}
							});
						}
					} else {
						if (mCurrentOpenBook.getStatus() == 0
								&& !"11".equals(bookType)) {
							final String filePath = mBook.filePath;
							AppContext.runInBackground(new Runnable() {
								@Override
								public void run() {
									File file = new File(filePath);
									long len = file.length();
									// The limit is 10 MiB, which is 10,485,760 bytes.
									if (len > 10 * 1024 * 1024) {
										ToastUtil.showLong("文件大小超过限制，目前只支持分享10M以下的文件！");
									} else {
										VerifyDialogs.showInfoDialog(
												MMBookReader.this, "温馨提示",
												"云上传以后支持分享功能。", "知道了");
									}
								}
							});

						} else {
							if (!WeChatShare.shareBook(MMBookReader.this, mCurrentOpenBook,
									2)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showShort("尚未安装微信应用！");
									}
								});
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 显示是否加入书架提示
	 */
	private void showAddBookToShelfHintDialog() {
		// Both choices lead back to the shelf. Only confirming adds the book.
		new DocinIOSAlertDialog.Builder(this).setTitle2("温馨提示")
				.setMessage2("喜欢本书就加入书架吧~")
				.setDialogListener(new DocinIOSAlertDialog.DialogListener() {
					@Override
					public void onCancelClick(DocinIOSAlertDialog dialog) {
						dialog.dismiss();
						if ("13".equals(bookType)) {
							//原创试读统计
							AnalyticsEvents.onEventWithLabel(MMBookReader.this, "Y_Put_Bookshelf", "原创试读取消加入");
						} else if ("11".equals(bookType)) {
							//出版社试读统计
							AnalyticsEvents.onEventWithLabel(MMBookReader.this, "Y_Put_Bookshelf", "出版试读取消加入");
						}
						backToShelf();
					}

					@Override
					public void onConfirmClick(DocinIOSAlertDialog dialog) {
						dialog.dismiss();
						if ("13".equals(bookType)) {
							//原创试读统计
							AnalyticsEvents.onEventWithLabel(MMBookReader.this, "Y_Put_Bookshelf", "原创试读加入书架");
							//加入书架，分不同情况
							switch (AnalyticsEvents.sessionCountA) {
								case 7:
									//推荐书籍-》加入书架量
									AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Finish_Book", "推荐书籍加入书架量");
									break;
								case 8:
									//推荐书籍-》加入书架量
									AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Boy_Love", "推荐书籍加入书架量");
									break;
								case 9:
									//推荐书籍-》加入书架量
									AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Girl_Love", "推荐书籍加入书架量");
									break;
								case 10:
									//专区书籍-》加入书架数
									AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Lower_Price", "专区书籍加入书架数");
									break;
								case 11:
									//推荐书籍-》加入书籍量
									AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Try_To_Recom", "推荐书籍加入书籍数");
									break;
								case 12:
									//书单中书籍-》加入书架量
									AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Orig_Shudan", "书单中书籍加入书架量");
									break;
								case 13:
									//搜索数-》加入书架量
									AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Bookshop_Search", "大家热搜（原创）加入书架量");
									break;
								case 14:
									// sessionCountB picks the sub-list: 30 newest, 31 popular, 32
									// finished. The finished-books channel below handles only 30
									// and 31.
									switch (AnalyticsEvents.sessionCountB) {
										case 30:
											//最新
											AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Boy_Channel", "男频最新书籍加入书架数");
											break;
										case 31:
											//热门
											AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Boy_Channel", "男频热门书籍加入书架数");
											break;
										case 32:
											//完本
											AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Boy_Channel", "男频完本书籍加入书架数");
											break;
									}
									break;
								case 15:
									switch (AnalyticsEvents.sessionCountB) {
										case 30:
											//最新
											AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Girl_Channel", "女频最新书籍加入书架数");
											break;
										case 31:
											//热门
											AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Girl_Channel", "女频热门书籍加入书架数");
											break;
										case 32:
											//完本
											AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Girl_Channel", "女频完本书籍加入书架数");
											break;
									}
									break;
								case 16:
									switch (AnalyticsEvents.sessionCountB) {
										//30：[完结频道]最新
										case 30:
											AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Finish_Channel", "完结最新书籍加入书架数");
											break;
										//31：[完结频道]热门
										case 31:
											AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Finish_Channel", "完结热门书籍加入书架数");
											break;
									}
									break;
								case 17:
									AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Book_Detail_Orig", "看过此书的人还看过书籍加入书架量");
									break;
								case 40:
									//推送界面-》加入书架数
									AnalyticsEvents.onEventWithLabel(MMBookReader.this, "L_Orig_Push_Info", "加入书架数");
									break;
							}
						} else if ("11".equals(bookType)) {
							//出版社试读统计
							AnalyticsEvents.onEventWithLabel(MMBookReader.this, "Y_Put_Bookshelf", "出版试读加入书架");
						}
						// The book is added before leaving, so the shelf shows it on return. Both
						// buttons end by going back to the shelf.
						confirmAddBookToShelf();
						backToShelf();
					}
				}).create().show();
	}

}
