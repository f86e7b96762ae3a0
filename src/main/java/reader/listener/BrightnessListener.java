/*
 * Callbacks for the brightness bar's start, progress and stop events, plus buttons for themes,
 * font size, font settings and the system light setting.
 */
package reader.listener;

import android.widget.SeekBar;

public interface BrightnessListener {
    void onFontMoreSettingButton();

    void onReadBrightnessSeekBarProgress(SeekBar seekBar, int progress);

    void onReadBrightnessSeekBarStart(SeekBar seekBar);

    void onReadBrightnessSeekBarStop(SeekBar seekBar);

    void onSystemLightSettingButton();

    void onThemeGreenButton();

    void onThemeNightButton();

    void onThemePaperButton();

    void onThemeWhiteButton();

    void onZoomInFontButton();

    void onZoomOutFontButton();
}
