/*
 * Owns the single-thread executor on which PageInfo runs page-image loads, one at a time, in
 * order.
 */
package com.pelvetor.bookstore.fragment.preview.bean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 
 * 预览加载图片管理类
 */
public class  PreViewLoadImageManager {
	public ExecutorService executorService;//加载图片用的单线程执行器
	public PreViewLoadImageManager() {
		executorService = Executors.newSingleThreadExecutor();
	}
}
