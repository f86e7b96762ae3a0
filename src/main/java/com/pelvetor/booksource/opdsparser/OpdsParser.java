/*
 * Reads an OPDS Atom feed from a stream with SAX and builds an OpdsPage of OpdsBean entries. parse
 * records the feed URL in baseUrl, and the handler creates the page at document start. It fills
 * the current entry from element text and link attributes, adding the entry when its element
 * closes. Relative hrefs are joined to baseUrl by resolveUrl. The rel and format lists are static
 * and shared by all instances.
 */
package com.pelvetor.booksource.opdsparser;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class OpdsParser {

	private OpdsPage page;
	private String baseUrl = "";

	public static ArrayList<String> buyRels = null;
	public static ArrayList<String> thumbnailRels = null;
	public static ArrayList<String> coverRels = null;
	public static ArrayList<String> formatTypes = null;
	/**
	 * Parallel to formatTypes: the extension at index i belongs to the MIME fragment at index i.
	 */
	private static ArrayList<String> formatExtensions = null;

	public class OpdsParseException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	public OpdsParser() {
		// The lists are built only while thumbnailRels is still null, so only the first
		// constructor call fills them.
		if (thumbnailRels == null) {
			thumbnailRels = new ArrayList<String>();
			thumbnailRels.add("http://opds-spec.org/image/thumbnail");
			thumbnailRels.add("http://opds-spec.org/thumbnail");
			thumbnailRels.add("x-stanza-cover-image-thumbnail");

			coverRels = new ArrayList<String>();
			coverRels.add("http://opds-spec.org/cover");
			coverRels.add("http://opds-spec.org/image");
			coverRels.add("x-stanza-cover-image");

			buyRels = new ArrayList<String>();
			buyRels.add("http://opds-spec.org/acquisition/buy");

			formatTypes = new ArrayList<String>();
			formatExtensions = new ArrayList<String>();

			formatTypes.add("epub+zip");
			formatExtensions.add("epub");

			formatTypes.add("epub");
			formatExtensions.add("epub");

			formatTypes.add("txt");
			formatExtensions.add("txt");

			formatTypes.add("doc");
			formatExtensions.add("doc");

			formatTypes.add("pdf");
			formatExtensions.add("pdf");
		}
	}

	public OpdsPage parse(InputStream inputStream, String url) throws OpdsParseException, ParserConfigurationException, SAXException {
		baseUrl = url;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX supply localName, which the handler matches element names
		// against.
		factory.setNamespaceAware(true);
		SAXParser saxParser = factory.newSAXParser();
		XMLReader reader = saxParser.getXMLReader();
		// feeds come from third-party servers, so external entities are not resolved
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support these features
		}

		reader.setContentHandler(new OpdsSaxHandler());
		
		// Any failure while reading, including I/O errors, is printed and turned into an
		// OpdsParseException that carries no cause.
		try {
			reader.parse(new InputSource(inputStream));
		}catch (Exception e) {
			e.printStackTrace();
			throw new OpdsParseException();
		}
		return page;
	}

	private class OpdsSaxHandler extends DefaultHandler {
		/**
		 * Starts as a placeholder, so feed-level title, id and links seen before the first entry
		 * land in a bean never added to the page.
		 */
		private OpdsBean currentEntry = new OpdsBean();
		/**
		 * Local name of the latest opened element, reset to null on every close, so text after a
		 * child element ends is ignored.
		 */
		private String currentTag;
		private StringBuilder textBuffer = new StringBuilder();

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			page = new OpdsPage();
			page.setUrl(baseUrl);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			currentTag = localName;
			textBuffer.setLength(0);
			if ("entry".equals(currentTag)) {
				currentEntry = new OpdsBean();
			} else if ("link".equals(currentTag)) {
				// rel is tested against thumbnail, cover and buy lists before type, so a link is
				// used by the first branch it matches.
				if (attributes.getValue("rel") != null && thumbnailRels.contains(attributes.getValue("rel"))) {
					currentEntry.setThumbnail(resolveUrl(attributes.getValue("href")));
				} else if (attributes.getValue("rel") != null && coverRels.contains(attributes.getValue("rel"))) {
					currentEntry.setCover(resolveUrl(attributes.getValue("href")));
				} else if (attributes.getValue("rel") != null && buyRels.contains(attributes.getValue("rel"))) {
					currentEntry.setNeedBuy(resolveUrl(attributes.getValue("href")));
				} else if (attributes.getValue("type") != null && ("application/atom+xml".contains(attributes.getValue("type")) || attributes.getValue("type").contains("application/atom+xml"))) {
					currentEntry.setXmlHref(resolveUrl(attributes.getValue("href")));
					if (attributes.getValue("rel") != null && attributes.getValue("rel").equals("next")) {
						page.setNextUrl(resolveUrl(attributes.getValue("href")));
					}
					if (attributes.getValue("rel") != null && attributes.getValue("rel").equals("search")) {
						page.setSearchUrl(resolveUrl(attributes.getValue("href")));
					}
					if (attributes.getValue("title") != null && attributes.getValue("rel") != null && attributes.getValue("href") != null) {
						currentEntry.putAbout(attributes.getValue("title"), resolveUrl(attributes.getValue("href")));
					}
				} else if (attributes.getValue("type") != null && attributes.getValue("type").startsWith("application/") && !"epub".equals(currentEntry.getMiniType())) {
					for (int i = 0; i < formatTypes.size(); i++) {
						if (attributes.getValue("type").contains(formatTypes.get(i))) {
							currentEntry.setFileHref(resolveUrl(attributes.getValue("href")));
							currentEntry.setMiniType(formatExtensions.get(i));
							return;
						}
					}
				}
			} else if ("category".equals(localName)) {
				currentEntry.addCategory(attributes.getValue("term"));
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// Each call passes all text buffered since the element opened, and the setters append
			// it to what the entry holds.
			textBuffer.append(ch, start, length);
			String text = textBuffer.toString();
			if ("title".equals(currentTag)) {
				currentEntry.setTitle(text);
			} else if ("name".equals(currentTag)) {
				currentEntry.setAuthor(text);
			} else if ("summary".equals(currentTag)) {
				currentEntry.setSummary(text);
			} else if ("content".equals(currentTag)) {
				currentEntry.setContent(text);
			} else if ("id".equals(currentTag)) {
				currentEntry.setId(text);
			} 
			
			if("div".equals(currentTag)){
				currentEntry.setTitle(text);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			currentTag = null;
			if ("entry".equals(localName)) {
				page.getEntries().add(currentEntry);
			}
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
	}

	public String resolveUrl(String url) {
		if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
			String preUrl = "";
			if (url.startsWith("/")) {
				int from = baseUrl.startsWith("https://") ? 8 : 7;
				if (baseUrl.indexOf('/', from) > 0) {
					preUrl = baseUrl.substring(0, baseUrl.indexOf('/', from));
				}
			} else {
				int lastIndex = baseUrl.lastIndexOf('/');
				if (lastIndex > 7) {
					preUrl = baseUrl.substring(0, lastIndex);
				} else {
					preUrl = baseUrl + "/";
				}
				if (!preUrl.endsWith("/")) {
					preUrl += "/";
				}
			}
			url = preUrl + url;
		}
		return url;
	}

}
