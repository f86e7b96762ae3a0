/*
 * String helpers for blank and empty checks, removing trailing punctuation from titles, and
 * turning byte counts into short size labels.
 */
package app.util;

import java.text.DecimalFormat;

public class StringUtils2 {
	public static boolean isBlank(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		}
		return false;
	}
	public static String trimTrailingPunctuation(String title){
		String left = "";
		if(title==null){
			return null;
		}
		left = title.length()==0 ? "" : title.substring(title.length()-1);
		// Removes characters from the end while the last one is in either punctuation set; the
		// first set also holds spaces, so "Hello!? " becomes "Hello". An all-punctuation title
		// becomes "".
		while(title.length()>0&&("。？！，、：“”‘’；（）-——……·《 》〈 〉".indexOf(left)!=-1||".?!,`:';()-_\\|\"".indexOf(left)!=-1)){
			title = title.substring(0, title.length()-1);
			left = title.length()==0 ? "" : title.substring(title.length()-1);
		}
		return title;
	}
	
	public static boolean isEmpty(String str) {
		if(str == null || str.length() == 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Picks the unit by size and the decimals by range, using integer math before dividing by a
	 * float: 1536 gives 1536*100/1024 = 150, then 1.5, so "1.5KB".
	 */
	public static String formatFileSize(long size,boolean isDetail){
    	DecimalFormat df = new DecimalFormat("#.00");
    	DecimalFormat dfSmall = new DecimalFormat("#.0");
    	if(size<1024l){//byte
    		return String.valueOf(size+"B");
    	}
    	if(size<10240){//kb
    		return String.valueOf( size*100/1024/100f)+"KB";
    	}
    	if(size<102400){//kb
    		return String.valueOf( size*10/1024/10f)+"KB";
    	}
    	if(size<1048576l){//kb
    		return String.valueOf( size/1024)+"KB";
    	}
    	// 5242880 bytes gives 5.0, shown as "5.00MB" when isDetail is true and "5.0MB" otherwise.
    	if(size<10485760f){//mb
    		float value = size*100 /1024 / 1024 /100f;
    		return isDetail ? (df.format(value)+"MB") : (String.valueOf(value)+"MB");
    	}
    	if(size<104857600){//mb
    		float value = size*10 /1024 /1024/10f;
    		return isDetail ? (dfSmall.format(value)+"MB"):(String.valueOf(value)+"MB");
    	}
    	if(size<1073741824){//mb
    		return String.valueOf( size/1024/1024)+"MB";
    	}
    	// Sizes of 1 GB and above always use the two-decimal float form, so 2147483648 gives
    	// "2.0GB".
    	return String.valueOf( size*100/1024/1024/1024/100f)+"GB";
    }
}
