/*
 * Decides which folder entries appear in a listing. Directories pass unless they are named
 * lost+found. Files must be readable, not hidden, larger than 5 KB and end in a listed document
 * extension. One lazily created instance holds the extension list.
 */
package com.pelvetor.web.sdcard;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class DocinFileFilter implements FileFilter{

	private static DocinFileFilter Instance;
	public static final String[] canReadType = new String[] { "txt", "epub", "pdf", "ppt", "pptx", "doc", "docx", "xls", "xlsx", "umd" };
	ArrayList<String> canReadFileType;
	private DocinFileFilter() {
		if (canReadFileType == null) {
			canReadFileType = new ArrayList<String>();
			for (String type : canReadType) {
				canReadFileType.add(type);
			}
		}
	}

	public static DocinFileFilter Instance() {
		if (Instance == null) {
			Instance = new DocinFileFilter();
		}
		return Instance;
	}

	@Override
	public boolean accept(File pathname) {
		if (pathname.isDirectory() && "lost+found".equals(pathname.getName())) {
			return false;
		}
		if (pathname.getName().startsWith(".")) {// 排除隐藏文件
			return false;
		}
		if (!pathname.canRead()) {
			return false;
		}
		// 5 * 1024 is 5120 bytes, so a file of exactly 5120 bytes is rejected.
		if (pathname.isFile() && pathname.length() <= 5 * 1024) {// 排除过小的文件
			return false;
		}
		if (pathname.isFile()) {
			String fileName = pathname.getName();
			// Takes the text after the last dot and lowercases it. With no dot, lastIndexOf gives
			// -1 and the whole name is checked, so "README" is checked as "readme". A name ending
			// in a dot yields "".
			String extString = fileName.substring(Math.min(fileName.length(), fileName.lastIndexOf('.') + 1)).toLowerCase();
			return canReadFileType.contains(extString);
		}
		// Visible, readable directories other than lost+found are accepted whatever their name.
		return true;
	}
}
