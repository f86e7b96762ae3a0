/*
 * Singleton that feeds text to a native TTS engine and streams its PCM output to an AudioTrack.
 * Play stores the converted text in SetInputTextProc and calls GetOutputVoiceProc.startOutput,
 * which either starts hwTTSSynthesize on a new thread or wakes that thread where it waits on
 * TTSEnginlock. The engine's output callback joins voice chunks in groups of MaxProceeCount and
 * hands copies to getVoice, which posts each AudioTrack write to a looper thread started in the
 * constructor. At the end of each text the callback waits on the lock, and the posted end step
 * fires onPlayEnd, re-initializes the engine after a setting change, or stops a single play. Stop,
 * fakeStop and release null the lock and notify it, so the waiting thread returns and the next
 * startOutput starts a new one.
 */
package com.pelvetor.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelvetor.cloud.CloudTools;
import app.util.TextConverter;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.zenvivel.bookreader.android.ReaderProfile;
import com.gardanex.hpad.ireader.tts.ByteBuffer;
import com.gardanex.hpad.ireader.tts.ITTSInputTextProc;
import com.gardanex.hpad.ireader.tts.ITTSOutputVoiceProc;
import com.gardanex.hpad.ireader.tts.LongInt;
import com.gardanex.hpad.ireader.tts.TTSEngine;

import java.io.UnsupportedEncodingException;

public class DocinTTS {

	/**
	 * onInitTTS runs before each engine init, and onInitTTSFinish runs after a plain init.
	 * onPlayEnd runs when a non-single text has been written out, and also from initTTSEngine
	 * after a setting change. Every call is made without a null check, so a listener must be set
	 * before init or Play.
	 */
	public interface OnTTSListener {

		void onInitTTS(DocinTTS tts);
		
		void onInitTTSFinish(DocinTTS tts);

		void onPlay(DocinTTS tts, String string);

		void onPlayEnd(String string, DocinTTS tts);

		void onPlayPause(String string, DocinTTS tts);

		void closeOnSettingChange();
	}
	
	private static DocinTTS instance;
	/**
	 * Number of non-empty voice chunks the output callback joins before posting one write; with 3,
	 * chunks of 640 bytes become one 1920-byte write.
	 */
	private final static int MaxProceeCount = 3;

	
	public static DocinTTS getInstance() {
		if (instance == null) {
			instance = new DocinTTS();
		}
		return instance;
	}

	private LongInt mHandle;
	private OnTTSListener mOnTTSListener;
	private PlayOption.TTSPlayOption playOption = new PlayOption.NullPlayOption();

	public void resetPlayOption() {
		this.playOption = new PlayOption.NullPlayOption();
	}

	/**
	 * The new option becomes the head and keeps the old chain as its son, so options pile up until
	 * resetPlayOption.
	 */
	public void addPlayOption(PlayOption.TTSPlayOption newOption) {
		playOption = playOption.addPlayOption(newOption);
	}

	/**
	 * Walks the chain oldest first, so the newest option for a setting wins. It only changes
	 * fields on this object; the tone reaches the engine at the next initTTSEngine.
	 */
	public synchronized void applyChange() {
		playOption.applyOption(this);
	}

	public void setOnTTSListener(OnTTSListener onTTSListener) {
		this.mOnTTSListener = onTTSListener;
	}

	public boolean IsPlaying = false;
	AudioTrack audioTrack;
	int iMinBufSize;
	String szCNLib = CloudTools.TTS_LIB_PATH+"/mandarin/xiaoxu.dat";
	String szENLib = CloudTools.TTS_LIB_PATH+"/english/Rose.dat";
	int mReadSpeed = 15;
	int mReadVoice = 20;
	int mReadTone = 9;
	boolean ttsHasInit = false;
	SetInputTextProc inputTextProc = null;
	GetOutputVoiceProc outputVoiceProc = null;
	String currentRead = "";
	/**
	 * Characters delSpace treats as leading blanks: CR, LF, tab, space, ideographic space,
	 * no-break space and zero-width space.
	 */
	private String spaceString = "\r\n\t \u3000\u00a0\u200b";
	private String replaceString = " ";
	/**
	 * Set by SinglePlay. At the end of the text it makes the posted step call Stop instead of
	 * onPlayEnd, and it is cleared there.
	 */
	boolean singlePlay = false;
	/**
	 * When set, the end of the current text runs changeSetting instead of onPlayEnd; initTTSEngine
	 * then fires onPlayEnd itself and clears the flag.
	 */
	public boolean ChangeSettingNextLine = false;
	public boolean isPause = false;
	/**
	 * Belongs to the looper thread started in the constructor, so all AudioTrack writes and end
	 * steps run there one by one, in posting order.
	 */
	Handler handler;
	// Lock shared with the synthesis thread; null means no synthesis is running
	private volatile Object TTSEnginlock = null;

	/**
	 * The field is nulled before the notify, so a callback that has not yet reached its wait sees
	 * the change and does not wait. The local copy keeps the monitor the synthesis thread is
	 * waiting on.
	 */
	private void clearLock() {
		Object lock = TTSEnginlock;
		TTSEnginlock = null;
		if (lock != null) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
	
	/**
	 * Carries the nonzero code returned by hwTTSInit or hwTTSSetOutputVoiceCB.
	 */
	public class TTSInitErrorException extends Exception {
		private static final long serialVersionUID = 1L;

		public int mErrorCode;

		public TTSInitErrorException(int err) {
			mErrorCode = err;
		}

		@Override
		public void printStackTrace() {

			Log.e("DocinTTS", "语音库初始化失败");
			super.printStackTrace();
		}
	};

	/**
	 * The handler is assigned on the new thread once its Looper is prepared, not before the
	 * constructor returns.
	 */
	private DocinTTS() {
		
		if (this.handler == null) {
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

	public boolean PlayDemo = false;
	/**
	 * Library paths and speed come from ReaderProfile, while tone and voice come from this
	 * object's fields. Any nonzero result code aborts with TTSInitErrorException before ttsHasInit
	 * is set.
	 */
	private void initTTSEngine() throws TTSInitErrorException {

		this.mOnTTSListener.onInitTTS(DocinTTS.this);

		MM.sysout("init!!!!mReadTone "+mReadTone);
		this.mHandle = new LongInt();
		int nErr = TTSEngine.hwTTSInit(DocinApplication.getInstance()
				.getAssets(), ReaderProfile.getInstance().getTTSCnLib(),ReaderProfile.getInstance().getTTSEnLib(), "", mHandle);


		MM.sysout("initCode : "+nErr);
		if (nErr != 0) {
			throw new TTSInitErrorException(nErr);
		}

		inputTextProc = new SetInputTextProc();
		outputVoiceProc = new GetOutputVoiceProc();
		TTSEngine.hwTTSSetParam(this.mHandle.nValue,
				TTSEngine.PARAM_READ_TONE, this.mReadTone);// 朗读语调
		TTSEngine.hwTTSSetParam(this.mHandle.nValue,
				TTSEngine.PARAM_READ_SPEED, ReaderProfile.getInstance().getTTSSpeed());// 朗读速度
		TTSEngine.hwTTSSetParam(this.mHandle.nValue,
				TTSEngine.PARAM_READ_VOICE, this.mReadVoice);// 朗读声音
		TTSEngine.hwTTSSetInputTextCB(this.mHandle.nValue, inputTextProc);
		nErr = TTSEngine.hwTTSSetOutputVoiceCB(this.mHandle.nValue,
				outputVoiceProc);
		if (nErr != 0) {
			throw new TTSInitErrorException(nErr);
		}
		// After a setting change mid-reading, this reports the interrupted text as finished.
		// Otherwise a demo plays a fixed welcome sentence, or the listener is told init is done.
		if (this.ChangeSettingNextLine) {
			this.mOnTTSListener.onPlayEnd(this.currentRead,this);
			this.ChangeSettingNextLine = false;
		}else if(PlayDemo){
			this.SinglePlay("欢迎使用豆丁书房,豆丁书房将带给您优秀的阅读体验");
		}else{
			this.mOnTTSListener.onInitTTSFinish(this);
		}
		this.ttsHasInit = true;
	}

	/**
	 * Returns true at once if a track exists. Otherwise it builds a 16 kHz mono 16-bit streaming
	 * track and returns false only if the constructor throws.
	 */
	private boolean initAudioTrack()
	{
		if (this.audioTrack == null) {
			boolean IsInit = true;
			iMinBufSize = AudioTrack.getMinBufferSize(32000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			try {
				this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						16000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
						AudioTrack.MODE_STREAM);

			} catch (Exception e) {
				IsInit = false;
			}
			return IsInit;
		}
		return true;
	}
	/**
	 * Sets up the track first, then the engine; only an engine failure is thrown to the caller.
	 */
	public void init() throws TTSInitErrorException
	{
		this.initAudioTrack();
		this.initTTSEngine();
	}
	
	// Replaces leading whitespace characters with plain spaces
	protected String delSpace(String s){
		
		int i = 0;
	    while ( i < s.length() && spaceString.indexOf(s.charAt(i)) >= 0)
	    {
	       s = s.substring(0, i) + replaceString + s.substring(i+1, s.length());
	       i++;
	    }
	    return s;
	}
	
	/**
	 * Joins unpadded hex codes with no separator; "A\n" gives "41" + "a" = "41a".
	 */
	public String toHexString(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = (int) s.charAt(i);
			String s4 = Integer.toHexString(ch);
			str = str + s4;
		}
		return str;
	}
	/**
	 * A null outputVoiceProc, at first use or after release, triggers init. If init fails, the
	 * text is dropped and nothing plays.
	 */
	public void Play(String text) {
		
		if (this.outputVoiceProc == null) {
			try {
				this.init();
			} catch (TTSInitErrorException e) {
				MM.sysout("内部加载语音库错误");
				e.printStackTrace();
				return;
			}
		}
		
		text = this.delSpace(text);		
		this.IsPlaying = true;
		// While paused, the given text is ignored and the paused track resumes. Otherwise the text
		// is stored for onPlayEnd, and synthesis is started or woken.
		if (!isPause) {
			this.currentRead = text;

			if (this.inputTextProc == null) {
				inputTextProc = new SetInputTextProc();
			}
			
			inputTextProc.input(text);
			
			outputVoiceProc.startOutput();
		} else {
			isPause = false;
			this.audioTrack.play();
		}
		// play() is called on both paths; an IllegalStateException from a track in the wrong state
		// is only printed.
		try {
			this.audioTrack.play();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void SinglePlay(String text) {
		singlePlay = true;
		this.Play(text);
	}

	/**
	 * With IsPlaying false, the output callback discards any voice data the engine delivers until
	 * resume.
	 */
	public void pause() {
		MM.sysout("暂停");
		this.isPause = true;
		this.IsPlaying = false;
		this.audioTrack.pause();
	}

	/**
	 * startOutput wakes the waiting synthesis thread, or starts a new one if Stop cleared the
	 * lock.
	 */
	public void resume() {
		MM.sysout("回复");
		this.isPause = false;
		this.IsPlaying = true;
		outputVoiceProc.startOutput();
		this.audioTrack.play();
	}

	/**
	 * The NullPointerException catch covers a track that was never created or was released;
	 * hwTTSSynthStop still runs.
	 */
	public void Stop() {
		// 停止的时候暂停也要处理
		isPause = false;
		this.IsPlaying = false;
		try {
			// Clearing the lock releases any waiting synthesis thread, and the next startOutput
			// starts a new one.
			clearLock();
			this.audioTrack.stop();
			this.audioTrack.flush();
		} catch (NullPointerException e) {

		}
		TTSEngine.hwTTSSynthStop(this.mHandle.nValue);
	}
	/**
	 * True while playing or paused; the non-short-circuit | gives the same result as ||.
	 */
	public boolean isRunning() {
		return (IsPlaying | isPause);
	}

	/**
	 * Same teardown as Stop, but IsPlaying and isPause keep their values, so changeSetting leaves
	 * the play state as it was.
	 */
	public void fakeStop() {
		
		try {
			clearLock();
			this.audioTrack.stop();
			this.audioTrack.flush();
		} catch (NullPointerException e) {

		}
		TTSEngine.hwTTSSynthStop(this.mHandle.nValue);
	}
	
	/**
	 * Ends the current engine handle and builds a new one from the current fields; the end step
	 * calls this when ChangeSettingNextLine is set.
	 */
	public void changeSetting() throws TTSInitErrorException{
		fakeStop();
		if (this.mHandle != null) {
			TTSEngine.hwTTSSynthStop(this.mHandle.nValue);
			TTSEngine.hwTTSEnd(this.mHandle.nValue);
		}
		this.initTTSEngine();
	}
	
	
	/**
	 * The bytes are copied because join can return the engine's own buffer. A null buffer becomes
	 * an empty write, so the end step still runs.
	 */
	private void getVoice(byte[] arrBytes,final boolean isEnd) {
		
		final byte[] tempByte = (arrBytes == null ? new byte[0] : arrBytes.clone());
		handler.post(new Runnable() {

			@Override
			public void run() {
				audioTrack.write(tempByte, 0, tempByte.length);
				
				// The end of a normal text fires onPlayEnd or a setting change. The end of a
				// single play clears singlePlay and stops. Chunks that are not the end are only
				// written.
				if(isEnd && IsPlaying && !singlePlay){
					if (ChangeSettingNextLine) {
						try {
							changeSetting();
						} catch (TTSInitErrorException e) {
							e.printStackTrace();
						}
					}else{
						mOnTTSListener.onPlayEnd(currentRead, DocinTTS.this);
					}
				}else if(isEnd){
					if(singlePlay){
						singlePlay = false;
						Stop();
					}
				}
			}
			
		});
	}

	/**
	 * [1,2] and [3] give [1,2,3]. If one side is null, the other array itself is returned, not a
	 * copy, and two nulls give null.
	 */
	public static byte[] join(byte[] arr1, byte[] arr2) {
		byte[] Result = null;
		if (arr1 != null && arr2 != null) {
			Result = new byte[arr1.length + arr2.length];
			System.arraycopy(arr1, 0, Result, 0, arr1.length);
			System.arraycopy(arr2, 0, Result, arr1.length, arr2.length);
		} else if (arr1 != null && arr2 == null) {
			Result = arr1;
		} else if (arr1 == null && arr2 != null) {
			Result = arr2;
		}

		return Result;
	}
	/**
	 * Only acts after a successful init; nulling outputVoiceProc and audioTrack makes the next
	 * Play rebuild both.
	 */
	public void release()
	{
		if(ttsHasInit){
			ttsHasInit = false;
			this.outputVoiceProc = null;
			this.isPause = false;
			this.IsPlaying = false;
			try {
				clearLock();
				this.audioTrack.release();
				this.audioTrack = null;
			} catch (NullPointerException e) {
			}
			TTSEngine.hwTTSSynthStop(this.mHandle.nValue);
			TTSEngine.hwTTSEnd(this.mHandle.nValue);
		}

	}
	public class GetOutputVoiceProc implements ITTSOutputVoiceProc {
		
		private byte[] arrBytes;
		/**
		 * Counts chunks since the last write, from 0 up to MaxCount - 1.
		 */
		int readIdx = 0;
		static final int MaxCount = MaxProceeCount;
		@Override
		public int callBackProc(long lFormat, ByteBuffer pVoiceData,
				long iVoiceSize) {

			// Read once, so the whole callback works on one lock even if clearLock runs meanwhile.
			// With no lock, or when not playing, the data is dropped.
			final Object lock = TTSEnginlock;
			if (IsPlaying && lock != null) {

				synchronized (lock) {
					// A size of 0 marks the end of the text. The leftover chunks go out with isEnd
					// true, and the thread blocks here until startOutput or clearLock notifies.
					if (iVoiceSize == 0) {
						readIdx = 0;
						getVoice(this.arrBytes, true);
						this.arrBytes = null;
						try {
							// Waiting only while the lock is still current avoids blocking on a
							// lock that clearLock has already notified.
							if (TTSEnginlock == lock) {
								lock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						arrBytes = join(arrBytes, pVoiceData.arrBytes);
						
						// With MaxCount 3, chunks one and two are only joined (readIdx 1, 2); the
						// third wraps it to 0, and the three are written together.
						readIdx = (readIdx+1)%MaxCount;
						
						if ( readIdx== 0) {
							getVoice(this.arrBytes, false);
							this.arrBytes = null;
						}
					}

				}
			}

			return 0;
		}

		/**
		 * The first call, or the first after clearLock, creates the lock and runs hwTTSSynthesize
		 * on a new thread. Later calls wake that thread from its end-of-text wait.
		 */
		public void startOutput() {
			if (TTSEnginlock == null) {
				TTSEnginlock = new Object();
				new Thread(new Runnable(){

					@Override
					public void run() {
						TTSEngine.hwTTSSynthesize(mHandle.nValue);
					}}).start();
					
			} else {

				try {
					synchronized (TTSEnginlock) {
						TTSEnginlock.notify();
					}
				} catch (IllegalMonitorStateException e) {
					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * Each call of the engine's input callback hands over the stored text, after TextConverter
	 * mode 0, as GBK bytes with its byte length.
	 */
	private class SetInputTextProc implements ITTSInputTextProc {
		private String data = "";

		public void input(String data) {
			
			this.data = TextConverter.getInstance().convert(data, 0);
		}

		@Override
		public int callBackProc(ByteBuffer pText, LongInt piSize) {

			try {
				// If GBK is unsupported, pText and piSize stay unchanged and 0 is still returned.
				pText.arrBytes = this.data.getBytes("GBK");
				piSize.nValue = pText.arrBytes.length;

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return 0;
		}
	}
}
