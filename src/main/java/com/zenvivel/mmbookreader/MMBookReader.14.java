package com.zenvivel.mmbookreader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import attachment.Attachment;
import app.reader.CBookReader;
import app.reader2.ScreenBrightness;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.readview.PageEventListener;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import app.util.EmptyAnimationListener;
import app.util.PrefUtils;
import app.util.ReaderPrefs;
import app.util.VerifyDialogs;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import reader.listener.ReaderEventListener;
import app.reader.data.BookLocation;
import app.reader.data.Bookmark;
import app.reader.data.ReadProgress;
import app.reader.page.ReaderBarsListener;
import app.gesture2.ReaderSettings;
import app.digest.DigestSyncManager;
import app.tts.TtsPlayer;
import util.AppContext;
import util.Logger2;
import util.ToastUtil;

@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements
		DialogInterface.OnCancelListener,ReaderEventListener {


	public boolean isAutoTurn;
	private String bookType;

	public BookButtonsView mBookButtonsView;

	private RelativeLayout RlReadingBackIcon;

	private TextView mTvBookMark;
	private ImageView mIvBookMarkState;
	private ImageView arrow;
	private String bookDocumentID;
	private BookMetaInfo mCurrentOpenBook;
	private ReaderPrefs mDocinPluginSpUtil;
	private ScreenBrightness mBrightnessSetting;

	public long bookId;
	private DigestSyncManager manager;
	public CBookReader mBook;
	public DocinReadView2 docinReadView2;

	/**
	 * Holds the reader only weakly, so queued messages do not keep the activity alive. Messages
	 * that arrive after it has been collected or while it is finishing are dropped.
	 */
	public static class PurchaseHandler extends Handler {

		public WeakReference<MMBookReader> readerRef;

		public PurchaseHandler(MMBookReader reader) {
			readerRef = new WeakReference<MMBookReader>(reader);
		}

		@Override
		public void handleMessage(Message msg) {
			MMBookReader reader = readerRef.get();
			if (reader == null || reader.isFinishing()) {
				return;
			}
			// 272/273 are purchase success/error and 274/275 are collect success/error. Any other
			// code is ignored.
			switch (msg.what) {
			case 272:
				reader.handlerPurcharseSuccess();
				break;
			case 273:
				reader.handlerPurcharseError();
				break;
			case 274:
				reader.handlerCollectSuccess();
				break;
			case 275:
				reader.handlerCollectError();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClickRecommendFreefontHint() {
		VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
			@Override
			public void onCancelBtn(Dialog dialog) {
				dialog.dismiss();
				mBookButtonsView.BottomBar.setRlRecommendFreefontHintVisibility(false);
				// Cancelling stores "ShowNextTime" under the reader profile. Confirming below
				// stores "ShowNever" instead.
				PrefUtils.putStringPref(MMBookReader.this, "DocinReaderProfile", "ShowNextTime", "next_yes");
			}

			@Override
			public void onOKBtn(Dialog dialog) {
				dialog.dismiss();
				//自动下载字体
				showFontDownloadTaskRunningDialog();
				mBookButtonsView.BottomBar.setRlRecommendFreefontHintVisibility(false);
				PrefUtils.putStringPref(MMBookReader.this, "DocinReaderProfile", "ShowNever", "never_yes");
				autoDownloadFont();
			}
		}, this, "温馨提示", "在WiFi环境下自动下载字体",
				"自动下载", "以后再说");
	}

	@Override
	public void onClickWiFiFontButton() {
		openMoreFontWiFiView();
	}

	@Override
	public void onCoverTurnButton() {
		// Each turn button passes its mode index (0 cover, 1 simulate, 2 slide, 3 vertical)
		// together with its label.
		setTurnPageAnim(0, "覆盖");
	}

	@Override
	public void onDefaultFontStyleButton() {
		changeToDefaultFontStyle();
	}

	@Override
	public void onFamiliareFontStyleButton() {
		changeToFamiliareFontStyle();
	}

	@Override
	public void onFontChangeBackButton() {
		closeMoreFontChangeView();
	}

	@Override
	public void onFontMoreSettingButton() {
		openMoreFontSettingView();
	}

	@Override
	public void onFontSettingButton() {
		openFontControlView();
	}

	@Override
	public void onNightModeButton() {
		changeNightOrWhiteMode();
	}

	@Override
	public void onProgressBackButton() {
		backToLastReadLocation();
	}

	@Override
	public void onReadProgressSeekBarProgress(SeekBar seekBar, int progress) {
		readProgressSeekBarProgress(seekBar, progress);
	}
	@Override
	public void onReadProgressSeekBarStart(SeekBar bar) {
		readProgressSeekBarStart(bar);
	}
	@Override
	public void onReadProgressSeekBarStop(SeekBar bar) {
		readProgressSeekBarStop(bar);
	}
	@Override
	public void onSearchButton() {
		openSearchActivity();
	}
	@Override
	public void onShareButton() {
		shareBookByWX();
	}
	@Override
	public void onSimulateTurnButton() {
		setTurnPageAnim(1, "仿真");
	}
	@Override
	public void onSlideTurnButton() {
		setTurnPageAnim(2, "滑动");
	}
	@Override
	public void onTOCButton() {
		openTOC();
	}
	@Override
	public void onTTSAndroidReadButton() {
		changeToAndroidTtsPlaying();
	}
	@Override
	public void onTTSNextPageButton() {
		changeToNextPageTTS();
	}
	@Override
	public void onTTSPlayButton() {
		startOrPauseTTS();
	}
	@Override
	public void onTTSReadProgressSeekBarProgress(SeekBar seekBar, int progress) {
		readProgressSeekBarProgress(seekBar, progress);
	}
	@Override
	public void onTTSReadProgressSeekBarStart(SeekBar bar) {
		readProgressSeekBarStart(bar);
	}

	@Override
	public void onTTSReadProgressSeekBarStop(SeekBar bar) {
		readProgressSeekBarStop(bar);
	}
	@Override
	public void onTTSReadSpeedSeekBarProgress(SeekBar seekBar, int progress) {
	}
	@Override
	public void onTTSReadSpeedSeekBarStart(SeekBar seekBar) {
	}
	@Override
	public void onTTSSettingButton() {
		openTTSSettingView();
	}
	@Override
	public void onTTSTimeSettingButton() {
		setTTSRunningTime();
	}
	@Override
	public void onTTSZkyReadButton() {
		changeToZkyPlaying();
	}
	@Override
	public void onTraditionalFontStyleButton() {
		changeToTraditionalFontStyle();
	}
	@Override
	public void onTurnPageButton() {
		openTurnPageControlView();
	}
	@Override
	public void onVerticalTurnButton() {
		setTurnPageAnim(3, "垂直");
	}
	@Override
	public void onWiFiFontBackButton() {
		closeMoreFontWiFiView();
	}
	@Override
	public void onZoomInFontButton() {
		zoomInFontSize();
	}
	@Override
	public void onZoomOutFontButton() {
		zoomOutFontSize();
	}

	public class ReadViewListener implements PageEventListener {
		public ArrayList<Bookmark> bookMarkList;
		public boolean bookMarkAnimating = false;
		public float brightnessStart = 0;
		public int brightnessValue = 0;

		/**
		 * 竖向拖动时按 deltaY 调节屏幕亮度
		 */
		@Override
		public void onScrollChanged(boolean x, float deltaX, float deltaY) {
			if(!x){
				// Vertical drags only. Dragging up (negative deltaY) brightens at one step per 5
				// pixels, clamped to 0..255. For example, a start of 100 and deltaY of -150 gives
				// 130, and deltaY of 600 gives -20, which is clamped to 0.
				brightnessValue = (int) (brightnessStart+-deltaY/5);
				if(brightnessValue>255){
					brightnessValue = 255;
				}else if(brightnessValue<0){
					brightnessValue = 0;
				}
				Logger2.info("brightness","onViewDoubleMove: "+brightnessValue);
				mBrightnessSetting.setScreenBrightness(brightnessValue);
			}
		}

		@Override
		public void onPageSelected(int pageIndex) {
			// Once the pull animation has started, further selections are ignored until onMenuShow
			// resets the flag, so it runs once per menu opening.
			if (bookMarkAnimating) {
				return;
			}
			if (pageIndex > mIvBookMarkState.getHeight()) {
				if (bookMarkList == null || bookMarkList.isEmpty()) {
					mTvBookMark.setText(R.string.hint_add_bookmark);
					// Slides the bookmark icon down from one icon height above its place. It is
					// made visible when the animation starts.
					Animation animation = new TranslateAnimation(0, 0, -mIvBookMarkState.getHeight(), 0);
					animation.setDuration(200);
					animation.setAnimationListener(new EmptyAnimationListener(){
						@Override
						public void onAnimationStart(Animation animation) {
							super.onAnimationStart(animation);
							mIvBookMarkState.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							mIvBookMarkState.clearAnimation();
						}
					});
					// setFillAfter leaves the arrow turned after the animation ends. onMenuShow
					// clears it.
					Animation rotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(200);
					rotateAnimation.setFillAfter(true);
					arrow.startAnimation(rotateAnimation);
					mIvBookMarkState.startAnimation(animation);
					bookMarkAnimating = true;
				}else {
					mTvBookMark.setText(R.string.hint_delete_bookmark);
					// Fades the existing bookmark icon out and leaves it invisible at the end.
					Animation animation = new AlphaAnimation(1.0f,0.0f);
					animation.setDuration(200);
					animation.setAnimationListener(new EmptyAnimationListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
							mIvBookMarkState.setVisibility(View.INVISIBLE);
							mIvBookMarkState.clearAnimation();
						}
					});
					Animation rotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(200);
					rotateAnimation.setFillAfter(true);
					arrow.startAnimation(rotateAnimation);
					mIvBookMarkState.startAnimation(animation);
					bookMarkAnimating = true;
				}
			}
		}

		@Override
		public void onFlipStateChanged(boolean isOpen) {
			if (isOpen) {
				if (mBook != null) {
					openReadInfoActivity();
				}
			} else {
				// When the flip closes, the last dragged brightness is stored in the night or day
				// slot, whichever mode is active.
				if(ReaderSettings.getInstance().isNightMode()){
					mDocinPluginSpUtil.setNightBrightnessProgress(brightnessValue);
				}else {
					mDocinPluginSpUtil.setDayBrightnessProgress(brightnessValue);
				}
			}
		}

		@Override
		public void onTouchEnd() {
			// A touch end clears a pending auto turn once. A touch end without that flag stops all
			// TTS playback.
			if (!isAutoTurn) {
				stopAllTTS();
			} else {
				isAutoTurn = false;
			}
		}

		/**
		 * Acts only while the pull animation is armed. With no bookmark on the page it adds one;
		 * otherwise it deletes the bookmarks onMenuShow loaded for this page.
		 */
		@Override
		public void onPageChangeStart(int fromPageIndex) {
			if (!bookMarkAnimating) {
				return;
			}
			if (fromPageIndex > mIvBookMarkState.getHeight()) {
				if (bookMarkList == null || bookMarkList.isEmpty()) {
					addBookMark();
				} else {
					deleteBookMark(bookMarkList);
				}
			}
		}

		@Override
		public void onPageChangeEnd(int toPageIndex) {
			initVerticalHintInfo();
			mBookButtonsView.BottomBarAutoTurn.setAutoTurnModeText(toPageIndex);
		}

		@Override
		public void onMenuShow() {
			arrow.clearAnimation();
			mIvBookMarkState.clearAnimation();
			RlReadingBackIcon.setVisibility(View.VISIBLE);
			bookMarkAnimating = false;
			// This list, loaded for the current page each time the menu shows, is what
			// onPageSelected and onPageChangeStart decide from.
			bookMarkList = mBook.getBookmarkHelper().getBookmarks(getCurrentPageIndex());
			if (bookMarkList != null && !bookMarkList.isEmpty()) {
				mTvBookMark.setText(R.string.hint_bookmark);
			} else {
				mTvBookMark.setText(R.string.hint_pull_add_bookmark);
			}
		}

		@Override
		public void onMenuHide() {
			if (mBook==null) {
				return;
			}
			// While TTS is busy, cached pages are dropped before the position is read.
			if ( TtsPlayer.getInstance().isBusy() ) {
				docinReadView2.clearPageCache();
			}
			if (mBook==null){
				return;
			}
			int curPageIndex = getCurrentPageIndex();
			BookLocation loc = mBook.getPageLocation(curPageIndex);
			if( loc == null ) return;
			Logger2.debug(loc);
			if (mBook==null){
				return;
			}
			isAutoTurn = false;
			final int percent = mBook.getPercent(loc);
			mBookButtonsView.BottomBar.setSeekBarProgress(percent);
			mBookButtonsView.BottomBarTTS.setSeekBarProgress(percent);
			// The percent value is divided by 100 and shown with two decimals, so 1234 reads
			// "12.34%" and 5 reads "0.05%". Both seek bars get the unscaled value.
			String result = new DecimalFormat("0.00").format(percent / 100f) + "%";
			mBookButtonsView.BottomBarTTS.setTvTTSReadedProgressText(result);
		}

		@Override
		public void onNightModeChanged(boolean isNightMode) {
			if (!isNightMode) {
				mDocinPluginSpUtil.setManualBrightness(true);
				if (ReaderSettings.getInstance().isNightMode()) {
					// Dragging starts from the stored value for the active mode, so brightness
					// continues from where it was saved.
					brightnessStart = 0+mDocinPluginSpUtil.getNightBrightnessProgress();
				}else {
					brightnessStart = 0+mDocinPluginSpUtil.getDayBrightnessProgress();
				}
			}
		}


		@Override
		public void onBookOpened() {
			tagToDocBookEnableConvert("no");
				// For these book types, a book already marked downloaded shows the open failure,
				// and anything else offers a re-download. All other types show the failure
				// directly.
				if ("2".equals(bookType)|| "5".equals(bookType)
						|| "12".equals(bookType) || "11".equals(bookType) ){
					if (mCurrentOpenBook != null && mCurrentOpenBook.downloaded == true){
						showBookOpenFail();
					}else{
						showReDownload();
					}
				}else{
					showBookOpenFail();
				}
		}

		@Override
		public void onBookClosed() {
			tagToDocBookEnableConvert("yes");
			hideTransitionDialog();
			if (mBook == null){
				return;
			}
			// Seek bars are re-enabled even when the book has no content. The bookmark and
			// vertical info updates below need content.
			mBookButtonsView.BottomBar.setSeekBarEnable(true);
			mBookButtonsView.BottomBarTTS.setSeekBarEnable(true);
			if(mBook.getBookContent() ==null){
				return;
			}
			setBookMarkButtonsState();
			if(ReaderSettings.getInstance().isOfficeAnimation()){
				initVerticalHintInfo();
				setVerticalInfo(0);
			}
		}
		@Override
		public void onItemSelected(final Attachment attachment,final int currentPageIndex,
								   float y) {
			processAttachment(attachment,currentPageIndex,y);
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onLoadStart() {
			showTopAndBottomBars(false);
		}

		@Override
		public void onTouchStart() {
			setBookMarkButtonsState();
		}
		
		@Override
		public void onFontSizeChanged(int fontSize) {
			setVerticalInfo(fontSize);
		}

		@Override
		public void onSelectionCleared() {
			showTopAndBottomBars(false);
		}
	}

	/**
	 * 动画结束后隐藏视图
	 */
	public class FadeOutListener implements Animation.AnimationListener {
		public View fadingView;

		public FadeOutListener(View fadingView) {
			this.fadingView = fadingView;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			this.fadingView.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	public class BarHideCallback implements ReaderBarsListener {
		@Override
		public void hideTopAndBottomBars2() {
			showTopAndBottomBars(false);
		}
	}

	public void requestDigest() {
		manager.syncDigestAsync(bookId, bookDocumentID, new Runnable() {
			@Override
			public void run() {
				// The refresh is posted to the UI thread, and mBook is checked again when it runs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mBook != null){
							mBook.getPageTurner().refresh();
						}
					}
				});
			}
		});
	}
	public void requestMarker() {
		manager.syncRecordAsync(bookId, bookDocumentID, new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// After the reload the bookmark buttons are refreshed so they match the
						// synced bookmarks.
						if (mBook != null){
							mBook.getBookmarkHelper().reload();
							setBookMarkButtonsState();
						}
					}
				});
			}
		});
	}
	public void requestRecord(boolean force) {
		manager.fetchRecord(force, bookId, bookDocumentID, new DigestSyncManager.RecordCallback() {

			@Override
			public void onRecordFetched(final ReadProgress rp, final String path) {
				// The sync dialog appears only when a book is open, a path came back, and the
				// fetched location is not on the current page.
				boolean shouldShowDialog;
				if (rp != null && mBook != null) {
					shouldShowDialog = !mBook.isLocationInPageIndex(getCurrentPageIndex(),rp.location);
				} else {
					shouldShowDialog = false;
				}
				if (mBook != null && path != null && shouldShowDialog) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Any exception from showing the dialog is printed and dropped.
							try {
								showSynchronizeDialog(rp, path);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				}
			}
		});
	}
	public void showBookInShop() {
		handlerUserPurcharse();
	}

	public void showOpenDocumentHintDialog() {

		VerifyDialogs
				.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {

					@Override
					public void onOKBtn(Dialog dialog) {
						dialog.dismiss();
						// Only "我已了解" marks the hint as seen. Cancelling just dismisses, so the
						// hint comes back.
						setDidHint();
					}

					@Override
					public void onCancelBtn(Dialog dialog) {
						dialog.dismiss();
					}
				}, this, "温馨提示",
						"该文档已由云阅转码，优化阅读。如需查看原版，请点击菜单栏上方的“导出到”按钮！",
						"我已了解", "下次提示");

	}

	public void showToastInMainThread(final String message) {
		// Posted to the main thread so callers on any thread can show a toast.
		AppContext.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				ToastUtil.show(message);
			}
		});
	}
}
