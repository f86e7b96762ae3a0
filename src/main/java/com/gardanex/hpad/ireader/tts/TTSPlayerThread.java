/*
 * Plays text aloud. A caller passes text to read(), and this thread's run loop hands it to a
 * TTSSynthesizer, starting that synthesizer on its own thread the first time. The loop then pulls
 * the PCM the synthesizer produces and streams it into an AudioTrack at 16 kHz, mono, 16-bit. Text
 * is handed over through mStringBuffer with wait/notify, while mTrack doubles as the monitor that
 * a paused writer sleeps on and that read, startPlayer and stopPlayer wake. When the synthesizer
 * reports end of output with its input state at TTS_SATTE_SETTEXT, MSG_TTS_PLAYOVER goes to the
 * handler and the thread waits for the next text. Call init() before start() so the synthesizer
 * and track exist, and call destroy() to stop the thread and release both.
 */
package com.gardanex.hpad.ireader.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.pelvetor.util.L;

public class TTSPlayerThread extends Thread implements AudioTrack.OnPlaybackPositionUpdateListener {

    // 合成结束，播放结束或暂停。
    public static final int MSG_TTS_PLAYOVER = 100;

    // 合成资源未找到。
    public static final int MSG_TTS_NORESOURCE = 200;

    // 字符合成结束。
    public static final int MSG_TTS_TEXTEND = 300;

    // 合成开始
    public static final int MSG_TTS_START = 400;

    /**
     * Streaming audio sink and also the lock for pause and resume: the writer waits on it while
     * the track is paused, and read, startPlayer and stopPlayer notify it.
     */
    private AudioTrack mTrack = null;

    private TTSSynthesizer mSynthesizer = null;

    /**
     * PCM taken from the synthesizer but not yet fully written; new chunks are appended behind it,
     * so leftover bytes are played first.
     */
    private byte[] mBytes = null;

    /**
     * Holds the text waiting to be spoken; run() waits on it while it is empty, and read() fills
     * it and notifies.
     */
    private StringBuffer mStringBuffer = new StringBuffer();

    int mRole = 0;

    /**
     * Offset into mBytes of the next byte to hand to the track; reset to 0 once the whole array
     * has been written.
     */
    protected int mWriteLen = 0;

    /**
     * Keeps run() looping; only destroy() clears it.
     */
    private boolean mThreadRunning = true;

    /**
     * Keeps startPlayerRunning() looping for the current text; set by read(), cleared on play-over
     * or by destroy().
     */
    private boolean mPlayerRunning = false;

    private boolean isLastPage = false;

    protected Handler mHandler = null;

    /**
     * Started once, on the first text, and joined in destroyTTS().
     */
    private Thread mSynthesizerThread = null;

    public TTSPlayerThread(Handler handler) {
        mHandler = handler;
    }

    public TTSPlayerThread(Handler handler, int role, String name) {
        super(name);
        mHandler = handler;
        mRole = role;
    }

    public TTSPlayerThread(Handler handler, int role) {
        this(handler);
        mRole = role;
    }

    /**
     * Only logs; nothing in this class sets a marker position or notification period on the track.
     */
    @Override
    public void onMarkerReached(AudioTrack track) {
        if (mHandler != null) {
            L.l("========================onMarkerReached===========================");
        }

    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        L.l("");

    }

    /**
     * Creates the synthesizer (which loads its voice data) and the track only if absent, so a
     * second call reuses both; returns 1 whatever the engine's init result is.
     */
    public int init() {
        if (null == mSynthesizer) {
            mSynthesizer = new TTSSynthesizer();
            mSynthesizer.init();
        }

        if (mTrack == null) {
            int iMinBufSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            L.l("iMinBufSize===========" + iMinBufSize);
            mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, iMinBufSize, AudioTrack.MODE_STREAM);
            mTrack.setPlaybackPositionUpdateListener(this);
        }
        return 1;
    }

    public void destroy() {
        // 通知播放线程退出
        try {
            // Clearing both flags first lets each loop exit once it wakes; stopPlayer() also
            // notifies mTrack to wake a writer waiting on a paused track.
            mThreadRunning = false;
            mPlayerRunning = false;
            stopPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The interrupt breaks a wait on mStringBuffer, where run() then tears down and
            // returns, or on LockTts.LockPlayer, where the loop then finds mPlayerRunning false
            // and falls through to destroyTTS().
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces any pending text with the given string and wakes run(); returns 1.
     */
    public int read(String string) {

        L.l("===============read(String str)======================" + string);

        // Wakes a writer waiting on a paused track so it re-reads the play state.
        if (mTrack != null) {
            synchronized (mTrack) {
                mTrack.notify();
            }
        } else {
            // 实例化
            int iMinBufSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            L.l("iMinBufSize===========" + iMinBufSize);
            // Created lazily with the same 16 kHz mono 16-bit stream settings as init().
            mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, iMinBufSize, AudioTrack.MODE_STREAM);
            mTrack.setPlaybackPositionUpdateListener(this);
        }

        synchronized (mStringBuffer) {
            // The buffer is emptied before appending, so text passed earlier but not yet consumed
            // is dropped.
            mStringBuffer.delete(0, mStringBuffer.length());
            mStringBuffer.append(string);
            L.l("===============read(String str)======================" + string);
            // Set inside the lock before notify, so startPlayerRunning() will loop once run()
            // wakes.
            mPlayerRunning = true;
            mStringBuffer.notify();
        }
        return 1;

    }

    /**
     * Stops output and wakes a writer waiting on mTrack so it re-reads the play state; returns 1.
     */
    public int stopPlayer() {
        if (mTrack != null) {
            mTrack.stop();
            if (mTrack != null) {
                synchronized (mTrack) {
                    mTrack.notify();
                }
            }
        }
        return 1;
    }

    /**
     * Does nothing when no track exists yet; the notify wakes a writer that was waiting while the
     * track was paused.
     */
    public void startPlayer() {
        if (mTrack != null) {
            synchronized (mTrack) {
                mTrack.play();

                setVolume(99);
                mTrack.notify();
            }
        }
    }

    public void pausePlayer() {
        if (mTrack != null) {
            mTrack.pause();
        }
    }

    /**
     * Clamps the value to 0..100 and maps it linearly onto the track's gain range for both
     * channels. For example, with min 0.0 and max 1.0, value 99 gives 0.99 and value 150 gives
     * 1.0; if the range is under 0.01 wide, the maximum is used.
     */
    public void setVolume(int value) {
        if (mTrack != null) {
            float min = AudioTrack.getMinVolume();
            float max = AudioTrack.getMaxVolume();
            float vol;
            if (min + 0.01 >= max) {
                vol = max;
            } else {
                vol = Math.max(0, Math.min(100, value)) * (max - min) / 100.0F + min;
            }
            mTrack.setStereoVolume(vol, vol);
        }
    }

    /**
     * Maps the track's play state to 0 for stopped, 1 for paused and 2 for playing; with no track
     * it returns 0.
     */
    public int getPalyerState() {
        int iValue = 0;
        if (mTrack != null) {
            iValue = mTrack.getPlayState();
            if (iValue == AudioTrack.PLAYSTATE_STOPPED) {
                iValue = 0;
            } else if (iValue == AudioTrack.PLAYSTATE_PAUSED) {
                iValue = 1;
            } else if (iValue == AudioTrack.PLAYSTATE_PLAYING) {
                iValue = 2;
            }
        }
        return iValue;
    }

    // ---------------------------------------------------------------------------
    // Runnable override
    // ---------------------------------------------------------------------------
    @Override
    public void run() {

        // 开启音频播放
        startPlayer();

        // Each pass waits for text, hands it to the synthesizer, plays it until play-over, then
        // clears the buffer.
        while (mThreadRunning) {

            synchronized (mStringBuffer) {

                if (mStringBuffer.length() == 0 && mThreadRunning) {

                    // An interrupt during this wait tears everything down and ends the thread.
                    try {
                        L.l("========1111==mStringBuffer.wait();=======");
                        mStringBuffer.wait();
                        L.l("=========2222=mStringBuffer.wait();=======");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        destroyTTS();
                        return;
                    }
                }
            }

            L.l("=======" + mStringBuffer.toString());

            // setText clears the synthesizer's earlier content before storing the new text.
            mSynthesizer.setText(mStringBuffer.toString());

            // Only the first text starts the synthesizer thread; later texts reach it through
            // setText.
            if (null == mSynthesizerThread) {
                mSynthesizerThread = new Thread(mSynthesizer, "Synthesizer");
                mSynthesizerThread.start();
            }

            // Blocks until play-over or destroy() clears mPlayerRunning.
            startPlayerRunning();

            synchronized (mStringBuffer) {
                mStringBuffer.delete(0, mStringBuffer.length());
            }

        }
        // Teardown runs on this thread once destroy() has cleared mThreadRunning, and it runs
        // under the instance lock.
        synchronized (this) {
            if (mSynthesizer != null) {
                destroyTTS();
            }
        }

    }

    /**
     * Stops synthesis, interrupts and joins the synthesizer thread and ends the engine session. It
     * then drops pending PCM and the handler, so no further messages are sent, and releases the
     * track.
     */
    public void destroyTTS() {
        if (mSynthesizer != null) {
            mSynthesizer.synthStop();
            try {
                if (mSynthesizerThread != null) {
                    mSynthesizerThread.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Waits for the synthesizer thread to finish before ttsEnd() closes the engine
                // session.
                mSynthesizerThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mSynthesizer.ttsEnd();
                mSynthesizer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mBytes = null;
        mHandler = null;
        if (mTrack != null) {
            mTrack.release();
        }
        mTrack = null;
    }

    /**
     * Polls the synthesizer's output state. Idle or playing means no data is ready, so it waits on
     * LockTts.LockPlayer; GETDATA or ENDOUTPUT means data can be drained into the track.
     */
    private void startPlayerRunning() {

        while (mPlayerRunning) {
            int iOutputState = mSynthesizer.getOutputState();

            switch (iOutputState) {
            case TTSSynthesizer.TTS_STATE_IDLE:
            case TTSSynthesizer.TTS_STATE_PLAYING:
                synchronized (LockTts.LockPlayer) {
                    try {
                        LockTts.LockPlayer.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TTSSynthesizer.TTS_STATE_GETDATA:
            case TTSSynthesizer.TTS_SATTE_ENDOUTPUT:
                // Holding mTrack means no notify from start, stop or read can land between the
                // state check and the wait. In the stopped state no case matches, so nothing is
                // written and the loop re-reads the state.
                synchronized (mTrack) {
                    switch (mTrack.getPlayState()) {
                    case AudioTrack.PLAYSTATE_PAUSED:
                        try {
                            mTrack.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case AudioTrack.PLAYSTATE_PLAYING:

                        // Each chunk is cleared in the synthesizer right after it is taken so it
                        // is not read twice; a non-empty chunk is appended behind any unwritten
                        // bytes.
                        if (mBytes == null) {
                            mBytes = mSynthesizer.getData();
                            mSynthesizer.resetData();
                        } else {
                            byte[] bytes = mSynthesizer.getData();
                            mSynthesizer.resetData();
                            if (bytes != null && bytes.length != 0) {
                                byte[] tempBytes = mBytes;
                                mBytes = new byte[tempBytes.length + bytes.length];
                                System.arraycopy(tempBytes, 0, mBytes, 0, tempBytes.length);
                                System.arraycopy(bytes, 0, mBytes, tempBytes.length, bytes.length);
                            }
                        }
                        if (mBytes != null) {
                            if ((mWriteLen >= 0) && (mWriteLen < mBytes.length)) {
                                // write() returns the number of bytes taken, which advances the
                                // offset. For example, with 3200 bytes pending, a write of 2048
                                // leaves mWriteLen at 2048; if a 1000-byte chunk then arrives, the
                                // next call writes the remaining 2152 from offset 2048.
                                mWriteLen += mTrack.write(mBytes, mWriteLen, mBytes.length - mWriteLen);
                            }

                            if (mWriteLen >= mBytes.length) {
                                mWriteLen = 0;
                                mBytes = null;
                            }
                        }

                        // End of output finishes this text only when the input side is back at
                        // TTS_SATTE_SETTEXT; the handler is then told, the input state moves to
                        // TTS_STATE_PLAYING and the loop ends. Either way the output state returns
                        // to idle, and unwritten bytes stay in mBytes.
                        if (iOutputState == TTSSynthesizer.TTS_SATTE_ENDOUTPUT) {
                            int iState = mSynthesizer.getInputState();
                            if (iState == TTSSynthesizer.TTS_SATTE_SETTEXT && mHandler != null) {
                                L.l("==========================mHandler.sendEmptyMessage(MSG_TTS_PLAYOVER);=============================");
                                mHandler.sendEmptyMessage(MSG_TTS_PLAYOVER);

                                mSynthesizer.setInputState(TTSSynthesizer.TTS_STATE_PLAYING);
                                mPlayerRunning = false;
                            }
                            mSynthesizer.setOutputState(TTSSynthesizer.TTS_STATE_IDLE);
                        }

                        break;
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    public void setIsLastPage(boolean last) {
        isLastPage = last;

    }

}
