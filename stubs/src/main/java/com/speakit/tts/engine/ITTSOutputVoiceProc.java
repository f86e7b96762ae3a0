// Replacement for the speakit TTS engine (com.speakit.tts.engine, a native engine not served by the registry): the engine hands it the voice as 16 kHz mono 16-bit PCM; a length of 0 ends the text.
package com.speakit.tts.engine;

public interface ITTSOutputVoiceProc {
    int callBackProc(long format, ByteBuffer voiceData, long length);
}
