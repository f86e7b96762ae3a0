package com.pelvetor.bookreader.CBook;

import android.graphics.Bitmap;

import com.pelvetor.bookreader.NativeObjectAccesser;

//the jni for CBook.so
public class CBookLib implements NativeObjectAccesser{
	static {
		//to load libCBook.so
		System.loadLibrary("CBook");
	}
	/**
	 * to open a MOBI book: take filePath as argument, password as argument P
	 */
	public native static int openMOBIBook(NativeObjectAccesser n, String fielPath, String P);
	
	/**
	 * read a MOBI book buffer: Book index: n, the starting location index for
	 * the buffer is readSize
	 */
	public native static int readMOBIBuffer(NativeObjectAccesser n, int readSize, int n2,
			ByteArrayGetterCallback callback);

	/** read a MOBI image: to find the index for the image: n */
	public native static int readMOBIImage(NativeObjectAccesser n, int imgIdx, ByteArrayGetterCallback callback);

	/** to close a MOBI book */
	public native static int closeMOBIBook(NativeObjectAccesser n);
	
	/**
	 * convert doc to html
	 */
	public native static int convertDoc2Html(String filePath, String htmlFile);
	
	/**
	 * Same signature as convertDoc2Html, for .docx input.
	 */
	public native static int convertDocx2Html(String filePath, String htmlFile);
	
	/**
	 * Returns an int, not a boolean; the shown code never interprets the value.
	 */
	public native static int isSupportDoc(String filePath);
	
	public native static int isSupportDocx(String filePath);
	
	/**
	 * open a EPUB book
	 */
	public native static int openEPUBBook(NativeObjectAccesser e, String path);	
	
	/**
	 * close the EPUB book
	 */
	public native static int closeEPUBBook(NativeObjectAccesser e);
	
	/** 
	 * get a Map of class with the attribute artributeName containing the attributeValue
	 */
	public native static int findCss(NativeObjectAccesser e, String artributeName, 
      		  String attributeValue, String tagName, MapGetterCallback callback);
	
	/**
	 * get the data array of the cover file 
	 */
	public native static int getCoverData(String filePath, ByteArrayGetterCallback callback);
	
	/**
	 * get the different chapters of the epub book
	 */
    public native static int getChapterArray(NativeObjectAccesser c, ChapterGetterCallback callback);

    /**
     * get NavPoint array
     */
    public native static int getNavPointArray(NativeObjectAccesser c, NcxGetterCallback callback);
    
    /**
     * get the byte array of a file under the epub path 
     */
    public native static int dataWithFilePath(NativeObjectAccesser e,String filePath, 
    				ByteArrayGetterCallback callback);
	
    
	/**
	 * open TXT book : filePath; encoding
	 */
	public native static int openTXTBook(NativeObjectAccesser t,String path, int encoding);

	/**
	 * close the TXT book
	 */
	public native static int closeTXTBook(NativeObjectAccesser t);
	
	//decode the txt encoding
	public native static int decodeEncoding(NativeObjectAccesser t, decodeGetterCallback callback );
	
	/**
	 * search a String map: string
	 */
	public native static int searchString( NativeObjectAccesser t, byte[] string, int n, searchCallback callback);
	
	/**
	 * The size arrives through fileSizeCallback; the returned int is a separate value.
	 */
	public native static int getFileSize(NativeObjectAccesser t, fileSizeCallback callback);
	
	/**
	 * The callback receives two start/end pairs in one call.
	 */
	public native static int findChapter(NativeObjectAccesser t, findChapterCallback callback);
	
	public native static int findLineBreaker(NativeObjectAccesser t, lineBreakGetterCallback callback);
	/**
	 * when the file size is too big,need to read half of the file byte array in every need
	 */
	public native static int readBuffer(NativeObjectAccesser t, int readSize, int n, 
							ByteArrayGetterCallback callback);
	
    /**
     * Private native reached only through getHtmlPageImage, which passes the bitmap and n straight
     * through and returns the result as is.
     */
    private native static int getPageImage(Bitmap btmap,int n); 
    
    public static int getHtmlPageImage(Bitmap btmap,int n)
    {
    	return getPageImage(btmap, n);
    }

    /**
     * 读取css文件
     */
    public native static int parseCss(NativeObjectAccesser e,String path);

    /**
     * 读取xhtml文件中的style
     */
    public native static int parseInternalCss(NativeObjectAccesser e,String path);

    /**
     * Starts at 0. The Java code here changes it only through setNativeObject. Subclasses hand the
     * instance itself to the static natives as their NativeObjectAccesser, so every call for one
     * book must use the same instance.
     */
    public int nativeObject = 0;
    public int getNativeObject() {
		return nativeObject;
	}

	public void setNativeObject(int nativeObject) {
		this.nativeObject = nativeObject;
	}

	/**
	 * Receives attribute name/value pairs from findCss.
	 */
	public interface MapGetterCallback
  	{
  		void callback(String artributeName,String attributeValue);
  	}

  	public interface ByteArrayGetterCallback
  	{
  		void callback(byte[] buffer);
  	}
  	
  	public interface ChapterGetterCallback
  	{
  		void callback(String name,String path,String id,int level);
  	}
  	
  	public interface decodeGetterCallback
  	{
  		void callback(int encode);
  	}
  	
  	/**
  	 * One call per navigation point, with its text, source, id and three int positions.
  	 */
  	public interface NcxGetterCallback
  	{
  		void callback(String text,String src,String navId,int size,int offset,int pos);
  	}
  	
  	public interface searchCallback
  	{
  		void callback(int number);
  	}
  	
  	public interface fileSizeCallback
  	{
  		void callback(int fileSize);
  	}
  	
  	public interface findChapterCallback
  	{
  		void callback(int start0,int end0,int start1,int end1);
  	}
  	
  	public interface lineBreakGetterCallback
  	{
  		void callback(int start);
  	}
	
	/**
	 * Private so that callers reach the parser only through the two wrappers below.
	 */
	private static native int parseHTML(String htmlText,HtmlParseCallback callback);
	
	/**
	 * Instance wrapper over the static native; it uses no instance state.
	 */
	public int parseHTMLFile(String htmlText,HtmlParseCallback callback) {
		return parseHTML(htmlText,callback);
	}
	
	/**
	 * Runs the parser with a null callback, so the caller gets back only the int result.
	 */
	public  static int parseHTMLFileTest(String htmlText) {
		return parseHTML(htmlText,null);
	}

	
	/**
	 * Calls arrive bracketed by startDocument and stopDocument, with runs inside paragraphs.
	 */
	public static interface HtmlParseCallback{
		
		//开始解析文档
		public void startDocument();
		
		//结束解析文档
		public void stopDocument();
		
		//解析到一个标签(style,head)
		//@param tag从1开始，代表类似:h1,h2,h3,h4,h5,h6
		public void startParagraph(int tag);
		
		//标签内部文字结束
		public void stopParagraph(int tag);
		
		//内部标签开始
		public void startRun();
		
		//内部标签结束
		//@param style待处理(比如\n)
		public void stopRun(String style);
	}
}
