/*
 * A new user finds a vendor platform's books in the bookshop's category tab, opens a book's detail
 * and catalogue, reads the free chapter, and is sent to log in for the priced one. Taps go through
 * BookshopTabsFromStartTest.tap on visible text. Between taps, layOut gives the views a fixed size
 * so lists create their rows. started polls for the next launched intent, and next builds that
 * activity, so each screen the app opens is driven in turn.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.bookshop.home.BookshopTabsFromStartTest;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;
import com.zenvivel.mmbookreader.MMBookReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A new user finds the vendor platform's books under 分类 → 咪咕阅读, opens one's detail and catalogue,
 * reads its free chapter (handed on by the platform stand-in to the replacement server) and is
 * refused its priced one.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorBooksFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    private static Intent started() throws InterruptedException {
        // A one-slot array lets the lambda keep the intent. Once it is set, the || stops polling,
        // because getNextStartedActivity removes each intent it returns.
        Intent[] started = new Intent[1];
        StartApp.await(() -> started[0] != null
                || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static Activity next() throws Exception {
        Intent intent = started();
        // The activity class comes from the intent's component name; setup() runs it through
        // create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    private static void layOut(View view) {
        // An exact 480 × 4000 size: the height lets a ListView create rows for many items at once.
        // It is applied again after each tap, because the content changes.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /**
     * Depth-first, each shown non-empty TextView adds its text and a '|'. For example, a row with
     * title and author gives "|海上灯塔|唐渡|", which the endsWith check below relies on.
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void aVendorBookIsFoundReadFreeAndRefusedItsPricedChapter() throws Exception {
        View root = StartApp.launch().getWindow().getDecorView();
        BookshopTabsFromStartTest.tap(root, "书城");
        BookshopTabsFromStartTest.tap(root, "分类");
        layOut(root);
        // 咪咕阅读 is the last section of the category list (scrolled to): its row holds 悬疑 and 武侠.
        ListView categories = root.findViewById(R.id.lv_book_category);
        // Selects the last index (count − 1), so after the next layout its row is the last child
        // of the list.
        categories.setSelection(categories.getAdapter().getCount() - 1);
        layOut(root);
        BookshopTabsFromStartTest.tap(categories.getChildAt(categories.getChildCount() - 1), "悬疑");
        layOut(root);
        ListView books = root.findViewById(R.id.lv_book_details_list);
        assertTrue(texts(books), texts(books).endsWith("|海上灯塔|唐渡|孤岛灯塔的守塔人，在一个风暴夜收到了一封没有署名的信。"
                + "|雨夜车站|顾迟|末班车开走之后，站台上多了一只没人认领的皮箱。|"));
        BookshopTabsFromStartTest.tap(books, "雨夜车站");

        Activity detail = next();
        // The detail fills in after its request returns, so the title is awaited before the other
        // fields are read.
        StartApp.await(() -> "雨夜车站".contentEquals(((TextView) detail.findViewById(R.id.tv_bookdetail_book_title)).getText()));
        assertEquals("作者：顾迟", ((TextView) detail.findViewById(R.id.tv_bookdetail_book_author)).getText().toString());
        assertEquals("末班车开走之后，站台上多了一只没人认领的皮箱。",
                ((TextView) detail.findViewById(R.id.tv_bookdetail_summary)).getText().toString());
        detail.findViewById(R.id.tv_catalogue_book).performClick();

        Activity catalogue = next();
        View chapters = catalogue.findViewById(R.id.catalogue_listView);
        StartApp.await(() -> "共2章".contentEquals(((TextView) catalogue.findViewById(R.id.total_catalogue)).getText()));
        BookshopTabsFromStartTest.tap(chapters, "第1章 末班车");
        MMBookReader reader = (MMBookReader) next();
        // The page index is taken once, so the wait checks the page the reader opened on.
        int page = reader.getCurrentPageIndex();
        StartApp.await(() -> String.valueOf(shadowOf(reader.dataSourceImp.getPageBitmap(page)).getDescription())
                .contains("值班员老许在站台长椅下发现了一只皮箱"));

        // The priced chapter is not handed out: a guest is sent to log in, and nothing is opened or paid.
        BookshopTabsFromStartTest.tap(chapters, "第2章 皮箱");
        // The priced chapter's tap is checked only by the next started activity: the phone login
        // screen.
        assertEquals(PhoneLoginActivity.class.getName(), started().getComponent().getClassName());
    }
}
