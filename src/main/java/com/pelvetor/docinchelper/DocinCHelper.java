package com.pelvetor.docinchelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese-to-pinyin conversion for sorting and grouping names, handed on to pinyin4j. Characters
 * that are not Chinese are kept as they are.
 */
public class DocinCHelper {

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public DocinCHelper() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/** The text with each Chinese character replaced by its (first) pinyin reading. */
	public String convertToPinyin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The index letter of a name: the first letter of its pinyin, or "#" when it starts with no letter. */
	public String pinyinIndex(String name) {
		String pinyin = convertToPinyin(name == null ? "" : name.trim());
		if (pinyin.length() > 0 && Character.isLetter(pinyin.charAt(0)) && pinyin.charAt(0) < 128) {
			return pinyin.substring(0, 1);
		}
		return "#";
	}
}
