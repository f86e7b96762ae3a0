// Stand-in for the vendor reading-platform SDK (com.obletec.sdk, not served by any registry): a book of the platform, as its service describes it.
package com.obletec.sdk.model;

import java.util.List;
import java.io.Serializable;

public class ContentInfo implements Serializable {
    private boolean canDownload;
    private String authorName;
    private String contentID;
    private String contentName;
    private int clickValue;
    private int favoriteValue;
    private String chargeDesc;
    private String bigLogo;
    private String description;
    private String longDescription;
    private String authorID;
    private String chargeMode;
    private int commentValue;
    private String contentMark;
    private String contentType;
    private String count;
    private String fascicleDesc;
    private int flowerValue;
    private String freeChapterSize;
    private String lastestChapter;
    private String mark;
    private int markUsersCount;
    private String myMark;
    private int readerValue;
    private int recommendedValue;
    private String smallLogo;
    private int subscriptionValue;
    private int totalChapterCount;
    private List<String> volumnInfoList;
    private boolean serial;

    public boolean isCanDownload() {
        return canDownload;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getContentID() {
        return contentID;
    }

    public String getContentName() {
        return contentName;
    }

    public int getClickValue() {
        return clickValue;
    }

    public int getFavoriteValue() {
        return favoriteValue;
    }

    public String getChargeDesc() {
        return chargeDesc;
    }

    public String getBigLogo() {
        return bigLogo;
    }

    public String getDescription() {
        return description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getAuthorID() {
        return authorID;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public int getCommentValue() {
        return commentValue;
    }

    public String getContentMark() {
        return contentMark;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCount() {
        return count;
    }

    public String getFascicleDesc() {
        return fascicleDesc;
    }

    public int getFlowerValue() {
        return flowerValue;
    }

    public String getFreeChapterSize() {
        return freeChapterSize;
    }

    public String getLastestChapter() {
        return lastestChapter;
    }

    public String getMark() {
        return mark;
    }

    public int getMarkUsersCount() {
        return markUsersCount;
    }

    public String getMyMark() {
        return myMark;
    }

    public int getReaderValue() {
        return readerValue;
    }

    public int getRecommendedValue() {
        return recommendedValue;
    }

    public String getSmallLogo() {
        return smallLogo;
    }

    public int getSubscriptionValue() {
        return subscriptionValue;
    }

    public int getTotalChapterCount() {
        return totalChapterCount;
    }

    public List<String> getVolumnInfoList() {
        return volumnInfoList;
    }

    public boolean isSerial() {
        return serial;
    }
}
