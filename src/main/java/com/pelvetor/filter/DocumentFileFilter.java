/*
 * Filters file listings down to readable documents and the directories that can hold them. Names
 * starting with a dot and directories named lost+found are refused. Files must be over 5 KB and
 * end in a listed extension, compared in lower case. One shared instance holds the extension list.
 */
package com.pelvetor.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class DocumentFileFilter implements FileFilter{
	
	public static final String[] SUPPORTED_EXTENSIONS = new String[]{"txt", "epub", "pdf", "ppt", "pptx","doc","docx","xls","xlsx","umd","mobi"};
	ArrayList<String> extensions;

	private DocumentFileFilter(){
		String[] S = SUPPORTED_EXTENSIONS;
		if(extensions == null){
			extensions = new ArrayList<String>();
			for(String s : S){
				extensions.add(s);
			}
		}
	}

	private static DocumentFileFilter instance;

	public static DocumentFileFilter getInstance(){
		if(instance == null){
			instance = new DocumentFileFilter();
		}
		return instance;
	}

	@Override
	public boolean accept(File pathname) {
		if (pathname.isDirectory() && "lost+found".equals(pathname.getName())) {
			return false;
		}
	        // Ignore file names that startwith "."
	    if (!pathname.getName().startsWith(".") && pathname.canRead() && !(pathname.isFile() && pathname.length() <= 5*1024)) {
	       if (pathname.isFile()) {
	        String fileName = pathname.getName();
	        // With no dot, lastIndexOf gives -1, so +1 gives 0 and the whole name is compared;
	        // "Report.PDF" gives index 7 and "pdf".
	        String s = fileName.substring( Math.min(fileName.length(), fileName.lastIndexOf('.')+1)).toLowerCase();
	        return extensions.contains(s);
	       } else {
	        return true;
	       }
	    } else {
	       return false;
	    }
	}


}
