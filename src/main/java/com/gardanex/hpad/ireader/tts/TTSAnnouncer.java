/*
 * Plays text as speech on two looper threads: this thread writes PCM to a 16 kHz AudioTrack, and
 * SynthesizeThread runs the engine's synthesize call. The constructor initializes the engine from
 * PlayOption, registers SetInputTextProc and GetOutputVoiceProc as its callbacks, starts both
 * threads and waits for their handlers. The input callback returns the GBK text from playVoice.
 * The output callback forwards every three voice chunks as PLAY messages or, in cache mode,
 * collects whole preloaded utterances into voiceCache, which the play handler replays after each
 * final message. TTSEnginlock guards the caches and parks the output callback between utterances.
 */
package com.gardanex.hpad.ireader.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import app.util.TextConverter;
import com.pelvetor.comtools.VoiceLibTools;
import com.pelvetor.util.MM;
import com.pelvetor.util.PlayOption;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

/**
 * 语音播放类
 * 
 */
public class TTSAnnouncer extends Thread {
	public static final int PLAY = 0;

	private LongInt mHandle;
	private static final String silstring = "<&^*(Silence=";

	/**
	 * Assigned only once the looper threads and their handlers exist; it stays null when audio
	 * setup fails.
	 */
	public static TTSAnnouncer instance = null;
	public final static String sdCardPath = MM.getSDPath();
	public final static String[][] libPath = {
			{ sdCardPath + "/DocIn/lib/english/Jack.dat",
					sdCardPath + "/DocIn/lib/english/Rose.dat" },
			{ sdCardPath + "/DocIn/lib/mandarin/xiaoyan.dat",
					sdCardPath + "/DocIn/lib/mandarin/xiaoxu.dat" },
			{ sdCardPath + "/DocIn/lib/cantonese/xiaowang.dat",
					sdCardPath + "/DocIn/lib/cantonese/xiaowei.dat" } };

	/**
	 * Static pause flag: while it is true, the play handler sleeps in 200 ms steps before each
	 * message. pauseAudio sets it and restartAudio clears it.
	 */
	static boolean stopVoiceWhenDial = false;
	private static TextConverter fan2Jian = null;
	static int START_Synthesize = 0;

	OnReadListener onReadListener = null;
	SetInputTextProc inputTextProc = null;
	GetOutputVoiceProc outputVoiceProc = null;
	AudioTrack audioTrack;
	int iMinBufSize;
	/**
	 * Set by stopVoice and cleared by playVoice and singlePlay; when it is set, both callbacks
	 * stop the engine and the play handler drops messages.
	 */
	boolean stopVoice = false;
	public boolean isInitSuccess = true;
	/**
	 * True until a play call sends START_Synthesize; later plays only notify TTSEnginlock. The
	 * callbacks set it back after stopping the engine.
	 */
	private boolean firstTimePlay = true;
	private volatile Handler messageHandler;
	private boolean isInitFinish;
	public PlayOption playOption;
	SynthesizeThread synthesizeThread = new SynthesizeThread();
	private boolean singlePlay = false;

	public void setOnReadListener(OnReadListener onReadListener) {
		this.onReadListener = onReadListener;
	}

	public TTSAnnouncer() {
		inputTextProc = new SetInputTextProc();
		outputVoiceProc = new GetOutputVoiceProc();
		fan2Jian = TextConverter.getInstance();
		isInitSuccess = initTTSEngine();
		// On engine failure, a background thread runs VoiceLibTools.SoundLibSetting, initializes
		// again and starts the threads while the constructor returns at once, so instance stays
		// null until that thread finishes.
		if (!isInitSuccess) {
			MM.sysout("语音库初始化失败");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						VoiceLibTools.SoundLibSetting(DocinApplication.getInstance());
					} catch (IOException e) {
						e.printStackTrace();
					}
					isInitSuccess = initTTSEngine();
					if (!initAudioTrack()) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(DocinApplication.getInstance(),
										"无法进行语音播放,设备不支持", Toast.LENGTH_LONG)
										.show();
							}
						});
					} else {
						start();
						synthesizeThread.start();
						waitForHandlers();
						instance = TTSAnnouncer.this;
					}
				}
			}).start();
			Toast.makeText(DocinApplication.getInstance(), "语音库被破坏,程序尝试进行修复",
					Toast.LENGTH_LONG).show();
		} else {
			isInitFinish = isInitSuccess;
			if (!initAudioTrack()) {
				Toast.makeText(DocinApplication.getInstance(),
						"无法进行语音播放,设备不支持", Toast.LENGTH_LONG).show();
				isInitFinish = false;
			} else {
				start();
				if (synthesizeThread == null) {
					synthesizeThread = new SynthesizeThread();
				}
				synthesizeThread.start();
				waitForHandlers();
				instance = TTSAnnouncer.this;
				setPriority(MAX_PRIORITY);
			}
		}
	}

	private boolean initTTSEngine() {
		boolean initSuccess = false;
		playOption = new PlayOption();

		String szCNLib = libPath[playOption.getLanguageType() + 1][playOption
				.getSex()];
		String szENLib = libPath[0][playOption.getSex()];
		MM.sysout("中文库: " + szCNLib);
		MM.sysout("英文库: " + szENLib);

		mHandle = new LongInt();
		int initCode = TTSEngine.hwTTSInit(szCNLib, szENLib, "", mHandle);

		if (initCode != 0) {
			// 播放引擎初始化失败
			if (onReadListener != null) {
				onReadListener.onInitEnginError(initCode);
			}
		} else {
			// Speed is getReadSpeed() + 2 × getLanguageType(); for example, speed 3 with language
			// type 1 gives 5.
			TTSEngine.hwTTSSetParam(mHandle.nValue, TTSEngine.PARAM_READ_SPEED,
					playOption.getReadSpeed() + playOption.getLanguageType()
							* 2);// TTS speed
			TTSEngine.hwTTSSetParam(mHandle.nValue, TTSEngine.PARAM_READ_VOICE, 15L);
			TTSEngine.hwTTSSetInputTextCB(mHandle.nValue, inputTextProc);

			int nError = TTSEngine.hwTTSSetOutputVoiceCB(mHandle.nValue,
					outputVoiceProc);
			if (nError != 0) {
				MM.sysout("阅读引擎nError: " + nError);
			}
			initSuccess = true;
		}
		return initSuccess;
	}

	/**
	 * Builds a 16 kHz mono 16-bit PCM stream track with the minimum buffer size; an existing track
	 * is kept, and false is returned only when the AudioTrack constructor throws.
	 */
	private boolean initAudioTrack() {
		boolean initSuccess = true;
		if (audioTrack == null) {
			iMinBufSize = AudioTrack.getMinBufferSize(16000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
						AudioTrack.MODE_STREAM);
			} catch (Exception e) {
				initSuccess = false;
			}
		}
		return initSuccess;
	}

	/**
	 * Yields until both loopers have created their handlers, because play calls and the output
	 * callback post to them right away.
	 */
	private void waitForHandlers() {
		while (messageHandler == null || synthesizeThread.handler == null) {
			Thread.yield();
		}
	}

	public void pauseAudio() {
		audioTrack.pause();
		stopVoiceWhenDial = true;
	}

	public void restartAudio() {
		singlePlay = false;
		stopVoiceWhenDial = false;
	}

	public boolean getPlayFlag() {
		return stopVoiceWhenDial;
	}

	@Override
	public void run() {

		Looper.prepare();

		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Holds this looper while paused, so PLAY messages wait in the queue until
				// restartAudio.
				while (stopVoiceWhenDial) {
					SystemClock.sleep(200);
				}
				if (stopVoice) {
					return;
				}
				if (msg.what == PLAY) {
					if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
						audioTrack.play();
					}
					PlayMessage returnDate = (PlayMessage) msg.obj;
					if (returnDate.byteBuffer.arrBytes != null) {
						audioTrack.write(returnDate.byteBuffer.arrBytes, 0,
								returnDate.byteBuffer.arrBytes.length);
					}

					// On an utterance's last chunk, single-play mode just stops. Otherwise the
					// listener is told, and queued preload text turns cache mode on and wakes the
					// output callback parked on TTSEnginlock.
					if (!stopVoice && returnDate.finalMsg) {
						if (singlePlay) {
							stopVoice();
							return;
						}
						onReadListener.onReadEnd();
						if (needToSynthesizeCache != null
								&& needToSynthesizeCache.size() > 0) {
							startLoadCache = true;
							synchronized (TTSEnginlock) {
								TTSEnginlock.notify();
							}
						}

						// Wait until the preloaded voice is ready or playback is stopped
						while (true) {
							if (voiceCache == null || voiceCache.size() == 0) {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								if (stopVoice) {
									return;
								}
							} else {
								break;
							}
						}

						// The cached voice is posted as another final message, so when it ends the
						// same preload step runs for the next queued text.
						synchronized (TTSEnginlock) {
							if (voiceCache != null && voiceCache.size() > 0) {
								Message message = new Message();
								message.what = PLAY;
								PlayMessage pm = new PlayMessage();
								pm.finalMsg = true;
								ByteBuffer bb = new ByteBuffer();
								bb.arrBytes = voiceCache.removeFirst();
								pm.byteBuffer = bb;
								message.obj = pm;
								messageHandler.sendMessage(message);
							}
						}
					} else if (stopVoice) {
						// Reached when stopVoice turned true while the chunk was being written,
						// since the handler returns earlier otherwise.
						onReadListener.onUserStop();
					}
				}
			}
		};
		Looper.loop();
	}

	/**
	 * Ends the current engine handle, initializes a new one from a fresh PlayOption and starts a
	 * synthesis pass; onReadListener must already be set.
	 */
	public void settingChange() {
		stopVoice();
		if (mHandle != null) {
			TTSEngine.hwTTSSynthStop(mHandle.nValue);
			TTSEngine.hwTTSEnd(mHandle.nValue);
		}

		isInitFinish = initTTSEngine();
		onReadListener.onSettingChange();
		synthesizeThread.handler.sendEmptyMessage(START_Synthesize);
	}

	/**
	 * Passes text through fan2Jian.convert(text, 0) and sets its GBK bytes as the input text, then
	 * either starts synthesis or wakes the output callback waiting on TTSEnginlock.
	 */
	public void playVoice(String text) {
		stopVoice = false;
		singlePlay = false;
		String s = fan2Jian.convert(text, 0);
		try {
			inputTextProc.setInputByte(s.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (firstTimePlay) {
			firstTimePlay = false;
			synthesizeThread.handler.sendEmptyMessage(START_Synthesize);
		} else {
			synchronized (TTSEnginlock) {
				TTSEnginlock.notify();
			}
		}
	}

	// 预加载数据
	public void preloadVoice(String text) {
		// Only queues the GBK bytes; they are synthesized into voiceCache once the current
		// utterance ends and cache mode is on.
		String s = fan2Jian.convert(text, 0);
		try {
			inputTextProc.addInputByte(s.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops playback, waits 300 ms, then plays text once without fan2Jian conversion; its final
	 * chunk stops playback instead of loading preload text.
	 */
	public void singlePlay(String text) {

		stopVoice();

		try {
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		singlePlay = true;
		stopVoice = false;
		startLoadCache = false;
		try {
			inputTextProc.setInputByte(text.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (firstTimePlay) {
			firstTimePlay = false;
			synthesizeThread.handler.sendEmptyMessage(START_Synthesize);
		} else {
			synchronized (TTSEnginlock) {
				TTSEnginlock.notify();
			}
		}
	}

	public void stopVoice() {
		stopVoice = true;
		audioTrack.stop();
		audioTrack.flush();
		startLoadCache = false;

		synchronized (TTSEnginlock) {
			needToSynthesizeCache = new LinkedList<byte[]>();
			voiceCache = new LinkedList<byte[]>();
		}

	}

	Object TTSEnginlock = new Object();
	LinkedList<byte[]> needToSynthesizeCache = new LinkedList<byte[]>();
	LinkedList<byte[]> voiceCache = new LinkedList<byte[]>();
	private ByteBuffer voiceHolder = new ByteBuffer();
	private ByteBuffer returnDate = new ByteBuffer();
	int idx = 0;

	// 是否开始载入缓存
	boolean startLoadCache = false;

	/**
	 * In cache mode, chunks go into voiceHolder and at the end a clone is appended to voiceCache;
	 * otherwise each batch is posted as a PLAY message with finalMsg set to isEnd.
	 */
	private void onVoiceDataOutputFinish(ByteBuffer returnDate, boolean isEnd) {
		if (startLoadCache) {
			voiceHolder.arrBytes = MM.join(voiceHolder.arrBytes,
					returnDate.arrBytes);
			if (isEnd) {
				if (voiceHolder.arrBytes != null) {
					voiceCache.add(voiceHolder.arrBytes.clone());
				}
				voiceHolder = new ByteBuffer();
			}
		} else {
			Message message = new Message();
			message.what = (PLAY);
			PlayMessage playMessage = new PlayMessage();
			playMessage.byteBuffer = returnDate;
			playMessage.finalMsg = isEnd;
			message.obj = playMessage;
			messageHandler.sendMessage(message);
		}
	}

	private class GetOutputVoiceProc implements ITTSOutputVoiceProc {
		int MAX_COUNT = 3;

		@Override
		public int callBackProc(long outputFormat, ByteBuffer voiceData,
				long voiceSize) {
			synchronized (TTSEnginlock) {
				// A stop request asks the engine to stop and resets the batching state so the next
				// play starts from an empty batch.
				if (stopVoice) {
					TTSEngine.hwTTSSynthStop(mHandle.nValue);
					firstTimePlay = true;
					returnDate = new ByteBuffer();
					voiceHolder = new ByteBuffer();
					idx = 0;
				} else if (voiceSize == 0) {
					// Zero size ends an utterance: the remainder goes out as final. The callback
					// then waits on TTSEnginlock for the next play call, unless preload text is
					// queued, which turns cache mode on.
					idx = 0;
					onVoiceDataOutputFinish(returnDate, true);
					returnDate = new ByteBuffer();
					if (needToSynthesizeCache == null
							|| needToSynthesizeCache.size() == 0) {
						try {
							TTSEnginlock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						startLoadCache = true;
					}
				} else {
					// idx runs 1, 2, 0, so returnDate is forwarded and replaced on every third
					// nonzero chunk.
					idx = (idx + 1) % MAX_COUNT;
					returnDate.arrBytes = MM.join(returnDate.arrBytes,
							voiceData.arrBytes);
					if (idx == 0) {
						onVoiceDataOutputFinish(returnDate, false);
						returnDate = new ByteBuffer();
					}
				}
			}
			return 0;
		}
	}

	private class SetInputTextProc implements ITTSInputTextProc {

		byte[] text = new byte[0];

		public void setInputByte(byte[] inputByte) {
			this.text = inputByte;
		}

		public void addInputByte(byte[] inputByte) {
			needToSynthesizeCache.add(inputByte);
		}

		@Override
		public int callBackProc(ByteBuffer pText, LongInt piSize) {
			if (stopVoice) {
				TTSEngine.hwTTSSynthStop(mHandle.nValue);
				firstTimePlay = true;
			} else {
				// Cache mode takes the next queued preload text; removeFirst on an empty queue
				// throws, which stops the engine without setting piSize.
				if (startLoadCache) {
					try {
						byte[] cache = needToSynthesizeCache.removeFirst();
						pText.arrBytes = cache;
					} catch (Exception e) {
						TTSEngine.hwTTSSynthStop(mHandle.nValue);
						firstTimePlay = true;
						e.printStackTrace();
						return 0;
					}
				} else {
					pText.arrBytes = text;
				}
				piSize.nValue = pText.arrBytes.length;
			}
			return 0;
		}
	}

	private class SynthesizeThread extends Thread {

		public volatile Handler handler;

		public SynthesizeThread() {
			setPriority(MAX_PRIORITY);
		}

		@Override
		public void run() {
			Looper.prepare();
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == START_Synthesize) {
						TTSEngine.hwTTSSynthesize(mHandle.nValue);
					}
					isInitFinish = false;
				}
			};
			Looper.loop();
		}
	}

	private class PlayMessage {
		ByteBuffer byteBuffer;
		boolean finalMsg = false;
	}

	public interface OnReadListener {
		void onReadEnd();

		void onUserStop();

		void onSubStringReadEnd();

		void onInitEnginError(int code);

		void onSettingChange();

	}
}
