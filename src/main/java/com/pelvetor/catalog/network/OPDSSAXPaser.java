package com.pelvetor.catalog.network;

import com.pelvetor.booksource.opdsparser.OpdsBean;
import com.pelvetor.booksource.opdsparser.OpdsPage;
import com.pelvetor.booksource.opdsparser.OpdsParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The catalogue screens' OPDS reader: {@link OpdsParser} reads the feed, and the entries of the
 * current feed are kept as CatalogBeans, with its search and next-page links. A next page of the
 * same feed is added to the entries, any other feed replaces them.
 */
public class OPDSSAXPaser {

	private static final OPDSSAXPaser INSTANCE = new OPDSSAXPaser();

	private final ArrayList<CatalogBean> result = new ArrayList<CatalogBean>();
	private String currentUrl;
	private String searchHref;
	private String nextPage;

	public static OPDSSAXPaser getInstance() {
		return INSTANCE;
	}

	public synchronized void parse(InputStream inputStream, String url, boolean samePage) throws Exception {
		OpdsPage page = new OpdsParser().parse(inputStream, url);
		if (!samePage) {
			result.clear();
		}
		currentUrl = url;
		nextPage = page.getNextUrl();
		if (page.getSearchUrl() != null) {
			searchHref = page.getSearchUrl();
		}
		for (OpdsBean entry : page.getEntries()) {
			CatalogBean bean = new CatalogBean();
			bean.setTitle(entry.getTitle());
			bean.setAuthor(entry.getAuthor());
			bean.setSummary(entry.getSummary());
			bean.setContent(entry.getContent());
			bean.setCover(entry.getCover());
			bean.setThumbnail(entry.getThumbnail());
			bean.setXmlHref(entry.getXmlHref());
			bean.setFileHref(entry.getFileHref());
			bean.setNeedBuy(entry.getNeedBuy());
			bean.setMiniType(entry.getMiniType());
			bean.setCategory(entry.getCategory());
			for (java.util.Map.Entry<String, String> about : entry.getAbout().entrySet()) {
				bean.addAbout(about.getKey(), about.getValue());
			}
			result.add(bean);
		}
	}

	public ArrayList<CatalogBean> getResult() {
		return result;
	}

	public String getSearchHref() {
		return searchHref;
	}

	public void setSearchHrefEmpty() {
		searchHref = "";
	}

	public String getNextPage() {
		return nextPage;
	}

	/** The link resolved against the feed read last. */
	public String getCurrentUrl(String href) {
		return getCurrentUrl(currentUrl, href);
	}

	/** The link resolved against the given feed address; unchanged when either cannot be read. */
	public static String getCurrentUrl(String baseUrl, String href) {
		try {
			return new URL(new URL(baseUrl), href).toString();
		} catch (Exception e) {
			return href;
		}
	}
}
