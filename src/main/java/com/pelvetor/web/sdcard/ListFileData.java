/*
 * Holds one row of a file list and orders rows with folders before files, then by name.
 */
package com.pelvetor.web.sdcard;

public class ListFileData implements Comparable<ListFileData> {
	public String AbsPath;
	public String fileName;
	public String fileLengh;
	public boolean isSelection;
	public boolean isFolder;// 是否文件夹
	public boolean isEmptyObject;
	public String ext;

	public ListFileData() {

	}

	public ListFileData(String absPath, String fileName, boolean isSelection, boolean isFolder, String fileLengh) {
		super();
		this.AbsPath = absPath;
		this.fileName = fileName;
		this.isSelection = isSelection;
		this.isFolder = isFolder;
		this.fileLengh = fileLengh;
	}

	@Override
	public int compareTo(ListFileData another) {
		if (this.isFolder == another.isFolder) {
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". A null fileName
			// on either side throws.
			return this.fileName.compareTo(another.fileName);
		} else if (this.isFolder) {
			return -1;
		} else {
			return 1;
		}
	}
}
