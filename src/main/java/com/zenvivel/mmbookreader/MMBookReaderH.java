/*
 * Adds analytics around MMBookReader's resume and pause. For epub, txt or doc/docx, it passes that
 * format's four labels (local import, published, original, free download) to the superclass's
 * statistics methods. It then reports the event to MobclickAgent. Any other extenString records
 * only the MobclickAgent call.
 */
package com.zenvivel.mmbookreader;

import com.umeng.analytics.MobclickAgent;

public class MMBookReaderH extends MMBookReader {

	@Override
	public void onResume() {
		super.onResume();
		
		// At most one branch matches, since extenString can equal only one value. "doc" and "docx"
		// share one label set.
		if ("epub".equals(extenString)) {
			statisticsPageStartBookByFormatAndType("阅读EPUB(本地导入)","阅读EPUB(出版书籍)","阅读EPUB(原创书籍)","阅读EPUB(免费下载)");
		}
			
		if ("txt".equals(extenString)) {
			statisticsPageStartBookByFormatAndType("阅读TXT(本地导入)","阅读TXT(出版书籍)","阅读TXT(原创书籍)","阅读TXT(免费下载)");
		}
		
		if ("doc".equals(extenString) || "docx".equals(extenString)) {
			statisticsPageStartBookByFormatAndType("阅读DOC(本地导入)","阅读DOC(出版书籍)","阅读DOC(原创书籍)","阅读DOC(免费下载)");
		}
		
		MobclickAgent.onResume(this);
	}

	/**
	 * Uses the same label sets as onResume, so the start and end calls for a format get identical
	 * arguments.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if ("epub".equals(extenString)) {
			statisticsPageEndBookByFormatAndType("阅读EPUB(本地导入)","阅读EPUB(出版书籍)","阅读EPUB(原创书籍)","阅读EPUB(免费下载)");
		}
		
		if ("txt".equals(extenString)) {
			statisticsPageEndBookByFormatAndType("阅读TXT(本地导入)","阅读TXT(出版书籍)","阅读TXT(原创书籍)","阅读TXT(免费下载)");
		}
		
		if ("doc".equals(extenString) || "docx".equals(extenString)) {
			statisticsPageEndBookByFormatAndType("阅读DOC(本地导入)","阅读DOC(出版书籍)","阅读DOC(原创书籍)","阅读DOC(免费下载)");
		}
		
		MobclickAgent.onPause(this);
	}

}
