// Replacement for the speakit TTS engine (com.speakit.tts.engine, a native engine not served by the registry): the engine asks it for the text to speak, as GBK bytes.
package com.speakit.tts.engine;

public interface ITTSInputTextProc {
    int callBackProc(ByteBuffer text, LongInt size);
}
