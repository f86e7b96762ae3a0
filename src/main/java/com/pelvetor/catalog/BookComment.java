package com.pelvetor.catalog;

import java.io.Serializable;

/** One reader comment of a search hit (cmntlist). */
public class BookComment implements Serializable {
	private String user;
	private String content;
	private String source;
	private String time;

	public String getUser() {
		return user;
	}

	public String getContent() {
		return content;
	}

	public String getSource() {
		return source;
	}

	public String getTime() {
		return time;
	}
}
