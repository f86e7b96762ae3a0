/*
 * Mutable holder through which callbacks pass a byte array.
 */
package com.gardanex.hpad.ireader.tts;

public class ByteBuffer
{
	public byte[] arrBytes;
}
