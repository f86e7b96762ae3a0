/*
 * Reads the book aloud one sentence at a time through a single shared TTSPlayer. Play copies the
 * displayed page start into currentReadPage and SplitData loads that page's sentences. Read then
 * highlights the current sentence, preloads the next one and advances the cursor. The announcer's
 * onReadEnd callback calls Read again, so reading moves forward without a loop. At the end of a
 * page, ReadNextPage saves the position, turns the page, loads the next sentences and continues.
 * The Playing flag, the static Sentence list, SentenceCursor and currentReadPage are shared by all
 * of these paths, and finish resets them.
 */
package com.gardanex.hpad.ireader.tts;

import android.os.Handler;
import android.os.Message;

import com.pelvetor.android.fbreader.AllSettingPopup;
import com.pelvetor.android.fbreader.FBReader;
import com.pelvetor.android.fbreader.ShowReadTTSActivity;
import com.pelvetor.fbreader.fbreader.FBReaderApp;
import com.pelvetor.util.EpubUtil;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.core.application.ZLApplication;
import com.pelvetor.zlibrary.core.view.ZLView;
import com.pelvetor.zlibrary.text.view.ZLTextPage;
import com.pelvetor.zlibrary.text.view.ZLTextView;
import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;

import java.util.ArrayList;
import java.util.List;

public class TTSPlayer {
	/**
	 * Sleep timer length in minutes. Read stops once the clock passes timeNow + time * 60 * 1000
	 * ms; for example, 30 minutes started at T ends at T + 1,800,000 ms.
	 */
	private long time;
	private long timeNow;

	public static final String WELCOME_TEXT = "欢迎使用豆丁阅读器,豆丁阅读器将带给您优秀的阅读体验";

	/**
	 * Chooses how turnToNextPage moves the view: a direct gotoPosition when true, otherwise the
	 * "nextPage" action.
	 */
	public boolean isBackgroundPlaying = false;
	/**
	 * Read, the highlight handler and onSettingChange all act only while this is true; finish
	 * clears it.
	 */
	public boolean Playing = false;
	/**
	 * Lock held by the highlight handler; notify wakes any thread waiting on this object after a
	 * highlight is set.
	 */
	private Object ourMonitor = new Object();

	/**
	 * Replaced as a whole by SplitData and ReadNextPage; Read and getNextLine index into it with
	 * SentenceCursor.
	 */
	public static List<SentenceStruct> Sentence = new ArrayList<SentenceStruct>(); // 存放朗读数据的句子列表
	private int SentenceLength = 0; // 句子数量
	private int SentenceCursor = 0; // 当前读的是第几句

	/**
	 * Set when the last sentence of the previous page was not completed. Its offset is kept in
	 * offSetString and stripped from the new page's first sentence so that text is not read twice.
	 */
	private boolean notCompleteFlag = false;
	private String offSetString = "";
	/**
	 * Offset of the sentence Read is handling; when it is non-empty on the page's last sentence,
	 * an early page turn is scheduled.
	 */
	private String offset = "";

	/**
	 * Set by the delayed page-turn thread so ReadNextPage does not turn the page a second time;
	 * cleared after the next page starts.
	 */
	private boolean hasTurnPage = false;

	/**
	 * Only the first sentence of a session goes to playVoice; after that Read only preloads, and
	 * finish or a settings change sets this back to true.
	 */
	private boolean firstTimePlay = true;

	/**
	 * Set once the view's end cursor is in the last paragraph; the next ReadNextPage call then
	 * finishes instead of turning.
	 */
	boolean readEnd = false;// 文件读到尽头

	public boolean continueRead = false;

	/**
	 * Page being read, kept apart from the displayed page; PaintState 2 is set on it before its
	 * sentences are fetched.
	 */
	public ZLTextPage currentReadPage = new ZLTextPage();

	private static TTSPlayer instance = null;

	public static TTSPlayer getInstance() {
		if (instance == null)
			instance = new TTSPlayer();
		return instance;
	}

	private TTSPlayer() {
		ttsAnnouncer.setOnReadListener(new TTSAnnouncer.OnReadListener() {

			@Override
			public void onUserStop() {
			}

			@Override
			public void onSubStringReadEnd() {
			}

			// 朗读完整一段话后,继续朗读下一段
			@Override
			public void onReadEnd() {
				// 读取下一段
				Read();
			}

			@Override
			public void onInitEnginError(int ErrorCode) {
				if (FBReader.fbReaderInstance != null)
					FBReader.fbReaderInstance.showToast("语音库初始化失败");
				// After an engine error, language type 0 and sex 1 are restored before playback
				// stops.
				ttsAnnouncer.playOption.setLanguageType(0);
				ttsAnnouncer.playOption.setSex(1);
				finish();

			}

			// 朗读选项改变
			@Override
			public void onSettingChange() {
				// When idle, a new setting is previewed with the welcome text; while playing,
				// reading restarts with the new settings.
				if (!TTSPlayer.getInstance().Playing)
					TTSPlayer.getInstance().ttsAnnouncer.singlePlay(TTSPlayer.WELCOME_TEXT);
				else {
					finish();
					firstTimePlay = true;
					// Read leaves the cursor one past the highlighted sentence. For example, while
					// sentence 4 is highlighted the cursor is 5, so stepping back replays sentence
					// 4.
					if (SentenceCursor > 0)
						SentenceCursor--;
					int sc = SentenceCursor;
					Playing = true;
					ZLTextView view = (ZLTextView) ZLApplication.Instance().getCurrentView();

					// Restarts from the page currently shown, not from the old reading page.
					currentReadPage.StartCursor.setCursor(view.myCurrentPage.StartCursor);
					currentReadPage.PaintState = 2;

					final AllSettingPopup allSettingPopup = (AllSettingPopup) ZLApplication.Instance().myPopups
							.get("SettingPopup");
					if (FBReader.fbReaderInstance != null) {
						FBReader.fbReaderInstance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								allSettingPopup.soundButton
										.setBackgroundResource(FBReaderApp.Instance().getColorProfileName()
												.equals("defaultLight") ? R.drawable.docin_setting_sound_palying
												: R.drawable.docin_setting_sound_palying_night);
							}
						});
					}

					readEnd = false;
					SplitData(currentReadPage, sc);
				}
			}

		});
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			// Message 100 triggers the next Read and message 300 stops the announcer; other codes
			// are ignored.
			switch (message.what) {
			case 100:
				Read();
				break;
			case 300:
				ttsAnnouncer.stop();
				break;
			}
		}
	};

	public void SplitData(ZLTextPage page, final int startSentence) {
		ZLTextView currentView = (ZLTextView) ZLApplication.Instance().getCurrentView();
		try {
			// If the view fails with a NullPointerException, playback is finished and no reading
			// starts.
			Sentence = currentView.getPageSentence(page, false);
		} catch (NullPointerException e) {
			finish();
			return;
		}
		SentenceLength = Sentence.size();
		SentenceCursor = startSentence;

		Read();
	}

	public void Read() {

		if (Playing) {
			// The timer start and the minutes come from ShowReadTTSActivity only when set there; a
			// time of 0 becomes 525600 minutes.
			if (ShowReadTTSActivity.timeNow != 0) {
				timeNow = ShowReadTTSActivity.timeNow;
			}
			if (ShowReadTTSActivity.time > 0) {
				time = ShowReadTTSActivity.time;
			}
			if (ShowReadTTSActivity.time == 0) {
				time = 525600;
			}
			if (System.currentTimeMillis() < (timeNow + time * 60 * 1000)) {
				MM.sysout("call me? : " + SentenceCursor + " / " + SentenceLength);
				if (SentenceCursor < SentenceLength) // 没有读完一页
				{
					// 当前句子高亮显示
					final Message msg_hight = new Message();
					// mHighlightHandler ignores the what code and uses only the sentence in obj.
					msg_hight.what = 0;
					msg_hight.obj = Sentence.get(SentenceCursor);
					mHighlightHandler.sendMessage(msg_hight);
					String dataString = Sentence.get(SentenceCursor).sentence;
					offset = Sentence.get(SentenceCursor).offset;

					// Only the first sentence of a page continuing an incomplete one is trimmed.
					// For example, offSetString "ab" turns "abcd" into "cd".
					if (notCompleteFlag && SentenceCursor == 0) {
						if (dataString.startsWith(offSetString)) {
							dataString = dataString.substring(offSetString.length());
						}
					}

					// 朗读数据
					if (dataString == null || "".equals(dataString)) {
						SentenceCursor++;
						Read();
					} else {
						if (firstTimePlay) {
							firstTimePlay = false;
							ttsAnnouncer.playVoice(dataString);
						}
						// Called before the increment, so it looks at the sentence after the
						// current one.
						String nextLine = getNextLine();
						if (nextLine != null && !nextLine.equals("")) {
							MM.sysout("预读: " + nextLine);
							ttsAnnouncer.preloadVoice(nextLine);

						}

						SentenceCursor++;
						// A last sentence with an offset runs onto the next page. The turn is
						// delayed 150 ms per remaining character: 40 characters with a
						// 10-character offset gives 30 * 150 = 4500 ms.
						if ((SentenceCursor == SentenceLength) && !"".equals(offset)) {
							final int readSize = dataString.replace(offset, "").length();
							if (!currentReadPage.EndCursor.getParagraphCursor().isLast()) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										hasTurnPage = true;
										try {
											Thread.sleep(readSize * 150);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										turnToNextPage();
									}
								}).start();
							}
						}
					}
				} else { // 读完一页
					// Clearing the shared start time makes later Read calls keep this object's own
					// timeNow.
					ShowReadTTSActivity.timeNow = 0;
					ReadNextPage();
				}
			} else {
				ShowReadTTSActivity.timeNow = 0;
				finish();
			}

		}
	}

	/**
	 * Returns the sentence after the cursor, or "" if there is none. At a page end it builds a
	 * page from currentReadPage's end and drops the part of its first sentence already counted in
	 * the current offset. If nothing is left, it uses that page's second sentence.
	 */
	private String getNextLine() {
		// 预读
		int currentStringIdx = SentenceCursor;
		String nextString = "";
		if (currentStringIdx + 1 < Sentence.size())
			nextString = Sentence.get(currentStringIdx + 1).sentence;
		else {
			ZLTextPage currentReadPage_ = new ZLTextPage();
			currentReadPage_.StartCursor.setCursor(currentReadPage.EndCursor);
			currentReadPage_.PaintState = 2;
			ZLTextView view = (ZLTextView) ZLApplication.Instance().getCurrentView();
			List<SentenceStruct> Sentence_ = view.getCurrentPageSentence(currentReadPage_);
			if ((Sentence_ != null) && (Sentence_.size() > 0)) {
				nextString = Sentence_.get(0).sentence.substring(Sentence.get(currentStringIdx).offset.length());
				if (!nextString.equals("")) {

				} else {
					if (Sentence_.size() > 1)
						nextString = Sentence_.get(1).sentence;
					else
						nextString = "";
				}
			} else
				return "";

		}
		return nextString;
	}

	/**
	 * Saves the reading position, then waits until the displayed page has caught up with
	 * currentReadPage. It then advances currentReadPage to its end and loads and reads that page's
	 * sentences. When readEnd is already set, it finishes instead.
	 */
	public void ReadNextPage() {

		ZLTextView view = (ZLTextView) ZLApplication.Instance().getCurrentView();

		try {
			if (FBReaderApp.Instance().Model != null) {
				if (view != null) {
					MM.sysout("Save");
					FBReaderApp.Instance().Model.Book.storePosition(view.myCurrentPage.EndCursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (readEnd == false) {
			MM.sysout("is last ? " + view.getEndCursor().getParagraphCursor().isLast());

			if (view.getEndCursor().getParagraphCursor().isLast()) {
				readEnd = true;
			}

			// Positions are compared as paragraph * 10000000 + element; for example, paragraph 3
			// element 12 gives 30000012. The loop polls every 200 ms.
			while (((view.myCurrentPage.StartCursor.getParagraphIndex() * 10000000L + view.myCurrentPage.StartCursor
					.getElementIndex()) < (currentReadPage.StartCursor.getParagraphIndex() * 10000000L + currentReadPage.StartCursor
					.getElementIndex()))
					&& !readEnd) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			SentenceCursor = 0;

			if (Sentence.size() > 0) {
				notCompleteFlag = !Sentence.get(Sentence.size() - 1).completed;
				if (notCompleteFlag) {
					offSetString = Sentence.get(Sentence.size() - 1).offset;
				}
			}
			MM.sysout("hasTurnPage ?" + hasTurnPage);
			if (!hasTurnPage) {
				turnToNextPage();
			}
			currentReadPage.StartCursor.setCursor(currentReadPage.EndCursor);
			currentReadPage.PaintState = 2;
			Sentence = view.getCurrentPageSentence(currentReadPage);
			SentenceLength = Sentence.size();

			if (Playing)
				Read();
			// Cleared only after the new page has started, so a turn scheduled during the old page
			// is counted once.
			hasTurnPage = false;
			return;
		} else
			finish();

		// Reached only after finish. For an epub, paragraph number 0 gives border 100 and max - 1
		// gives -1, otherwise 2; a positive border reloads the book and sets continueRead.
		FBReaderApp reader = FBReaderApp.Instance();
		if (reader.Model != null) {
			if (reader.Model.Book.File.getExtension().equalsIgnoreCase("epub")) {
				int borderPageEpub = 2;
				if (EpubUtil.getEpubUtil_PARAGRAPH_NUMBER() == 0) {
					borderPageEpub = 100;
				} else if (EpubUtil.getEpubUtil_PARAGRAPH_NUMBER() == (EpubUtil.getEpubUtil_PARAGRAPH_MAX() - (1 * 1))) {
					borderPageEpub = -1;
				}
				if (borderPageEpub > 0) {
					reader.reloadEpubBook(borderPageEpub);
					continueRead = true;
				} else {
					continueRead = false;
				}
			}
		}

	}

	private void tp() {

		ZLTextView view = (ZLTextView) ZLApplication.Instance().getCurrentView();
		long vnum = view.myCurrentPage.StartCursor.getParagraphIndex() * 10000000L
				+ view.myCurrentPage.StartCursor.getElementIndex();
		long cnum = currentReadPage.StartCursor.getParagraphIndex() * 10000000L
				+ currentReadPage.StartCursor.getElementIndex();
		MM.sysout("TP+++++++++++++++++++++++++++" + vnum + " $ " + cnum);
	}

	/**
	 * Turns to the page after currentReadPage. In the foreground path, the "nextPage" action runs
	 * only while playing and while the displayed page is not past the reading page, so the view is
	 * not moved twice.
	 */
	private void turnToNextPage() {
		final ZLTextView view = (ZLTextView) ZLApplication.Instance().getCurrentView();

		int pgIndex = currentReadPage.EndCursor.getParagraphIndex();
		int elementIndex = currentReadPage.EndCursor.getElementIndex();
		int charIndex = currentReadPage.EndCursor.getCharIndex();

		if (isBackgroundPlaying) {
			view.gotoPosition(pgIndex, elementIndex, charIndex);
			try {
				// Pauses 300 ms after the direct jump before returning.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			long vnum = view.myCurrentPage.StartCursor.getParagraphIndex() * 10000000L
					+ view.myCurrentPage.StartCursor.getElementIndex();
			long cnum = currentReadPage.StartCursor.getParagraphIndex() * 10000000L
					+ currentReadPage.StartCursor.getElementIndex();
			MM.whosysout("+++++++++++++++++++++++++++++" + vnum + " $ " + cnum);
			if (Playing && (vnum <= cnum)) {
				FBReaderApp.Instance().doAction("nextPage");
			}
		}
	}

	/**
	 * Clears the play flags and restores the idle sound icon on the UI thread. It then stops the
	 * voice and removes the highlight, leaving SentenceCursor and Sentence unchanged.
	 */
	public void finish() {
		Playing = false;
		firstTimePlay = true;// reset
		continueRead = false;

		if (ZLApplication.Instance() != null) {

			ZLTextView view = (ZLTextView) ZLApplication.Instance().getCurrentView();

			final AllSettingPopup allSettingPopup = (AllSettingPopup) ZLApplication.Instance().myPopups
					.get("SettingPopup");
			if ((allSettingPopup != null) && (FBReader.fbReaderInstance != null)) {
				FBReader.fbReaderInstance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						allSettingPopup.soundButton.setBackgroundResource(FBReaderApp.Instance().getColorProfileName()
								.equals("defaultLight") ? R.drawable.docin_setting_sound
								: R.drawable.docin_setting_sound_night);
					}
				});
			}

			try {
				ttsAnnouncer.stopVoice();
				view.clearHighlighting();
				offSetString = "";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles playback. A new session starts the timer now, with 0 minutes meaning 525600, and
	 * reads the displayed page from sentence 0.
	 */
	public void Play() {
		ZLTextView view = (ZLTextView) ZLApplication.Instance().getCurrentView();
		timeNow = System.currentTimeMillis();
		time = ZLAndroidApplication.Instance().TTSTimeToStopPlayOption.getValue();
		if (time == 0) {
			time = 525600;
		}
		if (System.currentTimeMillis() < (timeNow + time * 60 * 1000)) {
			if (Playing) {
				finish();
			} else {
				Playing = true;

				currentReadPage.StartCursor.setCursor(view.myCurrentPage.StartCursor);
				currentReadPage.PaintState = 2;

				final AllSettingPopup allSettingPopup = (AllSettingPopup) ZLApplication.Instance().myPopups
						.get("SettingPopup");
				if (FBReader.fbReaderInstance != null) {
					FBReader.fbReaderInstance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							allSettingPopup.soundButton
									.setBackgroundResource(FBReaderApp.Instance().getColorProfileName()
											.equals("defaultLight") ? R.drawable.docin_setting_sound_palying
											: R.drawable.docin_setting_sound_palying_night);
						}
					});
				}

				readEnd = false;
				SplitData(currentReadPage, 0);
			}
		}
	}

	// 朗读
	public TTSAnnouncer ttsAnnouncer = new TTSAnnouncer();

	/**
	 * While playing, highlights the sentence's start to end range and notifies the monitor;
	 * otherwise resets and repaints the view widget to drop any highlight.
	 */
	public final Handler mHighlightHandler = new Handler() {
		public void handleMessage(Message message) {
			try {
				synchronized (ourMonitor) {
					if (Playing) {
						SentenceStruct sentence = (SentenceStruct) message.obj;
						ZLView view = ZLApplication.Instance().getCurrentView();
						view.setHighlight(sentence.startCursor, sentence.endCursor);
						ourMonitor.notify();
					} else {
						FBReaderApp.instance.getViewWidget().reset();
						FBReaderApp.instance.getViewWidget().repaint();
					}
				}
			} catch (Exception e) {
			}
		}
	};
}
