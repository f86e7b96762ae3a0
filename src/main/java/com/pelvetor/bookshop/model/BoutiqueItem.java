/*
 * Parses one boutique entry whose "type" code chooses which nested object is read. fillObject
 * creates all six holders, then fills only the one that the switch selects. Callers should use the
 * getter that matches the type. The other getters return empty, unfilled objects rather than null.
 */
package com.pelvetor.bookshop.model;

import org.json.JSONObject;

public class BoutiqueItem extends BaseModel {

	private static final long serialVersionUID = -6477997816996788207L;
	private String type;
	private BookInfo book;
	private Subject subject;
	private BookShudan shudan;
	private Limit limit;
	private String position;
	private BookDocument document;
	
	private AlbumInfo albumInfo;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public BookInfo getBook() {
		return book;
	}
	public void setBook(BookInfo book) {
		this.book = book;
	}
	public Subject getSubject() {
		return subject;
	}
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	public BookShudan getShudan() {
		return shudan;
	}
	public void setShudan(BookShudan shudan) {
		this.shudan = shudan;
	}
	public Limit getLimit() {
		return limit;
	}
	public void setLimit(Limit limit) {
		this.limit = limit;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public BookDocument getDocument(){
		return document;
	}
	public void setDocument(BookDocument document){
		this.document = document;
	}
	
	public AlbumInfo getAlbumInfo(){
		return albumInfo;
	}
	public void setAlbumInfo(AlbumInfo album){
		this.albumInfo = album;
	}
	/**
	 * Returns null instead of building a JSON form of this item.
	 */
	@Override
	public JSONObject getJsonString() {
		return null;
	}
	
	@Override
	public void fillObject(JSONObject json) {
		type=json.optString("type", "0");
		position=json.optString("position", "");
		book=new BookInfo();
		subject=new Subject();
		shudan=new BookShudan();
		limit=new Limit();
		document = new BookDocument();
		albumInfo = new AlbumInfo();
		// type is parsed as an int, so a non-numeric value such as "" throws NumberFormatException
		// out of fillObject. The default "0" for a missing key reaches the default branch and
		// fills nothing. Codes 5 and 6 both read the "document" key.
		switch (Integer.parseInt(type)) {
		case 1:
				book.fillObject(json.optJSONObject("book"));
			break;
		case 2:
				subject.fillObject(json.optJSONObject("subject"));
			break;

		case 3:
			limit.fillObject(json.optJSONObject("limit"));
			break;
		case 4:
			shudan.fillObject(json.optJSONObject("shudan"));
			break;
		case 5:
		case 6:
			document.fillObject(json.optJSONObject("document"));
			break;
		case 7:
			albumInfo.fillObject(json.optJSONObject("album"));
			break;
		default:
			break;
		}
	}
	
}
