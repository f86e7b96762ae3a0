/*
 * Callback contract that supplies text bytes and their length through out-parameters.
 */
package com.gardanex.hpad.ireader.tts;

public interface ITTSInputTextProc
{
	int callBackProc(ByteBuffer text,
                         LongInt piSize);
}
