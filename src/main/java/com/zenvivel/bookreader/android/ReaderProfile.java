/*
 * Holds the reader's display and text-to-speech settings in one process-wide object. Each value
 * lives in a field and is saved to the "DocinReaderProfile" SharedPreferences file. getInstance
 * builds the object and its fixed theme list, and init must then be given a Context before any
 * setting is read or saved. Brightness and custom theme colours are stored separately for day and
 * night by appending the night-mode value to their keys. The object also caches the last reading
 * position of one book, which can be read from the database, the record DAO or a map given by the
 * caller.
 */
package com.zenvivel.bookreader.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import com.pelvetor.comtools.AndroidTools;
import com.pelvetor.util.DocinCon;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.database.dao.ReadRecordDao;
import com.pelvetor.database.entity.CursorEntity;
import com.pelvetor.database.entity.ReadLocationEntity;
import com.pelvetor.tts.PlayOption;
import com.zenvivel.bookreader.android.PageScrollAnimation.CoverScrollAnimation;
import com.zenvivel.bookreader.android.PageScrollAnimation.PageTurningAnimation;
import com.zenvivel.bookreader.android.PageScrollAnimation.ShiftScrollAnimation;

import java.util.ArrayList;
import java.util.HashMap;

public class ReaderProfile {
    /**
     * Key names for values that stay only in SharedPreferences; some are public so other code can
     * read the same entries.
     */
    public static final String SPFontTypeKey = "SPFontTypeKey";
    public static final String SPNewFontTypeKey = "SPNewFontTypeKey";
    public static final String SPChineseFontKey = "SPChineseFontKey";
    public static final String SPEnglishFontKey = "SPEnglishFontKey";
    private static final String SPEditThemeTextColorKey = "SPEditThemeTextColorKey";
    private static final String SPEditThemeBackColorKey = "SPEditThemeBackColorKey";
    private static final String SPNightModeKey = "SPNightModeKey";
    private static final String SPOfficeAnimationTypeKey                     = "SPOfficeAnimationTypeKey";
    private static final String SPAnimationTypeKey = "SPAnimationTypeKey";
    private static final String SPThemeTypeKey = "SPThemeTypeKey";
    private static final String SPTTSSpeedKey = "SPTTSSpeedKey";
    private static final String SPTTSBgPlayKey = "SPTTSBgPlayKey";
    private static final String SPTTSSexKey = "SPTTSSexKey";
    private static final String SPTTSAdultKey = "TTSAdultKey";
    private static final String SPTTSLanugaueTypeKey = "SPTTSLanugaueTypeKey";
    private static final String SPTTSCloseTimeKey = "SPTTSCloseTimeKey";
    private static final String SPReaderBrightKey = "SPReaderBrightKey";
    private static final String SPLastTimeReadBookKey = "LastTimeReadBookKey";

    public static final String SPName = "DocinReaderProfile";

    public static final int LANTYPE_CN = 0;
    public static final int LANTYPE_CA = 1;
    public static final int BGPLAY_ON = 1;
    public static final int BGPLAY_OFF = 0;
    public static final int SEX_BOY = 0;
    public static final int SEX_GIRL = 1;
    /**
     * Speed bounds for callers; setTTSSpeed itself stores whatever it is given.
     */
    public static final int MinPlaySpeed = 8;
    public static final int MaxPlaySpeed = 25;

    /**
     * Parallel tables in dip, indexed by font type 0..7, so a font type outside that range throws
     * ArrayIndexOutOfBoundsException in getFontSize and getLineSpace.
     */
    public static final int[] LineSpace = new int[] { 8, 10, 10, 12, 14, 16, 18, 20 };
    public static final int[] FontSize = new int[] { 12, 15, 17, 22, 27, 32, 37, 42 };

    private static ReaderProfile Instance = null;

    Context mContext;
    /**
     * Zero is day mode and any other value counts as night in getCurrentTextColor.
     */
    private int mNightMode = 0;
    private int mReaderBright = DocinCon.SystemBright;

    /**
     * Returns the cached cursor without touching the database when it already belongs to book_id.
     * A null database result returns null and leaves the cache holding the previous book. The
     * cache is only swapped when the fetched cursor's book ID differs from the cached one.
     */
    public CursorEntity getLastTimeRead(long book_id) {
		if (oldLastTimeRead == null || book_id != oldLastTimeRead.getBookId()) {
			CursorEntity cursor = DatabaseModel.getInstance().getLastTimeRead(
					book_id);
			if (cursor == null)
				return null;
			// 线程不安全，有可能获得为空的情况
			if (oldLastTimeRead == null
					|| oldLastTimeRead.getBookId() != cursor.getBookId()) {
				oldLastTimeRead = cursor;
			}
		}
		return oldLastTimeRead;
	}

	/**
	 * The cache counts as a hit on book ID alone, so the server and account IDs are only compared
	 * after a miss has loaded a fresh record.
	 */
	public ReadLocationEntity getNewLastTimeRead(long bookID) {

		if (lastTimeRead == null || lastTimeRead.getBookID() != bookID) {
			HashMap<String, Object> newLastTimeRead = ReadRecordDao
					.getInstance().getLastTimeReadLocation(bookID);
			if (newLastTimeRead == null)
				return null;
			// The cache is replaced when it is empty, or when the book, server or account ID
			// differs from the entry just read.
			ReadLocationEntity entity = new ReadLocationEntity(newLastTimeRead);
			// 线程不安全，有可能获得为空的情况
			if (lastTimeRead == null
					|| lastTimeRead.getBookID() != entity.getBookID()
					|| lastTimeRead.getServerID() != entity.getServerID()
					|| lastTimeRead.getAccountID() != entity.getAccountID()) {
				lastTimeRead = entity;
			}
		}
		return lastTimeRead;
	}

	/**
	 * Synchronized, unlike the two getters. The three ID entries must be boxed Long: a missing
	 * entry throws NullPointerException on unboxing, and an Integer throws ClassCastException.
	 * When the IDs match the cached entity it is updated in place, so callers holding that object
	 * see the new values.
	 */
	public synchronized void setLastTimeReading(HashMap<String, Object> map) {
		long bookID = (Long) map.get("bookID");
		long accountID = (Long) map.get("accountID");
		long serverID = (Long) map.get("serverID");

		if (lastTimeRead == null || (lastTimeRead != null 
				&& (lastTimeRead.getBookID() != bookID
					|| lastTimeRead.getServerID() != serverID 
					|| lastTimeRead.getAccountID() != accountID))) {
			lastTimeRead = new ReadLocationEntity();
			lastTimeRead.setBookID(bookID);
			lastTimeRead.setServerID(serverID);
			lastTimeRead.setAccountID(accountID);
			lastTimeRead.setIsDelete((Integer) map.get("isDelete"));
			lastTimeRead.setDoNotNeedUpdate((Integer) map.get("doNotNeedUpdate"));
			lastTimeRead.setCreateTime((Long) map.get("createTime"));
			lastTimeRead.setModifyTime((Long) map.get("modifyTime"));
			lastTimeRead.setReadInfo((String) map.get("readInfo"));
			lastTimeRead.setDeviceInfo((String) map.get("deviceInfo"));
		} else {
			lastTimeRead.setIsDelete((Integer) map.get("isDelete"));
			lastTimeRead
					.setDoNotNeedUpdate((Integer) map.get("doNotNeedUpdate"));
			lastTimeRead.setCreateTime((Long) map.get("createTime"));
			lastTimeRead.setModifyTime((Long) map.get("modifyTime"));
			lastTimeRead.setReadInfo((String) map.get("readInfo"));
			lastTimeRead.setDeviceInfo((String) map.get("deviceInfo"));

		}

	}

    /**
     * Returns -1 when no book has been saved; needs init first, because mContext is dereferenced
     * directly here.
     */
    public int getLastTimeReadBooksID() {
        SharedPreferences info = mContext.getSharedPreferences(SPName, 0);
        return info.getInt(SPLastTimeReadBookKey, -1);
    }

    public void setLastTimeReadBooksID(int bookID) {
        put(SPLastTimeReadBookKey, bookID);
    }

    /**
     * Lazily creates the single instance; the constructor fills DefTheme, but preference-backed
     * fields stay at their defaults until init runs.
     */
    public static ReaderProfile getInstance() {
        if (null == Instance)
            Instance = new ReaderProfile();
        return Instance;
    }

    /**
     * Single-entry cache for getLastTimeRead, keyed by book ID.
     */
    CursorEntity oldLastTimeRead = null;
    // 获取最新记录
    ReadLocationEntity lastTimeRead = null;
    private String mChineseFont = "";
    private String mEnglishFont = "";
    private int selectionBackColor = Color.rgb(0x44, 0x76, 0x89);
    /**
     * Replaced by getScrollAnimation for types 0 to 2; other types keep whichever object was set
     * last, starting with this cover animation.
     */
    private PageScrollAnimation scrollAnimation = new CoverScrollAnimation();
    private int mAnimationType = 0;
    /**
     * Night mode must be read first because the brightness and edit-colour keys end with its
     * value, for example "SPReaderBrightKey1" at night. Day brightness falls back to
     * DocinCon.SystemBright and night to 20.
     */
    public void init(Context applicContext, boolean isOffice) {
        this.mContext = applicContext;
        int versionCode = getVersion(applicContext);
        SharedPreferences info = mContext.getSharedPreferences(SPName, 0);
        mNightMode = info.getInt(SPNightModeKey, 0);
        mReaderBright = info.getInt(SPReaderBrightKey + mNightMode, mNightMode == 0 ? mReaderBright : 20);
        MM.sysout("bright", "mReaderBright: " + mReaderBright);
        mEditThemeBackColor = info.getInt(SPEditThemeBackColorKey + mNightMode,
                mNightMode == 0 ? Color.rgb(0xfa, 0xf9, 0xf5) : Color.BLACK);
        mEditThemeTextColor = info.getInt(SPEditThemeTextColorKey + mNightMode,
                mNightMode == 0 ? Color.BLACK : Color.rgb(0xfa, 0xf9, 0xf5));

        // Only builds below 3000 load the stored font type, clamped to the last table index: a
        // stored 9 becomes min(9, 7) = 7. Otherwise mFontType keeps its current value, 0 on a
        // first run.
        if (versionCode < 3000) {
            mFontType = Math.min(info.getInt(SPFontTypeKey, 2), FontSize.length - 1);
            MM.sysout("version", "old: " + mFontType);
        } else {
            MM.sysout("version", "new: " + mFontType);
        }

        mNewFontType = info.getInt(SPNewFontTypeKey, 1);
        mChineseFont = info.getString(SPChineseFontKey, "系统字体");
        mEnglishFont = info.getString(SPEnglishFontKey, "系统字体");

        mThemeType = info.getInt(SPThemeTypeKey, 1);
        // Office documents and other books keep separate animation choices, defaulting to 3
        // (vertical scroll) and 0 (cover).
        if (isOffice) {
            mAnimationType = info.getInt(SPOfficeAnimationTypeKey, 3);
        } else {
            mAnimationType = info.getInt(SPAnimationTypeKey, 0);
        }
        mTTSSpeed = info.getInt(SPTTSSpeedKey, 12);
        // Background play is always switched on here; the value saved by setTTSBgPlay is not read
        // back.
        mTTSBgPlay = BGPLAY_ON;
        mTTSSex = info.getInt(SPTTSSexKey, 1);
        mTTSLanguageType = info.getInt(SPTTSLanugaueTypeKey, 0);
        mTTSCloseTime = info.getLong(SPTTSCloseTimeKey, -1);
        // A stored 10 is rewritten to 9 before loading, so only 9, 14 or another stored value
        // reaches mTTSAudlt.
        if (info.getInt(SPTTSAdultKey, 9) == 10) {
            put(SPTTSAdultKey, 9);
        }
        mTTSAudlt = info.getInt(SPTTSAdultKey, 9);
    }

    /**
     * Returns 0 when the package lookup fails, which sends init down the below-3000 font branch.
     */
    public int getVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            MM.sysout("version", "packageName: " + context.getPackageName());
            MM.sysout("version", "versionCode: " + packInfo.versionCode + ", versionName: " + packInfo.versionName);
            return packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getReadBackGroundColor() {
        return getCurrentTheme().BackGroundColor;
    }

    public int getSelectionBackColor() {
        return selectionBackColor;
    }

    public void setSelectionBackColor(int selectionBackColor) {
        this.selectionBackColor = selectionBackColor;
    }

    // 获取翻页动画对象
    public PageScrollAnimation getScrollAnimation() {
        // Creates a new animation on every call for types 0 to 2. Type 1 falls back to the cover
        // animation on API levels 14 and 15.
        if (mAnimationType == 0) {
            scrollAnimation = new CoverScrollAnimation();
        } else if (mAnimationType == 1) {
            int currentapiVersion = Build.VERSION.SDK_INT;
            MM.sysout("tag","currentapiVersion: "+currentapiVersion);
            // api14 和 api15 使用通用翻页动画
            if( currentapiVersion == 14 || currentapiVersion == 15 )
            {
            	scrollAnimation = new CoverScrollAnimation();
            }else
            {
            	scrollAnimation = new PageTurningAnimation();
            }
        } else if (mAnimationType == 2) {
            scrollAnimation = new ShiftScrollAnimation();
        }

        return scrollAnimation;

    }

    /**
     * Inner class, so each instance is tied to the profile. BackGroundColor starts as white unless
     * a constructor entry overrides it.
     */
    public class ReaderTheme {
        public int type;
        public int BackGroundResource;
        public int BackGroundColor = Color.WHITE;
        public int TextColor;
    }

    /**
     * The index of each entry equals its type, since type is taken from size() just before add.
     * Valid theme types are 0..5, plus -1 for the custom theme.
     */
    public final ArrayList<ReaderTheme> DefTheme = new ArrayList<ReaderTheme>();

    private ReaderProfile() {

        // 白色
        ReaderTheme theme = new ReaderTheme();
        theme.type = DefTheme.size();
        theme.TextColor = Color.BLACK;
        theme.BackGroundColor = Color.rgb(0xf6, 0xf5, 0xf1);
        DefTheme.add(theme);

        // 米黄色
        theme = new ReaderTheme();
        theme.type = DefTheme.size();
        theme.TextColor = Color.BLACK;
        theme.BackGroundColor = Color.rgb(0xfb, 0xf0, 0xd9);
        DefTheme.add(theme);

        // 豆沙绿
        theme = new ReaderTheme();
        theme.type = DefTheme.size();
        theme.TextColor = Color.rgb(0x30, 0x53, 0x61);
        theme.BackGroundColor = Color.rgb(0xc6, 0xd3, 0xb8);
        DefTheme.add(theme);

        // 深色
        theme = new ReaderTheme();
        theme.type = DefTheme.size();
        theme.TextColor = Color.rgb(0x88, 0x88, 0x88);
        theme.BackGroundColor = Color.rgb(0x1f, 0x24, 0x28);
        DefTheme.add(theme);

        // 白底黑字
        theme = new ReaderTheme();
        theme.type = DefTheme.size();
        theme.TextColor = Color.BLACK;
        theme.BackGroundColor = Color.rgb(0xfa, 0xf9, 0xf5);
        DefTheme.add(theme);

        // 白底棕字
        theme = new ReaderTheme();
        theme.type = DefTheme.size();
        theme.TextColor = Color.rgb(0xab, 0x87, 0x65);
        theme.BackGroundColor = Color.rgb(0xfa, 0xf9, 0xf5);
        DefTheme.add(theme);
    }

    public int getCurrentTextColor() {
        // At night the RGB bits are flipped and alpha is kept: black 0xFF000000 becomes
        // 0xFFFFFFFF, and grey 0xFF888888 becomes 0xFF777777.
        int textColor = getNightMode() == 0 ? getCurrentTheme().TextColor : (getCurrentTheme().TextColor ^ 0x00ffffff);
        return textColor;
    }

    public ReaderTheme getCurrentTheme() {
        // A type of -1 builds the custom theme from the current mode's edit colours. Any other
        // value outside 0..5 throws IndexOutOfBoundsException.
        return mThemeType == -1 ? getEditTheme() : DefTheme.get(mThemeType);
    }

    private int mFontType;
    private int mNewFontType;
    private int mThemeType;
    private int mEditThemeTextColor;
    private int mEditThemeBackColor;
    private int mTTSSpeed = 8;
    private int mTTSBgPlay;
    private int mTTSSex;
    private int mTTSAudlt;
    private int mTTSLanguageType;
    private long mTTSCloseTime;
    /**
     * Set by setThemeType; package-visible so other code in the package can read it.
     */
    boolean ThemeChange = false;

    public int getFontType() {
        return mFontType;
    }

    /**
     * The value is persisted before the field changes. If mContext is null, put only prints the
     * exception, so the field changes but nothing is saved.
     */
    public void setFontType(int fontType) {
        put(SPFontTypeKey, fontType);
        this.mFontType = fontType;
    }
    
    /**
     * Returns {font size, line space} in pixels for the current font type. For example, type 2
     * gives dip2px(17) and dip2px(10).
     */
    public int[] getFontSizeLineSpave() {
    	int[] sl = { getFontSize(mFontType), getLineSpace(mFontType) };
    	return sl;
    }

    public int getLineSpace(int fontType) {
        return AndroidTools.dip2px(LineSpace[fontType]);
    }

    public int getFontSize(int fontType) {
        return AndroidTools.dip2px(FontSize[fontType]);
    }

    public String getChineseFont() {
        return mChineseFont;
    }

    public void setChineseFont(String chineseFont) {
        put(SPChineseFontKey, chineseFont);
        this.mChineseFont = chineseFont;
    }

    public String getEnglishFont() {
        return mEnglishFont;
    }

    public void setEnglishFont(String englishFont) {
        put(SPEnglishFontKey, englishFont);
        this.mEnglishFont = englishFont;
    }

    /**
     * Type 3 is not built by getScrollAnimation; it marks vertical scrolling instead.
     */
    public boolean isVerticalScroll() {
        return mAnimationType == 3;
    }

    public int getThemeType() {
        return mThemeType;
    }

    /**
     * Raises ThemeChange and then persists the type. It does not check the range, so an invalid
     * type fails later in getCurrentTheme.
     */
    public void setThemeType(int themeType) {
        ThemeChange = true;
        put(SPThemeTypeKey, themeType);
        this.mThemeType = themeType;
    }

    /**
     * Builds a new object on every call, so edits to the returned theme are not kept; use
     * setEditTheme instead.
     */
    private ReaderTheme getEditTheme() {
        ReaderTheme theme = new ReaderTheme();
        theme.type = -1;
        theme.BackGroundColor = mEditThemeBackColor;
        theme.TextColor = mEditThemeTextColor;
        return theme;
    }

    public int getNewFontType() {
        return mNewFontType;
    }

    public void setNewFontType(int newFontType) {
        put(SPNewFontTypeKey, newFontType);
        this.mNewFontType = newFontType;
    }

    public int getTTSSpeed() {
        return mTTSSpeed;
    }

    public void setTTSSpeed(int speed) {
        put(SPTTSSpeedKey, speed);
        this.mTTSSpeed = speed;
    }

    public int getTTSBgPlay() {
        return mTTSBgPlay;
    }

    public void setTTSBgPlay(int bgPlay) {
        put(SPTTSBgPlayKey, bgPlay);
        this.mTTSBgPlay = bgPlay;
    }

    public int getTTSSex() {
        return mTTSSex;
    }

    public int getTTSAudlt() {
        return mTTSAudlt;
    }

    /**
     * Maps 1 to 9 and any other input to 14, then persists the mapped value rather than the
     * argument.
     */
    public void setTTSAdult(int isAdult) {
        if (isAdult == 1) {
            mTTSAudlt = 9;
        } else {
            mTTSAudlt = 14;
        }

        put(SPTTSAdultKey, mTTSAudlt);
    }

    public void setTTSSex(int sex) {
        put(SPTTSSexKey, sex);
        this.mTTSSex = sex;
    }

    public int getTTSLanguageType() {
        return mTTSLanguageType;
    }

    public void setTTSLanguageType(int languageType) {
        put(SPTTSLanugaueTypeKey, languageType);
        this.mTTSLanguageType = languageType;
    }

    public long getTTSCloseTime() {
        return mTTSCloseTime;
    }

    public void setTTSCloseTime(long closeTime) {
        put(SPTTSCloseTimeKey, closeTime);
        this.mTTSCloseTime = closeTime;
    }

    private String mTTSCnLib;

    /**
     * SEX_BOY picks a boy voice and any other value a girl voice. LANTYPE_CN picks the cn library
     * and any other value the ca one. With init defaults (sex 1, language 0) the result is
     * PlayOption.cnGirl.
     */
    public String getTTSCnLib() {
        if (getTTSSex() == SEX_BOY) {
            if (getTTSLanguageType() == LANTYPE_CN)
                mTTSCnLib = PlayOption.cnBoy;
            else
                mTTSCnLib = PlayOption.caBoy;
        } else {
            if (getTTSLanguageType() == LANTYPE_CN)
                mTTSCnLib = PlayOption.cnGirl;
            else
                mTTSCnLib = PlayOption.caGirl;
        }

        return mTTSCnLib;
    }

    private String mTTSEnLib;

    /**
     * Language type is ignored here; only SEX_BOY against everything else decides the voice.
     */
    public String getTTSEnLib() {
        if (getTTSSex() == SEX_BOY) {
            mTTSEnLib = PlayOption.enBoy;

        } else {
            mTTSEnLib = PlayOption.enGirl;
        }
        return mTTSEnLib;
    }

    public int getNightMode() {
        return mNightMode;
    }

    /**
     * Persists the mode, then reloads brightness and edit colours stored under the new mode's
     * suffix. Day brightness falls back to 50 here, not to SystemBright as in init. mContext must
     * be set, because getSharedPreferences is called on it directly.
     */
    public void setNightMode(int nightMode) {
        put(SPNightModeKey, nightMode);
        this.mNightMode = nightMode;
        SharedPreferences info = mContext.getSharedPreferences(SPName, 0);
        mReaderBright = info.getInt(SPReaderBrightKey + mNightMode, mNightMode == 0 ? 50 : 20);
        mEditThemeBackColor = info.getInt(SPEditThemeBackColorKey + mNightMode,
                mNightMode == 0 ? Color.rgb(0xfa, 0xf9, 0xf5) : Color.BLACK);
        mEditThemeTextColor = info.getInt(SPEditThemeTextColorKey + mNightMode,
                mNightMode == 0 ? Color.BLACK : Color.rgb(0xfa, 0xf9, 0xf5));
    }

    public int getReaderBright() {
        return mReaderBright;
    }

    public void setReaderBright(int readerBright) {
        // Clamps to 1..255: 0 becomes 1 and 300 becomes 255. The result is saved under the current
        // night mode's key.
        readerBright = Math.min(255, Math.max(readerBright, 1));
        put(SPReaderBrightKey + mNightMode, readerBright);
        this.mReaderBright = readerBright;
    }

    /**
     * Saves the colours for the current day or night mode only. The theme type is left unchanged,
     * so the colours appear only once it is -1.
     */
    public void setEditTheme(int textColor, int backgroundColor) {
        put(SPEditThemeTextColorKey + mNightMode, textColor);
        put(SPEditThemeBackColorKey + mNightMode, backgroundColor);
        mEditThemeBackColor = backgroundColor;
        mEditThemeTextColor = textColor;
    }

    public int getAnimationType() {
        return mAnimationType;
    }

    /**
     * The flag picks the preference key, but both kinds share one in-memory field, which holds
     * whichever value was set or loaded last.
     */
    public void setAnimationType(int animationType, boolean isOffice) {
        if (isOffice) {
            put(SPOfficeAnimationTypeKey, animationType);
        } else {
            put(SPAnimationTypeKey, animationType);
        }
        this.mAnimationType = animationType;
    }

    public int getEditThemeBackColor() {
        return mEditThemeBackColor;
    }

    public int getEditThemeTextColor() {
        return mEditThemeTextColor;
    }

    /**
     * 上次阅读图书的背景色下表
     * 
     * @param value
     */
    public void setLastReadBackground(int value) {
        // Uses its own key outside the constants above. A missing context is ignored without
        // logging.
        SharedPreferences info;
        try {
            info = mContext.getSharedPreferences(SPName, 0);
            SharedPreferences.Editor edit = info.edit();
            edit.putInt("LastReadBackground", value);
            edit.commit();
        } catch (NullPointerException e) {
        }

    }

    public int getLastReadBackground() {
        SharedPreferences info = mContext.getSharedPreferences(SPName, 0);
        return info.getInt("LastReadBackground", 0);
    }

    /**
     * commit() writes synchronously. A NullPointerException, such as a null mContext before init,
     * is caught and printed, so the caller's field update still happens without being saved.
     */
    private void put(String key, int value) {
        SharedPreferences info;
        try {
            info = mContext.getSharedPreferences(SPName, 0);
            SharedPreferences.Editor edit = info.edit();
            edit.putInt(key, value);
            edit.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Long variant of put, used for the TTS close time; it fails the same way when the context is
     * missing.
     */
    private void put(String key, long value) {
        SharedPreferences info;
        try {
            info = mContext.getSharedPreferences(SPName, 0);
            SharedPreferences.Editor edit = info.edit();
            edit.putLong(key, value);
            edit.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * String variant of put, used for font names; like the others, it commits one key per call.
     */
    private void put(String key, String value) {
        SharedPreferences info;
        try {
            info = mContext.getSharedPreferences(SPName, 0);
            SharedPreferences.Editor edit = info.edit();
            edit.putString(key, value);
            edit.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

}
