/*
 * Tracks one keyed transfer as a downloaded count, a total and a finished flag; the setters store
 * values as given, with no check that downloaded stays within total or that finished agrees with
 * them.
 */
package com.pelvetor.book.sync;

public class CloudTask {
	private String key;
	private int downloaded;
	private int total;
	private boolean finished;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public int getDownloaded() {
		return downloaded;
	}
	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public boolean isFinished() {
		return finished;
	}
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
}
