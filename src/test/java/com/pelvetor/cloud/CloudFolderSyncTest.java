/*
 * Sorts one folder with no account signed in and checks that the sort request still reaches the
 * test server. The folder is stored with web id 8001. sortFolders gets order 3 and the folder's
 * row id. The recorded request with action sort must carry the web id as invoiceid and the order
 * as orderid.
 */
package com.pelvetor.cloud;

import static org.junit.Assert.assertEquals;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.network.NetworkTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import app.cover.PageState;
import app.util.AppConfig2;

/** A new folder order goes to the cloud with the folders' web ids. */
@RunWith(RobolectricTestRunner.class)
public class CloudFolderSyncTest {

    @Test
    public void aSortWithNoSignedInAccountIsStillSent() throws Exception {
        NetworkTestServer server = new NetworkTestServer();
        server.pointApp(AppConfig2.class, app.util.AppConfig.class, com.pelvetor.comtools.AppConfig.class, DocinConfig.class,
                CloudActions.class);
        server.on("/app/dbox/update_v1.do", "{\"result\":{\"retcode\":1}}");
        PageState folder = new PageState();
        folder.update(-1L, "小说", 1f, "-1", "8001");
        long folderId = ShelfDatabase.getInstance().insertFolders(new ArrayList<>(Collections.singletonList(folder)));

        CloudFolderSync.sortFolders(RuntimeEnvironment.getApplication(), new String[] {"1"}, "3",
                new String[] {"" + folderId});
        server.stop();

        // findFirst().get() throws NoSuchElementException if no request had action sort, which
        // fails the test.
        NetworkTestServer.Request sort = server.requests.stream()
                .filter(r -> "sort".equals(r.param("action"))).findFirst().get();
        // The local row id passed in goes out as the folder's web id 8001, not as the row id
        // itself.
        assertEquals("8001", sort.param("invoiceid"));
        assertEquals("3", sort.param("orderid"));
    }
}
