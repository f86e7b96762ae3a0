// Stand-in for the Kingsoft iCiba dictionary engine (com.kingsoft.iciba: a native engine reading Kingsoft's
// own dictionary files, not served by the registry). No dictionary can be read here, so every lookup answers
// "not found" ({"status":0}), on which the reader falls back to its online translation.
package com.kingsoft.iciba.sdk2;

import android.content.Context;

import com.kingsoft.iciba.sdk2.interfaces.IKSCibaQueryResult;

import org.json.JSONException;
import org.json.JSONObject;

public class KSCibaEngine {
    private volatile boolean stopped;

    public KSCibaEngine(Context context) {}

    public int installEngine(String dictDir, long companyId) {
        return 0;
    }

    public void startSearchWord(final String word, int type, final IKSCibaQueryResult callback) {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                try {
                    callback.searchResult(new JSONObject().put("status", 0).put("word", word).toString());
                } catch (JSONException e) {
                    callback.searchResult(null);
                }
            }
        }).start();
    }

    public void stopCurrentWordSearch() {
        stopped = true;
    }
}
