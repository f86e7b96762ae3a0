/*
 * Shared static monitors that the text, synthesis and playback classes wait on and notify to hand
 * work between threads.
 */
package com.gardanex.hpad.ireader.tts;

public class LockTts
{
	public static Object lockSyn = new Object(); 
	public static Object LockInput = new Object();
	public static Object LockOutput = new Object();
	public static Object LockPlayer = new Object();
	public static Object LockDestory = new Object();
	public static Object LockTurnPage = new Object();
}
