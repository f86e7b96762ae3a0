// Stand-in for iFlytek's SpeechUtility (the iFlytek speech cloud, not served by the registry): there is no
// iFlytek service to set up; read-aloud goes through Android's TextToSpeech.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
