package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvetor.docinreaderx3.DocinApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.cover.PageState;
import app.storage.BookDao;
import util.AppContext;

/**
 * The folder list that the cloud sends after sign-in: a folder the device lacks is added with the
 * id its insert got, one the cloud no longer has is deleted, one matched by name takes the cloud id.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShelfDataParserTest {

    @Test
    public void cloudFolderListReplacesLocalFolders() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        BookDao dao = BookDao.getInstance();
        ArrayList<PageState> local = new ArrayList<PageState>();
        local.add(folder("Old", 1f, "7", "w-old"));
        local.add(folder("Notes", 2f, "7", ""));
        dao.insertFolders(local);
        DocinApplication.getInstance().mTemporaryFolderData = dao.getFolders("7");

        JSONObject reply = new JSONObject("{\"listroot\":{\"node\":["
                + "{\"name\":\"Notes\",\"invoiceid\":\"w-notes\",\"orderid\":5},"
                + "{\"name\":\"New\",\"invoiceid\":\"w-new\",\"orderid\":3}]}}");
        ShelfDataParser.parseCloudShelf(RuntimeEnvironment.getApplication(), reply, "7");

        assertFalse(dao.hasFolderByWebId("w-old", "7"));
        assertTrue(dao.hasFolderByWebId("w-notes", "7"));
        assertTrue(dao.hasFolderByWebId("w-new", "7"));
        ArrayList<PageState> shelf = DocinApplication.getInstance().mTemporaryFolderData;
        assertEquals(2, shelf.size());
        PageState added = shelf.get(0);
        assertEquals("New", added.getName());
        assertEquals(dao.getFolderIdByWebId("w-new"), "" + added.getId());
        assertEquals("w-notes", shelf.get(1).getWebId());
    }

    private static PageState folder(String name, float order, String user, String webId) {
        PageState f = new PageState();
        f.setName(name);
        f.setOrder(order);
        f.setUserId(user);
        f.setWebId(webId);
        return f;
    }
}
