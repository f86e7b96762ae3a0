/*
 * HTMLElement subtype for text content that adds nothing beyond the base constructor.
 */
package com.pelvetor.bookreader.coretext;

import org.w3c.dom.Node;

class TextElement extends HTMLElement {
		public TextElement(Node node) {
			super(node);

		}

}
