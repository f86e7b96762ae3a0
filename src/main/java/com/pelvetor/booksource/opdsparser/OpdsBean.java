/*
 * Holds one OPDS catalog entry as the SAX handler fills it in piece by piece. Text setters (title,
 * author, summary, content, id) append to any value already held. The cover, thumbnail, xmlHref
 * and needBuy setters keep only the first value. Most getters trim the field and store the trimmed
 * value back, so a later append lands on trimmed text.
 */
package com.pelvetor.booksource.opdsparser;

import java.util.HashMap;

public class OpdsBean implements OpdsItem {

    private String title;
    private String author;
    private String content;
    private String xmlHref;
    private String summary;

    private String cover;
    private String thumbnail;
    private String fileHref;
    private String needBuy;
    private String category;
    /**
     * Title-to-link map filled by putAbout; a repeated title replaces the earlier link.
     */
    private HashMap<String, String> about = new HashMap<String, String>();
    private String miniType;
    private String id;

    @Override
    public String toString() {
        return "OpdsBean [Title=" + title + ", author=" + author + ", content=" + content + ", xmlHref=" + xmlHref + ", summary=" + summary + ", cover=" + cover
                + ", thumbnail=" + thumbnail + ", fileHref=" + fileHref + ", needBuy=" + needBuy + ", category=" + category + ", about=" + about + ", miniType=" + miniType + ", id=" + id
                + "]";
    }

    public String getId() {
    	if(id!=null){
    		id = id.trim();
    	}
        return id;
    }

    /**
     * The first call stores its argument; every later call appends, so repeated text events for
     * one entry build up a single id.
     */
    public void setId(String id) {
        if (this.id == null) {
            this.id = id;
        }else{
        	this.id += id;
        }
    }

    public String getTitle() {
    	if(title!=null){
    		title = title.trim();
    	}
        return title;
    }

    public void setTitle(String title) {
        if (this.title == null) {
            this.title = title;
        }else{
        	this.title += title;
        }
    }

    public String getAuthor() {
    	if(author!=null){
    		author = author.trim();
    	}
        return author;
    }

    public void setAuthor(String author) {
        if (this.author == null) {
            this.author = author;
        }else{
        	this.author += author;
        }
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        if (this.summary == null) {
            this.summary = summary;
        }else{
        	this.summary += summary;
        }
    }

    public String getCover() {
    	if(cover!=null){
    		cover = cover.trim();
    	}
        return cover;
    }

    /**
     * First value wins: once a cover is stored, later calls are ignored, so the first matching
     * link in an entry is kept.
     */
    public void setCover(String cover) {
        if (this.cover == null) {
            this.cover = cover;
        }
    }

    /**
     * Returns the trimmed thumbnail if one was set, otherwise the cover untrimmed, which may
     * itself be null.
     */
    public String getThumbnail() {
    	String result = "";
    	if (this.thumbnail == null) {
    		result = this.cover;
    	}else{
    		if(thumbnail!=null){
	    		thumbnail = thumbnail.trim();
	    	}
    		result = this.thumbnail;
    	}
        
        return result;
    }

    public void setThumbnail(String thumbnail) {
        if (this.thumbnail == null) {
            this.thumbnail = thumbnail;
        }
    }

    public String getXmlHref() {
    	if(xmlHref!=null){
    		xmlHref = xmlHref.trim();
    	}
        return xmlHref;
    }

    public void setXmlHref(String xmlHref) {
        if (this.xmlHref == null) {
            this.xmlHref = xmlHref;
        }
    }

    public String getFileHref() {
    	if(fileHref!=null){
    		fileHref = fileHref.trim();
    	}
        return fileHref;
    }

    public void setFileHref(String fileHref) {
        // Unlike the other link setters, a later non-blank href replaces the earlier one; null or
        // whitespace-only input is ignored.
        if (fileHref != null && !fileHref.trim().equals("")) {
            this.fileHref = fileHref;
        }
    }

    /**
     * The first call stores its argument unchanged, even if empty. Each later non-empty term is
     * appended wrapped in spaces, e.g. "a" then "b" gives "a b ".
     */
    public void addCategory(String category) {
        if (this.category == null) {
            this.category = category;
        } else {
            if (category != null && !category.equals("")) {
                this.category += (" " + category + " ");
            }
        }
    }

    public String getCategory() {
        return category;
    }

    public HashMap<String, String> getAbout() {
        return about;
    }

    public void putAbout(String key, String value) {
        about.put(key, value);
    }

    public String getContent() {
    	if(content!=null){
    		content = content.trim();
    	}
        return content;
    }

    public void setContent(String content) {
        if (this.content == null) {
            this.content = content;
        }else{
        	this.content += content;
        }
    }

    public String getNeedBuy() {
        return needBuy;
    }

    public void setNeedBuy(String needBuy) {
        if (this.needBuy == null) {
            this.needBuy = needBuy;
        }
    }

    /**
     * Derives the type from the text after the last dot of fileHref, but only when that suffix is
     * under 8 characters. E.g. "dl/book.epub" has its dot at 7 and length 12, so the suffix length
     * is 4 and the type is "epub". Once set, the type is not recomputed.
     */
    public String getMiniType() {
        if (fileHref != null && miniType == null) {
            int lastPointIndex = fileHref.lastIndexOf('.');
            if (lastPointIndex != -1) {
                int length = fileHref.length();
                if (length - (lastPointIndex + 1) < 8) {
                    miniType = fileHref.substring(lastPointIndex + 1, length);
                }
            }
        }
        return miniType;
    }

    public void setMiniType(String miniType) {
        this.miniType = miniType;
    }

}
