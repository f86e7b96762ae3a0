package com.zenvivel.mmbookreader;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import app.cloud.CloudSettings;
import app.reader.CBookReader;
import app.reader.PlaybackController;
import app.reader.data.AppDisplayHelper;
import app.reader.data.BookLocation;
import app.tts.TtsPlayer;
import app.tts.model.Record;
import app.storage.BookDao;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.settingView.ReaderMoreFontSettingView;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.tts.TextToSpeechHelper;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import prefs.DocinPluginSpUtil;
import reader.listener.ReaderEventListener;
import util.AppContext;
import util.Logger2;
import app.gesture2.ReaderSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedList;

@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements DialogInterface.OnCancelListener, ReaderEventListener {

	public DocinReadView2 docinReadView2;

	public CBookReader mBook;

	public BookButtonsView mBookButtonsView;

	private BookMetaInfo mCurrentOpenBook;

	private DocinPluginSpUtil mDocinPluginSpUtil;

	private ImageView mIvBookMarkState;

	//是否是讯飞的tts
	private boolean mIsXunfei;

	private TextToSpeechHelper mTextToSpeechHelper;

	private BroadcastReceiver batteryChangedReceiver;

	private LinearLayout LlBookreaderProgress;
	private TextView mTvBookReaderPartName, mTvBookReaderPg;

	public long bookId;

	private ReaderMoreFontSettingView moreFontSettingView;

	public int seekbarPercent;

	private boolean isBuyNewChapter;
	private int realchapterIndex;
	private boolean isDocinBookReceiver;
	private boolean isDocinDownloadReceiver;

	public boolean isPause;

	public BookLocation mTTSLocation;
	public LinkedList<Record> mTTSPassages;
	public TtsPlayer.Listener mTTSListener;

	/**
	 * 阅读进度SeekBar的进度处理
	 * @param percent
	 */
	private void readProgressSeekBarProgress(SeekBar seekbar, int percent) {
		seekbarPercent = percent;

		if (mBook != null) {
			// percent is in hundredths of a percent: 4567 gives the fraction 0.4567 here and the
			// label "45.67%" below.
			String tTitleText = mBook.getTitleFromPercent(percent / 10000d);
			// Positions with no chapter title fall back to the book name.
			if (TextUtils.isEmpty(tTitleText))
				tTitleText = mBook.bookName;
			mTvBookReaderPartName.setText(tTitleText);
		}

		String progressText = new DecimalFormat("0.00").format(percent / 100f) + "%";
		mTvBookReaderPg.setText(progressText);
		mBookButtonsView.BottomBarTTS.setTvTTSReadedProgressText(progressText);
	}

	/**
	 * 阅读进度SeekBar的STOP处理
	 * @param seekbar
	 */
	private void readProgressSeekBarStop( SeekBar seekbar) {
		LlBookreaderProgress.setVisibility(View.GONE);
		// mBook must be non-null here, unlike in the progress handler. The location comes from the
		// last value stored in seekbarPercent.
		BookLocation location = mBook.getLocationFromPercent(seekbarPercent);
		// Two speech engines keep separate state. If reading aloud is active or paused, its
		// position moves to the dragged spot so speech resumes there instead of continuing the old
		// passages.
		if (mIsXunfei) {
			if (mTextToSpeechHelper != null && (mTextToSpeechHelper.isSpeaking() || isPause)) {
				// A copy is kept so mTTSLocation does not share the object passed to
				// jumpByLocation.
				mTTSLocation = location.clone();
				mTTSPassages = null;
			}
		} else {
			if (TtsPlayer.getInstance().isBusy()) {
				mTTSLocation = location.clone();
				// Only a PlaybackController listener gets the pending position and a cleared
				// queue. Other listeners see only mTTSLocation.
				if (mTTSListener instanceof PlaybackController) {
					((PlaybackController) mTTSListener).setPendingPosition(location);
					((PlaybackController) mTTSListener).setQueue(null);
				}
			}
		}

		jumpByLocation(location, false);
	}

	private void registElectricPower() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// batteryChangedReceiver must be set before this call. With a null receiver Android
		// returns the sticky intent and registers nothing.
		registerReceiver(batteryChangedReceiver, filter);
	}

	/**
	 * Reapplies the chosen font and lays the book out again at the current page, since page breaks
	 * depend on the typeface. If a font file fails to load, it falls back to the default typeface
	 * (null) and still re-lays out.
	 */
	private void resetPageAfterChooseFont() {
		String resourceForm = ReaderSettings.getInstance().getFontSource();
		if ("SOURCE_FONT_SERVER".equals(resourceForm)) {
			String selectChinese = ReaderSettings.getInstance().getChineseFont();
			String selectEnglish = ReaderSettings.getInstance().getEnglishFont();
			moreFontSettingView.setTvSelectedChineseFont(selectChinese);
			moreFontSettingView.setTvSelectedEnglishFont(selectEnglish);
			try {
				Typeface typeface = null;
				// Only the Chinese font choice decides the typeface. The English choice only
				// updates its label.
				if (selectChinese.equals("系统字体")) {
					typeface = null;
				} else {
					// A font named "Kai" is read from fontsDir + "/Kai.ttf". If the file is
					// missing or unreadable, createFromFile throws and the catch below handles it.
					File fontFile = new File(CloudSettings.fontsDir + "/" + selectChinese + ".ttf");
					typeface = Typeface.createFromFile(fontFile);
				}
				AppDisplayHelper.getInstance().setTypeface(typeface);
				mBook.styleService.setTypeface(typeface);
				jumpByLocation(mBook.getLocationFromPageIndex(this.getCurrentPageIndex()), true);
			} catch (Exception exception) {
				Logger2.error("字体库加载失败");
				AppDisplayHelper.getInstance().setTypeface(null);
				mBook.styleService.setTypeface(null);
				jumpByLocation(mBook.getLocationFromPageIndex(this.getCurrentPageIndex()), true);
				exception.printStackTrace();
			}
		} else if ("SOURCE_FONT_WIFI".equals(resourceForm)) {
			// With this source the labels are fixed, and the typeface comes from the file named by
			// getWifiFont in wifiDir.
			moreFontSettingView.setTvSelectedChineseFont("自定义字体");
			moreFontSettingView.setTvSelectedEnglishFont("系统字体");
			String selected = ReaderSettings.getInstance().getWifiFont();
			try {
				File fontFile = new File(CloudSettings.wifiDir + "/" + selected + ".ttf");
				Typeface typeface = Typeface.createFromFile(fontFile);
				AppDisplayHelper.getInstance().setTypeface(typeface);
				mBook.styleService.setTypeface(typeface);

				jumpByLocation(mBook.getLocationFromPageIndex(this.getCurrentPageIndex()), true);
			} catch (Exception exception) {
				Logger2.error("字体库加载失败");
				AppDisplayHelper.getInstance().setTypeface(null);
				mBook.styleService.setTypeface(null);

				jumpByLocation(mBook.getLocationFromPageIndex(this.getCurrentPageIndex()), true);
				exception.printStackTrace();
			}
		}
	}

	private void resetRefreshAttrbute() {
		// Flags are cleared only after both receivers have reported. -1 marks no chapter.
		if (isDocinDownloadReceiver && isDocinBookReceiver) {
			isBuyNewChapter = false;
			isDocinDownloadReceiver = false;
			isDocinBookReceiver = false;
			realchapterIndex = -1;
		}
	}

	private void sendMail() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		String[] tos = DocinApplication.getInstance().errorFileDeflautSendEmail;
		// The cast keeps the low 32 bits, so ids above Integer.MAX_VALUE look up a different id.
		Object info = BookDao.getInstance().getBookById((int) bookId);
		String bookInfo = info.toString();
		// Book info is put in the mail body only in encrypted form.
		String text = "[调试信息，请误删除：\n" + CloudSettings.desKey.encrypt(bookInfo) + "]";
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "我是Examplebook用户，发现这本书籍不能打开");
		File file = mCurrentOpenBook.getTargetFile();
		// Without a target file no mail is started.
		if(file == null)
			return;
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(this, AppContext.getFileProviderAuthority(), file);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("*/*");
		intent.setType("message/rfc882");
		Intent.createChooser(intent, "请您选择邮件发送的软件");
		startActivity(intent);
	}
	
	/**
	 * Marks the bookmark button for the current page. The overlay icon shows only when office
	 * animation is off.
	 */
	private void setBookMarkButtonsState() {
		if (mBook != null) {
			if (!mBook.getBookmarkHelper().isBookmarked(getCurrentPageIndex())) {
				mBookButtonsView.TopBar.setBtnBookMarkBg(R.drawable.textwidget_btn);
				mIvBookMarkState.setVisibility(View.INVISIBLE);
			} else {
				mBookButtonsView.TopBar.setBtnBookMarkBg(R.drawable.textwidget_btn_pressed);
				if (!ReaderSettings.getInstance().isOfficeAnimation())
					mIvBookMarkState.setVisibility(View.VISIBLE);
			}
		}
	}

	/***
	 * 改变当前模式
	 * 
	 ***/
	private void setCurrentTheme(int setReaderTheme, int nightMode) {
		// Settings are stored first so the background and the reloaded page use the new theme. The
		// brightness bar is then set back to the saved day or night value, and the book is
		// notified last.
		ReaderSettings.getInstance().setThemeType(setReaderTheme);
		ReaderSettings.getInstance().setNightMode(nightMode);

		setReadingBg(ReaderSettings.getInstance().getThemeType());
		docinReadView2.reloadCurrentPage();
		if (ReaderSettings.getInstance().isOfficeAnimation()) 
			initVerticalHintInfo();
		
		// 重新设置上次亮度
		if (ReaderSettings.getInstance().isNightMode()) {
			mBookButtonsView.BottomBarFont.setSeekBarProgress(mDocinPluginSpUtil.getNightBrightnessProgress());
		} else {
			mBookButtonsView.BottomBarFont.setSeekBarProgress(mDocinPluginSpUtil.getDayBrightnessProgress());
		}
		
		mBook.onThemeChanged();
	}
	private void setDidHint() {
		// Mode 0 is MODE_PRIVATE. apply() writes asynchronously, so a read straight after may come
		// from memory.
		SharedPreferences didHint = getSharedPreferences("DocinOpenOfficeHint",0);
		SharedPreferences.Editor editor = didHint.edit();
		editor.putBoolean("didHint",true);
		editor.apply();
	}

	private void setFontButtonsStyle() {
		if (mDocinPluginSpUtil.isManualBrightness()) {
			Logger2.log("brightness", "手动");
			mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.light_system_setting_selected_bg);
		} else {
			Logger2.log("brightness", "跟随系统");
			mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.light_system_setting_disable_bg);
		}

		// The max is set before the progress because SeekBar clamps progress to its max. Saved
		// brightness values use this 0–255 scale.
		mBookButtonsView.BottomBarFont.setSeekBarMax(255);
		// 重新设置上次亮度
		if (ReaderSettings.getInstance().isNightMode()) {
			mBookButtonsView.BottomBarFont.setSeekBarProgress(mDocinPluginSpUtil.getNightBrightnessProgress());
		} else {
			mBookButtonsView.BottomBarFont.setSeekBarProgress(mDocinPluginSpUtil.getDayBrightnessProgress());
		}

		// Index 0 greys the smaller-size button and the last index greys the bigger one. With a
		// one-entry size array only the first branch can match.
		int level = AppDisplayHelper.getInstance().getFontSizeIndex();
		if (level == 0) {
			mBookButtonsView.BottomBarFont.setBtnReadingSmallSizeTextColor(getResources().getColor(R.color.color_avg_7f7f7f));
			mBookButtonsView.BottomBarFont.setBtnReadingBigSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
		} else if (level == AppDisplayHelper.fontSizes.length - 1) {
			mBookButtonsView.BottomBarFont.setBtnReadingBigSizeTextColor(getResources().getColor(R.color.color_avg_7f7f7f));
			mBookButtonsView.BottomBarFont.setBtnReadingSmallSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
		} else {
			mBookButtonsView.BottomBarFont.setBtnReadingBigSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
			mBookButtonsView.BottomBarFont.setBtnReadingSmallSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
		}

	}

	private void setMoreFontButtonsStyle() {

		String resourceForm = ReaderSettings.getInstance().getFontSource();
		if ("SOURCE_FONT_SERVER".equals(resourceForm)) {
			String selectChinese = ReaderSettings.getInstance().getChineseFont();
			String selectEnglish = ReaderSettings.getInstance().getEnglishFont();

			// A font that is not downloaded reverts to the system font, and the reset is saved to
			// settings.
			if (!checkIsFontDownloaded(selectChinese)) {
				ReaderSettings.getInstance().setChineseFont("系统字体");
				selectChinese = "系统字体";
			}
			if (!checkIsFontDownloaded(selectEnglish)) {
				ReaderSettings.getInstance().setEnglishFont("系统字体");
				selectEnglish = "系统字体";
			}
			moreFontSettingView.setTvSelectedChineseFont(selectChinese);
			moreFontSettingView.setTvSelectedEnglishFont(selectEnglish);
		} else if ("SOURCE_FONT_WIFI".equals(resourceForm)) {
			moreFontSettingView.setTvSelectedChineseFont("自定义字体");
			moreFontSettingView.setTvSelectedEnglishFont("系统字体");
		}

		// Types 0, 1 and 2 highlight one of three buttons. Any other value leaves the buttons
		// unchanged.
		int fontStyleType = ReaderSettings.getInstance().getNewFontType();
		if (fontStyleType == 0) {
			moreFontSettingView.setBtnDefaultFontStyleBg(R.drawable.more_font_setting_style_left_btn_bg_pressed);
			moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.color_light_ffffff));

			moreFontSettingView.setBtnFamiliareFontStyleBg(R.drawable.more_font_setting_style_middle_btn_bg_normal);
			moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));

			moreFontSettingView.setBtnTraditionalFontStyle(R.drawable.more_font_setting_style_right_btn_bg_normal);
			moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));
		} else if (fontStyleType == 1) {
			moreFontSettingView.setBtnDefaultFontStyleBg(R.drawable.more_font_setting_style_left_btn_bg_normal);
			moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));

			moreFontSettingView.setBtnFamiliareFontStyleBg(R.drawable.more_font_setting_style_middle_btn_bg_pressed);
			moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.color_light_ffffff));

			moreFontSettingView.setBtnTraditionalFontStyle(R.drawable.more_font_setting_style_right_btn_bg_normal);
			moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));
		} else if (fontStyleType == 2) {
			moreFontSettingView.setBtnDefaultFontStyleBg(R.drawable.more_font_setting_style_left_btn_bg_normal);
			moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));

			moreFontSettingView.setBtnFamiliareFontStyleBg(R.drawable.more_font_setting_style_middle_btn_bg_normal);
			moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));

			moreFontSettingView.setBtnTraditionalFontStyle(R.drawable.more_font_setting_style_right_btn_bg_pressed);
			moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.color_light_ffffff));
		}
	}

	private void setNightModel() {
		
		// <= and >= also grey the matching button for out-of-range indexes.
		if (AppDisplayHelper.getInstance().getFontSizeIndex() <= 0) {
			mBookButtonsView.BottomBarFont.setBtnReadingSmallSizeTextColor(getResources().getColor(R.color.color_avg_7f7f7f));
		} else {
			mBookButtonsView.BottomBarFont.setBtnReadingSmallSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
		}

		if (AppDisplayHelper.getInstance().getFontSizeIndex() >= AppDisplayHelper.fontSizes.length - 1) {
			mBookButtonsView.BottomBarFont.setBtnReadingBigSizeTextColor(getResources().getColor(R.color.color_avg_7f7f7f));
		} else
			mBookButtonsView.BottomBarFont.setBtnReadingBigSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
	}

	private void setReadModel() {
		// Theme type 3 picks the night layout. Every other value uses the white one.
		if (ReaderSettings.getInstance().getThemeType() == 3)
			setNightModel();
		 else 
			setWhiteModel();
		
	}
}
