// Replacement for the Kingsoft iCiba dictionary engine (com.kingsoft.iciba: a native engine reading Kingsoft's
// own dictionary files, not served by the registry). It looks words up for real in the dictionary that the app
// installs: the dictionary plug-in unzips into CloudSettings.cibaPluginDir, and the reader hands this engine its
// "Dict" folder (cc.dic, ce_xiaobai.dic, ec_xiaobai.dic). Each *.dic file here is plain UTF-8 text, one entry
// a line: word<TAB>meaning (a word may stand on several lines, one meaning each; lines without a tab are
// skipped). A file whose name begins with "cc" explains Chinese in Chinese and answers under message.cc_mean
// (spells: the word and its meanings); the others (ce_*, ec_*) translate and answer under message.baseInfo
// (translate_type 1, one symbol with its meanings). English words match without regard to case. A word found
// in no file answers {"status":0}, on which the reader falls back to its online translation.
package com.kingsoft.iciba.sdk2;

import android.content.Context;

import com.kingsoft.iciba.sdk2.interfaces.IKSCibaQueryResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class KSCibaEngine {
    private final AtomicInteger searchId = new AtomicInteger();
    private File dictDir;

    public KSCibaEngine(Context context) {}

    /** Points the engine at the dictionary folder; 0 when it holds a dictionary file, -1 otherwise. */
    public int installEngine(String dictDir, long companyId) {
        this.dictDir = new File(dictDir);
        return dictFiles().length > 0 ? 0 : -1;
    }

    /** Looks the word up on a worker thread and answers the callback there, unless stopped first. */
    public void startSearchWord(final String word, int type, final IKSCibaQueryResult callback) {
        final int id = searchId.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = lookUp(word == null ? "" : word.trim());
                if (id == searchId.get()) {
                    callback.searchResult(result);
                }
            }
        }).start();
    }

    public void stopCurrentWordSearch() {
        searchId.incrementAndGet();
    }

    private File[] dictFiles() {
        File[] files = dictDir == null ? null : dictDir.listFiles();
        if (files == null) {
            return new File[0];
        }
        File[] dics = Arrays.stream(files).filter(f -> f.isFile() && f.getName().endsWith(".dic"))
                .toArray(File[]::new);
        Arrays.sort(dics);
        return dics;
    }

    private String lookUp(String word) {
        try {
            JSONArray chineseMeans = new JSONArray();
            JSONArray translations = new JSONArray();
            if (!word.isEmpty()) {
                for (File file : dictFiles()) {
                    readMeanings(file, word, file.getName().startsWith("cc") ? chineseMeans : translations);
                }
            }
            JSONObject message = new JSONObject();
            if (chineseMeans.length() > 0) {
                JSONObject spell = new JSONObject().put("spell", word).put("means", chineseMeans);
                message.put("cc_mean", new JSONObject().put("type", "1")
                        .put("spells", new JSONArray().put(spell)));
            }
            if (translations.length() > 0) {
                JSONObject part = new JSONObject().put("part", "").put("means", translations);
                JSONObject symbol = new JSONObject().put("word_symbol", "")
                        .put("parts", new JSONArray().put(part));
                message.put("baseInfo", new JSONObject().put("translate_type", 1)
                        .put("symbols", new JSONArray().put(symbol)));
            }
            if (message.length() == 0) {
                return new JSONObject().put("status", 0).put("word", word).toString();
            }
            return new JSONObject().put("status", 1).put("word", word).put("message", message).toString();
        } catch (JSONException | IOException e) {
            return null;
        }
    }

    private static void readMeanings(File file, String word, JSONArray means) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab > 0 && line.substring(0, tab).trim().equalsIgnoreCase(word)) {
                    String meaning = line.substring(tab + 1).trim();
                    if (!meaning.isEmpty()) {
                        means.put(meaning);
                    }
                }
            }
        }
    }
}
