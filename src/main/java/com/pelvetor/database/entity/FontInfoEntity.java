/*
 * Describes one font by a numeric ID, a name and a string id, and converts to and from a HashMap
 * keyed by the field names.
 */
package com.pelvetor.database.entity;

import java.util.HashMap;

public class FontInfoEntity {
	protected int ID;
	private String fontName;
	private String fontId;

	public FontInfoEntity() {
	}

	/**
	 * ID is unboxed from an Integer, so a missing "ID" key throws NullPointerException and a value
	 * of another type throws ClassCastException; missing name or id keys just leave null.
	 */
	public FontInfoEntity(HashMap<String, Object> map) {
		this.ID = (Integer) map.get("ID");
		this.fontName = (String) map.get("fontName");
		this.fontId = (String) map.get("fontId");
	}

	public HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ID", ID);
		map.put("fontName", fontName);
		map.put("fontId", fontId);
		return map;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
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
}
