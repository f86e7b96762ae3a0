/*
 * Document record with a local collection and download state. clone builds a new instance by
 * copying each inherited field and the state one by one. The copy shares String references with
 * the original but can change its state independently.
 */
package com.pelvetor.bookstore.network.bean;

public class BSDocumentCollection extends BSDocument {

	private static final long serialVersionUID = -7625087976508346538L;
	
	public enum DocumentState{
		NOT_COLLECTION,COLLECTIONED, DOWNLOADING, DOWNLOADED
	}
	
	/**
	 * Local only: neither getJsonString nor fillObject touches it, so a filled object starts as
	 * NOT_COLLECTION.
	 */
	public DocumentState documentState = DocumentState.NOT_COLLECTION;

	@Override
	public BSDocumentCollection clone(){
		BSDocumentCollection documentCollection = new BSDocumentCollection();
		documentCollection.document_id = this.document_id;
		documentCollection.title = this.title ;
		documentCollection.datetime = this.datetime ;
		documentCollection.page = this.page ;
		documentCollection.file_size = this.file_size ;
		documentCollection.format = this.format ;
		documentCollection.category_desc = this.category_desc ;
		documentCollection.popular_level = this.popular_level ;
		documentCollection.summary = this.summary ;
		documentCollection.flag = this.flag ;
		documentCollection.invoice_id = this.invoice_id ;
		documentCollection.isLatest = this.isLatest ;
		documentCollection.cover_url = this.cover_url ;
		documentCollection.uploader = this.uploader ;
		documentCollection.documentState = this.documentState;
		return documentCollection;
	}
	
}
