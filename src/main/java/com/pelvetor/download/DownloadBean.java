package com.pelvetor.download;

import java.io.Serializable;

/**
 * A plugin download that PluginDownloadService starts: the file id is the plugin code (110 pdf,
 * 111/112 tts, 113 wps, 114 ciba, 115 x86 reader), url the address of its file.
 */
public class DownloadBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String fileId;
	private final String url;

	public DownloadBean(String fileId, String url) {
		this.fileId = fileId;
		this.url = url;
	}

	public String getFileId() {
		return fileId;
	}

	public String getUrl() {
		return url;
	}
}
