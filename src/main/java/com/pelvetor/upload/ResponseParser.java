/*
 * Parses the upload server's XML reply with SAX into an UploadResult. parse installs a
 * ResponseHandler on an XMLReader and returns the handler's result. The handler notes each
 * element's name when it starts, collects its text, and copies that text into the matching result
 * field. The element name is kept in the outer field currentTag, which the handler both reads and
 * writes.
 */
package com.pelvetor.upload;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseParser {
	public class ResponseHandler extends DefaultHandler {

		public UploadResult getResult() {
			return result;
		}

		UploadResult result = new UploadResult();

		// the text of the current element, gathered over all its chunks
		private final StringBuilder text = new StringBuilder();
		
		@Override
		public void startDocument() {
			

		}

		@Override
		public void endDocument() {
			

		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			// Without namespace awareness the parser may pass an empty localName, so the qualified
			// name is used in that case.
			currentTag = (localName == null || localName.length() == 0) ? qName : localName;
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Clearing the tag keeps whitespace between elements out of every field.
			currentTag = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// Text can arrive in several chunks, and each chunk re-sets the field with all the
			// text so far. For example, "ab" then "c" ends with setDesc("abc").
			text.append(ch, start, length);
			if (currentTag.equals("desc")) {
				String tmpStr = text.toString();
				result.setDesc(tmpStr);
			} else if (currentTag.equals("count")) {
				String tmpStr = text.toString();
				result.setCount(tmpStr);
			}
			else if (currentTag.equals("orderId")) {
				String tmpStr = text.toString();
				result.setOrderId(tmpStr);
			}
			else if (currentTag.equals("url")) {
				String tmpStr = text.toString();
				result.setUrl(tmpStr);
			}
		}
	}

	String currentTag;

	public UploadResult parse(String xml) {
		SAXParserFactory spf = SAXParserFactory.newInstance();

		SAXParser sp;
		try {
			sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			// Never load external entities referenced by the response
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Returning an empty source makes each external entity resolve to no content.
					return new InputSource(new StringReader(""));
				}
			});
			ResponseHandler ourh = new ResponseHandler();
			xr.setContentHandler(ourh);
			xr.parse(new InputSource(new StringReader(xml)));

			return ourh.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any failure a fresh result with every field null is returned, so callers see a null
		// count.
		return new ResponseHandler().getResult();
	}
}
