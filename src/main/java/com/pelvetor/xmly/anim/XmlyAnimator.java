/*
 * Spins a cover image endlessly at constant speed, one turn every 40 seconds. addAnimationToView
 * must run before every other method, because each of them uses the animator it creates. Below API
 * 19, where ObjectAnimator has no pause, pause, stop and resume go through
 * XmlyAnimatorUpdateListener instead.
 */
package com.pelvetor.xmly.anim;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.animation.LinearInterpolator;

import com.pelvetor.xmly.view.CircleImageView;
import com.pelvetor.xmly.view.XmlyAnimatorUpdateListener;

public class XmlyAnimator {
	private ObjectAnimator anim;
	private XmlyAnimatorUpdateListener updateListener;

	public void addAnimationToView(CircleImageView cover ){
		//执行动画
		 anim = ObjectAnimator.ofFloat(cover,"rotation",0f,360f);
		//设置没有加速和减速地旋转
		anim.setInterpolator(new LinearInterpolator());
		// 40 * 1000 ms, so one full 0 to 360 degree turn takes 40 seconds.
		anim.setDuration(40*1000);
		//无限制地执行
		anim.setRepeatCount(ValueAnimator.INFINITE);
		//从头开始执行动画
		anim.setRepeatMode(ValueAnimator.RESTART);
		if(Build.VERSION.SDK_INT < 19){
			updateListener = new XmlyAnimatorUpdateListener(anim);
			anim.addUpdateListener(updateListener);
		}
	}
	
	public void startAnimation(){
		anim.start();
	}
	
	public void pauseAnimation(){
		if(Build.VERSION.SDK_INT < 19)
			updateListener.pause();
		else
			anim.pause();
	}

	/**
	 * On API 19 and above, stop is the same as pause, so a later resume continues from the current
	 * angle.
	 */
	public void stopAnimation(){
		if(Build.VERSION.SDK_INT < 19)
			updateListener.stop();
		else
			anim.pause();
	}

	/**
	 * When nothing is paused, start runs the animation again from 0 degrees.
	 */
	public void resumeAnimation(){
		if(Build.VERSION.SDK_INT < 19)
			if (updateListener.isPause)
				updateListener.play();
			else
				anim.start();
		else
			if(anim.isPaused())
				anim.resume();
			else
				anim.start();
	}

	public void cancelAnimation(){
		if(Build.VERSION.SDK_INT >= 19)
			anim.end();
		// Listeners are removed before cancel, so the cancel and end callbacks reach none of them.
		anim.removeAllListeners();
		anim.cancel();
	}
	
}
