package com.zenvivel.mmbookreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.settingView.ReaderMoreFontChangeView;
import com.pelvetor.bookreader.settingView.ReaderMoreFontSettingView;
import com.pelvetor.bookreader.settingView.ReaderMoreFontWiFiView;
import com.pelvetor.bookreader.settingView.TTSSettingView;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.BottomTabLayout;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import app.reader.CBookReader;
import app.reader.TtsPlaybackController;
import app.reader.data.BookLocation;
import app.reader.data.Bookmark;
import app.reader.data.Note;
import app.tts.TtsPlayer;
import app.tts.model.Record;
import app.gesture2.ReaderSettings;
import app.cloud.CloudSettings;
import app.account.UserAccountManager;
import app.cache.BookShelfHelper;
import app.storage.BookDao;
import app.model3.BookDetail;
import app.model3.BookInfo;
import app.notify.ReadProgressEntity;
import app.download3.FileDownloader;
import app.download3.BookDownloader;
import app.bookstore.api.ApiRequest;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.time.TimeFormatUtil;
import util.ToastUtil;
import util.Logger2;
import reader.listener.ReaderEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 阅读器主界面
 *
 */
@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements DialogInterface.OnCancelListener,ReaderEventListener{

	/**
	 * views
	 */
	public DocinReadView2 docinReadView2;
	private Context mContext;
	public CBookReader mBook;
	//TTS序列
	public LinkedList<Record> mTTSPassages;
	//顶部底部按钮
	public BookButtonsView mBookButtonsView;

	private TTSSettingView ttsSettingView;
	private ReaderMoreFontSettingView moreFontSettingView;
	private ReaderMoreFontChangeView moreFontChangeView;
	private ReaderMoreFontWiFiView moreFontWiFiView;

	public long bookId;
	public String bookPath;
	private FileDownloader mFastReadBookDownloadRequest;
	private BookDownloader mPubBookDownloadRequest;
	private BookMetaInfo mCurrentOpenBook;
	private String bookDocumentID;
	private String bookType;
	private long accountID;
	private int resCode;
	public long diff;
	private BookInfo mStatisticBookInfo;
	public boolean isTiming;
	public BookLocation mTTSLocation;
	private boolean mIsXunfei;
	public TtsPlayer.Listener mTTSListener;
	public SeekBar SeekBarPlayingTime;
	public TextView TvSleepTime;

	/**
	 * Clears the activity stack, then selects the bookshelf tab if the home activity is still
	 * alive.
	 */
	private void backToShelfNoCareFromWhereEnter() {
		DocinApplication.getInstance().clearActivity();
		Activity bookatoreActivity = DocinApplication.getInstance().findActivity(DocinHomeActivity.class);
		if(bookatoreActivity != null){
			((DocinHomeActivity)bookatoreActivity).tabView.setChecked(BottomTabLayout.TabType.BOOKSHELF);
		}
    }

	/**
	 * True only for "doc" or "docx" in any case. Null or empty gives false.
	 */
	private boolean bookIsOffice(String extension) {
        if(!TextUtils.isEmpty(extension)){
            if("doc".equalsIgnoreCase(extension) || "docx".equalsIgnoreCase(extension)){
                return true;
            }
        }
        return false;
    }

	/**
	 * Tells the shelf about the book by its directory name. It does nothing when no book metadata
	 * was loaded.
	 */
	private void cancelAddBookToShelf() {
        if(mCurrentOpenBook != null){
            Intent intent=new Intent(DocinShelfFragment.BOOK_VISIBILITY_ACTION);
            intent.putExtra("visibility_documentid", mCurrentOpenBook.getDirName());
            sendBroadcast(intent);
        }
    }

	/**
	 * Switches between night and day. The theme must be saved as the last background before it is
	 * overwritten with 3. Otherwise leaving night mode would restore the night theme instead of
	 * the reader's own.
	 */
	private void changeNightOrWhiteMode() {
		if(ReaderSettings.getInstance().getNightMode() == 0){
			// 切换到夜间模式  
			ReaderSettings.getInstance().setLastReadBackground(ReaderSettings.getInstance().getThemeType());
			ReaderSettings.getInstance().setNightMode(1);
			ReaderSettings.getInstance().setThemeType(3);
			setReadingBg(ReaderSettings.getInstance().getThemeType());
			setNightModel();
		}else{
			// 取消夜间模式  
			ReaderSettings.getInstance().setNightMode(0);
			ReaderSettings.getInstance().setThemeType(ReaderSettings.getInstance().getLastReadBackground());
			setReadingBg(ReaderSettings.getInstance().getLastReadBackground());
			setWhiteModel();
		}
		// Re-applies the current layout info so the page is rendered again with the new theme
		// before it is reloaded.
		mBook.setLayoutInfo(mBook.layoutInfo);
		docinReadView2.reloadCurrentPage();
		// Only the vertical mode has hint info that depends on the theme.
		if(ReaderSettings.getInstance().isOfficeAnimation()){
			initVerticalHintInfo();
		}
	}

	private void changeToAndroidTtsPlaying() {
		ToastUtil.show("切换为原生");
		mIsXunfei = true ;
		ReaderSettings.getInstance().setXunfei(true);
		setTTSButtonsStyle();
		if(mTTSListener != null){
			// The pending passage queue is taken from the controller before stopTTS, so it
			// survives in mTTSPassages.
			mTTSPassages = ((TtsPlaybackController)mTTSListener).getQueue();
		}
		stopTTS();
		initTextToSpeechHelper();
	}

	/**
	 * The two language buttons are styled as a pair, one highlighted and one plain. Language 1 is
	 * stored here and 0 for the other button.
	 */
	private void changeToCantonesePlaying() {
		ttsSettingView.setBtnPlayingChineseBg(2131165828);
		ttsSettingView.setBtnPlayingChineseTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));

		ttsSettingView.setBtnPlayingCantoneseBg(2131165858);
		ttsSettingView.setBtnPlayingCantoneseTextColor(getResources().getColor(R.color.GoldenEgg));
		ReaderSettings.getInstance().setTtsLanguage(1);
		ttsSettingChange();
	}

	private void changeToChinesePlaying() {
		ttsSettingView.setBtnPlayingChineseBg(2131165834);
		ttsSettingView.setBtnPlayingChineseTextColor(getResources().getColor(R.color.GoldenEgg));
		ttsSettingView.setBtnPlayingCantoneseBg(2131165852);
		ttsSettingView.setBtnPlayingCantoneseTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		
		ReaderSettings.getInstance().setTtsLanguage(0);
		ttsSettingChange();
	}

	/**
	 * Font types are stored as 0 (default), 1 (familiare) and 2 (traditional). Exactly one of the
	 * three buttons is highlighted.
	 */
	private void changeToDefaultFontStyle() {
		moreFontSettingView.setBtnDefaultFontStyleBg(2131165834);
		moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.GoldenEgg));
		
		moreFontSettingView.setBtnFamiliareFontStyleBg(2131165840);
		moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));

		moreFontSettingView.setBtnTraditionalFontStyle(2131165852);
		moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		
		ReaderSettings.getInstance().setNewFontType(0);
	}

	private void changeToFamiliareFontStyle() {
		moreFontSettingView.setBtnDefaultFontStyleBg(2131165828);
		moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		
		moreFontSettingView.setBtnFamiliareFontStyleBg(2131165846);
		moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.GoldenEgg));

		moreFontSettingView.setBtnTraditionalFontStyle(2131165852);
		moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		
		ReaderSettings.getInstance().setNewFontType(1);
	}

	/**
	 * Vertical mode and horizontal paging move the speech position differently, chosen by
	 * isOfficeAnimation.
	 */
	private void changeToLastPageTTS() {
		if(ReaderSettings.getInstance().isOfficeAnimation()){
			v_changeToLastPageTTS();
		}else{
			h_changeToLastPageTTS();
		}
	}

	/**
	 * Sex 0 is stored here and 1 for the woman button. Adult is set to 1 in both.
	 */
	private void changeToManPlaying() {
		ttsSettingView.setBtnPlayingManBg(2131165858);
		ttsSettingView.setBtnPlayingManTextColor(getResources().getColor(R.color.GoldenEgg));

		ttsSettingView.setBtnPlayingWomanBg(2131165828);
		ttsSettingView.setBtnPlayingWomanTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		ReaderSettings.getInstance().setTtsSex(0);
		ReaderSettings.getInstance().setTtsAdult(1);
		ttsSettingChange();
	}

	private void changeToNextPageTTS() {
		if(ReaderSettings.getInstance().isOfficeAnimation()){
			v_changeToNextPageTTS();
		}else{
			h_changeToNextPageTTS();
		}
	}

	private void changeToTraditionalFontStyle() {
		moreFontSettingView.setBtnDefaultFontStyleBg(2131165828);
		moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		
		moreFontSettingView.setBtnFamiliareFontStyleBg(2131165840);
		moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));

		moreFontSettingView.setBtnTraditionalFontStyle(2131165858);
		moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.GoldenEgg));
		
		ReaderSettings.getInstance().setNewFontType(2);
	}

	private void changeToWomanPlaying() {
		ttsSettingView.setBtnPlayingManBg(2131165852);
		ttsSettingView.setBtnPlayingManTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));

		ttsSettingView.setBtnPlayingWomanBg(2131165834);
		ttsSettingView.setBtnPlayingWomanTextColor(getResources().getColor(R.color.GoldenEgg));
		ReaderSettings.getInstance().setTtsSex(1);
		ReaderSettings.getInstance().setTtsAdult(1);
		ttsSettingChange();
	}

	private void changeToZkyPlaying() {
        mIsXunfei = false ;
        ReaderSettings.getInstance().setXunfei(false);
		setTTSButtonsStyle();
		stopXunfeiTTS();
		// Playback restarts from the start of the page now on screen.
		startTTSFromLocation(mBook.getLocationAt(getCurrentPageIndex()));
	}

    /**
     * "推荐字体" never counts as downloaded and "系统字体" always does. Any other name is looked up as
     * <fontsDir>/<name>.ttf, e.g. "Kai" → fontsDir + "/Kai.ttf". The fonts directory is created as
     * a side effect if absent.
     */
    private boolean checkIsFontDownloaded(String newFontName) {
        if("推荐字体".equals(newFontName)){
            return false;
        }
        if("系统字体".equals(newFontName)){
            return true;
        }
        String filePath = CloudSettings.fontsDir;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(filePath + "/" + newFontName + ".ttf");
        return file2.exists() ? true : false;
    }

	/**
	 * Only book types "13", "14" and "11" can get the hint. For them it is skipped only when the
	 * book is in the shelf and its visibility is "1". All other types never show it.
	 */
	private boolean checkIsNeedToShowAddBookToShelfHintDialog() {
		if("13".equals(bookType) || "14".equals(bookType) || "11".equals(bookType)){
			BookDao bookDao = BookDao.getInstance();
			String bookSourceType = bookDao.getVisibility(accountID + "", bookDocumentID);
			BookMetaInfo dbBookInfo = BookShelfHelper.findBookByDocumentId(bookDocumentID);
			if(dbBookInfo != null){
				if("1".equals(bookSourceType)){
					return false;
				}else{
					return true;
				}
			}else{
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭书籍，并且保存阅读位置
	 */
	private void closeBook() {
		// The read location is saved before closeBook because the page index comes from the open
		// book. Any exception is printed and swallowed so closing never propagates it.
		if (mBook != null) {
			try {
				// 保存阅读位置
				int pageIndex = getCurrentPageIndex();
				mBook.getAnnotationHelper().saveReadLocation(bookId, pageIndex);
				mBook.closeBook();
				// mBook is null from here on, before the digest, marker and record requests run.
				mBook = null;
				requestDigest();
				requestMarker();
				requestRecord(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Closing the font change or WiFi view re-lays out the page. Closing the font setting view
	 * does not.
	 */
	private void closeMoreFontChangeView() {
		if(moreFontChangeView.getVisibility() == View.VISIBLE){
			moreFontChangeView.hide(true);
			resetPageAfterChooseFont();
		}
	}

	private void closeMoreFontSettingView() {
		if(moreFontSettingView.getVisibility() == View.VISIBLE){
			moreFontSettingView.hide(true);
		}
	}

	private void closeMoreFontWiFiView() {
		if(moreFontWiFiView.getVisibility() == View.VISIBLE){
			moreFontWiFiView.hide(true);
			resetPageAfterChooseFont();
		}
	}

	/**
	 * 关闭tts设置窗口
	 */
	private void closeTTSSettingView() {
		if(ttsSettingView.getVisibility() == View.VISIBLE){
			ttsSettingView.hide(true);
		}
	}

	/**
	 * Resets the sleep timer: timing off, remaining time 0, stored close time -1, and the button
	 * label back to its default.
	 */
	private void closeXunfeiTTSControlView() {
		hideTopAndBottomBars();
		isTiming=false;
		diff=0;
		ReaderSettings.getInstance().setTtsCloseTime(-1);
		mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText("定时睡眠");
		stopXunfeiTTS();
	}

	/**
	 * Makes the opened book visible ("1") and stamps the current time into both the
	 * downloaded-size field and the order date. It is inserted at the front of the full list, and
	 * also of the open folder's list when that folder id is -2 or 0.
	 */
	private void confirmAddBookToShelf() {
        if(mCurrentOpenBook != null){
        	mCurrentOpenBook.setSourceType("1");
    		BookDao bookDao = BookDao.getInstance();
    		bookDao.updateVisibilityByDocument(accountID + "", bookDocumentID, "1");
    		long currentTime = System.currentTimeMillis();
    		mCurrentOpenBook.setDownloadedSize(currentTime);
    		bookDao.updateOrderDateByDocument(accountID + "", bookDocumentID, currentTime);
    		// Only types "13" and "14" are reported. Type "11" is added locally only.
    		if("13".equals(bookType) || "14".equals(bookType)){
				UserAccountManager accountManager = new UserAccountManager(mContext);
				BookShelfHelper.reportBookAdded(mCurrentOpenBook, accountManager);
    		}
    		DocinApplication.getInstance().mAllBookData.add(0, mCurrentOpenBook);
    		if(DocinApplication.getInstance().mCurrentOpenFolderID == -2 || DocinApplication.getInstance().mCurrentOpenFolderID == 0){
    			DocinApplication.getInstance().mCurrentOpenBookData.add(0,mCurrentOpenBook);
    		}
        }
    }

	/**
	 * Deletion runs on the shared executor. The bookmark buttons are refreshed on the UI thread
	 * only after it completes.
	 */
	private void deleteBookMark(final ArrayList<Bookmark> marks) {
		Logger2.log("mark","删除书签");
		DocinApplication.getInstance().getExecutorService().submit(new Runnable() {
			
			@Override
			public void run() {
				mBook.getBookmarkHelper().deleteBookmarks(marks);
				MMBookReader.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setBookMarkButtonsState();
					}
				});
			}
		});
	}

	/**
	 * Removes the downloaded file at bookPath if one exists. It does nothing when the path is null
	 * or empty.
	 */
	private void deleteFreeReadPushlishBookData() {
		if(!TextUtils.isEmpty(bookPath)){
			File file = new File(bookPath);
			if(file.exists()){
				file.delete();
			}
		}
	}

	/**
	 * Fades from fully opaque to transparent after the given delay. The listener then sets the
	 * view to GONE so it stops taking space and touches.
	 */
	private void fadeOut(final View fadingView, long duration, long delay) {
		AlphaAnimation smoothFadeOut = new AlphaAnimation(1.0F, 0.0F);
		smoothFadeOut.setDuration(duration);
		smoothFadeOut.setStartOffset(delay);
		smoothFadeOut.setAnimationListener(new MMBookReader.FadeOutListener(fadingView));
		fadingView.startAnimation(smoothFadeOut);
	}

	/**
	 * Walks from the current page toward the page whose note contains the end of the item being
	 * spoken. It steps back when that end lies before the page's note and forward otherwise. It
	 * returns the current page when that page has no note or nothing is playing.
	 */
	private int getCurrentPlayingPageIndexAtStopPlayingLocation() {
		int pageIndex = getCurrentPageIndex();
		do{
			Note note = mBook.getNoteAt(pageIndex);
			if(note == null){
				return pageIndex;
			}
			Note noteInTTS = null;
			if(TtsPlayer.getInstance().currentItem != null){
				if(TtsPlayer.getInstance().currentItem.note != null)
					noteInTTS = TtsPlayer.getInstance().currentItem.note;
			}
			if(noteInTTS == null){
				return pageIndex;
			}
			BookLocation location = noteInTTS.endLocation;
			if(note.isInRange(location)){
				return pageIndex;
			}else{
				// Direction of the step is decided only by the end location of the spoken note,
				// not its start.
				if(location.isBefore(note.startLocation))
					pageIndex--;
				else
					pageIndex++;
			}
		}while(true);
	}

	/**
	 * Both bars are disabled while downloading and re-enabled on both finish and error. The buy
	 * button stays hidden either way.
	 */
	private void getFastReadBook(String uRL, final String path) {
		hideTransitionDialog();
		showCircleProgressBar();
		mBookButtonsView.TopBar.setBtnToBuyBookVisibility(false);
		mBookButtonsView.TopBar.setEnable(false);
		mBookButtonsView.BottomBar.setEnable(false);
		mFastReadBookDownloadRequest = new FileDownloader();
		FileDownloader fastReadBookDownloadRequest = mFastReadBookDownloadRequest;
		fastReadBookDownloadRequest.cancelled = false;
		fastReadBookDownloadRequest.setPath(path);
		fastReadBookDownloadRequest.setListener(new FileDownloader.DownloadListener() {

			public int lastProgress;

			public void onProgress(double d) {
				// Progress arrives as a fraction and is shown as a whole percent, e.g. 0.374
				// becomes 37. The UI thread is only posted to when that percent changes, so at
				// most about 101 updates reach it.
				final int progress = (int) (d * 100D);
				if (progress != lastProgress) {
					lastProgress = progress;
					MMBookReader.this.runOnUiThread(new Runnable() {
						public void run() {
							setCircleProgressBarProgress(progress);
						}
					});
				}
			}

			public void onError(final ApiRequest.ErrorCode2 errCode) {
				MMBookReader.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideCircleProgressBar();
						mBookButtonsView.TopBar.setEnable(true);
						mBookButtonsView.BottomBar.setEnable(true);
						resCode = -1;
						// Maps the known error codes to their own messages. Any other code falls
						// back to the network hint. Every error ends the activity with resCode -1.
						ToastUtil.show(errCode == ApiRequest.ErrorCode2.UserCancel ? "用户取消下载" : (errCode == ApiRequest.ErrorCode2.UserNameError ? "用户名错误" : (errCode == ApiRequest.ErrorCode2.DownloadMax ? "下载超限" : (errCode == ApiRequest.ErrorCode2.FileNotExist? "文件不存在" : "下载失败，请检查网络设置"))));
						finish();
					}
				});
			}

			public void onFinish() {
				MMBookReader.this.runOnUiThread(new Runnable() {
					public void run() {
						// The request reference is cleared on success only. After an error it
						// still points at the finished request.
						mFastReadBookDownloadRequest = null;
						hideCircleProgressBar();
						mBookButtonsView.TopBar.setEnable(true);
						mBookButtonsView.BottomBar.setEnable(true);
						File file = new File(path);
						// The book is opened only if the path is an existing regular file. A
						// directory or a vanished file counts as failure.
						Logger2.check((file.isFile() && file.exists()));
						if (file.isFile() && file.exists()) {
							openBook();
							return;
						} else {
							resCode = -1;
							ToastUtil.show("文件不存在，是否已经被移动或被用户删除");
							finish();
							return;
						}
					}
				});
			}
		});
		fastReadBookDownloadRequest.download(uRL);
	}

	/**
	 * 上次阅读位置
	 * @param readProgressEntity
	 * @return
	 */
	private BookLocation getLastReadLoction(ReadProgressEntity readProgressEntity) {
		// With no saved progress, reading starts at location (0, 0, 0).
		BookLocation location = null;
		if(readProgressEntity == null){
			Logger2.log("book","开始");
			location = new BookLocation(0, 0, 0);
		}else{
			Logger2.log("book","数据库");
			location = readProgressEntity.toReadMark().getLocation();
		}
		return location;
	}

	/**
	 * Unlike the fast-read path, only a user cancel gets its own message here.
	 */
	private void getPubLiteBook(String uRL, final String path) {
        hideTransitionDialog(); 
		showCircleProgressBar();
		mBookButtonsView.TopBar.setEnable(false);
		mBookButtonsView.BottomBar.setEnable(false);
		mPubBookDownloadRequest = new BookDownloader();
		BookDownloader localZipBookDownloader = this.mPubBookDownloadRequest;
		localZipBookDownloader.cancelled = false;
		localZipBookDownloader.setUrl(uRL);
		localZipBookDownloader.setPath(path);
		localZipBookDownloader.setListener(new BookDownloader.DownloadListener(){

			public int lastProgress;

			@Override
			public void onFinish() {
				MMBookReader.this.runOnUiThread(new Runnable() {

                    public void run() {
                        mPubBookDownloadRequest = null;
                        hideCircleProgressBar();
                        mBookButtonsView.TopBar.setEnable(true);
                        mBookButtonsView.BottomBar.setEnable(true);
                        File file = new File(path);
                        Logger2.check((file.isFile() && file.exists()));
                        if (file.isFile() && file.exists()) {
                            openBook();
                        } else {
                            resCode = -1;
                            ToastUtil.show("文件不存在，是否已经被移动或被用户删除");
                            finish();
                        }
                    }
                });
			}

			@Override
			public void onProgress(final double percent) {
				// Same scaling as the fast-read download: 0.5 becomes 50, and repeats of the same
				// percent are dropped.
				final int progress = (int)(100D * percent);
                if(progress != lastProgress)
                {
                    lastProgress = progress;
                    MMBookReader.this.runOnUiThread(new Runnable() {
                    public void run()
                    {
						setCircleProgressBarProgress(progress);
                    }
                });
                }
			}

			@Override
			public void onError(final ApiRequest.ErrorCode2 errCode) {
				MMBookReader.this.runOnUiThread(new Runnable() {
					public void run()
					{
                        hideCircleProgressBar();
                        mBookButtonsView.TopBar.setEnable(true);
                        mBookButtonsView.BottomBar.setEnable(true);
                        resCode = -1;
                        ToastUtil.show(errCode == ApiRequest.ErrorCode2.UserCancel ? "用户取消下载" : "下载失败，请检查网络设置");
                        finish();
					}
				});
			}
			
		});
		localZipBookDownloader.start();
	}

	private void getShowContentByDiff(long diff2) {
		String content = TimeFormatUtil.format(diff2);
		mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText(content);
		TvSleepTime.setText(content);
		// The seek bar counts whole seconds, so 90000 ms gives 90.
		SeekBarPlayingTime.setProgress((int)diff2 / 1000);
	}

	/**
	 * The detail request is asynchronous and errors are ignored. mStatisticBookInfo stays as it
	 * was until a result arrives.
	 */
	private void getStatisticBookInfo() {
		if(mCurrentOpenBook != null){
			BookStoreApi.getInstance().getBookDetail(new Callback2.PairResultCallback() {
				@Override
				public void onError(String s) {
				}
				@Override
				public void onFinish(BookDetail bookDetail, BookInfo bookinfo) {
					mStatisticBookInfo = bookinfo;
				}
			}, mCurrentOpenBook.getDocumentId(), -1);
		}
    }

	/**
	 * Only when TTS is busy does the controller get a pending position. The page turns even if no
	 * location exists for the previous index.
	 */
	private void h_changeToLastPageTTS() {
		if(mBook != null){
			int lastPageIndex = getCurrentPageIndex() - 1;
			BookLocation lastPageLocation = mBook.getLocationAt(lastPageIndex);
			if(lastPageLocation != null){
				mTTSLocation = lastPageLocation.clone();
				if(TtsPlayer.getInstance().isBusy()){
					((TtsPlaybackController)mTTSListener).setPendingPosition(lastPageLocation);
				}
			}
			docinReadView2.turnToPreviousPage();
		}
	}

	private void h_changeToNextPageTTS() {
		int nextPageIndex = getCurrentPageIndex() + 1;
		BookLocation nextPageLocation = mBook.getLocationAt(nextPageIndex);
		if(nextPageLocation != null){
			mTTSLocation = nextPageLocation.clone();
			if(TtsPlayer.getInstance().isBusy()){
				((TtsPlaybackController)mTTSListener).setPendingPosition(nextPageLocation);
			}
		}
		docinReadView2.turnToNextPage();
	}

	/**
	 * Holds the view to hide once its fade-out ends. Repeat and start events are ignored.
	 */
	public class FadeOutListener implements Animation.AnimationListener
	{

		public void onAnimationEnd(Animation animation)
		{
			fadingView.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation)
		{
		}

		public void onAnimationStart(Animation animation)
		{
		}

		public View fadingView;

		public FadeOutListener(View view)
		{
			fadingView = view;
		}
	}
}
