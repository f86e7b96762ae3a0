/*
 * Keeps the reader's display and text-to-speech preferences in one process-wide instance, backed
 * by the "DocinReaderProfile" SharedPreferences file. loadSettings must run first with a Context
 * to fill the fields. After that, each setter writes its preference and then updates its field.
 * Six built-in themes are made in the constructor, and theme type -1 selects an edit theme whose
 * colours are stored separately for each night mode. getAnimation builds a page-turn effect from
 * the animation type, and one ReadInfoSync record is cached for the most recently requested or
 * saved book.
 */
package com.zenvivel.bookreader.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.pelvetor.comtools.Logger;
import com.pelvetor.data.local.ReadRecordDao;
import com.pelvetor.book.sync.ReadInfoSync;
import app.notify.ReadProgressEntity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.tts.VoiceFiles;

import java.util.ArrayList;
import java.util.HashMap;

public class ReaderSettings {

	/**
	 * Used as an index range: loadSettings caps a stored legacy font type at length-1, which is 7.
	 */
	public static final int LEGACY_FONT_SIZES[] = { 12, 15, 17, 22, 27, 32,
		37, 42 };

	/**
	 * Eight entries, the same count as the legacy table; indexes 1 and 2 both hold 10.
	 */
	public static final int FONT_SIZES[] = { 8, 10, 10, 12,  14, 16,
		18, 20 };

	/**
	 * Created lazily by getInstance without locking.
	 */
	private static ReaderSettings instance = null;

	/**
	 * Plain colour holder: built-in themes get their position in themes as index, and the edit
	 * theme uses -1.
	 */
	public class Theme {

		public int index; // index of theme
		public int textColor; // text color
		public int backgroundColor = 0xFFFFFFFF; // background color

	}

	private int fontType;

	private int newFontType;

	private int themeType;
	/**
	 * 0 means day and 1 means night, as isNightMode checks. The value is also appended to the
	 * edit-colour preference keys.
	 */
	private int nightMode = 0;
	/**
	 * Colours of the edit theme for the current night mode. They are reloaded by loadSettings and
	 * setNightMode.
	 */
	private int editBackColor, editTextColor;

	/**
	 * themeType indexes this list directly unless it is -1.
	 */
	public final ArrayList<Theme> themes = new ArrayList<Theme>();
	// animation type, default slide
	private int animationType = 0;

	private int ttsSpeed = 8;
	private int ttsFlag;
	private int ttsSex;
	private int ttsAdult;
	private int ttsLanguage;
	private long ttsCloseTime;
	private String ttsVoicePath;
	private String ttsBackupPath;
	

	/**
	 * Holds a single record, which both loadBookInfo and saveBookInfo replace.
	 */
	ReadInfoSync bookInfo = null;

	ReadProgressEntity bookRecord = null;

	private String chineseFont = "";
	private String englishFont = "";
	private String fontSource = "SOURCE_FONT_SERVER";
	private String wifiFont = "";
	private int accentColor = Color.rgb(68, 118, 137);
	private PageTurnEffect animation;

	/**
	 * Set by loadSettings. The save helpers fill it from the application's last activity if it is
	 * still null.
	 */
	Context context;

	/**
	 * Returns the cached record when its id matches. Otherwise it asks ReadRecordDao for the
	 * book's last read location, and a null row returns null and leaves the cache untouched.
	 */
	public ReadInfoSync loadBookInfo(long book) {

		if (bookInfo != null) {

			if (bookInfo.getBookId() == book) {

				return bookInfo;
			}
		}

		HashMap<String, Object> r = ReadRecordDao.getInstance()
				.getLastReadLocation(book);
		if (r == null) {
			return null;
		}
		ReadInfoSync book_id = new ReadInfoSync(r);

		if (this.bookInfo == null) {
			this.bookInfo = book_id;
			return bookInfo;
		}

		// The cache is swapped only when the new row's id differs from the cached one. For
		// example, cached 5 and a row for 7 replaces it.
		if (this.bookInfo.getBookId() != book_id.getBookId()) {
			this.bookInfo = book_id;
		}
		return bookInfo;
	}

	/**
	 * Synchronized. The map must hold Long ids and times, Integer flags and String texts under
	 * these keys. A missing numeric key fails on unboxing, and a wrong type fails on the cast.
	 */
	public synchronized void saveBookInfo(HashMap<String, Object> record) {

		long bookId = (Long) record.get("bookID");
		long accountId = (Long) record.get("accountID");
		long serverId = (Long) record.get("serverID");

		// The existing record is updated in place only when book, server and account ids all
		// match.
		if (bookInfo != null && bookInfo.getBookId() == bookId
				&& bookInfo.getServerId() == serverId
				&& bookInfo.getAccountId() == accountId) {

			bookInfo.setDeleted(((Integer) record.get("isDelete")).intValue());
			bookInfo.setDoNotNeedUpdate(((Integer) record
					.get("doNotNeedUpdate")).intValue());
			bookInfo.setCreateTime((Long) record.get("createTime"));
			bookInfo.setModifyTime((Long) record.get("modifyTime"));
			bookInfo.setReadInfo(((String) record.get("readInfo")));
			bookInfo.setDeviceInfo((String) record.get("deviceInfo"));

		} else {
			// Any other id combination gets a fresh object, so holders of the old record keep its
			// values.
			bookInfo = new ReadInfoSync();

			bookInfo.setBookId(bookId);
			bookInfo.setServerId(serverId);
			bookInfo.setAccountId(accountId);
			bookInfo.setDeleted(((Integer) record.get("isDelete")).intValue());
			bookInfo.setDoNotNeedUpdate(((Integer) record
					.get("doNotNeedUpdate")).intValue());
			bookInfo.setCreateTime((Long) record.get("createTime"));
			bookInfo.setModifyTime((Long) record.get("modifyTime"));
			bookInfo.setReadInfo(((String) record.get("readInfo")));
			bookInfo.setDeviceInfo((String) record.get("deviceInfo"));
		}

	}

	/**
	 * Unsynchronized lazy creation, so concurrent first calls can build separate instances.
	 */
	public static ReaderSettings getInstance() {
		if (instance == null) {
			instance = new ReaderSettings();
		}
		return instance;
	}

	// built-in theme colors
	private ReaderSettings() {
		// Slide is the effect that getAnimation returns for animation types it does not handle.
		animation = new PageTurnEffect.SlideEffect();

		// Each index is read from themes.size() before the add, so indexes 0 to 5 equal list
		// positions, which getCurrentTheme relies on.
		Theme t6 = new Theme();
		t6.index = themes.size();
		t6.textColor = Color.BLACK;
		t6.backgroundColor = Color.rgb(246, 245, 241);
		themes.add(t6);

		Theme t1 = new Theme();
		t1.index = themes.size();
		t1.textColor = Color.BLACK;
		t1.backgroundColor = Color.rgb(251, 240, 217);
		themes.add(t1);

		Theme t2 = new Theme();
		t2.index = themes.size();
		t2.textColor = Color.rgb(48, 83, 97);
		t2.backgroundColor = Color.rgb(198, 211, 184);
		themes.add(t2);

		Theme t3 = new Theme();
		t3.index = themes.size();
		t3.textColor = Color.rgb(136, 136, 136);
		t3.backgroundColor = Color.rgb(31, 36, 40);
		themes.add(t3);

		Theme t4 = new Theme();
		t4.index = themes.size();
		t4.textColor = Color.BLACK;
		t4.backgroundColor = Color.rgb(250, 249, 245);
		themes.add(t4);

		Theme t5 = new Theme();
		t5.index = themes.size();
		t5.textColor = Color.rgb(171, 135, 101);
		t5.backgroundColor = Color.rgb(250, 249, 245);
		themes.add(t5);
	}

	public void loadSettings(Context context, boolean isOfficeTheme) {
		// 获取版本
		int version = Logger.getVersionCode(context);
		// Stored so later setters and setNightMode can open the preferences.
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences("DocinReaderProfile", 0);

		// Read first because the edit-colour keys append it. For example, night mode 1 reads
		// "SPEditThemeBackColorKey1" with a black background by default.
		nightMode = prefs.getInt("SPNightModeKey", 0);
		editBackColor = prefs.getInt(
				"SPEditThemeBackColorKey" + nightMode, nightMode == 0 ? Color.rgb(250, 249, 245) : Color.BLACK);
		editTextColor = prefs.getInt("SPEditThemeTextColorKey"
				+ nightMode, nightMode == 0 ? Color.BLACK : Color.rgb(250, 249, 245));
		// 旧版本保存的字号类型需要兼容，保证原来的值不变
		if(version < 3000){
			// Read only for version codes below 3000, and clamped: a stored 10 becomes min(10, 7)
			// = 7.
			fontType =Math.min(prefs.getInt("SPFontTypeKey", 2), LEGACY_FONT_SIZES.length-1);
			Logger.log("version", "old: " + fontType);
		} else {
			// The field keeps whatever it already held.
			Logger.log("version", "new: " + fontType);
		}
		
		newFontType = prefs.getInt("SPNewFontTypeKey", 1);
		// The same default string is used for both font keys when nothing is saved.
		chineseFont = prefs.getString("SPChineseFontKey",
				"\u7cfb\u7edf\u5b57\u4f53");
		englishFont = prefs.getString("SPEnglishFontKey",
				"\u7cfb\u7edf\u5b57\u4f53");
		fontSource = prefs.getString("SPFontSourceKey",
				"SOURCE_FONT_SERVER");
		wifiFont = prefs.getString("SPWiFiFontKey", "");

		themeType = prefs.getInt("SPThemeTypeKey", 1);

		// Office and normal reading keep separate animation keys, with defaults 3 and 0.
		if (isOfficeTheme) {
			animationType = prefs.getInt("SPOfficeAnimationTypeKey", 3);
		} else {

			animationType = prefs.getInt("SPAnimationTypeKey", 0);
		}

		// The stored default is 12, while the field starts at 8 before loading.
		ttsSpeed = prefs.getInt("SPTTSSpeedKey", 12);

		// Fixed to 1 whatever is stored.
		ttsFlag = 1;
		ttsSex = prefs.getInt("SPTTSSexKey", 1);
		ttsLanguage = prefs.getInt("SPTTSLanugaueTypeKey", 0);
		// -1 when no close time has been saved.
		ttsCloseTime = prefs.getLong("SPTTSCloseTimeKey", -1);
		// 旧值 10 改存为 9
		if(prefs.getInt("TTSAdultKey", 9)==10){
			// A stored 10 is rewritten as 9 before the read, so ttsAdult never loads as 10.
			saveIntPref("TTSAdultKey", 9);
		}
		ttsAdult = prefs.getInt("TTSAdultKey", 9);

	}

	public int getBackgroundColor() {
		return getCurrentTheme().backgroundColor;
	}

	/**
	 * Types 0, 1 and 2 build a new effect on each call. Any other type, such as office type 3,
	 * returns the last effect built, which is the constructor's slide at first.
	 */
	public PageTurnEffect getAnimation() {
		if (animationType == 0) {
			animation = new PageTurnEffect.SlideEffect();
		} else if (animationType == 1) {

			// API levels 14 and 15 get the slide effect even when curl is asked for.
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			Logger.log("tag", "currentapiVersion: " + currentapiVersion);
			// API 14/15 使用滑动效果
			if (currentapiVersion == 14 || currentapiVersion == 15)
				animation = new PageTurnEffect.SlideEffect();
			else {
				animation = new PageTurnEffect.CurlEffect();
			}
		} else if (animationType == 2) {
			animation = new PageTurnEffect.ShiftEffect();
		}

		return animation;
	}

	public int getNewFontType(){
		return newFontType;
	}

	public void setNewFontType(int type) {
		// The preference is written before the field changes. A NullPointerException during the
		// write is caught inside the helper, so the field still updates.
		saveIntPref("SPNewFontTypeKey", type);
		this.newFontType = type;
	}

	public String getChineseFont() {
		return chineseFont;
	}

	public void setChineseFont(String font) {
		saveStringPref("SPChineseFontKey", font);
		this.chineseFont = font;
	}

	public String getEnglishFont() {
		return englishFont;
	}

	public void setEnglishFont(String font) {
		saveStringPref("SPEnglishFontKey", font);
		this.englishFont = font;
	}

	public String getFontSource() {
		return fontSource;
	}

	public void setFontSource(String stype) {
		saveStringPref("SPFontSourceKey", stype);
		this.fontSource = stype;
	}

	public String getWifiFont() {
		return wifiFont;
	}

	public void setWifiFont(String path) {
		saveStringPref("SPWiFiFontKey", path);
		this.wifiFont = path;
	}

	public int getAnimationType() {
		return animationType;
	}

	public boolean isOfficeAnimation() {
		return animationType == 3;
	}

	/**
	 * The flag only chooses which key is written, and the field takes the new type either way.
	 */
	public void setAnimationType(int type, boolean isOfficeAnimation) {

		if (isOfficeAnimation) {

			saveIntPref("SPOfficeAnimationTypeKey", type);
		} else {

			saveIntPref("SPAnimationTypeKey", type);
		}

		this.animationType = type;

	}

	public int getTtsSpeed() {
		return ttsSpeed;
	}

	public void setTtsSpeed(int speed) {
		this.saveIntPref("SPTTSSpeedKey", speed);
		ttsSpeed = speed;
	}

	public int getTtsSex() {
		return ttsSex;

	}

	public int getTtsAdult(){
		return ttsAdult;
	}

	/**
	 * Stores and keeps the mapped value, not the argument: 1 becomes 9 and anything else becomes
	 * 14.
	 */
	public void setTtsAdult(int adult) {
		if(adult == 1){
			ttsAdult = 9;
		}else{
			ttsAdult = 14;
		}
		this.saveIntPref("TTSAdultKey", ttsAdult);
	}
	public void setTtsSex(int sex) {
		this.saveIntPref("SPTTSSexKey", sex);
		ttsSex = sex;
	}

	public int getTtsLanguage() {
		return ttsLanguage;
	}

	public void setTtsLanguage(int language) {
		this.saveIntPref("SPTTSLanugaueTypeKey", language);
		ttsLanguage = language;
	}

	public long getTtsCloseTime() {
		return ttsCloseTime;

	}

	public void setTtsCloseTime(long second) {
		saveLongPref("SPTTSCloseTimeKey", second);
		ttsCloseTime = second;
	}

	/**
	 * Sex 0 picks between two paths by language (0 or other), and any other sex picks between the
	 * other two. The result is also kept in ttsVoicePath.
	 */
	public String getTtsVoicePath() {
		if (getTtsSex() == 0) {
			if (getTtsLanguage() == 0)
				ttsVoicePath = VoiceFiles.XIAOYAN_PATH;
			else
				ttsVoicePath = VoiceFiles.XIAOWANG_PATH;
		} else {
			if (getTtsLanguage() == 0)
				ttsVoicePath = VoiceFiles.XIAOXU_PATH;
			else
				ttsVoicePath = VoiceFiles.XIAOWEI_PATH;
		}
		return ttsVoicePath;
	}

	/**
	 * Picks one of two paths by sex alone and caches it in ttsBackupPath.
	 */
	public String getTtsBackupPath() {
		if (getTtsSex() == 0) {
			ttsBackupPath = VoiceFiles.JACK_PATH;
		} else {
			ttsBackupPath = VoiceFiles.ROSE_PATH;

		}
		return ttsBackupPath;
	}
	public Theme getCurrentTheme() {
		// A themeType of -1 builds a new Theme on each call. Any value outside -1 and 0 to 5
		// throws IndexOutOfBoundsException.
		return themeType == -1 ? createEditTheme() : themes.get(themeType);
	}
	
	public int getThemeTextColor() {
		// In night mode the RGB bits flip and alpha stays. Black 0xFF000000 gives 0xFFFFFFFF, and
		// grey 0xFF888888 gives 0xFF777777.
		return getNightMode() == 0 ? getCurrentTheme().textColor : (getCurrentTheme().textColor ^ 0xFFFFFF);
	}

	public int getThemeType() {
		return themeType;
	}
	
	public void setThemeType(int type) {
		// Raises themeChanged; nothing in this class clears it.
		themeChanged = true;
		saveIntPref("SPThemeTypeKey", type);
		this.themeType = type;
	}

	public int getNightMode() {
		return nightMode;
	}

	/**
	 * Reloads the edit colours under the keys for the new mode. It uses the context field
	 * directly, so that field must already be set.
	 */
	public void setNightMode(int i) {
		saveIntPref("SPNightModeKey", i);
		this.nightMode = i;
		
		SharedPreferences prefs = context.getSharedPreferences("DocinReaderProfile", 0);
		this.editBackColor = prefs.getInt(
				"SPEditThemeBackColorKey" + i, i == 0 ? Color.rgb(250, 249, 245) : Color.BLACK);
		this.editTextColor = prefs.getInt("SPEditThemeTextColorKey"
				+ i, i == 0 ? Color.BLACK : Color.rgb(250, 249, 245));
	}
	
	public boolean isNightMode() {
		return nightMode == 1;
	}

	private Theme createEditTheme() {

		Theme t = new Theme();
		t.index = -1;
		t.backgroundColor = this.editBackColor;
		t.textColor = editTextColor;

		return t;

	}

	/**
	 * Package-visible flag set by setThemeType.
	 */
	boolean themeChanged = false;

	
	/**
	 * commit writes synchronously. A NullPointerException, as when context is still null after the
	 * fallback, is printed and the value is not saved.
	 */
	private void saveIntPref(String SP_KEY, int value) {
		try {
			if(context == null){
				// The fallback activity is kept in the field for later calls.
				context = DocinApplication.getInstance().getLastActivity();
			}
			SharedPreferences prefs = context.getSharedPreferences("DocinReaderProfile", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SP_KEY, value);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Same pattern as saveIntPref for long values.
	 */
	private void saveLongPref(String SP_KEY, long value) {
		try {
			if(context == null){
				context = DocinApplication.getInstance().getLastActivity();
			}
			SharedPreferences prefs = context.getSharedPreferences("DocinReaderProfile", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(SP_KEY, value);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as saveIntPref for string values.
	 */
	private void saveStringPref(String SP_KEY, String value) {
		try {
			if(context == null){
				context = DocinApplication.getInstance().getLastActivity();
			}
			SharedPreferences prefs = context.getSharedPreferences("DocinReaderProfile", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(SP_KEY, value);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 上一次阅读的背景颜色
	 */
	public void setLastReadBackground(int lastReadBackgroundColor){
		// Here a NullPointerException is swallowed without any output.
		try{
			if(context == null){
				context = DocinApplication.getInstance().getLastActivity();
			}
			SharedPreferences prefs = context.getSharedPreferences("DocinReaderProfile", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("LastReadBackground", lastReadBackgroundColor);
			editor.commit();
		} catch (NullPointerException e){
			
		}
	}
	
	/**
	 * Returns 0 when nothing is saved. Unlike the setters, a NullPointerException here is not
	 * caught.
	 */
	public int getLastReadBackground(){
		if(context == null){
			context = DocinApplication.getInstance().getLastActivity();
		}
		SharedPreferences prefs = context.getSharedPreferences("DocinReaderProfile", 0);
		return prefs.getInt("LastReadBackground", 0);
	}	
}
