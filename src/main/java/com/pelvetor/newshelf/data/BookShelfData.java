/*
 * Shelf entry built on BookInfo that adds an upload state, selection, pinning and hiding flags, a
 * source tag, and a byte-size formatter. The full constructor fills the inherited fields through
 * setters and starts every entry as NOT_ALLOWED_UPLOAD. The no-argument constructor leaves
 * uploadState and source null.
 */
package com.pelvetor.newshelf.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import app.notify.BookInfo;

import java.math.BigDecimal;

@SuppressLint("ParcelCreator")
public class BookShelfData extends BookInfo implements Parcelable {

    /**
     * 文档上传状态
     */
    public static enum UploadState {
        CLICK_TO_UPLOAD,
        UPLOADING, // 上传云端中
        WAITING_FOR_UPLOAD, // 等待上传
        NOT_ALLOWED_UPLOAD // 不允许上传
    }

    public UploadState uploadState;

    public boolean selected = false;

    public boolean pinned = false;

    public boolean hidden = false;

    /**
     * 标识来自哪个业务
     */

    public enum Source {
        DOCIN,
        OTHERS,
        THIRD
    }

    public Source source = null;

    public UploadState getUploadState() {
        return uploadState;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isHidden() {
        return hidden;
    }

    public BookShelfData() {
        super();
    }

    public BookShelfData(String path, String name, String type, String isCloud,
                         int floderId, String userId, String webId, float orderId,
                         String star, String sltUrl, long recentView, boolean hidden, Source source) {
        super();
        setBookPath(path);
        setBookName(name);
        setBookType(type);
        setBookIsCloud(isCloud);
        setBookFolderId(floderId);
        setBookUserId(userId);
        setBookWebId(webId);
        setBookOrderId(orderId);
        setBookStar(star);
        setBookSltUrl(sltUrl);
        setBookRecentTime(recentView);
        setUploadState(UploadState.NOT_ALLOWED_UPLOAD);
        setHidden(hidden);
        setSource(source);
    }

    public void setUploadState(UploadState uploadState) {
        this.uploadState = uploadState;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the book id is written, narrowed to int; no other field goes into the parcel.
        dest.writeInt((int) getBookId());
    }

    /**
     * Uses B below 1024, KB below 1024 * 1024 and MB otherwise, then rounds half-up to scale
     * decimals. For example, 1536 with scale 1 gives 1.5 and then "1.5KB", and 5,000,000 with
     * scale 2 gives about 4.768 and then "4.77MB". There is no larger unit, so 2 GiB with scale 2
     * reads "2048.00MB".
     */
    public static String formatSize(long size, int scale) {
        double value = 0.0f;
        String unit="";

        try {
            value = Double.valueOf(size);
            // Negative sizes also land in the B branch, since they are below 1024.
            if (value < 1024) {
                unit = "B";
            } else if (value < 1024 * 1024) {
                value /= 1024;
                unit = "KB";
            } else {
                value /= 1024 * 1024;
                unit = "MB";
            }
        } catch (NumberFormatException e) {
        }
        // new BigDecimal(double) keeps the exact binary value of the quotient, and half-up
        // rounding applies to that exact value.
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP) + unit;
    }

}
