/*
 * Replaces characters such as * | : \ < > / ? and the full-width colon, question mark and curly
 * quotes with "=", then trims, so "a:b" gives "a=b"; the input must not be null.
 */
package com.pelvetor.downloadn;

import java.util.regex.Pattern;

public class BookDownloadUtils {
	public static String formartUrl(String newName)
	{
		String regex = "[*|:\\\\<>/?*|：”“？]";
		Pattern p = Pattern.compile(regex);
		return p.matcher(newName).replaceAll("=").trim();
	}
}
