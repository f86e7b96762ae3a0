/*
 * Runs mergeCloudFolders on hand-built cloud folder lists under the real application class. It
 * then checks the shelf database and the application's in-memory folder list. The first test
 * starts from an empty shelf for user 5. The second stores two folders for user 6, one of them
 * without a web id, loads them into the cache, and merges a list that names both.
 */
package com.pelvetor.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import app.cover.PageState;

/** A folder that the cloud list holds and the shelf lacks is stored and joins the shelf's folder cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DocinApplication.class)
public class WaveCloudFolderSyncTest {

    @Test
    public void cloudFolderIsStoredAndCached() throws Exception {
        JSONObject json = new JSONObject(
                "{\"listroot\":{\"node\":[{\"name\":\"小说\",\"invoiceid\":\"9001\",\"orderid\":3}]}}");

        // The second argument is the user the folders are stored under; they are read back with
        // getFolders("5").
        CloudShelfSync.mergeCloudFolders(json, "5");

        ArrayList<PageState> stored = ShelfDatabase.getInstance().getFolders("5");
        assertEquals(1, stored.size());
        assertEquals("小说", stored.get(0).getName());
        assertEquals("9001", stored.get(0).getWebId());
        // Scans the whole cache by web id instead of taking the first entry, since the cache may
        // hold other folders. The last match wins.
        PageState cached = null;
        for (PageState folder : DocinApplication.getInstance().mTemporaryFolderData) {
            if ("9001".equals(folder.getWebId())) {
                cached = folder;
            }
        }
        assertTrue(cached != null);
        // Equal ids show that the cached entry is the stored row.
        assertEquals(stored.get(0).getId(), cached.getId());
    }

    @Test
    public void aFolderMatchedByNameLeavesTheOtherCachedFolders() throws Exception {
        PageState novels = new PageState();
        novels.update(-1L, "小说", 1f, "6", "");
        PageState essays = new PageState();
        essays.update(-1L, "散文", 2f, "6", "7102");
        ShelfDatabase.getInstance().insertFolders(new ArrayList<>(Arrays.asList(novels, essays)));
        // The cache is seeded from the database so that the merge works on entries that already
        // have row ids.
        DocinApplication.getInstance().mTemporaryFolderData = ShelfDatabase.getInstance().getFolders("6");
        // 小说 has no web id and is matched by name, so it should take 9101. 散文 already holds 7102.
        JSONObject json = new JSONObject("{\"listroot\":{\"node\":[{\"name\":\"小说\",\"invoiceid\":\"9101\",\"orderid\":3},"
                + "{\"name\":\"散文\",\"invoiceid\":\"7102\",\"orderid\":4}]}}");

        CloudShelfSync.mergeCloudFolders(json, "6");

        // Still two entries: the name match updated the existing folder instead of adding one, and
        // the other folder was kept.
        assertEquals(2, DocinApplication.getInstance().mTemporaryFolderData.size());
        for (PageState folder : DocinApplication.getInstance().mTemporaryFolderData) {
            // The folder name is the failure message, and the expected web id is chosen by that
            // name.
            assertEquals(folder.getName(), "散文".equals(folder.getName()) ? "7102" : "9101", folder.getWebId());
        }
    }
}
