/*
 * Provides voice library paths and a linked chain of options that change DocinTTS settings.
 * addPlayOption makes the new option the head and links the older chain as its son. applyOption
 * recurses to the oldest option first and then applies its own, so for the same setting the newest
 * option wins. Each apply writes a DocinTTS field only when it differs, and reports whether it
 * did.
 */
package com.pelvetor.tts;

import com.pelvetor.cloud.CloudTools;

public interface PlayOption {

	public String cnBoy = CloudTools.TTS_LIB_PATH+"/mandarin/xiaoyan.dat";
	public String cnGirl = CloudTools.TTS_LIB_PATH+"/mandarin/xiaoxu.dat";
	public String enBoy = CloudTools.TTS_LIB_PATH+"/english/Jack.dat";
	public String enGirl = CloudTools.TTS_LIB_PATH+"/english/Rose.dat";
	
	public String caBoy = CloudTools.TTS_LIB_PATH+"/cantonese/xiaowang.dat";
	public String caGirl = CloudTools.TTS_LIB_PATH+"/cantonese/xiaowei.dat";
	
	abstract class TTSPlayOption implements PlayOption {
		private int value;
		private TTSPlayOption son;

		public TTSPlayOption(int value) {
			this.value = value;

		}

		/**
		 * The argument itself is changed and returned. Starting from NullPlayOption, adding speed
		 * 10 then speed 12 gives the chain 12, 10, Null; it is applied as Null, 10, 12, leaving
		 * mReadSpeed at 12.
		 */
		public TTSPlayOption addPlayOption(TTSPlayOption option) {
			option.son = this;
			return option;
		}

		public void applyOption(DocinTTS tts) {
			if (son != null) {
				son.applyOption(tts);
			}
			apply(tts, value);
		}

		/**
		 * The boolean tells whether a field changed; applyOption does not use it.
		 */
		protected abstract boolean apply(DocinTTS tts, int value);
	}

	public class NullPlayOption extends TTSPlayOption {

		public NullPlayOption() {
			super(0);
		}

		@Override
		protected boolean apply(DocinTTS tts, int value) {
			return false;
		}
	}
	public class ReadSpeedPlayOption extends TTSPlayOption {

		public ReadSpeedPlayOption(int value) {
			super(value);
		}

		@Override
		protected boolean apply(DocinTTS tts, int value) {
			if (tts.mReadSpeed != value) {
				tts.mReadSpeed = value;
				return true;
			}
			return false;
		}

	}
	public class ReadTonePlayOption extends TTSPlayOption {

		public ReadTonePlayOption(int value) {
			super(value);
		}

		@Override
		protected boolean apply(DocinTTS tts, int value) {
			if (tts.mReadTone != value) {
				tts.mReadTone = value;
				return true;
			}
			return false;
		}

	}
	public class ChineseVoicePlayOption extends TTSPlayOption {
		String lanugauePath = "";

		public ChineseVoicePlayOption(String value) {
			// The path is kept in its own field; the int value passed to apply is not used.
			super(0);
			this.lanugauePath = value;
		}

		@Override
		protected boolean apply(DocinTTS tts, int value) {

			// Compares references with !=, so an equal but separate path string still counts as a
			// change.
			if (tts.szCNLib != this.lanugauePath) {
				tts.szCNLib = this.lanugauePath;
				return true;
			}
			return false;
		}

	}
	public class EnglishVoicePlayOption extends TTSPlayOption {
		String lanugauePath = "";

		public EnglishVoicePlayOption(String value) {
			super(0);
			this.lanugauePath = value;
		}

		@Override
		protected boolean apply(DocinTTS tts, int value) {

			if (tts.szENLib != this.lanugauePath) {
				tts.szENLib = this.lanugauePath;
				return true;
			}
			return false;
		}

	}

}
