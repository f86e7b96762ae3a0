package com.pelvetor.bookreader.book.order;

/**
 * 订购接口回调
 */
public class OrderCallback {
	
	/**
	 * 状态更新回调，通常是章节内容已下载好。参数是chapterIndex
	 */
	public void onStatus(int chapterIndex) {
		
	}

	/**
	 * 章节结果回调，成功、失败通过参数回调
	 * @param result	结果码
	 * @param chapterIndex	当前章节索引
	 */
	public void onChapterResult(int result, int chapterIndex) {
		
	}
	
	/**
	 * 书籍结果回调，返回基本信息
	 * @param status 计费方式
	 */
	public void onBookResult(String status, String msg, int maxChapter) {
		
	}
	
	/**
	 * 失败回调
	 * @param errCode 错误码
	 * @param desc  错误描述
	 */
	public void onFailure(int errCode, String desc) {
		
	}
}
