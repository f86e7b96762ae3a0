/*
 * Opens the shop as a guest, reads three section lists through its tabs and opens a subject from
 * 出版. Each list read taps the shop tab, the section tab and an entry on the home window, collects
 * the shown texts, then sends a back key so the next read starts from the section's own page. The
 * home activity sits in a static field that the test sets before any helper uses it.
 */
package server;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvetor.bookshop.home.BookshopTabsFromStartTest;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** From the home screen, as a guest: the shop's section lists and a subject. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BookstoreListsFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /**
     * Set by the test at launch; shop and list read it, so they cannot run before that.
     */
    private static DocinHomeActivity home;

    /** The shop's tab as the user sees it. */
    private static View shop(String tab) throws Exception {
        // Taps 书城 first, so the section tabs are present whichever screen is showing.
        View root = home.getWindow().getDecorView();
        BookshopTabsFromStartTest.tap(root, "书城");
        BookshopTabsFromStartTest.tap(root, tab);
        return root;
    }

    /**
     * Unlike the coupons test's version, recursion enters every group, and isShown filters each
     * TextView by its own and its ancestors' visibility.
     */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Taps the entry and reads the list it opens, then goes back. */
    private static String list(String tab, String entry) throws Exception {
        View root = shop(tab);
        BookshopTabsFromStartTest.tap(root, entry);
        String texts = texts(root);
        // The back key goes through the activity's onKeyDown, then settle lets the return to the
        // section page finish.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        BookshopTabsFromStartTest.settle();
        return texts;
    }

    @Test
    public void eachSectionListShowsItsBooksAndASubjectPictureOpensItsSubject() throws Exception {
        home = (DocinHomeActivity) StartApp.launch();
        // 精选's first 全部书籍 is 精品推荐's, newest first.
        String picks = list("精选", "全部书籍");
        assertTrue(picks, picks.contains("精品推荐|星空观测手册|陈启明|"));
        assertTrue(list("出版", "免费书").contains("免费图书|山间小记|林白舟|"));
        String boys = list("原创", "男频");
        // The 男频 list must show its own book and not 青石巷, which belongs to another list.
        assertTrue(boys, boys.contains("男生最爱|风起长安|北川|") && !boys.contains("青石巷"));

        // 出版's 专题: two subjects' pictures; the first opens its subject.
        View root = shop("出版");
        // Lays the page out at 720 by 1280 pixels before the subject picture is clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        root.findViewById(R.id.iv_publisttopic_leftpic).performClick();
        BookshopTabsFromStartTest.settle();
        // The opened subject shows its title followed by its description.
        assertTrue(texts(root).contains("|山水与人间|写山水，也写山水里的人。|"));
    }
}
