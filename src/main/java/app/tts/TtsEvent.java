package app.tts;

import app.cloud.CloudSettings;

/**
 * The voice files of the read-aloud engine and the filters that set the player's voice: sex 0 is
 * the female and sex 1 the male voice, language 0 Mandarin and the other language Cantonese; the
 * alternate voice reads English.
 */
public class TtsEvent {

    public static final String SEX0_LANGUAGE0_FONT = CloudSettings.libDir + "/mandarin/xiaoxu.dat";
    public static final String SEX0_OTHER_LANGUAGE_FONT = CloudSettings.libDir + "/cantonese/xiaowei.dat";
    public static final String SEX1_LANGUAGE0_FONT = CloudSettings.libDir + "/mandarin/xiaoyan.dat";
    public static final String SEX1_OTHER_LANGUAGE_FONT = CloudSettings.libDir + "/cantonese/xiaowang.dat";
    public static final String SEX0_ALTERNATE_FONT = CloudSettings.libDir + "/english/Rose.dat";
    public static final String SEX1_ALTERNATE_FONT = CloudSettings.libDir + "/english/Jack.dat";

    public static final String VOICE_SEX0_LANG0 = SEX0_LANGUAGE0_FONT;
    public static final String VOICE_SEX0_LANG1 = SEX0_OTHER_LANGUAGE_FONT;
    public static final String VOICE_SEX1_LANG0 = SEX1_LANGUAGE0_FONT;
    public static final String VOICE_SEX1_LANG1 = SEX1_OTHER_LANGUAGE_FONT;
    public static final String MODE_SEX0 = SEX0_ALTERNATE_FONT;
    public static final String MODE_SEX1 = SEX1_ALTERNATE_FONT;

    /**
     * Reading speed.
     */
    public static class TtsEventState extends OutputFilter {
        final int speed;

        public TtsEventState(int speed) {
            this.speed = speed;
        }

        @Override
        protected void apply(TtsPlayer player) {
            player.pitch = speed;
        }
    }

    /**
     * The Chinese voice file.
     */
    public static class TtsEventAction extends OutputFilter {
        final String voice;

        public TtsEventAction(String voice) {
            this.voice = voice;
        }

        @Override
        protected void apply(TtsPlayer player) {
            player.voicePath = voice;
        }
    }

    /**
     * The English voice file.
     */
    public static class TtsEventMode extends OutputFilter {
        final String voice;

        public TtsEventMode(String voice) {
            this.voice = voice;
        }

        @Override
        protected void apply(TtsPlayer player) {
            player.englishVoiceFile = voice;
        }
    }

    /**
     * Reading tone (adult or child voice).
     */
    public static class TtsEventProgress extends OutputFilter {
        final int tone;

        public TtsEventProgress(int tone) {
            this.tone = tone;
        }

        @Override
        protected void apply(TtsPlayer player) {
            player.readTone = tone;
        }
    }
}
