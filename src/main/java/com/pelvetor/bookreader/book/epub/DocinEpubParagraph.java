/*
 * Adds an EPUB-specific copy operation to DocinParagraph.
 */
package com.pelvetor.bookreader.book.epub;

import com.pelvetor.bookreader.coretext.DocinParagraph;
import com.pelvetor.bookreader.coretext.HTMLElement;

import java.util.ArrayList;

public class DocinEpubParagraph extends DocinParagraph {
	/**
	 * The element list is new but holds the same HTMLElement objects, while the page and string
	 * ranges are cloned. Only paraIndex, the elements and these two ranges are copied.
	 */
	public DocinEpubParagraph clone(){
		DocinEpubParagraph newDocinParagraph = new DocinEpubParagraph();
		newDocinParagraph.paraIndex = paraIndex;
		ArrayList<HTMLElement> htmlElements2 = new ArrayList<HTMLElement>();
		for (HTMLElement htmlElement : htmlElements) {
			htmlElements2.add(htmlElement);
		}
		newDocinParagraph.htmlElements = htmlElements2;
		newDocinParagraph.mDocinPageRange = mDocinPageRange.clone();
		newDocinParagraph.mStringRange = mStringRange.clone();
		return newDocinParagraph;
	}

}
