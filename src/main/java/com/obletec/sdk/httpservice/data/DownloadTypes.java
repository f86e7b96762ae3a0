package com.obletec.sdk.httpservice.data;

/**
 * download 中用到的类型：http和 action都放在这个类中
 * 
 * 
 */

public class DownloadTypes {
	
	/**
	 * 下载状态
	 */
	public enum DownloadStatus{
	

		/** 属性定义于 Download Status 所包含的值
		 * 0	正在下载中
		 * 1	暂停
		 * 2	下载等待
		 * 3	下载完毕
		 * 4            下载失败
		 */
		
		DOWNLOAD_STARTING,
		DOWNLOAD_PAUSE,
		DOWNLOAD_WAIT,
		DOWNLOAD_FINISH,
		DOWNLOAD_FAIL;
		
	}
		
	/**
	 * 下载动作
	 */
	public enum DownloadAction
	{
		
		/** 
		 *当前下载动作值的定义：
		 * 		0       	推广信息
		 *        	1      	开始下载
		 *        	2     	暂停下载
		 *        	3      	全部暂停
		 *         	4     	删除下载
		 *         	5       	图片信息
		 * 从下载项数据库中更新数据到download 表   6
		 * 下载部分图书内容      7
		 * 下载分册听读书籍    8
		 */
		
		
		GENERALIZATION_HTTP,
		DOWNLOAD_START,
		DOWNLOAD_PAUSE,
		DOWNLOAD_ALL_PAUSE,
		DOWNLOAD_DELETE,
		DOWNLOAD_IMAGE_HTTP,		
		DOWNLOAD_UPDATE,              
		DOWNLOAD_PART_CONTENT,       
		DOWNLOAD_PART_LISTENBOOK,		
		DOWNLOAD_START_FASCICLE,     /** 开始下载分册书籍(电子文档、听书) */
		DOWNLOAD_START_NEWSPAPER,	  /** 开始下载报纸 */	
		DOWNLOAD_PLUGIN,				/** 开始下载插件 */
		DOWNLOAD_PLUGIN_PAUSE,   /** 暂停下载单个插件 */
		DOWNLOAD_PLUGIN_ALL_PAUSE,  /** 暂停下载所有的插件 */
		DOWNLOAD_PLUGIN_DELETE    /** 删除下载的插件 */
		
	
	}
	
	
}
