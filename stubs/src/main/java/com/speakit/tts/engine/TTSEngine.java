// Replacement for the speakit TTS engine (com.speakit.tts.engine, a native engine not served by the registry).
// It keeps the engine's calling protocol and hands the speech itself on to Android's TextToSpeech:
// hwTTSSynthesize asks the input callback for a text, has TextToSpeech render it to a WAV file, and hands the
// samples, as 16 kHz mono 16-bit PCM, to the output callback, ending each text with a call of length 0;
// it goes on with the next text until hwTTSSynthStop or hwTTSEnd.
package com.speakit.tts.engine;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import util.AppContext;

public class TTSEngine {
    private static final int RATE = 16000;
    private static final int CHUNK = RATE / 5 * 2;
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Engine> ENGINES = new ConcurrentHashMap<Long, Engine>();

    private static final class Engine {
        TextToSpeech tts;
        final CountDownLatch ready = new CountDownLatch(1);
        volatile boolean ok;
        volatile boolean stopped;
        ITTSInputTextProc input;
        ITTSOutputVoiceProc output;
        float pitch = 1f;
        float rate = 1f;
    }

    public static int hwTTSInit(AssetManager assets, String voicePath, String englishPath, String extra, LongInt handle) {
        final Engine engine = new Engine();
        engine.tts = new TextToSpeech(AppContext.getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                engine.ok = status == TextToSpeech.SUCCESS;
                engine.ready.countDown();
            }
        });
        long id = NEXT.getAndIncrement();
        ENGINES.put(id, engine);
        handle.nValue = id;
        return 0;
    }

    /** 1: pitch, 2 and 3: speed, each 0..100 with 50 as normal. */
    public static int hwTTSSetParam(long handle, int param, long value) {
        Engine engine = ENGINES.get(handle);
        if (engine == null) {
            return -1;
        }
        float factor = Math.max(0.25f, value / 50f);
        if (param == 1) {
            engine.pitch = factor;
        } else if (param == 2 || param == 3) {
            engine.rate = factor;
        }
        return 0;
    }

    public static int hwTTSSetInputTextCB(long handle, ITTSInputTextProc input) {
        Engine engine = ENGINES.get(handle);
        if (engine == null) {
            return -1;
        }
        engine.input = input;
        return 0;
    }

    public static int hwTTSSetOutputVoiceCB(long handle, ITTSOutputVoiceProc output) {
        Engine engine = ENGINES.get(handle);
        if (engine == null) {
            return -1;
        }
        engine.output = output;
        return 0;
    }

    public static int hwTTSSynthStop(long handle) {
        Engine engine = ENGINES.get(handle);
        if (engine != null) {
            engine.stopped = true;
            if (engine.tts != null) {
                engine.tts.stop();
            }
        }
        return 0;
    }

    public static int hwTTSEnd(long handle) {
        Engine engine = ENGINES.remove(handle);
        if (engine != null) {
            engine.stopped = true;
            engine.tts.shutdown();
        }
        return 0;
    }

    /** Runs on the caller's thread until the engine is stopped or ended. */
    public static int hwTTSSynthesize(long handle) {
        Engine engine = ENGINES.get(handle);
        if (engine == null || engine.input == null || engine.output == null) {
            return -1;
        }
        engine.stopped = false;
        try {
            if (!engine.ready.await(10, TimeUnit.SECONDS) || !engine.ok) {
                return -2;
            }
            while (!engine.stopped && ENGINES.containsKey(handle)) {
                ByteBuffer text = new ByteBuffer();
                LongInt size = new LongInt();
                engine.input.callBackProc(text, size);
                String s = text.arrBytes == null ? "" : new String(text.arrBytes, 0, (int) size.nValue, "GBK");
                byte[] pcm = s.trim().length() == 0 ? new byte[0] : render(engine, s);
                for (int off = 0; off < pcm.length && !engine.stopped; off += CHUNK) {
                    ByteBuffer voice = new ByteBuffer();
                    voice.arrBytes = java.util.Arrays.copyOfRange(pcm, off, Math.min(pcm.length, off + CHUNK));
                    engine.output.callBackProc(0, voice, voice.arrBytes.length);
                }
                if (engine.stopped) {
                    break;
                }
                // the end of this text: the callback returns once it has a next text for us
                engine.output.callBackProc(0, new ByteBuffer(), 0);
            }
            return 0;
        } catch (Exception e) {
            return -3;
        }
    }

    private static byte[] render(Engine engine, String text) throws Exception {
        File wav = File.createTempFile("tts", ".wav", AppContext.getContext().getCacheDir());
        try {
            final CountDownLatch done = new CountDownLatch(1);
            engine.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String id) {}

                @Override
                public void onDone(String id) {
                    done.countDown();
                }

                @Override
                public void onError(String id) {
                    done.countDown();
                }
            });
            engine.tts.setPitch(engine.pitch);
            engine.tts.setSpeechRate(engine.rate);
            if (engine.tts.synthesizeToFile(text, new Bundle(), wav, "speakit") != TextToSpeech.SUCCESS) {
                return new byte[0];
            }
            done.await(60, TimeUnit.SECONDS);
            return toPcm16k(wav);
        } finally {
            wav.delete();
        }
    }

    /** Reads a 16-bit PCM WAV file and gives its samples as 16 kHz mono. */
    static byte[] toPcm16k(File wav) throws Exception {
        RandomAccessFile f = new RandomAccessFile(wav, "r");
        try {
            if (f.length() < 12) {
                return new byte[0];
            }
            f.seek(12);
            int channels = 1, rate = RATE;
            byte[] data = new byte[0];
            byte[] id = new byte[4];
            while (f.getFilePointer() + 8 <= f.length()) {
                f.readFully(id);
                int len = Integer.reverseBytes(f.readInt());
                long next = f.getFilePointer() + len + (len & 1);
                String name = new String(id, "US-ASCII");
                if (name.equals("fmt ")) {
                    f.skipBytes(2);
                    channels = Short.reverseBytes(f.readShort());
                    rate = Integer.reverseBytes(f.readInt());
                } else if (name.equals("data")) {
                    data = new byte[(int) Math.min(len, f.length() - f.getFilePointer())];
                    f.readFully(data);
                }
                f.seek(next);
            }
            int frames = data.length / (2 * channels);
            int outFrames = (int) ((long) frames * RATE / rate);
            byte[] out = new byte[outFrames * 2];
            for (int i = 0; i < outFrames; i++) {
                int src = (int) ((long) i * rate / RATE) * 2 * channels;
                out[2 * i] = data[src];
                out[2 * i + 1] = data[src + 1];
            }
            return out;
        } finally {
            f.close();
        }
    }
}
