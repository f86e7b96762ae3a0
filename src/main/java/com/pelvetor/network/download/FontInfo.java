/*
 * Mutable record of one font's file path, size, bytes downloaded and state code, starting
 * undownloaded.
 */
package com.pelvetor.network.download;

public class FontInfo {
	public String label;
	public String id;
	public String path;
	public long size;
	public long downloaded;
	public int state = FontDownloadManager.DownloadState.STATE_UNDOWNLOAD.getValue();
}
