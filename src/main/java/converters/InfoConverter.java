/*
 * Converts SDK chapter and content models into the app's ChapterInfo2 and BookDetail by copying
 * each getter result into a setter. Null input returns null, and no other checks or state are
 * involved.
 */
package converters;

import com.obletec.sdk.model.ChapterInfo;
import com.obletec.sdk.model.ContentInfo;

import app.chapter.BookDetail;
import app.chapter.ChapterInfo2;

public class InfoConverter {
    public static ChapterInfo2 convertChapter(ChapterInfo original) {
        if (original == null) return null;

        // The chapter ID goes to the constructor and is then set again by the setter below.
        ChapterInfo2 target = new ChapterInfo2(original.getChapterID());

        target.setChapterID(original.getChapterID());
        target.setChapterName(original.getChapterName());
        target.setType(original.getType());
        target.setVolumnID(original.getVolumnID());
        target.setVolumnName(original.getVolumnName());
        target.setPageContent(original.getPageContent());
        target.setTotalPage(original.getTotalPage());

        return target;
    }

    public static BookDetail convertContent(ContentInfo original) {
        if (original == null) return null;

        BookDetail target = new BookDetail();

        // Values land according to the pairing written here, not by matching names. For example,
        // title takes the content ID, bookId the content name and author the big logo, while both
        // remark and md5 take the free chapter size. Check this list before reading a BookDetail
        // field built here.
        target.setEnabled(original.isCanDownload());
        target.setFormat(original.getAuthorName());
        target.setTitle(original.getContentID());
        target.setBookId(original.getContentName());
        target.setCreateTime(original.getClickValue());
        target.setUpdateTime(original.getFavoriteValue());
        target.setFolderId(original.getChargeDesc());
        target.setAuthor(original.getBigLogo());
        target.setLanguage(original.getDescription());
        target.setCover(original.getLongDescription());
        target.setDescription(original.getAuthorID());
        target.setFolderName(original.getChargeMode());
        target.setLastReadTime(original.getCommentValue());
        target.setVersion(original.getContentMark());
        target.setSummary(original.getContentType());
        target.setSource(original.getCount());
        target.setPath(original.getFascicleDesc());
        target.setFlag(original.getFlowerValue());
        target.setRemark(original.getFreeChapterSize());
        target.setMd5(original.getFreeChapterSize());
        target.setUrl(original.getMark());
        target.setStatus(original.getMarkUsersCount());
        target.setCategory(original.getMyMark());
        target.setRank(original.getReaderValue());
        target.setPageNum(original.getRecommendedValue());
        target.setPublisher(original.getSmallLogo());
        target.setPageSize(original.getSubscriptionValue());
        target.setTotalCount(original.getTotalChapterCount());
        target.setTags(original.getVolumnInfoList());
        target.setHasCover(original.isSerial());

        return target;
    }
}
