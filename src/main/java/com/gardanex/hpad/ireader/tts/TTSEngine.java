package com.gardanex.hpad.ireader.tts;

public class TTSEngine {
	static {
		System.loadLibrary("hwTTS");

		initIDs();
	}

	public static final native float hwTTSGetLibVersion();

	public static final native int hwTTSInit(String paramString1, String paramString2, String paramString3,
			LongInt paramLong);

	/** The same initialisation with the voice data read through the app's assets. */
	public static final native int hwTTSInit(android.content.res.AssetManager assets, String paramString1,
			String paramString2, String paramString3, LongInt paramLong);

	public static final native int hwTTSEnd(long paramLong);

	public static final native int hwTTSSynthesize(long paramLong);

	public static final native int hwTTSSynthStop(long paramLong);

	public static final native int hwTTSSetInputTextCB(long paramLong, ITTSInputTextProc paramITTSInputTextProc);

	public static final native int hwTTSSetOutputVoiceCB(long paramLong, ITTSOutputVoiceProc paramITTSOutputVoiceProc);

	public static final native int hwTTSSetParam(long paramLong1, int paramInt, long paramLong2);

	public static native void sttsPlay(int paramInt, byte[] paramArrayOfByte);

	private static native void initIDs();

	/**
	 * Parameter ids passed as paramInt to hwTTSSetParam. The value to set goes in paramLong2.
	 */
	public static final int PARAM_READ_TONE = 1;
	public static final int PARAM_READ_SPEED = 2;
	public static final int PARAM_READ_VOICE = 3;
	public static final int PARAM_CUT_BY_BACKSPACE = 4;
	public static final int hwTTS_ERR_NONE = 0;
}
