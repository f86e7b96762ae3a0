/*
 * Callbacks for the text-to-speech voice buttons, the reading-speed bar's start, progress and stop
 * events, and closing the TTS settings.
 */
package reader.listener;

import android.widget.SeekBar;

public interface TtsSpeedListener {
    void onTTSAndroidReadButton();

    void onTTSCantoneseReadButton();

    void onTTSChineseReadButton();

    void onTTSManReadButton();

    void onTTSReadSpeedSeekBarProgress(SeekBar seekBar, int progress);

    void onTTSReadSpeedSeekBarStart(SeekBar seekBar);

    void onTTSReadSpeedSeekBarStop(SeekBar seekBar);

    void onTTSSettingCloseButton();

    void onTTSWomanReadButton();

    void onTTSZkyReadButton();
}
