/*
 * Accepts directories that are not hidden, and files whose extension matches one of the listed
 * document and text types regardless of case.
 */
package com.pelvetor.reader;

import java.io.File;
import java.io.FileFilter;

public class MyFileFilter implements FileFilter{

	private String[] filePostfixs = null;
	public boolean accept(File pathname) {
		boolean isDesirableFile = false;
		if(pathname.isDirectory()){
			if(!pathname.isHidden())
				return true;
			else 
				return false;
		}else{
			if(pathname != null){
				String fileName = pathname.getName();
				if(fileName.startsWith(".")) return false;
				if(fileName.contains(".")){
					// 46 is the character '.', so "notes.backup.TXT" gives ".TXT", which matches
					// ".txt". Names without a dot, and names starting with a dot, are rejected.
					String temp = fileName.substring(fileName.lastIndexOf(46), fileName.length());//取扩展名（如：.txt）
					filePostfixs = new String[]{".txt", ".ini", ".lrc", ".xml", ".log", ".epub", ".pdf", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx"};
					for(int id = 0; id < filePostfixs.length; id++){
						if(temp.equalsIgnoreCase(filePostfixs[id])){
							isDesirableFile = true;
							break;
						}
					}
				}
			}
		}
		return isDesirableFile;
	}
}
