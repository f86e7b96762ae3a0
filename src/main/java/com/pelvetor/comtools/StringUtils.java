/*
 * Stateless string helpers: blank and empty checks, coloring a character range, a human-readable
 * file size, and stripping trailing punctuation.
 */
package com.pelvetor.comtools;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.text.DecimalFormat;

public class StringUtils
{

	public StringUtils()
	{
	}

	public static boolean isBlank(String inputString)
	{
		// Whitespace-only text counts as blank.
		return inputString == null || inputString.trim().length() == 0;
	}

	public static boolean isNullOrEmpty(String str)
	{
		// Unlike isBlank, "  " is not empty here.
		boolean result = false;
		if (str == null || str.length() == 0)
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Null or empty text gives "". A negative start is raised to 0 and an end past the length is
	 * cut to the length. Other ranges, such as start greater than end, reach setSpan unchanged.
	 * colorId is passed to ForegroundColorSpan as the color value itself.
	 */
	public static CharSequence highlightText(String target, int colorId, int start, int end){
        String highlightTxt = target;
        if(TextUtils.isEmpty(highlightTxt))
            return "";
        int willStart = 0;
        if(start < 0){
            willStart = 0;
        }else{
            willStart = start;
        }
        int willEnd;
        if(end > highlightTxt.length()){
            willEnd = highlightTxt.length();
        }else{
            willEnd = end;
        }
        SpannableString spannable = new SpannableString(highlightTxt);
        spannable.setSpan(new ForegroundColorSpan(colorId), willStart, willEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
	
	/**
	 * Integer division truncates before scaling: 5000 B gives 488/100.0 = "4.88KB". 1048576 B
	 * gives 1.0, shown as "1.0MB", or "1.00MB" when isShort applies #.00. 2^31 B gives "2.0GB".
	 */
	public static String formatFileSize(long fileSize, boolean isShort) {
		DecimalFormat df2 = new DecimalFormat("#.00");
    	DecimalFormat df1 = new DecimalFormat("#.0");
    	if (fileSize < 1024L) {
    		return "" + (fileSize + "B");
    	} else if (fileSize < 1024 * 10L) {
    		return "" + (fileSize * 100 / 1024 / 100.0f) + "KB";
    	} else if (fileSize < 1024 * 100L) {
    		return "" + (fileSize * 10 / 1024 / 10.0f) + "KB";
    	} else if (fileSize < 1024 * 1024L) {
    		return "" + (fileSize / 1024) + "KB";
    	} else if (fileSize < 1024 * 1024 * 10L) {
    		if(isShort) {
    			return df2.format(fileSize * 100 / 1024 / 1024 / 100.0f) + "MB";
    		} else {
    			return ""+(fileSize * 100 /1024/1024 / 100.0f) + "MB";
    		}
    	} else if (fileSize < 1024 * 1024 * 100L) {
    		if(isShort) {
    			return df1.format(fileSize * 10 / 1024 / 1024 / 10.0f) + "MB";
    		} else {
    			return ("" + (fileSize * 10 /1024/1024 / 10.0f) + "MB");
    		}
    	} else if (fileSize < 1024 * 1024 * 1024L) {
    		return "" + (fileSize / 1024 / 1024) + "MB";
    	} else {
    		return "" + (fileSize * 100 / 1024 / 1024 / 1024 / 100.0f) + "GB";
    	} 
    }
	
	/**
	 * Trailing characters are removed one at a time while any of them is in either set: "hi?!"
	 * becomes "hi". The full-width set also contains a space, so trailing spaces are removed too.
	 * An all-punctuation string becomes "", and null returns null.
	 */
	public static String stripTrailingPunctuation(String inputStr) {
		String newStr = inputStr;
		if (newStr != null) {
			String last = newStr.length() > 0 ? newStr.substring(newStr.length() - 1) : "";
			String chPunc = "\u3002\uff1f\uff01\uff0c\u3001\uff1a\u201c\u201d\u2018\u2019\uff1b\uff08\uff09-\u2014\u2014\u2026\u2026\u00b7\u300a \u300b\u3008 \u3009";
			String enPunc = ".?!,`:';()-_\\|\"";
			while(last.length() > 0 && (chPunc.indexOf(last) != -1 || enPunc.indexOf(last) != -1)){
				newStr = newStr.substring(0, newStr.length() - 1);
				last = newStr.length() > 0 ? newStr.substring(newStr.length() - 1) : "";
			}
			return newStr;
		} else {
			return null;
		}
	}
}
