/*
 * Holds one table-of-contents entry from the EPUB navigation data: its source path, nesting level,
 * validity flag, and parent and child links, each with plain accessors. DocinEpubBook fills the
 * source, level and validity when it opens the book.
 */
package com.pelvetor.bookreader.book.epub;

import com.pelvetor.bookreader.book.NavPoint;

import java.util.ArrayList;

public class EpubNavPoint extends NavPoint {
	public String navSrc;
	public int level;
	public EpubNavPoint parent;
	public ArrayList<EpubNavPoint> children = new ArrayList<EpubNavPoint>();
	public boolean isValid;
	
	public boolean isValid() {
		return isValid;
	}
	
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public String getNavSrc() {
		return navSrc;
	}

	public void setNavSrc(String navSrc) {
		this.navSrc = navSrc;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public EpubNavPoint getParent() {
		return parent;
	}

	public void setParent(EpubNavPoint parent) {
		this.parent = parent;
	}

	public ArrayList<EpubNavPoint> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<EpubNavPoint> children) {
		this.children = children;
	}

	@Override
	public String toString() {
		// Gives a labelled summary of the title, source, level and number of children.
		return "标题: " + navTitle + ", 地址:" + navSrc + ", 层级:" + level + ", 包含子集个数:" + children.size();
	}
}
