/*
 * Collects one feed entry's fields while parser text arrives in chunks. The append methods
 * concatenate the pieces. setCoverVertical, setNeedBuy, setThumbnail and setXmlHref keep only the
 * first value, while setFileHref and setMiniType overwrite. Most getters trim lazily and write the
 * trimmed value back into the field.
 */
package opds.feed;

import java.util.HashMap;

public class FeedEntry implements FeedItem {

	public String Title;
	public String author;
	public String content;
	public String xmlHref;
	public String summary;
	public String coverVertical;
	public String thumbnail;
	public String fileHref;
	public String needBuy;
	public String category;
	/**
	 * Maps a link title to its href; a repeated title replaces the earlier href.
	 */
	public HashMap<String, String> about = new HashMap<String, String>();
	public String miniType;

	public String entryId;

	public String getAuthor() {
		if (author != null)
			author = author.trim();
		return author;
	}

	public String getContent() {
		if (content != null)
			content = content.trim();
		return content;
	}

	public String getCoverVertical() {
		if (coverVertical != null)
			coverVertical = coverVertical.trim();
		return coverVertical;
	}

	public String getFileHref() {
		if (fileHref != null)
			fileHref = fileHref.trim();
		return fileHref;
	}

	public String getEntryId() {
		if (entryId != null)
			entryId = entryId.trim();
		return entryId;
	}

	/**
	 * Derives the extension from fileHref only while miniType is unset, and caches it there. For a
	 * fileHref ending in "/a.epub", lastIndexOf('.') plus one points just past the dot, and "epub"
	 * is kept because 4 is under 8. An ending of 8 or more characters leaves miniType null. With
	 * no dot, startIndex is 0, so an href shorter than 8 characters is taken whole.
	 */
	public String getFileExtension() {
		if (fileHref != null && miniType == null) {
			int startIndex = fileHref.lastIndexOf('.') + 1;
			if (startIndex != -1) {
				int len = fileHref.length();
				if (len - startIndex < 8) {
					miniType = fileHref.substring(startIndex, len);
				}
			}
		}
		return miniType;
	}

	/**
	 * With no thumbnail, falls back to coverVertical, which is returned untrimmed.
	 */
	public String getThumbnail() {
		if (thumbnail == null) {
			return coverVertical;
		}
		if (thumbnail != null)
			thumbnail = thumbnail.trim();
		return thumbnail;
	}

	public String getTitle() {
		if (Title != null)
			Title = Title.trim();
		return Title;
	}

	public String getXmlHref() {
		if (xmlHref != null)
			xmlHref = xmlHref.trim();
		return xmlHref;
	}

	/**
	 * Concatenates with no separator, because one element's text may reach the parser in several
	 * pieces.
	 */
	public void appendAuthor(String author) {
		if (this.author == null) {
			this.author = author;
		} else {
			this.author += author;
		}
	}

	/**
	 * The first call stores the value as given, even when null or empty. Later non-empty terms are
	 * appended padded with spaces, so "fiction" then "poetry" gives "fiction poetry ".
	 */
	public void appendCategory(String category) {
		if (this.category == null) {
			this.category = category;
		} else {
			if (category != null && !category.equals("")) {
				this.category += (" " + category + " ");
			}
		}
	}

	public void appendContent(String content) {
		if (this.content == null) {
			this.content = content;
		} else {
			this.content += content;
		}
	}

	public void setCoverVertical(String coverVertical) {
		if (this.coverVertical == null) {
			this.coverVertical = coverVertical;
		}
	}

	/**
	 * Unlike the first-value setters, any non-blank href replaces the stored one; the value is
	 * kept untrimmed.
	 */
	public void setFileHref(String fileHref) {
		if (fileHref != null && !fileHref.trim().equals("")) {
			this.fileHref = fileHref;
		}
	}

	public void appendEntryId(String entryId) {
		if (this.entryId == null) {
			this.entryId = entryId;
		} else {
			this.entryId += entryId;
		}
	}

	public void setNeedBuy(String needBuy) {
		if (this.needBuy == null) {
			this.needBuy = needBuy;
		}
	}

	public void appendSummary(String summary) {
		if (this.summary == null) {
			this.summary = summary;
		} else {
			this.summary += summary;
		}
	}

	public void setThumbnail(String thumbnail) {
		if (this.thumbnail == null) {
			this.thumbnail = thumbnail;
		}
	}

	public void appendTitle(String title) {
		if (this.Title == null) {
			this.Title = title;
		} else {
			this.Title += title;
		}
	}

	public void setXmlHref(String xmlHref) {
		if (this.xmlHref == null) {
			this.xmlHref = xmlHref;
		}
	}

	public void addAbout(String title, String href) {
		about.put(title, href);
	}

	/**
	 * Returned without trimming, unlike the other text getters.
	 */
	public String getSummary() {
		return summary;
	}

	public void setMiniType(String miniType) {
		this.miniType = miniType;
	}

	@Override
	public String toString() {
		return "OpdsBean [Title=" + Title + ", author=" + author + ", content=" + content + ", xmlHref=" + xmlHref + ", summary=" + summary + ", cover_vertical="
				+ coverVertical + ", thumbnail=" + thumbnail + ", fileHref=" + fileHref + ", needBuy=" + needBuy + ", category=" + category + ", about=" + about
				+ ", miniType=" + miniType + ", id=" + entryId + "]";
	}

}
