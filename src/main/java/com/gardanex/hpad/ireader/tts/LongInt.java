/*
 * Mutable long holder used as an out-parameter, for a handle or a size.
 */
package com.gardanex.hpad.ireader.tts;

public class LongInt
{
	public long nValue;
}
