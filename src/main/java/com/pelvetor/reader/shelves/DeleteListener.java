/*
 * Callbacks taking cookie and id strings, or one shelf file.
 */
package com.pelvetor.reader.shelves;

/**
 * 
 * 删除回调接口
 *
 */
public interface DeleteListener {
	public void onDeleteDownloadItem(String cookies, String id);
	public void onListViewStatusItem(ShelvesFileInfo file);
}
