package com.pelvetor.catalog;

import java.io.Serializable;

/** One download address of a search hit, under one file format. */
public class Links implements Serializable {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
