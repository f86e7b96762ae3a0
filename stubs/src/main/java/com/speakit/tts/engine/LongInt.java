// Replacement for the speakit TTS engine (com.speakit.tts.engine, a native engine not served by the registry): an out-parameter; hwTTSInit puts the engine handle in it.
package com.speakit.tts.engine;

public class LongInt {
    public long nValue;
}
