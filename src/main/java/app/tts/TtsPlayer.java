/*
 * Drives a native text-to-speech engine and plays its 16-bit mono PCM through an AudioTrack. speak
 * runs init lazily, which builds the track and then initEngine, which registers InputTextCallback
 * and OutputCallback; it then sets the text and calls wakeSynth. The engine pulls the GBK text
 * through InputTextCallback and pushes frames to OutputCallback, which batches them and waits on
 * synthLock after a zero flag. Writes are posted to a handler on a looper thread, where the last
 * chunk reports onReady, restarts the engine, or stops after speakText. stop, stopSynthesis and
 * shutdown clear synthLock and wake waiters, so the next wakeSynth starts a new synthesis thread.
 */
package app.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.gardanex.hpad.ireader.tts.ByteBuffer;
import com.gardanex.hpad.ireader.tts.ITTSInputTextProc;
import com.gardanex.hpad.ireader.tts.ITTSOutputVoiceProc;
import com.gardanex.hpad.ireader.tts.LongInt;
import com.gardanex.hpad.ireader.tts.TTSEngine;

import app.cloud.CloudSettings;
import app.gesture2.ReaderSettings;
import app.tts.model.Record;
import app.util.TextConverter;

import java.io.UnsupportedEncodingException;

import util.Logger;
import util.Logger2;

public class TtsPlayer {

	public static TtsPlayer instance;
	
	public AudioTrack audioTrack;
	public int bufferSize;
	public LongInt handle;
	/**
	 * Assigned on the looper thread started by the constructor, not by the constructor itself.
	 */
	public Handler handler;
	public Listener listener;
	public OutputFilter outputFilter = new DefaultOutputFilter();
	/**
	 * While false, OutputCallback discards incoming frames.
	 */
	public boolean speaking = false;
	public String voicePath = CloudSettings.libDir + "/mandarin/xiaoxu.dat";
	public String englishVoiceFile = CloudSettings.libDir + "/english/Rose.dat";
	public int pitch = 15;
	public int volume = 20;
	public int readTone = 9;
	public Record currentItem;
	
	public boolean initialized = false;
	public InputTextCallback inputCallback = null;
	public OutputCallback outputCallback = null;
	/**
	 * Set by speakText so the last chunk calls stop instead of reporting onReady.
	 */
	public boolean stopAfterPlay = false;
	/**
	 * When set, the last chunk calls terminate, and initEngine then reports onReady for
	 * currentItem and clears the flag.
	 */
	public boolean retryPending = false;
	public boolean paused = false;
	/**
	 * Null means no synthesis thread is running; wakeSynth creates it and the release paths clear
	 * it.
	 */
	public Object synthLock = null;
	
	public boolean showWelcome = false;
	
	public class OutputCallback implements ITTSOutputVoiceProc {

		public byte[] pcmBuffer;

		public int frameCount = 0;
		/**
		 * frameCount cycles 1, 2, 0, so every third frame is written; three 640-byte frames go out
		 * as one 1920-byte write.
		 */
		final int SEGMENT_SIZE = 3;
		
		/**
		 * The first call runs the engine's synthesize on a new thread; later calls notify a
		 * callback parked in wait after a zero flag so synthesis continues.
		 */
		public void wakeSynth() {
			if (synthLock == null) {
				synthLock = new Object();
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							TTSEngine.hwTTSSynthesize(handle.nValue);
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
						synchronized (synthLock) {
							synthLock.notify();
						}						
				} catch (IllegalMonitorStateException exception) {
					exception.printStackTrace();
				}
			}

		}

		@Override
		public int callBackProc(long pDeviceHandle,ByteBuffer pAudioBuf, long pFlag) {

			if (!speaking)
				return 0;
			
			try {

				synchronized (synthLock) {
					if (pFlag == 0) {
						frameCount = 0;
						
						writeAudio(pcmBuffer, true);
						
						pcmBuffer = null;
						try {
							// Parks the engine's thread until wakeSynth notifies or
							// releaseSynthLock calls notifyAll.
							synthLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						pcmBuffer = concatBytes(pcmBuffer, pAudioBuf.arrBytes);

						frameCount++;
						frameCount %= SEGMENT_SIZE;
						if (frameCount == 0) {
							writeAudio(pcmBuffer, false);
							pcmBuffer = null;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	/**
	 * Builds a looper thread whose Handler serializes all AudioTrack writes in post order.
	 */
	public TtsPlayer() {
		
		
		if(handler == null){			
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

	public static TtsPlayer getInstance() {
		if (instance == null) {
			instance = new TtsPlayer();
		}
		return instance;
		
	}

	public static class TtsException extends Exception {
		private static final long serialVersionUID = 1L;

		public int mErrorCode;

		public TtsException(int errorCode) {
			mErrorCode = errorCode;
		}

		@Override
		public void printStackTrace() {
			Logger2.error("ReaderTTS", "语音库初始化失败");
			super.printStackTrace();
		}
	}
	
	/**
	 * Drops every character other than ASCII letters, digits and CJK ideographs, then maps digits
	 * one by one, so "第12章!" becomes "第一二章".
	 */
	public static String digitsToChinese(String input){
		if(TextUtils.isEmpty(input)) return "";
		return input.replaceAll("[^0-9a-zA-Z\u4e00-\u9fa5]+", "")
				.replace("0","零")
				.replace("1", "一")
				.replace("2", "二")
				.replace("3", "三")
				.replace("4", "四")
				.replace("5", "五")
				.replace("6", "六")
				.replace("7", "七")
				.replace("8", "八")
				.replace("9", "九");
	}
	
	public void speak(Record record) {

		if (outputCallback == null) {
			try {
				init();
			} catch (TtsException e) {
				Logger2.e("内部加载语音库错误");
				e.printStackTrace();
				return;
			}
		}

		String text = record.text;
		
		// The object replacement character, and text containing "xxx", are not spoken; onPrepare
		// and onReady fire at once so the caller moves on.
		if("\uFFFC".equals(text)){
			listener.onPrepare(record, this);
			listener.onReady(record, this);
		} else if(!TextUtils.isEmpty(text) && text.contains("xxx")){
			listener.onPrepare(record, this);
			listener.onReady(record, this);
		} else {
			
			Logger.log("ReaderTTS 前", text);
			text = digitsToChinese(text);
			Logger.log("ReaderTTS 后", text);
			speaking = true;

			// When paused, playback resumes without new text, so the record argument is neither
			// stored nor spoken.
			if (!paused) {
				this.currentItem = record;
				listener.onPrepare(record, this);

				if (inputCallback == null)
					inputCallback = new InputTextCallback();
				inputCallback.setText(text);

				outputCallback.wakeSynth();
			} else {
				paused = false;
				audioTrack.play();
			}

			try {
				audioTrack.play();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * stopAfterPlay makes the end of this one-off text stop playback rather than call onReady.
	 */
	public void speakText(String text) {
			
		stopAfterPlay = true;
		
		Record item = new Record();
		item.text = text;
		
		speak(item);
	}

	public void stop() {

		paused = false;
		speaking = false;
		try {
			releaseSynthLock();
			audioTrack.stop();
			audioTrack.flush();
			TTSEngine.hwTTSSynthStop(handle.nValue);
		} catch (Exception e) {
		}
	}

	/**
	 * The field is cleared before waking waiters so the next wakeSynth starts a fresh synthesis
	 * thread.
	 */
	private void releaseSynthLock() {
		Object lock = synthLock;
		synthLock = null;
		if (lock != null) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	public synchronized void resetOutput() {

		outputFilter.reset(this); 
	}

	/**
	 * Ends the current engine handle, then initEngine opens a new one and, with retryPending set,
	 * reports onReady.
	 */
	public void terminate() throws TtsException {
	
		stopSynthesis();
		if(handle != null){
			TTSEngine.hwTTSSynthStop(handle.nValue);
			TTSEngine.hwTTSEnd(handle.nValue);
		}
		initEngine();
	}
	
	public void stopSynthesis(){
		
		try {
			
			releaseSynthLock();
			audioTrack.stop();
			audioTrack.flush();
		} catch (NullPointerException e) {
			
		}
		TTSEngine.hwTTSSynthStop(handle.nValue);
		
	}

	/**
	 * A null operand returns the other array itself; lengths 3 and 2 give a new 5-byte array.
	 */
	public static byte[] concatBytes(byte[] b1, byte[] b2) {
		if (b1 == null || b2 == null) {
			if (b1 != null)
				return b1;
			else if (b2 != null)
				return b2;
			else
				return null;
		}

		int len = b1.length + b2.length;

		byte[] bufs = new byte[len];
		System.arraycopy(b1, 0, bufs, 0, b1.length);
		System.arraycopy(b2, 0, bufs, b1.length, b2.length);

		return bufs;
	}

	public final void writeAudio(final byte[] pcmBuffer, final boolean lastChunk) {

		try {

			// The copy is taken on the calling thread because the posted write runs later on the
			// handler thread.
			final byte[] pcm;
			if (pcmBuffer != null) {
				pcm = pcmBuffer.clone();
			} else {
				pcm = new byte[0];
			}
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					
					// In stream mode this write blocks until the bytes are queued, pacing the
					// handler thread to playback.
					audioTrack.write(pcm, 0, pcm.length);

					// The end of a text while speaking either retries through terminate or reports
					// onReady, unless it ends a speakText.
					if (lastChunk && speaking && !stopAfterPlay) {

						if (retryPending) {
							try {
								terminate();
							} catch (TtsException e) {
								e.printStackTrace();
							}
						} else {
							listener.onReady(currentItem, TtsPlayer.this);
						}

					} else {
						if (stopAfterPlay && lastChunk) {
							stopAfterPlay = false;
							stop();
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() throws TtsException {
		createAudioTrack();
		initEngine();
	}

	/**
	 * Reuses an existing track; returns false only if constructing a new one throws.
	 */
	public final boolean createAudioTrack() {
		if (audioTrack == null) {
			bufferSize = AudioTrack.getMinBufferSize(32000,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize,
						AudioTrack.MODE_STREAM);

			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * listener must be set first, since onStop is called before anything else.
	 */
	public final void initEngine() throws TtsException {

		listener.onStop(this);

		Logger2.e("init!!!!mReadTone " + readTone);

		handle = new LongInt();

		int ret = TTSEngine.hwTTSInit(
				DocinApplication.getInstance().getAssets(), ReaderSettings
						.getInstance().getCurrentFontName(), ReaderSettings
						.getInstance().getAlternateFontName(), "", handle);

		Logger2.e("initCode : " + ret);
		
		// A nonzero init code aborts before any callback or parameter is set.
		if (ret != 0)
			throw new TtsException(ret);

		inputCallback = new InputTextCallback();
		outputCallback = new OutputCallback();

		TTSEngine.hwTTSSetParam(handle.nValue, TTSEngine.PARAM_READ_TONE, readTone);
		TTSEngine.hwTTSSetParam(handle.nValue, TTSEngine.PARAM_READ_SPEED, ReaderSettings
				.getInstance().getTtsSpeed());
		TTSEngine.hwTTSSetParam(handle.nValue, TTSEngine.PARAM_READ_VOICE, volume);
		ret = TTSEngine.hwTTSSetInputTextCB(handle.nValue, inputCallback);

		try {
			ret = TTSEngine.hwTTSSetOutputVoiceCB(handle.nValue,
					outputCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ret != 0)
			throw new TtsException(ret);

		// After a retry, reports onReady for the interrupted item instead of onStart.
		if (retryPending) {
			listener.onReady(currentItem, this);
			retryPending = false;
		} else {
			if(showWelcome){
				speakText("欢迎使用墨林书屋,墨林书屋将带给您优秀的阅读体验");
			} else {
				listener.onStart(this);
			}
			
		}
		initialized = true;
	}

	/**
	 * Each engine pull receives the whole current text as GBK bytes and its length.
	 */
	public class InputTextCallback implements ITTSInputTextProc {
		public String text = "";

		public InputTextCallback() {
		}

		@Override
		public int callBackProc(ByteBuffer pInBuf, LongInt pBufSize) {

			try {
				// If GBK is unsupported the buffer is left unchanged and 0 is still returned.
				pInBuf.arrBytes = text.getBytes("GBK");
				pBufSize.nValue = pInBuf.arrBytes.length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public void setText(String input) {
			text = TextConverter.getInstance().convert(input, 0);
		}
	}

	public void addOutputFilter(OutputFilter filter) {
		// chain returns the new head of the filter list, which replaces the current one.
		outputFilter = outputFilter.chain(filter);
	}

	public void setOnTTSListener(Listener lis) {
		listener = lis;
	}

	public void resetPipeline() {
		outputFilter = new DefaultOutputFilter();
	}

	/**
	 * speak or resume later restarts this same track.
	 */
	public void pause() {
		Logger2.e("暂停");
		paused = true;
		speaking = false;
		audioTrack.pause();
	}

	/**
	 * Does nothing unless initEngine has completed; audioTrack is nulled so a later
	 * createAudioTrack builds a new one.
	 */
	public void shutdown() {
		if(initialized){
			initialized = false;
			paused = false;
			speaking = false;
			try {
				releaseSynthLock();
				audioTrack.release();
				audioTrack = null;
			} catch (NullPointerException e) {
			}
			
			TTSEngine.hwTTSSynthStop(handle.nValue);
			TTSEngine.hwTTSEnd(handle.nValue);			
		}		
	}

	public void resume() {
		Logger2.e("回复");
		paused = false;
		speaking = true;
		// Wakes the parked synthesis thread before restarting the track.
		outputCallback.wakeSynth();
		audioTrack.play();
	}

	public boolean isBusy() {
		// A paused player counts as busy even though speaking is false.
		return speaking || paused;
	}

	public interface Listener {
		void onStart(TtsPlayer ttsPlayer);

		void onStop(TtsPlayer ttsPlayer);

		void onPrepare(Record item, TtsPlayer ttsPlayer);

		void onReady(Record item, TtsPlayer ttsPlayer);
	}
}
