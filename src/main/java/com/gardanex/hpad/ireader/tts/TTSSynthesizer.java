/*
 * Wraps one native TTSEngine session. init() loads a Mandarin and an English voice file into the
 * handle, and run(), meant for its own thread, registers the text-input and voice-output callbacks
 * and starts synthesis. The input callback holds the text to speak and the input state. The output
 * callback holds the produced audio and the output state, which a player polls through
 * getOutputState, getData and resetData. Both callback states and mTTSState use one shared set of
 * numeric constants.
 */
package com.gardanex.hpad.ireader.tts;

import com.pelvetor.util.L;

public class TTSSynthesizer implements Runnable {

    /**
     * Passed to the engine by init(); every later engine call passes its nValue, so init() must
     * run before any other method here.
     */
    private LongInt mHandle = new LongInt();

    // synthStop();等待结束stop消息
    public static final int TTS_SATTE_STOP = 3;

    // 等待ttsd设置合成文本
    public static final int TTS_SATTE_SETTEXT = 5;

    // 正常合成结束
    public static final int TTS_SATTE_END = 6;

    // 合成已经把SETTEXT中的文本合成完，但是还有未回放完
    public static final int TTS_SATTE_TEXTEND = 7;
    
    public static final int TTS_SATTE_ENDOUTPUT = 8;

    private CallBackText mCallBackText = new CallBackText();

    private CallBackSynthesize mCallBackSynthesize = new CallBackSynthesize();

    /**
     * Mirrors the last synthesize, pause, resume or stop request; read through getState().
     */
    private int mTTSState = TTS_STATE_PLAYING;

    // 空闲状态
    public static final int TTS_STATE_IDLE = 0;

    // 开始回放
    public static final int TTS_STATE_PLAYING = 1;

    // 暂停回放
    public static final int TTS_STATE_PAUSE = 2;

    // 取数据，进行回放
    public static final int TTS_STATE_GETDATA = 4;

    /**
     * Registers both callbacks on the session, then starts synthesis on the calling thread.
     */
    @Override
    public void run() {
        L.l("=============run()===========");
        L.l("=============init();===========");
        TTSEngine.hwTTSSetInputTextCB(mHandle.nValue, mCallBackText);
        TTSEngine.hwTTSSetOutputVoiceCB(mHandle.nValue, mCallBackSynthesize);
        synthesize();
    }

    public int init() {
        // 加载普通话和英语语音库
        L.l("===========111==nError = TTSEngine.hwTTSInit===========");
        int nError = TTSEngine.hwTTSInit( "/mnt/sdcard/DocIn/lib/mandarin/xiaotian.dat",
                "/mnt/sdcard/DocIn/lib/english/Jack.dat", "", mHandle );
        L.l("===========222==nError = TTSEngine.hwTTSInit===========" + nError);
        return nError;
    }

    public int synthesize() {
        mCallBackText.setState(TTS_STATE_PLAYING);
        mCallBackSynthesize.setState(TTS_STATE_PLAYING);
        mTTSState = TTS_STATE_PLAYING;
        int nError = TTSEngine.hwTTSSynthesize(mHandle.nValue);
        return nError;
    }

    /**
     * Puts both callbacks into TTS_SATTE_STOP before asking the engine to stop, then resets
     * mTTSState to TTS_STATE_PLAYING; returns the engine's error code.
     */
    public int synthStop() {
        mCallBackText.setState(TTS_SATTE_STOP);
        mCallBackSynthesize.setState(TTS_SATTE_STOP);
        int nError = TTSEngine.hwTTSSynthStop(mHandle.nValue);
        mTTSState = TTS_STATE_PLAYING;

        return nError;
    }

    public int ttsEnd() {
        int nError = TTSEngine.hwTTSEnd(mHandle.nValue);
        return nError;
    }

    public int setParam(int nCode, int nParam) {
        int nError = TTSEngine.hwTTSSetParam(mHandle.nValue, nCode, nParam);
        return nError;
    }

    /**
     * Clears the input callback's previous content before storing the new text.
     */
    public void setText(String strContent) {
        mCallBackText.clearArrayContent();
        mCallBackText.setText(strContent);
    }

    /**
     * Pause and resume only change the callbacks' states and mTTSState; no engine call is made.
     */
    public void pause() {
        mCallBackText.setState(TTS_STATE_PAUSE);
        mCallBackSynthesize.setState(TTS_STATE_PAUSE);
        mTTSState = TTS_STATE_PAUSE;
    }
    
    public void resume() {
        mCallBackText.setState(TTS_STATE_PLAYING);
        mCallBackSynthesize.setState(TTS_STATE_PLAYING);
        mTTSState = TTS_STATE_PLAYING;
    }

    public int getState() {
        return mTTSState;
    }

    public void resetData() {
        mCallBackSynthesize.resetData();
    }

    public byte[] getData() {
        return mCallBackSynthesize.getData();
    }

    public int getOutputState() {
        return mCallBackSynthesize.getState();
    }

    public void setOutputState(int state) {
        mCallBackSynthesize.setState(state);
    }

    public int getInputState() {
        return mCallBackText.getState();
    }

    public void setInputState(int state) {
        mCallBackText.setState(state);
    }
}
