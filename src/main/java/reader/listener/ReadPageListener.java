/*
 * Callbacks for the reading-page controls: the progress bar's start, progress and stop events,
 * plus buttons for screen change, font settings, night mode, TTS and page turning.
 */
package reader.listener;

import android.widget.SeekBar;

public interface ReadPageListener {
    void onChangeScreenButton();

    void onClickRecommendFreefontHint();

    void onFontSettingButton();

    void onNightModeButton();

    void onProgressBackButton();

    void onReadProgressSeekBarProgress(SeekBar seekBar, int progress);

    void onReadProgressSeekBarStart(SeekBar seekBar);

    void onReadProgressSeekBarStop(SeekBar seekBar);

    void onTTSControlButton();

    void onTurnPageButton();
}
