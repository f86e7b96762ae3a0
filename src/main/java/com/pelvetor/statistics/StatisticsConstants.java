/*
 * Holds the app's current analytics context as mutable static fields: the source, entry point,
 * main tab, current page and a pending flag. It also defines the enums those fields take.
 */
package com.pelvetor.statistics;

public class StatisticsConstants {

    /**
     * These fields are null until assigned. Only currentPage starts with a value, which is Other.
     */
    public static SourceKind currentSource;
    public static EntryPoint currentEntry;
    public static MainTab currentTab;
    public static boolean isPending = false;
    public static PageKind currentPage = PageKind.Other;

    public enum SourceKind {
        BR1,
        BR2,
        Other,
    }

    public enum PageKind {
        PPersonal,
        PPublishDetail,
        POriginalDetail,
        PPublishRead1,
        PPublishRead2,
        POriginalRead1,
        POriginalRead2,
        POriginal_BookDetailBtn,
        BaoYue_BaoYueZhuanQu,
        BaoYue_BaoYueDetail,
        BaoYue_BaoYueRead1,
        BaoYue_BaoYueRead2,
        PPublishChangDu_ShiDuWeiBuBtn,
        PPublishChangDu_BookDetailBtn,
        PDocumentKitDetail,
        PDocumentKitPreview1,
        PDocumentKitPreview2,
        Other
    }

    public enum MainTab {
        BOOKSHELF,
        SUBSCRIBE,
        DOCUMENT,
        BOOKSHOP,
        PERSONAL
    }

    public enum EntryPoint {
        BoutiqueP,
        PublishP,
        OriginalP,
        CategoryP,
        SearchP,
        ThirdP
    }
}
