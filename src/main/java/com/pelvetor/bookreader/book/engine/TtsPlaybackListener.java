/*
 * Reacts to TTS player callbacks to keep the reader screen in step with speech and to feed the
 * player its next segment. onStart pauses the player, chains filter steps built from
 * ReaderSettings, then calls process. Each onSegmentStart posts UI-thread work that saves reading
 * progress every tenth segment and, while playing is true, moves, scrolls or turns the displayed
 * page to the spoken segment. Each onSegmentEnd posts work that stops on an expired timer, skips
 * once after the welcome, or takes the next segment from the segments queue. When the queue is
 * empty, it refills the queue from the book and closes the TTS controls if no lines remain.
 */
package com.pelvetor.bookreader.book.engine;

import android.app.Activity;
import android.content.Context;

import com.pelvetor.bookreader.book.Highlight;
import com.pelvetor.bookreader.book.ReadPosition;
import com.pelvetor.bookreader.book.model.BookData;
import com.pelvetor.book.sync.ReadInfoSync;
import com.pelvetor.comtools.Logger;
import com.pelvetor.tts.TTSPlayer;
import com.pelvetor.tts.VoiceFiles;
import com.pelvetor.tts.VoiceFiles.LanguageStep;
import com.pelvetor.tts.VoiceFiles.PitchStep;
import com.pelvetor.tts.VoiceFiles.SpeedStep;
import com.pelvetor.tts.VoiceFiles.VoiceNameStep;
import com.zenvivel.bookreader.android.ReaderSettings;
import com.zenvivel.mmbookreader.MMBookReader;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class TtsPlaybackListener implements TTSPlayer.TTSListener {
	/**
	 * Defaults to true; it gates only the page updates in onSegmentStart, and onSegmentEnd keeps
	 * speaking regardless.
	 */
	boolean playing = true;
	Context context;
	/**
	 * Post-incremented on each segment start, so progress is saved on the 1st, 11th, 21st and
	 * later segments.
	 */
	int progressCounter = 0;

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	/**
	 * The callbacks cast context to both Activity and MMBookReader, so any other Context causes
	 * ClassCastException there.
	 */
	public TtsPlaybackListener(Context context) {
		this.context = context;
	}

	/**
	 * When set, the next onSegmentEnd resumes from this position instead of the queue, then clears
	 * it.
	 */
	private ReadPosition startPosition;
	/**
	 * Queue of segments still to speak, consumed from the head by onSegmentEnd.
	 */
	LinkedList<BookData> segments;

	public void setStartPosition(ReadPosition startPosition) {
		this.startPosition = startPosition;
	}

	BaseBook book;

	/**
	 * Must be set before segments play; onSegmentEnd logs and returns when book is null, but the
	 * page updates in onSegmentStart dereference it.
	 */
	public void setBook(BaseBook book) {
		this.book = book;
	}

	public void setSegments(LinkedList<BookData> segments) {
		this.segments = segments;
	}

	@Override
	public void onSegmentStart(final BookData segment, TTSPlayer player) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((progressCounter++) % 10 == 0) {
					try {
						ReadPosition position = segment.attributes.startPosition;
						ReadInfoSync info = new ReadInfoSync();
						// getPageIndexOf is formatted as hundredths of a percent: 1234 gives
						// "12.34%".
						info.setReadPosition(
								position,
								new DecimalFormat("0.00").format(book
										.getPageIndexOf(position) / 100f)
										+ "%");
						info.init(context, book.bookId);
						ReaderSettings.getInstance().saveBookInfo(info.toMap());
					} catch (Exception e) {
					}
				}
				if (playing) {
					book.updatePage(segment.attributes);
					// Requests the page holding the spoken location and refreshes it when it
					// differs from the page on screen.
					int currentPageIndex = ((MMBookReader) context)
							.getCurrentPlayingPageIndexAtStartPlayingLocation();
					((MMBookReader) context).docinReadView2
							.requestPage(currentPageIndex);
					if (currentPageIndex != ((MMBookReader) context)
							.getCurrentPageIndex()) {
						((MMBookReader) context).docinReadView2.refreshCurrentPage();
					}
					// A one-shot flag: the segment that finds it set skips scrolling and turning,
					// and clears it.
					if (((MMBookReader) context).isTTSTurnToLastPage) {
						((MMBookReader) context).isTTSTurnToLastPage = false;
					} else if (ReaderSettings.getInstance().isOfficeAnimation()) {
						// Scrolls to the segment's offset within its page, animating only when the
						// reader is not in the background.
						int offset = book.getOffsetOf(currentPageIndex,
								segment.attributes.startPosition);
						((MMBookReader) context).docinReadView2
								.scrollToPage(
										offset,
										currentPageIndex,
										!((MMBookReader) context).isRunningInBackgroud);
					} else {
						((MMBookReader) context).docinReadView2.postInvalidate();
						Highlight page = book
								.getPage(((MMBookReader) context)
										.getCurrentPageIndex());
						// Auto-turns when the displayed page ends before the spoken segment does,
						// then syncs both seek bars and the progress text to the new page; percent
						// stays 0 if that page has no position.
						if (page != null
								&& page.stopPosition
										.isBefore(segment.attributes.stopPosition)) {
							((MMBookReader) context).isAutoTurn = true;
							((MMBookReader) context).docinReadView2
									.turnToNextPage();

							ReadPosition nextPageStartPos = book
									.getCurrentPosition(((MMBookReader) context)
											.getCurrentPageIndex());
							int percent = 0;
							if (nextPageStartPos != null) {
								percent = book.getPageIndexOf(nextPageStartPos);
							}
							((MMBookReader) context).mBookButtonsView.BottomBar
									.setSeekBarProgress(percent);
							((MMBookReader) context).mBookButtonsView.BottomBarTTS
									.setSeekBarProgress(percent);
							String sPercent = new DecimalFormat("0.00")
									.format(percent / 100f) + "%";
							((MMBookReader) context).mBookButtonsView.BottomBarTTS
									.setTvTTSReadedProgressText(sPercent);
						}
					}

				}
			}
		});
	}

	@Override
	public void onSegmentEnd(final BookData segment, TTSPlayer player) {
		Logger.log("playend:" + segment.label);
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				long current = System.currentTimeMillis();
				// -1 means no sleep timer. Once the stored time has passed, the timer is reset and
				// the controls close without speaking another segment.
				if (ReaderSettings.getInstance().getTtsCloseTime() != -1
						&& current > ReaderSettings.getInstance()
								.getTtsCloseTime()) {
					ReaderSettings.getInstance().setTtsCloseTime(-1);
					((MMBookReader) context).closeTTSControlView();
				} else if (TTSPlayer.getInstance().showWelcome) {
					// The first segment end after a welcome only clears the flag, and no next
					// segment is spoken from this branch.
					TTSPlayer.getInstance().showWelcome = false;
				} else {
					if (book == null) {
						Logger.log("mBook == null ");
						return;
					}
					ReadPosition nextPosition = null;
					// A pending start position takes priority. It is cloned and cleared, and
					// dropping the queue forces a refetch from that position below.
					if (startPosition != null) {
						nextPosition = startPosition.clone();

						startPosition = null;
						segments = null;
					} else {
						nextPosition = segment.attributes.stopPosition;
					}
					// Speaks the queue head if any remain; otherwise the queue is refilled from
					// the book at nextPosition.
					if (segments != null && !segments.isEmpty()) {
						BookData nextSegment = segments.getFirst();
						segments.remove(nextSegment);
						TTSPlayer.getInstance().speak(nextSegment);
					} else {

						segments = book.getLinesAt(nextPosition);
						// Having no lines after nextPosition ends playback by closing the controls
						// and redrawing the page.
						if (segments == null || segments.size() == 0) {
							// 没有后续内容，停止播放
							((MMBookReader) context).closeTTSControlView();
							((MMBookReader) context).docinReadView2.refreshCurrentPage();
							return;
						}
						BookData nextSegment = segments.getFirst();
						segments.remove(nextSegment);
						TTSPlayer.getInstance().speak(nextSegment);
					}
				}

			}
		});
	}

	@Override
	public void onStart(TTSPlayer player) {
		// The player is paused while filters are chained and process is called only after all of
		// them are added.
		player.pause();
		TTSPlayer
				.getInstance()
				.chainFilter(
						new PitchStep(ReaderSettings.getInstance()
								.getTtsSpeed()));
		int sex = ReaderSettings.getInstance().getTtsSex();
		int language = ReaderSettings.getInstance().getTtsLanguage();
		// Two settings, each compared with 0, select one of four voice-name paths.
		if (sex == 0) {
			if (language == 0) {
				TTSPlayer.getInstance().chainFilter(
						new VoiceNameStep(VoiceFiles.XIAOYAN_PATH));
			} else {
				TTSPlayer.getInstance().chainFilter(
						new VoiceNameStep(VoiceFiles.XIAOWANG_PATH));
			}
		} else {
			if (language == 0) {
				TTSPlayer.getInstance().chainFilter(
						new VoiceNameStep(VoiceFiles.XIAOXU_PATH));
			} else {
				TTSPlayer.getInstance().chainFilter(
						new VoiceNameStep(VoiceFiles.XIAOWEI_PATH));
			}
		}
		// The language step depends only on the first setting.
		if (sex == 0) {
			TTSPlayer.getInstance().chainFilter(
					new LanguageStep(VoiceFiles.JACK_PATH));
		} else {
			TTSPlayer.getInstance().chainFilter(
					new LanguageStep(VoiceFiles.ROSE_PATH));
		}
		int adult = ReaderSettings.getInstance().getTtsAdult();
		TTSPlayer.getInstance().chainFilter(new SpeedStep(adult));
		Logger.log("......................................................."
				+ adult);
		player.process();
	}

	/**
	 * Nothing is done when the player ends.
	 */
	@Override
	public void onEnd(TTSPlayer player) {
	}
}
