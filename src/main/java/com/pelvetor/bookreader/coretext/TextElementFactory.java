/*
 * Factory subclass whose createHTMLElement wraps any node in a TextElement.
 */
package com.pelvetor.bookreader.coretext;

import org.w3c.dom.Node;

class TextElementFactory extends HTMLElementFactory {

	@Override
	public HTMLElement createHTMLElement(Node node) {
		return new TextElement(node);
	}
}
