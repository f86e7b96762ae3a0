/*
 * Describes one chapter with its volume, its neighbouring chapters and its page data, and is
 * Serializable so instances can be written out as objects. Natural ordering parses chapterID as a
 * long and compares the numbers. Sorting a list of chapters therefore orders them by numeric id,
 * not by playOrder, orderNum or text order.
 */
package app.chapter;

import java.io.Serializable;
import java.util.List;

public class ChapterInfo2 implements Serializable, Comparable<ChapterInfo2> {

	/**
	 * A fixed serialVersionUID lets serialized instances be read back while the fields stay
	 * compatible; changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 7827195830058930985L;
	private String chapterID;
	private String chapterName;
	private int type;
	private String volumnID;
	private String volumnName;
	private String fascicleID;
	private String previousChapterID;
	private String previousChapterName;
	private String nextChapterID;
	private String nextChapterName;
	private List<Object> pageList;
	private String pageContent;
	private int totalPage;
	private int orderNum;
	private int totalCount;
	// 章节播放顺序
	private int playOrder;

	/**
	 * Only chapterID is set here and every other field starts null or zero; compareTo needs
	 * chapterID to hold a decimal long.
	 */
	public ChapterInfo2(String id) {
		super();
		this.chapterID = id;
	}

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVolumnID() {
		return volumnID;
	}

	public void setVolumnID(String volumnID) {
		this.volumnID = volumnID;
	}

	public String getVolumnName() {
		return volumnName;
	}

	public void setVolumnName(String volumnName) {
		this.volumnName = volumnName;
	}

	public String getFascicleID() {
		return fascicleID;
	}

	public void setFascicleID(String fascicleID) {
		this.fascicleID = fascicleID;
	}

	public String getPreviousChapterID() {
		return previousChapterID;
	}

	public void setPreviousChapterID(String previousChapterID) {
		this.previousChapterID = previousChapterID;
	}

	public String getPreviousChapterName() {
		return previousChapterName;
	}

	public void setPreviousChapterName(String previousChapterName) {
		this.previousChapterName = previousChapterName;
	}

	public String getNextChapterID() {
		return nextChapterID;
	}

	public void setNextChapterID(String nextChapterID) {
		this.nextChapterID = nextChapterID;
	}

	public String getNextChapterName() {
		return nextChapterName;
	}

	public void setNextChapterName(String nextChapterName) {
		this.nextChapterName = nextChapterName;
	}

	public List<Object> getPageList() {
		return pageList;
	}

	public void setPageList(List<Object> pageList) {
		this.pageList = pageList;
	}

	public String getPageContent() {
		return pageContent;
	}

	public void setPageContent(String pageContent) {
		this.pageContent = pageContent;
	}

	/**
	 * Only the id, name, type and volume fields appear in the text; page content and neighbour
	 * links are left out.
	 */
	@Override
	public String toString() {
		return "BookChapterInfo [chapterID=" + chapterID + ", chapterName="
				+ chapterName + ", type=" + type + ", volumnID=" + volumnID
				+ ", volumnName=" + volumnName + "]";
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrder(int playOrder) {
		this.playOrder = playOrder;
	}

	/**
	 * Ids are compared as numbers, so "9" against "10" returns -1, where String ordering would put
	 * "10" first, and "007" against "7" returns 0. Long.valueOf throws NumberFormatException for a
	 * null or non-numeric id on either side, so every chapter being sorted needs a numeric
	 * chapterID.
	 */
	@Override
	public int compareTo(ChapterInfo2 another) {
		if(Long.valueOf(this.chapterID) > Long.valueOf(another.chapterID)) {
			return 1;
		}else if(Long.valueOf(this.chapterID).equals(Long.valueOf(another.chapterID))){
			return 0;
		}else {
			return -1;
		}
	}
}
