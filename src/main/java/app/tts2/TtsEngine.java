/*
 * Wraps the native TTSEngine as a singleton that turns text into 16-bit mono PCM played through an
 * AudioTrack. speak cleans the text and hands it to TextInputCallback, then wakeSynthesis starts
 * or wakes a synthesis thread. That thread's AudioOutputCallback batches PCM chunks and passes
 * them to writeAudio, which writes them on a dedicated Looper thread. When the last chunk of a
 * text is written while speaking, the listener's onProgress is called so the caller can supply the
 * next text. The caller, the synthesis thread and the audio thread share synthLock, speaking,
 * paused and progressPending.
 */
package app.tts2;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gardanex.hpad.ireader.tts.ByteBuffer;
import com.gardanex.hpad.ireader.tts.ITTSInputTextProc;
import com.gardanex.hpad.ireader.tts.ITTSOutputVoiceProc;
import com.gardanex.hpad.ireader.tts.LongInt;
import com.gardanex.hpad.ireader.tts.TTSEngine;

import app.cloud.CloudSettings;
import app.play.PlaySettings;
import app.tts.TtsPlayer;
import app.util.TextConverter;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import util.AppContext;

public class TtsEngine {
	public TtsListener listener;
	/**
	 * Created asynchronously by the constructor's thread, so it can still be null just after
	 * construction.
	 */
	public Handler handler; // 在独立线程的Looper上写入音频
	public AudioSinks.AudioSink segmenter = new AudioSinks.AudioSinkImpl();
	public LongInt handle;
	public boolean speaking = false;
	public String voiceModelPath = CloudSettings.libDir + "/mandarin/xiaoxu.dat";
	public String englishModelPath = CloudSettings.libDir + "/english/Rose.dat";
	public int volume = 15;
	public int speed = 20;
	public int pitch = 9;
	public static TtsEngine instance = null;
	public int minBufferSize;
	public AudioTrack audioTrack;
	public boolean initialized = false;
	public TextInputCallback inputTextCallback = null;
	public AudioOutputCallback outputVoiceCallback = null;
	/**
	 * Characters that trimLeading treats as leading whitespace: CR, LF, tab, space, ideographic
	 * space, no-break space and zero-width space.
	 */
	public String delimiters = "\r\n\t" + ' ' + '\u3000'+'\u00a0'+'\u200b';
	public String currentText;
	public String joinSeparator = " ";
	public boolean pendingStart = false;
	public boolean needsResume = false;
	/**
	 * Non-null while a synthesis thread exists; stop and stopAudio clear it and notify the old
	 * object, so a waiting thread wakes and its later callbacks return early.
	 */
	public volatile Object synthLock = null; // 语音合成线程等待与唤醒用的锁
	public boolean paused = false;
	/**
	 * Set when the last chunk of a text arrives while paused; resume then reports progress instead
	 * of waking synthesis.
	 */
	public boolean progressPending = false;
	public boolean playIntro = false;;

	/**
	 * The Looper thread keeps running for the engine's lifetime, so every audio write posted to
	 * handler runs there in order.
	 */
	public TtsEngine() {
		if (handler == null) {
			// 启动带Looper的线程，在其中创建handler
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					handler = new Handler();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * Lazy singleton; the null check and the assignment are not synchronized.
	 */
	public static TtsEngine getInstance() {
		if (TtsEngine.instance == null) {
			TtsEngine.instance = new TtsEngine();
		}
		return TtsEngine.instance;
	}

	/**
	 * Returns the other array when one is null and null when both are; otherwise it returns a new
	 * array, e.g. [1,2] and [3] give [1,2,3].
	 */
	public static byte[] concatBytes(byte[] first, byte[] second) {
		if(first==null || second==null){
			if(first!=null && second==null) return first;
			if(first==null && second!=null) return second;
			return null;
		}
		byte[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	public void resume() {
		paused = false;
		speaking = true;
		// A text that ended while paused reports its progress now instead of being synthesised again.
		if (progressPending) {
			progressPending = false;
			listener.onProgress(currentText, this);
		} else {
			outputVoiceCallback.wakeSynthesis();
		}
		audioTrack.play();
	}

	/**
	 * The lock is captured before synthLock is cleared so the waiting synthesis thread can still
	 * be notified after the native stop; exceptions from the track or the native handle are
	 * ignored.
	 */
	public void stop() {
		paused = false;
		progressPending = false;
		speaking = false;
		Object lock = synthLock;
		try {
			synthLock=null; // 释放语音合成锁
			audioTrack.stop();
			audioTrack.flush();
			TTSEngine.hwTTSSynthStop(handle.nValue);
		} catch(Exception e){

		}
		notifyLock(lock);
	}

	private static void notifyLock(Object lock) {
		if (lock != null) {
			synchronized (lock) {
				lock.notify();
			}
		}
	}

	public void speakFromStart(String str) {
		pendingStart = true;
		speak(str);
	}

	public TtsListener getListener() {
		return listener;
	}

	/**
	 * Closes the native handle and reinitializes; initEngine then resumes through needsResume or
	 * plays the intro.
	 */
	public final void restartEngine() throws SynthesisException {
		stopAudio(); // 先停止播放
		if (handle != null) {
			TTSEngine.hwTTSSynthStop(handle.nValue);
			TTSEngine.hwTTSEnd(handle.nValue);
		}
		initEngine();
	}

	public final String stripUrls(String text) {
		if (!TextUtils.isEmpty(text)) {
			text = text.replaceAll("http", "");
		}
		if (!TextUtils.isEmpty(text)) {
			text = text.replaceAll("www", "");
		}
		return text;

	}

	/**
	 * Replaces each leading delimiter with joinSeparator and returns at the first other character,
	 * e.g. "\t\nab" becomes two spaces then ab; an empty string comes back unchanged.
	 */
	public String trimLeading(String text) {
		int i = 0;
		for(; i<text.length(); i++){
			int k = delimiters.indexOf(text.charAt(i));
			if(k<0) return text;
			text = text.substring(0,i)+joinSeparator+text.substring(i+1,text.length());
		}
		
		return text;
	}

	public void setOnTTSListener(TtsListener l) {
		listener = l;
	}

	public void stopAudio() {
		Object lock = synthLock;
		try {
			synthLock=null; // 释放语音合成锁
			audioTrack.stop();
			audioTrack.flush();
		} catch (NullPointerException e) {
		}
		TTSEngine.hwTTSSynthStop(handle.nValue); // 停止语音合成
		notifyLock(lock);
	}

	/**
	 * 往audiotrack里边写数据，并做一些处理，设置一些状态位
	 * 
	 * @param audio 要写入的音频数据
	 * @param last 是否为合成的最后一块
	 */
	public final void writeAudio(byte[] audio, final boolean last) {
		// A null chunk becomes empty so the last-chunk signal still reaches the audio thread; the
		// posted task writes a clone, not the caller's array.
		if(audio==null) audio = new byte[0];
		final byte [] copy = audio.clone();
		handler.post(new Runnable() {
			@Override
			public void run() {
				audioTrack.write(copy, 0, copy.length);
				// At the end of a text while speaking, the engine restarts if needsResume is set;
				// otherwise the listener is asked for the next text through onProgress.
				if (last && speaking) { // 引擎合成的一段音频的最后一块
					if(needsResume){
						try {
							restartEngine();
							return;
						} catch (SynthesisException e) {
							e.printStackTrace();
							return;
						}
					}
					listener.onProgress(currentText, TtsEngine.this);
					return;
				}
				if (last && paused) {
					progressPending = true;
				}
				if(pendingStart){
					pendingStart=false;
				}
			}
		});
	}

	public void initialize() throws SynthesisException {
		initEngine();
		createAudioTrack(); // 创建好audiotrack
	}

	public final boolean createAudioTrack() {
		if (audioTrack == null) {
			minBufferSize = AudioTrack.getMinBufferSize(16000 * 2, 4, 2);
			try {
				audioTrack = new AudioTrack(3, 16000,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
						AudioTrack.MODE_STREAM);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	public final void initEngine() throws SynthesisException {
		// listener must be set before initialization, because onFinish is called first.
		listener.onFinish(this);
		handle = new LongInt();
		int ret = TTSEngine.hwTTSInit(AppContext.getContext().getAssets(),
				PlaySettings.getInstance().getVoicePath(), PlaySettings.getInstance()
						.getEnglishPath(), "", handle);
		// A nonzero native return code is thrown as SynthesisException carrying that code.
		if (ret != 0) {
			throw new SynthesisException(ret);
		}
		inputTextCallback = new TextInputCallback();
		outputVoiceCallback = new AudioOutputCallback();
		TTSEngine.hwTTSSetParam(handle.nValue, TTSEngine.PARAM_READ_TONE, pitch);
		TTSEngine.hwTTSSetParam(handle.nValue, TTSEngine.PARAM_READ_SPEED,
				PlaySettings.getInstance().getSpeed());
		TTSEngine.hwTTSSetParam(handle.nValue, TTSEngine.PARAM_READ_VOICE, speed);
		TTSEngine.hwTTSSetInputTextCB(handle.nValue, inputTextCallback);
		ret = TTSEngine.hwTTSSetOutputVoiceCB(handle.nValue,
				outputVoiceCallback);
		if (ret != 0) {
			throw new SynthesisException(ret);
		}
		if(needsResume){ // 恢复被中断的朗读任务
			listener.onProgress(currentText, this); // 播放最新的块内容
			needsResume=false;
		}else if(playIntro){
			// 播放引导语
			speakFromStart("中科院语音将带给您优秀的语音体验。");
		}else {
			listener.onPause(this);
		}
		initialized = true;
	}

	public void pause() {
		paused = true;
		speaking = false;
		audioTrack.pause();
	}

	/**
	 * Initializes lazily on first use. The object replacement character is not synthesized:
	 * onStart and onProgress are reported at once, so the caller moves on.
	 */
	public void speak(String text) {
		if (outputVoiceCallback == null) {
			try {
				initialize();
			} catch (SynthesisException e) {
				e.printStackTrace();
				return;
			}
		}
		if ("\ufffc".equals(text)) {
			listener.onStart(text, this);
			listener.onProgress(text, this);
			return;
		} else {
			text = trimLeading(text);
			text = stripUrls(text);
			text = TtsPlayer.digitsToChinese(text);
		}

		speaking = true;

		// While paused, the new text is not queued; playback of the already buffered audio resumes
		// instead.
		if (!paused) {
			currentText = text;
			listener.onStart(text, this);
			if (inputTextCallback == null) {
				inputTextCallback = new TextInputCallback();
			}
			inputTextCallback.setText(text);
			outputVoiceCallback.wakeSynthesis();
		} else {
			paused = false;
			audioTrack.play(); // 恢复播放
		}
		try {
			audioTrack.play();
		} catch (IllegalStateException e) { // audiotrack construct error.
			e.printStackTrace();
		}
	}

	public interface TtsListener {
		void onStart(String text, TtsEngine engine);

		void onProgress(String text, TtsEngine engine);

		void onPause(TtsEngine engine);

		void onFinish(TtsEngine engine);
	}

	public boolean isSpeaking() {
		return speaking || paused;
	}// 返回是否处于播放中或暂停中

	public class AudioOutputCallback implements ITTSOutputVoiceProc {
		public byte[] pcmBuffer;
		public int frameCount = 0;

		/**
		 * The first call creates synthLock and a thread running the native synthesis loop; later
		 * calls notify that thread, which waits in callBackProc after each text ends.
		 */
		public void wakeSynthesis() {
			if (synthLock == null) {
				synthLock = new Object();
				new Thread(new Runnable(){

					@Override
					public void run() {
						TTSEngine.hwTTSSynthesize(handle.nValue);
					}
					
				}).start();
			} else {
				try {
					synchronized (synthLock) {
						synthLock.notify();
					}
				} catch (IllegalMonitorStateException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public int callBackProc(long lId, ByteBuffer voiceData, long nLen) {
			final Object lock = synthLock;
			// Callbacks that arrive after stop or while paused are discarded.
			if (!isSpeaking() || lock == null) {
				return 0;
			}
			synchronized (lock) {
				// A zero length marks the end of a text: the remaining buffer is flushed as the
				// last chunk, then the thread waits until wakeSynthesis or stop notifies it, but
				// only if synthLock was not replaced in the meantime.
				if (nLen == 0L) {
					frameCount = 0;
					// 最后一帧要确保进入播放队列了才能进入当前线程的合成等待
					writeAudio(pcmBuffer,true);
					pcmBuffer = null;
					// 等待下一次唤醒
					try {
						if (synthLock == lock) {
							lock.wait();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else { // 带数据的回调
					pcmBuffer = concatBytes(pcmBuffer, voiceData.arrBytes);
					// Data is batched: the first two callbacks accumulate, and the third writes
					// all three chunks together and resets the buffer.
					frameCount = (frameCount + 1) % 3;
					if (frameCount == 0) {
						writeAudio(pcmBuffer, false);
						pcmBuffer = null;
					}
				}
			}
			return 0;
		}

	}

	/**
	 * Supplies the current text to the native engine as GBK bytes, together with their length,
	 * whenever the engine asks for input.
	 */
	public static class TextInputCallback implements ITTSInputTextProc {
		public String text;

		public TextInputCallback() {
			text = "";
		}

		@Override
		public int callBackProc(ByteBuffer pInput, LongInt nLen) {
			try {
				pInput.arrBytes = text.getBytes("GBK");
				nLen.nValue = pInput.arrBytes.length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public void setText(String text) {
			// The text is stored after passing through TextConverter with argument 0.
			this.text = TextConverter.getInstance().convert(text,0);
		}
	}

	public class SynthesisException extends Exception {

		private static final long serialVersionUID = 1L;
		/**
		 * Holds the nonzero return code from the native init or callback registration.
		 */
		public int mErrorCode;

		public SynthesisException(int errorCode) {
			mErrorCode = errorCode;
		}

		@Override
		public void printStackTrace() {
			super.printStackTrace();
		}
	}

}
