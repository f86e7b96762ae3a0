package app.play;

import android.content.Context;
import android.content.SharedPreferences;

import app.tts.TtsEvent;
import util.AppContext;

/**
 * Read-aloud settings of the document player, kept in preferences: speed (8..25), language
 * (0 Mandarin, 1 Cantonese), voice (0 male, 1 female), the stop timer and whether to stop after
 * the current document.
 */
public class PlaySettings {

	private static final String PREFS = "DocumentPlaySettings";
	private static PlaySettings instance;

	private int speed = 20;
	private int language = 0;
	private int voiceSex = 0;
	private int voiceSexChanged = 0;
	private boolean stopAfterPlay = false;
	private long timerDeadline = -1L;
	private int timerMinutes = -1;

	public static synchronized PlaySettings getInstance() {
		if (instance == null) {
			instance = new PlaySettings();
			instance.load();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Reads the stored values. */
	public void load() {
		SharedPreferences sp = prefs();
		speed = sp.getInt("speed", 20);
		language = sp.getInt("language", 0);
		voiceSex = sp.getInt("voiceSex", 0);
		voiceSexChanged = sp.getInt("voiceSexChanged", 0);
		stopAfterPlay = sp.getBoolean("stopAfterPlay", false);
		timerDeadline = sp.getLong("timerDeadline", -1L);
		timerMinutes = sp.getInt("timerMinutes", -1);
	}

	private void save() {
		prefs().edit().putInt("speed", speed).putInt("language", language).putInt("voiceSex", voiceSex)
				.putInt("voiceSexChanged", voiceSexChanged).putBoolean("stopAfterPlay", stopAfterPlay)
				.putLong("timerDeadline", timerDeadline).putInt("timerMinutes", timerMinutes).commit();
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
		save();
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
		save();
	}

	public int getVoiceSex() {
		return voiceSex;
	}

	public void setVoiceSex(int voiceSex) {
		this.voiceSex = voiceSex;
		save();
	}

	public void setVoiceSexChanged(int changed) {
		this.voiceSexChanged = changed;
		save();
	}

	public boolean isStopAfterPlay() {
		return stopAfterPlay;
	}

	public void setStopAfterPlay(boolean stopAfterPlay) {
		this.stopAfterPlay = stopAfterPlay;
		save();
	}

	/** When the timer stops playback, in milliseconds, or -1 when no timer runs. */
	public long getTimerDeadline() {
		return timerDeadline;
	}

	public void setTimerDeadline(long timerDeadline) {
		this.timerDeadline = timerDeadline;
		save();
	}

	public int getTimerMinutes() {
		return timerMinutes;
	}

	public void setTimerMinutes(int timerMinutes) {
		this.timerMinutes = timerMinutes;
		save();
	}

	/** The voice file of the chosen language and voice. */
	public String getVoicePath() {
		if (voiceSex == 0) {
			return language == 0 ? TtsEvent.SEX0_LANGUAGE0_FONT : TtsEvent.SEX0_OTHER_LANGUAGE_FONT;
		}
		return language == 0 ? TtsEvent.SEX1_LANGUAGE0_FONT : TtsEvent.SEX1_OTHER_LANGUAGE_FONT;
	}

	/** The voice file used for English text. */
	public String getEnglishPath() {
		return voiceSex == 0 ? TtsEvent.SEX0_ALTERNATE_FONT : TtsEvent.SEX1_ALTERNATE_FONT;
	}
}
