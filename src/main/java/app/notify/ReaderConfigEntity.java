/*
 * Plain holder of one reader display configuration, keyed by configId: font family, line spacing,
 * theme name and background colour.
 */
package app.notify;

/**
 * 阅读器配置表
 */

public class ReaderConfigEntity {

    /**
     * 阅读器配置id
     */
    public long configId;
    /**
     * 字体名称
     */
    public String fontFamily;
    /**
     * 行间距
     */
    public float lineSpacing;
    /**
     * 主题名称
     */
    public String themeName;
    /**
     * 背景颜色
     */
    public String backgroundColor;

    /**
     * Sets all five fields at once, including the id, so a single call can turn the object into a
     * different configuration.
     */
    public void update(long id, String family, float spacing, String theme, String color) {
        this.configId = id;
        this.fontFamily = family;
        this.lineSpacing = spacing;
        this.themeName = theme;
        this.backgroundColor = color;
    }

    public long getConfigId() {
        return configId;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * lineSpacing is a float with no range check and defaults to 0 until set.
     */
    public float getLineSpacing() {
        return lineSpacing;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * The colour is kept as a String, and its format is not checked here.
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

}
