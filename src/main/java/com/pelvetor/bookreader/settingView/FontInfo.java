/*
 * Holds one font's metadata: name, id, local file path, enabled state, order, size and
 * description. Instances are built directly, from createDefault for the system-font entry, or by
 * fromJson, which fills name, id and size from a downloaded record and derives the local file path
 * under the cloud fonts directory.
 */
package com.pelvetor.bookreader.settingView;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.cloud.CloudSettings;

import org.json.JSONObject;

import java.io.File;

public class FontInfo {
	public String fontName;
	public String fontId;
	public String filePath;
	public boolean enabled = false;
	public int sortOrder = 0;
	public long fileSize;	// 文件大小
	public String description;
	public boolean isBuiltIn;

	public FontInfo() {
	}
	
	public FontInfo(String fontName, String fontId, String filePath, boolean enabled) {
		this.fontName = fontName;
		this.fontId = fontId;
		this.filePath = filePath;
		this.enabled = enabled;
	}

	static public FontInfo createDefault()
	{
		// The system-font entry uses id "1", an empty file path and starts enabled.
		FontInfo fi = new FontInfo("系统字体", "1", "", true);
		fi.fileSize = 0;
		
		return fi;
	}
	
	@Override
	public String toString() {
		return "FontInfo [fontName=" + fontName + ", fontId=" + fontId + "]";
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontId() {
		return fontId;
	}

	public void setFontId(String fontId) {
		this.fontId = fontId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	 public void fromJson(JSONObject jsonobj) {

		// Missing keys yield empty strings rather than null.
		fontName = jsonobj.optString("font_name", "");
		fontId = jsonobj.optString("font_id", "");
		
		String filesize = jsonobj.optString("font_filesize", "");
		// The size string is multiplied by 1024, e.g. "300" gives 307200; empty or missing gives
		// 0, and non-numeric text makes Long.parseLong throw NumberFormatException.
		fileSize = TextUtils.isEmpty(filesize) ? 0 : (Long.parseLong(filesize)*1024);
		
		// Only the last path segment of the name is kept, so a name "fonts/Kai" maps to fontsDir +
		// "/Kai.ttf".
		setFilePath(CloudSettings.fontsDir + "/" + new File(fontName).getName() + ".ttf");
	}
	 
	 public void initWithContext(Context context)
	 {
	 }
	 
}
