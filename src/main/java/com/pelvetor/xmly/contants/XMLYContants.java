/*
 * Shared constants for the audio feature, covering player state codes, extras and JSON keys,
 * paging and cache limits, album finish status, play-mode settings, a notification id and
 * broadcast action strings. Fields of an interface are implicitly public, static and final,
 * whether or not they say so.
 */
package com.pelvetor.xmly.contants;

public interface XMLYContants {

    /*xmly state*/
    public final int XMLY_STATE_PLAY_START = 0;
    /**
     * Each state code is a distinct value from 0 to 11, and buffering has a general code 4 as well
     * as start, progress and stop codes 5 to 7.
     */
    public final int XMLY_STATE_PLAY_PAUSE = 1;
    public final int XMLY_STATE_PLAY_STOP = 2;
    public final int XMLY_STATE_ERROR = 3;
    public final int XMLY_STATE_BUFFER = 4;

    public final int XMLY_STATE_BUFFER_START = 5;
    public final int XMLY_STATE_BUFFER_PROGRESS = 6;
    public final int XMLY_STATE_BUFFER_STOP = 7;

    public final int XMLY_STATE_PLAY_PROGRESS = 8;
    public final int XMLY_STATE_SOUND_PREPARED = 9;
    public final int XMLY_STATE_SOUND_COMPLETE = 10;
    public final int XMLY_STATE_SOUND_SWITCH = 11;


    /*Keys*/
    public final String ALBUM_ID = "albumId";
    public final String ALBUM_TITLE = "albumTitle";
    /**
     * These three values are plain names rather than camel-case field keys like the ones around
     * them.
     */
    public final String XMLY_PLAYING = "XMLYTrackPlayingActivity";
    public final String XMLY_DESCRIPTON = "XmlyNovelDescriptonActivity";
    public final String SHELF_HOME_ACTIVITY = "DocinHomeActivity";

    public final int ALBUM_SERIES = 1;
    public final String SOUNDNOVEL_ID = "3";
    public final String SOUNDNOVEL_TYPE = "0";
    public final String TRACK_COUNT = "trackCount";
    public final String TRACK_ID = "trackId";
    public final String TRACK_TITLE = "trackTitle";
    public final String COVER_URL = "coverUrl";
    public final String CURRENT_PAGE = "currentPage";
    public final String SORTDESC = "desc";
    public final String SORTASC = "asc";
    public final String DBSTORE_ID = "dbStoreId";
    public final String SHELF = "ShelfClickBean";
    /**
     * Number of items requested per page.
     */
    public final int SIZE_IN_PAGE = 50;
    public final String ORIGIN = "origin";   //标记来源
    /**
     * 10000000 is ten million in decimal, which the note calls 10M, not 10 * 1024 * 1024 =
     * 10485760.
     */
    public static final int XMLY_MAX_CACHE_SIZE = 10000000; //最大10M


    /*Album finish status*/
    public final int UN_KOWN = 0;
    /**
     * Finish status runs 0 unknown, 1 unfinished, 2 finished, and ALBUM_UNKOWN and ALBUM_FINISHED
     * repeat 0 and 2.
     */
    public final int UN_FINISHED = 1;
    public final int FINISHED = 2;

    public final String FINISH_STATE = "finishstate";
    public final String TRACK_POSITION = "trackPosition";
    public final String PLAY_COUNT = "playcount";
    public final String XMLY_SECRET = "YOUR_XMLY_APP_SECRET";
    public final String XMLY_PLAY = "play";
    public final String XMLY_PAUSE = "pause";

    /*notfication tag*/
    public final int notifacationId = 32131;

    public final int ALBUM_UNKOWN = 0;
    public final int ALBUM_FINISHED = 2;

    public final String UMSTATIC_STRING = "umStatic";

    /**
     * The setting codes run 0 to 3: none, automatic, last track and close.
     */
    public final int NO_SETTING = 0;
    public final int AUTO_SETTING = 1;
    public final int SETTING_LAST_TRACK = 2;

    public final int CLOSE_SETTING = 3;


    /*ACTION*/
    /**
     * 打开界面
     */
    String ACTION_CONTROL_OPEN = "com.ximalaya.ting.android.opensdk.test.constants.ACTION_CONTROL_OPEN";

    /**
     * 播放/暂停
     */
    String ACTION_CONTROL_PLAY_PAUSE = "com.ximalaya.ting.android.opensdk.test.constants.ACTION_CONTROL_PLAY_PAUSE";

    /**
     * 下一首
     */
    String ACTION_CONTROL_PLAY_NEXT = "com.ximalaya.ting.android.opensdk.test.constants.ACTION_CONTROL_PLAY_NEXT";

    /**
     * 上一首
     */
    String ACTION_CONTROL_PLAY_PRE = "com.ximalaya.ting.android.opensdk.test.constants.ACTION_CONTROL_PLAY_PRE";

}
