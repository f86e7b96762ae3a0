package com.pelvetor.bookreader.coretext;

/**
 * A hyperlink of an HTML page (an &lt;a href&gt;): HTMLPaser attaches it to the text inside the
 * element, which carries it on as a DocinHyperLink.
 */
public class DocinLink {

	public String href;
	public String name;

	public DocinLink(String href, String name) {
		this.href = href;
		this.name = name;
	}
}
