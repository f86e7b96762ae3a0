/*
 * Orders shelf files with sortId -1 first, then the rest by descending sortId, so 5 comes before
 * 3.
 */
package com.pelvetor.reader.shelves;

import java.util.Comparator;

public class ComparatorFiles implements Comparator{
	@Override
	public int compare(Object arg0, Object arg1) {
		ShelvesFileInfo file0 = (ShelvesFileInfo) arg0;
		ShelvesFileInfo file1 = (ShelvesFileInfo) arg1;
		if (file0.getSortId() == -1) {
			return file1.getSortId() == -1 ? 0 : -1;
		}else if (file1.getSortId() == -1) {
			return 1;
		}else {
			return (int) (- (file0.getSortId() - file1.getSortId()));
		}
	}
}
