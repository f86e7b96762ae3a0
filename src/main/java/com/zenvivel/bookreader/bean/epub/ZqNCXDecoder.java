/*
 * Builds a chapter list from an NCX document by reading the top-level navPoint entries under each
 * navMap element. Each navPoint gives a name from its navLabel text and a path from its content
 * src, with any #fragment removed and the caller's folder path prefixed. Entries whose path is
 * already listed are skipped, so the result holds one entry per distinct file in document order,
 * and it is empty when parsing fails.
 */
package com.zenvivel.bookreader.bean.epub;

import com.pelvetor.comtools.MM;
import com.zenvivel.bookreader.bean.epub.CatalogDecoder.ContentInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ZqNCXDecoder {
	/**
	 * Results accumulate in this field across calls and are never cleared, so one instance serves
	 * one document.
	 */
	ArrayList<ContentInfo> contentInfos = new ArrayList<ContentInfo>();
	private String mpath = "";

	public ArrayList<ContentInfo> getCatalogList(InputStream mIS, String path) {
		this.mpath = path;
		// DOM解析工厂
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// 不加载外部实体
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性
		}
		final DocumentBuilder documentBuilder;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(mIS);
			// 取得NCX中的navMap节点
			final NodeList navMapNodes = document
					.getElementsByTagName("navMap");
			MM.sysout("elementsByTagName : " + (navMapNodes == null));
			// getElementsByTagName returns every navMap element in the document, matched by exact
			// tag name.
			parse(navMapNodes);
			mIS.close();
		} catch (ParserConfigurationException e) {
			MM.sysout("A");
			e.printStackTrace();
		} catch (SAXException e) {
			MM.sysout("B");
			e.printStackTrace();
		} catch (IOException e) {
			MM.sysout("C");
			e.printStackTrace();
		}
		return contentInfos;
	}

	private void parse(NodeList nodelist) {

		int size = nodelist.getLength();
		for (int i = 0; i < size; i++) {
			Node node = nodelist.item(i);
			String tagName = node.getNodeName();

			if (tagName.contains("navMap")) {
				// <navMap>下的<navPoint>节点
				NodeList navPointNodes = node.getChildNodes();
				int navPointLength = navPointNodes.getLength();

				// Declared outside the navPoint loop, so a navPoint lacking a label or content
				// carries over the previous navPoint's value.
				String labelText = null;
				String contentSRC = null;
				for (int j = 0; j < navPointLength; j++) {
					String navPointIterm = navPointNodes.item(j).getNodeName();

					// 解析<navPoint>节点
					if (navPointIterm.contains("navPoint")
							&& navPointNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Node navPointItem = navPointNodes.item(j);
						NodeList navLabelANDcontentNodes = navPointItem
								.getChildNodes();

						int navLabelANDcontentLength = navLabelANDcontentNodes
								.getLength();
						
						for(int k = 0; k < navLabelANDcontentLength; k ++){
							String navLabelANDcontentItem = navLabelANDcontentNodes.item(k).getNodeName();
							if (navLabelANDcontentItem.contains("navLabel")
									&& navLabelANDcontentNodes.item(k).getNodeType() == Node.ELEMENT_NODE) {
								NodeList textNodes = navLabelANDcontentNodes.item(k).getChildNodes();
								for(int l = 0; l < textNodes.getLength(); l ++){
									String textItem = textNodes.item(l).getNodeName();
									// When a navLabel has several children whose names contain
									// "text", the last one's content is kept.
									if(textItem.contains("text")){
										labelText = textNodes.item(l).getTextContent();
									}
								}
							}
							
							// 取<content>的src属性，去掉#后的锚点
							if (navLabelANDcontentItem.contains("content")
									&& navLabelANDcontentNodes.item(k).getNodeType() == Node.ELEMENT_NODE) {
								Element elementContent = (Element) navLabelANDcontentNodes.item(k);
                                String srcPath = elementContent.getAttribute("src");
                                if(srcPath.contains("#")){
                                	// E.g. mpath "OEBPS/" and src "ch1.xhtml#s2" give
                                	// "OEBPS/ch1.xhtml", so anchors into one file collapse to the
                                	// same path.
                                	contentSRC = this.mpath + srcPath.substring(0, srcPath.indexOf("#"));
                                }else{
                                	contentSRC = this.mpath + srcPath;
                                }
							}
							
						}
						
					}
					// This check runs after every child of navMap, whitespace text nodes included;
					// since the values persist from the last navPoint, the duplicate-path test is
					// what keeps an entry from being added twice, and of several navPoints
					// pointing to one file only the first label is kept.
					if(contentSRC != null && labelText != null){
						boolean havePath = false;
						for(ContentInfo item : contentInfos){
							if(StringUtils.equals(item.contentPath, contentSRC)){
								havePath = true;
							}
						}
						if(!havePath){
							ContentInfo contentInfo = new ContentInfo();
							contentInfo.contentName = labelText;
							contentInfo.contentPath = contentSRC;
							contentInfos.add(contentInfo);
						}
					}
				}
			}

			
		}

	}
}
