/*
 * Forwards each message to a callback that is held only weakly, dropping messages once that
 * callback is collected, and binds to the constructing thread's Looper.
 */
package ui.debounce;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler{

	public WeakReference<HandlerCallback> listenerRef;
	public WeakHandler(HandlerCallback listener) {
		listenerRef = new WeakReference<HandlerCallback>(listener);
	}
	
	@Override
	public void handleMessage(Message msg) {
		HandlerCallback listener = listenerRef.get();
		if(listener != null){
			listener.handleMessage(msg);
		}
	}

	public interface HandlerCallback {
		public void handleMessage(Message msg);
	}

}
