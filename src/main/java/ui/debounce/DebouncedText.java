/*
 * Debounces text. Each postText stores the latest text and restarts a delayMillis timer on the
 * constructing thread's Looper, so the listener only gets the last text once posts stop.
 */
package ui.debounce;

import android.os.Message;

public class DebouncedText implements WeakHandler.HandlerCallback{
	public OptionSearchListener listener;
	public String text;
	public FlushTask flushTask = new FlushTask();
    public int delayMillis = 500;
	public WeakHandler handler = new WeakHandler(this);
	
	public class FlushTask implements Runnable{
		@Override
		public void run() {
			// Any message starts the search, and its what value is never read.
			handler.sendEmptyMessage(1);
		}
	}
	
	public void postText(String text){
		this.text = text;
		if (flushTask != null) {
            handler.removeCallbacks(flushTask);
		}
		handler.postDelayed(flushTask, delayMillis);
	}

	@Override
	public void handleMessage(Message msg) {
		if(listener != null){
			listener.onSearch(text);
		}
	}
	
	public void setListener(OptionSearchListener listener){
		this.listener = listener;
	}
}
