/*
 * Holds one chapter's identity, name, volume, neighbour links and page data as a serializable
 * bean, ordered by the numeric value of its chapter ID. Every field is private with a plain getter
 * and setter. Only the ID is set by the constructor; the rest start at null or 0 until set.
 */
package com.pelvetor.hereader.model;

import java.io.Serializable;
import java.util.List;

public class BookChapter implements Serializable,Comparable<BookChapter>
{

    /**
     * There is no no-argument constructor, so every instance needs an ID up front, and compareTo
     * relies on that ID parsing as a number.
     */
    public BookChapter(String chapterID)
    {
        this.chapterID = chapterID;
    }

    /**
     * Must stay unchanged for chapters serialized with this value to be read back; changing it
     * makes Java serialization reject them with InvalidClassException.
     */
    private static final long serialVersionUID = 7827195830058930985L;

    private String chapterID;

    
    private String chapterName;

    
    private String fascicleID;

   
    private int type;

    
    private String volumnID;

   
    private String volumnName;

   
    private String nextChapterID;

   
    private String nextChapterName;

   
    private int orderNum;

   
    private String pageContent;

  
    /**
     * Typed as List<Object>, so its elements carry no type checks, and serializing a chapter only
     * succeeds if the list and all its elements are serializable.
     */
    private List<Object> pageList;


    private int playOrder;

    
    private String previousChapterID;

  
    private String previousChapterName;

    
    private int totalCount;

    
    private int totalPage;

 


    /**
     * Prints only ID, name, type, volume ID and volume name, under the label BookChapterInfo; page
     * content and neighbour links are left out.
     */
    @Override
    public String toString()
    {
        return "BookChapterInfo [chapterID=" + chapterID + ", chapterName="
                + chapterName + ", type=" + type + ", volumnID=" + volumnID
                + ", volumnName=" + volumnName + "]";
    }

    public String getChapterID()
    {
        return chapterID;
    }

    public void setChapterID(String chapterID)
    {
        this.chapterID = chapterID;
    }

    public String getChapterName()
    {
        return chapterName;
    }

    public void setChapterName(String chapterName)
    {
        this.chapterName = chapterName;
    }

    public String getFascicleID()
    {
        return fascicleID;
    }

    public void setFascicleID(String fascicleID)
    {
        this.fascicleID = fascicleID;
    }

    public String getNextChapterID()
    {
        return nextChapterID;
    }

    public void setNextChapterID(String nextChapterID)
    {
        this.nextChapterID = nextChapterID;
    }

    public String getNextChapterName()
    {
        return nextChapterName;
    }

    public void setNextChapterName(String nextChapterName)
    {
        this.nextChapterName = nextChapterName;
    }

    public int getOrderNum()
    {
        return orderNum;
    }

    public void setOrderNum(int orderNum)
    {
        this.orderNum = orderNum;
    }

    public String getPageContent()
    {
        return pageContent;
    }

    public void setPageContent(String pageContent)
    {
        this.pageContent = pageContent;
    }

    public List<Object> getPageList()
    {
        return pageList;
    }

    public void setPageList(List<Object> pageList)
    {
        this.pageList = pageList;
    }

    public int getPlayOrder()
    {
        return playOrder;
    }

    public void setPlayOrder(int playOrder)
    {
        this.playOrder = playOrder;
    }

    public String getPreviousChapterID()
    {
        return previousChapterID;
    }

    public void setPreviousChapterID(String previousChapterID)
    {
        this.previousChapterID = previousChapterID;
    }

    public String getPreviousChapterName()
    {
        return previousChapterName;
    }

    public void setPreviousChapterName(String previousChapterName)
    {
        this.previousChapterName = previousChapterName;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public int getTotalPage()
    {
        return totalPage;
    }

    public void setTotalPage(int totalPage)
    {
        this.totalPage = totalPage;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getVolumnID()
    {
        return volumnID;
    }

    public void setVolumnID(String volumnID)
    {
        this.volumnID = volumnID;
    }

    public String getVolumnName()
    {
        return volumnName;
    }

    public void setVolumnName(String volumnName)
    {
        this.volumnName = volumnName;
    }

    /**
     * Precondition: both chapter IDs must parse as decimal longs, or Long.valueOf throws
     * NumberFormatException, including for a null ID. Example: for IDs "9" and "10", 9 > 10 is
     * false and 9 equals 10 is false, so the result is -1 and "9" sorts first, whereas String
     * order would put "10" first. "007" and "7" both parse to 7 and compare as 0.
     */
    @Override
    public int compareTo(BookChapter another)
    {
        
        return Long.valueOf(this.chapterID)>Long.valueOf(another.chapterID)? 1:Long.valueOf(chapterID).equals(Long.valueOf(another.chapterID))? 0:-1;
    }

}
