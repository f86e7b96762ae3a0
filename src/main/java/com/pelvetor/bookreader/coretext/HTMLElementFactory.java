/*
 * Picks a factory by DOM node name, with text nodes, "img" and "image" registered, and falls back
 * to a plain HTMLElement for any other name.
 */
package com.pelvetor.bookreader.coretext;

import java.util.HashMap;

import org.w3c.dom.Node;

public class HTMLElementFactory {
	/**
	 * Public and mutable static map keyed by node name; image and img each get their own factory
	 * instance.
	 */
	public static HashMap<String, HTMLElementFactory> factoryGetter=new HashMap<String,HTMLElementFactory>();
	static{		
		factoryGetter.put("#text", new TextElementFactory());
		factoryGetter.put("img", new ImageElementFactory());
		factoryGetter.put("image", new ImageElementFactory());
	}
	
	public static HTMLElement createElement(Node node){
		HTMLElementFactory factory=factoryGetter.get(node.getNodeName());
		if(factory!=null){
			return factory.createHTMLElement(node);
		}
		return new HTMLElement(node);
	}
	
	public HTMLElement createHTMLElement(Node node){
		return new HTMLElement(node);
	}
}
