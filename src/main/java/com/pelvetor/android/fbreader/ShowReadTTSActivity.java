/*
 * A settings screen with two tabbed panels over the reader: a reading panel (theme, font size,
 * line spacing, brightness, page animation) bound by MyAdapter, and a speech panel (speed,
 * background play, voice, language, sleep timer) bound by TTSAdapter. Row listeners write straight
 * into shared option objects (the base text style, ZLAndroidApplication options,
 * ScrollingPreferences, PlayOption) and into the running FBReaderApp, then refresh the two preview
 * text views. Window brightness goes through setScreenBrightness on a 1–100 scale, and
 * updateCurrentBit sets the per-step factor CURRENET_BIT that maps the brightness slider to that
 * scale. Whether speech was already playing is captured in onCreate, so the sample voice this
 * screen starts is stopped only when nothing else was playing.
 */
package com.pelvetor.android.fbreader;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pelvetor.fbreader.bookmodel.BookModel;
import com.pelvetor.fbreader.fbreader.FBReaderApp;
import com.pelvetor.fbreader.fbreader.ScrollingPreferences;
import com.pelvetor.fbreader.library.Book;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.util.Linespace;
import com.pelvetor.util.MM;
import com.pelvetor.util.PlayOption;
import com.pelvetor.zlibrary.core.library.ZLibrary;
import com.pelvetor.zlibrary.core.view.ZLView;
import com.pelvetor.zlibrary.text.hyphenation.ZLTextHyphenator;
import com.pelvetor.zlibrary.text.view.style.ZLTextStyleCollection;
import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;
import com.gardanex.hpad.ireader.tts.TTSPlayer;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class ShowReadTTSActivity extends Activity {

	/**
	 * Preview text views for the reading panel; their font size is always set as the 240-dpi font
	 * size times 0.6.
	 */
	TextView normalText;
	TextView changeText;
	/**
	 * Panel background, swapped between the light and dark drawable whenever the theme row
	 * changes.
	 */
	View layoutView;
	/**
	 * listView and setReadListView are both looked up from R.id.set_list in onCreate, so they
	 * refer to the same list.
	 */
	ListView listView;
	/**
	 * Row labels of the reading panel; MyAdapter.getView switches on the row index, so the order
	 * here must match cases 0 to 4.
	 */
	private ArrayList<String> bsList = new ArrayList<String>();
	/**
	 * Row labels of the speech panel; TTSAdapter.getView switches on the row index, so the order
	 * here must match cases 0 to 4.
	 */
	private ArrayList<String> ttsList = new ArrayList<String>();
	private ArrayList<String> ttsList2 = new ArrayList<String>();
	public NotificationManager mNotificationManager;
	MyAdapter myAdapter;
	private ListView setReadListView = null;
	private TTSAdapter ttsAdapter;
	/**
	 * Screen metrics used to convert font sizes between the stored value and a 240-dpi scale; null
	 * until MM.initScreenSize has run, which onCreate does on demand.
	 */
	DisplayMetrics dm = MM.getScreenSize();

	/**
	 * Points to the live activity from onCreate until onDestroy, and is cleared only if it still
	 * refers to this instance.
	 */
	public static ShowReadTTSActivity showReadTTSInstance = null;
	/**
	 * Brightness level that slider progress 0 maps to; see the brightness row in MyAdapter.getView
	 * and myTouchListener.
	 */
	public static int DEFAULT_LIGHT = 10;
	/**
	 * Minimum and maximum day and night brightness levels, copied from the application options by
	 * updateCurrentBit.
	 */
	private int day_min = 0;
	private int day_max = 0;
	private int night_min = 0;
	private int night_max = 0;
	/**
	 * Brightness levels per slider step, as (max − min) / 100, for the day and night ranges;
	 * CURRENET_BIT holds whichever one matches the active color profile.
	 */
	private float DAY_BIT = 0;
	private float NIGHT_BIT = 0;
	private float CURRENET_BIT = 0;
	/**
	 * Captured once in onCreate: when speech was already playing, none of the stop calls on this
	 * screen touch the voice.
	 */
	private boolean isTTSPlayerPlaying = false;
	
	/**
	 * Set by TimeSeekBarTouchListener on each touch of the timer slider: the clock time in
	 * milliseconds and the chosen minutes; time stays −1 until the slider is first touched.
	 */
	static public long timeNow=0;
	static public long time  = -1;
	public static final String liburl = "http://update.sample-reader.example/android/lib.zip";
	/**
	 * Paths under external storage for the voice library archive and the folder it is extracted
	 * into.
	 */
	public static String zipFileString = Environment.getExternalStorageDirectory() +  "/SampleReader/lib.zip";
	public static String outPathString = Environment.getExternalStorageDirectory() +  "/SampleReader/";
	public static String showName = "SampleReader扩展语音库";
	public static final String savePathString =  Environment.getExternalStorageDirectory() +  "/SampleReader/";
	/**
	 * Voice library file whose presence, checked by checkTTSLibExist, enables the speech speed,
	 * voice, language and timer controls.
	 */
	private static final String libPath = Environment.getExternalStorageDirectory() +  "/SampleReader/lib/mandarin/xiaoyan.dat";
	public boolean isFinish = false;
	
	/**
	 * Dialog id that onCreateDialog turns into the download progress dialog.
	 */
	protected static final int DIALOG_WATIING_PROCESS = 0;
    
	@Override
    protected Dialog onCreateDialog(int id) {
            ProgressDialog dialog = null;
            switch (id) {
            case DIALOG_WATIING_PROCESS:
                    dialog = new ProgressDialog(ShowReadTTSActivity.this);
                    dialog.setMessage("正在下载扩展语音库");
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    break;
            }
            return dialog;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Published early so other code can reach this screen while it is open.
		showReadTTSInstance = this;
		if(DocinCon.catchExceptionFlag){
			MobclickAgent.onError(this);
		}
		// Read before any sample phrase is played here, so it reflects playback started outside
		// this screen.
		isTTSPlayerPlaying = TTSPlayer.getInstance().Playing;
		L.l("===================current:"+CURRENET_BIT);
		setContentView(R.layout.setting_read_tts);
		Button setvideo = (Button) findViewById(R.id.settts);
		Button setread = (Button) findViewById(R.id.setread);
		Button continueReadButton = (Button)findViewById(R.id.continueRead);
		normalText = (TextView) findViewById(R.id.normaltext);
		changeText = (TextView) findViewById(R.id.resizetext);
		// Both list fields are given the same view; setReadListView is what myTouchListener
		// measures.
		listView =(ListView)findViewById(R.id.set_list);
		setReadListView =(ListView) findViewById(R.id.set_list);
		ListView ttsListView = (ListView)findViewById(R.id.tts_set_list);
		View readlayout = findViewById(R.id.setread_layout);
		View videolayout = findViewById(R.id.settts_layout);
		layoutView = findViewById(R.id.setread_layout_up);
	    mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Current base line spacing and font size as stored in the text style options.
        int currentLinespace = ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption.getValue();
		int currentFontSize = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
		// If the screen metrics were not initialized yet, they are initialized from this activity
		// and read again.
		if(dm==null){
			MM.initScreenSize(this);
			dm = MM.getScreenSize();
		}
		// Converts the stored font size to a 240-dpi scale with integer division, e.g. 30 at 320
		// dpi gives 30 * 240 / 320 = 22; myTouchListener applies the inverse when the slider
		// moves.
		currentFontSize = (currentFontSize*240)/dm.densityDpi;
		// Theme flag passed to MyAdapter: 1 for the day profile, −1 for any other profile, and 0
		// when no profile name is available, in which case neither theme button is highlighted.
		int  flag=0;
		String screenStyle = null;
		if(FBReaderApp.Instance()!=null){
			screenStyle = FBReaderApp.Instance().getColorProfileName();
		}
		// Only the profile name "defaultLight" counts as day; every other name takes the dark
		// branch.
		if(screenStyle!=null){
			if(FBReaderApp.Instance().getColorProfileName().equals("defaultLight")){
				
				layoutView.setBackgroundResource(R.drawable.docin_setting_button_back);
				normalText.setTextColor(Color.argb(255, 0, 0, 0));
				changeText.setTextColor(Color.argb(255, 0, 0, 0));
				int brightness = ZLAndroidApplication.Instance().ScreenDayBrightnessLevelOption.getValue();
	        	setScreenBrightness(brightness);
	        	// Recomputed after the brightness is applied so that the slider step factor
	        	// matches the profile just chosen.
	        	updateCurrentBit();
				flag=1;
			}else{
				
				layoutView.setBackgroundResource(R.drawable.docin_setting_button_back_dark);
				normalText.setTextColor(Color.argb(255, 255, 255, 255));
				changeText.setTextColor(Color.argb(255, 255, 255, 255));
				int brightness = ZLAndroidApplication.Instance().ScreenNightBrightnessLevelOption.getValue();
	        	setScreenBrightness(brightness);
	        	updateCurrentBit();
				flag=-1;
			}
		}
		
		L.l("====================flag:"+flag);
		bsList.add("主题样式");
		bsList.add("字体大小");
		bsList.add("行间距");
		bsList.add("屏幕亮度");
		bsList.add("翻页动画");

		ttsList.add("音速");
		ttsList.add("开启后台播放");
		ttsList.add("声音");
		ttsList.add("语种");
		ttsList.add("定时关闭");

		// The adapter receives the preview views, theme flag, converted font size and stored line
		// spacing; it keeps its own copy of style and animation state from here on.
		myAdapter=new MyAdapter(this ,normalText,changeText,flag,currentFontSize,currentLinespace);
		
		// Preview text is drawn at 0.6 of the 240-dpi font size, the same factor the font slider
		// uses.
		normalText.setTextSize(currentFontSize*0.6F);
		changeText.setTextSize(currentFontSize*0.6F);
		// Applies the current line spacing to the open book and pads changeText to preview it.
		setLineSpace(changeText);
		setReadListView.setAdapter(myAdapter);
		// The speech panel starts hidden; the two tab buttons switch between the panels.
		videolayout.setVisibility(View.GONE);
		
		continueReadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the sample phrase only if nothing was playing when the screen opened, so
				// reading that was already in progress goes on after closing.
				if(!isTTSPlayerPlaying){
					TTSPlayer.getInstance().ttsAnnouncer.stopVoice();
				}
				ShowReadTTSActivity.this.finish();
			}
		});
		
		
		ttsAdapter = new TTSAdapter(this);
		ttsListView.setAdapter(ttsAdapter);
		
		setvideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the speech panel, swaps the tab highlights and plays a sample phrase,
				// unless speech was already playing.
				videolayout.setVisibility(View.VISIBLE);
				readlayout.setVisibility(View.GONE);					
				setread.setBackgroundResource(R.drawable.mini_left_u);
				setvideo.setBackgroundResource(R.drawable.mini_right_d);
				
				if(!isTTSPlayerPlaying){
					TTSPlayer.getInstance().ttsAnnouncer.singlePlay("欢迎使用示例阅读器,示例阅读器将带给您优秀的阅读体验");
				}
			}
		});
		setread.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readlayout.setVisibility(View.VISIBLE);
				videolayout.setVisibility(View.GONE);
				setread.setBackgroundResource(R.drawable.mini_left_d);
				setvideo.setBackgroundResource(R.drawable.mini_right_u);
				if(!isTTSPlayerPlaying){
					TTSPlayer.getInstance().ttsAnnouncer.stopVoice();
				}
			}
		});
		// Created here, after the adapters are set but before the lists are first laid out after
		// onCreate returns; TTSAdapter.getView reads it while binding every row except the timer
		// row.
		playOption = new PlayOption();
		// Cleared when the screen opens; the font and line spacing sliders set it to true again
		// when they change the text.
		if(FBReader.fbReaderInstance!=null){
			FBReader.fbReaderInstance.isTextSizeOrMarginChange = false;
		}
	}
	/**
	 * Reapplies the profile's stored brightness to this window each time the screen comes to the
	 * front, then refreshes the slider step factor.
	 */
	public void onResume(){
		super.onResume();
		// Fallback level, kept only when reading the profile or option throws a
		// NullPointerException; in that case the activity is also finished.
		int brightnessLevel = 40;

		try {
			if(FBReaderApp.Instance().getColorProfileName().equals("defaultLight")){
				brightnessLevel =((ZLAndroidApplication) getApplication()).ScreenDayBrightnessLevelOption.getValue();
			}else{
				brightnessLevel =((ZLAndroidApplication) getApplication()).ScreenNightBrightnessLevelOption.getValue();
			}
		} catch (NullPointerException e) {
			finish();
		}

		// A stored level of 0 leaves the window brightness as it is.
		if (brightnessLevel != 0) {
			setScreenBrightness(brightnessLevel);
		}
        updateCurrentBit();
        MobclickAgent.onResume(this);
	}
	/**
	 * Leaving with Back stops the sample phrase under the same rule as the continue button.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		if(!isTTSPlayerPlaying){
			TTSPlayer.getInstance().ttsAnnouncer.stopVoice();
		}
	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
			
	}
	/**
	 * Clears the static reference only when it still points here, so a newer instance created
	 * first is not unset.
	 */
	public void onDestroy(){
		if(showReadTTSInstance == this){
			showReadTTSInstance = null;
		}
		super.onDestroy();
	}
	/**
	 * Reloads the book's data and its language's hyphenation, clears the text caches, repaints the
	 * page and recomputes line spacing, then pads the given preview view by 0.9 of the resulting
	 * spacing; does nothing when no reader app instance exists.
	 */
	public void setLineSpace(TextView tv){
		if(FBReaderApp.instance!=null){
			BookModel model = FBReaderApp.instance.Model;
	        if(model!=null){
	        	Book book = model.Book;
	        	if(book!=null){
	        		book.reloadInfoFromDatabase();
	    	        ZLTextHyphenator.Instance().load(book.getLanguage());
	        	}
	        }
			// Cached layouts would keep the old size and spacing, so they are dropped before the
			// repaint.
			FBReaderApp.instance.clearTextCaches();
			FBReaderApp.instance.getViewWidget().repaint();
			FBReaderApp.instance.getTextView().setLineSpaceAbout();
			tv.setVisibility(View.VISIBLE);
			// Linespace.getLineSpace() is read after setLineSpaceAbout, so the padding follows the
			// newly computed spacing.
			tv.setPadding(0,(int)(Linespace.getLineSpace()*0.9),0,0);
		}
	}

	/**
	 * Binds the five reading rows, each with a title, a seek bar and value text, or a left and
	 * right button pair; which widgets show depends only on the row index.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Theme highlight state: 1 highlights the day button, −1 the night button, 0 neither.
		 */
		private int style = 0;
		/**
		 * Animation highlight state: 1 for curl, −1 for any other animation option value.
		 */
		private int AnimateStyle = 0;
		private TextView normalTextView;
		private TextView changeTextView;
        private int fontSize;
        private int lineSpace;

		public MyAdapter(Context context,TextView normalText,TextView changeText,int flag,int fontsize,int linespace) {
			this.mInflater = LayoutInflater.from(context);
			this.normalTextView = normalText;
			this.changeTextView = changeText;
			this.style=flag;
			this.fontSize=fontsize;
			this.lineSpace=linespace;
			// Only the curl animation lights the left button; every other stored animation value
			// lights the right one.
			if (ScrollingPreferences.Instance().AnimationOption.getValue()==ZLView.Animation.curl) {
				AnimateStyle = 1;
			}else{
				AnimateStyle = -1;
			}
		}

		public void setStyle(int style) {
			this.style = style;
		}

		public int getCount() {
			return bsList.size();
		}

		public Object getItem(int arg0) {

			return bsList.get(arg0);
		}

		public long getItemId(int arg0) {

			return arg0;
		}

		/**
		 * Reuses the inflated row through a ViewHolder kept in the view tag; the button listeners
		 * are created once per inflated view and find the row through tags that are set again on
		 * every bind.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.setting_list_item, null);
				
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.title.setTextSize(12);
				holder.screenlight = (TextView) convertView
						.findViewById(R.id.screenlight);
				holder.seekBar = (SeekBar) convertView
						.findViewById(R.id.seekBar);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.content.setTextSize(12);
				
				holder.leftButton = (Button) convertView
						.findViewById(R.id.leftButton);
				// Left button: on row 0 it switches the reader to the day style, and on row 4 it
				// selects the curl animation.
				holder.leftButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The row is read from the button tag, which getView sets on every bind,
						// so a recycled view acts for its current row.
						int position = (Integer) v.getTag();
						// Both branches end by setting the adapter again, so every row is rebound
						// and the highlights follow the new style or animation.
						if (position == 0) {
							style = 1;
							FBReaderApp.Instance().startDayStyle();
							layoutView
									.setBackgroundResource(R.drawable.docin_setting_button_back);
							normalText.setTextColor(Color.argb(255, 0, 0, 0));
							changeText.setTextColor(Color.argb(255, 0, 0, 0));
							
							int brightness = ZLAndroidApplication.Instance().ScreenDayBrightnessLevelOption.getValue();
							ZLibrary.Instance().setScreenBrightness(brightness);
							setScreenBrightness(brightness);
				        	
				        	updateCurrentBit();
							
							// Re-setting the same adapter makes the list rebind all rows, which
							// moves the highlight to the day button.
							listView.setAdapter(myAdapter);

						} else if (position == 4) {
							// The theme colors are reapplied from the current style so that the
							// panel keeps its look while the list is rebuilt.
							AnimateStyle = 1;

							layoutView
									.setBackgroundResource(style == -1 ? R.drawable.docin_setting_button_back_dark : R.drawable.docin_setting_button_back);
							normalText.setTextColor(style == -1 ? Color.argb(255, 255, 255, 255) : Color.argb(255, 0, 0, 0));
							changeText.setTextColor(style == -1 ? Color.argb(255, 255, 255, 255) : Color.argb(255, 0, 0, 0));
							listView.setAdapter(myAdapter);
							ScrollingPreferences.Instance().AnimationOption
									.setValue(ZLView.Animation.curl);
						}
					}
				});
				holder.rightButton = (Button) convertView
						.findViewById(R.id.rightButton);
				// Right button: on row 0 it switches the reader to the night style, and on row 4
				// it selects the shift animation.
				holder.rightButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if (position == 0) {
							style = -1;
							FBReaderApp.Instance().startNightStyle();
							layoutView
									.setBackgroundResource(R.drawable.docin_setting_button_back_dark);
							normalText.setTextColor(Color.argb(255, 255, 255,
									255));
							changeText.setTextColor(Color.argb(255, 255, 255,
									255));
							int brightness = ZLAndroidApplication.Instance().ScreenNightBrightnessLevelOption.getValue();
							ZLibrary.Instance().setScreenBrightness(brightness);
							setScreenBrightness(brightness);
				        	
				        	updateCurrentBit();

							
							listView.setAdapter(myAdapter);

						} else if (position == 4) {
							AnimateStyle =-1;
							layoutView
									.setBackgroundResource(style == -1 ? R.drawable.docin_setting_button_back_dark : R.drawable.docin_setting_button_back);
							normalText.setTextColor(style == -1 ? Color.argb(255, 255, 255, 255) : Color.argb(255, 0, 0, 0));
							changeText.setTextColor(style == -1 ? Color.argb(255, 255, 255, 255) : Color.argb(255, 0, 0, 0));
							listView.setAdapter(myAdapter);
							// The right button stores shift, while the constructor treats any
							// value other than curl as this button's state.
							ScrollingPreferences.Instance().AnimationOption.setValue(ZLView.Animation.shift);
						}
					}
				});
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row index is stored as the view id of the seek bar and the value text;
			// myTouchListener compares these ids with 1, 2 and 3 to tell which slider was touched.
			holder.seekBar.setId(position);
			holder.content.setId(position);
			// Tags carry the current row to the shared button listeners, so a recycled view acts
			// for the row it now shows.
			holder.leftButton.setTag(position);
			holder.rightButton.setTag(position);
			// Cleared on each bind so a recycled view never shows the value of another row.
			holder.content.setText("");
			convertView.setBackgroundColor(Color.WHITE);
			switch (position) {

			case 0:

				holder.leftButton.setVisibility(View.VISIBLE);
				holder.leftButton.setText("白天");
				holder.rightButton.setVisibility(View.VISIBLE);
				holder.rightButton.setText("夜晚");
				holder.title.setText(bsList.get(position));
				holder.screenlight.setVisibility(View.GONE);
				holder.seekBar.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.leftButton
						.setBackgroundResource(style == 1 ? R.drawable.button_left_down
								: R.drawable.button_left_up);
				holder.leftButton.setTextColor(style == 1 ? Color.rgb(255, 255,
						255) : Color.rgb(108, 71, 42));

				holder.rightButton
						.setBackgroundResource(style == -1 ? R.drawable.button_right_down : R.drawable.button_right_up);
				holder.rightButton
						.setTextColor(style == -1 ? Color.rgb(255, 255, 255) : Color.rgb(108, 71, 42));

				break;
			case 1:

				holder.title.setText(bsList.get(position));
				holder.screenlight.setVisibility(View.GONE);
				holder.seekBar.setVisibility(View.VISIBLE);
				// A new touch listener is attached on each bind, replacing the one a recycled view
				// carried from its previous row.
				holder.seekBar.setOnTouchListener(new myTouchListener(position,normalTextView,changeTextView,holder));
				int seekBarFondSize = ZLAndroidApplication.Instance().TTSSeekBarFondSizePlayOption.getValue();
				// Font slider mapping: progress = (size − 20) / 0.2 and size = 20 + progress *
				// 0.2, so a stored 30 gives progress 50, and progress 50 reads back as 30.
				holder.seekBar.setProgress((int)((seekBarFondSize-20)/0.2));
				holder.content.setText(""+seekBarFondSize);
				holder.leftButton.setVisibility(View.GONE);
				holder.rightButton.setVisibility(View.GONE);

				break;
			case 2:

				holder.title.setText(bsList.get(position));
				holder.screenlight.setVisibility(View.GONE);
				holder.seekBar.setVisibility(View.VISIBLE);
				holder.seekBar
						.setOnTouchListener(new myTouchListener(position,normalTextView,changeTextView,holder));
				// Line spacing mapping: progress = (spacing − 10) * 20 and spacing = progress / 20
				// + 10 with integer division, so 12 gives progress 40, and both 40 and 55 read
				// back as 12.
				holder.seekBar.setProgress((lineSpace-10)*20);
				holder.content.setText(""+lineSpace);
			
				holder.content.setBackgroundColor(Color.argb(0, 0, 0, 0));
				holder.leftButton.setVisibility(View.GONE);
				holder.rightButton.setVisibility(View.GONE);

				break;
			case 3:

				holder.title.setText(bsList.get(position));
				holder.screenlight.setVisibility(View.VISIBLE);
				holder.seekBar.setVisibility(View.VISIBLE);
				// Brightness mapping: progress = (brightness − DEFAULT_LIGHT) / CURRENET_BIT, e.g.
				// with a step of 0.8, brightness 50 gives progress 50. It relies on
				// updateCurrentBit having run, which onCreate and onResume do.
				int currentLight=(int)((ZLibrary.Instance().getScreenBrightness() - DEFAULT_LIGHT)/CURRENET_BIT); 
				holder.seekBar.setProgress(currentLight);
				holder.seekBar.setOnTouchListener(new myTouchListener(position,normalTextView,changeTextView,holder));
				holder.content.setBackgroundResource(R.drawable.docin_setting_brightness);
				holder.leftButton.setVisibility(View.GONE);
				holder.rightButton.setVisibility(View.GONE);
				break;
				
			case 4:

				holder.leftButton.setVisibility(View.VISIBLE);
				holder.leftButton.setText("翻页");
				holder.rightButton.setVisibility(View.VISIBLE);
				holder.rightButton.setText("滑动");
				holder.title.setText(bsList.get(position));
				holder.screenlight.setVisibility(View.GONE);
				holder.seekBar.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.leftButton.setBackgroundResource(AnimateStyle == 1 ? R.drawable.button_left_down : R.drawable.button_left_up);
				holder.leftButton
						.setTextColor(AnimateStyle == 1 ? Color.rgb(255,255,255) : Color.rgb(108, 71, 42));

				holder.rightButton.setBackgroundResource(AnimateStyle == -1 ? R.drawable.button_right_down : R.drawable.button_right_up);
				holder.rightButton
						.setTextColor(AnimateStyle == -1 ? Color.rgb(255, 255, 255) : Color.rgb(108, 71, 42));
				break;
			}
			return convertView;

		}

		/**
		 * Applies a slider's new value on every touch event of the seek bar it is attached to; the
		 * row is identified by the view id set in getView.
		 */
		class myTouchListener implements OnTouchListener {
			private int position;
			private TextView normalText;
			private TextView changetext;
			private ViewHolder holder;


			public myTouchListener(int p,TextView normalText,TextView changetext,ViewHolder holder) {
	
				this.position = p;
				this.normalText = normalText;
				this.changetext = changetext;
				this.holder = holder;
			}

			/**
			 * Runs before the seek bar handles the event, so getProgress gives the position from
			 * the previous event; returning false lets the seek bar move as usual.
			 */
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();

				// Both the touched view and the holder's value text must carry row id 1, which
				// confirms the holder still belongs to the font row.
				if (id == 1 && holder.content.getId() == 1) {

					// Progress 50 gives 20 + 10 = 30; the stored option keeps 30, the previews use
					// 18, and at 320 dpi the reader gets 320 * 30 / 240 = 40.
					int fontCurrent = (int) (20 + ((SeekBar) v).getProgress() * 0.2); 
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText("" + fontCurrent);
					ZLAndroidApplication.Instance().TTSSeekBarFondSizePlayOption
							.setValue(fontCurrent);
					changetext.setTextSize(fontCurrent * 0.6F);
					normalText.setTextSize(fontCurrent * 0.6F);
					FBReaderApp.Instance().setFontSize(
							(dm.densityDpi * fontCurrent)
									/ 240);
					// Relayout is needed after a font change because the computed line spacing,
					// and so the preview padding, depends on the size.
					setLineSpace(changetext);
					if(FBReader.fbReaderInstance!=null){
						FBReader.fbReaderInstance.isTextSizeOrMarginChange = true;
					}
				}
				if (id == 2 && holder.content.getId() == 2) {

					// Progress 40 gives 40 / 20 + 10 = 12, written to the base style line spacing
					// before the book is laid out again.
					int linespaceCurrent = ((SeekBar) v).getProgress()/20 + 10; 
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText("" + linespaceCurrent);
					ZLTextStyleCollection
							.Instance()
							.getBaseStyle().LineSpaceOption.setValue(linespaceCurrent);
					setLineSpace(changetext);
					if(FBReader.fbReaderInstance!=null){
						FBReader.fbReaderInstance.isTextSizeOrMarginChange = true;
					}
				}
				// Brightness row: the level is applied to both the library setting and this
				// window, but only when it does not exceed the seek bar's maximum.
				if (id == 3) {
					
					
					int lightMax = ((SeekBar) v).getMax();
					// With a step of 0.8 and DEFAULT_LIGHT 10, progress 50 gives 50 * 0.8 + 10 =
					// 50.
					int lightCurrent = (int) (((SeekBar) v).getProgress() * CURRENET_BIT+DEFAULT_LIGHT );
					if(lightCurrent<=lightMax){
						ZLibrary.Instance().setScreenBrightness(lightCurrent);
						setScreenBrightness(lightCurrent);
					}
				}
				
				// The list bottom is compared with a fixed pixel threshold to decide whether it
				// counts as a scroll container.
				int setReadListViewBottomY = setReadListView.getTop()+setReadListView.getHeight();
				setReadListView.getLayoutParams();
				if(setReadListViewBottomY > 580 ){
					setReadListView.setScrollContainer(true);
				}else{
					setReadListView.setScrollContainer(false);
				}
				return false;
			}

		}
	
	}	
	
	/**
	 * Reads both brightness ranges from the application options and picks the step for the active
	 * profile; any profile other than "defaultLight", or no app instance, selects the night step.
	 */
	public void updateCurrentBit(){
		day_max = ((ZLAndroidApplication) getApplication()).ScreenDayBrightnessLevelOption.MaxValue;
		day_min = ((ZLAndroidApplication) getApplication()).ScreenDayBrightnessLevelOption.MinValue;
		night_max = ((ZLAndroidApplication) getApplication()).ScreenNightBrightnessLevelOption.MaxValue;
		night_min = ((ZLAndroidApplication) getApplication()).ScreenNightBrightnessLevelOption.MinValue;
		// Step per slider unit out of 100, e.g. min 10 and max 90 give (90 − 10) / 100 = 0.8.
		DAY_BIT = (day_max -  day_min)/100.0F;
		NIGHT_BIT = (night_max - night_min)/100.0F;
		L.l("==============Day_bit:"+DAY_BIT);
		L.l("==============Night_bit:"+NIGHT_BIT);
		if(FBReaderApp.Instance()!=null&&"defaultLight".equals(FBReaderApp.Instance().getColorProfileName())){
			CURRENET_BIT = DAY_BIT;
		}else{
			CURRENET_BIT = NIGHT_BIT;
		}
		L.l("===========Current bit:"+CURRENET_BIT);
	}
	/**
	 * Sizes a list to the total measured height of all its rows plus the dividers between them, so
	 * it can be shown at full height.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {   
	       // 获取ListView对应的Adapter   
	       ListAdapter listAdapter = listView.getAdapter();   
	       if (listAdapter == null) {   
	           return;   
	       }   
	          
	       int totalHeight = 0;   
	       for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目   
	           View listItem = listAdapter.getView(i, null, listView);   
	           listItem.measure(0, 0); // 计算子项View 的宽高   
	           totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
	       }   
	          
	       ViewGroup.LayoutParams params = listView.getLayoutParams();   
	       // Dividers are counted once between each pair of rows, hence count − 1.
	       params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
	           // listView.getDividerHeight()获取子项间分隔符占用的高度   
	           // params.height最后得到整个ListView完整显示需要的高度   
	       listView.setLayoutParams(params);   
	   }  
	
	/**
	 * True only when the voice library path exists and is a regular file; a directory at that path
	 * counts as absent.
	 */
	private boolean checkTTSLibExist(){
		boolean existFlag = false;
		File lib_File=new File(libPath);
		if(lib_File.exists()&&lib_File.isFile()){
			existFlag = true;
		}
		return existFlag;
	}
	/**
	 * Widgets of one reading row, kept in the row view's tag so rebinding avoids findViewById.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView icon;
		public TextView screenlight, content;
		public SeekBar seekBar;
		public Button leftButton, rightButton;
	}
	/**
	 * Widgets of one speech row; each row shows a different subset of them.
	 */
	public final class ViewHolderTTS {
		public Button btnLeft, btnMiddle, btnRight;
		public Button btnReset;
		public SeekBar timeSeekBar;
		public TextView title;
		public TextView timeTextView;
		public Button btnTTS;
		public int timeCurrent;
	}
	/**
	 * Speech preferences read and written by the speech panel and its listeners; created at the
	 * end of onCreate.
	 */
	PlayOption playOption;

	/**
	 * Binds the five speech rows; the speed, voice, language and timer controls are enabled only
	 * when the voice library file is present.
	 */
	public class TTSAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Only written to the log while binding row 2.
		 */
		boolean isTTSDownLoad = false;
		/**
		 * Set to true whenever a bind finds the library file, and never set back to false within
		 * this adapter.
		 */
		boolean voiceLanguageEnable = false;

		public TTSAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return ttsList.size();
		}

		public Object getItem(int position) {
			return ttsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows share one layout; each case shows its own widgets and hides the rest, since a
		 * recycled view may come from any other row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolderTTS holder = null;
			if (convertView == null) {
				holder = new ViewHolderTTS();
				convertView = inflater.inflate(R.layout.tts_setting_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title_tts);
				holder.title.setTextSize(12);
				holder.btnReset = (Button) convertView.findViewById(R.id.btn_reset);
				holder.btnReset.setTextSize(12);
				holder.btnLeft = (Button) convertView.findViewById(R.id.btn_left);	
				holder.btnLeft.setTextSize(12);
				holder.btnMiddle = (Button) convertView.findViewById(R.id.btn_middle);
				holder.btnMiddle.setTextSize(12);
				holder.btnRight = (Button) convertView.findViewById(R.id.btn_right);
				holder.btnRight.setTextSize(12);
				holder.btnTTS = (Button) convertView.findViewById(R.id.btn_tts);
				holder.btnTTS.setTextSize(12);
				holder.timeSeekBar = (SeekBar) convertView.findViewById(R.id.time_seekBar);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.time_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderTTS) convertView.getTag();
			}
			convertView.setBackgroundColor(Color.WHITE);
			switch (position) {
			case 0:
				holder.title.setText(ttsList.get(position));

				holder.timeSeekBar.setVisibility(View.VISIBLE);
				holder.timeTextView.setVisibility(View.VISIBLE);
				holder.btnReset.setVisibility(View.VISIBLE);
				holder.btnReset.setText("重置");
				holder.btnReset.setTextColor(Color.rgb(108, 71, 42));
				holder.btnReset.setBackgroundResource(R.drawable.button_reset);
				holder.btnReset.setOnClickListener(new VoiceOnClickListenner(holder.timeTextView,holder.timeSeekBar));
				holder.btnReset.setVisibility(View.VISIBLE);
				holder.btnLeft.setVisibility(View.GONE);
				holder.btnMiddle.setVisibility(View.GONE);
				holder.btnRight.setVisibility(View.GONE);
				holder.btnTTS.setVisibility(View.GONE);
				// Speed mapping: progress = speed − 8, so the default speed 11 gives progress 3;
				// with the maximum of 22 the slider covers speeds 8 to 30.
				int voiceSpeed = playOption.getReadSpeed();
				holder.timeTextView.setText(new StringBuilder().append(voiceSpeed).toString());
				// Progress is set before setMax(22) below runs on this bind.
				holder.timeSeekBar.setProgress(voiceSpeed-8);
				
				if(checkTTSLibExist()){
					voiceLanguageEnable = true;
				}
				if(voiceLanguageEnable){
					holder.timeSeekBar.setEnabled(true);
					// Removes a timer touch listener this view may carry from being bound as row
					// 4, so only the speed listener reacts.
					holder.timeSeekBar.setOnTouchListener(null);
					holder.timeSeekBar.setMax(22);
					holder.timeSeekBar.setOnSeekBarChangeListener(new ReadSpeedSeekBarTouchListener(holder));
				}else{
					holder.timeSeekBar.setEnabled(false);
				}
				
				break;
			case 1:
				holder.title.setText(ttsList.get(position));
				holder.btnLeft.setVisibility(View.GONE);
				holder.btnMiddle.setVisibility(View.GONE);
				holder.btnRight.setVisibility(View.GONE);
				holder.timeSeekBar.setVisibility(View.GONE);
				holder.timeTextView.setVisibility(View.GONE);
				// Background play value 0 shows the start icon; any other value shows the stop
				// icon.
				holder.btnTTS
						.setBackgroundResource(playOption.getBgPlay() == 0 ? R.drawable.start_volume
								: R.drawable.stop_volume);
				holder.btnTTS.setVisibility(View.VISIBLE);
				holder.btnTTS.setOnClickListener(new backPlayClickListener(
						holder.btnTTS));

				break;
				
			case 2: 
				// A present voice library file enables the voice, language, speed and timer
				// controls. The flag is never cleared; row 0 checks the file itself as well.
				if(checkTTSLibExist()){
					voiceLanguageEnable = true;
				}
				// The library file gates the voice buttons here as well; when it is missing they
				// stay visible but disabled, and no listener is attached on this bind.
				holder.title.setText(ttsList.get(position));
				L.l("=======================position==="+position+"\ue004=======isTTS:"+isTTSDownLoad);
				L.l("==================================VoiceLanguageEnable:"+voiceLanguageEnable);
				holder.btnLeft.setVisibility(View.GONE);
				holder.timeSeekBar.setVisibility(View.GONE);
				holder.timeTextView.setVisibility(View.GONE);
				holder.btnMiddle.setText("男声");
				// Sex value 0 highlights the middle button and 1 the right one; any other value
				// highlights neither.
				holder.btnMiddle.setTextColor(playOption.getSex() == 0 ? Color.rgb(255, 255, 255): Color.rgb(108, 71, 42));
				holder.btnMiddle.setBackgroundResource(playOption.getSex() == 0 ? R.drawable.button_left_down
						: R.drawable.button_left_up);
				holder.btnMiddle.setVisibility(View.VISIBLE);
				holder.btnRight.setText("女声");
				holder.btnRight.setTextColor(playOption.getSex() == 1 ? Color.rgb(255, 255,255)
						: Color.rgb(108, 71, 42));
				holder.btnRight.
						setBackgroundResource(playOption.getSex() == 1 ? R.drawable.button_right_down
						: R.drawable.button_right_up);
				holder.btnRight.setVisibility(View.VISIBLE);
				if(voiceLanguageEnable){
					holder.btnLeft.setEnabled(true);
					holder.btnMiddle.setEnabled(true);
					holder.btnRight.setEnabled(true);
					holder.btnMiddle.setOnClickListener(new manClickListener(holder.btnMiddle,holder.btnRight));
					holder.btnRight.setOnClickListener(new womanClickListener(holder.btnMiddle,holder.btnRight));
				}else{
					holder.btnLeft.setEnabled(false);
					holder.btnMiddle.setEnabled(false);
					holder.btnRight.setEnabled(false);
				}
				holder.btnTTS.setVisibility(View.GONE);
				break;
				
			case 3: 
				if(checkTTSLibExist()){
					voiceLanguageEnable = true;
				}
				holder.title.setText(ttsList.get(position));
				holder.btnLeft.setVisibility(View.GONE);
				holder.timeSeekBar.setVisibility(View.GONE);
				holder.timeTextView.setVisibility(View.GONE);
				holder.btnMiddle.setText("粤语");
				// Language type 1 highlights the middle button and 0 the right one; the listeners
				// below write the same two values.
				holder.btnMiddle.setTextColor(playOption.getLanguageType() == 1 ? Color.rgb(255, 255,255)
						: Color.rgb(108, 71, 42));
				holder.btnMiddle.setBackgroundResource(playOption.getLanguageType() == 1 ? R.drawable.button_left_down
						: R.drawable.button_left_up);
				holder.btnMiddle.setVisibility(View.VISIBLE);
				holder.btnRight.setText("普通话");
				holder.btnRight.setTextColor(playOption.getLanguageType() == 0 ? Color.rgb(255, 255,255)
						: Color.rgb(108, 71, 42));
				holder.btnRight.
						setBackgroundResource(playOption.getLanguageType() == 0 ? R.drawable.button_right_down : R.drawable.button_right_up);
				holder.btnRight.setVisibility(View.VISIBLE);
				if(voiceLanguageEnable){
					holder.btnLeft.setEnabled(true);
					holder.btnMiddle.setEnabled(true);
					holder.btnRight.setEnabled(true);
					holder.btnMiddle.setOnClickListener(new cantoneseClickListener(holder.btnMiddle,holder.btnRight));
					holder.btnRight.setOnClickListener(new mandarinClickListener(holder.btnMiddle,holder.btnRight));
				}else{
					holder.btnLeft.setEnabled(false);
					holder.btnMiddle.setEnabled(false);
					holder.btnRight.setEnabled(false);
				}
				holder.btnTTS.setVisibility(View.GONE);
				break;
				
			case 4://定时关闭
				if(checkTTSLibExist()){
					voiceLanguageEnable = true;
				}
				holder.title.setText(ttsList.get(position));
				
				
				holder.timeSeekBar.setVisibility(View.VISIBLE);
				holder.timeTextView.setVisibility(View.VISIBLE);
				holder.btnLeft.setVisibility(View.GONE);
				holder.btnMiddle.setVisibility(View.GONE);
				holder.btnRight.setVisibility(View.GONE);
				holder.btnTTS.setVisibility(View.GONE);
				// Timer length in minutes; 0 means playback is not stopped automatically.
				int playAtTime = ZLAndroidApplication.Instance().TTSTimeToStopPlayOption.getValue();
				if(playAtTime==0){
					holder.timeTextView.setText("不自动关闭");
				}else{
					holder.timeTextView.setText(new StringBuilder().append(playAtTime).append("分钟后关闭").toString());
				}
				// Timer mapping: progress = round(minutes / 1.2) and minutes = (int)(progress *
				// 1.2), so 30 minutes gives progress 25, which reads back as 30.
				holder.timeSeekBar.setProgress((int) Math.round(playAtTime / 1.2));
				if(voiceLanguageEnable){
					holder.timeSeekBar.setEnabled(true);
					holder.timeSeekBar.setOnTouchListener(new TimeSeekBarTouchListener(holder));
					// Clears a speed listener this view may carry from being bound as row 0, so
					// dragging the timer never writes a reading speed.
					holder.timeSeekBar.setOnSeekBarChangeListener(null);
				}else{
					holder.timeSeekBar.setEnabled(false);
				}
				
				break;
			}
			return convertView;

		}

		/**
		 * Selects voice 0 and repaints the pair of buttons directly, without rebinding the list.
		 */
		class manClickListener implements OnClickListener {
			private Button manButton;
			private Button womanButton;

			public manClickListener(Button manBtn, Button womanBtn) {
				manButton = manBtn;
				womanButton = womanBtn;
			}

			public void onClick(View v) {
				playOption.setSex(0);
				manButton.setBackgroundResource(R.drawable.button_left_down);
				manButton.setTextColor(Color.rgb(255, 255, 255));
				womanButton.setBackgroundResource(R.drawable.button_right_up);
				womanButton.setTextColor(Color.rgb(108, 71, 42));
			}
			
		}

		/**
		 * Selects voice 1 and repaints the pair of buttons directly, without rebinding the list.
		 */
		class womanClickListener implements OnClickListener {
			private Button manButton;
			private Button womanButton;

			public womanClickListener(Button manBtn, Button womanBtn) {
				manButton = manBtn;
				womanButton = womanBtn;
			}

			public void onClick(View v) {
				playOption.setSex(1);
				manButton.setBackgroundResource(R.drawable.button_left_up);
				manButton.setTextColor(Color.rgb(108, 71, 42));
				womanButton.setBackgroundResource(R.drawable.button_right_down);
				womanButton.setTextColor(Color.rgb(255, 255, 255));
			}
			
		}
		/**
		 * Writes read speed 0, 1 or 2 and highlights the matching one of three buttons; the normal
		 * and fast listeners below follow the same pattern.
		 */
		private class slowClickListener implements OnClickListener {
			private Button slowButton, normalButton, fastButton;

			public slowClickListener(Button slowBtn, Button normalBtn,
					Button fastBtn) {
				slowButton = slowBtn;
				normalButton = normalBtn;
				fastButton = fastBtn;
			}

			public void onClick(View v) {
				playOption.setReadSpeed(0);
				slowButton.setBackgroundResource(R.drawable.button_left_down);
				slowButton.setTextColor(Color.rgb(255, 255, 255));
				normalButton.setBackgroundResource(R.drawable.button_middle_up);
				normalButton.setTextColor(Color.rgb(108, 71, 42));
				fastButton.setBackgroundResource(R.drawable.button_right_up);
				fastButton.setTextColor(Color.rgb(108, 71, 42));
			}
		}

		private class normalClickListener implements OnClickListener {
			private Button slowButton, normalButton, fastButton;

			public normalClickListener(Button slowBtn, Button normalBtn,
					Button fastBtn) {
				slowButton = slowBtn;
				normalButton = normalBtn;
				fastButton = fastBtn;
			}

			public void onClick(View v) {
				playOption.setReadSpeed(1);
				slowButton.setBackgroundResource(R.drawable.button_left_up);
				slowButton.setTextColor(Color.rgb(108, 71, 42));
				normalButton
						.setBackgroundResource(R.drawable.button_middle_down);
				normalButton.setTextColor(Color.rgb(255, 255, 255));
				fastButton.setBackgroundResource(R.drawable.button_right_up);
				fastButton.setTextColor(Color.rgb(108, 71, 42));
			}
		}

		private class fastClickListener implements OnClickListener {
			private Button slowButton, normalButton, fastButton;

			public fastClickListener(Button slowBtn, Button normalBtn,
					Button fastBtn) {
				slowButton = slowBtn;
				normalButton = normalBtn;
				fastButton = fastBtn;
			}

			public void onClick(View v) {
				playOption.setReadSpeed(2);
				slowButton.setBackgroundResource(R.drawable.button_left_up);
				slowButton.setTextColor(Color.rgb(108, 71, 42));
				normalButton.setBackgroundResource(R.drawable.button_middle_up);
				normalButton.setTextColor(Color.rgb(108, 71, 42));
				fastButton.setBackgroundResource(R.drawable.button_right_down);
				fastButton.setTextColor(Color.rgb(255, 255, 255));
			}
		}

		/**
		 * Writes language type 1 and highlights the middle button; mandarinClickListener writes 0
		 * and highlights the right one.
		 */
		class cantoneseClickListener implements OnClickListener {
			private Button cantoneseButton;
			private Button mandarinButton;

			public cantoneseClickListener(Button cantoneseBtn,
					Button mandarinBtn) {
				cantoneseButton = cantoneseBtn;
				mandarinButton = mandarinBtn;
			}

			public void onClick(View v) {
				playOption.setLanguageType(1);
				cantoneseButton.setBackgroundResource(R.drawable.button_left_down);
				cantoneseButton.setTextColor(Color.rgb(255, 255, 255));
				mandarinButton.setBackgroundResource(R.drawable.button_right_up);
				mandarinButton.setTextColor(Color.rgb(108, 71, 42));
			}

			
		}

		class mandarinClickListener implements OnClickListener {
			private Button cantoneseButton;
			private Button mandarinButton;

			public mandarinClickListener(Button cantoneseBtn,
					Button mandarinBtn) {
				cantoneseButton = cantoneseBtn;
				mandarinButton = mandarinBtn;
			}

			public void onClick(View v) {
				playOption.setLanguageType(0);
				mandarinButton.setBackgroundResource(R.drawable.button_right_down);
				mandarinButton.setTextColor(Color.rgb(255, 255, 255));
				cantoneseButton.setBackgroundResource(R.drawable.button_left_up);
				cantoneseButton.setTextColor(Color.rgb(108, 71, 42));
			}
		}

		/**
		 * Tracks the speed while the user drags and writes it to PlayOption only when the drag
		 * ends, so only the final value is stored.
		 */
		class ReadSpeedSeekBarTouchListener implements OnSeekBarChangeListener{
			private ViewHolderTTS holder;
			/**
			 * Start from the stored speed; voiceSpeed_m is always kept 2 above voiceSpeed_c.
			 */
			int voiceSpeed_c = 11;
			int voiceSpeed_m = 13;
			public ReadSpeedSeekBarTouchListener(ViewHolderTTS holder) {
				this.holder = holder;
				voiceSpeed_c = playOption.getReadSpeed();
				voiceSpeed_m = voiceSpeed_c+2;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Progress changes made by code, such as the reset button's setProgress(3), are
				// ignored, so they never overwrite the value being shown.
				if(fromUser){
					voiceSpeed_c = progress + 8;
					voiceSpeed_m = voiceSpeed_c+2;
					holder.timeTextView.setText(new StringBuilder().append(voiceSpeed_c).toString());
				}
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			/**
			 * Commits the last speed seen, e.g. a drag ending at progress 5 stores 13.
			 */
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				playOption.setReadSpeed(voiceSpeed_c);
			}
			
		}
		/**
		 * Stores the sleep timer on every touch event: it updates the label, the static timeNow
		 * and time, and the timer option.
		 */
		class TimeSeekBarTouchListener implements OnTouchListener{
			private ViewHolderTTS holder;
			public TimeSeekBarTouchListener(ViewHolderTTS holder) {
				this.holder = holder;
			}
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Progress 50 gives 60 minutes and progress 0 gives 0, which is shown as not
				// closing automatically; the value comes from before the seek bar handles this
				// event.
				int timeCurrent = (int) (((SeekBar) v).getProgress() * 1.2);
			
				if(timeCurrent==0){
					holder.timeTextView.setText("不自动关闭");
				}else{
					holder.timeTextView.setText(new StringBuilder().append(timeCurrent).append("分钟后关闭").toString());
				}
				// Records when the timer was set, so the stop time is timeNow plus time minutes.
				timeNow = System.currentTimeMillis();
				time = timeCurrent;
				ZLAndroidApplication.Instance().TTSTimeToStopPlayOption.setValue(timeCurrent);
				return false;
			}
		}
	}

	/**
	 * Toggles background play between 0 and 1 and swaps the icon; any stored value other than 0
	 * counts as on.
	 */
	private class backPlayClickListener implements OnClickListener {
		private Button playButton;

		public backPlayClickListener(Button playBtn) {
			playButton = playBtn;
		}

		public void onClick(View v) {
			if (playOption.getBgPlay() != 0) {
				playOption.setBgPlay(0);
				playButton.setBackgroundResource(R.drawable.start_volume);
			} else {
				playOption.setBgPlay(1);
				playButton.setBackgroundResource(R.drawable.stop_volume);
			}
		}
	}
	/**
	 * Resets the speech speed to 11 in the label, the slider and PlayOption.
	 */
	class VoiceOnClickListenner implements OnClickListener{
		private TextView voiceReset;
		SeekBar voiceResetSeekBar;
		public VoiceOnClickListenner(TextView voiceReset,SeekBar voiceResetSeekBar){
			this.voiceReset = voiceReset;
			this.voiceResetSeekBar = voiceResetSeekBar;
		}
		@Override
		public void onClick(View v) {
			
			// Progress 3 matches speed 11 under the speed − 8 mapping; the option is written here
			// because the speed listener ignores progress changes made by code.
			voiceReset.setText("11");
			voiceResetSeekBar.setProgress(3);
			playOption.setReadSpeed(11);
		}
		
	}
	
	/**
	 * Clamps the level to 1–100 and sets it as this window's brightness from 0.01 to 1.0, e.g. 150
	 * becomes 1.0 and 0 becomes 0.01; the system brightness setting is not changed.
	 */
	public final void setScreenBrightness(int l){
		if(l>100){
			l = 100;
		}else if(l<1){
			l = 1;
		}
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		float screenBrightness = l/100.0f;
		params.screenBrightness = screenBrightness;
		this.getWindow().setAttributes(params);
	}
}
