/*
 * Holds event key strings whose values equal their constant names. They fall into three groups:
 * general entry and comparison keys, reader and plugin keys, and bookstore keys. The bookstore
 * group repeats the layout of BaiduStatistics with a Bookshop_ prefix and spelled-out category
 * words. Because the value always matches the identifier, a key seen in a report leads straight
 * back to its constant.
 */
package com.pelvetor.statistics;

public class UMengStatistics {
    /**
     * General entry keys; BS_Document has the same value as BaiduStatistics.BS_Document.
     */
    public static final String BS_Editior_Recom = "BS_Editior_Recom";
    public static final String BS_Personal_Center = "BS_Personal_Center";
    public static final String BS_SignIn = "BS_SignIn";
    public static final String BS_Book_Subject = "BS_Book_Subject";
    public static final String BS_Books = "BS_Books";
    public static final String BS_Subscribe = "BS_Subscribe";
    public static final String BS_Free_Books = "BS_Free_Books";
    public static final String BS_Free_Limit = "BS_Free_Limit";
    public static final String BS_Recharge = "BS_Recharge";
    public static final String BS_Document = "BS_Document";
    public static final String BS_RP_Click = "BS_RP_Click";//比拼阵-点击事件
    public static final String BS_SH = "BS_SH";//比拼-上会
    public static final String BS_XS = "BS_XS";//比拼-悬赏
    public static final String BS_JG = "BS_JG";//比拼-结果
    public static final String BS_SK = "BS_SK";//比拼-搜客


    /**
     * ***********************************阅读器统计****************************************************
     */
    public static final String Plugin_TTS_Download = "Plugin_TTS_Download";
    /**
     * Plugin keys come in Download and Install_Success pairs, one pair for TTS and one for PDF.
     */
    public static final String Plugin_TTS_Install_Success = "Plugin_TTS_Install_Success";
    public static final String Plugin_PDF_Download = "Plugin_PDF_Download";
    public static final String Plugin_PDF_Install_Success = "Plugin_PDF_Install_Success";
    public static final String Read_Document_By_WPS = "Read_Document_By_WPS";
    public static final String Docin_Find_IP = "Docin_Find_IP";
    /**
     * This key is sent when the ignore button is pressed while the reader is not logged in.
     */
    public static final String BookReader_Login_Ignore = "BookReader_Login_Ignore";//阅读器没登陆时点击忽略按钮

    /**
     * **********************************书籍商店上报********************************************************
     */
    public static final String Bookshop_Loading_Hotpart = "Bookshop_Loading_Hotpart";//闪屏页面
    /**
     * These match the BS_ splash, notification, list and search keys in BaiduStatistics one for
     * one, apart from the prefix.
     */
    public static final String Bookshop_Loading_Download = "Bookshop_Loading_Download";//闪屏页面广告
    public static final String Bookshop_Notification_Tip = "Bookshop_Notification_Tip";//-通知栏广告
    public static final String Bookshop_Hot_Novels = "Bookshop_Hot_Novels";//-热门小说展页
    public static final String Bookshop_Subscribe_Category = "Bookshop_Subscribe_Category";//- 订阅类列展页
    public static final String Bookshop_Search_Box = "Bookshop_Search_Box";//--搜图书搜索框
    /**
     * BS_Search_Box_New sits among the Bookshop_ keys but keeps the BS_ prefix, so its value does
     * not follow the Bookshop_ pattern.
     */
    public static final String BS_Search_Box_New = "BS_Search_Box_New";//--搜图书搜索框
    public static final String Bookshop_Search_Result = "Bookshop_Search_Result";//--搜图书搜索结果展页
    public static final String Bookshop_Document = "Bookshop_Document";//-文档列展页(整体)

    /**
     * Recommendation strip and third-party source keys, in the same order as the matching block in
     * BaiduStatistics.
     */
    public static final String Bookshop_Boy_Love = "Bookshop_Boy_Love";//--男生主推条展现
    public static final String Bookshop_Boy_Love_NotRemember = "Bookshop_Boy_Love_NotRemember";//--男生不再记推条展页
    public static final String Bookshop_Girl_Love = "Bookshop_Girl_Love";//--女生女生主推条展现
    public static final String Bookshop_Girl_Love_NotRemember = "Bookshop_Girl_Love_NotRemember";//--女生不再记推条展页
    public static final String Bookshop_Boy_Channel = "Bookshop_Boy_Channel";//--男频道页-排行TAB推荐条展页
    public static final String Bookshop_Girl_Channel = "Bookshop_Girl_Channel";//--女生频道页-主推条展现
    public static final String Bookshop_Third_Booksource_SN = "Bookshop_Third_Booksource_SN";//--第三方书源-SN+泛机型展页
    public static final String Bookshop_Top_Position = "Bookshop_Top_Position";//-第三方书源-顶部推荐位展页
    public static final String Bookshop_Third_Booksource = "Bookshop_Third_Booksource";//--第三方书源-APP详情展页
    /**
     * Category keys spell out AllClick and AllDownload where BaiduStatistics uses AC and AD.
     * Bookshop_Category_Boypart_AllClick_Hot thus pairs with BS_CT_Boypart_AC_Hot.
     */
    public static final String Bookshop_Category_Boypart_AllClick = "Bookshop_Category_Boypart_AllClick";//男生全体频-位1
    public static final String Bookshop_Category_Boypart = "Bookshop_Category_Boypart";//--男生全体频道-列尾展页（整体）
    public static final String Bookshop_Category_Boypart_AllClick_Hot = "Bookshop_Category_Boypart_AllClick_Hot";//男生全体频-点击最热
    public static final String Bookshop_Category_Boypart_AllClick_New = "Bookshop_Category_Boypart_AllClick_New";//男生全体频-点击最新
    /**
     * The plain AllDownload key and its _Hot variant share a trailing comment, as in
     * BaiduStatistics.
     */
    public static final String Bookshop_Category_Boypart_AllDownload = "Bookshop_Category_Boypart_AllDownload";//男生全体频-下载最热
    public static final String Bookshop_Category_Boypart_AllDownload_Hot = "Bookshop_Category_Boypart_AllDownload_Hot";//男生全体频-下载最热
    public static final String Bookshop_Category_Boypart_AllDownload_New = "Bookshop_Category_Boypart_AllDownload_New";//男生全体频-下载最新
    public static final String Bookshop_Category_Girlpart = "Bookshop_Category_Girlpart";//--女生全体频道-列尾展页（整体）
    public static final String Bookshop_Category_Girlpart_AllClick = "Bookshop_Category_Girlpart_AllClick";//女生全体频道-位1
    public static final String Bookshop_Category_Girlpart_AllClick_Hot = "Bookshop_Category_Girlpart_AllClick_Hot";//女生全体频-点击最热
    public static final String Bookshop_Category_Girlpart_AllClick_New = "Bookshop_Category_Girlpart_AllClick_New";//女生全体频-点击最新
    public static final String Bookshop_Category_Girlpart_AllDownload = "Bookshop_Category_Girlpart_AllDownload";//女生全体频-下载最热
    public static final String Bookshop_Category_Girlpart_AllDownload_Hot = "Bookshop_Category_Girlpart_AllDownload_Hot";//女生全体频-下载最热
    public static final String Bookshop_Category_Girlpart_AllDownload_New = "Bookshop_Category_Girlpart_AllDownload_New";//女生全体频-下载最新
    public static final String Bookshop_Category_Otherpart = "Bookshop_Category_Otherpart";//--其他频道-列尾展页（整体）
    public static final String Bookshop_Category_Otherpart_AllClick = "Bookshop_Category_Otherpart_AllClick";//其他频道-位1
    public static final String Bookshop_Category_Otherpart_AllClick_Hot = "Bookshop_Category_Otherpart_AllClick_Hot";//其他频道-点击最热
    public static final String Bookshop_Category_Otherpart_AllClick_New = "Bookshop_Category_Otherpart_AllClick_New";//其他频道-点击最新
    public static final String Bookshop_Category_Otherpart_AllDownload = "Bookshop_Category_Otherpart_AllDownload";//其他频道-下载最热
    public static final String Bookshop_Category_Otherpart_AllDownload_Hot = "Bookshop_Category_Otherpart_AllDownload_Hot";//其他频道-下载最热
    public static final String Bookshop_Category_Otherpart_AllDownload_New = "Bookshop_Category_Otherpart_AllDownload_New";//其他频道-下载最新

    /**
     * Counterpart of BaiduStatistics.BS_BookDetail.
     */
    public static final String Bookshop_BookDetail = "Bookshop_BookDetail";//书籍详情页面

    /**
     * Shelf search and book-list keys, the counterparts of BS_Search and BS_Shudan.
     */
    public static final String Bookshop_Search = "Bookshop_Search";//书架搜索位
    public static final String Bookshop_Shudan = "Bookshop_Shudan";//书架书单位


    /**
     * BookShop has no trailing comment and belongs to none of the prefixed groups above.
     */
    public static final String BookShop = "BookShop";
}
