package com.gardanex.hpad.ireader.tts;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the native speech engine libhwTTS (JNI class
 * com.gardanex.hpad.ireader.tts.TTSEngine), which can't be had: a Robolectric shadow of
 * TTSEngine, registered in src/test/resources/robolectric.properties, so that its natives come
 * here and its static System.loadLibrary("hwTTS") and initIDs are skipped. It makes no sound: a
 * synthesis takes the text that the input callback hands it, reports one frame of silence per
 * character through the output callback and then the end of the text (flag 0), and takes the
 * next text when the output callback returns from that, as the engine does for each sentence,
 * until hwTTSSynthStop.
 */
@DoNotInstrument
@Implements(value = TTSEngine.class, isInAndroidSdk = false)
public class ShadowTTSEngine {

    static class Voice {
        ITTSInputTextProc input;
        ITTSOutputVoiceProc output;
        /** Each synthesis runs while this still holds the number it took; a stop moves it on. */
        volatile int run;
    }

    private static final Map<Long, Voice> VOICES = new HashMap<Long, Voice>();
    private static long nextHandle = 1;

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("hwTTS") and initIDs() are not run: this class answers the natives.
    }

    private static synchronized Voice voice(long handle) {
        return VOICES.get(handle);
    }

    @Implementation
    protected static int hwTTSInit(AssetManager assets, String voice, String alternateVoice, String path, LongInt handle) {
        synchronized (ShadowTTSEngine.class) {
            handle.nValue = nextHandle++;
            VOICES.put(handle.nValue, new Voice());
        }
        return TTSEngine.hwTTS_ERR_NONE;
    }

    @Implementation
    protected static int hwTTSSetParam(long handle, int param, long value) {
        return voice(handle) == null ? -1 : TTSEngine.hwTTS_ERR_NONE;
    }

    @Implementation
    protected static int hwTTSSetInputTextCB(long handle, ITTSInputTextProc callback) {
        Voice voice = voice(handle);
        if (voice == null) {
            return -1;
        }
        voice.input = callback;
        return TTSEngine.hwTTS_ERR_NONE;
    }

    @Implementation
    protected static int hwTTSSetOutputVoiceCB(long handle, ITTSOutputVoiceProc callback) {
        Voice voice = voice(handle);
        if (voice == null) {
            return -1;
        }
        voice.output = callback;
        return TTSEngine.hwTTS_ERR_NONE;
    }

    /** Runs on the caller's thread until hwTTSSynthStop or hwTTSEnd. */
    @Implementation
    protected static int hwTTSSynthesize(long handle) {
        Voice voice = voice(handle);
        if (voice == null || voice.input == null || voice.output == null) {
            return -1;
        }
        int mine;
        synchronized (voice) {
            mine = ++voice.run;
        }
        while (voice.run == mine) {
            ByteBuffer text = new ByteBuffer();
            LongInt size = new LongInt();
            voice.input.callBackProc(text, size);
            String s = "";
            try {
                s = text.arrBytes == null ? "" : new String(text.arrBytes, 0, (int) size.nValue, "GBK");
            } catch (Exception e) {
                // nothing to say
            }
            for (int i = 0; i < s.length() && voice.run == mine; i++) {
                ByteBuffer frame = new ByteBuffer();
                // 10 ms of 16 kHz 16-bit mono silence.
                frame.arrBytes = new byte[320];
                voice.output.callBackProc(0, frame, frame.arrBytes.length);
            }
            long began = System.currentTimeMillis();
            if (voice.run == mine) {
                voice.output.callBackProc(0, new ByteBuffer(), 0);
            }
            if (System.currentTimeMillis() - began < 5) {
                // The player dropped the end (stopped): wait a little before taking the text again.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return TTSEngine.hwTTS_ERR_NONE;
                }
            }
        }
        return TTSEngine.hwTTS_ERR_NONE;
    }

    @Implementation
    protected static int hwTTSSynthStop(long handle) {
        Voice voice = voice(handle);
        if (voice != null) {
            synchronized (voice) {
                voice.run++;
            }
        }
        return TTSEngine.hwTTS_ERR_NONE;
    }

    @Implementation
    protected static int hwTTSEnd(long handle) {
        hwTTSSynthStop(handle);
        synchronized (ShadowTTSEngine.class) {
            return VOICES.remove(handle) != null ? TTSEngine.hwTTS_ERR_NONE : -1;
        }
    }
}
