/*
 * Wraps Android's CountDownTimer behind a shared, chainable configuration. The setters only store
 * the duration, the tick interval and the listeners. createTimer builds a TickCountDownTimer from
 * those values, and start creates one if none exists before starting it. Because start reuses an
 * existing timer, settings changed later apply only after clear or an explicit createTimer. clear
 * cancels the timer and drops both listeners.
 */
package app.util;

import android.os.CountDownTimer;

public class CountdownHelper {
	public long millisInFuture = 0;
	public long interval;
	public TickCountDownTimer timer;
	public TickListener tickListener;
	public FinishListener finishListener;

	public CountdownHelper() {
	}

	public static CountdownHelper getInstance() {
		// The shared instance lives in InstanceHolder, which is initialised on its first use; the
		// public constructor still allows separate instances.
		return InstanceHolder.getInstance();
	}

	public CountdownHelper setInterval(long intervalInFuture) {
		this.interval = intervalInFuture;
		return this;
	}

	/**
	 * After clear, the listeners must be set again before start, or the new timer reports nothing.
	 */
	public void clear() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		this.tickListener = null;
		this.finishListener = null;
	}

	/**
	 * Cancels any running timer first, so two timers never fire for the same helper.
	 */
	public void createTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		long tickInterval = interval;
		if (tickInterval <= 0) {
			// For example, a 5000 ms countdown with no interval set gets a 6000 ms interval.
			tickInterval = millisInFuture + 1000;// interval beyond the countdown, so no periodic ticks
		}
		timer = new TickCountDownTimer(millisInFuture, tickInterval);
		timer.setTickListener(tickListener);
		timer.setFinishListener(finishListener);
	}

	public CountdownHelper setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
		return this;
	}

	public CountdownHelper setMillisInFuture(long millisInFuture) {
		this.millisInFuture = millisInFuture;
		return this;
	}

	public static final class InstanceHolder {
		public static final CountdownHelper INSTANCE = new CountdownHelper();

		public static CountdownHelper getInstance() {
			return INSTANCE;
		}
	}

	public CountdownHelper setTickListener(TickListener tickListener) {
		this.tickListener = tickListener;
		return this;
	}

	public void start() {
		if (timer == null) {
			createTimer();
		}
		timer.start();
	}

	public interface TickListener {
		void onTick(long millisUntilFinished);
	}

	public interface FinishListener {
		void onFinish();
	}

	/**
	 * Forwards the platform callbacks to whichever listeners are set, and ignores the callbacks
	 * when they are null.
	 */
	public static class TickCountDownTimer extends CountDownTimer {

		public CountdownHelper.FinishListener finishListener;
		public CountdownHelper.TickListener tickListener;

		public TickCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override public void onFinish() {
			if (finishListener != null) {
				finishListener.onFinish();
			}
		}

		public void setFinishListener(CountdownHelper.FinishListener finishListener) {
			this.finishListener = finishListener;
		}

		@Override public void onTick(long millisUntilFinished) {
			if (tickListener != null) {
				tickListener.onTick(millisUntilFinished);
			}
		}

		public void setTickListener(CountdownHelper.TickListener tickListener) {
			this.tickListener = tickListener;
		}
	}
}
