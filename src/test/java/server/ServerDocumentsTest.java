package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvetor.bookstore.network.bean.BSDocumentCollection;
import com.pelvetor.document.ui.DocumentListWithCategoryMenuFragment;
import com.pelvetor.document.ui.DocumentSubscribeFragment;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.network.YxNetSendMaker;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.bookstore.api.DocsServer;
import app.model2.CollectionDocument;
import app.model3.DocumentDetail;
import app.model3.PageInfo2;
import app.model3.SubscribeInfo;
import app.reader.data.ReadProgressSyncRequest;

/** Documents through the app's own screens and API, answered by the replacement server's DocumentOps. */
@RunWith(RobolectricTestRunner.class)
public class ServerDocumentsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    private static FragmentActivity show(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void theDocumentTabListsTheFirstCategorysDocuments() {
        ListView list = show(new DocumentListWithCategoryMenuFragment()).findViewById(R.id.refreshlistview);
        DocsServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);

        // The first category (法律文书) opens on its first sub-category, 合同范本: two documents.
        assertEquals("房屋租赁合同范本", ((DocumentDetail) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());
        assertEquals("劳动合同范本", ((DocumentDetail) list.getAdapter().getItem(list.getHeaderViewsCount() + 1)).getTitle());
    }

    @Test
    public void anAddedSubscriptionShowsInTheSubscribeGrid() {
        List<String> added = new ArrayList<String>();
        BookStoreApi.getInstance().subscribeAdd(new Callback2.ArrayStringCallback() {
            @Override
            public void onFinish(ArrayList<SubscribeInfo> infos, String state) {
                added.add(infos.get(0).name);
            }

            @Override
            public void onError(String code) {
                added.add("error " + code);
            }
        }, "6");
        DocsServer.await(() -> !added.isEmpty());
        assertEquals("教育", added.get(0));

        AbsListView grid = show(new DocumentSubscribeFragment()).findViewById(R.id.gv_subscribe_content);
        DocsServer.await(() -> grid.getAdapter() != null);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof SubscribeInfo) {
                names.add(((SubscribeInfo) item).name);
            }
        }
        assertTrue(names.toString(), names.contains("教育") && names.contains("精品"));
    }

    @Test
    public void aFreeDocumentsFileIsServedAndAPricedOneIsRefusedUnbought() throws Exception {
        String[] free = new String[2];
        BookStoreApi.getInstance().getDocumentUrl(new Callback2.TextResultCallback() {
            @Override
            public void onResultText(int status, String url) {
                free[0] = String.valueOf(status);
                free[1] = url;
            }

            @Override
            public void onError(String code) {
                free[0] = code;
            }
        }, 1, "d1001");
        assertEquals("0", free[0]);
        assertTrue(new String(new URL(free[1]).openStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("房屋租赁合同"));

        int[] priced = {-1};
        BookStoreApi.getInstance().getDocumentUrl(new Callback2.TextResultCallback() {
            @Override
            public void onResultText(int status, String url) {
                priced[0] = status;
            }

            @Override
            public void onError(String code) {
            }
        }, 1, "d1003");
        assertEquals(2, priced[0]);
    }

    @Test
    public void theInfoOfADocumentTheServerDoesNotHaveEndsInAnError() throws Exception {
        StartApp.launch();
        List<String> answer = new java.util.concurrent.CopyOnWriteArrayList<String>();
        new YxNetSendMaker().getDocumentInfo(new BSNetWokerListener.getDocumentInfoListener() {
            @Override
            public void onFinish(int status, String message, BSDocumentCollection documentInfo) {
                answer.add(message);
            }

            @Override
            public void onError(String code) {
                answer.add("error " + code);
            }
        }, "d9999");
        StartApp.await(() -> !answer.isEmpty());
        assertEquals("error 2000", answer.get(0));
    }

    /** The search's titles for a keyword, with the format and sort codes it sends. */
    private static List<String> search(String keyword, String format, String sort) {
        List<String> titles = new ArrayList<String>();
        boolean[] done = {false};
        BookStoreApi.getInstance().getDocumentList(new Callback2.YListCallback() {
            @Override
            public void onFinish(PageInfo2 pageInfo, ArrayList<DocumentDetail> documents) {
                for (DocumentDetail document : documents) {
                    titles.add(document.getTitle());
                }
                done[0] = true;
            }

            @Override
            public void onError(String code) {
                titles.add("error " + code);
                done[0] = true;
            }
        }, "3", "1", "", "", "", keyword, format, "0", sort, 1);
        DocsServer.await(() -> done[0]);
        return titles;
    }

    @Test
    public void theSearchKeepsTheFormatAskedForAndSortsTheNewestFirstAndAPricedDocumentIsNotCollected() {
        assertEquals("[English Reading Notes]", search("英语", "pdf", "0").toString());
        assertEquals("[合同范本合集, 劳动合同范本, 房屋租赁合同范本]", search("合同", "0", "2").toString());

        String[] state = new String[1];
        BookStoreApi.getInstance().collectDocuments(new Callback2.CollectErrorCallback() {
            @Override
            public void onCollectError(String... ids) {
            }

            @Override
            public void onFinish(ArrayList<CollectionDocument> documents, String collected) {
                state[0] = collected + " " + documents.size();
            }

            @Override
            public void onError(String code) {
                state[0] = "error " + code;
            }
        }, "d1003");
        DocsServer.await(() -> state[0] != null);
        assertEquals("0 0", state[0]);
    }

    private static ReadProgressSyncRequest syncPosition(String syncTime, JSONObject position) {
        ReadProgressSyncRequest request = new ReadProgressSyncRequest();
        request.setDocumentId("d2001");
        request.setSyncTime(syncTime);
        request.setReadLocation(position);
        request.performRequest();
        return request;
    }

    @Test
    public void aSyncedReadingPositionReachesAReaderThatHasNotSeenItOnly() throws Exception {
        JSONObject position = new JSONObject().put("chapterIndex", 3).put("paragraphIndexInChapter", 7);
        String sent = syncPosition("", position).getSyncTime();
        assertTrue(!sent.isEmpty());

        ReadProgressSyncRequest unseen = syncPosition("", null);
        assertEquals(position.toString(), unseen.getReadLocation().toString());
        assertEquals(sent, unseen.getSyncTime());
        assertEquals(null, syncPosition(sent, null).getReadLocation());
    }
}
