/*
 * Collects a book's catalogue data as a mutable bean filled through setters: title, author, logos,
 * charge terms, counters, marks, free chapter limits and volume list. Setters and fields are
 * interleaved in no set order. Only the charge description, charge mode and total chapter count
 * can be read back through getters; the other values sit in private fields that have setters
 * alone.
 */
package com.pelvetor.hereader.model;

import java.util.List;
import java.util.Map;

public class BookInfo
{

    /**
     * Stores the flag in the field serial; no getter reads it back.
     */
    public void setSerial(boolean isSerial)
    {
        this.serial = isSerial;
    }

    public void setCanDownload(boolean canDownload)
    {

        this.canDownload = canDownload;

    }

    public void setContentId(String contentId)
    {

        this.contentId = contentId;

    }

    public void setBigLogo(String bigLogo)
    {
        this.bigLogo = bigLogo;

    }

    public void setSmallLogo(String smallLogo)
    {
        this.smallLogo = smallLogo;
    }

    public void setAuthorName(String authorName)
    {

        this.authorName = authorName;
    }

    public void setAuthorId(String authorID)
    {

        this.authorId = authorID;
    }

    /**
     * An int, like the reader, recommended and subscription counters, while the click, favorite
     * and comment counts further down are long.
     */
    private int flowerValue;

    public void setContentName(String contentName)
    {
        this.contentName = contentName;
    }

    /**
     * Takes an int and widens it into the long field, so a value set here stays within int range
     * even though the field could hold more.
     */
    public void setClickValue(int clickValue)
    {
        this.clickValue = clickValue;

    }

    public void setFavoriteValue(int favoriteValue)
    {

        this.favoriteValue = favoriteValue;
    }

    public void setCommentValue(int commentValue)
    {
        this.commentValue = commentValue;

    }

    public String getChargeDesc()
    {
        return chargeDesc;
    }

    public void setChargeDesc(String chargeDesc)
    {

        this.chargeDesc = chargeDesc;
    }

    public String getChargeMode()
    {
        return chargeMode;
    }

    public void setChargeMode(String chargeMode)
    {

        this.chargeMode = chargeMode;
    }

    private boolean canDownload;
    private String contentId;
    private String contentName;
    private boolean serial;

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setLongDescription(String longDescription)
    {
        this.longDescription = longDescription;
    }

    public void setContentMark(String contentMark)
    {
        this.contentMark = contentMark;
    }

    public void setMark(String mark)
    {
        this.mark = mark;
    }

    public void setLastestChapter(String lastestChapter)
    {
        this.lastestChapter = lastestChapter;
    }

    public void setMyMark(String myMark)
    {
        this.myMark = myMark;
    }

    public void setMarkUsersCount(int markUserCount)
    {
        this.markUsersCount = markUserCount;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setFascicleDesc(String fascicleDesc)
    {
        this.fascicleDesc = fascicleDesc;
    }

    public void setFlowerValue(int flowerValue)
    {
        this.flowerValue = flowerValue;
    }

    /**
     * Kept as text, like count and freeChapterLimit; no numeric check happens here.
     */
    public void setFreeChapterSize(String freeChapterSize)
    {
        this.freeChapterSize = freeChapterSize;
    }

    public void setCount(String count)
    {
        this.count = count;
    }

    public void setFreeChapterLimit(String freeChapterLimit)
    {
        this.freeChapterLimit = freeChapterLimit;
    }

    public void setReaderValue(int readerValue)
    {
        this.readerValue = readerValue;
    }

    public void setRecommendedValue(int recommendedValue)
    {
        this.recommendedValue = recommendedValue;
    }

    public void setSubscriptionValue(int subscriptionValue)
    {
        this.subscriptionValue = subscriptionValue;
    }

    public void setTotalChapterCount(int totalChapterCount)
    {
        this.totalChapterCount = totalChapterCount;

    }

    public int getTotalChapterCount()
    {
        return totalChapterCount;
    }
    /**
     * Stores the caller's map itself, not a copy, so later changes to that map show through this
     * book.
     */
    public void setExtraInfo(Map<String, String> extraInfo)
    {
        this.extraInfo=extraInfo;
        
    }

    /**
     * As with extraInfo, the list reference is kept as given, and null is accepted and stored.
     */
    public void setVolumnInfoList(List<String> volumnInfoList)
    {
        this.volumnInfoList = volumnInfoList;

    }
    private String authorId;
    private String authorName;
    private String bigLogo;
    private String chargeDesc;
    private String chargeMode;
  
    private long clickValue;
   
    private long commentValue;
   
    private String contentMark;
    
    private String contentType;
   
    private String count;
    private long favoriteValue;
  
    private String fascicleDesc;
   
    private String freeChapterLimit;
    private String freeChapterSize;
    private String lastestChapter;
    private String mark;
    private int markUsersCount;
    private String myMark;
  
    private String smallLogo;
    /**
     * A plain int with a matching getter, and the only counter in this class that can be read
     * back.
     */
    private int totalChapterCount;

    private String description;

    
    private String longDescription;

  
    private int readerValue;

  
    private int recommendedValue;

   
    private int subscriptionValue;
    /**
     * Stays null unless setExtraInfo is called; no getter in this class returns it.
     */
    private Map<String, String> extraInfo;
    private List<String> volumnInfoList;

}
