/*
 * Lets the user pick one of three sleep-timer modes, or none, plus a countdown of up to two hours,
 * then stores the choice through XMLYProfile. onCreate binds views, attaches listeners and then
 * loads the saved mode and remaining time, in that order because loading sets views and the seek
 * bar listener. The mode field is shared by the seek bar listener, the click handler and the save
 * path, and each change ends in refreshViewOnChangesettingMode, which swaps each option's selected
 * and unselected icons.
 */
package com.pelvetor.xmly.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.xmly.ToolUtil;
import com.pelvetor.xmly.core.XMLYProfile;
import com.pelvetor.xmly.xmlycore.XiMaPlayerManager;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置睡眠定时器性界面
 * 
 *
 */
public class XMLYSetSleepActivity extends BookshopBaseActivity implements View.OnClickListener{
	private ImageView iv_return;
	private ImageView iv_ready_to_auto_setting;
	private ImageView iv_auto_setting;
	private TextView tv_sleep_time;
	private SeekBar sb_settingTime;
	private ImageView iv_ready_to_set_last_track;
	private ImageView iv_set_last_track;
	private ImageView iv_ready_to_close_setting;
	private ImageView iv_close_setting;
	private Button btn_ensure;
	private LinearLayout ll_auto_setting;
	private LinearLayout ll_set_last_track;
	private LinearLayout ll_close_setting;
	
	private List<ImageView> selectviewLists;
	private List<ImageView> noselectviewLists;
	
	private final long MIN_AUTO_SETTIME = 0;
	/**
	 * Two hours in milliseconds, 7,200,000; the seek bar's 0 to 100 progress maps linearly onto
	 * MIN to MAX.
	 */
	private final long MAX_AUTO_SETTIME = 2*60*60*1000;
	
	private int settingSleepTimeMode;				//当前模式：0：未设 1：自动设置 2：设置本集结束 3：不自动关闭 
	/**
	 * A countdown length in milliseconds, not an absolute time; saving adds the current time to
	 * it.
	 */
	private long autoSettingSleepingTime = 0;	//自动设置的睡眠时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xmly_set_sleep_time);
		
		findViewById();
		addListenerOnView();
		initView();
	}
	
	private void findViewById(){
		iv_return  = (ImageView) this.findViewById(R.id.iv_return);
		iv_ready_to_auto_setting  = (ImageView) this.findViewById(R.id.iv_ready_to_auto_setting);
		iv_auto_setting  = (ImageView) this.findViewById(R.id.iv_auto_setting);
		tv_sleep_time  = (TextView) this.findViewById(R.id.tv_sleep_time);
		sb_settingTime  = (SeekBar) this.findViewById(R.id.sb_settingTime);
		iv_ready_to_set_last_track  = (ImageView) this.findViewById(R.id.iv_ready_to_set_last_track);
		iv_set_last_track  = (ImageView) this.findViewById(R.id.iv_set_last_track);
		iv_ready_to_close_setting  = (ImageView) this.findViewById(R.id.iv_ready_to_close_setting);
		iv_close_setting  = (ImageView) this.findViewById(R.id.iv_close_setting);
		btn_ensure  = (Button) this.findViewById(R.id.btn_ensure);
		ll_auto_setting  = (LinearLayout) this.findViewById(R.id.ll_auto_setting);
		ll_set_last_track  = (LinearLayout) this.findViewById(R.id.ll_set_last_track);
		ll_close_setting  = (LinearLayout) this.findViewById(R.id.ll_close_setting);
	}
	
	private void addListenerOnView(){
		iv_return.setOnClickListener(this);
		btn_ensure.setOnClickListener(this);
		ll_auto_setting.setOnClickListener(this);
		ll_set_last_track.setOnClickListener(this);
		ll_close_setting.setOnClickListener(this);
		
		sb_settingTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			@Instrumented
			public void onStopTrackingTouch(SeekBar seekBar) {
				VdsAgent.onStopTrackingTouch(this, seekBar);
				// Only the position at release is stored: progress 25 gives 0.25 × 7,200,000 =
				// 1,800,000 ms, thirty minutes.
				autoSettingSleepingTime = (long)(seekBar.getProgress()/100.0f*(MAX_AUTO_SETTIME - MIN_AUTO_SETTIME)) + MIN_AUTO_SETTIME;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Touching the bar switches to the countdown mode before the value is
						// chosen.
						settingSleepTimeMode = 1;					//自动设置睡眠定时
						refreshViewOnChangesettingMode();
					}
				});
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, final int progress,
					boolean fromUser) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Same mapping as on release, used only for the label while the bar moves.
						long showTime = (long)(progress/100.0f*(MAX_AUTO_SETTIME - MIN_AUTO_SETTIME)) + MIN_AUTO_SETTIME;
						tv_sleep_time.setText(ToolUtil.formatTime(showTime));
					}
				});
			}
		});
	}
	
	private void initView(){
		// The two lists hold matching options at matching indexes: countdown, end of track, never
		// close.
		selectviewLists = new ArrayList<ImageView>(3);
		selectviewLists.add(iv_auto_setting);
		selectviewLists.add(iv_set_last_track);
		selectviewLists.add(iv_close_setting);
		
		noselectviewLists = new ArrayList<ImageView>(3);
		noselectviewLists.add(iv_ready_to_auto_setting);
		noselectviewLists.add(iv_ready_to_set_last_track);
		noselectviewLists.add(iv_ready_to_close_setting);

		// With a maximum of 100, progress reads as a percentage of MAX_AUTO_SETTIME.
		sb_settingTime.setMax(100);
		/**
		 * 先从配置信息文件获取用户设置的睡眠模式,当处于自动设置模式时，要显示已经设置的时间
		 */
		settingSleepTimeMode = XMLYProfile.getInstance().getSettingMode(this);
		if(1 == settingSleepTimeMode){
			/**获取已经设置的定时关闭时间*/
			long closeTime = XMLYProfile.getInstance().getPlayerCloseTime(this);
			/**获取当前系统时间*/
			long sysTime = System.currentTimeMillis();
			// Remaining time is recovered from the stored absolute close time; a time already
			// passed gives 0 and leaves the bar and label untouched.
			autoSettingSleepingTime = Math.max(0, closeTime - sysTime);
			/**如果已经设置时间，则开启*/
			if(autoSettingSleepingTime > 0){
				// Inverse of the release mapping: 3,600,000 ms left gives 100 × 3,600,000 /
				// 7,200,000 = 50. Setting progress also fires onProgressChanged, since the
				// listener is already attached.
				int progress = (int)(100*(autoSettingSleepingTime - MIN_AUTO_SETTIME)*1.0f/(MAX_AUTO_SETTIME - MIN_AUTO_SETTIME));
				sb_settingTime.setProgress(progress);

				tv_sleep_time.setText(ToolUtil.formatTime(autoSettingSleepingTime));
			}
		}
		refreshViewOnChangesettingMode();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.iv_return:
			gotoPlayingActivity();
			break;
		case R.id.ll_auto_setting:
			// Tapping the selected option again clears it to mode 0; tapping another option
			// switches to it.
			if(settingSleepTimeMode != 1){
				settingSleepTimeMode = 1;
			}else{
				settingSleepTimeMode = 0;	//取消选中时，表示未设置
			}
			break;
		case R.id.ll_set_last_track:
			if(settingSleepTimeMode != 2){
				settingSleepTimeMode = 2;
			}else{
				settingSleepTimeMode = 0;
			}
			break;
		case R.id.ll_close_setting:
			if(settingSleepTimeMode != 3){
				settingSleepTimeMode = 3;
			}else{
				settingSleepTimeMode = 0; 
			} 
			break; 
		case R.id.btn_ensure: 
			saveSettingInfo(); 
			gotoPlayingActivity(); 
			break;
		default:
			break;
		}
		refreshViewOnChangesettingMode();
	}
	
	private void saveSettingInfo(){
		// Only the countdown mode stores a real close time; every other case stores -1.
		switch (settingSleepTimeMode) {
		case 0:
			// A cleared selection is saved as no setting, which stops the timer or the end-of-track stop.
			setCloseTimeInfo(-1, settingSleepTimeMode);
			break;
		case 1:
			if(autoSettingSleepingTime == 0){
				// A countdown of zero, such as when the bar was never released on a value, is
				// saved as the never-close mode.
				settingSleepTimeMode = 3;		//时间为0,视为不关闭模式
				setCloseTimeInfo(-1, settingSleepTimeMode);
			}else{
				setCloseTimeInfo(System.currentTimeMillis() + autoSettingSleepingTime, settingSleepTimeMode);
			}			
			break;
		case 2: 
			setCloseTimeInfo(-1, settingSleepTimeMode);
			break;
		case 3:
			settingSleepTimeMode = 3;			//明确表示了用户不需要定时关闭
			setCloseTimeInfo(-1, settingSleepTimeMode);
			break;
		}
	}
	
	/**
	 * Saves the close time, the mode and the id of the track playing now, or -1 when no sound is
	 * loaded, then shows a saved toast.
	 */
	private void setCloseTimeInfo(long closeTime,int settingMode){
		long trackId = -1;
		if(null != XiMaPlayerManager.getInstance().getCurrentSound()){
			trackId = XiMaPlayerManager.getInstance().getCurrentSound().getDataId();
		}
		XMLYProfile.getInstance().setPlayerCloseTime(this, closeTime,trackId,settingMode);
		Toast toast = Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT);
		VdsAgent.showToast(toast);
	}
	
	private void refreshViewOnChangesettingMode(){
		switch (settingSleepTimeMode) {
		case 0:
			refreshView(null, null);
			break;
		case 1:
			refreshView(iv_auto_setting,iv_ready_to_auto_setting);
			break;
		case 2:
			refreshView(iv_set_last_track,iv_ready_to_set_last_track);
			break;
		case 3:
			refreshView(iv_close_setting,iv_ready_to_close_setting);
			break;
		}
	} 
	
	/**
	 * Views are matched by id: the matching option shows its selected icon and hides its
	 * unselected one, every other option shows only its unselected icon, and null arguments, as in
	 * mode 0, leave all options unselected.
	 */
	private void refreshView(View select,View noselect){
		for(ImageView imageView : selectviewLists){
			if(null != select && imageView.getId() == select.getId()){
				imageView.setVisibility(View.VISIBLE);
			}else{
				imageView.setVisibility(View.GONE);
			}
		}
		for(ImageView imageView : noselectviewLists){
			if((null != noselect) && (imageView.getId()== noselect.getId())){
				imageView.setVisibility(View.GONE);
			}else{
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Returning only closes this screen; nothing is saved on this path.
	 */
	private void gotoPlayingActivity(){
		finish();
	}
}
