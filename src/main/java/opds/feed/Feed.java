/*
 * Mutable holder for one OPDS feed page: its own, next and search URLs, its title, total count and
 * entry list.
 */
package opds.feed;

import java.util.ArrayList;

public class Feed implements FeedItem {
	public String url;
	public String nextUrl;
	public String searchUrl;
	public String title;
	public int totalCount;
	public ArrayList<FeedEntry> entries = new ArrayList<FeedEntry>();

	public Feed() {
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public ArrayList<FeedEntry> getEntries() {
		return entries;
	}

	/**
	 * Joins a following page into this one: nextUrl is overwritten with the other feed's value,
	 * even when that is null, and its entries go after the current ones.
	 */
	public void mergeFrom(Feed newFeed) {
		nextUrl = newFeed.nextUrl;
		entries.addAll(newFeed.entries);
	}

	@Override
	public Feed clone() {
		Feed feed = new Feed();
		feed.url = url;
		feed.nextUrl = nextUrl;
		feed.searchUrl = searchUrl;
		feed.title = title;
		feed.totalCount = totalCount;
		feed.entries = new ArrayList<FeedEntry>(entries);
		return feed;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
