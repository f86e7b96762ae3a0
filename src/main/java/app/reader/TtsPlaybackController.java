/*
 * Drives text-to-speech reading of a BookDocument as a TtsPlayer listener and keeps the reader
 * page in step with the voice. onReady takes the next Record from a queue filled by
 * book.getTtsSentences, restarting from pendingPosition when one is set, and speaks it; when no
 * sentences come back, it closes the TTS controls. onPrepare saves reading progress periodically,
 * registers the sentence's Note as a page and then scrolls or turns the view to it. onStop
 * rebuilds the player's output filters from ReaderSettings. Both onReady and onPrepare post their
 * work to the UI thread of the Context, which is cast to Activity and, on most paths, to
 * MMBookReader.
 */
package app.reader;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zenvivel.mmbookreader.MMBookReader;

import java.text.DecimalFormat;
import java.util.LinkedList;

import app.notify.ReadProgressEntity;
import app.reader.data.BookLocation;
import app.reader.data.Note;
import app.gesture2.ReaderSettings;
import app.tts.TtsEvent;
import app.tts.TtsEvent.TtsEventAction;
import app.tts.TtsEvent.TtsEventMode;
import app.tts.TtsEvent.TtsEventProgress;
import app.tts.TtsEvent.TtsEventState;
import app.tts.TtsPlayer;
import app.tts.model.Record;
import util.Logger2;

public class TtsPlaybackController implements TtsPlayer.Listener {

    /**
     * When set, the next onReady restarts reading from a copy of this location and discards the
     * current queue.
     */
    public BookLocation pendingPosition;
    public BookDocument book;
    /**
     * When false, onPrepare still saves progress but stops moving the page view.
     */
    public boolean enabled = true;
    /**
     * Sentences still to be spoken; onReady refills it from the book when it is null or empty.
     */
    public LinkedList<Record> ttsQueue;
    public Context context;
    /**
     * Counts onPrepare calls so that progress is saved only on one call in ten.
     */
    public int pageCounter = 0;

    public void setPendingPosition(BookLocation pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    public LinkedList<Record> getQueue() {
        return ttsQueue;
    }

    public void setQueue(LinkedList<Record> queue) {
        this.ttsQueue = queue;
    }
    
    
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    
    public void setBook(BookDocument book) {
        this.book = book;
    }
    
    
    public TtsPlaybackController(Context context) {
        this.context = context;
    }
    
    @Override
    public void onStart(TtsPlayer tts) {
        
    }

    /**
     * Rebuilds the output filter chain from current settings. It calls resetPipeline first, then
     * adds a state filter with the speech speed, a voice action chosen by sex and language (0
     * versus any other value for each), a mode filter by sex and a progress filter with the adult
     * setting, and ends with resetOutput. For example, sex 1 and language 0 add VOICE_SEX1_LANG0
     * and MODE_SEX1.
     */
    @Override
    public void onStop(TtsPlayer tts) {
        tts.resetPipeline();
        TtsPlayer.getInstance().addOutputFilter(new TtsEventState(ReaderSettings.getInstance().getTtsSpeed()));
        int sex = ReaderSettings.getInstance().getTtsSex();
        int lang = ReaderSettings.getInstance().getTtsLanguage();
        if (sex == 0) {
            if (lang == 0) {
                TtsPlayer.getInstance().addOutputFilter(new TtsEventAction(TtsEvent.VOICE_SEX0_LANG0));
            } else {
                TtsPlayer.getInstance().addOutputFilter(new TtsEventAction(TtsEvent.VOICE_SEX0_LANG1));
            }
        } else {
            if (lang == 0) {
                TtsPlayer.getInstance().addOutputFilter(new TtsEventAction(TtsEvent.VOICE_SEX1_LANG0));
            } else {
                TtsPlayer.getInstance().addOutputFilter(new TtsEventAction(TtsEvent.VOICE_SEX1_LANG1));
            }
        }
        if (sex == 0) {
            TtsPlayer.getInstance().addOutputFilter(new TtsEventMode(TtsEvent.MODE_SEX0));
        } else {
            TtsPlayer.getInstance().addOutputFilter(new TtsEventMode(TtsEvent.MODE_SEX1));
        }
        int adult = ReaderSettings.getInstance().getTtsAdult();
        TtsPlayer.getInstance().addOutputFilter(new TtsEventProgress(adult));
        Logger2.e("......................................................." + adult);
        tts.resetOutput();
    }

    @Override
    public void onReady(final Record sentence, TtsPlayer tts) {
        ((Activity)this.context).runOnUiThread(new Runnable() {  
            public void run() {  
            	long t=System.currentTimeMillis();
            	
            	// A close time of -1 means none is set. Once the current time passes a set time,
            	// the setting goes back to -1 and the TTS controls close instead of speaking.
            	if(ReaderSettings.getInstance().getTtsCloseTime()!=-1 && t>ReaderSettings.getInstance().getTtsCloseTime()){
            	   ReaderSettings.getInstance().setTtsCloseTime(-1);
            	   MMBookReader docinReader = (MMBookReader) context;
				   docinReader.closeTTSControlView();
				   return;
            	}
            	
                // While showWelcome is set, this call only clears the flag and speaks nothing.
                if(TtsPlayer.getInstance().showWelcome)
                {
                	TtsPlayer.getInstance().showWelcome=false;
                	return;
                }
            	
                if (book == null) {
                    Logger2.e("mBook == null ");
                    return;
                }

                // Posted when a sentence ended: if reading was stopped since (MMBookReader.stopTTS
                // hides the TTS view), the next sentence is not spoken.
                if (((MMBookReader) context).mFakeViewForTTS.getVisibility() != View.VISIBLE) {
                    return;
                }
                
                // A pending jump takes priority over continuing from where the finished sentence
                // ended.
                BookLocation currentLocation =
                    (pendingPosition != null ? pendingPosition.clone() : sentence.attributes.endLocation);
                
                // Dropping the queue forces the sentences to be fetched again from the new
                // location below.
                if (pendingPosition != null) {
                    setPendingPosition(null);
                    setQueue(null);
                }
                
                if (getQueue() == null || getQueue().isEmpty()) {
                    if (book != null) {
                    	setQueue(book.getTtsSentences(currentLocation));
                    }
                    // No sentences come back from that location, so the TTS controls close and the
                    // page is refreshed.
                    if (getQueue() == null || getQueue().size() == 0) {
                        MMBookReader docinReader = (MMBookReader) context;
                        docinReader.closeTTSControlView();
                        docinReader.docinReadView2.refreshCurrentPage();
                        return;
                    }
                }
                // The head is removed before speaking so the same sentence is not spoken twice.
                Record sen = getQueue().getFirst();
                getQueue().remove(sen);
                TtsPlayer.getInstance().speak(sen);
            }  
          });  
    }
    @Override
    public void onPrepare(final Record sentence, final TtsPlayer tts) {
    	((Activity)this.context).runOnUiThread(new Runnable() {  
            public void run() {
            	// The post-increment tests the old value, so calls made with the counter at 0, 10,
            	// 20 and so on save progress: the first call and then one in every ten.
            	if(pageCounter++%10==0){
            		try {
            			BookLocation loc = sentence.attributes.startLocation;	
            			ReadProgressEntity entity = new ReadProgressEntity();
            			// Same formatting as getProgressText, e.g. progress 5678 gives "56.78%";
            			// the book's file length is passed along when saving.
            			int progress = book.getProgressOf(loc);
            			DecimalFormat decimalFormat=new DecimalFormat("0.00");
            			String percent = decimalFormat.format((float)progress / 100)+"%";
            			entity.buildReadInfo(loc,percent);
            			entity.saveProgress(context,book.fileLength);
            			
            			ReaderSettings.getInstance().updateBook(entity.toMap());
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}

				// Progress saving above happens even when page following is disabled.
				if (!enabled) {
					return;
				}

				// The sentence's attributes are registered as page info before the playing page
				// index is looked up.
				book.addPage(sentence.attributes);
				int pageIndex = ((MMBookReader) context).getCurrentPlayingPageIndexAtStartPlayingLocation();

				((MMBookReader) context).docinReadView2.requestPage(pageIndex);

				// Refreshes only when the playing page differs from the page shown.
				if (pageIndex != ((MMBookReader) context).getCurrentPageIndex()) {
					((MMBookReader) context).docinReadView2.refreshCurrentPage();

				}
				// A pending turn-to-last-page flag is consumed once and suppresses scrolling or
				// turning for this sentence.
				if (((MMBookReader) context).isTTSTurnToLastPage) {
					((MMBookReader) context).isTTSTurnToLastPage = false;
				} else {
					// With office animation, the view scrolls from the sentence's start page to
					// the playing page, passing whether the reader is not running in the
					// background.
					if (ReaderSettings.getInstance().isOfficeAnimation()) {
						int start = book.getPageIndexOf(pageIndex,
								sentence.attributes.startLocation);
						((MMBookReader) context).docinReadView2.scrollToPage(start, pageIndex,
								!((MMBookReader) context).isRunningInBackgroud);
					} else {
						((MMBookReader) context).docinReadView2.postInvalidate();
						Note note = book.getPageInfo(((MMBookReader) context).getCurrentPageIndex());
						// Turns only when the displayed page ends before the sentence does. The
						// seek bars and the TTS progress label then show the new page's start
						// progress, or 0 if that page has no start location.
						if (note != null && note.endLocation.isBefore(sentence.attributes.endLocation)) {
							((MMBookReader) context).isAutoTurn = true;
							((MMBookReader) context).docinReadView2.turnToNextPage();

							BookLocation startLocation = book.getPageAt(((MMBookReader) context).getCurrentPageIndex());
							int progress = startLocation == null ? 0 : book.getProgressOf(startLocation);
							((MMBookReader) context).mBookButtonsView.BottomBar.setSeekBarProgress(progress);
							((MMBookReader) context).mBookButtonsView.BottomBarTTS.setSeekBarProgress(progress);
							String progressStr=new DecimalFormat("0.00").format((float)progress/100)+"%";
							((MMBookReader) context).mBookButtonsView.BottomBarTTS
									.setTvTTSReadedProgressText(progressStr);
						}
					}
				}
            }  
        });
    }

}
