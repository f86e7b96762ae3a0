/*
 * Stores a font choice (name, id and size) under an integer id, and converts it to and from a
 * HashMap using the same keys both ways.
 */
package com.pelvetor.book.sync;

public class FontSetting {

	protected int id;
	private String fontName;
	private String fontId;
	private long  fontSize;
	
	public FontSetting(){}
	
	/**
	 * Needs the keys toMap writes, with the same boxed types: a missing "ID" or "fontSize" fails
	 * on unboxing, and an Integer size in place of a Long throws ClassCastException.
	 */
	public FontSetting(java.util.HashMap<String, Object> map){
		this.id = (Integer)map.get("ID");
		this.fontName = (String)map.get("fontName");
		this.fontId = (String)map.get("fontId");
		this.fontSize = (Long)map.get("fontSize");
	}
	
	public java.util.HashMap<String, Object> toMap(){
		
		java.util.HashMap<String, Object> map = new java.util.HashMap<String, Object>();
		map.put("ID", this.id);
		map.put("fontName", this.fontName);
		map.put("fontId", this.fontId);
		map.put("fontSize", this.fontSize);
		return map;
	}

	public String getFontName() {
		return fontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public String getFontId() {
		return fontId;
	}
	public void setFontId(String fontId) {
		this.fontId = fontId;
	}
	public long getFontSize() {
		return fontSize;
	}
	public void setFontSize(long fontSize) {
		this.fontSize = fontSize;
	}
	
}
