/*
 * Mutable record of an audio file name, a target and a file count.
 */
package com.pelvetor.util;

public class SoundLib {

	
	public	String fileName;
	public	int		count = 2; //音频文件个数，默认为2
	public	String target;
}
