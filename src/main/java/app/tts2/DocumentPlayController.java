/*
 * Drives document playback from TTS progress callbacks: each time the engine finishes a text,
 * onProgress decides on a background task what to speak next. It checks the countdown deadline in
 * PlaySettings and consumes the engine's intro flag. It then speaks the document's next page,
 * loads the document first when loadPending is set, or advances document.state and loads again.
 * Status tags and open or toggle events go to the BookActionListener.
 */
package app.tts2;

import app.document.PlayDocument;
import app.listener.BookActionListener;
import app.listener.BookStateListener;
import playsupport.DocumentPlayLoader;
import app.play.PlaySettings;
import reader.db.ReadRecordStore;
import util.AppContext;

/**
 * 文档播放控制器
 */
public class DocumentPlayController implements TtsEngine.TtsListener {
	public PlayDocument document;
	/**
	 * When true, the next progress callback loads the document through DocumentPlayLoader before
	 * speaking; it is cleared before the load starts, so the load runs once.
	 */
	public boolean loadPending;
	public BookActionListener playListener;

	public DocumentPlayController(){
		super();
	}

	@Override
	public void onStart(String text,TtsEngine engine) {
		
	}

	@Override
	public void onProgress(String text,final TtsEngine engine) {
		AppContext.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				long ltime = System.currentTimeMillis();
				long dline = PlaySettings.getInstance().getTimerDeadline();
				// playOnce is true only when a deadline is set (not -1) and the current time has
				// passed it.
				boolean playOnce = dline!=-1L && ltime>dline;  //倒计时是否已到
				// The deadline passed without stop-after-play, so the timer is cleared and nothing
				// is spoken; with no new text there is no further progress callback, and playback
				// ends here.
				if(playOnce && !PlaySettings.getInstance().isStopAfterPlay()){
					PlaySettings.getInstance().setTimerDeadline(-1L);
					if(playListener!=null){
						playListener.onTagChanged("倒计时结束");
					}
					return;
				}
				TtsEngine engine = TtsEngine.getInstance();
				// The intro text was just spoken; clearing the flag is the whole step, and nothing
				// else is spoken in this callback.
				if(engine.playIntro){
					// 播放引导语
					engine.playIntro=false;					
				}else{
					if(document==null){
						if(playListener!=null){
							playListener.onTagChanged("暂无文档");
						}
						return;
					}

					//需要先加载文档时，检查后再播放
					if(loadPending){
						loadPending = false;
						DocumentPlayLoader.load(document, new BookStateListener(){

							@Override
							public void onBookChecked(PlayDocument doc,boolean firstTime) {
								if(document.hasPages()){
									engine.speak(document.nextPage());
								}							
							}

							@Override
							public void onNameChanged(String text) {
								if(playListener!=null){
									playListener.onTagChanged(text);
								}
							}
							
						});
						return;
					}  // end of if(loadPending)

					if(document.hasPages()){
						//正常播放
						engine.speak(document.nextPage());
					}else{
						// The pages of the current unit are exhausted. state counts units from 1,
						// and once it passes pageCount (e.g. pageCount 3 and state becoming 4) the
						// document wraps to 1, is released and the position is saved.
						document.state++;
						if(document.state>document.pageCount){
							//播放结束，重新加载文档
							document.state=1;
							document.release();
							ReadRecordStore.getInstance().updateCurrentPage(document.docId, document.state);
							if(playOnce && PlaySettings.getInstance().isStopAfterPlay()){ //闹铃时间达到且播放一次
								if (playListener != null) {
									PlaySettings.getInstance().setTimerDeadline(-1L);
									playListener.onTagChanged("倒计时结束，文档播完");
								}
								return;
							}
							
							if(playListener!=null){
								//重新打开文档
								playListener.onBookOpen(document);
							}
							return;
						}
						// Loads the unit now named by state; the position is stored and reported
						// only if the loaded unit has pages, and speaking it keeps the progress
						// loop going.
						DocumentPlayLoader.load(document, new BookStateListener(){

							@Override
							public void onBookChecked(PlayDocument doc,boolean firstTime) {
								if(document.hasPages()){
									ReadRecordStore.getInstance().updateCurrentPage(document.docId, document.state);
									if(playListener!=null){
										playListener.onBookToggled(document, firstTime);
									}								
									engine.speak(document.nextPage());
								}								
							}

							@Override
							public void onNameChanged(String text) {
								if(playListener!=null){
									playListener.onTagChanged(text);
								}
							}
							
						});
					}					
				}								
			}
			
		});
	}

	@Override
	public void onPause(TtsEngine engine) {
		
	}

	@Override
	public void onFinish(TtsEngine engine) {
		
	}

	public PlayDocument getDocument() {
		return document;
	}

	public void setDocument(PlayDocument document) {
		this.document = document;
	}

	public void setOnPlayDocumentListener(BookActionListener listener){
		this.playListener = listener;
	}
	
}
