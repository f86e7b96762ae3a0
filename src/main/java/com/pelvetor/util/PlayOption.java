/*
 * Keeps text-to-speech settings in fields loaded from the application's persisted options, and
 * writes each real change back to its option. Changes to language, sex or speed also trigger a
 * debounced notification to the active TTSAnnouncer. Each change restarts a one-second countdown
 * run by a single background thread, so a burst of changes produces one settingChange call.
 * Background play and stop time are saved without notifying.
 */
package com.pelvetor.util;

import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;
import com.gardanex.hpad.ireader.tts.TTSAnnouncer;

public class PlayOption {
	public static final int MIN_READ_SPEED = 8;
	public static final int MAX_READ_SPEED = 30;
	public static final int DEF_READ_SPEED = 11;
	
	private int languageType = 0;
	private int sex = 1;
	private int readSpeed = 11;
	private int bgPlay = 0;
	private int timeToStop;
	
	/**
	 * Counts 20 ms ticks since the last change. LAG_TIME is the quiet period in milliseconds.
	 */
	int clickTime = 0;
	int LAG_TIME = 1000;
	/**
	 * Non-null while a countdown thread is running, and guarded by this object's monitor.
	 */
	Thread sendMsgThread = null;
	
	public PlayOption(){
		languageType = ZLAndroidApplication.Instance().TTSLanguageOption.getValue();
		sex = ZLAndroidApplication.Instance().TTSSexOption.getValue();
		readSpeed = ZLAndroidApplication.Instance().TTSReadSpeedOption.getValue();
	    bgPlay = ZLAndroidApplication.Instance().TTSBackGroundPlayOption.getValue();
	    timeToStop = ZLAndroidApplication.Instance().TTSTimeToStopPlayOption.getValue();
	}
	
	public int getTimeToStop() {
		return timeToStop;
	}
	public void setTimeToStop(int timeToStop) {
		// Only a real change is persisted, so repeating the same value causes no storage write.
		if(this.timeToStop != timeToStop){
			this.timeToStop = timeToStop;
			ZLAndroidApplication.Instance().TTSTimeToStopPlayOption.setValue(timeToStop);
		}
	}	
	public int getLanguageType() {
		return languageType;
	}
	public void setLanguageType(int languageType) {
		if(this.languageType != languageType){
			this.languageType = languageType;
			ZLAndroidApplication.Instance().TTSLanguageOption.setValue(languageType);
			settingChange();
		}
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		if(this.sex != sex){
			this.sex = sex ;
			ZLAndroidApplication.Instance().TTSSexOption.setValue(sex);
			settingChange();
		}
	}
	
	public int getReadSpeed() {
		return readSpeed;
	}
	public void setReadSpeed(int readSpeed) {
		if(this.readSpeed != readSpeed){
			this.readSpeed = readSpeed;
			ZLAndroidApplication.Instance().TTSReadSpeedOption.setValue(readSpeed);
			settingChange();
		}
	}
	
	public int getBgPlay() {
		return bgPlay;
	}
	public void setBgPlay(int bgPlay) {
		if(this.bgPlay != bgPlay){
			this.bgPlay = bgPlay;
			ZLAndroidApplication.Instance().TTSBackGroundPlayOption.setValue(bgPlay);
		}
	}
	
	private void settingChange(){
		synchronized(this){
		if(sendMsgThread == null){
			sendMsgThread = new Thread(new Runnable() {
				public void run() {
					while(true){						
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
							synchronized(PlayOption.this){
								sendMsgThread = null;
							}
							return;
						}
						boolean notify;
						synchronized(PlayOption.this){
							clickTime ++;
							// With LAG_TIME 1000 the notify tick is 1000/20 = 50, so notification
							// fires about 50 × 20 ms = 1 s after the last change.
							notify = clickTime == LAG_TIME/20;
							if(clickTime == LAG_TIME/10){
								clickTime = LAG_TIME/10;
							}
							if(notify){
								// Cleared inside the lock so that a change arriving after this
								// point starts a fresh thread instead of resetting a finished one.
								sendMsgThread = null;
							}
						}
						// The announcer is called outside the lock, so its work cannot hold up the
						// setters.
						if(notify && TTSAnnouncer.instance != null){								
								TTSAnnouncer.instance.settingChange();	
						}
						if(notify){
							return;
						}
					}
				}
			});
			sendMsgThread.start();
		}
		// Resetting the counter under the lock the worker uses restarts the countdown without
		// starting a second thread.
		clickTime = 0;
		}
	}
}
