package com.gardanex.hpad.ireader.tts;

public class TTSEngine {
	static {
		System.loadLibrary("hwTTS");

		initIDs();
	}

	public static final native float hwTTSGetLibVersion();

	public static final native int hwTTSInit(String voice, String alternateVoice, String path,
			LongInt handle);

	/** The same initialisation with the voice data read through the app's assets. */
	public static final native int hwTTSInit(android.content.res.AssetManager assets, String voice,
			String alternateVoice, String path, LongInt handle);

	public static final native int hwTTSEnd(long handle);

	public static final native int hwTTSSynthesize(long handle);

	public static final native int hwTTSSynthStop(long handle);

	public static final native int hwTTSSetInputTextCB(long handle, ITTSInputTextProc callback);

	public static final native int hwTTSSetOutputVoiceCB(long handle, ITTSOutputVoiceProc callback);

	public static final native int hwTTSSetParam(long handle, int param, long value);

	public static native void sttsPlay(int paramInt, byte[] paramArrayOfByte);

	private static native void initIDs();

	/**
	 * Parameter ids passed as param to hwTTSSetParam. The value to set goes in value.
	 */
	public static final int PARAM_READ_TONE = 1;
	public static final int PARAM_READ_SPEED = 2;
	public static final int PARAM_READ_VOICE = 3;
	public static final int PARAM_CUT_BY_BACKSPACE = 4;
	public static final int hwTTS_ERR_NONE = 0;
}
