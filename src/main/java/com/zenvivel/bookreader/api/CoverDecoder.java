package com.zenvivel.bookreader.api;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the cover path from an EPUB OPF document: the metadata entry &lt;meta name="cover"
 * content="id"/&gt; names a manifest item, whose href is returned. Without such an entry the
 * href of a manifest item whose id or href contains "cover" is returned; "" when there is none or
 * the document cannot be read.
 */
public class CoverDecoder {

	public String getCover(InputStream opf) {
		if (opf == null) {
			return "";
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性
		}
		try {
			Document document = factory.newDocumentBuilder().parse(opf);
			String coverId = "";
			NodeList metas = document.getElementsByTagNameNS("*", "meta");
			if (metas.getLength() == 0) {
				metas = document.getElementsByTagName("meta");
			}
			for (int i = 0; i < metas.getLength(); i++) {
				Element meta = (Element) metas.item(i);
				if ("cover".equals(meta.getAttribute("name"))) {
					coverId = meta.getAttribute("content");
					break;
				}
			}
			NodeList items = document.getElementsByTagNameNS("*", "item");
			if (items.getLength() == 0) {
				items = document.getElementsByTagName("item");
			}
			String fallback = "";
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				String id = item.getAttribute("id");
				String href = item.getAttribute("href");
				if (coverId.length() > 0 && coverId.equals(id)) {
					return href;
				}
				if (fallback.length() == 0 && (id.toLowerCase().contains("cover") || href.toLowerCase().contains("cover"))) {
					fallback = href;
				}
			}
			return fallback;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
