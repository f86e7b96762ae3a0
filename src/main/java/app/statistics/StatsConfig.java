/*
 * Groups the enums used to tag statistics (source module, reader entry, tab and page source) with
 * static mutable fields holding the current value of each, shared across the process.
 */
package app.statistics;

public class StatsConfig {

	public static enum ModuleSource {
		BoutiqueP,//精品&限免&新书上架&最新
		PublishP,//出版物
		OriginalP,//版权库
		CategoryP,//二级分类
		SearchP,//搜索
		ThirdP,//第三方资源
	}
	
	public static enum ReaderEntry {
		BR1,//打开的是纯文本
		BR2,//打开的是多媒体
		Other,
	}
	
	public static enum TabType {
		BOOKSHELF,
		SUBSCRIBE,
		DOCUMENT,
		BOOKSHOP,
		PERSONAL
	}
	
	public static enum PageSource {
		PPersonal,//我的下面那四个
		PPublishDetail,
		POriginalDetail,
		PPublishRead1,
		PPublishRead2,
		POriginalRead1,
		POriginalRead2,
		POriginal_BookDetailBtn,//原创：全本售
		BaoYue_BaoYueZhuanQu,
		BaoYue_BaoYueDetail,
		BaoYue_BaoYueRead1,
		BaoYue_BaoYueRead2,
		PPublishChangDu_ShiDuWeiBuBtn,//出版物-畅读：试读未补
		PPublishChangDu_BookDetailBtn,//出版物-畅读：全本售
		PDocumentKitDetail,
		PDocumentKitPreview1,
		PDocumentKitPreview2,
		Other,
	}
	
	public static ModuleSource module;
	/**
	 * pageSource alone starts at Other; module, service and entry start as null and enabled starts
	 * false until something assigns them.
	 */
	public static PageSource pageSource = PageSource.Other;

	public static TabType service;
	public static boolean enabled;
	public static ReaderEntry entry;
}
