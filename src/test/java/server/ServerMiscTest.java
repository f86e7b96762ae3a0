package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvetor.app.update.AppUpdateDialog;
import com.pelvetor.booksource.opdsparser.BookstoreOPDSActivity;
import com.pelvetor.catalog.CatalogActivity;
import com.pelvetor.catalog.network.CatalogBean;
import com.pelvetor.newshelf.DocinReaderSettingActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.bookstore.api.DocsServer;
import app.reader2.FontInfo;

/** Fonts, plug-ins, the update check and OPDS catalogues, answered by MiscOps. */
@RunWith(RobolectricTestRunner.class)
public class ServerMiscTest {
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = ReplacementServer.start().base;
        // Until Areas.pointApp sets them.
        System.setProperty("app.server.audio", base + "xmly");
        System.setProperty("app.server.catalog", base + "mobile/getContent.do");
    }

    @AfterClass
    public static void clearSettings() {
        System.clearProperty("app.server.audio");
        System.clearProperty("app.server.catalog");
    }

    private static List<String> texts(android.view.View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void theFontListComesFromTheServer() {
        List<String> names = new ArrayList<String>();
        BookStoreApi.getInstance().getPostIdResult(new Callback2.BookCallback() {
            @Override
            public void onBookList(ArrayList<FontInfo> fonts) {
                for (FontInfo font : fonts) {
                    names.add(font.getFontName() + " " + font.fileSize / 1024 + "KB");
                }
            }

            @Override
            public void onError(String code) {
                names.add("error");
            }
        });
        DocsServer.await(() -> !names.isEmpty());
        // Sizes in KB, as FontInfo reads them: 69004 and 40136 bytes.
        assertEquals("[Cutive Mono 67KB, Carrois Gothic SC 39KB]", names.toString());
    }

    @Test
    public void aKnownPluginHasAnAddressAndAnUnknownOneIsRefused() {
        List<String> answers = new ArrayList<String>();
        for (String name : new String[] {"docinreader_android_ciba_dict_1.0", "docinreader_android_none"}) {
            BookStoreApi.getInstance().getPluginDownloadUrl(name, new Callback2.StringCallback() {
                @Override
                public void onString(String url) {
                    answers.add(url);
                }

                @Override
                public void onError(String code) {
                    answers.add("error " + code);
                }
            });
            DocsServer.await(() -> answers.size() == (name.endsWith("none") ? 2 : 1));
        }
        assertEquals(base + "pluginfile?name=docinreader_android_ciba_dict_1.0", answers.get(0));
        assertEquals("error 1001", answers.get(1));
    }

    @Test
    public void theVersionCheckOffersTheNewerVersion() {
        String host = com.pelvetor.comtools.DocinConfig.newBoutiqueBookUrl;
        com.pelvetor.comtools.DocinConfig.newBoutiqueBookUrl = base + "newboutiquebook.do"; // until Areas.pointApp points DocinConfig
        try {
            DocinReaderSettingActivity settings = Robolectric.buildActivity(DocinReaderSettingActivity.class).setup().get();
            settings.findViewById(R.id.tv_docinsetting_version_check).performClick();
            DocsServer.await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        } finally {
            com.pelvetor.comtools.DocinConfig.newBoutiqueBookUrl = host;
        }
    }

    @Test
    public void thePortalListsTheServersCatalogueAndItsFeedListsBooks() {
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        ListView root = catalog.findViewById(R.id.opds_root_List);
        List<String> titles = new ArrayList<String>();
        DocsServer.await(() -> {
            ListAdapter adapter = root.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                try {
                    Object item = adapter.getItem(i);
                    if (item instanceof CatalogBean) {
                        titles.add(((CatalogBean) item).getTitle());
                    }
                } catch (RuntimeException separatorRow) {
                    // a section title row
                }
            }
            return titles.contains("示例书库");
        });

        Intent open = new Intent(RuntimeEnvironment.getApplication(), BookstoreOPDSActivity.class)
                .putExtra(BookstoreOPDSActivity.OPDS_URL, base + "opds/catalog.xml").putExtra(BookstoreOPDSActivity.OPDS_NAME, "示例书库");
        ListView feed = Robolectric.buildActivity(BookstoreOPDSActivity.class, open).setup().get().findViewById(R.id.lv_opds);
        // Two books a page; the third comes with the next page.
        DocsServer.await(() -> feed.getAdapter().getCount() == 2);
        assertTrue(feed.getAdapter().getItem(0).toString().contains("Tea and Mountains"));
    }
}
