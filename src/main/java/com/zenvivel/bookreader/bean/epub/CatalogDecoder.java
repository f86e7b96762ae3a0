/*
 * Parses an EPUB NCX table of contents with SAX and collects one ContentInfo per navPoint. Each
 * entry pairs the accumulated text label with the content src, joined to the given root path.
 * getCatalogList stores the root path in a field that the inner handler reads during parsing, so
 * it is set before parse runs. Parse errors are printed rather than thrown, leaving whatever
 * entries were gathered before the failure. Entries whose path was blanked are removed when the
 * list is returned.
 */
package com.zenvivel.bookreader.bean.epub;

import com.pelvetor.comtools.MM;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CatalogDecoder {

	public String path = "";

	/**
	 * @param is
	 *            InputStream
	 * @param path
	 *            String 地址的根路径，因为解析ncx时不会包含路径
	 * @return ArrayList<ContentInfo>
	 */
	public ArrayList<ContentInfo> getCatalogList(InputStream is, String path) {

		this.path = path;

		/** 得到SAX解析工厂的一个实例 */

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness is needed because the handler matches on localName, which SAX fills
		// only in namespace-aware mode.
		factory.setNamespaceAware(true);

		SAXDecoder sd = null;

		try {
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");

			sd = new SAXDecoder();

			SAXParser parser = factory.newSAXParser();

			XMLReader reader = parser.getXMLReader();

			// 不解析外部实体
			try {
				// External entities are turned off so the parser does not load resources
				// referenced by the document. A parser lacking these features only prints the
				// error and continues.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				e.printStackTrace();
			}

			reader.setContentHandler(sd);

			reader.parse(new InputSource(isr));

			is.close();
			isr.close();
		} catch (SAXException e) {
			MM.sysout("err");
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			MM.sysout("err");
			e.printStackTrace();
		} catch (IOException e) {
			MM.sysout("err");
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		MM.sysout("err");
		return sd.getBookList();
	}

	public static final class ContentInfo {

		public String contentPath = "";

		public String contentName = "";

	}

	public class SAXDecoder extends DefaultHandler {

		String tagName = "";

		ArrayList<ContentInfo> bookList = new ArrayList<ContentInfo>();

		ContentInfo catalogList = null;

		private boolean boo = false;

		public ArrayList<ContentInfo> getBookList() {
			ArrayList<ContentInfo> temp = new ArrayList<ContentInfo>();
			for (ContentInfo contentInfo : bookList) {
				// Entries blanked in startElement for repeated anchor targets are removed here.
				if ("".equals(contentInfo.contentPath)) {
					temp.add(contentInfo);
				}
			}
			bookList.removeAll(temp);
			return bookList;
		}

		/** 接收文档的开始的通知。 */

		@Override
		public void startDocument() throws SAXException {

		}

		/** 接收文档的结尾的通知。 */

		@Override
		public void endDocument() throws SAXException {

		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes attr) throws SAXException {

			// Each navPoint starts a fresh entry. A nested navPoint replaces the current one, so
			// the outer entry receives no further text.
			if (localName.equals("navPoint")) {
				catalogList = new ContentInfo();
				boo = true;
			}
			if (localName.equals("content")) {
				String content = attr.getValue("src");

				// The anchor is cut from the src. For example, "ch1.html#sec2" with path "OEBPS/"
				// becomes "OEBPS/ch1.html". The path is blanked only when two or more stored
				// entries already share it, so the third anchor into the same file and later ones
				// are dropped.
				if (content.contains("#")) { // 当目录跳转是锚点时,截取#前的地址作目录跳转
					MM.sysout("##", "地址含有#");
					catalogList.contentPath = path
							+ content.substring(0, content.indexOf("#"));
					MM.sysout("##", catalogList.contentPath);
					int i = 0;
					for (int index = 0; index < bookList.size(); index++) {
						if (bookList.get(index).contentPath
								.equals(catalogList.contentPath)){
							MM.sysout("##", "已经有同样的地址了");
							i++;
						}
					}
					if(i>1)catalogList.contentPath ="";
				} else {
					catalogList.contentPath = path + content;
				}
				MM.sysout("catalogList.contentPath: "
						+ catalogList.contentPath);
			}

			tagName = localName;

		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException {

			// Every end tag tries to add the current entry, not only the end of a navPoint.
			// contains compares by identity because ContentInfo does not override equals, so each
			// entry is added once, at the first end tag after it is created. Later changes to its
			// path or name still show through the same reference.
			tagName = "";

			if (catalogList != null) {

				if (bookList.contains(catalogList)
						|| catalogList.contentPath == null) {

				} else {

					bookList.add(catalogList);

				}

			}

		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			
			// Text is appended only inside text elements once a navPoint has been seen. SAX may
			// split one label across several calls, which is why the pieces are concatenated.
			if (boo && tagName.equals("text") && null != catalogList) {

				String text = new String(ch, start, length);

				catalogList.contentName += text;

				MM.sysout("catalogList.contentName: " + catalogList.contentName);

			}

		}

	}

}
