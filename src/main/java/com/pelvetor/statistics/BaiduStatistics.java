/*
 * Holds statistics event keys whose values equal their own constant names. They are grouped into
 * splash and notification, bookstore lists and search, recommendation strips, third-party book
 * sources, category channel pages, and shelf and detail spots.
 */
package com.pelvetor.statistics;

public class BaiduStatistics {

    /**
     * Splash, notification, list and search keys; each trailing comment names the screen or slot
     * it counts.
     */
    public static final String BS_Loading_Hotpart = "BS_Loading_Hotpart";//闪屏页面
    public static final String BS_Loading_Download = "BS_Loading_Download";//闪屏页面广告
    public static final String BS_Notification_Tip = "BS_Notification_Tip";//-通知栏广告
    public static final String BS_Hot_Novels = "BS_Hot_Novels";//-热门小说展页
    public static final String BS_Subscribe_Category = "BS_Subscribe_Category";//- 订阅类列展页
    public static final String BS_Search_Box = "BS_Search_Box";//--搜图书搜索框
    public static final String BS_Search_Result = "BS_Search_Result";//--搜图书搜索结果展页
    /**
     * BS_Document has the same value as UMengStatistics.BS_Document, so both classes send an
     * identical key.
     */
    public static final String BS_Document = "BS_Document";//-文档列展页(整体)

    /**
     * Recommendation strip keys for the boy and girl pages, each with a matching NotRemember key.
     */
    public static final String BS_Boy_Love = "BS_Boy_Love";//--男生主推条展现
    public static final String BS_Boy_Love_NotRemember = "BS_Boy_Love_NotRemember";//--男生不再记推条展页
    public static final String BS_Girl_Love = "BS_Girl_Love";//--女生女生主推条展现
    public static final String BS_Girl_Love_NotRemember = "BS_Girl_Love_NotRemember";//--女生不再记推条展页
    public static final String BS_Boy_Channel = "BS_Boy_Channel";//--男频道页-排行TAB推荐条展页
    public static final String BS_Girl_Channel = "BS_Girl_Channel";//--女生频道页-主推条展现
    /**
     * Third-party book source keys cover the SN listing, the top recommended slot and the app
     * detail page.
     */
    public static final String BS_Third_Booksource_SN = "BS_Third_Booksource_SN";//--第三方书源-SN+泛机型展页
    public static final String BS_Top_Position = "BS_Top_Position";//-第三方书源-顶部推荐位展页
    public static final String BS_Third_Booksource = "BS_Third_Booksource";//--第三方书源-APP详情展页
    /**
     * Category keys follow BS_CT_<part>_<AC or AD>, with an optional _Hot or _New, for the
     * Boypart, Girlpart and Otherpart channels. Per the comments, AC marks clicks and AD marks
     * downloads. The bare part key counts the list footer view as a whole.
     */
    public static final String BS_CT_Boypart_AC = "BS_CT_Boypart_AC";//男生全体频-位1
    public static final String BS_CT_Boypart = "BS_CT_Boypart";//--男生全体频道-列尾展页（整体）
    public static final String BS_CT_Boypart_AC_Hot = "BS_CT_Boypart_AC_Hot";//男生全体频-点击最热
    public static final String BS_CT_Boypart_AC_New = "BS_CT_Boypart_AC_New";//男生全体频-点击最新
    /**
     * BS_CT_Boypart_AD and BS_CT_Boypart_AD_Hot carry the same trailing comment; the girl and
     * other groups repeat this.
     */
    public static final String BS_CT_Boypart_AD = "BS_CT_Boypart_AD";//男生全体频-下载最热
    public static final String BS_CT_Boypart_AD_Hot = "BS_CT_Boypart_AD_Hot";//男生全体频-下载最热
    public static final String BS_CT_Boypart_AD_New = "BS_CT_Boypart_AD_New";//男生全体频-下载最新
    public static final String BS_CT_Girlpart = "BS_CT_Girlpart";//--女生全体频道-列尾展页（整体）
    public static final String BS_CT_Girlpart_AC = "BS_CT_Girlpart_AC";//女生全体频道-位1
    public static final String BS_CT_Girlpart_AC_Hot = "BS_CT_Girlpart_AC_Hot";//女生全体频-点击最热
    public static final String BS_CT_Girlpart_AC_New = "BS_CT_Girlpart_AC_New";//女生全体频-点击最新
    public static final String BS_CT_Girlpart_AD = "BS_CT_Girlpart_AD";//女生全体频-下载最热
    public static final String BS_CT_Girlpart_AD_Hot = "BS_CT_Girlpart_AD_Hot";//女生全体频-下载最热
    public static final String BS_CT_Girlpart_AD_New = "BS_CT_Girlpart_AD_New";//女生全体频-下载最新
    public static final String BS_CT_Otherpart = "BS_CT_Otherpart";//--其他频道-列尾展页（整体）
    public static final String BS_CT_Otherpart_AC = "BS_CT_Otherpart_AC";//其他频道-位1
    public static final String BS_CT_Otherpart_AC_Hot = "BS_CT_Otherpart_AC_Hot";//其他频道-点击最热
    public static final String BS_CT_Otherpart_AC_New = "BS_CT_Otherpart_AC_New";//其他频道-点击最新
    public static final String BS_CT_Otherpart_AD = "BS_CT_Otherpart_AD";//其他频道-下载最热
    public static final String BS_CT_Otherpart_AD_Hot = "BS_CT_Otherpart_AD_Hot";//其他频道-下载最热
    public static final String BS_CT_Otherpart_AD_New = "BS_CT_Otherpart_AD_New";//其他频道-下载最新

    /**
     * Keys for the book detail page and for the search and book-list spots on the shelf.
     */
    public static final String BS_BookDetail = "BS_BookDetail";//书籍详情页面
    public static final String BS_Search = "BS_Search";//书架搜索位
    public static final String BS_Shudan = "BS_Shudan";//书架书单位

}
