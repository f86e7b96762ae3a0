/*
 * Holds one shelf folder's public fields, plus fixed ids and display names for the built-in
 * folders. The built-in ids are 0 for unclassified and -1 through -5 for star, all, local, SD card
 * and purchased. Only the SD card id has no matching name constant.
 */
package com.pelvetor.shelf.folder;

public class FolderData {
	public int ID;
	public String Name;
	public int Count;
	public int OrderID;
	public boolean IsSelect;
	public String InvoiceId;

    public static final int FolderStarId = -1;// 星标图书ID
	public static final String FolderStarName = "重要文件";// 星标图书名称
	public static final int FolderAllId = -2;// 我的书房ID
	public static final String FolderAllName = "我的书房";// 我的书房名称
	public static final int FolderLocalBookId = -3;// 本地文件ID
	public static final String FolderLocalBookName = "本地文件";// 本地书籍夹名称
	public static final int FolderSDCardId = -4;// SD卡ID
	public static final int FolderPurchasedId = -5;//已购图书ID
	public static final String FolderPurchasedName = "已购图书";//已购图书名称
	public static final int FolderUnclassifiedId = 0;// 未分类ID
	public static final String FolderUnclassifiedName = "未分类";// 未分类名称
}
