/*
 * Loads one XHTML chapter from the book through cEpubLib, parses it into a DOM and walks its head
 * and then its body depth-first. While in the head, the walk sends linked stylesheets and inline
 * style blocks to cEpubLib's CSS parser. Once it reaches body, the walk turns each element and
 * text node into an HTMLElement in document order, attaching the matched CSS and any enclosing
 * link. Callbacks share state with the walk: mByteArrayGetterCallback fills buffer with the
 * chapter bytes, and mCallback fills map during findCss_. The isIgnore flag switches the walk from
 * the head phase to the body phase. cEpubLib must be set before getHtmlElements is called.
 */
package com.pelvetor.bookreader.coretext;

import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.CBook.CEpub;
import com.pelvetor.bookreader.book.DocinLayoutConfig;
import com.pelvetor.comtools.MM;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.zip.ZipFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HTMLPaser {
	private DocumentBuilder mDocumentBuilder;
	/**
	 * Holds the chapter bytes that mByteArrayGetterCallback delivers; it is cleared once parsing
	 * succeeds.
	 */
	private byte[] buffer;
	public CEpub cEpubLib;
	Document doc;
	public ArrayList<HTMLElement> htmlElements=new ArrayList<HTMLElement>();
	/**
	 * Scratch map that findCss_ fills through mCallback for one element at a time; getNode clears
	 * it before each lookup and stores only copies of it.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	ArrayList<String> style = new ArrayList<String>();
	/**
	 * Starts true, so head content is only searched for CSS; getNode sets it false on reaching
	 * body, and nodes after that become layout elements.
	 */
	boolean isIgnore=true;
	String basePathString;
	ZipFile zipFile;
	public DocinLayoutConfig mDocinLayoutConfig;
	public DocinLayoutConfig getmDocinLayoutConfig() {
		return mDocinLayoutConfig;
	}

	public void setmDocinLayoutConfig(DocinLayoutConfig mDocinLayoutConfig) {
		this.mDocinLayoutConfig = mDocinLayoutConfig;
	}

	CBookLib.MapGetterCallback mCallback = new CBookLib.MapGetterCallback() {
		
		@Override
		public void callback(String key, String value) {
			map.put(key, value);
		}
	};
	

	CBookLib.ByteArrayGetterCallback mByteArrayGetterCallback = new CBookLib.ByteArrayGetterCallback() {
		
		@Override
		public void callback(byte[] inputStream) {
			buffer = inputStream;
		}
	};

	HTMLElementFactory mHTMLElementFactory = new HTMLElementFactory();

	/**
	 * Returns the accumulated htmlElements, or null when no bytes arrive for path; a parse error
	 * is printed, and whatever was collected before it is still returned.
	 */
	public ArrayList<HTMLElement> getHtmlElements( String path,ZipFile zipFile) {
		try {
			
			cEpubLib.parseInternalCss_("");
			basePathString = path;
			this.zipFile = zipFile;
			// buffer is read right after this call, so the method only sees bytes the callback
			// stored before the call returned.
			cEpubLib.dataWithFilePath_(path,mByteArrayGetterCallback);
			if(buffer==null||buffer.length==0){
				return  null;
			}
			InputStream is = new ByteArrayInputStream(buffer);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed because the lookups below use getElementsByTagNameNS
			// with a wildcard namespace, which matches both namespaced XHTML tags and plain tags.
			factory.setNamespaceAware(true);
			// Turns off external entity and DTD loading where the parser supports it, so parsing
			// does not fetch files that the document references.
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			try {
				mDocumentBuilder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			doc = mDocumentBuilder.parse(is);
			is.close();
			buffer=null;
			doc.getElementsByTagNameNS("*", "*");
			// Tag names are matched case-sensitively, so both the lower-case and upper-case
			// spellings are tried.
			Node head = doc.getElementsByTagNameNS("*", "head").item(0);
			if(head==null)
			{
				head = doc.getElementsByTagNameNS("*", "HEAD").item(0);
			}
			// head is walked before body so that its stylesheets are parsed before findCss_ runs
			// for body elements.
			if(head!=null)
			getNode(head);
			Node body = doc.getElementsByTagNameNS("*", "body").item(0);
			if(body==null)
			{
				body = doc.getElementsByTagNameNS("*", "BODY").item(0);
			}
			if(body!=null)
			getNode(body);
		} catch (Exception e) {
			System.err.println("ERROR: " + e.getMessage());
			e.printStackTrace();
		}
		doc = null;
		return htmlElements;
	}

	/**
	 * Pre-order recursion: a node is handled before its children, so the css and link user data
	 * set on an element are already in place when its text children read them.
	 */
	public void getNode(Node node) {
		if(node.getNodeName().equalsIgnoreCase("body"))
		{
			isIgnore = false;
		}
		if (isIgnore) {
			if (node instanceof Element) {
				Element element = (Element) node;
				// Only link tags with a non-empty href are followed. The href is resolved against
				// the chapter path; e.g. base OEBPS/Text/ch1.xhtml and href ../Styles/a.css give
				// OEBPS/Styles/a.css.
				if (element.getTagName().equals("link")) {
					String Url = element.getAttribute("href");
					if(Url!=null&&!Url.equals("")){
						MM.sysout("albo", "解析开始1");
						URI url2;
						try {
							url2 = new URI(basePathString);
							URI absUrl = url2.resolve(Url);
							Url = absUrl.toString();
							cEpubLib.parseCss_(Url);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						
					}
				}
			}
			// Text inside a style element is inline CSS.
			if (node.getParentNode() != null
					&& node.getNodeName().equals("#text")
					&& node.getParentNode().getNodeName().equals("style")) {
				String string = node.getNodeValue();
				cEpubLib.parseInternalCss_(string);
			}
		} else {
			if (node instanceof Element) {
				HTMLElement htmlElement = HTMLElementFactory
						.createElement(node);
				Element element = (Element) node;
				String className = element.getAttribute("class");
				map.clear();
				String style = element.getAttribute("style");

				// findCss_ matches the tag, class and inline style, and reports each resulting
				// property to mCallback, which stores it in map.
				cEpubLib.findCss_(node.getNodeName(), className, style, mCallback);

				// A node inside a link inherits the parent's DocinLink, so every element nested
				// under an a shares its target; otherwise an a with an href starts a new link.
				if (node.getParentNode() != null) {
					if(node.getParentNode().getUserData("link")!=null)
					{
						node.setUserData("link", (DocinLink)node.getParentNode().getUserData("link"), null);
					}
					else if(node.getNodeName().equals("a"))
					{
						String href = element.getAttribute("href");
						String name = "";
						if (!"".equals(href))
							node.setUserData("link", new DocinLink(href, name), null);
					}
				}
				
				// map is cleared for the next element, so the element and its node each keep their
				// own copy; the node's copy is the one that child text nodes read.
				HashMap<String, String> hashMap = (HashMap<String, String>) map.clone();// 这里必须复制一份
				htmlElement.setCss(hashMap);
				node.setUserData("css", hashMap, null);
				
				htmlElement.setBasePathString(basePathString);
				htmlElement.setmConfig(mDocinLayoutConfig);
				htmlElement.setcEpubLib(cEpubLib);
				htmlElements.add(htmlElement);

			} else if (node.getNodeName().equals("#text")) {
				HTMLElement htmlElement = HTMLElementFactory
						.createElement(node);
				htmlElement.setcEpubLib(cEpubLib);
				htmlElement.setmConfig(mDocinLayoutConfig);
				htmlElement.setBasePathString(basePathString);
				htmlElements.add(htmlElement);
				if (node.getParentNode() != null) {
					htmlElement.setTagName(node.getParentNode().getNodeName());
					htmlElement.setCss((HashMap<String, String>) node
							.getParentNode().getUserData("css"));
					if(node.getParentNode().getUserData("link")!=null)
					{
						htmlElement.setLink((DocinLink)node.getParentNode().getUserData("link"));
					}
				}
			}

		}
		Node currentNode = node.getFirstChild();
		while (currentNode != null) {
			getNode(currentNode);
			currentNode = currentNode.getNextSibling();
		}

	}

	/**
	 * A feature the parser rejects is logged and skipped, and the parse goes on without it.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String name, boolean value) {
		try {
			factory.setFeature(name, value);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	private String delAllRem(String ssString) {
	    String reString = ssString;
	    int i = reString.indexOf("/*");
	    while (i != -1) {
	        int j = reString.indexOf("*/", i + 2);
	        if (i > -1 && j > -1 && j > i) {
	            String s = "";
	            if (j + 1 < reString.length()) {
	                s = reString.substring(j + 2);
	            }

	            reString = reString.substring(0, i) + s;
	        } else {
	            try {
	                throw new Exception();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        i = reString.indexOf("/*");
	    }

	    return reString;
	}

	/**
	 * Splits a selector group into one rule per selector by copying the block; e.g. a,b{x} becomes
	 * a{x}, a newline, then b{x}, after which the scan moves past the next closing brace.
	 */
	private String formCssString(String s) {
	    String reString = s;
	    int i = 0;
	    while (i != -1) {
	        int j = reString.indexOf('{', i);
	        int dot = reString.indexOf(',', i);
	        if (j > dot && dot > -1) {
	            int dot1 = reString.indexOf('}', i + 1);
	            String s1 = reString.substring(0, dot);
	            String s2 = reString.substring(j, dot1 + 1);
	            String s3 = reString.substring(dot + 1);
	            reString = s1 + s2 + "\n" + s3;
	        }
	        i = reString.indexOf('}', i + 1);
	    }
	    return reString;
	}
}
