/*
 * Drives the 文档 tab's search as a new user would, under Robolectric, with ReplacementServer
 * started once before the class and stopped after it. The test opens the search page from the
 * tab's search bar and checks the suggested keywords. It then tries an empty search, checks the
 * suggestions shown while typing, and opens a result in PreViewActivity. Last, it searches twice
 * more from the result page's own box, once with no hits. texts flattens a laid-out view tree into
 * one bar-separated string, so whole lists compare in one assertion, and every step ends with
 * BookshopTabsFromStartTest.settle before views are read.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetor.bookshop.fragment.BookshopAlbumListTest;
import com.pelvetor.bookshop.home.BookshopTabsFromStartTest;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 文档's search, from the home screen as a new user taps it: the server's document words and documents. */
@RunWith(RobolectricTestRunner.class)
public class DocumentSearchFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** The texts shown under view, each followed by '|', once it is laid out as far as it scrolls. */
    private static String texts(View view) {
        // Exactly 480 px wide and 4000 px tall, so a list lays out rows as far as 4000 px down
        // rather than only those a default screen would hold.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return shown(view);
    }

    /**
     * Pre-order walk: a TextView's text and a bar come before its children's texts. A view that is
     * not VISIBLE gives "" for itself and its whole subtree. A group holding TextViews 合同 and 英语
     * gives "合同|英语|".
     */
    private static String shown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        // The instanceof test sits in the loop condition, so a plain view runs no iterations and
        // needs no cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Types the word into the search box under group and taps 搜索. */
    private static void search(View group, String word) throws InterruptedException {
        ((EditText) group.findViewById(R.id.auto_tv_search)).setText(word);
        // Settling after typing lets whatever the text change started run before the tap reads the
        // box.
        BookshopTabsFromStartTest.settle();
        group.findViewById(R.id.ib_right).performClick();
        BookshopTabsFromStartTest.settle();
    }

    @Test
    public void theSearchFindsTheServersDocuments() throws Exception {
        // Both storage permissions are held before StartApp.launch runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // Index 0 is the 文档 tab.
        home.tabView.onBnbItemClick(0);
        BookshopTabsFromStartTest.settle();
        View root = home.getWindow().getDecorView();
        root.findViewById(R.id.document_home_top_title_search_bar).performClick();
        BookshopTabsFromStartTest.settle();
        // An exact match, so a missing, extra or reordered keyword fails.
        assertEquals("合同|英语|模板|总结|数学|", texts(root.findViewById(R.id.custom_keyword_layout)));
        assertTrue(ScreensFromStartTest.readable(BookshopAlbumListTest.shown(root.findViewById(R.id.custom_keyword_layout), "合同")));

        View searchPage = root.findViewById(R.id.svg_content);
        // An empty word must give the 搜索内容为空 toast instead of a search.
        search(searchPage, "");
        assertEquals("搜索内容为空", ShadowToast.getTextOfLatestToast());
        // As the word is typed, the titles that hold it are suggested.
        ((EditText) searchPage.findViewById(R.id.auto_tv_search)).setText("合同");
        BookshopTabsFromStartTest.settle();
        // Only the first two suggestions and their order are fixed; more may follow.
        assertTrue(texts(searchPage.findViewById(R.id.lv_relative_words)).startsWith("房屋租赁合同范本|劳动合同范本|"));

        search(searchPage, "合同");
        View results = root.findViewById(R.id.lv_data_content);
        String rows = texts(results);
        // Bars on both sides match whole row texts, not a title inside a longer one.
        assertTrue(rows, rows.contains("|房屋租赁合同范本|") && rows.contains("|劳动合同范本|"));
        assertTrue(ScreensFromStartTest.readable(BookshopAlbumListTest.shown(results, "劳动合同范本")));
        BookshopTabsFromStartTest.tap(results, "劳动合同范本");
        Activity preview = AccountFromStartTest.next();
        assertEquals(PreViewActivity.class, preview.getClass());
        // d1002 is the id the server gives 劳动合同范本.
        assertEquals("d1002", preview.getIntent().getStringExtra("DOCUMENT_ID"));
        preview.finish();

        // The result page's own box; results still refers to the same list, which must be
        // refilled.
        View resultSearch = root.findViewById(R.id.search_view_group);
        search(resultSearch, "英语");
        rows = texts(results);
        // The absence of 合同 checks that the old rows were replaced, not appended to.
        assertTrue(rows, rows.contains("|英语四级高频词汇|") && rows.contains("|English Reading Notes|") && !rows.contains("合同"));
        search(resultSearch, "天文");
        // A word with no hits shows this status hint rather than an empty list.
        assertEquals("没有找到相关的文档", ((TextView) root.findViewById(R.id.tv_base_status_hint)).getText().toString());
    }
}
