/*
 * Turns headset media-button broadcasts into play/pause, next and previous calls on a listener
 * shared by all instances. Hook-button releases are counted in the static clickCount, and the
 * first release schedules a ClickTimerTask one second later, which maps the count to a message and
 * resets it to zero. Dedicated next and previous keys skip the counter and post their messages at
 * once. The handler turns messages 1, 2 and 3 into listener calls on the thread that built the
 * receiver. The context constructor registers with AudioManager, and unregisterMediaButton undoes
 * that registration.
 */
package com.pelvetor.xmly.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class HeadphoneButtonReceiver extends BroadcastReceiver {
	
	/**
	 * Each instance owns its own Timer thread, and the one-second click window runs on it.
	 */
	public Timer timer=new Timer();
	
	/**
	 * Static, so every instance shares one count; reads and writes in onReceive and ClickTimerTask
	 * hold the class lock.
	 */
	public static int clickCount=0;// 同一时间点击的次数
	
	
	/**
	 * A Handler built with no looper argument posts to the looper of the thread that creates the
	 * receiver, so listener callbacks run there and not on the Timer thread.
	 */
	@SuppressLint("HandlerLeak") public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				if(msg.what==1){
					// With no listener set, this call throws, the catch below prints the trace,
					// and the press is dropped.
					getListener().onPlayPause();
				}else if(msg.what==2){
					getListener().onNext();
				}else if(msg.what==3){
					getListener().onPrevious();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Static even though setListener and the constructor assign it through an instance, so the
	 * last assignment wins for all receivers.
	 */
	public static HeadphoneButtonListener listener;//点击事件接口
	
	public Context context;//上下文
	
	/**
	 * 注册耳机控制
	 */
	public void registerMediaButton(){
		
		AudioManager am=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		ComponentName mReceiverComponent=new ComponentName(context.getPackageName(),HeadphoneButtonReceiver.class.getName());
		if(am!=null){
			am.registerMediaButtonEventReceiver(mReceiverComponent);
		}
	}
	
	public void unregisterMediaButton(){
		
		AudioManager am=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		ComponentName mReceiverComponent=new ComponentName(context.getPackageName(),HeadphoneButtonReceiver.class.getName());
		if(am!=null){
			am.unregisterMediaButtonEventReceiver(mReceiverComponent);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())){
			KeyEvent keyEvent=intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (keyEvent != null) {
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
					
					boolean first;
					synchronized (HeadphoneButtonReceiver.class) {
						// Only the release that raises the count from 0 to 1 schedules a task;
						// later releases inside the second only add to it. For example, three
						// quick presses give a count of 3, and the task then sends message 3,
						// which calls onPrevious.
						first = ++clickCount == 1;
					}
					if(first){
						//参数1：任务对象
						//参数2：延迟时间
						ClickTimerTask task=new ClickTimerTask();
						timer.schedule(task,1000);// 如果用户没有持续快速点击播放暂停键，则执行任务
					}
					
				} else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {// 下一首键
					handler.sendEmptyMessage(2);
				} else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {// 上一首键
					handler.sendEmptyMessage(3);
				}
			}
		}
	}
	
	public class ClickTimerTask extends TimerTask{
		@Override
		public void run() {
			try{
				// Holding the same lock while reading and resetting means a concurrent press is
				// either counted in this window or starts a new one.
				synchronized (HeadphoneButtonReceiver.class) {
				if(getClickCount() == 1){
					handler.sendEmptyMessage(1);
				}else if(getClickCount() == 2){
					handler.sendEmptyMessage(2);
				}else if(getClickCount() >= 3){
					handler.sendEmptyMessage(3);
				}
				setClickCount(0);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	public HeadphoneButtonReceiver(){
		
	}
	
	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public HeadphoneButtonReceiver(Context context){
		
		this.context=context;
		// Clears the shared static listener, so setListener must be called after construction.
		this.listener=null;
		registerMediaButton();
	}
	
	public static int getClickCount() {
		return clickCount;
	}

	public static int setClickCount(int clickCount) {
		HeadphoneButtonReceiver.clickCount = clickCount;
		return HeadphoneButtonReceiver.clickCount;
	}

	public static HeadphoneButtonListener getListener() {
		return listener;
	}

	/**
	 * 设置点击事件
	 * @param listener 监听
	 */
	public void setListener(HeadphoneButtonListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 回调接口
	 */
	public static interface HeadphoneButtonListener{
		
		/**
		 * 播放暂停参数方法
		 */
		void onPlayPause();
		
		/**
		 * 播放下一曲的操作方法的方法
		 */
		void onNext();
				
		/**
		 * 播放上一曲的操作方法
		 */
		void onPrevious();
	}
}
