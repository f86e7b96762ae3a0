/*
 * Serializable holder for one catalog entry's text fields, links and an about map. Most text
 * setters append to an existing value instead of replacing it, so a parser can feed a field in
 * several chunks. Link setters keep only the first non-null value. The title, author and content
 * getters trim the value and store the trimmed result.
 */
package com.pelvetor.catalog.network;

import java.io.Serializable;
import java.util.HashMap;


public class CatalogBean implements Serializable {

	private static final long serialVersionUID = 2877892577210732182L;
	
	
	private String Title;
	private String author; 
	private String summary;
	private String cover;
	private String thumbnail;
	private String xmlHref;
	private String fileHref;
	private String category;
	/**
	 * Initialised here and never reassigned, so getAbout does not return null; addAbout overwrites
	 * an existing key.
	 */
	private HashMap<String, String> about  = new HashMap<String, String>(); 
	
	private String content;
	private String needBuy;
	
	private String miniType;
	
	
	public String getTitle() {
		if(Title != null){
			// The trimmed text is written back to the field, so later appends start from it.
			Title = Title.trim();
		}
		return Title;
	}
	/**
	 * Appends with no separator: setTitle("Foo") followed by setTitle("Bar") gives "FooBar".
	 */
	public void setTitle(String title) {
		if(Title == null) {
			this.Title = title;
		}
		else {
		    String oldTitle = this.Title;
		    this.Title = new StringBuilder(String.valueOf(oldTitle)).append(title).toString();
		}

	}
	public String getAuthor() {
		if(author != null){
			author = author.trim();
		}
		return author;
	}
	public void setAuthor(String author) {
		if(this.author == null) {
			this.author = author;
		}
		else {
		    String oldAuthor = this.author;
		    this.author = new StringBuilder(String.valueOf(oldAuthor)).append(author).toString();
		}

	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		if(this.summary == null) {
			this.summary = summary;
		}
		else {
			String oldSummary = this.summary;
			this.summary = new StringBuilder(String.valueOf(oldSummary)).append(summary).toString();
		}
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		// Only the first non-null value is kept, and later calls are ignored.
		if(this.cover == null){
		  this.cover = cover;
		}
	}
	public String getThumbnail() {
		// Falls back to the cover when no thumbnail was set.
		return thumbnail == null ? cover : thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		if(this.thumbnail == null){
			this.thumbnail = thumbnail;
		}
	}
	public String getXmlHref() {
		return xmlHref;
	}
	public void setXmlHref(String xmlHref) {
		if(this.xmlHref == null){
			this.xmlHref = xmlHref;
		}
	}
	public String getFileHref() {
		return fileHref;
	}
	public void setFileHref(String fileHref) {
		// Null or blank values are ignored, and a later non-blank value replaces an earlier one.
		if(fileHref != null && !fileHref.trim().equals("")){
		    this.fileHref = fileHref;
		}
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		if(this.category == null){
		  this.category = category;
		}else if(category != null && !category.equals("")){
			String oldCategory = this.category;
			this.category = new StringBuilder(String.valueOf(oldCategory)).append(" ").append(category).append(" ").toString();
		}
	}
	public HashMap<String, String> getAbout() {
		return about;
	}
	
	public void addAbout(String key,String value) {
		this.about.put(key, value);
	}
	
	public String getContent() {
		if( content != null ){
			content = content.trim();
		}
		return content;
	}
	
	public void setContent(String content) {
		if(this.content == null) {
			this.content = content;
		}
		else {
			String oldContent = this.content;
			this.content = new StringBuilder(String.valueOf(oldContent)).append(content).toString();
		}
	}
	
	/**
	 * Unlike setContent, this does nothing while content is still null.
	 */
	public void addContent(String content) {
		if(this.content != null) {
			String oldContent = this.content;
			this.content = new StringBuilder(String.valueOf(oldContent)).append(content).toString();
		}
	}
	public String getNeedBuy() {
		return needBuy;
	}
	public void setNeedBuy(String needBuy) {
		if(this.needBuy == null){
			
		}
		this.needBuy = needBuy;
	}
	public String getMiniType() {
		// Derives the type from the text after the last '.' when fewer than eight characters
		// follow it, and caches the result. For "book.epub", suffixS is 5 and the length is 9,
		// which gives "epub". With no '.', suffixS is 0 and a short href becomes the type as a
		// whole.
		if(fileHref != null && miniType == null){
			int suffixS = fileHref.lastIndexOf('.')+1;
			if(suffixS != -1){
				int suffixE = fileHref.length();
				if ((suffixE-suffixS)<8) {
					miniType = fileHref.substring(suffixS, suffixE);
				}
			}
		}
		return miniType;
	}
	public void setMiniType(String miniType) {
		this.miniType = miniType;
	}
}
