/*
 * Holds the reader's display and text-to-speech preferences as public fields of one shared
 * instance, mirrored in a private SharedPreferences file. load() fills the fields from stored
 * values or defaults; each setter writes its key through one of the saveX helpers, which commit
 * synchronously, and then updates the field. Colours come from a fixed list of six themes built in
 * the constructor, or, when themeType is -1, from a custom background and text colour pair stored
 * per night mode. The class also caches the progress record of the current book and builds the
 * page-turn renderer chosen by animationType.
 */
package app.gesture2;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

import app.notify.ReadProgressEntity;
import app.notify.ReadStatsEntity;

import app.tts.TtsEvent;

import reader.db.ReadRecordStore;

import util.AppContext;
import util.Logger2;

public class ReaderSettings {
    public final static int FONT_SIZES[] = {8, 10, 10, 12, 14, 16, 18, 20};

    /**
     * LINE_SPACINGS has eight entries, so load() clamps fontType to at most 7.
     */
    public final static int LINE_SPACINGS[] = {12, 15, 17, 22, 27, 32, 37, 42};
    public static ReaderSettings instance = null;

    /**
     * Created lazily on first call, with no locking; the constructor already resolves theme
     * colours through AppContext.
     */
    public static ReaderSettings getInstance() {
        if (instance == null) {
            instance = new ReaderSettings();
        }
        return instance;
    }


    /**
     * Null until getPreferences() first runs; the setters and load() go through that method.
     */
    public SharedPreferences preferences;
    public Context context;
    /**
     * Both names are rewritten by getCurrentFontName() and getAlternateFontName() on every call;
     * the fields only keep the last result.
     */
    public String currentFontName;
    public String alternateFontName;

    public String chineseFont = "";
    public String englishFont = "";
    public String fontSource = "SOURCE_FONT_SERVER";


    public String wifiFont = "";
    public int fontType;
    public int newFontType;
    public int nightMode = 0;
    public int backColor;
    public int textColor;
    /**
     * -1 selects the custom colours held in backColor and textColor; any other value is an index
     * into themes.
     */
    public int themeType;
    /**
     * Filled once by the constructor; each entry's index equals its position, which
     * getCurrentTheme() relies on when it looks a theme up by themeType.
     */
    public final ArrayList<ColorTheme> themes = new ArrayList<>();
    /**
     * getPageEffect() maps 0, 1 and 2 to renderers; load() can also set 3, the value
     * isOfficeAnimation() checks.
     */
    public int animationType = 0;
    public int ttsSpeed = 8;
    public float ttsAndroidSpeed = 1;
    public int ttsVersion;
    public int ttsLanguage;
    public int ttsSex;
    public int ttsAdult;
    public long ttsCloseTime;

    public boolean useXunfei;
    public ReadProgressEntity currentBook = null;
    public ReadStatsEntity fontConfig = null;
    public int accentColor = Color.rgb(0x44, 0x76, 0x89);

    /**
     * Starts as the side-slide renderer and keeps its last value whenever animationType has no
     * mapped renderer.
     */
    public PageCurlRenderer pageEffect = new PageCurlRenderer.SideCurlRenderer();


    /**
     * Set by setThemeType(); nothing in this class clears it.
     */
    public boolean themeChanged = false;

    /**
     * Builds the six fixed themes in order, indices 0 to 5; the first three share one text colour
     * resource over different backgrounds, and the last two share one background.
     */
    public ReaderSettings() {
        {
            ColorTheme theme = new ColorTheme();
            theme.index = themes.size();
            theme.textColor = AppContext.getColor(R.color.readbg1_font);

            theme.backgroundColor = AppContext.getColor(R.color.readbg1);

            themes.add(theme);
        }

        {
            ColorTheme theme = new ColorTheme();
            theme.index = themes.size();
            theme.textColor = AppContext.getColor(R.color.readbg1_font);

            theme.backgroundColor = AppContext.getColor(R.color.readbg5);

            themes.add(theme);
        }

        {
            ColorTheme theme = new ColorTheme();
            theme.index = themes.size();
            theme.textColor = AppContext.getColor(R.color.readbg1_font);

            theme.backgroundColor = AppContext.getColor(R.color.readbg3);

            themes.add(theme);
        }

        {
            ColorTheme theme = new ColorTheme();
            theme.index = themes.size();
            theme.textColor = AppContext.getColor(R.color.readbg4_font);

            theme.backgroundColor = AppContext.getColor(R.color.readbg4);

            themes.add(theme);
        }

        {
            ColorTheme theme = new ColorTheme();
            theme.index = themes.size();
            theme.textColor = 0xff000000;

            theme.backgroundColor = Color.rgb(0xfa, 0xf9, 0xf5);

            themes.add(theme);
        }
        {
            ColorTheme theme = new ColorTheme();
            theme.index = themes.size();
            theme.textColor = Color.rgb(0xab, 0x87, 0x65);

            theme.backgroundColor = Color.rgb(0xfa, 0xf9, 0xf5);

            themes.add(theme);
        }
    }

    /**
     * Inner, not static, so instances are made through a ReaderSettings object, as the constructor
     * and createDefaultTheme() do.
     */
    public class ColorTheme {
        public int index;
        public int backgroundColor = 0xffffffff;
        public int textColor;
    }


    /**
     * All save helpers follow the same steps: open an editor, put one value, commit synchronously
     * on the calling thread. A NullPointerException in that chain is printed and swallowed, so the
     * value is not stored, yet the calling setter still updates its field.
     */
    public final void saveFloat(String key, float value) {
        try {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putFloat(key, value);
            editor.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void saveInt(String key, int value) {
        try {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void saveLong(String key, long value) {
        try {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void saveString(String key, String value) {
        try {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(key, value);
            editor.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void saveBoolean(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Office and regular animation types use separate keys; load() reads back the one that matches
     * its useNewNightMode flag.
     */
    public void setAnimationType(int animationType, boolean isOfficeAnimationType) {
        if (isOfficeAnimationType) {
            saveInt("SPOfficeAnimationTypeKey", animationType);
        } else {
            saveInt("SPAnimationTypeKey", animationType);
        }
        this.animationType = animationType;
    }

    public void setChineseFont(String name) {
        saveString("SPChineseFontKey", name);
        chineseFont = name;
    }


    public void setEnglishFont(String name) {
        saveString("SPEnglishFontKey", name);
        englishFont = name;
    }


    public void setFontSource(String fontSource) {
        saveString("SPFontSourceKey", fontSource);
        this.fontSource = fontSource;
    }

    /**
     * Written straight to preferences with no backing field; getLastReadBackground() reads it back
     * on each call, defaulting to 0.
     */
    public void setLastReadBackground(int lastReadBackground) {
        try {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt("LastReadBackground", lastReadBackground);
            editor.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * values must hold bookID, accountID and serverID as Long; a missing one throws
     * NullPointerException when unboxed. A record for a different book, server or account replaces
     * currentBook; a matching one is updated in place, so holders of the current object see the
     * new fields.
     */
    public synchronized void updateBook(HashMap<String, Object> values) {
        long currentBookId = (Long) values.get("bookID");
        long currentAccountId = (Long) values.get("accountID");
        long currentServerId = (Long) values.get("serverID");
        if (currentBook == null || currentBook.getBookId() != currentBookId ||
                currentBook.getServerId() != currentServerId || currentBook.getAccountId() != currentAccountId) {
            currentBook = new ReadProgressEntity();
            currentBook.setBookId(currentBookId);
            currentBook.setServerId(currentServerId);
            currentBook.setAccountId(currentAccountId);
            currentBook.setDeleted((Integer) values.get("isDelete"));
            currentBook.setNoUpdateNeeded((Integer) values.get("doNotNeedUpdate"));
            currentBook.setCreateTime((Long) values.get("createTime"));
            currentBook.setModifyTime((Long) values.get("modifyTime"));
            currentBook.setReadInfo((String) values.get("readInfo"));
            currentBook.setDeviceInfo((String) values.get("deviceInfo"));
        } else {

            currentBook.setDeleted((Integer) values.get("isDelete"));
            currentBook.setNoUpdateNeeded((Integer) values.get("doNotNeedUpdate"));
            currentBook.setCreateTime((Long) values.get("createTime"));
            currentBook.setModifyTime((Long) values.get("modifyTime"));
            currentBook.setReadInfo((String) values.get("readInfo"));
            currentBook.setDeviceInfo((String) values.get("deviceInfo"));
        }
    }

    public void setNewFontType(int newFontType) {
        saveInt("SPNewFontTypeKey", newFontType);
        this.newFontType = newFontType;
    }

    /**
     * Night mode selects which stored custom colour pair applies, e.g. mode 1 reads
     * SPEditThemeBackColorKey1; the two default values swap roles between mode 0 and any other
     * mode.
     */
    public void setNightMode(int nightMode) {
        saveInt("SPNightModeKey", nightMode);
        this.nightMode = nightMode;
        SharedPreferences preferences = getPreferences();
        backColor = preferences.getInt("SPEditThemeBackColorKey" + nightMode, nightMode == 0 ? Color.rgb(0xfa, 0xf9, 0xf5) : 0xff000000);
        textColor = preferences.getInt("SPEditThemeTextColorKey" + nightMode, nightMode != 0 ? Color.rgb(0xfa, 0xf9, 0xf5) : 0xff000000);

    }

    /**
     * Stores the mapped value, not the argument: 1 becomes 9 and anything else 14.
     */
    public void setTtsAdult(int isAdult) {
        if (isAdult == 1) {
            ttsAdult = 9;
        } else {
            ttsAdult = 14;
        }
        saveInt("TTSAdultKey", ttsAdult);
    }

    public void setTtsAndroidSpeed(float ttsAndroidSpeed) {
        saveFloat("SPTTSAndroidSpeedKey", ttsAndroidSpeed);
        this.ttsAndroidSpeed = ttsAndroidSpeed;
    }

    public void setTtsCloseTime(long ttsCloseTime) {
        saveLong("SPTTSCloseTimeKey", ttsCloseTime);
        this.ttsCloseTime = ttsCloseTime;
    }


    public void setTtsLanguage(int ttsLanguage) {
        saveInt("SPTTSLanugaueTypeKey", ttsLanguage);
        this.ttsLanguage = ttsLanguage;
    }

    public void setTtsSex(int ttsSex) {
        saveInt("SPTTSSexKey", ttsSex);
        this.ttsSex = ttsSex;
    }

    public void setTtsSpeed(int ttsSpeed) {
        saveInt("SPTTSSpeedKey", ttsSpeed);
        this.ttsSpeed = ttsSpeed;
    }

    public void setXunfei(boolean useXunfei) {
        saveBoolean("SPTTSXunfeiKey", useXunfei);
        this.useXunfei = useXunfei;

    }

    public void setThemeType(int themeType) {
        themeChanged = true;
        saveInt("SPThemeTypeKey", themeType);
        this.themeType = themeType;
    }

    public void setWifiFont(String fontPath) {
        saveString("SPWiFiFontKey", fontPath);
        wifiFont = fontPath;
    }


    /**
     * In any non-zero night mode the RGB bits are XOR-ed with 0xffffff and alpha is kept, e.g.
     * 0xff000000 becomes 0xffffffff; getBackgroundColor() applies no such inversion.
     */
    public int getTextColor() {
        if (getNightMode() == 0) {
            return getCurrentTheme().textColor;
        } else {
            return getCurrentTheme().textColor ^ 0xffffff;
        }
    }

    /**
     * themeType -1 yields a new custom theme on every call; any other value must be 0 to 5, or
     * themes.get throws IndexOutOfBoundsException.
     */
    public ColorTheme getCurrentTheme() {
        if (themeType == -1) {
            return createDefaultTheme();
        }

        return themes.get(themeType);
    }

    /**
     * Index -1 marks the custom theme; it copies backColor and textColor as they are at call time,
     * so later colour changes need a new call.
     */
    public final ColorTheme createDefaultTheme() {
        ColorTheme newTheme = new ColorTheme();
        newTheme.index = -1;
        newTheme.backgroundColor = backColor;
        newTheme.textColor = textColor;
        return newTheme;
    }

    /**
     * The cache is checked by bookId only, then the stored last read location is tried. A null
     * result returns null and leaves the cache alone; otherwise the new entity becomes currentBook
     * if its id differs from the cached one, and currentBook is returned.
     */
    public ReadProgressEntity getBook(long bookId) {
        if (currentBook != null && currentBook.getBookId() == bookId) {
            return currentBook;
        }
        HashMap<String, Object> result = ReadRecordStore.getInstance().getLastReadLocation(bookId);
        if (result == null) {
            return null;
        }
        ReadProgressEntity book = new ReadProgressEntity(result);
        if (this.currentBook == null || this.currentBook.getBookId() != book.getBookId()) {
            this.currentBook = book;
        }
        return currentBook;
    }

    /**
     * Opened once in MODE_PRIVATE through the application context, then reused by every save and
     * read.
     */
    public final SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = AppContext.getContext().getSharedPreferences("DocinReaderProfile", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Builds a new renderer on each call for types 0, 1 and 2; any other value, such as 3, returns
     * the previous pageEffect unchanged, which on a fresh instance is the side-slide renderer.
     */
    public PageCurlRenderer getPageEffect() {
        if (animationType == 0) {
            pageEffect = new PageCurlRenderer.SideCurlRenderer();
        } else if (animationType == 1) {
            Logger2.log("tag", "currentapiVersion: " + Build.VERSION.SDK_INT);
            pageEffect = new PageCurlRenderer.FullCurlRenderer();
        } else if (animationType == 2) {
            pageEffect = new PageCurlRenderer.BottomCurlRenderer();
        }
        return pageEffect;
    }

    /**
     * Picks one of four TtsEvent constants from ttsSex (0 or not) and ttsLanguage (0 or not), then
     * stores it in currentFontName and returns it.
     */
    public String getCurrentFontName() {
        if (getTtsSex() == 0) {
            if (getTtsLanguage() == 0) {
                currentFontName = TtsEvent.SEX0_LANGUAGE0_FONT;
            } else {
                currentFontName = TtsEvent.SEX0_OTHER_LANGUAGE_FONT;
            }
        } else {
            if (getTtsLanguage() == 0) {
                currentFontName = TtsEvent.SEX1_LANGUAGE0_FONT;
            } else {
                currentFontName = TtsEvent.SEX1_OTHER_LANGUAGE_FONT;
            }
        }
        return currentFontName;
    }


    /**
     * Same scheme, with ttsSex alone choosing between two constants.
     */
    public String getAlternateFontName() {
        if (getTtsSex() == 0) {
            alternateFontName = TtsEvent.SEX0_ALTERNATE_FONT;
        } else {
            alternateFontName = TtsEvent.SEX1_ALTERNATE_FONT;
        }
        return alternateFontName;
    }

    /**
     * Night mode is read first because the colour keys end in its value. The other fields take
     * their stored values or the defaults shown; fields not read here keep their current values.
     */
    public void load(Context context, boolean useNewNightMode) {
        this.context = context;
        int currentApiVersion = Logger2.getVersionCode(context);
        //获取SharedPreferences中已经存储的数据
        SharedPreferences preferences = getPreferences();
        //首先获取上次夜间模式选择
        nightMode = preferences.getInt("SPNightModeKey", 0);
        backColor = preferences.getInt("SPEditThemeBackColorKey" + nightMode, nightMode == 0 ? Color.rgb(0xfa, 0xf9, 0xf5) : 0xff000000);
        textColor = preferences.getInt("SPEditThemeTextColorKey" + nightMode, nightMode != 0 ? Color.rgb(0xfa, 0xf9, 0xf5) : 0xff000000);


        // fontType is read only when getVersionCode returns less than 3000 and otherwise keeps its
        // previous value; the clamp turns a stored 12 into 7.
        if (currentApiVersion < 3000) {
            fontType = Math.min(preferences.getInt("SPFontTypeKey", 2), LINE_SPACINGS.length - 1);

        }
        newFontType = preferences.getInt("SPNewFontTypeKey", 1);
        chineseFont = preferences.getString("SPChineseFontKey", "系统字体");
        englishFont = preferences.getString("SPEnglishFontKey", "系统字体");
        fontSource = preferences.getString("SPFontSourceKey", "SOURCE_FONT_SERVER");
        wifiFont = preferences.getString("SPWiFiFontKey", "");
        themeType = preferences.getInt("SPThemeTypeKey", 1);

        if (useNewNightMode) {
            // useNewNightMode picks which animation key is read; the office key defaults to 3.
            animationType = preferences.getInt("SPOfficeAnimationTypeKey", 3);
        } else {
            animationType = preferences.getInt("SPAnimationTypeKey", 0);
        }
        useXunfei = preferences.getBoolean("SPTTSXunfeiKey", false);
        ttsSpeed = preferences.getInt("SPTTSSpeedKey", 12);
        ttsAndroidSpeed = preferences.getFloat("SPTTSAndroidSpeedKey", 1.0f);
        // Always 1 after load; no stored value is read.
        ttsVersion = 1;
        ttsSex = preferences.getInt("SPTTSSexKey", 1);
        ttsLanguage = preferences.getInt("SPTTSLanugaueTypeKey", 0);
        ttsCloseTime = preferences.getLong("SPTTSCloseTimeKey", -1L);
        // A stored 10 is rewritten as 9 before the read below, so ttsAdult loads as 9 instead.
        if (preferences.getInt("TTSAdultKey", 9) == 10) {
            saveInt("TTSAdultKey", 9);
        }
        ttsAdult = preferences.getInt("TTSAdultKey", 9);


    }

    /**
     * True only for 1, whereas getTextColor() inverts for any non-zero mode.
     */
    public boolean isNightMode() {
        return nightMode == 1;
    }


    public boolean isXunfeiEnabled() {
        return useXunfei;
    }

    /**
     * 3 is the office key's default in load() and has no renderer in getPageEffect().
     */
    public boolean isOfficeAnimation() {
        return animationType == 3;
    }

    public int getAnimationType() {
        return animationType;
    }

    public String getChineseFont() {
        return chineseFont;
    }

    public String getEnglishFont() {
        return englishFont;
    }

    public String getFontSource() {
        return fontSource;
    }

    public int getLastReadBackground() {
        return getPreferences().getInt("LastReadBackground", 0);
    }

    public int getNewFontType() {
        return newFontType;
    }

    public int getNightMode() {
        return nightMode;
    }

    /**
     * Taken from the current theme without the night-mode inversion getTextColor() applies.
     */
    public int getBackgroundColor() {
        return getCurrentTheme().backgroundColor;
    }

    public float getTtsAndroidSpeed() {
        return ttsAndroidSpeed;
    }

    public int getTtsAdult() {
        return ttsAdult;
    }

    public long getTtsCloseTime() {
        return ttsCloseTime;
    }

    public int getTtsLanguage() {
        return ttsLanguage;
    }

    public int getTtsSex() {
        return ttsSex;
    }

    public int getTtsSpeed() {
        return ttsSpeed;
    }

    public int getThemeType() {
        return themeType;
    }

    public String getWifiFont() {
        return wifiFont;
    }
}
