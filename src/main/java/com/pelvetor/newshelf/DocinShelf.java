/*
 * Holds the constant strings used to open documents in another app: that app's package and launch
 * activity, this app's own package name, the extra keys passed with a launch, and the broadcast
 * action that app sends when it closes a file.
 */
package com.pelvetor.newshelf;

public class DocinShelf {
	
	/**
	 * This is the only field that is not final, so any code can change which package is targeted
	 * while every other value stays fixed.
	 */
	public static String packageName = "cn.wps.moffice_eng";
	public final static String className = "cn.wps.moffice.documentmanager.PreStartActivity";
	public final static String selfPackageName = "cn.wps.gg";
	public final static String PDF_BOOK_ID_KEY = "BookId";
	public final static String IsFromStore = "IsFromStore";// type : String
	public final static String BookName = "BookName";// type : String
	public final static String BookExten = "BookExten";// type : String
	public final static String OPEN_MODE = "OpenMode";
	public final static String THIRD_PACKAGE = "ThirdPackage";
	public final static String CLEAR_BUFFER = "ClearBuffer";
	public final static String CLEAR_TRACE = "ClearTrace";
	public final static String CLEAR_FILE = "ClearFile";
	public final static String VIEW_PROGRESS = "ViewProgress";
	public final static String SEND_CLOSE_BROAD = "SendCloseBroad";
	public final static String LITE_PURCHASEBOOKID = "LITE_PURCHASEBOOKID";
	public final static String READ_ONLY = "ReadOnly";
	/** * 关闭所有方式打开的文件 */
	public final static String CLOSE_FILE = "CloseFile";
	public final static String NORMAL = "Normal";
	/** office软件关闭文件时,发送广播action */
	public final static String BROAD_FILE_CLOSE = "cn.wps.moffice.file.close";
}
