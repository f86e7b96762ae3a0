package com.zenvivel.bookreader.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the image a cover page (an XHTML file named by the OPF instead of an image) shows: the
 * src of its first &lt;img&gt;, or the xlink:href / href of its first SVG &lt;image&gt;; "" when
 * it shows none. A regular expression is used because such pages are often not well-formed XML.
 */
public class SpecialCoverDecoder {

	private static final Pattern IMAGE = Pattern.compile(
			"<(?:\\w+:)?(?:img|image)\\b[^>]*?\\s(?:src|xlink:href|href)\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);

	public String getCover(InputStream page) {
		if (page == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = page.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			Matcher m = IMAGE.matcher(out.toString("UTF-8"));
			return m.find() ? m.group(1) : "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
