package app.filter;

import android.text.TextUtils;

import com.pelvetor.docinchelper.DocinCHelper;

import java.util.ArrayList;
import java.util.Comparator;

public class PinyinComparator implements Comparator<String>{
	
	public DocinCHelper converter = new DocinCHelper();
	
	public static String[] PREFIXES = {"\u3000", "<", "《", "{",  "[", "｛"};
	
	public static ArrayList<String> prefixList = new ArrayList<String>();
	
	static {
		for(int i = 0; i < PREFIXES.length; i++){
			prefixList.add(PREFIXES[i]);
		}
	}
	
	// Skips leading space/bracket characters and returns the first remaining character used for sorting.
	public static String extractInitial(String input) {
		// String.trim only removes characters up to U+0020, so the ideographic space U+3000 is
		// skipped via the prefix list instead. Input must contain a non-blank character, or
		// charAt(0) throws.
		String ret = input.trim();
		String tmp = "" + ret.charAt(0);
		while (prefixList.contains(tmp)) {
			if (ret.length() > 1) {
				ret = ret.substring(1, ret.length());
				tmp = "" + ret.charAt(0);
			} else {
				break;
			}
		}
		// Input made only of prefixes, such as "《", becomes "123"; "《书》" yields "书".
		if (prefixList.contains(ret)) {
			ret = "123";
		} else {
			if (ret.length() > 1) {
				ret = "" + ret.charAt(0);
			}
		}
		return ret;
	}
	
	@Override
	public int compare(String lhs, String rhs) {
		
		String s1 = lhs;
		String s2 = rhs;
		
		// Null or empty names compare as "#".
		if(TextUtils.isEmpty(s1)) {
			s1 = "#";
		} 
		
		if(TextUtils.isEmpty(s2)) {
			s2 = "#";
		}
		
		return converter.convertToPinyin(extractInitial(s1)).toUpperCase()
				.compareTo(converter.convertToPinyin(extractInitial(s2)).toUpperCase());
	}
	

}
