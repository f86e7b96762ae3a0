/*
 * Describes one reader font: its display name, id, download URL, local file path, size in bytes
 * and state flags. fromJson fills it from a server JSON entry and derives the local path from the
 * font name. createSystemFont builds the built-in entry, which has no file path and a size of
 * zero.
 */
package app.reader2;

import android.content.Context;
import android.text.TextUtils;

import app.cloud.CloudSettings;

import org.json.JSONObject;

public class FontInfo {
    public String fontName;
    public String fontId;
    public String remoteUrl;
    public String filePath;
    public long fileSize;
    public int status = 0;
    public boolean downloaded;
    public boolean builtIn = false;

    public FontInfo(String name, String id, String filePath, boolean builtIn) {
        super();
        this.fontName = name;
        this.fontId = id;
        this.filePath = filePath;
        this.builtIn = builtIn;
    }

    public FontInfo() {
        super();
    }

    public void fromJson(JSONObject js) {
        fontName = js.optString("font_name", "");
        fontId = js.optString("font_id", "");
        String strFontSize = js.optString("font_filesize", "");
        // font_filesize is read as a string and multiplied by 1024, so "350" becomes 358400. A
        // missing or empty value gives 0, and a non-numeric value makes parseLong throw
        // NumberFormatException.
        if (TextUtils.isEmpty(strFontSize))
            fileSize = 0;
        else
            fileSize = Long.parseLong(strFontSize) * 1024;

        // The path depends on fontName, so an entry without font_name maps to a file named ".ttf"
        // inside fontsDir.
        setFilePath(CloudSettings.fontsDir + "/" + fontName + ".ttf");
    }

    public void initialize(Context context) {
    }

    public static FontInfo createSystemFont() {
        FontInfo font = new FontInfo("系统字体", "1", "", true);
        font.fileSize = 0;
        return font;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String themeName) {
        this.fontName = themeName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    @Override
    public String toString() {
        return "FontInfo [fontName=" + fontName + ", fontId=" + fontId + "]";
    }
}
