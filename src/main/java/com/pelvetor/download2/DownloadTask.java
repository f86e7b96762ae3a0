/*
 * Base for download tasks. It holds the id, cleaned file name, sources, size and progress, and
 * leaves start, pause and cancel to subclasses, which report through the manager set by
 * setManager.
 */
package com.pelvetor.download2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DownloadTask {
	protected String taskId;
	// 文件名
	protected String fileName;
	/**
	 * Stays 0 until setSize is called; the cloud task queues a size of 0 with large files.
	 */
	protected long size = 0;
	protected int progress;
	protected DownloadManager manager = null;
	protected ArrayList<DownloadSource> sources = new ArrayList<DownloadSource>();

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public DownloadTask(String taskId, ArrayList<DownloadSource> sources, String fileName) {
		this.taskId = taskId;
		this.sources = sources;
		this.fileName = sanitizeName(fileName);
	}

	protected abstract void start();

	public abstract void pause();

	public abstract void cancel();

	public int getProgress() {
		return progress;
	}

	private String sanitizeName(String fileName) {
		// Each of * | : \ < > / ?, the full-width colon and question mark, and curly and straight
		// quotes becomes an underscore, and the result is trimmed. For example, a:b?.pdf gives
		// a_b_.pdf, and null stays null.
		String reg = "[*|:\\\\<>/?*|：”“？\"]";
		if (fileName != null) {
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(fileName);
			return m.replaceAll("_").trim();
		}
		return null;
	}

	public void setManager(DownloadManager manager) {
		this.manager = manager;
	}

	public String getTaskId() {
		return taskId;
	}
}
