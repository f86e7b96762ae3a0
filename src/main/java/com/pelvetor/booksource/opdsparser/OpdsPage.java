/*
 * Collects the parsed entries of one feed page together with its next-page and search links.
 */
package com.pelvetor.booksource.opdsparser;

import java.util.ArrayList;

public class OpdsPage implements OpdsItem{
	private String url;
	private String nextUrl;
	private String searchUrl;
	private String title;
	private int position;
	private ArrayList<OpdsBean> entries = new ArrayList<OpdsBean>();

	protected Object clone(){
		return this.copy();
	}
	
	/**
	 * Entries go into a new list holding the same OpdsBean objects, so edits to a bean show in
	 * both pages; url is left unset.
	 */
	protected OpdsPage copy() {
		OpdsPage opdsPage = new OpdsPage();
		opdsPage.nextUrl = this.nextUrl;
		opdsPage.searchUrl = this.searchUrl;
		opdsPage.title = this.title;
		opdsPage.position = this.position;
		opdsPage.entries = new ArrayList<OpdsBean>(entries);
		return opdsPage;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ArrayList<OpdsBean> getEntries() {
		return entries;
	}

	/**
	 * Takes over the other page's next link and appends its entries after this page's own, leaving
	 * title, search link and position unchanged.
	 */
	public void merge(OpdsPage pageBean) {
		this.nextUrl = pageBean.nextUrl;
		this.entries.addAll(pageBean.entries);
	}
}
