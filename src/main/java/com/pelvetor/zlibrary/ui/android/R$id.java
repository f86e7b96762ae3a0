package com.pelvetor.zlibrary.ui.android;

/**
 * Holds one int constant per view id in the application's resource table, in Android's 0xPPTTEEEE
 * layout. The top byte is the package (0x7f for the application itself), the next byte is the
 * resource type, and the low 16 bits are the entry index. For example, 0x7f080790 splits into
 * package 0x7f, type 0x08 and entry 0x0790 = 1936. Every constant here shares type 0x08. These
 * numbers have to match the resource table packaged with the app: findViewById and similar calls
 * compare plain ints, so a value that drifts from the table finds the wrong view or none.
 */
public final class R$id
{

    /**
     * The constructor is private and the class holds only static constants, so no instance is ever
     * needed or created from outside.
     */
    private R$id()
    {
    }

    /**
     * Entries are numbered in the order their names sort by raw character code, which puts
     * uppercase before lowercase. That is why ALT through Translate take indices 0x0000 to 0x0016
     * before accessibility_action_clickable_span gets 0x0017. Inserting a name anywhere shifts
     * every later entry up by one. For example, adding "Alpha" sorts right after ALT ('L' 0x4C
     * comes before 'l' 0x6C), which would move BaseQuickAdapter_databinding_support from
     * 0x7f080001 to 0x7f080002.
     */
    public static final int ALT = 0x7f080000;
    public static final int BaseQuickAdapter_databinding_support = 0x7f080001;
    public static final int BaseQuickAdapter_dragging_support = 0x7f080002;
    public static final int BaseQuickAdapter_swiping_support = 0x7f080003;
    public static final int BaseQuickAdapter_viewholder_support = 0x7f080004;
    public static final int BookMarkView = 0x7f080005;
    /**
     * This is a view id, not KeyEvent.META_CTRL_ON (0x1000). Masking a meta state with 0x7f080006
     * tests arbitrary bits.
     */
    public static final int CTRL = 0x7f080006;
    /**
     * This is a view id, not KeyEvent.META_FUNCTION_ON (8).
     */
    public static final int FUNCTION = 0x7f080007;
    public static final int FakeViewForTTS = 0x7f080008;
    public static final int FixedBehind = 0x7f080009;
    public static final int FixedFront = 0x7f08000a;
    /**
     * This is a view id, not KeyEvent.META_META_ON (0x10000).
     */
    public static final int META = 0x7f08000b;
    public static final int MatchLayout = 0x7f08000c;
    public static final int NoBookMarkView = 0x7f08000d;
    public static final int SEARCH_BOOK = 0x7f08000e;
    public static final int SEARCH_DOCUMENT = 0x7f08000f;
    /**
     * This is a view id, not KeyEvent.META_SHIFT_ON (1).
     */
    public static final int SHIFT = 0x7f080010;
    /**
     * This is a view id, not KeyEvent.META_SYM_ON (4).
     */
    public static final int SYM = 0x7f080011;
    public static final int Scale = 0x7f080012;
    public static final int TOCListView = 0x7f080013;
    public static final int TOC_item_needtobuy = 0x7f080014;
    public static final int TOC_item_text = 0x7f080015;
    public static final int Translate = 0x7f080016;
    /**
     * The numbered names below sort as text, not by number, so their values do not follow the
     * numeric suffix. For example, accessibility_custom_action_10 is 0x7f08001a, while
     * accessibility_custom_action_2 is 0x7f080024. Computing "action_0 + n" gives the right id
     * only for n = 0 and 1 and goes wrong from n = 2 onward. Look each id up by its own name
     * instead.
     */
    public static final int accessibility_action_clickable_span = 0x7f080017;
    /**
     * accessibility_custom_action_1 (0x7f080019) is followed directly by action_10 through
     * action_19 (0x7f08001a to 0x7f080023), not by action_2.
     */
    public static final int accessibility_custom_action_0 = 0x7f080018;
    public static final int accessibility_custom_action_1 = 0x7f080019;
    public static final int accessibility_custom_action_10 = 0x7f08001a;
    public static final int accessibility_custom_action_11 = 0x7f08001b;
    public static final int accessibility_custom_action_12 = 0x7f08001c;
    public static final int accessibility_custom_action_13 = 0x7f08001d;
    public static final int accessibility_custom_action_14 = 0x7f08001e;
    public static final int accessibility_custom_action_15 = 0x7f08001f;
    public static final int accessibility_custom_action_16 = 0x7f080020;
    public static final int accessibility_custom_action_17 = 0x7f080021;
    public static final int accessibility_custom_action_18 = 0x7f080022;
    public static final int accessibility_custom_action_19 = 0x7f080023;
    /**
     * accessibility_custom_action_2 lands at entry 0x0024, after the whole 10–19 run. The
     * single-digit names 3 through 9 are likewise scattered after their two-digit neighbours
     * (action_3 at 0x02f, action_4 at 0x032).
     */
    public static final int accessibility_custom_action_2 = 0x7f080024;
    public static final int accessibility_custom_action_20 = 0x7f080025;
    public static final int accessibility_custom_action_21 = 0x7f080026;
    public static final int accessibility_custom_action_22 = 0x7f080027;
    public static final int accessibility_custom_action_23 = 0x7f080028;
    public static final int accessibility_custom_action_24 = 0x7f080029;
    public static final int accessibility_custom_action_25 = 0x7f08002a;
    public static final int accessibility_custom_action_26 = 0x7f08002b;
    public static final int accessibility_custom_action_27 = 0x7f08002c;
    public static final int accessibility_custom_action_28 = 0x7f08002d;
    public static final int accessibility_custom_action_29 = 0x7f08002e;
    public static final int accessibility_custom_action_3 = 0x7f08002f;
    public static final int accessibility_custom_action_30 = 0x7f080030;
    public static final int accessibility_custom_action_31 = 0x7f080031;
    public static final int accessibility_custom_action_4 = 0x7f080032;
    public static final int accessibility_custom_action_5 = 0x7f080033;
    public static final int accessibility_custom_action_6 = 0x7f080034;
    public static final int accessibility_custom_action_7 = 0x7f080035;
    public static final int accessibility_custom_action_8 = 0x7f080036;
    public static final int accessibility_custom_action_9 = 0x7f080037;
    public static final int action0 = 0x7f080038;
    public static final int action_bar = 0x7f080039;
    public static final int action_bar_activity_content = 0x7f08003a;
    public static final int action_bar_container = 0x7f08003b;
    public static final int action_bar_root = 0x7f08003c;
    public static final int action_bar_spinner = 0x7f08003d;
    public static final int action_bar_subtitle = 0x7f08003e;
    public static final int action_bar_title = 0x7f08003f;
    public static final int action_container = 0x7f080040;
    public static final int action_context_bar = 0x7f080041;
    public static final int action_divider = 0x7f080042;
    public static final int action_image = 0x7f080043;
    public static final int action_menu_divider = 0x7f080044;
    public static final int action_menu_presenter = 0x7f080045;
    public static final int action_mode_bar = 0x7f080046;
    public static final int action_mode_bar_stub = 0x7f080047;
    public static final int action_mode_close_button = 0x7f080048;
    public static final int action_text = 0x7f080049;
    public static final int actions = 0x7f08004a;
    public static final int activityRoot = 0x7f08004b;
    public static final int activity_chooser_view_content = 0x7f08004c;
    public static final int add = 0x7f08004d;
    public static final int alertTitle = 0x7f08004e;
    public static final int alert_message = 0x7f08004f;
    public static final int alert_title = 0x7f080050;
    public static final int alignBounds = 0x7f080051;
    public static final int alignMargins = 0x7f080052;
    public static final int all = 0x7f080053;
    /**
     * This is a view id, not MenuItem.SHOW_AS_ACTION_ALWAYS (2). Passing 0x7f080054 to
     * setShowAsAction sets unrelated flag bits.
     */
    public static final int always = 0x7f080054;
    public static final int appbar_uploader = 0x7f080055;
    public static final int arrow_down = 0x7f080056;
    public static final int async = 0x7f080057;
    public static final int auto = 0x7f080058;
    public static final int autotv_search_content = 0x7f080059;
    public static final int barrier = 0x7f08005a;
    public static final int beginning = 0x7f08005b;
    public static final int blocking = 0x7f08005c;
    public static final int bmm_select = 0x7f08005d;
    public static final int bmm_text = 0x7f08005e;
    public static final int bonus = 0x7f08005f;
    public static final int bookButtonsView = 0x7f080060;
    public static final int bookButtonsViewBottom = 0x7f080061;
    public static final int bookButtonsViewBottomAutoTurn = 0x7f080062;
    public static final int bookButtonsViewBottomFont = 0x7f080063;
    public static final int bookButtonsViewBottomTTS = 0x7f080064;
    public static final int bookButtonsViewBottomTurnPage = 0x7f080065;
    public static final int bookButtonsViewTop = 0x7f080066;
    public static final int bookMarkTop = 0x7f080067;
    public static final int bookMark_mid = 0x7f080068;
    public static final int bookNoteTop = 0x7f080069;
    public static final int bookNote_mid = 0x7f08006a;
    public static final int bookmark_allow = 0x7f08006b;
    public static final int bookmark_item_bookPages = 0x7f08006c;
    public static final int bookmark_item_bookdate = 0x7f08006d;
    public static final int bookmark_item_chapter = 0x7f08006e;
    public static final int bookmark_item_check = 0x7f08006f;
    public static final int bookmark_item_icon = 0x7f080070;
    public static final int bookmark_item_text = 0x7f080071;
    public static final int bookmark_state = 0x7f080072;
    public static final int bookmark_text = 0x7f080073;
    public static final int bookmarksComplete = 0x7f080074;
    public static final int bookmarksDel = 0x7f080075;
    public static final int bookmarksEdit = 0x7f080076;
    public static final int bookmarks_listView = 0x7f080077;
    public static final int booknote_item_bookdate = 0x7f080078;
    public static final int booknote_item_chapter = 0x7f080079;
    public static final int booknote_item_check = 0x7f08007a;
    public static final int booknote_item_icon = 0x7f08007b;
    public static final int booknote_item_note = 0x7f08007c;
    public static final int booknote_item_noteContent = 0x7f08007d;
    public static final int booknotesComplete = 0x7f08007e;
    public static final int booknotesDel = 0x7f08007f;
    public static final int booknotesEdit = 0x7f080080;
    public static final int bookreader_partname = 0x7f080081;
    public static final int bookreader_pg = 0x7f080082;
    public static final int bookreader_progress_bar = 0x7f080083;
    public static final int bookshop_title = 0x7f080084;
    public static final int bookstore_opds_ptrlist = 0x7f080085;
    public static final int bookstore_preview_bottom = 0x7f080086;
    public static final int bookstore_preview_bottom_progress = 0x7f080087;
    public static final int bookstore_preview_bright = 0x7f080088;
    public static final int bookstore_preview_change = 0x7f080089;
    public static final int bookstore_preview_change_icon = 0x7f08008a;
    public static final int bookstore_preview_change_title = 0x7f08008b;
    public static final int bookstore_preview_collection = 0x7f08008c;
    public static final int bookstore_preview_collection_icon = 0x7f08008d;
    public static final int bookstore_preview_collection_title = 0x7f08008e;
    public static final int bookstore_preview_fit_top = 0x7f08008f;
    public static final int bookstore_preview_report = 0x7f080090;
    public static final int bookstore_preview_return = 0x7f080091;
    public static final int bookstore_preview_share = 0x7f080092;
    public static final int bookstore_preview_share_icon = 0x7f080093;
    public static final int bookstore_preview_share_title = 0x7f080094;
    public static final int bookstore_preview_state = 0x7f080095;
    public static final int bookstore_preview_top = 0x7f080096;
    public static final int bookstore_preview_tts = 0x7f080097;
    public static final int bookstore_preview_tts_icon_dynamic = 0x7f080098;
    public static final int bookstore_preview_tts_icon_static = 0x7f080099;
    public static final int bookstore_preview_tts_title = 0x7f08009a;
    public static final int bookstore_preview_webView_container = 0x7f08009b;
    /**
     * This is a view id, not Gravity.BOTTOM (80). Using it as a gravity value sets unrelated bits.
     */
    public static final int bottom = 0x7f08009c;
    public static final int bottom_view = 0x7f08009d;
    public static final int bss_fragment_subscribe_delete = 0x7f08009e;
    public static final int bss_fragment_subscribe_move = 0x7f08009f;
    public static final int bss_subscribe_item_image = 0x7f0800a0;
    public static final int bss_subscribe_item_msg_first = 0x7f0800a1;
    public static final int bss_subscribe_item_msg_second = 0x7f0800a2;
    public static final int bss_subscribe_item_msg_third = 0x7f0800a3;
    public static final int bss_subscribe_item_title = 0x7f0800a4;
    public static final int bt_arrow_black_lefttoshelf = 0x7f0800a5;
    public static final int bt_book_cache_cancel = 0x7f0800a6;
    public static final int bt_book_contactus = 0x7f0800a7;
    public static final int bt_bookchapter_checker = 0x7f0800a8;
    public static final int bt_bookmark_checker = 0x7f0800a9;
    public static final int bt_booknote_checker = 0x7f0800aa;
    public static final int bt_bookreader_bottombar_change = 0x7f0800ab;
    public static final int bt_bookreader_bottombar_daynight_mode = 0x7f0800ac;
    public static final int bt_bookreader_bottombar_font = 0x7f0800ad;
    public static final int bt_bookreader_bottombar_progressback = 0x7f0800ae;
    public static final int bt_bookreader_bottombar_tts = 0x7f0800af;
    public static final int bt_bookreader_bottombar_turnpage = 0x7f0800b0;
    public static final int bt_bookreader_topbar_bookmark = 0x7f0800b1;
    public static final int bt_bookreader_topbar_delete = 0x7f0800b2;
    public static final int bt_bookreader_topbar_openByWps = 0x7f0800b3;
    public static final int bt_bookreader_topbar_openbyother = 0x7f0800b4;
    public static final int bt_bookreader_topbar_search = 0x7f0800b5;
    public static final int bt_bookreader_topbar_sharewx = 0x7f0800b6;
    public static final int bt_bookreader_topbar_tobuybook = 0x7f0800b7;
    public static final int bt_bookreader_topbar_toc = 0x7f0800b8;
    public static final int bt_bookreader_tts_setting_close = 0x7f0800b9;
    public static final int bt_bookreader_tts_setting_language_cantonese = 0x7f0800ba;
    public static final int bt_bookreader_tts_setting_language_chinese = 0x7f0800bb;
    public static final int bt_bookreader_tts_setting_sex_man = 0x7f0800bc;
    public static final int bt_bookreader_tts_setting_sex_woman = 0x7f0800bd;
    public static final int bt_bookreader_tts_setting_voice_android_tts = 0x7f0800be;
    public static final int bt_bookreader_tts_setting_voice_zky = 0x7f0800bf;
    public static final int bt_bookreader_tts_timesetting_switch_start = 0x7f0800c0;
    public static final int bt_bookreader_tts_timesetting_switch_stop = 0x7f0800c1;
    public static final int bt_bookshopsetting_autobuy_cancel = 0x7f0800c2;
    public static final int bt_bottombar_font_moresetting = 0x7f0800c3;
    public static final int bt_bottombar_font_zoomin = 0x7f0800c4;
    public static final int bt_bottombar_font_zoomout = 0x7f0800c5;
    public static final int bt_bottombar_systemlight = 0x7f0800c6;
    public static final int bt_bottombar_tts_close = 0x7f0800c7;
    public static final int bt_bottombar_tts_playback = 0x7f0800c8;
    public static final int bt_bottombar_tts_playforward = 0x7f0800c9;
    public static final int bt_bottombar_tts_playing = 0x7f0800ca;
    public static final int bt_bottombar_tts_playsetting = 0x7f0800cb;
    public static final int bt_bottombar_tts_timesetting = 0x7f0800cc;
    public static final int bt_bottombar_tts_timesetting_close = 0x7f0800cd;
    public static final int bt_bottombar_turnpage_cover = 0x7f0800ce;
    public static final int bt_bottombar_turnpage_simulate = 0x7f0800cf;
    public static final int bt_bottombar_turnpage_slide = 0x7f0800d0;
    public static final int bt_bottombar_turnpage_vertical = 0x7f0800d1;
    public static final int bt_common_onebtndialog_about_open_changeuser = 0x7f0800d2;
    public static final int bt_common_onebtndialog_about_open_ignore = 0x7f0800d3;
    public static final int bt_contactus_vip_email = 0x7f0800d4;
    public static final int bt_contactus_vip_qq = 0x7f0800d5;
    public static final int bt_continue_read = 0x7f0800d6;
    public static final int bt_diybooksources_addsuccess = 0x7f0800d7;
    public static final int bt_diybooksources_cancel = 0x7f0800d8;
    public static final int bt_docinsetting_icon = 0x7f0800d9;
    public static final int bt_font_moresetting_back = 0x7f0800da;
    public static final int bt_font_moresetting_change_back = 0x7f0800db;
    public static final int bt_font_moresetting_chinesefont_back = 0x7f0800dc;
    public static final int bt_font_moresetting_chinesefont_morefont = 0x7f0800dd;
    public static final int bt_font_moresetting_fontstyle_default = 0x7f0800de;
    public static final int bt_font_moresetting_fontstyle_familiare = 0x7f0800df;
    public static final int bt_font_moresetting_fontstyle_traditional = 0x7f0800e0;
    public static final int bt_moresetting_chinesefont_flag = 0x7f0800e1;
    public static final int bt_moresetting_englishfont_back = 0x7f0800e2;
    public static final int bt_moresetting_englishfont_flag = 0x7f0800e3;
    public static final int bt_personalcenter_setting = 0x7f0800e4;
    public static final int bt_personalcenter_userimage = 0x7f0800e5;
    public static final int bt_personalcenter_userimage_default = 0x7f0800e6;
    public static final int bt_scan_back = 0x7f0800e7;
    public static final int bt_scan_help = 0x7f0800e8;
    public static final int bt_sharesetting_sina_flag = 0x7f0800e9;
    public static final int btnLogin = 0x7f0800ea;
    public static final int btnRegister = 0x7f0800eb;
    public static final int btnReturn = 0x7f0800ec;
    public static final int btn_ad_jump = 0x7f0800ed;
    public static final int btn_add_diybooksource = 0x7f0800ee;
    public static final int btn_bindnum = 0x7f0800ef;
    public static final int btn_buy = 0x7f0800f0;
    /**
     * btn_cancel (0x7f0800f1) and the next name, btn_cancle (0x7f0800f2), are two separate ids. A
     * layout that declares one is never found by a lookup using the other, and findViewById
     * returns null in that case.
     */
    public static final int btn_cancel = 0x7f0800f1;
    /**
     * This is a distinct id from btn_cancel on the line above; the names differ by one transposed
     * pair of letters and the values differ by one.
     */
    public static final int btn_cancle = 0x7f0800f2;
    public static final int btn_commondialog_cancel = 0x7f0800f3;
    public static final int btn_commondialog_send_verification_code = 0x7f0800f4;
    public static final int btn_confirm = 0x7f0800f5;
    public static final int btn_delete = 0x7f0800f6;
    public static final int btn_download_ayou = 0x7f0800f7;
    public static final int btn_edit_diybooksource = 0x7f0800f8;
    public static final int btn_export = 0x7f0800f9;
    public static final int btn_find_password = 0x7f0800fa;
    public static final int btn_gotoWrite = 0x7f0800fb;
    public static final int btn_grid_style = 0x7f0800fc;
    public static final int btn_id_security_code_confirm = 0x7f0800fd;
    public static final int btn_jump = 0x7f0800fe;
    public static final int btn_list_style = 0x7f0800ff;
    public static final int btn_next = 0x7f080100;
    public static final int btn_no = 0x7f080101;
    public static final int btn_open_plus_area = 0x7f080102;
    public static final int btn_open_plus_vip = 0x7f080103;
    public static final int btn_phone_fast_login = 0x7f080104;
    public static final int btn_plus_vip_pay_price = 0x7f080105;
    public static final int btn_qrcode_auth_cancel = 0x7f080106;
    public static final int btn_qrcode_auth_ok = 0x7f080107;
    public static final int btn_recharge = 0x7f080108;
    public static final int btn_reward = 0x7f080109;
    public static final int btn_send_verification_code = 0x7f08010a;
    public static final int btn_share = 0x7f08010b;
    public static final int btn_view_back = 0x7f08010c;
    public static final int btn_want = 0x7f08010d;
    public static final int btn_yes = 0x7f08010e;
    /**
     * This is a view id, not Paint.Cap.BUTT; those line-cap values are enum constants, not ints.
     */
    public static final int butt = 0x7f08010f;
    /**
     * button2 to button5 take four consecutive entries (0x7f080110 to 0x7f080113), so button2 + 3
     * == button5 today. There is no button1 in this class, and these are not the platform's
     * android.R.id.button1/2/3. A new name such as "button10" would sort before button2 ('1' <
     * '2') and shift all four up by one. Relative offsets still hold after such an insertion, but
     * any hard-coded value would not.
     */
    public static final int button2 = 0x7f080110;
    public static final int button3 = 0x7f080111;
    public static final int button4 = 0x7f080112;
    public static final int button5 = 0x7f080113;
    public static final int buttonPanel = 0x7f080114;
    public static final int buy_auto = 0x7f080115;
    public static final int buy_button = 0x7f080116;
    public static final int buy_content = 0x7f080117;
    public static final int buy_dangqian = 0x7f080118;
    public static final int buy_from = 0x7f080119;
    public static final int buy_gengduo = 0x7f08011a;
    public static final int buy_jiage = 0x7f08011b;
    public static final int buy_jijiang = 0x7f08011c;
    public static final int buy_last = 0x7f08011d;
    public static final int buy_many_more = 0x7f08011e;
    public static final int buy_mingcheng = 0x7f08011f;
    public static final int buy_more = 0x7f080120;
    public static final int buy_name = 0x7f080121;
    public static final int buy_num = 0x7f080122;
    public static final int buy_price = 0x7f080123;
    public static final int buy_price1 = 0x7f080124;
    public static final int buy_price2 = 0x7f080125;
    public static final int buy_price3 = 0x7f080126;
    public static final int buy_remain = 0x7f080127;
    public static final int buy_seperateline_1 = 0x7f080128;
    public static final int buy_tip = 0x7f080129;
    public static final int buy_tip_detail = 0x7f08012a;
    public static final int buy_tips_view = 0x7f08012b;
    public static final int buy_title_view = 0x7f08012c;
    public static final int buy_to = 0x7f08012d;
    public static final int buy_yingfu = 0x7f08012e;
    public static final int buy_yue = 0x7f08012f;
    public static final int buy_zhe = 0x7f080130;
    public static final int buy_zhi = 0x7f080131;
    public static final int buy_zishu = 0x7f080132;
    public static final int bv_bookreader_vertical_battery = 0x7f080133;
    public static final int cachedialog_btn_app = 0x7f080134;
    public static final int cachedialog_btn_book = 0x7f080135;
    public static final int cachedialog_btn_cancel = 0x7f080136;
    public static final int cancelSearch = 0x7f080137;
    public static final int cancel_action = 0x7f080138;
    public static final int cardView_privilege = 0x7f080139;
    public static final int cb_agreement = 0x7f08013a;
    public static final int cb_book_cache_selectall = 0x7f08013b;
    public static final int cb_bookshopsetting_autobuy_selectall = 0x7f08013c;
    public static final int cb_bookshopsetting_receivebookupdatenotify = 0x7f08013d;
    public static final int cb_delete_nativebook = 0x7f08013e;
    public static final int cb_moresetting_change_mobile_disable = 0x7f08013f;
    public static final int cb_pw_show_hide = 0x7f080140;
    public static final int cb_readAndAgreeTerms = 0x7f080141;
    public static final int cb_right_icon = 0x7f080142;
    /**
     * This is a view id, not Gravity.CENTER (17). It equals 0x7f080143.
     */
    public static final int center = 0x7f080143;
    public static final int center_horizontal = 0x7f080144;
    public static final int center_vertical = 0x7f080145;
    public static final int chains = 0x7f080146;
    public static final int changeAutoTurnMode = 0x7f080147;
    /**
     * checkBox1 (0x7f080148) and checkbox (0x7f08014a) differ only in letter case and suffix, but
     * they are unrelated ids. A lookup with one never finds a view declared with the other.
     */
    public static final int checkBox1 = 0x7f080148;
    public static final int checkGroup = 0x7f080149;
    /**
     * This is a distinct id from checkBox1 two lines above, because names are case-sensitive.
     */
    public static final int checkbox = 0x7f08014a;
    /**
     * checked and unchecked are two ordinary nonzero ids (0x7f08014b and 0x7f080755), not a
     * boolean pair. Neither one means true or false.
     */
    public static final int checked = 0x7f08014b;
    public static final int chronometer = 0x7f08014c;
    public static final int civ_user_avatar = 0x7f08014d;
    public static final int civ_user_avatar_not_opened = 0x7f08014e;
    public static final int clickRemove = 0x7f08014f;
    public static final int clip_horizontal = 0x7f080150;
    public static final int clip_vertical = 0x7f080151;
    public static final int collapseActionView = 0x7f080152;
    public static final int collapsing_bar_layout_uploader = 0x7f080153;
    public static final int container = 0x7f080154;
    /**
     * This is a view id, not MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW (8).
     */
    public static final int container_sort_checker = 0x7f080155;
    /**
     * This is the application's own id named "content", which is not android.R.id.content.
     * findViewById with this constant searches only for a view declared with this id, never for
     * the window's root content frame.
     */
    public static final int content = 0x7f080156;
    public static final int contentPanel = 0x7f080157;
    public static final int contentView = 0x7f080158;
    public static final int content_container = 0x7f080159;
    public static final int coordinator = 0x7f08015a;
    public static final int count_layout = 0x7f08015b;
    public static final int custom = 0x7f08015c;
    public static final int customPanel = 0x7f08015d;
    public static final int custom_category_list = 0x7f08015e;
    public static final int custom_history_layout = 0x7f08015f;
    public static final int custom_keyword_layout = 0x7f080160;
    public static final int date = 0x7f080161;
    public static final int decor_content_parent = 0x7f080162;
    public static final int default_activity_button = 0x7f080163;
    public static final int delete = 0x7f080164;
    public static final int design_bottom_sheet = 0x7f080165;
    public static final int design_menu_item_action_area = 0x7f080166;
    public static final int design_menu_item_action_area_stub = 0x7f080167;
    public static final int design_menu_item_text = 0x7f080168;
    public static final int design_navigation_view = 0x7f080169;
    public static final int dialog_btn_document_close = 0x7f08016a;
    public static final int dialog_btn_document_list_clear_cancel = 0x7f08016b;
    public static final int dialog_btn_document_list_clear_ok = 0x7f08016c;
    public static final int dialog_btn_document_list_close = 0x7f08016d;
    public static final int dialog_button = 0x7f08016e;
    public static final int dialog_cb_tts_setting_time_switch = 0x7f08016f;
    public static final int dialog_fl_coupon_list = 0x7f080170;
    public static final int dialog_iv_document_last = 0x7f080171;
    public static final int dialog_iv_document_list_clear = 0x7f080172;
    public static final int dialog_iv_document_list_icon = 0x7f080173;
    public static final int dialog_iv_document_menu = 0x7f080174;
    public static final int dialog_iv_document_next = 0x7f080175;
    public static final int dialog_iv_document_play = 0x7f080176;
    public static final int dialog_iv_document_setting = 0x7f080177;
    public static final int dialog_iv_tts_setting_speed_fast = 0x7f080178;
    public static final int dialog_iv_tts_setting_speed_slow = 0x7f080179;
    public static final int dialog_radioButton_tts_setting_cantonese = 0x7f08017a;
    public static final int dialog_radioButton_tts_setting_chinese = 0x7f08017b;
    public static final int dialog_radioButton_tts_setting_female = 0x7f08017c;
    public static final int dialog_radioButton_tts_setting_male = 0x7f08017d;
    public static final int dialog_radioGroup_tts_setting_language = 0x7f08017e;
    public static final int dialog_radioGroup_tts_setting_sex = 0x7f08017f;
    public static final int dialog_rl_document_list_clear_panel = 0x7f080180;
    public static final int dialog_rlv_coupon_list = 0x7f080181;
    public static final int dialog_rlv_document_list = 0x7f080182;
    public static final int dialog_sb_document_progress = 0x7f080183;
    public static final int dialog_tv_coupon_hint = 0x7f080184;
    public static final int dialog_tv_coupon_not_use = 0x7f080185;
    public static final int dialog_tv_document_list_clear_msg = 0x7f080186;
    public static final int dialog_tv_document_list_none = 0x7f080187;
    public static final int dialog_tv_document_list_title = 0x7f080188;
    public static final int dialog_tv_document_progress = 0x7f080189;
    public static final int dialog_tv_document_title = 0x7f08018a;
    public static final int dialog_tv_goto_open = 0x7f08018b;
    public static final int dialog_tv_tts_setting_speed = 0x7f08018c;
    public static final int dialog_tv_tts_setting_time1_10 = 0x7f08018d;
    public static final int dialog_tv_tts_setting_time1_20 = 0x7f08018e;
    public static final int dialog_tv_tts_setting_time1_close = 0x7f08018f;
    public static final int dialog_tv_tts_setting_time2_30 = 0x7f080190;
    public static final int dialog_tv_tts_setting_time2_60 = 0x7f080191;
    public static final int dialog_tv_tts_setting_time2_90 = 0x7f080192;
    public static final int dialog_tv_tts_setting_time_show = 0x7f080193;
    /**
     * digest_color1 to digest_color5 occupy five consecutive entries, 0x7f080194 to 0x7f080198.
     * For example, digest_color1 + 2 == digest_color3 == 0x7f080196. Arithmetic over this run
     * stays valid only while no new name sorts inside it. A name like "digest_color10" would land
     * between color1 and color2 and break every offset after color1.
     */
    public static final int digest_color1 = 0x7f080194;
    public static final int digest_color2 = 0x7f080195;
    public static final int digest_color3 = 0x7f080196;
    public static final int digest_color4 = 0x7f080197;
    public static final int digest_color5 = 0x7f080198;
    public static final int digest_delete = 0x7f080199;
    public static final int digest_radiogroup = 0x7f08019a;
    public static final int dimensions = 0x7f08019b;
    public static final int direct = 0x7f08019c;
    public static final int disableHome = 0x7f08019d;
    public static final int docinReadView2 = 0x7f08019e;
    public static final int docin_container = 0x7f08019f;
    public static final int docin_status_bar = 0x7f0801a0;
    public static final int docin_toolbar = 0x7f0801a1;
    public static final int document_title = 0x7f0801a2;
    public static final int editText1 = 0x7f0801a3;
    public static final int edit_code = 0x7f0801a4;
    public static final int edit_query = 0x7f0801a5;
    public static final int edit_query_uploader = 0x7f0801a6;
    public static final int edtPassword = 0x7f0801a7;
    public static final int edtPhone = 0x7f0801a8;
    public static final int edtUserName = 0x7f0801a9;
    public static final int edt_phone_number = 0x7f0801aa;
    public static final int edt_phone_password = 0x7f0801ab;
    public static final int edt_phone_verification_code = 0x7f0801ac;
    /**
     * This is a view id, not Gravity.END (0x00800005).
     */
    public static final int end = 0x7f0801ad;
    public static final int end_padder = 0x7f0801ae;
    public static final int enterAlways = 0x7f0801af;
    public static final int enterAlwaysCollapsed = 0x7f0801b0;
    public static final int errorMsg = 0x7f0801b1;
    public static final int error_view_refresh_btn = 0x7f0801b2;
    public static final int et = 0x7f0801b3;
    public static final int et_commondialog_code = 0x7f0801b4;
    public static final int et_commondialog_phone = 0x7f0801b5;
    public static final int et_diybooksources_name = 0x7f0801b6;
    public static final int et_diybooksources_url = 0x7f0801b7;
    public static final int et_id_security_code_input = 0x7f0801b8;
    public static final int et_input = 0x7f0801b9;
    public static final int et_price = 0x7f0801ba;
    public static final int example_text_view = 0x7f0801bb;
    public static final int exitUntilCollapsed = 0x7f0801bc;
    public static final int expand_activities_button = 0x7f0801bd;
    public static final int expanded_menu = 0x7f0801be;
    public static final int export_in_filemanager = 0x7f0801bf;
    public static final int export_other = 0x7f0801c0;
    public static final int export_qq = 0x7f0801c1;
    public static final int export_wps = 0x7f0801c2;
    public static final int export_wx = 0x7f0801c3;
    public static final int file_ext = 0x7f0801c4;
    public static final int file_size = 0x7f0801c5;
    /**
     * This is a view id, not Gravity.FILL (0x77) or any layout-params size.
     */
    public static final int fill = 0x7f0801c6;
    public static final int fill_horizontal = 0x7f0801c7;
    public static final int fill_vertical = 0x7f0801c8;
    public static final int filled = 0x7f0801c9;
    /**
     * The ordinal words first, second, third and fourth are spread across the table in text order,
     * not count order: first 0x7f0801ca, fourth 0x7f0801d4, second 0x7f08053d, third 0x7f0805f3.
     * The same holds for first_name, fourth_name, second_name and third_name. Never derive one of
     * them from another by adding an offset.
     */
    public static final int first = 0x7f0801ca;
    public static final int first_name = 0x7f0801cb;
    public static final int fixed = 0x7f0801cc;
    public static final int fl_bottom_menu = 0x7f0801cd;
    public static final int fl_plusVipArea = 0x7f0801ce;
    public static final int fl_top_fit_menu = 0x7f0801cf;
    public static final int flingRemove = 0x7f0801d0;
    public static final int fliterline_ttszky_ciba = 0x7f0801d1;
    public static final int folder_seperateline_2 = 0x7f0801d2;
    public static final int forever = 0x7f0801d3;
    /**
     * fourth sorts right after first and before second, so its value 0x7f0801d4 is lower than
     * second's 0x7f08053d.
     */
    public static final int fourth = 0x7f0801d4;
    public static final int fourth_name = 0x7f0801d5;
    public static final int fragment_container = 0x7f0801d6;
    public static final int fragment_container_view_tag = 0x7f0801d7;
    public static final int fragment_content = 0x7f0801d8;
    public static final int fullscreen = 0x7f0801d9;
    public static final int ghost_view = 0x7f0801da;
    /**
     * Any id in this class can serve as a key for View.setTag(int, Object), because its top byte
     * 0x7f is at least 2. The platform rejects keys whose top byte is 0 or 1 (package-less or
     * framework ids) with IllegalArgumentException.
     */
    public static final int glide_custom_view_target_tag = 0x7f0801db;
    /**
     * This is a view id, not View.GONE (8). setVisibility(0x7f0801dc) does not hide a view the way
     * setVisibility(View.GONE) does.
     */
    public static final int gone = 0x7f0801dc;
    public static final int group_divider = 0x7f0801dd;
    public static final int group_uploader = 0x7f0801de;
    public static final int groups = 0x7f0801df;
    public static final int gv_book_tags = 0x7f0801e0;
    public static final int gv_diy_booksource = 0x7f0801e1;
    public static final int gv_list = 0x7f0801e2;
    public static final int gv_piclist = 0x7f0801e3;
    public static final int gv_product_list = 0x7f0801e4;
    public static final int gv_products = 0x7f0801e5;
    public static final int gv_recharge_mode = 0x7f0801e6;
    public static final int gv_sub_category = 0x7f0801e7;
    public static final int gv_subscribe_content = 0x7f0801e8;
    public static final int header = 0x7f0801e9;
    public static final int header_parent = 0x7f0801ea;
    public static final int header_text = 0x7f0801eb;
    public static final int high_light_view = 0x7f0801ec;
    public static final int hint_no_note = 0x7f0801ed;
    /**
     * This is the application's own "home" id, not android.R.id.home. Selecting the action bar's
     * up button is reported with android.R.id.home, so comparing the selected item's id against
     * this constant does not match that press.
     */
    public static final int home = 0x7f0801ee;
    public static final int homeAsUp = 0x7f0801ef;
    public static final int home_bottom_tab = 0x7f0801f0;
    public static final int home_main_content = 0x7f0801f1;
    /**
     * This is a view id, not LinearLayout.HORIZONTAL (0). Passing it to setOrientation does not
     * select horizontal.
     */
    public static final int horizontal = 0x7f0801f2;
    public static final int hybird_container = 0x7f0801f3;
    public static final int ib = 0x7f0801f4;
    public static final int ib_search_button = 0x7f0801f5;
    /**
     * This is the application's own "icon" id, distinct from android.R.id.icon. A layout must use
     * this exact id for a lookup with this constant to find anything.
     */
    public static final int icon = 0x7f0801f6;
    public static final int icon_avatar_big_uploader = 0x7f0801f7;
    public static final int icon_ayou = 0x7f0801f8;
    public static final int icon_close = 0x7f0801f9;
    public static final int icon_group = 0x7f0801fa;
    public static final int icon_other = 0x7f0801fb;
    public static final int icon_qq = 0x7f0801fc;
    public static final int icon_return_back = 0x7f0801fd;
    public static final int icon_uploader = 0x7f0801fe;
    public static final int icon_wps = 0x7f0801ff;
    public static final int icon_wx = 0x7f080200;
    public static final int id_autoscanner_view = 0x7f080201;
    public static final int id_btn_document_collect = 0x7f080202;
    public static final int id_btn_document_download = 0x7f080203;
    public static final int id_btn_document_download_buy = 0x7f080204;
    public static final int id_btn_document_purcharse_buy = 0x7f080205;
    public static final int id_btn_document_read_buy = 0x7f080206;
    public static final int id_btn_selection_dict_install = 0x7f080207;
    public static final int id_chapterinfo = 0x7f080208;
    public static final int id_common_onebtndialog_splitline = 0x7f080209;
    public static final int id_dialog_loading_msg = 0x7f08020a;
    public static final int id_item_tv_result_antonym = 0x7f08020b;
    public static final int id_item_tv_result_means = 0x7f08020c;
    public static final int id_item_tv_result_part = 0x7f08020d;
    public static final int id_item_tv_result_phrase = 0x7f08020e;
    public static final int id_item_tv_result_sentences = 0x7f08020f;
    public static final int id_item_tv_result_spell = 0x7f080210;
    public static final int id_item_tv_result_synonym = 0x7f080211;
    public static final int id_item_tv_result_usage = 0x7f080212;
    public static final int id_item_tv_result_word_symbol = 0x7f080213;
    public static final int id_iv_autobuy_item_select = 0x7f080214;
    public static final int id_iv_book_cache_select = 0x7f080215;
    public static final int id_iv_document_need_purchase_closehint = 0x7f080216;
    public static final int id_iv_original_catalogue_needtobuy = 0x7f080217;
    public static final int id_iv_tip = 0x7f080218;
    public static final int id_ll_popup_main_content = 0x7f080219;
    public static final int id_ll_register_phone = 0x7f08021a;
    public static final int id_ll_selection_dict_install_view = 0x7f08021b;
    public static final int id_lv_original_catalogue = 0x7f08021c;
    public static final int id_lv_selection_dict_translateresult_from_ciba = 0x7f08021d;
    public static final int id_lv_selection_dict_translateresult_view_chinese = 0x7f08021e;
    public static final int id_lv_selection_dict_translateresult_view_english = 0x7f08021f;
    public static final int id_lv_selection_dict_translateresult_view_splitline = 0x7f080220;
    public static final int id_msg_item_iv_cover = 0x7f080221;
    public static final int id_msg_item_iv_flag = 0x7f080222;
    public static final int id_msg_item_tv_content = 0x7f080223;
    public static final int id_msg_item_tv_detail = 0x7f080224;
    public static final int id_msg_item_tv_time = 0x7f080225;
    public static final int id_msg_item_tv_title = 0x7f080226;
    public static final int id_neterr_original_loaddata = 0x7f080227;
    public static final int id_ns_shelf_listview = 0x7f080228;
    public static final int id_ns_shelf_swipe_ly = 0x7f080229;
    public static final int id_pb_selection_dict_installprogress = 0x7f08022a;
    public static final int id_preview_view = 0x7f08022b;
    public static final int id_progress_original_loaddata = 0x7f08022c;
    public static final int id_recharge_popup_scrollview = 0x7f08022d;
    public static final int id_rl_bookchapter_info = 0x7f08022e;
    public static final int id_rl_document_collect = 0x7f08022f;
    public static final int id_rl_document_need_purchase_hint = 0x7f080230;
    public static final int id_rl_original_catalogue_totalrecords = 0x7f080231;
    public static final int id_rl_selection_dict_install_hint = 0x7f080232;
    public static final int id_rl_selection_dict_translateresult_from_youdao = 0x7f080233;
    public static final int id_rl_selection_dict_translateresult_view = 0x7f080234;
    public static final int id_rl_selection_dict_translateresult_view_loading = 0x7f080235;
    public static final int id_rl_selection_dict_translateresult_view_sentences = 0x7f080236;
    public static final int id_shelfmenu_search = 0x7f080237;
    public static final int id_shelfmenu_searchlogo = 0x7f080238;
    public static final int id_shelfmenu_seperateline = 0x7f080239;
    public static final int id_sliding_menu = 0x7f08023a;
    public static final int id_spinner_original_catalogue = 0x7f08023b;
    public static final int id_sv_selection_dict_translateresult_view = 0x7f08023c;
    public static final int id_sv_signin = 0x7f08023d;
    public static final int id_system_msg_empty = 0x7f08023e;
    public static final int id_system_msg_recyclerview = 0x7f08023f;
    public static final int id_tv_autobuy_item = 0x7f080240;
    public static final int id_tv_book_cache_size = 0x7f080241;
    public static final int id_tv_book_cache_title = 0x7f080242;
    public static final int id_tv_bookchapter_none = 0x7f080243;
    public static final int id_tv_document_purcharse_hint = 0x7f080244;
    public static final int id_tv_document_read_download_hint = 0x7f080245;
    public static final int id_tv_document_read_end = 0x7f080246;
    public static final int id_tv_document_read_hint = 0x7f080247;
    public static final int id_tv_loadingmsg = 0x7f080248;
    public static final int id_tv_original_catalogue_free = 0x7f080249;
    public static final int id_tv_original_catalogue_item = 0x7f08024a;
    public static final int id_tv_progress = 0x7f08024b;
    public static final int id_tv_selection_dict_install_hint = 0x7f08024c;
    public static final int id_tv_selection_dict_translateresult_from_youdao = 0x7f08024d;
    public static final int id_tv_selection_dict_translateresult_view_loading_hint = 0x7f08024e;
    public static final int id_tv_selection_dict_translateresult_view_resource = 0x7f08024f;
    public static final int id_tv_selection_dict_translateresult_view_sentences_content = 0x7f080250;
    public static final int id_tv_selection_dict_translateresult_view_sentences_data = 0x7f080251;
    public static final int id_tv_selection_dict_translateresult_view_sentences_technicalsupport = 0x7f080252;
    public static final int id_tv_total_original_catalogue = 0x7f080253;
    /**
     * This is a view id, not MenuItem.SHOW_AS_ACTION_IF_ROOM (1).
     */
    public static final int ifRoom = 0x7f080254;
    public static final int im_item_icon = 0x7f080255;
    public static final int image = 0x7f080256;
    /**
     * imageView (0x7f080257), imageView1 (0x7f080258) and imageview (0x7f08025a) are three
     * unrelated ids. Case alone separates the first and last, and lookups are case-exact by value.
     */
    public static final int imageView = 0x7f080257;
    public static final int imageView1 = 0x7f080258;
    public static final int image_back = 0x7f080259;
    /**
     * This is a distinct id from imageView three lines above. Lowercase 'v' sorts after uppercase
     * 'V' and after '_', so it lands at entry 0x025a.
     */
    public static final int imageview = 0x7f08025a;
    public static final int img_back_uploader = 0x7f08025b;
    public static final int img_clear_uploader = 0x7f08025c;
    public static final int img_down_more_uploader = 0x7f08025d;
    public static final int img_icon_small_uploader = 0x7f08025e;
    public static final int important = 0x7f08025f;
    public static final int indicatorView = 0x7f080260;
    public static final int info = 0x7f080261;
    public static final int inverse = 0x7f080262;
    /**
     * This is a view id, not View.INVISIBLE (4).
     */
    public static final int invisible = 0x7f080263;
    /**
     * This is a view id, not Typeface.ITALIC (2).
     */
    public static final int italic = 0x7f080264;
    public static final int item_text = 0x7f080265;
    public static final int item_touch_helper_previous_elevation = 0x7f080266;
    public static final int iv_accept = 0x7f080267;
    public static final int iv_ad_bg = 0x7f080268;
    public static final int iv_ad_information_bookshelf_close = 0x7f080269;
    public static final int iv_back = 0x7f08026a;
    public static final int iv_base_status_recharge = 0x7f08026b;
    public static final int iv_base_status_reload = 0x7f08026c;
    public static final int iv_bd_cover = 0x7f08026d;
    public static final int iv_book_cache_nobook = 0x7f08026e;
    public static final int iv_book_cache_selectall = 0x7f08026f;
    public static final int iv_book_cache_selectnone = 0x7f080270;
    /**
     * iv_book_cover is 0x7f080271 and iv_book_cover1 to iv_book_cover3 follow at 0x7f080272 to
     * 0x7f080274, so iv_book_cover1 + i for i = 0..2 yields the three numbered ids. A new name
     * such as "iv_book_cover10" would sort between cover1 and cover2 and break that sum for i = 1
     * and 2.
     */
    public static final int iv_book_cover = 0x7f080271;
    public static final int iv_book_cover1 = 0x7f080272;
    public static final int iv_book_cover2 = 0x7f080273;
    public static final int iv_book_cover3 = 0x7f080274;
    public static final int iv_book_del = 0x7f080275;
    public static final int iv_bookshopsetting_autobuy_nobook = 0x7f080276;
    public static final int iv_bookshopsetting_autobuy_selectall = 0x7f080277;
    public static final int iv_bookshopsetting_autobuy_selectnone = 0x7f080278;
    public static final int iv_bottombar_font_theme_green = 0x7f080279;
    public static final int iv_bottombar_font_theme_night = 0x7f08027a;
    public static final int iv_bottombar_font_theme_paper = 0x7f08027b;
    public static final int iv_bottombar_font_theme_white = 0x7f08027c;
    public static final int iv_bottombar_lightmax = 0x7f08027d;
    public static final int iv_bottombar_lightmin = 0x7f08027e;
    public static final int iv_category_divider1 = 0x7f08027f;
    public static final int iv_category_divider2 = 0x7f080280;
    public static final int iv_change_next = 0x7f080281;
    public static final int iv_cibaplugin_arrow_installed = 0x7f080282;
    public static final int iv_cibaplugin_arrow_uninstall = 0x7f080283;
    public static final int iv_clear_all_records = 0x7f080284;
    public static final int iv_close_dialog = 0x7f080285;
    public static final int iv_common_onebtndialog_close = 0x7f080286;
    public static final int iv_commondialog_close = 0x7f080287;
    public static final int iv_corner_obletec_logo = 0x7f080288;
    public static final int iv_corner_right_top = 0x7f080289;
    public static final int iv_coupon_flag = 0x7f08028a;
    public static final int iv_cover = 0x7f08028b;
    public static final int iv_current_pay_option = 0x7f08028c;
    public static final int iv_dialog_close = 0x7f08028d;
    public static final int iv_doc_cover = 0x7f08028e;
    public static final int iv_docincoin_checker = 0x7f08028f;
    public static final int iv_docinlogin_qq = 0x7f080290;
    public static final int iv_docinlogin_sina = 0x7f080291;
    public static final int iv_docinlogin_weixin = 0x7f080292;
    public static final int iv_document_ad_1 = 0x7f080293;
    public static final int iv_document_ad_2 = 0x7f080294;
    public static final int iv_document_ad_3 = 0x7f080295;
    public static final int iv_document_format = 0x7f080296;
    public static final int iv_document_ppt_1 = 0x7f080297;
    public static final int iv_document_ppt_2 = 0x7f080298;
    public static final int iv_document_ppt_3 = 0x7f080299;
    public static final int iv_expand_arrow = 0x7f08029a;
    public static final int iv_first = 0x7f08029b;
    public static final int iv_first_1 = 0x7f08029c;
    public static final int iv_first_2 = 0x7f08029d;
    public static final int iv_font_moresetting_selectlist_download = 0x7f08029e;
    public static final int iv_font_moresetting_selectlist_selected = 0x7f08029f;
    public static final int iv_font_moresetting_selectlist_uninstall = 0x7f0802a0;
    public static final int iv_font_moresetting_wifi_back = 0x7f0802a1;
    public static final int iv_free_book = 0x7f0802a2;
    public static final int iv_freeget = 0x7f0802a3;
    public static final int iv_goToStartPlusVip = 0x7f0802a4;
    public static final int iv_home_document_play_document = 0x7f0802a5;
    public static final int iv_home_document_title_leftBtn = 0x7f0802a6;
    public static final int iv_icon = 0x7f0802a7;
    public static final int iv_icon_search_delete = 0x7f0802a8;
    public static final int iv_id_security_code_img = 0x7f0802a9;
    public static final int iv_id_x86_onebtndialog_close = 0x7f0802aa;
    public static final int iv_info_delete = 0x7f0802ab;
    public static final int iv_info_delete1 = 0x7f0802ac;
    public static final int iv_info_delete2 = 0x7f0802ad;
    public static final int iv_info_speak = 0x7f0802ae;
    public static final int iv_info_speak1 = 0x7f0802af;
    public static final int iv_info_speak2 = 0x7f0802b0;
    public static final int iv_information_bookshelf_close = 0x7f0802b1;
    public static final int iv_item_flag = 0x7f0802b2;
    public static final int iv_item_left_icon = 0x7f0802b3;
    public static final int iv_leftButton = 0x7f0802b4;
    public static final int iv_list_pic = 0x7f0802b5;
    public static final int iv_login_password_clear = 0x7f0802b6;
    public static final int iv_login_phone_clear = 0x7f0802b7;
    public static final int iv_login_username_clear = 0x7f0802b8;
    public static final int iv_more_down_arrow = 0x7f0802b9;
    public static final int iv_moresetting_cibaplugin_cancel = 0x7f0802ba;
    public static final int iv_moresetting_cibaplugin_download = 0x7f0802bb;
    public static final int iv_moresetting_cibaplugin_downloaded = 0x7f0802bc;
    public static final int iv_moresetting_cibaplugin_flag = 0x7f0802bd;
    public static final int iv_moresetting_cibaplugin_uninstall = 0x7f0802be;
    public static final int iv_moresetting_pdfplugin_cancel = 0x7f0802bf;
    public static final int iv_moresetting_pdfplugin_download = 0x7f0802c0;
    public static final int iv_moresetting_pdfplugin_downloaded = 0x7f0802c1;
    public static final int iv_moresetting_pdfplugin_flag = 0x7f0802c2;
    public static final int iv_moresetting_pdfplugin_uninstall = 0x7f0802c3;
    public static final int iv_moresetting_ttsplugin_zky_cancel = 0x7f0802c4;
    public static final int iv_moresetting_ttsplugin_zky_download = 0x7f0802c5;
    public static final int iv_moresetting_ttsplugin_zky_downloaded = 0x7f0802c6;
    public static final int iv_moresetting_ttsplugin_zky_flag = 0x7f0802c7;
    public static final int iv_moresetting_ttsplugin_zky_uninstall = 0x7f0802c8;
    public static final int iv_pay_option1 = 0x7f0802c9;
    public static final int iv_pay_option2 = 0x7f0802ca;
    public static final int iv_pdf_backShelf = 0x7f0802cb;
    public static final int iv_pdf_bookmark = 0x7f0802cc;
    public static final int iv_pdf_change_orientation = 0x7f0802cd;
    public static final int iv_pdf_progress = 0x7f0802ce;
    public static final int iv_pdf_tts_icon_dynamic = 0x7f0802cf;
    public static final int iv_pdf_tts_icon_static = 0x7f0802d0;
    public static final int iv_pdfplugin_arrow_installed = 0x7f0802d1;
    public static final int iv_pdfplugin_arrow_uninstall = 0x7f0802d2;
    public static final int iv_personalcenter_user_month_logo = 0x7f0802d3;
    public static final int iv_pic = 0x7f0802d4;
    public static final int iv_plus_type = 0x7f0802d5;
    public static final int iv_point = 0x7f0802d6;
    public static final int iv_point_left = 0x7f0802d7;
    public static final int iv_point_right = 0x7f0802d8;
    public static final int iv_preview_ad_bg = 0x7f0802d9;
    public static final int iv_preview_ad_close = 0x7f0802da;
    public static final int iv_preview_bright = 0x7f0802db;
    public static final int iv_preview_report = 0x7f0802dc;
    public static final int iv_privilege_img = 0x7f0802dd;
    public static final int iv_product_introduce = 0x7f0802de;
    public static final int iv_qrcode_auth_back = 0x7f0802df;
    public static final int iv_qrcode_auth_pc = 0x7f0802e0;
    public static final int iv_qrcode_help_back = 0x7f0802e1;
    public static final int iv_quit = 0x7f0802e2;
    public static final int iv_remove = 0x7f0802e3;
    public static final int iv_return = 0x7f0802e4;
    public static final int iv_return_back = 0x7f0802e5;
    public static final int iv_right_corner_logo = 0x7f0802e6;
    public static final int iv_right_icon = 0x7f0802e7;
    public static final int iv_saved_calculator = 0x7f0802e8;
    public static final int iv_saved_calculator_not_opened = 0x7f0802e9;
    public static final int iv_second = 0x7f0802ea;
    public static final int iv_second_1 = 0x7f0802eb;
    public static final int iv_second_2 = 0x7f0802ec;
    public static final int iv_start = 0x7f0802ed;
    public static final int iv_sub_pic = 0x7f0802ee;
    public static final int iv_third_1 = 0x7f0802ef;
    public static final int iv_third_2 = 0x7f0802f0;
    public static final int iv_ttsplugin_zky_arrow_installed = 0x7f0802f1;
    public static final int iv_ttsplugin_zky_arrow_uninstall = 0x7f0802f2;
    public static final int iv_user_plus_vip_logo = 0x7f0802f3;
    public static final int iv_voucher_checker = 0x7f0802f4;
    public static final int labeled = 0x7f0802f5;
    public static final int largeLabel = 0x7f0802f6;
    public static final int layout_gotoArea = 0x7f0802f7;
    public static final int layout_recharge_tip = 0x7f0802f8;
    public static final int layout_sort_checker = 0x7f0802f9;
    public static final int layout_tags = 0x7f0802fa;
    public static final int layout_title = 0x7f0802fb;
    /**
     * This is a view id, not Gravity.LEFT (3).
     */
    public static final int left = 0x7f0802fc;
    public static final int left_bottom = 0x7f0802fd;
    public static final int left_top = 0x7f0802fe;
    public static final int left_view = 0x7f0802ff;
    public static final int line = 0x7f080300;
    public static final int line1 = 0x7f080301;
    public static final int line3 = 0x7f080302;
    public static final int line_horizontal_1 = 0x7f080303;
    public static final int line_horizontal_2 = 0x7f080304;
    public static final int line_horizontal_3 = 0x7f080305;
    public static final int line_vertical_1 = 0x7f080306;
    /**
     * linear, radial and sweep are view ids, not gradient or shader type constants.
     */
    public static final int linear = 0x7f080307;
    public static final int linearLayout = 0x7f080308;
    public static final int linear_doc_uploader = 0x7f080309;
    public static final int linear_key_upload = 0x7f08030a;
    public static final int linear_skip_uploader = 0x7f08030b;
    public static final int listMode = 0x7f08030c;
    /**
     * listView, lv_* and serach_listview are all separate ids. The same view type behind different
     * names has no shared id.
     */
    public static final int listView = 0x7f08030d;
    public static final int list_item = 0x7f08030e;
    public static final int ll = 0x7f08030f;
    public static final int ll_ad_cover = 0x7f080310;
    public static final int ll_ad_information_bookshelf = 0x7f080311;
    public static final int ll_alwayslook_book1 = 0x7f080312;
    public static final int ll_alwayslook_book2 = 0x7f080313;
    public static final int ll_alwayslook_book3 = 0x7f080314;
    public static final int ll_alwayslook_content = 0x7f080315;
    public static final int ll_book_info = 0x7f080316;
    public static final int ll_bookreader_bottombar = 0x7f080317;
    public static final int ll_bookreader_bottombar_font_setting = 0x7f080318;
    public static final int ll_bookreader_bottombar_tts_control = 0x7f080319;
    public static final int ll_bookreader_bottombar_turnpage_setting = 0x7f08031a;
    public static final int ll_bookreader_bottombar_turnpage_setting_container = 0x7f08031b;
    public static final int ll_bookreader_topbar = 0x7f08031c;
    public static final int ll_bookreader_tts_setting_language = 0x7f08031d;
    public static final int ll_bookreader_tts_setting_title = 0x7f08031e;
    public static final int ll_bookreader_vertical_bar = 0x7f08031f;
    public static final int ll_booktag_section = 0x7f080320;
    public static final int ll_bottom_fit_menu = 0x7f080321;
    public static final int ll_bottom_menu_more = 0x7f080322;
    public static final int ll_bottom_menu_normal = 0x7f080323;
    public static final int ll_bottombar_tts_timesetting_time = 0x7f080324;
    public static final int ll_category_bout = 0x7f080325;
    public static final int ll_category_edu = 0x7f080326;
    public static final int ll_category_hot = 0x7f080327;
    public static final int ll_category_prof = 0x7f080328;
    public static final int ll_collection = 0x7f080329;
    public static final int ll_common_onebtndialog_about_openin = 0x7f08032a;
    public static final int ll_commondialog_phone = 0x7f08032b;
    public static final int ll_consume_list = 0x7f08032c;
    public static final int ll_container = 0x7f08032d;
    public static final int ll_container_package = 0x7f08032e;
    public static final int ll_content = 0x7f08032f;
    public static final int ll_convert_main = 0x7f080330;
    public static final int ll_depend_header = 0x7f080331;
    public static final int ll_discountCoupon = 0x7f080332;
    public static final int ll_doc_current_price = 0x7f080333;
    public static final int ll_doc_plus_discount = 0x7f080334;
    public static final int ll_doc_plus_discount_toUse = 0x7f080335;
    public static final int ll_doc_plus_price = 0x7f080336;
    public static final int ll_doc_plus_price_not_open = 0x7f080337;
    public static final int ll_document_ppt = 0x7f080338;
    public static final int ll_dot = 0x7f080339;
    public static final int ll_expend_header = 0x7f08033a;
    public static final int ll_expiry_date = 0x7f08033b;
    public static final int ll_extendPlusVipDate = 0x7f08033c;
    public static final int ll_first_part = 0x7f08033d;
    public static final int ll_font_moresetting_change_title = 0x7f08033e;
    public static final int ll_font_moresetting_title = 0x7f08033f;
    public static final int ll_font_moresetting_wifi_title = 0x7f080340;
    public static final int ll_goToPlusVipArea = 0x7f080341;
    public static final int ll_header_container = 0x7f080342;
    public static final int ll_history_layout = 0x7f080343;
    public static final int ll_hot_subject_month_part = 0x7f080344;
    public static final int ll_information_bookshelf = 0x7f080345;
    public static final int ll_left_part = 0x7f080346;
    public static final int ll_list = 0x7f080347;
    public static final int ll_login_info = 0x7f080348;
    public static final int ll_main_content = 0x7f080349;
    public static final int ll_money_not_enough = 0x7f08034a;
    public static final int ll_month_desc = 0x7f08034b;
    public static final int ll_month_hint = 0x7f08034c;
    public static final int ll_moresetting_cibaplugin_download = 0x7f08034d;
    public static final int ll_moresetting_cibaplugin_uninstall = 0x7f08034e;
    public static final int ll_moresetting_pdfplugin_download = 0x7f08034f;
    public static final int ll_moresetting_pdfplugin_uninstall = 0x7f080350;
    public static final int ll_moresetting_ttsplugin_zky_download = 0x7f080351;
    public static final int ll_moresetting_ttsplugin_zky_uninstall = 0x7f080352;
    public static final int ll_netstatus_layout = 0x7f080353;
    public static final int ll_netstatuslayout_bookshopsetting_autobuy = 0x7f080354;
    public static final int ll_originalbook_detail_main = 0x7f080355;
    public static final int ll_pdf_bookmark = 0x7f080356;
    public static final int ll_pdf_change_orientation = 0x7f080357;
    public static final int ll_pdf_hint = 0x7f080358;
    public static final int ll_pdf_more = 0x7f080359;
    public static final int ll_pdf_progress = 0x7f08035a;
    public static final int ll_pdf_thumb = 0x7f08035b;
    public static final int ll_plus_vip_area_header_opened = 0x7f08035c;
    public static final int ll_plus_vip_area_not_opened = 0x7f08035d;
    public static final int ll_plus_vip_pay_price = 0x7f08035e;
    public static final int ll_price_layout = 0x7f08035f;
    public static final int ll_privilege_one = 0x7f080360;
    public static final int ll_privilege_two = 0x7f080361;
    public static final int ll_products_note_layout = 0x7f080362;
    public static final int ll_progress = 0x7f080363;
    public static final int ll_qrcode_help_title = 0x7f080364;
    public static final int ll_right_part = 0x7f080365;
    public static final int ll_sdcard_current_path_hint = 0x7f080366;
    public static final int ll_sdcard_nav = 0x7f080367;
    public static final int ll_search_his_item_layout = 0x7f080368;
    public static final int ll_second_part = 0x7f080369;
    public static final int ll_select_pay = 0x7f08036a;
    public static final int ll_share = 0x7f08036b;
    public static final int ll_share_QQ = 0x7f08036c;
    public static final int ll_share_QZone = 0x7f08036d;
    public static final int ll_share_dd = 0x7f08036e;
    public static final int ll_share_moments = 0x7f08036f;
    public static final int ll_share_weibo = 0x7f080370;
    public static final int ll_share_weixin = 0x7f080371;
    public static final int ll_subscribe_menu = 0x7f080372;
    public static final int ll_subscribe_menu_black_layer = 0x7f080373;
    public static final int ll_title = 0x7f080374;
    public static final int ll_title_container = 0x7f080375;
    public static final int ll_top_doc_price_tips = 0x7f080376;
    public static final int ll_top_hint = 0x7f080377;
    public static final int ll_top_menu = 0x7f080378;
    public static final int ll_unvip_logo = 0x7f080379;
    public static final int ll_uploader = 0x7f08037a;
    public static final int ll_user_info = 0x7f08037b;
    public static final int ll_user_info_not_opened = 0x7f08037c;
    public static final int ll_vip_logo = 0x7f08037d;
    public static final int load_more_load_end_view = 0x7f08037e;
    public static final int load_more_load_fail_view = 0x7f08037f;
    public static final int load_more_loading_view = 0x7f080380;
    public static final int loadingImageView = 0x7f080381;
    public static final int loading_progress = 0x7f080382;
    public static final int loading_text = 0x7f080383;
    public static final int lottery_activity = 0x7f080384;
    public static final int lottery_all = 0x7f080385;
    public static final int lottery_cover = 0x7f080386;
    public static final int lottery_end = 0x7f080387;
    public static final int lottery_goon = 0x7f080388;
    public static final int lottery_gridview = 0x7f080389;
    public static final int lottery_hint1 = 0x7f08038a;
    public static final int lottery_info = 0x7f08038b;
    public static final int lottery_menu = 0x7f08038c;
    public static final int lottery_menu_btn_back = 0x7f08038d;
    public static final int lottery_number = 0x7f08038e;
    public static final int lottery_pic = 0x7f08038f;
    public static final int lotteryinfo = 0x7f080390;
    public static final int lotterylook = 0x7f080391;
    public static final int lvMainContent = 0x7f080392;
    public static final int lv_book_boutique = 0x7f080393;
    public static final int lv_book_cache_books = 0x7f080394;
    public static final int lv_book_category = 0x7f080395;
    public static final int lv_book_node = 0x7f080396;
    public static final int lv_book_original = 0x7f080397;
    public static final int lv_book_publish = 0x7f080398;
    public static final int lv_book_thirsource = 0x7f080399;
    public static final int lv_books_list = 0x7f08039a;
    public static final int lv_bookshopsetting_autobuy_books = 0x7f08039b;
    public static final int lv_catalogue = 0x7f08039c;
    public static final int lv_category_bout = 0x7f08039d;
    public static final int lv_category_edu = 0x7f08039e;
    public static final int lv_category_hot = 0x7f08039f;
    public static final int lv_category_prof = 0x7f0803a0;
    public static final int lv_content = 0x7f0803a1;
    public static final int lv_data_content = 0x7f0803a2;
    public static final int lv_data_list = 0x7f0803a3;
    public static final int lv_datas = 0x7f0803a4;
    public static final int lv_document_list = 0x7f0803a5;
    public static final int lv_moresetting_change_select_list = 0x7f0803a6;
    public static final int lv_moresetting_wifi_select_list = 0x7f0803a7;
    public static final int lv_plus_auto_renew_list = 0x7f0803a8;
    public static final int lv_recharge_record = 0x7f0803a9;
    public static final int lv_records = 0x7f0803aa;
    public static final int lv_relative_words = 0x7f0803ab;
    public static final int lv_sections = 0x7f0803ac;
    public static final int lv_subscribe_list = 0x7f0803ad;
    public static final int lv_subscribe_menu_list = 0x7f0803ae;
    public static final int lv_topic_tags = 0x7f0803af;
    /**
     * mProgressBar, progress, progressBar and progress_* are unrelated ids even though their names
     * overlap. Each layout has to use the exact id its lookup asks for.
     */
    public static final int mProgressBar = 0x7f0803b0;
    public static final int main_content = 0x7f0803b1;
    public static final int margin = 0x7f0803b2;
    public static final int mask_view = 0x7f0803b3;
    public static final int masked = 0x7f0803b4;
    public static final int mbButton = 0x7f0803b5;
    public static final int mbContainer = 0x7f0803b6;
    public static final int mbMessage = 0x7f0803b7;
    public static final int media_actions = 0x7f0803b8;
    public static final int menu_check = 0x7f0803b9;
    public static final int menu_folder_listview_item_drag = 0x7f0803ba;
    public static final int menu_folder_listview_item_folderCount = 0x7f0803bb;
    public static final int menu_folder_listview_item_remove = 0x7f0803bc;
    public static final int menu_folder_listview_item_showContent = 0x7f0803bd;
    public static final int menu_help = 0x7f0803be;
    public static final int menu_lotteryInfo = 0x7f0803bf;
    public static final int menu_signInfo = 0x7f0803c0;
    /**
     * This is the application's own "message" id, distinct from android.R.id.message. An
     * AlertDialog's message view is declared with the platform id, not this one.
     */
    public static final int message = 0x7f0803c1;
    public static final int middle = 0x7f0803c2;
    public static final int mini = 0x7f0803c3;
    public static final int moreFontChangeView = 0x7f0803c4;
    public static final int moreFontSettingView = 0x7f0803c5;
    public static final int moreFontWiFiView = 0x7f0803c6;
    public static final int move = 0x7f0803c7;
    public static final int mtrl_child_content_container = 0x7f0803c8;
    public static final int mtrl_internal_children_alpha_tag = 0x7f0803c9;
    public static final int multiply = 0x7f0803ca;
    public static final int navigation_header_container = 0x7f0803cb;
    public static final int net_status_uploader = 0x7f0803cc;
    /**
     * This is a view id, not MenuItem.SHOW_AS_ACTION_NEVER (0). In particular, it is not zero.
     */
    public static final int never = 0x7f0803cd;
    public static final int none = 0x7f0803ce;
    /**
     * This is a view id, not Typeface.NORMAL (0).
     */
    public static final int normal = 0x7f0803cf;
    public static final int note = 0x7f0803d0;
    public static final int notification_background = 0x7f0803d1;
    public static final int notification_document_play_content = 0x7f0803d2;
    public static final int notification_document_play_title = 0x7f0803d3;
    public static final int notification_main_column = 0x7f0803d4;
    public static final int notification_main_column_container = 0x7f0803d5;
    public static final int notification_update_image = 0x7f0803d6;
    public static final int notification_update_progress_bar = 0x7f0803d7;
    public static final int notification_update_progress_text = 0x7f0803d8;
    public static final int ns_bookshelf_type = 0x7f0803d9;
    public static final int ns_content_frame = 0x7f0803da;
    public static final int ns_drawable = 0x7f0803db;
    /**
     * The ns_grid_item_* and ns_list_item_* runs do not sit a fixed distance apart.
     * ns_grid_item_book_cloud (0x7f0803dc) to ns_list_item_book_cloud (0x7f0803ec) is 0x10. But
     * the list run holds four extra names (book_size, book_sizename, book_type, book_type_key), so
     * ns_grid_item_book_star (0x7f0803e3) to ns_list_item_book_star (0x7f0803f5) is 0x12. Map grid
     * ids to list ids by name, never by adding an offset.
     */
    public static final int ns_grid_item_book_cloud = 0x7f0803dc;
    public static final int ns_grid_item_book_cover = 0x7f0803dd;
    public static final int ns_grid_item_book_gray = 0x7f0803de;
    public static final int ns_grid_item_book_lite = 0x7f0803df;
    public static final int ns_grid_item_book_name = 0x7f0803e0;
    public static final int ns_grid_item_book_push = 0x7f0803e1;
    public static final int ns_grid_item_book_selected = 0x7f0803e2;
    public static final int ns_grid_item_book_star = 0x7f0803e3;
    public static final int ns_grid_item_bookname = 0x7f0803e4;
    public static final int ns_grid_item_document_amount = 0x7f0803e5;
    public static final int ns_grid_item_download_pause = 0x7f0803e6;
    public static final int ns_grid_item_download_progress = 0x7f0803e7;
    public static final int ns_grid_item_download_satate = 0x7f0803e8;
    public static final int ns_grid_item_upload_progress = 0x7f0803e9;
    public static final int ns_grid_item_upload_progress_text = 0x7f0803ea;
    public static final int ns_grid_item_upload_state = 0x7f0803eb;
    /**
     * This list run is longer than the grid run above because book_size, book_sizename, book_type
     * and book_type_key appear only here. From ns_list_item_book_size onward, the distance to the
     * matching grid id grows from 0x10 to 0x12.
     */
    public static final int ns_list_item_book_cloud = 0x7f0803ec;
    public static final int ns_list_item_book_cover = 0x7f0803ed;
    public static final int ns_list_item_book_gray = 0x7f0803ee;
    public static final int ns_list_item_book_lite = 0x7f0803ef;
    public static final int ns_list_item_book_name = 0x7f0803f0;
    public static final int ns_list_item_book_push = 0x7f0803f1;
    public static final int ns_list_item_book_selected = 0x7f0803f2;
    /**
     * This name has no ns_grid_item_ counterpart. Entries from here on sit further from their grid
     * twins than the earlier ones do.
     */
    public static final int ns_list_item_book_size = 0x7f0803f3;
    public static final int ns_list_item_book_sizename = 0x7f0803f4;
    public static final int ns_list_item_book_star = 0x7f0803f5;
    public static final int ns_list_item_book_type = 0x7f0803f6;
    public static final int ns_list_item_book_type_key = 0x7f0803f7;
    public static final int ns_list_item_bookname = 0x7f0803f8;
    public static final int ns_list_item_document_amount = 0x7f0803f9;
    public static final int ns_list_item_download_pause = 0x7f0803fa;
    public static final int ns_list_item_download_progress = 0x7f0803fb;
    public static final int ns_list_item_download_satate = 0x7f0803fc;
    public static final int ns_list_item_upload_progress = 0x7f0803fd;
    public static final int ns_list_item_upload_progress_text = 0x7f0803fe;
    public static final int ns_list_item_upload_state = 0x7f0803ff;
    public static final int ns_menu_bar = 0x7f080400;
    public static final int ns_menu_btn_back = 0x7f080401;
    public static final int ns_menu_btn_bookstore_notify = 0x7f080402;
    public static final int ns_menu_btn_cloud = 0x7f080403;
    public static final int ns_menu_btn_cloud_pb = 0x7f080404;
    public static final int ns_menu_btn_cloud_tv = 0x7f080405;
    public static final int ns_menu_btn_open_folder = 0x7f080406;
    public static final int ns_menu_btn_play_document = 0x7f080407;
    public static final int ns_menu_btn_qrcode_scan = 0x7f080408;
    public static final int ns_menu_btn_scan = 0x7f080409;
    public static final int ns_menu_btn_startall = 0x7f08040a;
    public static final int ns_menu_btn_stopall = 0x7f08040b;
    public static final int ns_menu_cloud_fl = 0x7f08040c;
    public static final int ns_menu_play_document_fl = 0x7f08040d;
    public static final int ns_menu_title = 0x7f08040e;
    public static final int ns_menu_tv_cloud = 0x7f08040f;
    public static final int ns_sdcard_begin_scan = 0x7f080410;
    public static final int ns_sdcard_dialog = 0x7f080411;
    public static final int ns_sdcard_doc = 0x7f080412;
    public static final int ns_sdcard_epub = 0x7f080413;
    public static final int ns_sdcard_import = 0x7f080414;
    public static final int ns_sdcard_imported = 0x7f080415;
    public static final int ns_sdcard_inverse = 0x7f080416;
    public static final int ns_sdcard_mobi = 0x7f080417;
    public static final int ns_sdcard_pdf = 0x7f080418;
    public static final int ns_sdcard_ppt = 0x7f080419;
    public static final int ns_sdcard_scan_fl = 0x7f08041a;
    public static final int ns_sdcard_select = 0x7f08041b;
    public static final int ns_sdcard_select_all = 0x7f08041c;
    public static final int ns_sdcard_txt = 0x7f08041d;
    public static final int ns_sdcard_umd = 0x7f08041e;
    public static final int ns_sdcard_xls = 0x7f08041f;
    public static final int ns_shelf_folder_thumb = 0x7f080420;
    public static final int ns_shelf_folder_thumball = 0x7f080421;
    public static final int ns_wifi_finish = 0x7f080422;
    public static final int nsf_fragment_folder_rename_cancle = 0x7f080423;
    public static final int nsf_fragment_folder_rename_name = 0x7f080424;
    public static final int nsf_fragment_folder_rename_ok = 0x7f080425;
    public static final int nsf_fragment_folder_title = 0x7f080426;
    public static final int nsf_menu_folder_add = 0x7f080427;
    public static final int nsf_menu_folder_allcount = 0x7f080428;
    public static final int nsf_menu_folder_complete = 0x7f080429;
    public static final int nsf_menu_folder_edit = 0x7f08042a;
    public static final int nsf_menu_folder_movecancle = 0x7f08042b;
    public static final int nsf_menu_folder_movingbook = 0x7f08042c;
    public static final int nsf_menu_folder_prompt = 0x7f08042d;
    public static final int nsf_menu_folder_titlename = 0x7f08042e;
    public static final int nsf_menu_folder_unclassifiedcount = 0x7f08042f;
    public static final int nsf_menu_network_disk_360_img = 0x7f080430;
    public static final int nsf_menu_network_disk_dropbox_img = 0x7f080431;
    public static final int nsf_menu_network_disk_kanbox_img = 0x7f080432;
    public static final int nsf_menu_screening_conditions_alreadyBought = 0x7f080433;
    public static final int nsf_menu_screening_conditions_alreadyBought_count = 0x7f080434;
    public static final int nsf_menu_screening_conditions_alreadyBought_img = 0x7f080435;
    public static final int nsf_menu_screening_conditions_boughtdocs = 0x7f080436;
    public static final int nsf_menu_screening_conditions_boughtdocs_img = 0x7f080437;
    public static final int nsf_menu_screening_conditions_combine = 0x7f080438;
    public static final int nsf_menu_screening_conditions_combine_count = 0x7f080439;
    public static final int nsf_menu_screening_conditions_combine_img = 0x7f08043a;
    public static final int nsf_menu_screening_conditions_star = 0x7f08043b;
    public static final int nsf_menu_screening_conditions_star_count = 0x7f08043c;
    public static final int nsf_menu_screening_conditions_star_img = 0x7f08043d;
    public static final int nsf_menu_screening_conditions_title = 0x7f08043e;
    public static final int nsf_menu_sdcard = 0x7f08043f;
    public static final int nsf_menu_sdcard_img = 0x7f080440;
    public static final int nsf_menu_wifi = 0x7f080441;
    public static final int nsf_menu_wifi_img = 0x7f080442;
    public static final int nsss_dialog_cancle = 0x7f080443;
    public static final int nsss_dialog_change = 0x7f080444;
    public static final int nsss_main = 0x7f080445;
    public static final int nsus_wifi_address = 0x7f080446;
    /**
     * off and on are two ordinary nonzero ids (0x7f080447 and 0x7f080448), not boolean states.
     * Both are nonzero, so neither stands for false.
     */
    public static final int off = 0x7f080447;
    public static final int on = 0x7f080448;
    public static final int onDown = 0x7f080449;
    public static final int onLongPress = 0x7f08044a;
    public static final int onMove = 0x7f08044b;
    public static final int opdsList = 0x7f08044c;
    public static final int opds_info_author = 0x7f08044d;
    public static final int opds_info_content = 0x7f08044e;
    public static final int opds_info_cover = 0x7f08044f;
    public static final int opds_info_download = 0x7f080450;
    public static final int opds_info_title = 0x7f080451;
    public static final int opds_item_content = 0x7f080452;
    public static final int opds_item_icon = 0x7f080453;
    public static final int opds_item_title = 0x7f080454;
    public static final int opds_return = 0x7f080455;
    public static final int opds_search = 0x7f080456;
    public static final int opds_searchtext = 0x7f080457;
    public static final int opds_title = 0x7f080458;
    public static final int origin = 0x7f080459;
    public static final int outline = 0x7f08045a;
    public static final int packed = 0x7f08045b;
    public static final int page = 0x7f08045c;
    public static final int pageNumber = 0x7f08045d;
    public static final int parallax = 0x7f08045e;
    public static final int parent = 0x7f08045f;
    public static final int parentPanel = 0x7f080460;
    public static final int parent_matrix = 0x7f080461;
    public static final int pb_id_x86_download_progressbar = 0x7f080462;
    public static final int pdf_bookmarkListButton = 0x7f080463;
    public static final int pdf_bookmark_none = 0x7f080464;
    public static final int pdf_bottombar_btn_systemlight = 0x7f080465;
    public static final int pdf_bottombar_iv_lightmax = 0x7f080466;
    public static final int pdf_bottombar_iv_lightmin = 0x7f080467;
    public static final int pdf_bottombar_sb_bg_brightness = 0x7f080468;
    public static final int pdf_continueButton = 0x7f080469;
    public static final int pdf_digestListBtn = 0x7f08046a;
    public static final int pdf_digest_listview = 0x7f08046b;
    public static final int pdf_iv_noBookmark = 0x7f08046c;
    public static final int pdf_mark_listview = 0x7f08046d;
    public static final int pdf_note_item_book_date = 0x7f08046e;
    public static final int pdf_note_item_content = 0x7f08046f;
    public static final int pdf_note_item_icon = 0x7f080470;
    public static final int pdf_note_item_note_content = 0x7f080471;
    public static final int pdf_note_item_note_layout = 0x7f080472;
    public static final int pdf_outlineListButton = 0x7f080473;
    public static final int pdf_outline_listview = 0x7f080474;
    public static final int pdf_pageSlider = 0x7f080475;
    public static final int pdf_progressback = 0x7f080476;
    public static final int pdf_thumbSwitcher = 0x7f080477;
    public static final int pdf_thumb_topBar = 0x7f080478;
    public static final int pdf_tv_noBookmark = 0x7f080479;
    public static final int percent = 0x7f08047a;
    public static final int pgv_bottom_menu_more = 0x7f08047b;
    public static final int pickPhotoBtn = 0x7f08047c;
    public static final int picture_back = 0x7f08047d;
    public static final int picture_bg = 0x7f08047e;
    public static final int picture_save = 0x7f08047f;
    public static final int picture_sharewx = 0x7f080480;
    public static final int picture_viewpager = 0x7f080481;
    public static final int picture_viewpager_top = 0x7f080482;
    public static final int pin = 0x7f080483;
    public static final int popList = 0x7f080484;
    public static final int pop_main_view = 0x7f080485;
    /**
     * progress (0x7f080486) and progressBar (0x7f080487) are adjacent but unrelated ids. A lookup
     * using one never returns a view declared with the other.
     */
    public static final int progress = 0x7f080486;
    public static final int progressBar = 0x7f080487;
    public static final int progress_bar_document_convert = 0x7f080488;
    public static final int progress_book_cache = 0x7f080489;
    public static final int progress_bookshopsetting_autobuy = 0x7f08048a;
    public static final int progress_circular = 0x7f08048b;
    public static final int progress_horizontal = 0x7f08048c;
    public static final int progress_uploader = 0x7f08048d;
    public static final int progressbar_internal = 0x7f08048e;
    public static final int radial = 0x7f08048f;
    public static final int radio = 0x7f080490;
    public static final int radio_latest_upload = 0x7f080491;
    public static final int radio_newest_upload = 0x7f080492;
    public static final int radio_skip_asc_upload = 0x7f080493;
    public static final int radio_skip_desc_upload = 0x7f080494;
    public static final int rb_checker_book = 0x7f080495;
    public static final int rb_checker_original = 0x7f080496;
    public static final int rb_document_heat = 0x7f080497;
    public static final int rb_select_checker_first = 0x7f080498;
    public static final int rb_select_checker_second = 0x7f080499;
    public static final int rb_select_checker_third = 0x7f08049a;
    /**
     * The four rb_select_sort_* ids are numbered in text order: first 0x7f08049b, fourth
     * 0x7f08049c, second 0x7f08049d, third 0x7f08049e. A loop computing "first + n" returns fourth
     * for n = 1, not second.
     */
    public static final int rb_select_sort_first = 0x7f08049b;
    public static final int rb_select_sort_fourth = 0x7f08049c;
    public static final int rb_select_sort_second = 0x7f08049d;
    public static final int rb_select_sort_third = 0x7f08049e;
    public static final int readerNavBar = 0x7f08049f;
    public static final int readerStatusBar = 0x7f0804a0;
    public static final int reading_back_icon = 0x7f0804a1;
    /**
     * The recent_* ids interleave with their _lite partners in text order: first, first_lite,
     * fourth, fourth_lite, second, second_lite, third, third_lite at 0x7f0804a2 to 0x7f0804aa.
     * recent_read_tv (0x7f0804a6) sits inside that run, between fourth_lite and second. For
     * example, recent_second is 0x7f0804a7, five above recent_first, so there is no stride that
     * steps through them.
     */
    public static final int recent_first = 0x7f0804a2;
    public static final int recent_first_lite = 0x7f0804a3;
    /**
     * recent_fourth (0x7f0804a4) is lower than recent_second (0x7f0804a7) because the numbering
     * follows text order.
     */
    public static final int recent_fourth = 0x7f0804a4;
    public static final int recent_fourth_lite = 0x7f0804a5;
    /**
     * recent_read_tv falls between recent_fourth_lite and recent_second ("rea" sorts before "sec"
     * after the common "re"), which splits the recent_* run into two pieces.
     */
    public static final int recent_read_tv = 0x7f0804a6;
    public static final int recent_second = 0x7f0804a7;
    public static final int recent_second_lite = 0x7f0804a8;
    public static final int recent_third = 0x7f0804a9;
    public static final int recent_third_lite = 0x7f0804aa;
    public static final int rectangle = 0x7f0804ab;
    /**
     * recyclerView (0x7f0804ac), recycler_uploader (0x7f0804ad) and recyclerview (0x7f0804ae) are
     * three separate ids. Uppercase 'V' sorts before '_', which sorts before lowercase 'v', so a
     * layout using one spelling is invisible to a lookup using another.
     */
    public static final int recyclerView = 0x7f0804ac;
    public static final int recycler_uploader = 0x7f0804ad;
    /**
     * This is a distinct id from recyclerView two lines above. The two differ only in case, and
     * lookups compare values, not names.
     */
    public static final int recyclerview = 0x7f0804ae;
    public static final int red_point = 0x7f0804af;
    public static final int refresh = 0x7f0804b0;
    public static final int refresh_uploader = 0x7f0804b1;
    public static final int relativeLayout1 = 0x7f0804b2;
    public static final int relative_alpha_bar_uploader = 0x7f0804b3;
    public static final int relative_search_uploader = 0x7f0804b4;
    public static final int report_cancel = 0x7f0804b5;
    public static final int report_child = 0x7f0804b6;
    public static final int report_ill = 0x7f0804b7;
    public static final int report_qinquan = 0x7f0804b8;
    public static final int report_unnormal = 0x7f0804b9;
    public static final int resign_info = 0x7f0804ba;
    public static final int rg_checker_selector = 0x7f0804bb;
    public static final int rg_select_checker = 0x7f0804bc;
    public static final int rg_select_sort = 0x7f0804bd;
    /**
     * This is a view id, not Gravity.RIGHT (5).
     */
    public static final int right = 0x7f0804be;
    public static final int right_bottom = 0x7f0804bf;
    public static final int right_icon = 0x7f0804c0;
    public static final int right_side = 0x7f0804c1;
    public static final int right_top = 0x7f0804c2;
    public static final int right_view = 0x7f0804c3;
    public static final int rl_book_cache_none = 0x7f0804c4;
    public static final int rl_book_cover = 0x7f0804c5;
    public static final int rl_bookreader_bottombar_recommend_freefont_hint = 0x7f0804c6;
    public static final int rl_bookreader_bottombar_tts_control = 0x7f0804c7;
    public static final int rl_bookreader_font_moresetting_change = 0x7f0804c8;
    public static final int rl_bookreader_topbar = 0x7f0804c9;
    public static final int rl_bookreader_tts_setting_language_sex = 0x7f0804ca;
    public static final int rl_bookreader_tts_setting_title = 0x7f0804cb;
    public static final int rl_bookreader_tts_setting_voicespeed = 0x7f0804cc;
    public static final int rl_bookreader_vertical_bottombar = 0x7f0804cd;
    public static final int rl_bookreader_vertical_topbar = 0x7f0804ce;
    public static final int rl_bookshopsetting_autobuy_nonebook = 0x7f0804cf;
    public static final int rl_bookshopsetting_cancelautobuynextchapter = 0x7f0804d0;
    public static final int rl_bottom_menu_bright = 0x7f0804d1;
    public static final int rl_bottom_menu_progress = 0x7f0804d2;
    public static final int rl_bottombar_light_progress = 0x7f0804d3;
    public static final int rl_bottombar_readedprocess = 0x7f0804d4;
    public static final int rl_bottombar_tts_close = 0x7f0804d5;
    public static final int rl_bottombar_tts_timesetting_title = 0x7f0804d6;
    public static final int rl_category_item1 = 0x7f0804d7;
    public static final int rl_category_item2 = 0x7f0804d8;
    public static final int rl_category_item3 = 0x7f0804d9;
    public static final int rl_change_next = 0x7f0804da;
    public static final int rl_container = 0x7f0804db;
    public static final int rl_coupon_left = 0x7f0804dc;
    public static final int rl_coupon_right = 0x7f0804dd;
    public static final int rl_doc_current_price = 0x7f0804de;
    public static final int rl_doc_plus_discount = 0x7f0804df;
    public static final int rl_docinlogin_loginandregister = 0x7f0804e0;
    public static final int rl_docinlogin_thirdlogin_readme = 0x7f0804e1;
    public static final int rl_font_moresetting_change_mobile = 0x7f0804e2;
    public static final int rl_font_moresetting_change_title = 0x7f0804e3;
    public static final int rl_font_moresetting_chinesefont = 0x7f0804e4;
    public static final int rl_font_moresetting_selectlist_item = 0x7f0804e5;
    public static final int rl_font_moresetting_title = 0x7f0804e6;
    public static final int rl_font_moresetting_wifi_open = 0x7f0804e7;
    public static final int rl_font_moresetting_wifi_title = 0x7f0804e8;
    public static final int rl_font_moresetting_wififont = 0x7f0804e9;
    public static final int rl_go_back_container = 0x7f0804ea;
    public static final int rl_gotoOpenPlus = 0x7f0804eb;
    public static final int rl_home_document_play_document = 0x7f0804ec;
    public static final int rl_information_part = 0x7f0804ed;
    public static final int rl_information_part1 = 0x7f0804ee;
    public static final int rl_information_part2 = 0x7f0804ef;
    public static final int rl_moresetting_cibaplugin = 0x7f0804f0;
    public static final int rl_moresetting_cibaplugin_uninstall = 0x7f0804f1;
    public static final int rl_moresetting_englishfont = 0x7f0804f2;
    public static final int rl_moresetting_pdfplugin = 0x7f0804f3;
    public static final int rl_moresetting_pdfplugin_uninstall = 0x7f0804f4;
    public static final int rl_moresetting_ttsplugin_zky = 0x7f0804f5;
    public static final int rl_moresetting_ttsplugin_zky_uninstall = 0x7f0804f6;
    public static final int rl_pdf_guide_export = 0x7f0804f7;
    public static final int rl_pdf_tts = 0x7f0804f8;
    public static final int rl_personalcenter_userimage = 0x7f0804f9;
    public static final int rl_plus_vip_pay_price = 0x7f0804fa;
    public static final int rl_preview_ad_container = 0x7f0804fb;
    public static final int rl_product_best = 0x7f0804fc;
    public static final int rl_purchase = 0x7f0804fd;
    public static final int rl_qrcode_auth_title = 0x7f0804fe;
    public static final int rl_scan_title = 0x7f0804ff;
    public static final int rl_search_textarea = 0x7f080500;
    public static final int rl_select_pay_option = 0x7f080501;
    public static final int rl_sharesetting_sina = 0x7f080502;
    public static final int rl_shelf_style = 0x7f080503;
    public static final int rl_show_book = 0x7f080504;
    public static final int rl_top_menu_normal = 0x7f080505;
    public static final int rl_top_menu_search = 0x7f080506;
    public static final int rl_total_record = 0x7f080507;
    public static final int rl_user_avatar_layout = 0x7f080508;
    public static final int rl_user_money = 0x7f080509;
    public static final int rlbookmark = 0x7f08050a;
    public static final int rlbooknote = 0x7f08050b;
    public static final int rlv_category_list = 0x7f08050c;
    public static final int rlv_sub_category_list = 0x7f08050d;
    /**
     * round and square are view ids, not Paint.Cap or Paint.Join values.
     */
    public static final int round = 0x7f08050e;
    public static final int rv_packages = 0x7f08050f;
    public static final int rv_products = 0x7f080510;
    public static final int rv_relative_words_container = 0x7f080511;
    public static final int save_image_matrix = 0x7f080512;
    public static final int save_non_transition_alpha = 0x7f080513;
    public static final int save_scale_type = 0x7f080514;
    public static final int sb_bookreader_bottombar_progress = 0x7f080515;
    public static final int sb_bookreader_tts_setting_changespeed = 0x7f080516;
    public static final int sb_bookreader_tts_timesetting_playtime = 0x7f080517;
    public static final int sb_bottombar_font_brightness = 0x7f080518;
    public static final int sb_bottombar_tts_progress = 0x7f080519;
    public static final int screen = 0x7f08051a;
    public static final int scroll = 0x7f08051b;
    public static final int scrollIndicatorDown = 0x7f08051c;
    public static final int scrollIndicatorUp = 0x7f08051d;
    public static final int scrollView = 0x7f08051e;
    public static final int scrollable = 0x7f08051f;
    public static final int sdcard_file_ext = 0x7f080520;
    public static final int sdcard_file_size = 0x7f080521;
    public static final int sdcard_scan_input_dialogs = 0x7f080522;
    public static final int sdcard_scan_inputing = 0x7f080523;
    public static final int search = 0x7f080524;
    public static final int searchBack = 0x7f080525;
    public static final int searchForward = 0x7f080526;
    public static final int searchText = 0x7f080527;
    public static final int search_badge = 0x7f080528;
    public static final int search_bar = 0x7f080529;
    public static final int search_button = 0x7f08052a;
    public static final int search_cancel = 0x7f08052b;
    public static final int search_close_btn = 0x7f08052c;
    public static final int search_count = 0x7f08052d;
    public static final int search_edit_frame = 0x7f08052e;
    public static final int search_go_btn = 0x7f08052f;
    public static final int search_icon = 0x7f080530;
    public static final int search_item_bookPages = 0x7f080531;
    public static final int search_item_content = 0x7f080532;
    public static final int search_keyWord = 0x7f080533;
    public static final int search_mag_icon = 0x7f080534;
    public static final int search_plate = 0x7f080535;
    public static final int search_progress = 0x7f080536;
    public static final int search_return = 0x7f080537;
    public static final int search_src_text = 0x7f080538;
    public static final int search_start = 0x7f080539;
    public static final int search_title = 0x7f08053a;
    public static final int search_view_group = 0x7f08053b;
    public static final int search_voice_btn = 0x7f08053c;
    /**
     * second sorts far from first (0x7f0801ca) and lands at 0x7f08053d, between search_view_group
     * and second_name.
     */
    public static final int second = 0x7f08053d;
    public static final int second_name = 0x7f08053e;
    public static final int section_list_view = 0x7f08053f;
    public static final int select_all = 0x7f080540;
    public static final int select_dialog_listview = 0x7f080541;
    public static final int selected = 0x7f080542;
    public static final int selected_view = 0x7f080543;
    public static final int serach_listview = 0x7f080544;
    public static final int setting = 0x7f080545;
    public static final int setting_item_aboutdocinreader = 0x7f080546;
    public static final int setting_item_agreement = 0x7f080547;
    public static final int setting_item_auto_renew_type = 0x7f080548;
    public static final int setting_item_bookshopsetting = 0x7f080549;
    public static final int setting_item_cache = 0x7f08054a;
    public static final int setting_item_contactus = 0x7f08054b;
    public static final int setting_item_coupons = 0x7f08054c;
    public static final int setting_item_evaluate = 0x7f08054d;
    public static final int setting_item_feedback = 0x7f08054e;
    public static final int setting_item_logout = 0x7f08054f;
    public static final int setting_item_monthlypayment = 0x7f080550;
    public static final int setting_item_mymsg = 0x7f080551;
    public static final int setting_item_pay = 0x7f080552;
    public static final int setting_item_plugin = 0x7f080553;
    public static final int setting_item_privacy = 0x7f080554;
    public static final int setting_item_purchased_record = 0x7f080555;
    public static final int setting_item_recharge = 0x7f080556;
    public static final int setting_item_recharge_record = 0x7f080557;
    public static final int setting_item_recommend = 0x7f080558;
    public static final int setting_item_scan = 0x7f080559;
    public static final int setting_item_setting = 0x7f08055a;
    public static final int setting_item_shareaccount = 0x7f08055b;
    public static final int setting_item_signin = 0x7f08055c;
    public static final int share_cancle = 0x7f08055d;
    public static final int share_channel_logo = 0x7f08055e;
    public static final int share_channel_txt = 0x7f08055f;
    public static final int share_channellist = 0x7f080560;
    public static final int share_content = 0x7f080561;
    public static final int share_midbar = 0x7f080562;
    public static final int share_start = 0x7f080563;
    public static final int share_username = 0x7f080564;
    public static final int shortcut = 0x7f080565;
    public static final int showCustom = 0x7f080566;
    public static final int showHome = 0x7f080567;
    public static final int showTitle = 0x7f080568;
    public static final int sig_app_cta = 0x7f080569;
    public static final int sig_app_icon = 0x7f08056a;
    public static final int sig_app_info_dev = 0x7f08056b;
    public static final int sig_app_info_permissions = 0x7f08056c;
    public static final int sig_app_info_privacy = 0x7f08056d;
    public static final int sig_app_info_ver = 0x7f08056e;
    public static final int sig_app_info_ver_rl = 0x7f08056f;
    public static final int sig_app_name = 0x7f080570;
    public static final int sig_commit_sl = 0x7f080571;
    public static final int sig_dislike_tv = 0x7f080572;
    public static final int sig_flow_sl = 0x7f080573;
    public static final int sig_native_video_app_container = 0x7f080574;
    public static final int sig_native_video_back = 0x7f080575;
    public static final int sig_native_video_back_rl = 0x7f080576;
    public static final int sig_native_video_big_replay = 0x7f080577;
    public static final int sig_native_video_blurImageView = 0x7f080578;
    public static final int sig_native_video_bottom_progress = 0x7f080579;
    public static final int sig_native_video_fullscreen_btn = 0x7f08057a;
    public static final int sig_native_video_fullscreen_rl = 0x7f08057b;
    public static final int sig_native_video_layout_bottom = 0x7f08057c;
    public static final int sig_native_video_layout_top = 0x7f08057d;
    public static final int sig_native_video_replay_btn = 0x7f08057e;
    public static final int sig_native_video_replay_rl = 0x7f08057f;
    public static final int sig_native_video_sound_btn = 0x7f080580;
    public static final int sig_native_video_sound_rl = 0x7f080581;
    public static final int sig_native_video_start_btn = 0x7f080582;
    public static final int sig_native_video_start_rl = 0x7f080583;
    public static final int sig_native_video_surface_container = 0x7f080584;
    public static final int sig_native_video_thumb = 0x7f080585;
    public static final int sig_not_close_tv = 0x7f080586;
    public static final int sig_not_show_tv = 0x7f080587;
    public static final int sig_shakeDescView = 0x7f080588;
    public static final int sig_shakeImageView = 0x7f080589;
    public static final int sig_shakeTitleView = 0x7f08058a;
    public static final int sig_shake_view = 0x7f08058b;
    public static final int sig_suggest_et = 0x7f08058c;
    public static final int sig_why_watch_rl = 0x7f08058d;
    public static final int sign_button = 0x7f08058e;
    public static final int sign_cover = 0x7f08058f;
    public static final int sign_gridview = 0x7f080590;
    public static final int sign_info1 = 0x7f080591;
    public static final int sign_info2 = 0x7f080592;
    public static final int signed = 0x7f080593;
    public static final int signed_twice = 0x7f080594;
    public static final int slidingmenu_content = 0x7f080595;
    public static final int smallLabel = 0x7f080596;
    public static final int snackbar_action = 0x7f080597;
    public static final int snackbar_text = 0x7f080598;
    public static final int snap = 0x7f080599;
    public static final int snapMargins = 0x7f08059a;
    public static final int solid = 0x7f08059b;
    public static final int solid_line = 0x7f08059c;
    public static final int sp_copy = 0x7f08059d;
    public static final int sp_dict = 0x7f08059e;
    public static final int sp_note = 0x7f08059f;
    public static final int sp_read = 0x7f0805a0;
    public static final int sp_search = 0x7f0805a1;
    public static final int sp_share = 0x7f0805a2;
    public static final int spacer = 0x7f0805a3;
    public static final int special_effects_controller_view_tag = 0x7f0805a4;
    public static final int speed = 0x7f0805a5;
    public static final int speedDown = 0x7f0805a6;
    public static final int speedUp = 0x7f0805a7;
    public static final int spinner = 0x7f0805a8;
    public static final int spinner_record_filter = 0x7f0805a9;
    public static final int split_action_bar = 0x7f0805aa;
    public static final int split_exit = 0x7f0805ab;
    public static final int split_privilege_one = 0x7f0805ac;
    public static final int split_privilege_two = 0x7f0805ad;
    public static final int split_single_button2 = 0x7f0805ae;
    public static final int split_single_button3 = 0x7f0805af;
    public static final int split_single_button4 = 0x7f0805b0;
    public static final int split_single_button5 = 0x7f0805b1;
    public static final int spread = 0x7f0805b2;
    public static final int spread_inside = 0x7f0805b3;
    public static final int square = 0x7f0805b4;
    /**
     * src_atop, src_in and src_over are view ids, not PorterDuff.Mode values. Those modes are enum
     * constants, and nothing here converts an id to one.
     */
    public static final int src_atop = 0x7f0805b5;
    public static final int src_in = 0x7f0805b6;
    public static final int src_over = 0x7f0805b7;
    public static final int srl_classics_arrow = 0x7f0805b8;
    public static final int srl_classics_center = 0x7f0805b9;
    public static final int srl_classics_progress = 0x7f0805ba;
    public static final int srl_classics_title = 0x7f0805bb;
    public static final int srl_classics_update = 0x7f0805bc;
    public static final int standard = 0x7f0805bd;
    /**
     * This is a view id, not Gravity.START (0x00800003).
     */
    public static final int start = 0x7f0805be;
    public static final int status_bar_latest_event_content = 0x7f0805bf;
    public static final int statusview = 0x7f0805c0;
    public static final int stiv_coupon_num = 0x7f0805c1;
    public static final int stopAutoTurn = 0x7f0805c2;
    public static final int stretch = 0x7f0805c3;
    public static final int submenuarrow = 0x7f0805c4;
    public static final int submit_area = 0x7f0805c5;
    public static final int sv_book_cache_hasbooks = 0x7f0805c6;
    public static final int sv_bookshopsetting_autobuy_hasbooks = 0x7f0805c7;
    public static final int sv_doc_price = 0x7f0805c8;
    public static final int sv_folder = 0x7f0805c9;
    public static final int sv_main_content = 0x7f0805ca;
    public static final int sv_top_grid_area = 0x7f0805cb;
    /**
     * This is a view id, not a gradient or shader type constant.
     */
    public static final int sweep = 0x7f0805cc;
    public static final int tabMode = 0x7f0805cd;
    public static final int tab_layout = 0x7f0805ce;
    public static final int table = 0x7f0805cf;
    public static final int tabs = 0x7f0805d0;
    /**
     * The tag_* ids, like every id in this class, pass View.setTag(int, Object)'s key check
     * because their top byte is 0x7f. Using one as a key stores the value under that exact number,
     * so two names never collide: every value here differs from its neighbours by one.
     */
    public static final int tag_accessibility_actions = 0x7f0805d1;
    public static final int tag_accessibility_clickable_spans = 0x7f0805d2;
    public static final int tag_accessibility_heading = 0x7f0805d3;
    public static final int tag_accessibility_pane_title = 0x7f0805d4;
    public static final int tag_expire = 0x7f0805d5;
    public static final int tag_on_apply_window_listener = 0x7f0805d6;
    public static final int tag_on_receive_content_listener = 0x7f0805d7;
    public static final int tag_on_receive_content_mime_types = 0x7f0805d8;
    public static final int tag_screen_reader_focusable = 0x7f0805d9;
    public static final int tag_state_description = 0x7f0805da;
    public static final int tag_transition_group = 0x7f0805db;
    public static final int tag_unhandled_key_event_manager = 0x7f0805dc;
    public static final int tag_unhandled_key_listeners = 0x7f0805dd;
    public static final int tag_window_insets_animation_callback = 0x7f0805de;
    public static final int takePhotoBtn = 0x7f0805df;
    public static final int teamwork_info = 0x7f0805e0;
    public static final int teamwork_note_info = 0x7f0805e1;
    public static final int text = 0x7f0805e2;
    public static final int text2 = 0x7f0805e3;
    public static final int textSpacerNoButtons = 0x7f0805e4;
    public static final int textSpacerNoTitle = 0x7f0805e5;
    public static final int textStart = 0x7f0805e6;
    public static final int textView2 = 0x7f0805e7;
    public static final int text_cancel_uploader = 0x7f0805e8;
    public static final int text_doc_count_uploader = 0x7f0805e9;
    public static final int text_input_password_toggle = 0x7f0805ea;
    public static final int text_nickname_big_uploader = 0x7f0805eb;
    public static final int text_query_uploader = 0x7f0805ec;
    public static final int text_read_count_uploader = 0x7f0805ed;
    public static final int text_small_title_uploader = 0x7f0805ee;
    public static final int text_type_uploader = 0x7f0805ef;
    public static final int textinput_counter = 0x7f0805f0;
    public static final int textinput_error = 0x7f0805f1;
    public static final int textinput_helper_text = 0x7f0805f2;
    /**
     * third (0x7f0805f3) sorts after text and textView-named ids, far from first, second and
     * fourth. Its position tells you nothing about its ordinal meaning.
     */
    public static final int third = 0x7f0805f3;
    public static final int third_name = 0x7f0805f4;
    public static final int time = 0x7f0805f5;
    /**
     * This is the application's own "title" id, distinct from android.R.id.title. Views declared
     * with the platform id are not found by a lookup with this constant.
     */
    public static final int title = 0x7f0805f6;
    public static final int titleDividerNoCustom = 0x7f0805f7;
    public static final int title_back = 0x7f0805f8;
    public static final int title_bar_shadow_view = 0x7f0805f9;
    public static final int title_button = 0x7f0805fa;
    public static final int title_template = 0x7f0805fb;
    public static final int title_text = 0x7f0805fc;
    public static final int toolbar_uploader = 0x7f0805fd;
    /**
     * This is a view id, not Gravity.TOP (48).
     */
    public static final int top = 0x7f0805fe;
    public static final int topPanel = 0x7f0805ff;
    public static final int top_View = 0x7f080600;
    public static final int touch_outside = 0x7f080601;
    public static final int transition_current_scene = 0x7f080602;
    public static final int transition_layout_save = 0x7f080603;
    public static final int transition_position = 0x7f080604;
    public static final int transition_scene_layoutid_cache = 0x7f080605;
    public static final int transition_transform = 0x7f080606;
    public static final int ttsSettingView = 0x7f080607;
    public static final int tvLotteryResult = 0x7f080608;
    public static final int tv_ad_information_bookshelf = 0x7f080609;
    public static final int tv_ad_title = 0x7f08060a;
    public static final int tv_additional_hint = 0x7f08060b;
    public static final int tv_all_books = 0x7f08060c;
    public static final int tv_allpurchased_read = 0x7f08060d;
    public static final int tv_amount = 0x7f08060e;
    public static final int tv_author = 0x7f08060f;
    public static final int tv_auto_renew = 0x7f080610;
    public static final int tv_ayou_name = 0x7f080611;
    public static final int tv_balance = 0x7f080612;
    public static final int tv_base_status_hint = 0x7f080613;
    public static final int tv_bd_author_format = 0x7f080614;
    public static final int tv_bd_from = 0x7f080615;
    public static final int tv_bd_readcount_data = 0x7f080616;
    public static final int tv_bd_title = 0x7f080617;
    public static final int tv_bookName = 0x7f080618;
    public static final int tv_book_author = 0x7f080619;
    public static final int tv_book_author1 = 0x7f08061a;
    public static final int tv_book_author2 = 0x7f08061b;
    public static final int tv_book_author3 = 0x7f08061c;
    public static final int tv_book_cache_selectall = 0x7f08061d;
    public static final int tv_book_copyright = 0x7f08061e;
    public static final int tv_book_disclaimer = 0x7f08061f;
    public static final int tv_book_font_count = 0x7f080620;
    public static final int tv_book_isbn = 0x7f080621;
    public static final int tv_book_limit_time = 0x7f080622;
    public static final int tv_book_paymode = 0x7f080623;
    public static final int tv_book_price = 0x7f080624;
    public static final int tv_book_price_current = 0x7f080625;
    public static final int tv_book_price_original = 0x7f080626;
    public static final int tv_book_price_special = 0x7f080627;
    public static final int tv_book_serial_end = 0x7f080628;
    public static final int tv_book_shelftime = 0x7f080629;
    public static final int tv_book_size = 0x7f08062a;
    public static final int tv_book_summary = 0x7f08062b;
    public static final int tv_book_title = 0x7f08062c;
    public static final int tv_book_title1 = 0x7f08062d;
    public static final int tv_book_title2 = 0x7f08062e;
    public static final int tv_book_title3 = 0x7f08062f;
    public static final int tv_book_words = 0x7f080630;
    public static final int tv_book_words_size = 0x7f080631;
    public static final int tv_bookreader_topbar_dashang = 0x7f080632;
    public static final int tv_bookreader_tts_setting_fastspeed = 0x7f080633;
    public static final int tv_bookreader_tts_setting_slowspeed = 0x7f080634;
    public static final int tv_bookreader_tts_setting_voicespeed = 0x7f080635;
    public static final int tv_bookreader_tts_timesetting_max = 0x7f080636;
    public static final int tv_bookreader_tts_timesetting_min = 0x7f080637;
    public static final int tv_bookreader_vertical_pageindex = 0x7f080638;
    public static final int tv_bookreader_vertical_readprogress = 0x7f080639;
    public static final int tv_bookreader_vertical_time = 0x7f08063a;
    public static final int tv_bookreader_vertical_title = 0x7f08063b;
    public static final int tv_bookshopsetting_autobuy_selectall = 0x7f08063c;
    public static final int tv_bookshopsetting_cancelautobuynextchapter = 0x7f08063d;
    public static final int tv_bookshopsetting_receivebookupdatenotify = 0x7f08063e;
    public static final int tv_bottom_menu_more_cancel = 0x7f08063f;
    public static final int tv_bottombar_tts_readedprogress = 0x7f080640;
    public static final int tv_bottombar_tts_timesetting_sleeptime = 0x7f080641;
    public static final int tv_cancel = 0x7f080642;
    public static final int tv_catalogue_item = 0x7f080643;
    public static final int tv_category_bout = 0x7f080644;
    public static final int tv_category_edu = 0x7f080645;
    public static final int tv_category_hot = 0x7f080646;
    public static final int tv_category_name1 = 0x7f080647;
    public static final int tv_category_name2 = 0x7f080648;
    public static final int tv_category_name3 = 0x7f080649;
    public static final int tv_category_prof = 0x7f08064a;
    public static final int tv_center_title = 0x7f08064b;
    public static final int tv_change_next = 0x7f08064c;
    public static final int tv_charge_phone = 0x7f08064d;
    public static final int tv_charge_type = 0x7f08064e;
    public static final int tv_common_onebtndialog_msg = 0x7f08064f;
    public static final int tv_common_onebtndialog_msg1 = 0x7f080650;
    public static final int tv_common_onebtndialog_msg2 = 0x7f080651;
    public static final int tv_common_onebtndialog_ok_btn = 0x7f080652;
    public static final int tv_common_onebtndialog_openin_account = 0x7f080653;
    public static final int tv_common_onebtndialog_openin_hint = 0x7f080654;
    public static final int tv_common_onebtndialog_title = 0x7f080655;
    public static final int tv_commondialog_cancel_btn = 0x7f080656;
    public static final int tv_commondialog_doc_price_discount = 0x7f080657;
    public static final int tv_commondialog_doc_title = 0x7f080658;
    public static final int tv_commondialog_msg = 0x7f080659;
    public static final int tv_commondialog_ok_btn = 0x7f08065a;
    public static final int tv_commondialog_title = 0x7f08065b;
    public static final int tv_commondialog_user_money = 0x7f08065c;
    public static final int tv_consume_desc = 0x7f08065d;
    public static final int tv_consume_title = 0x7f08065e;
    public static final int tv_consume_total_amount = 0x7f08065f;
    public static final int tv_contactus_email_vip = 0x7f080660;
    public static final int tv_contactus_qq_vip = 0x7f080661;
    public static final int tv_content = 0x7f080662;
    public static final int tv_copy_right_agent = 0x7f080663;
    /**
     * tv_count_1 and tv_count_2 are consecutive (0x7f080664 and 0x7f080665), but only while no
     * name sorts between them.
     */
    public static final int tv_count_1 = 0x7f080664;
    public static final int tv_count_2 = 0x7f080665;
    public static final int tv_coupon_countdown = 0x7f080666;
    public static final int tv_coupon_date = 0x7f080667;
    public static final int tv_coupon_desc = 0x7f080668;
    public static final int tv_coupon_discount = 0x7f080669;
    public static final int tv_coupon_name = 0x7f08066a;
    public static final int tv_coupon_num = 0x7f08066b;
    public static final int tv_coupon_title = 0x7f08066c;
    public static final int tv_coupon_use = 0x7f08066d;
    public static final int tv_current_pay_option = 0x7f08066e;
    public static final int tv_current_price = 0x7f08066f;
    public static final int tv_date = 0x7f080670;
    public static final int tv_date_hint = 0x7f080671;
    public static final int tv_depend_header_title = 0x7f080672;
    public static final int tv_desc = 0x7f080673;
    public static final int tv_detail = 0x7f080674;
    public static final int tv_discount = 0x7f080675;
    public static final int tv_diy_emptylint = 0x7f080676;
    public static final int tv_doc_current_price = 0x7f080677;
    public static final int tv_doc_current_price_with_line = 0x7f080678;
    public static final int tv_doc_desc = 0x7f080679;
    public static final int tv_doc_plus_discount_detail = 0x7f08067a;
    public static final int tv_doc_plus_discount_open = 0x7f08067b;
    public static final int tv_doc_plus_open = 0x7f08067c;
    public static final int tv_doc_plus_price = 0x7f08067d;
    public static final int tv_doc_plus_price_not_open = 0x7f08067e;
    public static final int tv_doc_plus_price_use_coupon = 0x7f08067f;
    public static final int tv_doc_title = 0x7f080680;
    public static final int tv_docin_money = 0x7f080681;
    public static final int tv_docinsetting_version_check = 0x7f080682;
    public static final int tv_docinsetting_version_name = 0x7f080683;
    public static final int tv_document_pages = 0x7f080684;
    public static final int tv_document_read_count = 0x7f080685;
    public static final int tv_document_title = 0x7f080686;
    public static final int tv_document_upload_time = 0x7f080687;
    public static final int tv_document_uploader = 0x7f080688;
    public static final int tv_doudian = 0x7f080689;
    public static final int tv_download_discount = 0x7f08068a;
    public static final int tv_download_num = 0x7f08068b;
    public static final int tv_ensure = 0x7f08068c;
    public static final int tv_exchange_rate = 0x7f08068d;
    public static final int tv_expiry_date = 0x7f08068e;
    public static final int tv_expiry_days = 0x7f08068f;
    public static final int tv_finish = 0x7f080690;
    public static final int tv_font_moresetting_change_title = 0x7f080691;
    public static final int tv_font_moresetting_chinesefont_selected = 0x7f080692;
    public static final int tv_font_moresetting_selectlist_downloadprogress = 0x7f080693;
    public static final int tv_font_moresetting_selectlist_name = 0x7f080694;
    public static final int tv_font_moresetting_selectlist_size = 0x7f080695;
    public static final int tv_force_agree = 0x7f080696;
    public static final int tv_format = 0x7f080697;
    public static final int tv_free_read = 0x7f080698;
    public static final int tv_function = 0x7f080699;
    public static final int tv_gift_amount = 0x7f08069a;
    public static final int tv_gift_date = 0x7f08069b;
    public static final int tv_gift_doubi = 0x7f08069c;
    public static final int tv_gift_manner = 0x7f08069d;
    public static final int tv_gift_validity = 0x7f08069e;
    public static final int tv_gift_vip = 0x7f08069f;
    public static final int tv_gotoArea = 0x7f0806a0;
    public static final int tv_gotoOpen = 0x7f0806a1;
    public static final int tv_gotoOpenPlus = 0x7f0806a2;
    public static final int tv_gotoRenew = 0x7f0806a3;
    public static final int tv_gotoUseDiscount = 0x7f0806a4;
    public static final int tv_help_buy_discount = 0x7f0806a5;
    public static final int tv_help_buy_discount_coupons = 0x7f0806a6;
    public static final int tv_help_export = 0x7f0806a7;
    public static final int tv_help_read_all = 0x7f0806a8;
    public static final int tv_help_renewal = 0x7f0806a9;
    public static final int tv_hint_text = 0x7f0806aa;
    public static final int tv_icon_boy_channel = 0x7f0806ab;
    public static final int tv_icon_finish_channel = 0x7f0806ac;
    public static final int tv_icon_free_channel = 0x7f0806ad;
    public static final int tv_icon_girl_channel = 0x7f0806ae;
    public static final int tv_icon_monthly_payment = 0x7f0806af;
    public static final int tv_icon_recommend_channel = 0x7f0806b0;
    public static final int tv_icon_shudan_channel = 0x7f0806b1;
    public static final int tv_icon_subject_channel = 0x7f0806b2;
    public static final int tv_id_security_code_error = 0x7f0806b3;
    public static final int tv_id_security_code_receiveSmsException = 0x7f0806b4;
    public static final int tv_id_x86_download_textview = 0x7f0806b5;
    public static final int tv_id_x86_onebtndialog_msg = 0x7f0806b6;
    public static final int tv_id_x86_onebtndialog_title = 0x7f0806b7;
    public static final int tv_info_content = 0x7f0806b8;
    public static final int tv_info_content1 = 0x7f0806b9;
    public static final int tv_info_content2 = 0x7f0806ba;
    public static final int tv_information_bookshelf = 0x7f0806bb;
    public static final int tv_item_flag = 0x7f0806bc;
    public static final int tv_item_name = 0x7f0806bd;
    public static final int tv_item_title = 0x7f0806be;
    public static final int tv_limit_first_time = 0x7f0806bf;
    public static final int tv_limit_first_type = 0x7f0806c0;
    public static final int tv_limit_price = 0x7f0806c1;
    public static final int tv_limit_second_time = 0x7f0806c2;
    public static final int tv_limit_second_type = 0x7f0806c3;
    public static final int tv_limit_third_time = 0x7f0806c4;
    public static final int tv_limit_third_type = 0x7f0806c5;
    public static final int tv_limit_time = 0x7f0806c6;
    public static final int tv_link1 = 0x7f0806c7;
    public static final int tv_link2 = 0x7f0806c8;
    public static final int tv_list_author = 0x7f0806c9;
    public static final int tv_list_index = 0x7f0806ca;
    public static final int tv_list_item = 0x7f0806cb;
    public static final int tv_list_title = 0x7f0806cc;
    public static final int tv_look_allsummary = 0x7f0806cd;
    public static final int tv_look_catalogue = 0x7f0806ce;
    public static final int tv_mark_content = 0x7f0806cf;
    public static final int tv_mark_date = 0x7f0806d0;
    public static final int tv_mark_page = 0x7f0806d1;
    public static final int tv_money_hint = 0x7f0806d2;
    public static final int tv_month_expiry = 0x7f0806d3;
    public static final int tv_moresetting_chinesefont = 0x7f0806d4;
    public static final int tv_moresetting_cibaplugin_downloadprogress = 0x7f0806d5;
    public static final int tv_moresetting_cibaplugin_uninstall = 0x7f0806d6;
    public static final int tv_moresetting_englishfont = 0x7f0806d7;
    public static final int tv_moresetting_englishfont_selected = 0x7f0806d8;
    public static final int tv_moresetting_pdfplugin_downloadprogress = 0x7f0806d9;
    public static final int tv_moresetting_pdfplugin_uninstall = 0x7f0806da;
    public static final int tv_moresetting_ttsplugin_zky_downloadprogress = 0x7f0806db;
    public static final int tv_moresetting_ttsplugin_zky_uninstall = 0x7f0806dc;
    public static final int tv_name = 0x7f0806dd;
    public static final int tv_no_hint = 0x7f0806de;
    public static final int tv_note_content = 0x7f0806df;
    public static final int tv_note_discount = 0x7f0806e0;
    public static final int tv_ok = 0x7f0806e1;
    public static final int tv_open_plus_corner = 0x7f0806e2;
    public static final int tv_open_plus_vip = 0x7f0806e3;
    public static final int tv_open_privilege = 0x7f0806e4;
    public static final int tv_open_read = 0x7f0806e5;
    public static final int tv_open_service = 0x7f0806e6;
    public static final int tv_original_price = 0x7f0806e7;
    public static final int tv_other_price = 0x7f0806e8;
    public static final int tv_pageNumber = 0x7f0806e9;
    public static final int tv_page_amount = 0x7f0806ea;
    public static final int tv_pages = 0x7f0806eb;
    public static final int tv_part_title = 0x7f0806ec;
    public static final int tv_pay_activity = 0x7f0806ed;
    public static final int tv_pdf_change_orientation = 0x7f0806ee;
    public static final int tv_pdf_open = 0x7f0806ef;
    public static final int tv_pdf_title = 0x7f0806f0;
    public static final int tv_personal_id = 0x7f0806f1;
    public static final int tv_personalcenter_user_doudian = 0x7f0806f2;
    public static final int tv_personalcenter_user_login = 0x7f0806f3;
    public static final int tv_personalcenter_username = 0x7f0806f4;
    public static final int tv_phone_login_hint = 0x7f0806f5;
    public static final int tv_phone_password_hint = 0x7f0806f6;
    public static final int tv_plus_auto_renew_none = 0x7f0806f7;
    public static final int tv_plus_start_date = 0x7f0806f8;
    public static final int tv_plus_vip_pay_price = 0x7f0806f9;
    public static final int tv_plus_vip_renew = 0x7f0806fa;
    public static final int tv_plus_vip_save_month = 0x7f0806fb;
    public static final int tv_plus_vip_save_year = 0x7f0806fc;
    public static final int tv_pre_original_price = 0x7f0806fd;
    public static final int tv_preview_bright = 0x7f0806fe;
    public static final int tv_preview_report = 0x7f0806ff;
    /**
     * tv_price is 0x7f080700 and tv_price1 to tv_price4 follow at 0x7f080701 to 0x7f080704, so
     * tv_price1 + i for i = 0..3 covers the numbered four. tv_price_desc comes after tv_price4
     * because '_' (0x5F) sorts above the digits.
     */
    public static final int tv_price = 0x7f080700;
    public static final int tv_price1 = 0x7f080701;
    public static final int tv_price2 = 0x7f080702;
    public static final int tv_price3 = 0x7f080703;
    public static final int tv_price4 = 0x7f080704;
    public static final int tv_price_desc = 0x7f080705;
    public static final int tv_price_old = 0x7f080706;
    public static final int tv_price_org = 0x7f080707;
    public static final int tv_price_save = 0x7f080708;
    public static final int tv_privacy_explain = 0x7f080709;
    public static final int tv_privacy_policy_explain = 0x7f08070a;
    public static final int tv_privilege_detail = 0x7f08070b;
    public static final int tv_privilege_title = 0x7f08070c;
    public static final int tv_product_best = 0x7f08070d;
    public static final int tv_profession = 0x7f08070e;
    public static final int tv_progress = 0x7f08070f;
    public static final int tv_progress_info = 0x7f080710;
    public static final int tv_prompt = 0x7f080711;
    public static final int tv_publish_date = 0x7f080712;
    public static final int tv_purcharse = 0x7f080713;
    public static final int tv_purchase = 0x7f080714;
    public static final int tv_purchase_discount = 0x7f080715;
    public static final int tv_pw_show_hide = 0x7f080716;
    public static final int tv_qrcode_auth_hint1 = 0x7f080717;
    public static final int tv_qrcode_help_title = 0x7f080718;
    public static final int tv_read = 0x7f080719;
    public static final int tv_recharge = 0x7f08071a;
    public static final int tv_recharge_date = 0x7f08071b;
    public static final int tv_recharge_list_contact = 0x7f08071c;
    public static final int tv_recharge_list_personal_id = 0x7f08071d;
    public static final int tv_recharge_manner = 0x7f08071e;
    public static final int tv_recharge_none = 0x7f08071f;
    public static final int tv_rechrge_amount = 0x7f080720;
    public static final int tv_recom = 0x7f080721;
    public static final int tv_retry = 0x7f080722;
    public static final int tv_reward = 0x7f080723;
    public static final int tv_saved_amount = 0x7f080724;
    public static final int tv_sdcard_current_path = 0x7f080725;
    public static final int tv_sdcard_mode_ai = 0x7f080726;
    public static final int tv_sdcard_mode_normal = 0x7f080727;
    public static final int tv_search_textarea = 0x7f080728;
    public static final int tv_searhis_item_value = 0x7f080729;
    public static final int tv_section_bottom_title = 0x7f08072a;
    public static final int tv_section_sub_title = 0x7f08072b;
    public static final int tv_section_title = 0x7f08072c;
    public static final int tv_share_dialog_cancel = 0x7f08072d;
    public static final int tv_sharesetting_sina = 0x7f08072e;
    public static final int tv_sortlist = 0x7f08072f;
    public static final int tv_status = 0x7f080730;
    public static final int tv_sub_category = 0x7f080731;
    public static final int tv_sub_desc = 0x7f080732;
    public static final int tv_sub_detail = 0x7f080733;
    public static final int tv_sub_title = 0x7f080734;
    public static final int tv_subdoc_intro = 0x7f080735;
    public static final int tv_summary = 0x7f080736;
    public static final int tv_surpass_user_pct = 0x7f080737;
    public static final int tv_title = 0x7f080738;
    public static final int tv_title1 = 0x7f080739;
    public static final int tv_title2 = 0x7f08073a;
    public static final int tv_title_1 = 0x7f08073b;
    public static final int tv_title_2 = 0x7f08073c;
    public static final int tv_top_doc_price_tips = 0x7f08073d;
    public static final int tv_top_hint_text = 0x7f08073e;
    public static final int tv_top_purchase_tips = 0x7f08073f;
    public static final int tv_top_tips = 0x7f080740;
    public static final int tv_top_user_money_tips = 0x7f080741;
    public static final int tv_total_record = 0x7f080742;
    public static final int tv_try = 0x7f080743;
    public static final int tv_type = 0x7f080744;
    public static final int tv_unlogin_info = 0x7f080745;
    public static final int tv_update_chapter = 0x7f080746;
    public static final int tv_update_date = 0x7f080747;
    public static final int tv_update_time = 0x7f080748;
    public static final int tv_uploader = 0x7f080749;
    public static final int tv_uploader_doc_count = 0x7f08074a;
    public static final int tv_uploader_name = 0x7f08074b;
    public static final int tv_user_name = 0x7f08074c;
    public static final int tv_user_name_not_opened = 0x7f08074d;
    public static final int tv_vigors = 0x7f08074e;
    public static final int tv_vip_months = 0x7f08074f;
    public static final int tv_vip_validity = 0x7f080750;
    public static final int txtTitle = 0x7f080751;
    public static final int umeng_force_update_content = 0x7f080752;
    public static final int umeng_force_update_id_cancel = 0x7f080753;
    public static final int umeng_force_update_id_ok = 0x7f080754;
    /**
     * This is a view id, not the negation of "checked"; the two values are unrelated nonzero ints.
     */
    public static final int unchecked = 0x7f080755;
    public static final int uniform = 0x7f080756;
    public static final int unlabeled = 0x7f080757;
    public static final int up = 0x7f080758;
    public static final int upush_notification_app_name = 0x7f080759;
    public static final int upush_notification_banner = 0x7f08075a;
    public static final int upush_notification_content = 0x7f08075b;
    public static final int upush_notification_content_layout = 0x7f08075c;
    public static final int upush_notification_date = 0x7f08075d;
    public static final int upush_notification_large_iv = 0x7f08075e;
    public static final int upush_notification_shade_iv = 0x7f08075f;
    public static final int upush_notification_small_icon = 0x7f080760;
    public static final int upush_notification_title = 0x7f080761;
    public static final int upush_notification_top_layout = 0x7f080762;
    public static final int useLogo = 0x7f080763;
    public static final int v_divider = 0x7f080764;
    public static final int v_dot = 0x7f080765;
    /**
     * This is a view id, not LinearLayout.VERTICAL (1).
     */
    public static final int vertical = 0x7f080766;
    public static final int view = 0x7f080767;
    /**
     * viewPager (0x7f080768), view_pager (0x7f080770), viewpager (0x7f080776) and viewpager2
     * (0x7f080777) are four separate ids. A layout and its lookup must use the identical name,
     * because case and underscores each produce a different value.
     */
    public static final int viewPager = 0x7f080768;
    public static final int view_cibaplugin_fliterline = 0x7f080769;
    public static final int view_divider = 0x7f08076a;
    public static final int view_flag = 0x7f08076b;
    public static final int view_highlight_anchor_center = 0x7f08076c;
    public static final int view_liu_uploader = 0x7f08076d;
    public static final int view_month_desc_divider = 0x7f08076e;
    public static final int view_offset_helper = 0x7f08076f;
    /**
     * This is a distinct id from viewPager and viewpager; the underscore alone gives it its own
     * entry, 0x0770.
     */
    public static final int view_pager = 0x7f080770;
    public static final int view_pdfplugin_fliterline = 0x7f080771;
    public static final int view_tree_lifecycle_owner = 0x7f080772;
    public static final int view_tree_saved_state_registry_owner = 0x7f080773;
    public static final int view_tree_view_model_store_owner = 0x7f080774;
    public static final int view_ttsplugin_zky_fliterline = 0x7f080775;
    /**
     * viewpager and the following viewpager2 are adjacent (0x7f080776 and 0x7f080777) but
     * unrelated. viewpager2 is not derived from viewpager.
     */
    public static final int viewpager = 0x7f080776;
    public static final int viewpager2 = 0x7f080777;
    /**
     * This is a view id, not View.VISIBLE (0). setVisibility(0x7f080778) does not make a view
     * visible the way setVisibility(View.VISIBLE) does, because 0x7f080778 is not 0.
     */
    public static final int visible = 0x7f080778;
    public static final int visible_removing_fragment_view_tag = 0x7f080779;
    public static final int vpi_document_play_flag = 0x7f08077a;
    public static final int vpi_home_document_play_document = 0x7f08077b;
    public static final int web_show = 0x7f08077c;
    /**
     * webview (0x7f08077d) and webviewid (0x7f080781) are separate ids, and webview_* entries sit
     * between them. A lookup with one never matches a view declared with the other.
     */
    public static final int webview = 0x7f08077d;
    public static final int webview_active_message = 0x7f08077e;
    public static final int webview_ad = 0x7f08077f;
    public static final int webview_icon_back = 0x7f080780;
    public static final int webviewid = 0x7f080781;
    public static final int widget_banner = 0x7f080782;
    /**
     * This is a view id, not MenuItem.SHOW_AS_ACTION_WITH_TEXT (4).
     */
    public static final int withText = 0x7f080783;
    public static final int wps_back = 0x7f080784;
    public static final int wps_install = 0x7f080785;
    public static final int wrap = 0x7f080786;
    public static final int wrap_content = 0x7f080787;
    public static final int wv_qrcode_help_readme = 0x7f080788;
    public static final int wv_web = 0x7f080789;
    public static final int xlistview_footer_content = 0x7f08078a;
    public static final int xlistview_footer_hint_textview = 0x7f08078b;
    public static final int xlistview_footer_progressbar = 0x7f08078c;
    public static final int xlistview_header_arrow = 0x7f08078d;
    public static final int xlistview_header_content = 0x7f08078e;
    public static final int xlistview_header_hint_textview = 0x7f08078f;
    /**
     * This is the last entry, index 0x0790 = 1936, so the class holds 1937 ids. Each value is
     * exactly one above the previous, which means no two names share a number and any two can be
     * case labels in one switch without a duplicate-label error. The entry field is 16 bits wide,
     * which caps this type at 65536 entries.
     */
    public static final int xlistview_header_progressbar = 0x7f080790;
}
