/*
 * Turns an XML reply string into an UploadResult by running a SAX reader over it and copying the
 * text of the desc, count and orderId elements into the entity. getEntity builds the reader,
 * registers a Sax_demo handler and returns that handler's entity. The handler and the outer object
 * share the tagName field, which tracks the element currently open so that each text callback goes
 * to the matching setter.
 */
package com.pelvetor.upload;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class UpLoadParse {

	/**
	 * Parses the reply XML into an UploadResult. On any failure it returns a new, empty entity
	 * instead of null, so callers always get an object.
	 */
	public UploadResult getEntity(String xml) {
		String resultStr = xml;
		UpLoadParse.Sax_demo sd;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// 采用工程获得SAXParser.getXMLReader();
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// Do not resolve external entities
			try {
				// These features stop the parser from pulling in external entity content named in
				// the XML; if the parser rejects them, parsing continues with its defaults.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support these features
			}
			sd = new Sax_demo();
			// 采用xr注册处理器
			reader.setContentHandler(sd);
			InputSource inputSource = new InputSource(new StringReader(resultStr));
			// 开始解析
			reader.parse(inputSource);
		} catch (Exception e) {
			e.printStackTrace();
			return new Sax_demo().getEntity();
		}
		return sd.getEntity();
	}

	/**
	 * Shared by every Sax_demo created from this object. It stays null until the first start tag
	 * and is reset to empty at each end tag, so text between elements matches no case.
	 */
	String tagName;

	public class Sax_demo extends DefaultHandler { // 继承默认处理器
		
		UploadResult upLoadEntity = new UploadResult();
		public UploadResult getEntity() {
			return upLoadEntity;
		}

		public void startDocument() throws SAXException {
		}

		public void endDocument() throws SAXException {
		}

		public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
			// The factory is not namespace-aware by default, so localName is usually empty and
			// qName is used.
			tagName = (localName == null || localName.length() == 0) ? qName : localName;

		}

		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			tagName = "";
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			// Text inside any other element is dropped, and a parent's text after a nested child
			// closes is also dropped, because tagName is empty by then.
			if (tagName.equals("desc")) {
				String desc = new String(ch, start, length);
				upLoadEntity.setDesc(desc);
			} else if (tagName.equals("count")) {
				String count = new String(ch, start, length);
				upLoadEntity.setCount(count);
			}  else if (tagName.equals("orderId")) {
				String orderId = new String(ch, start, length);
				upLoadEntity.setOrderId(orderId);
			}
		}
	}
}
