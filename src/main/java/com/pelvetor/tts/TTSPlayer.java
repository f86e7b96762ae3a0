/*
 * Reads text aloud through a native TTS engine and plays the result on an AudioTrack, as a
 * process-wide singleton. speak filters a block's text and hands it to TextInputProvider, which
 * the engine pulls as GBK bytes. kickSynthesis runs the engine on its own thread, and the engine
 * pushes PCM chunks into VoiceOutputCallback. That callback batches the chunks and posts writes to
 * a looper thread that owns the audio writes. At the end of a text it flushes the audio and blocks
 * the synthesis thread on synthLock until the next kickSynthesis or releaseSynthLock.
 * End-of-segment flushes call the listener so the caller can feed the next block.
 */
package com.pelvetor.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvetor.bookreader.book.model.BookData;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.Logger;
import app.util.TextConverter;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.tts.VoiceFiles.IdleStep;
import com.pelvetor.tts.VoiceFiles.SettingStep;
import com.zenvivel.bookreader.android.ReaderSettings;
import com.gardanex.hpad.ireader.tts.ByteBuffer;
import com.gardanex.hpad.ireader.tts.ITTSInputTextProc;
import com.gardanex.hpad.ireader.tts.ITTSOutputVoiceProc;
import com.gardanex.hpad.ireader.tts.LongInt;
import com.gardanex.hpad.ireader.tts.TTSEngine;

import java.io.UnsupportedEncodingException;

/**
 * TTS核心处理
 */

public class TTSPlayer {

    /**
     * The listener must be set before the first speak, because initEngine calls onStart,
     * onSegmentEnd or onEnd on it without a null check.
     */
    private TTSListener listener;
    /**
     * Starts as an IdleStep. chainFilter replaces it with the chained result, and process applies
     * the chain to this player.
     */
    private SettingStep textProcessor = new IdleStep();

    /**
     * Filled by hwTTSInit. Its nValue is passed to every later engine call.
     */
    private LongInt engineHandle;



    /** 是否正在阅读 */
    public boolean isSpeaking = false;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TTSPlayer instance;
    /** 普通话语音库 */
    String mandarinVoicePath = CloudSettings.libDir + "/mandarin/xiaoxu.dat";
    /** 英语语音库 */
    String englishVoicePath = CloudSettings.libDir + "/english/Rose.dat";

    /** 语音音量 */
    int volumeLevel = 15;
    /** 阅读速度 */
    int speechSpeed = 20;
    /** 语音音调 */
    int readTone = 9;

    /** 是否初始化 */
    boolean isInitialized = false;

    /**
     * Created once by initAudioTrack and set to null by release, so the next initAll creates a new
     * one.
     */
    AudioTrack audioTrack;
    /**
     * Used as the track's buffer size in initAudioTrack.
     */
    int minBufferSize;
    TextInputProvider inputCallback = null;
    VoiceOutputCallback outputCallback = null;
    /**
     * Assigned on the looper thread that the constructor starts, so it is null until that thread
     * has run. writeAudio posts every audio write here.
     */
    Handler audioHandler = null;

    /** 过滤字符 */
    private String skipChars = "\r\n\t 　 " + ((char) (160)) + ((char) (8203)) + "";

    /** 过滤字符被替代 */
    private String replacementChar = " ";

    /**
     * Set by speakText. writeAudio clears it and calls stopPlayback on the end-of-segment flush
     * of the text.
     */
    boolean isTempText = false;

    /**
     * The block being spoken. writeAudio and initEngine pass it to onSegmentEnd.
     */
    public BookData currentBlock;

    /**
     * When set, the next end-of-text flush restarts the engine instead of reporting onSegmentEnd.
     * initEngine then reports onSegmentEnd for currentBlock and clears the flag.
     */
    public boolean needsRestart = false;

    /**
     * speak checks this flag: when paused, it resumes the audio track instead of synthesizing the
     * new block.
     */
    public boolean isPaused = false;

    /**　合成音频锁 */
    private volatile Object synthLock = null;


    /**
     * Checked by initEngine when no restart is pending. The welcome sentence is spoken through
     * speakText, so playback stops after it.
     */
    public boolean showWelcome = false;



    /**
     * Carries the engine's non-zero return code. It is an inner class, so creating one requires a
     * TTSPlayer instance.
     */
    public class TTSInitException extends Exception {
        private final static long serialVersionUID = 1l;
        public int mErrorCode;

        public TTSInitException(int i) {
            mErrorCode = i;
        }

        @Override
        public void printStackTrace() {
            Logger.logError("InkreadTTS", "语音库初始化失败");
            super.printStackTrace();
        }
    }


    public interface TTSListener {
        void onStart(TTSPlayer player);
        void onSegmentStart(BookData block, TTSPlayer player);
        void onSegmentEnd(BookData block, TTSPlayer player);
        void onEnd(TTSPlayer player);
    }

    /**
     * The engine pulls text through callBackProc. Each call hands over the whole current text and
     * returns 0, even when encoding fails and the buffer is left as it was.
     */
    private class TextInputProvider implements ITTSInputTextProc {
        private String text = "";

        @Override
        public int callBackProc(ByteBuffer byteBuffer, LongInt longInt) {
            try {
                //注意编码
                byteBuffer.arrBytes = text.getBytes("GBK");
                longInt.nValue = byteBuffer.arrBytes.length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * The text is converted by TextConverter mode 0 when it is set, not when the engine reads
         * it.
         */
        public void setText(String pText) {
            text = (TextConverter.getInstance().convert(pText, 0));
        }
    }

    public class VoiceOutputCallback implements ITTSOutputVoiceProc {
        private byte[] pcmBuffer;

        int frameCounter = 0;
        @Override
        public int callBackProc(long SynthedHandle, ByteBuffer byteBuffer, long synthState) {
            // The lock is read once, so a concurrent releaseSynthLock that sets the field to null
            // does not change which object this call synchronizes on.
            final Object lock = TTSPlayer.this.synthLock;
            // Chunks that arrive while not speaking, for example after pause, are dropped, not
            // buffered.
            if (TTSPlayer.this.isSpeaking && lock != null) {
                synchronized (lock) {
                    // State 0 is handled as the end of the text: the remaining PCM is flushed with
                    // isFlush set, then the thread waits for the next kick.
                    if (synthState == 0L) {
                        frameCounter = 0;
                        writeAudio(pcmBuffer, true);
                        pcmBuffer = null;
                        try {
                            // Waits only if the lock is still current. If releaseSynthLock ran
                            // first, the lock has already been swapped out, and waiting would
                            // block this thread with no one left to wake it.
                            if (TTSPlayer.this.synthLock == lock) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        pcmBuffer = concatBytes(pcmBuffer, byteBuffer.arrBytes); //get pcm buffer data
                        // Batches three chunks per write. Chunks 1 and 2 accumulate; on chunk 3
                        // the counter wraps to 0 and all three concatenated chunks are written.
                        frameCounter = (frameCounter+1) % 3;
                        if (frameCounter == 0) {
                            writeAudio(pcmBuffer, false);
                            pcmBuffer = null;
                        }
                    }
                }
            }
            return 0;
        }

        /**
         * The first call, or the first after releaseSynthLock, creates a new lock and starts a
         * thread running hwTTSSynthesize. Later calls only notify that thread while it is blocked
         * at the end of a text.
         */
        public void kickSynthesis() {
            if (TTSPlayer.this.synthLock == null) {
                TTSPlayer.this.synthLock = new Object();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // hwTTSSynthesize runs on this thread and calls back into
                        // TextInputProvider and VoiceOutputCallback from it.
                        TTSEngine.hwTTSSynthesize(TTSPlayer.this.engineHandle.nValue);
                    }
                }).start();
            } else {
                try {
                    synchronized (TTSPlayer.this.synthLock) {

                        TTSPlayer.this.synthLock.notify();

                    }
                } catch (IllegalMonitorStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理文字过滤
     */
    public void resetTextFilter(){
        textProcessor = new IdleStep();
    }

    public void chainFilter(SettingStep textFilter) {

        // chain returns the combined step, which replaces the current one. Filters therefore
        // accumulate until resetTextFilter.
        textProcessor = textProcessor.chain(textFilter);
    }

    public synchronized void process() {
        textProcessor.apply(TTSPlayer.this);
    }

    /**
     * Starts a dedicated looper thread for audio writes, so the output callback never blocks on
     * AudioTrack.write.
     */
    private TTSPlayer() {
        if (audioHandler == null) {
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    audioHandler = new Handler();
                    Looper.loop();
                }
            }).start();
        }
    }

    public static TTSPlayer getInstance() {
        if (instance == null) {
            instance = new TTSPlayer();
        }
        return instance;
    }

    public void setOnTTSListener(TTSListener listener) {

        this.listener = listener;
    }


    /**
     * 初始化语音引擎
     * @throws TTSInitException
     */

    private void initEngine() throws TTSInitException {

        // onStart is reported before the engine loads, so it also fires when initialization then
        // fails.
        listener.onStart(this);

        //初始化
        Logger.log("init!!!!mReadTone " + readTone);

        engineHandle = new LongInt();

        // Any non-zero code aborts initialization with a TTSInitException, and isInitialized stays
        // false.
        int initCode = TTSEngine.hwTTSInit(DocinApplication.getInstance().getAssets(), ReaderSettings.getInstance().getTtsVoicePath(), ReaderSettings.getInstance().getTtsBackupPath(), "", engineHandle);
        Logger.log("initCode : " + initCode);
        if (initCode != 0) {
            throw new TTSInitException(initCode);
        }

        inputCallback = new TextInputProvider();
        outputCallback = new VoiceOutputCallback();

        TTSEngine.hwTTSSetParam(engineHandle.nValue, TTSEngine.PARAM_READ_TONE, readTone);

        TTSEngine.hwTTSSetParam(engineHandle.nValue, TTSEngine.PARAM_READ_SPEED, ReaderSettings.getInstance().getTtsSpeed());

        // PARAM_READ_VOICE receives speechSpeed, which is 20 by default. The speed parameter above
        // comes from ReaderSettings instead.
        TTSEngine.hwTTSSetParam(engineHandle.nValue, TTSEngine.PARAM_READ_VOICE, speechSpeed);

        TTSEngine.hwTTSSetInputTextCB(engineHandle.nValue, inputCallback);
        // Only the output-callback registration result is checked. A failure throws before the
        // engine is marked initialized.
        int setResult = TTSEngine.hwTTSSetOutputVoiceCB(engineHandle.nValue, outputCallback);
        if (setResult != 0) {
            throw new TTSInitException(setResult);
        }

        // After a restart, the interrupted block is reported as ended so the listener can move on.
        // Otherwise a first init either speaks the welcome text or reports onEnd.
        if (needsRestart) {
            listener.onSegmentEnd(currentBlock, this);
            needsRestart = false;
        }else if(showWelcome) {
            speakText("欢迎使用墨香阅读,墨香阅读将带给您优秀的阅读体验");
        }else {
            listener.onEnd(this);
        }
        isInitialized = true;
    }

    /** 初始化音频处理器 */
    private boolean initAudioTrack() {
        // Returns true at once if a track exists. Otherwise it creates a 16000 Hz mono 16-bit
        // streaming track and returns false only if the constructor throws. initAll ignores the
        // result.
        if (audioTrack == null) {
            minBufferSize = AudioTrack.getMinBufferSize(32000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        } else {
            return true;
        }
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public void initAll() throws TTSInitException {
        initAudioTrack();
        initEngine();
    }

    /**
     * Replaces only the leading run of skip characters, one replacement each, and stops at the
     * first other character. For example, "\n\t ab c" becomes three spaces followed by "ab c";
     * inner whitespace and the length are unchanged.
     */
    protected String replaceWhitespace(String text) {
        int idx = 0;
        while (idx < text.length()) {
            if (skipChars.indexOf(text.charAt(idx)) < 0)
                break;
            text = text.substring(0, idx) + replacementChar
                    + text.substring(idx + 1, text.length());
            idx++;
        }
        return text;
    }

    private String stripUrlPrefixes(String text) {
        if (!TextUtils.isEmpty(text))
            text = text.replaceAll("http", "");
        if (!TextUtils.isEmpty(text))
            text = text.replaceAll("www", "");
        return text;
    }

    /**
     * 读取文字
     * @param block
     */
    public void speak(BookData block){

        // The first speak lazily loads the engine and the audio track. An init failure is
        // logged, and the call returns.
        if (outputCallback == null) {
            try {
                initAll();
            } catch (TTSInitException e) {
                Logger.log("内部加载语音库错误");
                e.printStackTrace();
                return;
            }
        }

        String text = block.label;
        // A block made only of U+FFFC, the object replacement character, is reported as started
        // and ended without any synthesis.
        if ("\uFFFC".equals(text)) {
            listener.onSegmentStart(block, this);
            listener.onSegmentEnd(block, this);
            return;
        }

        text = replaceWhitespace(text);
        text = stripUrlPrefixes(text);




        // When not paused, the block is recorded, announced and fed to the engine. When paused,
        // only audio playback resumes and the engine is not kicked.
        if (!isPaused) {
            isSpeaking = true;
            currentBlock = block;
            listener.onSegmentStart(currentBlock, this);
            if (inputCallback == null) {
                inputCallback = new TextInputProvider();
            }
            inputCallback.setText(text);
            outputCallback.kickSynthesis();
        }else {
            isPaused = false;
            isSpeaking = true;
            audioTrack.play();
        }
        // An IllegalStateException from play, thrown when the track is not ready, is printed and
        // otherwise ignored.
        try {
            audioTrack.play();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

    }

    /**
     * 简化字符串朗读
     * @param text
     */

    public void speakText(String text) {

        // Setting isTempText makes the end-of-text flush in writeAudio stop playback instead of
        // reporting onSegmentEnd.
        isTempText = true;
        BookData textBlock = new BookData();
        textBlock.label = text;
        speak(textBlock);
    }

    /**
     * Clearing isSpeaking makes VoiceOutputCallback drop new chunks and makes writeAudio skip
     * end-of-segment handling until resume.
     */
    public void pause(){
        Logger.log("暂停");
        isPaused = true;
        isSpeaking = false;
        audioTrack.pause();

    }

    public void resume() {
        Logger.log("回复");
        isPaused = false;
        isSpeaking = true;
        // kickSynthesis is called before play, so a synthesis thread blocked at the end of a text
        // is woken.
        outputCallback.kickSynthesis();
        audioTrack.play();
    }

    /**
     * Releasing the lock wakes a waiting synthesis thread, and the next kickSynthesis starts a new
     * one. Any exception, for example from a null track or engine handle, is swallowed.
     */
    public void stopPlayback(){
        isPaused = false;
        isSpeaking = false;
        try {
            releaseSynthLock();
            audioTrack.stop();
            audioTrack.flush();
            TTSEngine.hwTTSSynthStop(engineHandle.nValue);

        } catch (Exception e) {
        }
    }

    private void releaseSynthLock() {
        Object lock = synthLock;
        // The field is cleared before notifying, so the woken thread skips waiting again and the
        // next kickSynthesis sees null.
        synthLock = null;
        if (lock != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    public boolean isPlaying(){
        // True while speaking or paused. Only stopPlayback and release clear both flags.
        return isSpeaking || isPaused;
    }

    /**
     * Stops audio and synthesis like stopPlayback but leaves isSpeaking and isPaused unchanged.
     * Only a NullPointerException from the track is swallowed.
     */
    public void stopAudio(){
        try {
            releaseSynthLock();
            audioTrack.stop();
            audioTrack.flush();
        } catch (NullPointerException e) {
        }
        TTSEngine.hwTTSSynthStop(engineHandle.nValue);
    }

    /**
     * Tears down the current engine and runs initEngine again, which creates new callbacks.
     * initEngine's needsRestart branch then reports the interrupted segment as ended.
     */
    public void restartEngine() throws TTSInitException {
        stopAudio();
        if (engineHandle != null) {
            TTSEngine.hwTTSSynthStop(engineHandle.nValue);
            TTSEngine.hwTTSEnd(engineHandle.nValue);
        }
        initEngine();
    }


    /**
     * The PCM is copied so the posted write does not share its array with the output callback.
     * Null becomes an empty write. A flush of temp text stops playback; otherwise a flush while
     * speaking either restarts the engine or reports onSegmentEnd.
     */
    private void writeAudio(final byte[] pcmData, final boolean isFlush) {

        final byte[] buffer = pcmData == null ? new byte[0] : pcmData.clone();
        // Writes are posted to one looper thread, so PCM batches reach the track in the order the
        // callback produced them.
        audioHandler.post(new Runnable() {
            @Override
            public void run() {
                audioTrack.write(buffer, 0, buffer.length);
                // Temp text takes priority: its flush only stops playback and never reaches the
                // listener.
                if (isFlush && isTempText) {
                    isTempText = false;
                    stopPlayback();
                } else if (isFlush && TTSPlayer.this.isSpeaking) {
                    if (TTSPlayer.this.needsRestart) {
                        try {
                            restartEngine();
                        } catch (TTSInitException e) {
                            e.printStackTrace();
                        }
                    } else {
                        TTSPlayer.this.listener.onSegmentEnd(TTSPlayer.this.currentBlock, TTSPlayer.this);
                    }
                }
            }
        });
    }

    /**
     * Returns a new array only when both inputs are non-null, for example [1,2] and [3] give
     * [1,2,3]. If one input is null the other array itself is returned, and if both are null the
     * result is null.
     */
    public static byte[] concatBytes(byte[] buf0, byte[] buf1) {
        byte[] result = null;
        if ((buf0 != null) && (buf1 != null)) {
            result = new byte[buf0.length + buf1.length];
            System.arraycopy(buf0, 0, result, 0, buf0.length);
            System.arraycopy(buf1, 0, result, buf0.length, buf1.length);
        }
        else if ((buf0 != null) && buf1 == null) {
            result = buf0;
        }
        else if ((buf0 == null) && buf1 != null) {
            result = buf1;
        }
        return result;
    }

    public void release() {
        // Does nothing unless initEngine has completed. Clearing outputCallback makes the next
        // speak run initAll again.
        if (isInitialized) {
            isInitialized = false;
            outputCallback = null;
            isPaused = false;
            isSpeaking = false;
            try {

                releaseSynthLock();
                audioTrack.release();
                audioTrack = null;
            } catch (NullPointerException e) {
            }
            // The engine is stopped and ended outside the try, so a missing audio track does not
            // skip the engine shutdown.
            TTSEngine.hwTTSSynthStop(engineHandle.nValue);
            TTSEngine.hwTTSEnd(engineHandle.nValue);
        }
    }
}
