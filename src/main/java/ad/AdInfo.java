/*
 * Carries one ad's id, title, cover, timestamp, content URL and cover list, and converts it into
 * the item type that a given list expects. createMockData chooses the target by numeric code: 111
 * builds a book shelf entry, 113 a document detail and 112 a feed item. Any other code returns the
 * ad itself.
 */
package ad;

import android.text.TextUtils;

import com.pelvetor.newshelf.data.BookMetaInfo;

import java.io.Serializable;
import java.util.ArrayList;

import app.model3.DocumentDetail;
import app.model3.FeedItem;

/**  广告信息 */
public class AdInfo implements Serializable{

    private static final long serialVersionUID = 1820626176653648106L;

    /** 广告ID */
    public String ad_id;

    /** 广告主题 */
    public String title;

    /** 广告封面图url */
    public String cover_vertical;

    /** 广告数据的时间戳 */
    public String timestamp;

    /** 广告内容url */
    public String contenturl;

    /** 广告封面图url列表 */
    public ArrayList<String> coverList;

    public AdInfo(){}

    public AdInfo(String ad_id, String title, String cover_vertical, String timestamp, String contenturl) {
        this.ad_id = ad_id;
        this.title = title;
        this.cover_vertical = cover_vertical;
        this.timestamp = timestamp;
        this.contenturl = contenturl;
    }

    /**
     * The result is cast to T without a check, so the caller's expected type must match the branch
     * taken, or a ClassCastException follows at the call site. For codes 111, 112 and 113, an
     * empty cover_vertical gives null instead of an object. Example: type 112 with cover_vertical
     * "a.jpg" gives a FeedItem whose adCoverUrl is "a.jpg".
     */
    public static <T> T createMockData(int type, AdInfo mAdInfo){
        BookMetaInfo metaInfo = null;
        DocumentDetail detail = null;
        FeedItem item = null;
        if (type == 111) {
            if(!TextUtils.isEmpty(mAdInfo.cover_vertical)) {
                metaInfo = new BookMetaInfo();
                metaInfo.setCloudFlag("16");
                metaInfo.setDownloadedSize(2147483647L);
                metaInfo.setBookName(mAdInfo.title);
                metaInfo.setBookSltUrl(mAdInfo.cover_vertical);
                // The book's fileUrl and sourceUrl fields are reused here to carry the ad id and
                // the content URL.
                metaInfo.fileUrl = mAdInfo.ad_id;
                metaInfo.sourceUrl = mAdInfo.contenturl;
            }
            return (T) metaInfo;
        } else if (type == 113) {
            if (!TextUtils.isEmpty(mAdInfo.cover_vertical)) {
                detail = new DocumentDetail();
                detail.setType(113);
                // 组装ad 内容
                detail.adId = mAdInfo.ad_id;
                detail.adTitle = mAdInfo.title;
                detail.adContentUrl = mAdInfo.contenturl;
                detail.adCoverUrlList = mAdInfo.coverList;
            }
            return (T) detail;
        } else if (type == 112) {
            if (!TextUtils.isEmpty(mAdInfo.cover_vertical)) {
                item = new FeedItem();
                // The feed item type is AdConstants.adTypeCode, the text "112", which matches this
                // branch's numeric code.
                item.setType(AdConstants.adTypeCode);
                // 组装ad 内容
                item.adId = mAdInfo.ad_id;
                item.adTitle = mAdInfo.title;
                item.adCoverUrl = mAdInfo.cover_vertical;
                item.adContentUrl = mAdInfo.contenturl;
            }
            return (T) item;
        }
        return (T) mAdInfo;
    }
}
