package com.pelvetor.cloud.account;

import static org.junit.Assert.assertEquals;

import com.pelvetor.cloud.CloudActions.CloudAction;
import com.pelvetor.db.ShelfDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.cover.PageState;

/** The shelf's pending cloud operations are replayed; one that cannot go yet stays pending. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    @Test
    public void aMoveIntoAFolderWithoutWebIdStaysPending() {
        PageState folder = new PageState();
        folder.update(-1L, "小说", 1f, "5", "");
        ShelfDatabase.getInstance().insertFolders(new ArrayList<PageState>(java.util.Arrays.asList(folder)));
        long folderId = ShelfDatabase.getInstance().getFolders("5").get(0).getId();
        ShelfDatabase.getInstance().updateFolderWebIdAndOrder(folderId, null, "1");
        CloudSync sync = new CloudSync(RuntimeEnvironment.getApplication());
        sync.mergeLog(CloudAction.MOVE, 5, 7, true, "1", "0", "" + folderId);

        sync.syncAll("reader", "secret", 5);

        assertEquals(1, sync.queryLogs(CloudAction.MOVE, 5).size());
    }
}
