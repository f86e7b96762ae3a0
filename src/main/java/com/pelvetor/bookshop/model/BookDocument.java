/*
 * Adds a collection state to DocumentInfo2, along with a clone that copies fields one by one into
 * a new instance.
 */
package com.pelvetor.bookshop.model;

public class BookDocument extends DocumentInfo2{

	public enum CollectionState {
		NOT_COLLECTION, COLLECTIONED, DOWNLOADING, DOWNLOADED
	}
	
	private static final long serialVersionUID = -7625087976508346538L;
	
	/**
	 * Every new document starts as NOT_COLLECTION until this is assigned.
	 */
	public CollectionState documentState = CollectionState.NOT_COLLECTION;
	
	/**
	 * Builds the copy through the constructor rather than super.clone(), so any DocumentInfo2
	 * field not listed below keeps its default in the copy. Adding a field therefore means adding
	 * a line here.
	 */
	@Override
	public BookDocument clone() {
		BookDocument other = new BookDocument();
		other.document_id = document_id;
		other.title = title;
		other.datetime = datetime;
		other.page = page;
		other.file_size = file_size;
		other.format = format;
		other.category_desc = category_desc;
		other.popular_level = popular_level;
		other.summary = summary;
		other.flag = flag;
		other.invoice_id = invoice_id;
		other.isLatest = isLatest;
		other.cover_url = cover_url;
		other.uploader = uploader;
		other.documentState = documentState;
		other.isBoutique = isBoutique;
		return other;
	}

}
