/*
 * Callbacks for text-to-speech playback: play, previous and next page, close, settings, time
 * settings, and the reading-progress bar's start, progress and stop events.
 */
package reader.listener;

import android.widget.SeekBar;

public interface TtsListener {
    void onTTSCloseButton();

    void onTTSLastPageButton();

    void onTTSNextPageButton();

    void onTTSPlayButton();

    void onTTSReadProgressSeekBarProgress(SeekBar seekBar, int progress);

    void onTTSReadProgressSeekBarStart(SeekBar seekBar);

    void onTTSReadProgressSeekBarStop(SeekBar seekBar);

    void onTTSSettingButton();

    void onTTSTimeSettingButton();
}
