/*
 * Holds the voice data file paths under the cloud library directory and a chain of setting steps
 * that write voice and speed or pitch values into a TTSPlayer. Steps are linked with chain, which
 * makes its argument the new head pointing back at the receiver. apply walks back to the first
 * step before writing its own value, so values are written in the order they were chained.
 */
package com.pelvetor.tts;

import com.pelvetor.cloud.CloudSettings;

/**
 * 音色库 
 *
 */
public interface VoiceFiles {
	
	 public static final String XIAOYAN_PATH =  CloudSettings.libDir
				+ "/mandarin/xiaoyan.dat";
	 public static final String XIAOXU_PATH =  CloudSettings.libDir
				+ "/mandarin/xiaoxu.dat";
	 public static final String JACK_PATH = CloudSettings.libDir
				+ "/english/Jack.dat";
	 public static final String ROSE_PATH =  CloudSettings.libDir
				+ "/english/Rose.dat";
	public static final String XIAOWANG_PATH =  CloudSettings.libDir
				+ "/cantonese/xiaowang.dat";
	public static final String XIAOWEI_PATH =  CloudSettings.libDir
			+ "/cantonese/xiaowei.dat";
	
	
	/**
	 * Each step keeps one int value and a link to the step chained before it; apply ignores the
	 * boolean that applyValue returns.
	 */
	public static abstract class SettingStep implements VoiceFiles {
		public SettingStep(int value) {
			this.value = value;
		}

		private SettingStep next;

		/**
		 * Returns the argument, so a.chain(b).chain(c) yields c, whose apply writes a, then b,
		 * then c; any earlier link held by the argument is overwritten.
		 */
		public SettingStep chain(SettingStep step) {
			step.next = this;
			return step;
		}

		/**
		 * Recurses before applying its own value, so the oldest step runs first, using one stack
		 * frame per step.
		 */
		public void apply(TTSPlayer dest) {
			if (next != null)
				next.apply(dest);
			applyValue(dest, this.value);
		}

		private int value;

		protected abstract boolean applyValue(TTSPlayer dest, int value);
	}

	public static class VoiceNameStep extends SettingStep {
		String voiceName = "";

		public VoiceNameStep(String voiceName) {
			super(0);
			this.voiceName = voiceName;
		}

		@Override
		protected boolean applyValue(TTSPlayer dest, int value) {
			boolean commit = false;

			// Reports true only when it assigns mandarinVoicePath; the int value passed in is
			// unused.
			if (dest.mandarinVoicePath != voiceName) {
				dest.mandarinVoicePath = voiceName;
				commit = true;
			}

			return commit;
		}
	}
	
	public static class LanguageStep extends SettingStep {
		String language = "";

		public LanguageStep(String language) {
			super(0);
			this.language = language;
		}

		@Override
		protected boolean applyValue(TTSPlayer dest, int value) {
			boolean commit = false;

			// Writes into englishVoicePath, with the int value unused.
			if (dest.englishVoicePath != language) {
				dest.englishVoicePath = language;
				commit = true;
			}

			return commit;
		}
	}
	
	public static class SpeedStep extends SettingStep {
		public SpeedStep(int speed) {
			super(speed);
		}

		@Override
		protected boolean applyValue(TTSPlayer dest, int value) {
			boolean commit = false;

			if (dest.speechSpeed != value) {
				dest.speechSpeed = value;
				commit = true;
			}

			return commit;
		}
	}

	public static class PitchStep extends SettingStep {
		public PitchStep(int pitch) {
			super(pitch);
		}

		@Override
		protected boolean applyValue(TTSPlayer dest, int value) {
			boolean commit = false;

			if (dest.readTone != value) {
				dest.readTone = value;
				commit = true;
			}

			return commit;
		}
	}

	/**
	 * Writes nothing and returns false, so it can start a chain without changing the player.
	 */
	public static class IdleStep extends SettingStep {
		public IdleStep() {
			super(0);
		}

		@Override
		protected boolean applyValue(TTSPlayer dest, int value) {
			return false;
		}
	}

	
}
