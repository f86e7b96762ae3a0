/*
 * Serializable record for one matched book: name, author, intro, numeric id, link count, an
 * own-resource flag and a map from string keys to lists of Links, each behind a plain getter and
 * setter. Only setThumb changes what it is given, so thumb is the one field whose stored value
 * differs from its argument.
 */
package com.pelvetor.catalog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MatchBook implements Serializable{

	private String name ;
	private String thumb ;
	private String author ;
	private	String intro ;
	private	int linkcount ;
	private int id ;
	private HashMap<String, ArrayList<Links>> linkHashMap ;
	
	private boolean isOwnUrlResource ;
	
	public boolean isOwnUrlResource() {
		return isOwnUrlResource;
	}
	public void setOwnUrlResource(boolean isOwnUrlResource) {
		this.isOwnUrlResource = isOwnUrlResource;
	}
	public HashMap<String, ArrayList<Links>> getLinkHashMap() {
		return linkHashMap;
	}
	public void setLinkHashMap(HashMap<String, ArrayList<Links>> linkHashMap) {
		this.linkHashMap = linkHashMap;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLinkcount() {
		return linkcount;
	}
	public void setLinkcount(int linkcount) {
		this.linkcount = linkcount;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getThumb() {
		return thumb;
	}
	/**
	 * The stored value is always the image base (setting app.server.thumbs) followed by the argument, so pass only the
	 * trailing part; getThumb returns the full address.
	 */
	public void setThumb(String thumb) {
		// The property is read on every call, so changing it later only affects thumbs set
		// afterwards. With it unset, passing cover.jpg stores the default base, then img/l/, then
		// cover.jpg.
		this.thumb = System.getProperty("app.server.thumbs", "http://cdn.example/") + "img/l/"+thumb;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
}
