/*
 * Callbacks for choosing Chinese or English fonts, Wi-Fi fonts and font styles, and for closing
 * the extra font settings.
 */
package reader.listener;

public interface FontSettingListener {
    void onChangeChineseFontButton();

    void onChangeEnglishFontButton();

    void onClickWiFiFontButton();

    void onDefaultFontStyleButton();

    void onFamiliareFontStyleButton();

    void onMoreFontSettingCloseButton();

    void onTraditionalFontStyleButton();
}
