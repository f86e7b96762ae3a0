/*
 * Walks TtsResourceChecker.needsDownload through the states of the plugin meta file, the native
 * library and the ten voice files, writing each file where PluginFileUtils and the old Docin/.lib
 * folder place them. Download is needed until the meta file states TtsResourceChecker.VERSION and
 * every voice can be found. Voices found in the old folder are moved into CloudSettings.libDir,
 * and the old folder is removed afterwards.
 */
package app.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cloud.CloudSettings;

/**
 * Before read-aloud starts, the TTS plugin and its voice files are checked: a missing or outdated
 * plugin, or a missing voice, asks for the download; voices left in the old Docin/.lib folder are
 * moved into the library folder and count.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTtsResourceCheckerTest {

    /**
     * Paths are relative to the voice folder; the nested ones need their subfolders created.
     */
    private static final String[] VOICES = {"cantonese/xiaowang.dat", "cantonese/xiaowei.dat",
            "english/Jack.dat", "english/Rose.dat", "mandarin/xiaoxu.dat", "mandarin/xiaoyan.dat",
            "Conv1.dat", "Conv2.dat", "EnText.dat", "Text.dat"};

    private static void write(File file, String text) throws IOException {
        // Creates parent folders such as cantonese/ first, because FileWriter does not create
        // them.
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    @Test
    public void pluginAndVoicesDecideTheDownload() throws Exception {
        TtsResourceChecker checker = TtsResourceChecker.getInstance();
        assertTrue(checker.needsDownload());

        write(new File(PluginFileUtils.getTtsMetaPath()), "{\"version\":\"0.9\"}");
        write(new File(PluginFileUtils.getTtsSoPath()), "so");
        // The plugin is present, but the meta file gives a version other than VERSION, so a
        // download is still needed.
        assertTrue(checker.needsDownload());

        write(new File(PluginFileUtils.getTtsMetaPath()), "{\"version\":\"" + TtsResourceChecker.VERSION + "\"}");
        File oldLib = new File(Environment.getExternalStorageDirectory().getPath() + "/Docin/.lib");
        for (String voice : VOICES) {
            write(new File(oldLib, voice), "voice");
        }
        // One voice is left out, so even after the move the set is incomplete.
        new File(oldLib, "Text.dat").delete();
        assertTrue(checker.needsDownload());
        // The old folder is gone even though the check still asks for a download.
        assertFalse(oldLib.exists());

        // All ten are written again. The nine already moved are overwritten in the library, and
        // Text.dat completes the set.
        for (String voice : VOICES) {
            write(new File(oldLib, voice), "voice");
        }
        assertFalse(checker.needsDownload());
        assertTrue(new File(CloudSettings.libDir, "mandarin/xiaoxu.dat").isFile());
        assertFalse(oldLib.exists());
    }
}
