/*
 * Factory subclass whose createHTMLElement wraps the node in an ImageElement.
 */
package com.pelvetor.bookreader.coretext;

import org.w3c.dom.Node;

class ImageElementFactory extends HTMLElementFactory {

	@Override
	public HTMLElement createHTMLElement(Node node) {
		return new ImageElement(node);
	}
}
