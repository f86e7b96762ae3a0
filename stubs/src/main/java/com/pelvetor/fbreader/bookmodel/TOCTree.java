package com.pelvetor.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class TOCTree implements Iterable<TOCTree> {
	private final String myText;
	private Reference myReference;
	private final List<TOCTree> mySubTrees = new ArrayList<TOCTree>();

	public TOCTree(String text) {
		myText = text;
	}

	public String getText() {
		return myText;
	}

	public Reference getReference() {
		return myReference;
	}

	/** The tree and all its entries, depth first. */
	public Iterator<TOCTree> iterator() {
		final List<TOCTree> all = new ArrayList<TOCTree>();
		collect(all);
		return all.iterator();
	}

	private void collect(List<TOCTree> all) {
		all.add(this);
		for (TOCTree tree : mySubTrees) {
			tree.collect(all);
		}
	}

	public static class Reference {
		public final int ParagraphIndex;

		public Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
	}
}
