package com.zenvivel.bookreader.bean.epub;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads META-INF/container.xml of an EPUB: the full-path of its first &lt;rootfile&gt;, which is
 * the OPF document. Returns "" when there is none or the file cannot be read, and the caller then
 * falls back to the OPF file found in the archive.
 */
public class ContainerDecoder {

	public String getPath(InputStream container) {
		if (container == null) {
			return "";
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性
		}
		try {
			Document document = factory.newDocumentBuilder().parse(container);
			NodeList rootfiles = document.getElementsByTagName("rootfile");
			if (rootfiles.getLength() > 0) {
				return ((Element) rootfiles.item(0)).getAttribute("full-path");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
