/*
 * Builds a chapter list from an OPF document's reading order, used when no NCX decoder produced
 * entries. parse walks the manifest, spine and guide elements, mapping each item's id to the
 * caller's folder path plus its href and collecting spine idrefs in order; afterwards every idref
 * found in that map becomes an entry named by the idref itself. The map and list are instance
 * fields never cleared, so one instance serves one document, and the result is empty when parsing
 * fails.
 */
package com.zenvivel.bookreader.bean.epub;

import com.zenvivel.bookreader.bean.epub.CatalogDecoder.ContentInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ZqOPFDecoder {
	public String zzqPath = "";
	/**
	 * Manifest id to full entry path; a repeated id keeps the last href.
	 */
	HashMap<String,String> manifestMap = new HashMap<String, String>(); 
	/**
	 * Spine idrefs in document order.
	 */
	ArrayList<String> spineList = new ArrayList<String>();
	ArrayList<String> guideList = new ArrayList<String>();
	public ArrayList<ContentInfo> opfDecoderToContentList(InputStream mIS, String path){

		this.zzqPath = path;
		ArrayList<ContentInfo> contentInfoList = new ArrayList<CatalogDecoder.ContentInfo>();
		// DOM解析工厂
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// 不加载外部实体
		try {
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
			// 解析<manifest>和<spine>节点
			parse(myRoot);
			
			// 按spine顺序取manifest中的文件路径
			for(int k = 0; k < spineList.size(); k ++){
				// The spine is resolved only after the whole tree is parsed, so the order of
				// manifest and spine in the file does not matter. E.g. path "OEBPS/", idref "c1"
				// and item c1 with href "text/c1.xhtml" give an entry named "c1" at
				// "OEBPS/text/c1.xhtml"; idrefs with no manifest id are dropped and repeated
				// idrefs appear twice.
				if(manifestMap.containsKey(spineList.get(k))){
					ContentInfo mContentInfo = new ContentInfo();
					mContentInfo.contentName = spineList.get(k);
					mContentInfo.contentPath = manifestMap.get(spineList.get(k));
					contentInfoList.add(mContentInfo);
				}
			}
			
			mIS.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contentInfoList;
	}

	   /**
	    * Recursion only enters elements whose names contain manifest, spine or guide; their
	    * children are matched by the item and itemref tests below, and children without attributes
	    * are skipped.
	    */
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
                    } 
	            }
	            if(tagName.contains("spine")
	            		&& node.getNodeType()==Node.ELEMENT_NODE){ 
	            	if(node.getNodeType()==Node.ELEMENT_NODE){
                        parse((Element)node); 
                    } 
	            }
	            
	            if(tagName.contains("guide")
	            		&& node.getNodeType()==Node.ELEMENT_NODE){ 
	            	if(node.getNodeType()==Node.ELEMENT_NODE){
                        parse((Element)node); 
                    } 
	            }
	            
	            // Because "itemref" also contains "item", spine itemref elements pass through this
	            // branch too and are stored in manifestMap under their id attribute before the
	            // next test records their idref.
	            if(tagName.contains("item")){ 	 
	                	Element manifestElement = (Element) node; 
	                	if(manifestElement.hasAttributes()){
	                		String manifestID = manifestElement.getAttribute("id");
		                	String manifestHref = this.zzqPath + manifestElement.getAttribute("href");
		                	manifestMap.put(manifestID, manifestHref);
	                	}
	            } 
	            
	            
	            if(tagName.contains("itemref")){ 	        

	                	Element spineElement = (Element) node; 
	                	if(spineElement.hasAttributes()){
	                		String spineIDREF = spineElement.getAttribute("idref");
		                	spineList.add(spineIDREF);
	                	}
	           } 
	             
	        } 
	    } 
	}
