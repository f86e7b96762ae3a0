package com.pelvetor.bookreader.settingView.listener;

/**
 * 阅读界面菜单监听器（书城、书架、打开方式、目录、搜索、书签、分享和打赏）
 */
public interface ReaderMenuListener {
	
	//去书城购书
	void onToBuyBookButton();
	
	//回到书架
	void onBackToShelfButton();

    //用其他方式打开
    void onOpenBookByOtherButton();

	//用WPS打开
	void onOpenBookByWPSButton();
	
	//目录按钮
	void onTOCButton();
	
	//分享按钮
	void onShareButton();
	
	//书签按钮
	void onBookMarkButton();
	
	//打赏按钮
	void onDaShangButton();
	
	//搜索按钮
	void onSearchButton();
}
