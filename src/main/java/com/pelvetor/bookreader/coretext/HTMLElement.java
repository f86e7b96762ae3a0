/*
 * Wraps one DOM node together with its tag name, CSS map, link, layout config, base path and ePub
 * handle, and turns it into a BaseString via getBaseString. The constructor takes the id from the
 * "id" attribute and falls back to "name" when it is empty. Text comes from the node value, which
 * is trimmed; comment nodes and html, head, title and style tags yield an empty string.
 */
package com.pelvetor.bookreader.coretext;

import com.pelvetor.bookreader.CBook.CEpub;
import com.pelvetor.bookreader.book.DocinLayoutConfig;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * HTML元素
 */
public class HTMLElement {
	/** 基础路径 */
	public String basePathString="";
	/**
	 * Unlike the paragraph's blank set this one includes the zero-width space, so zero-width
	 * spaces already in the text are stripped too.
	 */
	private String spaceString = "\r\n\t \u3000\u00a0\u200b";
	private String replaceString = " ";
	private String Id;
	private DocinLink link;
	/** 全局布局参数配置 */
	public DocinLayoutConfig mConfig;
	/** 传递标签名 */
	public String tagName;
	/** 传递css参数 */
	public HashMap<String, String> css;

	/** 对应的自然节点*/
	public Node node;
	/**
	 * ePub用变量
	 */
	public CEpub cEpubLib;
	
	public HTMLElement(Node nodes) {		
		node=nodes;
		// Text and other non-Element nodes leave Id null.
		if(node instanceof Element){//判断是否为元素
			Element tmpElement = ((Element)node);
			Id = tmpElement.getAttribute("id");//获取元素的id
			if("".equals(Id)){
				Id = tmpElement.getAttribute("name");
			}
		}
		
	}

	public CEpub getcEpubLib() {
		return cEpubLib;
	}
	
	public void setcEpubLib(CEpub cEpubLib) {
		this.cEpubLib = cEpubLib;
	}
	
	public DocinLink getLink() {
		return link;
	}
	
	public void setLink(DocinLink link) {
		this.link = link;
	}
	
	public String getId() {
		return Id;
	}
	
	public void setId(String id) {
		Id = id;
	}
	
	public String getBasePathString() {
		return basePathString;
	}
	
	public void setBasePathString(String basePathString) {
		this.basePathString = basePathString;
	}
	
	public DocinLayoutConfig getmConfig() {
		return mConfig;
	}
	
	public void setmConfig(DocinLayoutConfig mConfig) {
		this.mConfig = mConfig;
	}
	
	public String getTagName() {
		return tagName;
	}
	
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
	public HashMap<String, String> getCss() {
		return css;
	}
	
	public void setCss(HashMap<String, String> css) {
		this.css = css;
	}
	
	/**
	 * Comment nodes are recognised by node name and the rest by tagName.
	 */
	private boolean isIgnore(){
		if(node.getNodeName().equals("#comment"))
			return true;
		if(tagName.equals("html"))
			return true;
		if(tagName.equals("head"))
			return true;
		if(tagName.equals("title"))
			return true;
		if(tagName.equals("style"))
			return true;
		return false;
	}
	
	public int length() {
		if(node.getNodeValue()!=null&&!isIgnore()) {
			return node.getNodeValue().trim().length();
		}
		return 0;
	}
	
	public BaseString getBaseString() {
		BaseString reBaseString=new BaseString();
		// Every property of the element is copied onto the new run before its text is set.
		reBaseString.mConfig = mConfig;
		reBaseString.basePathString=basePathString;
		reBaseString.cEpubLib = cEpubLib;
		if(tagName!=null){
			reBaseString.tagName = tagName;
		}
		if (link != null) {
			reBaseString.link = link;
		}

		if(css!=null){
			reBaseString.setCssData(css);
		}
		String result;
		if(node.getNodeName().equals("br")) {
			result = "\r\n";			
		}
		else {
			if (node.getNodeValue()!=null&&!isIgnore()) {
				result=node.getNodeValue().trim();
			}else {
				result = "";
			}
		}
		result = myTrim(result);
		reBaseString.setString(result);
		return reBaseString;
	}

	/**
	 * 将字符串前方的空白字符替换为空格后去除首尾空白
	 * @param  nowString
	 * @return nowString
	 */
	protected String myTrim(String nowString) {
		int s = 0;
		while (s < nowString.length()) {
			if(spaceString.indexOf(nowString.charAt(s)) >= 0) {
				nowString = nowString.substring(0, s)+ replaceString+nowString.substring(s+1, nowString.length());
				s++;
			}else {
				break;
			}
		}
		return nowString.trim();
	}
	
	@Override
	public String toString() {
		String result="";	
		result+="[name]"+node.getNodeName();
		result+="[context]"+node.getNodeValue();
		result+="[tag]"+tagName;
		return result;
	}
}
