/*
 * Runs the reader's settings popup: a top window with buttons for day/night theme, font and speech
 * settings, bookmarks, the bookmark list and returning to the shelf, plus a bottom window with a
 * reading-progress slider measured in paragraphs. createControlPanel builds both windows and their
 * listeners once. initSeekBar rebinds the slider to the current theme and text view and runs again
 * on each toggle and theme switch. update calls updateProgress to keep the slider and percentage
 * in step with the page. Listeners share myIsInPageProgress and StartPosition, so the return
 * button can jump back to where a drag began.
 */
package com.pelvetor.android.fbreader;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvetor.fbreader.bookmodel.BookModel;
import com.pelvetor.fbreader.bookmodel.TOCTree;
import com.pelvetor.fbreader.fbreader.FBReaderApp;
import com.pelvetor.fbreader.library.Bookmark;
import com.pelvetor.reader.SplashActivity;
import com.pelvetor.reader.shelves.ShelvesNReaderActivity;
import com.pelvetor.util.EpubUtil;
import com.pelvetor.zlibrary.core.application.ZLApplication;
import com.pelvetor.zlibrary.core.library.ZLibrary;
import com.pelvetor.zlibrary.core.view.ZLView;
import com.pelvetor.zlibrary.text.view.ZLTextView;
import com.pelvetor.zlibrary.text.view.ZLTextWordCursor;
import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidActivity;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;
import com.pelvetor.zlibrary.ui.android.view.AnimationProvider;
import com.gardanex.hpad.ireader.tts.TTSPlayer;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllSettingPopup extends PopupPanel{
	public static final String ID = "SettingPopup";
	private static boolean myIsInProgress = false;
	private FBReader context = null;
	private FBReaderApp readerApp = null;
	private SeekBar seekBarFont = null;
	private TextView textViewFont = null;
	View layout;
	View bottomLayout;
	/**
	 * Set by show_ and hide_ and read by getVisable, so it tracks whether this popup is on screen.
	 */
	private boolean isShown = false;
	/**
	 * Voice library file that checkTTSLibExist tests before speech playback may start.
	 */
	private static final String libPath = Environment.getExternalStorageDirectory() + "/DocIn/lib/mandarin/xiaoyan.dat";
	/**
	 * Shared player singleton; its Playing flag picks the sound icon and decides whether a tap
	 * starts or stops speech.
	 */
	TTSPlayer mPlayer = TTSPlayer.getInstance();
	public Button soundButton;
	public Button bookmarkButton;
	public ImageView imageviewStartAndEnd;

	AllSettingPopup(FBReaderApp fbReader) {
		super(fbReader);
		readerApp = fbReader;
	}
	
	public boolean getVisable(){
		return isShown;
	}
	
	/**
	 * Toggles the popup: a GONE window is positioned and shown, otherwise the active popup is
	 * hidden and the page redrawn. The slider is re-initialised afterwards in either case, so its
	 * theme variant and position match the current page.
	 */
	public void runSetting() {
		if (myWindow != null) {
			if (myWindow.getVisibility() == View.GONE) {
				initPosition();
				Application.showPopup(AllSettingPopup.ID);
			} else {
				Application.hideActivePopup();
				getReader().getViewWidget().reset();
				getReader().getViewWidget().repaint();
			}
		}
		initSeekBar();
	}
	
	@Override
	protected void hide_() {
		isShown = false;
		super.hide_();
	}
	
	@Override
	 protected void show_() {
		isShown = true;
		super.show_();
		FBReader.myFbreader.getViewWidget().reset();
		FBReader.myFbreader.getViewWidget().repaint();
	}
	
	/**
	 * Picks one of three routes back to the shelf. A book opened from the shelves only broadcasts
	 * an action and leaves this activity running. Otherwise, unless FBReader.isFromWG is set, the
	 * shelves activity is started with CLEAR_TOP and this activity finishes; with the flag set,
	 * the splash activity is started instead. Nothing happens before createControlPanel has stored
	 * the context.
	 */
	public void returnBookShelves(){
		if (context != null) {
			if(ZLAndroidActivity.isOpenFromShelves){
				Intent intent = new Intent("com.pelvetor.reader.shelves.ACTION_OTHER2SHELVES");
				context.sendBroadcast(intent);
			}else if(!FBReader.isFromWG){
				Intent startSP_Intent = new Intent(context,ShelvesNReaderActivity.class);
				startSP_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(startSP_Intent);
				context.finish();
			}else{
				Intent startSP_Intent = new Intent(context,SplashActivity.class);
				context.startActivity(startSP_Intent);
				context.finish();
			}
		}
	}
	
	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root, PopupWindow.Location location) {
		// The context is refreshed on every call, but the windows and views are built only while
		// myWindow is still null; later calls reuse them.
		context = activity; 
		if(myWindow == null){
			
			myWindow = new PopupWindow(activity, root, location, true);
			layout = activity.getLayoutInflater().inflate(R.layout.allsetting, myWindow, false);
			// Looked up in the activity rather than the inflated popup layout, because
			// showFirstOrEndPage shows it over the page.
			imageviewStartAndEnd = (ImageView)activity.findViewById(R.id.image_start_end);
			Button lightButton = (Button) layout.findViewById(R.id.light);
			Button returnButton = (Button) layout.findViewById(R.id.returntoshelf);
			Button fontButton = (Button) layout.findViewById(R.id.font);
			soundButton = (Button) layout.findViewById(R.id.sound);
			bookmarkButton = (Button) layout.findViewById(R.id.bookmark);
			Button adaptermarkButton = (Button) layout.findViewById(R.id.adaptermark);
			adaptermarkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FBReader.quitStopTTSPlay = false;
					Intent i = new Intent(context, MyAdapterMarkActivity.class);
					if (context != null) 
						context.startActivity(i);	
				}
			});
			returnButton.setOnClickListener(
			    new View.OnClickListener() {
			    	@Override
			    	public void onClick(View v) {
			    		returnBookShelves();
			    	}
			    }
			);
			// 主题背景设定(日夜间模式)
			if (FBReaderApp.Instance().getColorProfileName().equals("defaultLight")) {
				soundButton.setBackgroundResource(TTSPlayer.getInstance().Playing?R.drawable.docin_setting_sound_palying : R.drawable.docin_setting_sound);
				lightButton.setBackgroundResource(R.drawable.docin_setting_darkness);
				fontButton.setBackgroundResource(R.drawable.docin_setting_font);
				bookmarkButton.setBackgroundResource(R.drawable.docin_setting_bookmark);
			}
			else {
				soundButton.setBackgroundResource(TTSPlayer.getInstance().Playing?R.drawable.docin_setting_sound_palying_night : R.drawable.docin_setting_sound_night);
				lightButton.setBackgroundResource(R.drawable.docin_setting_brightness_night);
				fontButton.setBackgroundResource(R.drawable.docin_setting_font_night);
				bookmarkButton.setBackgroundResource(R.drawable.docin_setting_bookmark_night);
			}
			lightButton.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {	
			    	// Switches to the opposite of the current profile. It swaps the four icons,
			    	// starts the new style and applies the brightness level stored for that mode.
			    	// It then calls initSeekBar so the slider variant and text colour follow the
			    	// new theme.
			    	if (FBReaderApp.Instance().getColorProfileName().equals("defaultLight")) { // 切换到夜间
						soundButton.setBackgroundResource(TTSPlayer.getInstance().Playing?R.drawable.docin_setting_sound_palying_night :R.drawable.docin_setting_sound_night);
						lightButton.setBackgroundResource(R.drawable.docin_setting_brightness_night);
						fontButton.setBackgroundResource(R.drawable.docin_setting_font_night);
						bookmarkButton.setBackgroundResource(R.drawable.docin_setting_bookmark_night);			    		
			    		FBReaderApp.Instance().startNightStyle();
						int brightness = ZLAndroidApplication.Instance().ScreenNightBrightnessLevelOption.getValue();
						ZLibrary.Instance().setScreenBrightness(brightness);
						initSeekBar();
			    	}
			    	else { // 切换到日间
			    		soundButton.setBackgroundResource(TTSPlayer.getInstance().Playing?R.drawable.docin_setting_sound_palying : R.drawable.docin_setting_sound);
			    		lightButton.setBackgroundResource(R.drawable.docin_setting_darkness);
			    		fontButton.setBackgroundResource(R.drawable.docin_setting_font);
			    		bookmarkButton.setBackgroundResource(R.drawable.docin_setting_bookmark);
			    		FBReaderApp.Instance().startDayStyle();
			    		int brightness = ZLAndroidApplication.Instance().ScreenDayBrightnessLevelOption.getValue();
						ZLibrary.Instance().setScreenBrightness(brightness);
						initSeekBar();			    		
			    	}
			    }
			});
			
			// 字体设置
			fontButton.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	FBReader.quitStopTTSPlay = false;
			    	if (context != null) 
						context.startActivityForResult(new Intent(context,ShowReadTTSActivity.class),1);	
			    }
			});	
			
			// 添加书签
			bookmarkButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addBookMark();			
				}
			});
			
			myWindow.addView(layout);
			
			// 窗口和界面布局
			myWindowBottom = new PopupWindow(activity, root, PopupWindow.Location.Bottom, true);	
			bottomLayout = activity.getLayoutInflater().inflate(R.layout.allsetting_bottom,myWindowBottom,false);
			initSeekBar();
			myWindowBottom.addView(bottomLayout);
			
			soundButton.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	// A tap while speech is playing finishes the player and is logged as a stop.
			    	if(mPlayer.Playing){
			    		MobclickAgent.onEvent(context, "Event_TTS",  "Stop");
			    		mPlayer.finish();
			    		return;
			    	}
			    	// The library check and Play run on a thread named "mTTSPlayer", off the UI
			    	// thread.
			    	new Thread(new Runnable(){
			    		public void run(){
			    			// Playback starts only when the voice library file exists and the
			    			// announcer initialised. On failure the player is finished and the
			    			// tap is logged as a stop. Otherwise it is logged as a start.
			    			if(!checkTTSLibExist() || !mPlayer.ttsAnnouncer.isInitSuccess){
			    				FBReader.fbReaderInstance.showToast("语音库被破坏");
			    				MobclickAgent.onEvent(context, "Event_TTS",  "Stop");
			    				mPlayer.finish();
			    		    	return;
			    		    }
			    			MobclickAgent.onEvent(context, "Event_TTS",  "Start");
			    			mPlayer.Play();
			    		}
			    	}, "mTTSPlayer").start();
			    }
			});			
		}
	}

	public TextView pageText;
	public SeekBar slider;
	RelativeLayout seekbarBubble;
	Button returnToProgress;
	/**
	 * Binds the slider for the current theme. One of two slider views is chosen and the other
	 * hidden; max becomes the paragraph count and progress the first paragraph of the current
	 * page. Example: a page starting at paragraph 45 of 300 gives 45/300 = 0.15, which "##0.0%"
	 * formats as "15.0%". With one paragraph or none the label stays "0 %". Each call installs
	 * fresh listeners on the slider and the return button.
	 */
	public void initSeekBar() {
		pageText = (TextView)bottomLayout.findViewById(R.id.onshow_book_position_text);
		if (FBReaderApp.Instance().getColorProfileName().equals("defaultLight")) {
			slider = (SeekBar)bottomLayout.findViewById(R.id.onshow_book_position_slider);	
			bottomLayout.findViewById(R.id.onshow_book_position_slider_white).setVisibility(View.GONE);
			pageText.setTextColor(Color.BLACK);
		}
		else {
			slider = (SeekBar)bottomLayout.findViewById(R.id.onshow_book_position_slider_white);	
			bottomLayout.findViewById(R.id.onshow_book_position_slider).setVisibility(View.GONE);
			pageText.setTextColor(Color.WHITE);
		}
		slider.setVisibility(View.VISIBLE);
		int current = 0;
		final ZLTextView textView = FBReader.myFbreader.getTextView();
		current = textView.myCurrentPage.StartCursor.getParagraphIndex();
		int all = 0;
		if (textView.getModel() != null) all = textView.getModel().getParagraphsNumber();
		seekbarBubble = (RelativeLayout)bottomLayout.findViewById(R.id.seekbarBubble);
		seekbarBubble.setVisibility(View.GONE);
		returnToProgress = (Button)bottomLayout.findViewById(R.id.returnToProgress);
		// The return button stays hidden until a drag has saved a starting position.
		if (StartPosition == null) returnToProgress.setVisibility(View.GONE);
		slider.setMax(all);
		slider.setProgress(current);
		String text = "0 %";
		DecimalFormat df1 = new DecimalFormat("##0.0%");
		if (all > 1){
			text = df1.format((float)current/all);
		}			
		final CharSequence texts = text;
		// The label is set through runOnUiThread, because this method is also reached from update.
		FBReader.fbReaderInstance.runOnUiThread(new Runnable() {
			public void run() {
				
					pageText.setText(texts);
				
			}
		});	
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Progress at the start of a drag; onStopTrackingTouch compares against it to choose
			// the page-turn direction.
			int startProgress = 0;
			// Ends a drag: it clears the drag flag, shows the return button and hides the bubble.
			// Below max, the view jumps to the dragged paragraph and then turns a page in the
			// drag's direction. Example: a drag from 40 to 60 goes to paragraph 60, then
			// "nextPage". At max it turns forward and then goes to the last computed page, or to
			// the max paragraph when the page count is 1.
			public void onStopTrackingTouch(final SeekBar seekBar) {
				myIsInPageProgress = false;
				FBReader.fbReaderInstance.runOnUiThread(new Runnable() {
					public void run() {
						returnToProgress.setVisibility(View.VISIBLE);
						seekbarBubble.setVisibility(View.GONE);
						if (seekBar.getProgress() != seekBar.getMax()) {
							FBReaderApp.BookTextView.gotoPosition(seekBar.getProgress(), 0, 0);
							if (seekBar.getProgress() > startProgress) {
								FBReaderApp.Instance().doAction("nextPage");
							}
							else {
								FBReaderApp.Instance().doAction("previousPage");
							}
						}
						else {
							FBReaderApp.Instance().doAction("nextPage");
							if (FBReaderApp.BookTextView.computePageNumber()!=1) {
								FBReaderApp.BookTextView.gotoPage(FBReaderApp.BookTextView.computePageNumber());
							}
							else {
								FBReaderApp.BookTextView.gotoPosition(seekBar.getProgress(), 0, 0);
							}
						}
						FBReader.myFbreader.getViewWidget().reset();
						FBReader.myFbreader.getViewWidget().repaint();
					}
				});
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// While this flag is set, updateProgress takes the slider's own progress, so page
				// updates do not pull the thumb away from the finger.
				myIsInPageProgress = true;	
				startProgress = seekBar.getProgress();
				// A copy of the page start is kept, so the return button can restore the pre-drag
				// position after the text view's cursor moves.
				StartPosition = new ZLTextWordCursor(getReader().getTextView().getStartCursor());
				
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags update the label and bubble; programmatic setProgress calls from
				// initSeekBar and updateProgress are ignored. This percentage requires only more
				// than zero paragraphs, e.g. 150 of 600 gives "25.0%".
				if (fromUser) {
					final int currentParagraph = progress;
					final int allParagraphs = textView.getModel().getParagraphsNumber();
					textView.computePageNumber();
					textView.computeCurrentPage();
					
					// 拖动进度条时,停止语音播放
					if(TTSPlayer.getInstance().Playing){
						MobclickAgent.onEvent(context, "Event_TTS",  "Stop");
						TTSPlayer.getInstance().finish();
					}
					
	  				String text = "0 %";
					DecimalFormat df1 = new DecimalFormat("##0.0%");
					if (allParagraphs > 0){
						text = df1.format((float)currentParagraph / allParagraphs);
					}
					FBReader.myFbreader.getViewWidget().reset();
					FBReader.myFbreader.getViewWidget().repaint();
					
					final CharSequence texts = text;
					FBReader.fbReaderInstance.runOnUiThread(new Runnable() {
						public void run() {
							
								pageText.setText(texts);
								((TextView)seekbarBubble.findViewById(R.id.readProgress)).setText(texts);
								final ZLTextView textView = (ZLTextView)ZLApplication.Instance().getCurrentView();
								int pgindex = currentParagraph;
								BookModel model = FBReaderApp.Instance().Model;
								TOCTree root = model.TOCTree;
								TOCTree treeToSelect = null;
								// 找出当前段落所在的最后一个目录项
								for (TOCTree tree: root ) {
									final TOCTree.Reference reference = tree.getReference();
									if (reference == null) {
										continue;
									}
									if (reference.ParagraphIndex > pgindex) {
										break;
									}
									treeToSelect = tree;
								}
								if (treeToSelect != null) {
									String titleSring = treeToSelect.getText();
									((TextView)seekbarBubble.findViewById(R.id.readTitle)).setText(titleSring);
								}
								else {
									// With no chapter before the dragged paragraph, the bubble
									// shows the book's file name without its last extension, e.g.
									// "novel.epub" becomes "novel".
									String fileName = model.Book.File.getLongName();
									final int idx = fileName.lastIndexOf('.');
									if (idx != -1) {
						       			fileName = (String) fileName.subSequence(0, idx);
						        	}
									((TextView)seekbarBubble.findViewById(R.id.readTitle)).setText(fileName);
								}
						}
					});			
					seekbarBubble.setVisibility(View.VISIBLE);
				}
			}

		});
		// Restores the position saved when the drag began, clears it and hides the button until
		// the next drag.
		returnToProgress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				ZLTextWordCursor position = StartPosition;	
				getReader().getTextView().gotoPosition(position);
				StartPosition = null;	
				getReader().getViewWidget().reset();
				getReader().getViewWidget().repaint();
				returnToProgress.setVisibility(View.INVISIBLE);
			
			}
		});
	}
	/**
	 * Page 1 goes through gotoHome instead of gotoPage, then the widget is redrawn.
	 */
	private void gotoPage(int page) {
		final ZLTextView textView = FBReader.myFbreader.getTextView();
		if (page == 1) {
			textView.gotoHome();
		}
		else {
			textView.gotoPage(page);
		}
		FBReader.myFbreader.getViewWidget().reset();
		FBReader.myFbreader.getViewWidget().repaint();
	}
	/**
	 * True only when the current view cannot scroll to a next page while the animator is moving
	 * toward the next page, meaning a forward turn past the end.
	 */
	public boolean isLastPage(){
		final ZLTextView textView = FBReader.myFbreader.getTextView();
		AnimationProvider animator = FBReader.myFbreader.getViewWidget().getAnimationProvider();
		return !(ZLApplication.Instance().getCurrentView().canScroll(ZLView.PageIndex.next) ) && (animator.isToMoveNextPage );
	}
	boolean myIsInPageProgress = false;
	/**
	 * Syncs the slider with the page. If the page or its cursor is missing, the
	 * NullPointerException is caught and the position stays 0. During a drag the slider's own
	 * progress is kept. Max, progress and label change only when max or progress differ, e.g. a
	 * move from paragraph 10 to 12 of 200 sets the label to "6.0%".
	 */
	public void updateProgress() {
			final ZLTextView textView = FBReader.myFbreader.getTextView();
   		 int current = 0;
   		 try{
   			current = textView.myCurrentPage.StartCursor.getParagraphIndex();
   		 }catch(NullPointerException e){
   			 e.printStackTrace();
   		 }
		
		if(myIsInPageProgress){
			current = slider.getProgress();
		}
		
		int all = 0;
		if (textView.getModel() != null)
			all = textView.getModel().getParagraphsNumber();
		
		if (slider.getMax() != all || slider.getProgress() != current) {
			slider.setMax(all);
			slider.setProgress(current);
			String text = "0 %";
			DecimalFormat df1 = new DecimalFormat("##0.0%");
			if (all > 1){
				text = df1.format((float)current/all);
			}			
			final CharSequence texts = text;
			FBReader.fbReaderInstance.runOnUiThread(new Runnable() {
				public void run() {
					
						pageText.setText(texts);
					
				}
			});
		}
	}
	/**
	 * Toggles the bookmark of the current page. A new bookmark is added and tagged with the
	 * current chapter number. Then every bookmark of the same chapter and book that lies within
	 * the page, from start cursor inclusive to end cursor exclusive, is collected. If any match,
	 * visibility is passed as false to the widget along with the new bookmark.
	 */
	public void addBookMark() {
		boolean visable = true;
		List<Bookmark> AllBooksBookmarks = Bookmark.bookmarks();
		// Sorted by time, so the "first" match below follows the comparator's order.
		Collections.sort(AllBooksBookmarks, new Bookmark.ByTimeComparator());
		FBReaderApp fbreader = FBReaderApp.Instance();				
		Bookmark bookmark = fbreader.addBookmark(20, true);
		bookmark.setChapterNumber(EpubUtil.getEpubUtil_PARAGRAPH_NUMBER());
		
		ZLTextView textview = (ZLTextView) ZLApplication.Instance().getCurrentView();
		ArrayList<Bookmark> needToDel = new ArrayList<Bookmark>();
		for (Bookmark bookmarkTemp: AllBooksBookmarks) {	
			if( bookmarkTemp.getChapterNumber() == EpubUtil.getEpubUtil_PARAGRAPH_NUMBER() && bookmarkTemp.getBookId() == bookmark.getBookId()){	// 当前章删除同页的书签标志
				if( textview.myCurrentPage.StartCursor.compareTo(bookmarkTemp) <= 0 && textview.myCurrentPage.EndCursor.compareTo(bookmarkTemp) > 0){  // 当前页
					needToDel.add(bookmarkTemp);
					visable = false;
				}
			}	
		}
		// The first match keeps its identity through its id, copied into the new bookmark, while
		// every further match on the page is deleted.
		for(int i = 0; i < needToDel.size(); i++) {
			if (i != 0){
				needToDel.get(i).delete();
			}
			else {
				bookmark.myId = needToDel.get(i).myId;
			}
		}
		
		if(bookmark != null){
			fbreader.getViewWidget().changeBookMarkVisable(visable, bookmark);
		}
		
		fbreader.getViewWidget().reset();
		fbreader.getViewWidget().repaint();
	}
	
	@Override
	public String getId() {
		return ID;
	}
	@Override
	protected void update() {
		updateProgress();
	}
	public void onFBViewTab() {
		
	}
	
	/**
	 * Briefly flashes an end image when page is at or past pagesNumber, or a first-page image when
	 * page is 0. Example: with 10 pages, page 10 shows the end image. Each image is hidden again
	 * on the UI thread after a background thread sleeps about one second. Any other page hides the
	 * image at once.
	 */
	private void showFirstOrEndPage(int page, int pagesNumber){
		if(page >= pagesNumber){
			imageviewStartAndEnd.setBackgroundResource(R.drawable.end_page);
			imageviewStartAndEnd.setVisibility(View.VISIBLE);		
			new Thread(new Runnable(){
				public void run(){ 
					try{
						Thread.sleep(1000);
					}catch(Exception e){
						e.printStackTrace();
					}
					FBReader.fbReaderInstance.runOnUiThread(new Runnable() {
						public void run() {
							imageviewStartAndEnd.setVisibility(View.INVISIBLE);
						}
					});
				}
			}).start();
		}else if(page == 0){
			imageviewStartAndEnd.setBackgroundResource(R.drawable.first_page);
			imageviewStartAndEnd.setVisibility(View.VISIBLE);
			new Thread(new Runnable(){
				public void run(){ 
					try{
						Thread.sleep(1000);
					}catch(Exception e){
						e.printStackTrace();
					}
					FBReader.fbReaderInstance.runOnUiThread(new Runnable() {
						public void run() {
							imageviewStartAndEnd.setVisibility(View.INVISIBLE);
						}
					});
				}
			}).start();
		}else{
			imageviewStartAndEnd.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * True only when the library path exists and is a regular file; a directory at that path
	 * counts as missing.
	 */
	private boolean checkTTSLibExist(){
		boolean existFlag = false;
		File lib_File = new File(libPath);
		if(lib_File.exists() && lib_File.isFile()){
			existFlag = true;
		}
		return existFlag;
	}
}
