/*
 * Describes one font with a record id and converts it to and from a HashMap keyed ID, fontName,
 * fontId and fontSize, so the output of toMap can be fed back into the map constructor.
 */
package app.notify;

import java.util.HashMap;

/**
 * 图书字体实体类
 */
public class FontEntity {

    /**
     * 字体名称
     */
    public String fontName;
    /**
     * 字体文件大小
     */
    public long fontSize;
    /**
     * 字体代码
     */
    public String fontCode;

    public FontEntity() {}

    public String getFontCode() {
        return fontCode;
    }

    public void setFontCode(String fontCode) {
        this.fontCode = fontCode;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public long getFontSize() {
        return fontSize;
    }

    public void setFontSize(long fontSize) {
        this.fontSize = fontSize;
    }

    public HashMap<String,Object> toMap(){
        HashMap<String, Object> map = new HashMap<>();

        map.put("ID", fontRecordId);
        map.put("fontName", fontName);
        map.put("fontId", fontCode);
        map.put("fontSize", fontSize);

        return map;
    }

    /**
     * Expects an Integer under ID and a Long under fontSize. A missing entry or one boxed as
     * another type throws NullPointerException or ClassCastException. fontCode is read from the
     * fontId key.
     */
    public FontEntity(HashMap<String, Object> map) {
        fontRecordId = (Integer) map.get("ID");
        fontName = (String) map.get("fontName");
        fontCode = (String) map.get("fontId");
        fontSize = (long) map.get("fontSize");
    }

    public int fontRecordId;
}
