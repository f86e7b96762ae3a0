package com.pelvetor.catalog;

import java.io.Serializable;

/** One entry of the hot book list. */
public class HotBook implements Serializable {
	private int id;
	private int bookid;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBookid() {
		return bookid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
