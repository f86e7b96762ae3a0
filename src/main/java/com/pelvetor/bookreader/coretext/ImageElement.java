/*
 * Layout element for an img or SVG image node: it keeps the picture's URL, resolves that URL
 * against the chapter path, and hands layout a BaseImage that takes one position.
 */
package com.pelvetor.bookreader.coretext;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ImageElement extends HTMLElement {

		public ImageElement(Node node) {
			super(node);
			Element imgElement = (Element) node;
			String imgStr="";
			if (node.getNodeName().equals("img")) {			
				imgStr = imgElement.getAttribute("src");
			} else if (node.getNodeName().equals("image")) {
				// SVG image elements give their source in xlink:href; any other tag leaves the URL
				// empty.
				imgStr = imgElement.getAttribute("xlink:href");
			}
			mImgUrl = imgStr;
		}

		@Override
		public void setBasePathString(String basePathString) {
			this.basePathString = basePathString;
			URI url2;
			try {
				url2 = new URI(basePathString);
				URI absUrl = url2.resolve(mImgUrl);
				mImgUrl = absUrl.toString();

			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		@Override
		public BaseString getBaseString() {
			BaseImage reBaseString = new BaseImage();
			reBaseString.mConfig = mConfig;
			reBaseString.cEpubLib = cEpubLib;
			if (css != null) {
				reBaseString.setCssData(css);
			}
			reBaseString.mImgUrl = mImgUrl;
			String string = "";
			if (node.getNodeName().equals("br")) {
				string = "/r/n";
			} else if (node.getNodeValue() == null) {
				string = "\u200b";
			} else {
				string = node.getNodeValue().trim();
			}

			reBaseString.setString(string);

			return reBaseString;

		}

		public String mImgUrl;

		@Override
		public int length() {
			return 1;
		}

		@Override
		public String toString() {
			String reString = "img";
			reString += "[name]" + node.getNodeName() + "[mImgUrl]" + mImgUrl
					+ "[map]";
			return reString;
		}
}
