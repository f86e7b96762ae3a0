/*
 * Accepts readable directories, except lost+found, and readable files over sizeLimit bytes whose
 * lowercased extension is in a copied list; names starting with a dot are rejected and logged.
 */
package app.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import util.Logger2;

public class ExtensionFileFilter implements FileFilter {

	public ArrayList<String> extensions;
	public int sizeLimit = 2 * 1024; 

	public ExtensionFileFilter(ArrayList<String> exts) {
		extensions = new ArrayList<String>();
		for (String ext : exts) {
			extensions.add(ext);
		}
	}

	@Override
	public boolean accept(File pathname) {

		if(pathname.isDirectory() && "lost+found".equals(pathname.getName())) return false;
		
		if (pathname.getName().startsWith(".") || !pathname.canRead()) {
			Logger2.e("pathname : " + pathname.getAbsolutePath());
			return false;
		}
		
		if(pathname.isFile() && pathname.length() <= sizeLimit){
			return false;
		}
		
		if (pathname.isFile()) {
			String name = pathname.getName();
			// For "Book.TXT" the last dot is at 4, giving "txt"; with no dot, -1 + 1 is 0 and the
			// whole lowercased name is used.
			String ext = name.substring(Math.min(name.length(), name.lastIndexOf('.') + 1)).toLowerCase();
			return extensions.contains(ext);
		} else {
			return true;
		}
	}
}
