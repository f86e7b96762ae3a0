/*
 * Callback contract that receives synthesized voice data with its format and size.
 */
package com.gardanex.hpad.ireader.tts;

public interface ITTSOutputVoiceProc
{
	int callBackProc(long		outputFormat,
			         ByteBuffer	piVoiceData,
			         long		iVoiceSize);
}
