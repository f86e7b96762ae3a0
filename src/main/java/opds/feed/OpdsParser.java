/*
 * Turns an OPDS Atom feed stream into a Feed using a namespace-aware SAX parser. parse stores the
 * request URL as baseUrl, which resolveUrl uses to make relative hrefs absolute. The inner
 * FeedHandler then creates the Feed at document start and opens a FeedEntry at each entry start
 * tag. It routes text and link attributes into that entry and adds it to the feed at the entry end
 * tag. The result is kept in the feed field.
 */
package opds.feed;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class OpdsParser {

	public class FeedParseException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	public class FeedHandler extends DefaultHandler {
		/**
		 * Local name of the last opened element. It is not cleared at end tags, so whitespace
		 * after a closing tag still goes to that tag's field, where the trimming getters remove
		 * it.
		 */
		public String currentTag;
		/**
		 * Starts as a throwaway entry that catches the feed's own title, id and links before the
		 * first entry starts; it is never added to the feed.
		 */
		public FeedEntry currentEntry = new FeedEntry();

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			String str = new String(ch, start, length);
			if ("title".equals(currentTag)) {
				currentEntry.appendTitle(str);
			} else if ("name".equals(currentTag)) {
				currentEntry.appendAuthor(str);
			} else if ("summary".equals(currentTag)) {
				currentEntry.appendSummary(str);
			} else if ("content".equals(currentTag)) {
				currentEntry.appendContent(str);
			} else if ("id".equals(currentTag)) {
				currentEntry.appendEntryId(str);
			}
			if (currentTag.equals("div")) {
				currentEntry.appendTitle(str);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// An entry joins the feed only at its closing tag, once its text and links have been
			// collected.
			if ("entry".equals(localName)) {
				feed.getEntries().add(currentEntry);
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// A new Feed for each document keeps entries from earlier parses out of it; it takes
			// baseUrl, which parse sets beforehand.
			feed = new Feed();
			feed.setUrl(baseUrl);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			currentTag = localName;
			if ("entry".equals(localName)) {
				currentEntry = new FeedEntry();
			} else if ("link".equals(currentTag)) {
				if (attributes.getValue("rel") != null && thumbnailRels.contains(attributes.getValue("rel"))) {
					currentEntry.setThumbnail(resolveUrl(attributes.getValue("href")));
				} else if (attributes.getValue("rel") != null && coverRels.contains(attributes.getValue("rel"))) {
					currentEntry.setCoverVertical(resolveUrl(attributes.getValue("href")));
				} else if (attributes.getValue("rel") != null && buyRels.contains(attributes.getValue("rel"))) {
					currentEntry.setNeedBuy(resolveUrl(attributes.getValue("href")));
				} else if (attributes.getValue("type") != null && ("application/atom+xml".contains(attributes.getValue("type")) || attributes.getValue("type").contains("application/atom+xml"))) {
					currentEntry.setXmlHref(resolveUrl(attributes.getValue("href")));
					// Next and search links set the Feed's URLs wherever they appear, and a later
					// one overwrites an earlier one.
					if (attributes.getValue("rel") != null && attributes.getValue("rel").equals("next")) {
						feed.setNextUrl(resolveUrl(attributes.getValue("href")));
					}
					if (attributes.getValue("rel") != null && attributes.getValue("rel").equals("search")) {
						feed.setSearchUrl(resolveUrl(attributes.getValue("href")));
					}
					if (attributes.getValue("title") != null && attributes.getValue("rel") != null && attributes.getValue("href") != null) {
						currentEntry.addAbout(attributes.getValue("title"), resolveUrl(attributes.getValue("href")));
					}
				} else if (attributes.getValue("type") != null && attributes.getValue("type").startsWith("application/") && !"epub".equals(currentEntry.getFileExtension())) {
					// formatTypes is scanned in order and the first substring match wins. For
					// example, type application/pdf matches "pdf" at index 4 and sets the
					// extension "pdf".
					for (int i = 0; i < formatTypes.size(); i++) {
						if (attributes.getValue("type").contains(formatTypes.get(i))) {
							currentEntry.setFileHref(resolveUrl(attributes.getValue("href")));
							currentEntry.setMiniType(formatExtensions.get(i));
							return;
						}
					}
				}
			} else if ("category".equals(localName)) {
				currentEntry.appendCategory(attributes.getValue("term"));
			}

		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
	}

	public String baseUrl = "";

	/**
	 * Leaves null and absolute hrefs unchanged. A root-relative href gets the base's scheme and
	 * host, which end at the first slash after the 7 or 8 scheme characters; with no such slash,
	 * the href comes back as is. Other hrefs replace the base's last path segment, so "b.xml" on a
	 * base ending "/cat/list.xml" ends "/cat/b.xml". When the last slash lies within the scheme,
	 * "/" is appended to the whole base.
	 */
	public String resolveUrl(String href) {
		if (href == null || href.startsWith("http://") || href.startsWith("https://")) {
			return href;
		}
		int lastSlashPos;
		String newUrl = "";
		if (href.startsWith("/")) {
			lastSlashPos = baseUrl.indexOf('/', baseUrl.startsWith("https://") ? 8 : 7);
			if (lastSlashPos > 0) {
				newUrl = baseUrl.substring(0, lastSlashPos);
			}
		} else {
			lastSlashPos = baseUrl.lastIndexOf('/');
			if (lastSlashPos > 7) {
				newUrl = baseUrl.substring(0, lastSlashPos);
			} else {
				newUrl = baseUrl + "/";
			}
			if (!newUrl.endsWith("/")) {
				newUrl += "/";
			}
		}
		return newUrl + href;
	}

	public Feed feed;
	/**
	 * Shared by every instance and filled once by the first constructor call. formatTypes and
	 * formatExtensions are parallel lists paired by index.
	 */
	public static ArrayList<String> buyRels;

	public static ArrayList<String> formatExtensions;

	public static ArrayList<String> formatTypes;
	public static ArrayList<String> thumbnailRels;
	public static ArrayList<String> coverRels;

	public OpdsParser() {
		if (thumbnailRels == null) {
			thumbnailRels = new ArrayList<String>();
			thumbnailRels.add("http://opds-spec.org/image/thumbnail");
			thumbnailRels.add("http://opds-spec.org/thumbnail");
			thumbnailRels.add("x-stanza-cover_vertical-image-thumbnail");
			coverRels = new ArrayList<String>();
			coverRels.add("http://opds-spec.org/cover_vertical");
			coverRels.add("http://opds-spec.org/image");
			coverRels.add("x-stanza-cover_vertical-image");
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

	public Feed parse(InputStream stream, String url) throws ParserConfigurationException, SAXException, IOException, FeedParseException {
		baseUrl = url;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handler matches elements by their local name, which only a namespace-aware parser reports.
		factory.setNamespaceAware(true);
		XMLReader xmlreader = factory.newSAXParser().getXMLReader();
		// Feeds come from remote servers: never load external entities
		xmlreader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		xmlreader.setContentHandler(new FeedHandler());
		try {
			InputSource source = new InputSource(stream);
			xmlreader.parse(source);
		} catch (Exception e) {
			e.printStackTrace();
			throw new FeedParseException();
		}
		return feed;
	}
}
