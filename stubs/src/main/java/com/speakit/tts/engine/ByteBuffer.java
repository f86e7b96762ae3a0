// Replacement for the speakit TTS engine (com.speakit.tts.engine, a native engine not served by the registry): a byte array handed back and forth by reference.
package com.speakit.tts.engine;

public class ByteBuffer {
    public byte[] arrBytes;
}
