/*
 * Reads an OPF package document and returns a two-element list, the href of the manifest item
 * whose id is "ncx" or "toc" followed by the book title, or an empty list when parsing or reading
 * fails. getChapterList parses the DOM and passes the root to parse, which walks its children,
 * descends only into elements whose names contain "manifest" or "metadata", and records matches in
 * the path and bookName fields.
 */
package com.zenvivel.bookreader.bean.epub;

import com.pelvetor.comtools.MM;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OPFDecoder {
	/**
	 * Both start empty and keep the last value found, so a book with no such item or title yields
	 * empty strings in the result.
	 */
	String path = "";
	String bookName = "";
	public ArrayList<String> getChapterList(InputStream mIS){
		ArrayList<String> list = new ArrayList<String>();
		// DOM解析工厂
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// 不加载外部实体
		try {
			// All three features share one try block, so if the parser rejects the first, the
			// other two are skipped and parsing goes ahead with default settings.
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性
		}
		 
		DocumentBuilder documentBuilder;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(mIS);
				
			Element myRoot = document.getDocumentElement();	
			parse(myRoot);
			// Entries are added only after the whole tree is parsed, so callers get both or
			// neither.
			list.add(0, path);
			list.add(1, bookName);
			mIS.close();
			
		} catch (ParserConfigurationException e) {
			MM.sysout("AA");
			e.printStackTrace();
		} catch (SAXException e) {
			MM.sysout("BB");
			e.printStackTrace();
		} catch (IOException e) {
			MM.sysout("CC");
			e.printStackTrace();
		}
		return list;
			 
	}
	   private void parse(Element element){ 
	        NodeList nodelList=element.getChildNodes(); 
	        int size =nodelList.getLength(); 
	        for(int i=0;i<size;i++){ 
	            Node node=nodelList.item(i); 
	            String tagName = node.getNodeName();
	            
	            if(tagName.contains("manifest")
	            		&& node.getNodeType()==Node.ELEMENT_NODE){ 
	            	if(node.getNodeType()==Node.ELEMENT_NODE){
	            		 
                        parse((Element)node); 
                        MM.sysout("ncx path : "  +  this.path);
                    } 
	            }
	            
	            if(tagName.contains("metadata")
	            		&& node.getNodeType()==Node.ELEMENT_NODE){ 
	            	if(node.getNodeType()==Node.ELEMENT_NODE){
	            		 
                        parse((Element)node); 
                    } 
	            }
	             
	            // Only children of manifest and metadata reach this test, because parse descends
	            // into no other elements below the root.
	            if(tagName.contains("item")){ 	 
	                	Element peopleitem = (Element) node; 
	                	// Matches ids equal to "ncx" or "toc"; the last matching
	                	// item sets the path.
	                	if("ncx".equals(peopleitem.getAttribute("id")) ||
	                			"toc".equals(peopleitem.getAttribute("id"))){
	                		this.path = peopleitem.getAttribute("href");
	                	}
	 
	            } 
	            
	            // 书名
	            if(tagName.contains("title")){ 	 
                	
	            	// Name matching uses contains, so prefixed tags such as dc:title match too,
	            	// and the last such element's text is kept.
	            	this.bookName = node.getTextContent();
            	} 
	             
	        } 
	    } 
}
