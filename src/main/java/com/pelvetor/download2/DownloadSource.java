/*
 * Pairs a file extension with a URL. createList wraps one source in a new list, the form task
 * constructors expect, since they read the first entry.
 */
package com.pelvetor.download2;

import java.util.ArrayList;

//下载源
public class DownloadSource {
	public String getExtension() {
		return extension;
	}

	public String getUrl() {
		return url;
	}

	private String extension; //源的扩展名类型
	private String url;  //下载源的URL

	public DownloadSource(String extension, String url) {
		super();
		this.extension = extension;
		this.url = url;
	}
	public static ArrayList<DownloadSource> createList(String extension, String url) {
		ArrayList<DownloadSource> result = new ArrayList<DownloadSource>();
		result.add(new DownloadSource(extension, url));
		return result;
	}
}
