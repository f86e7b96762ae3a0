/*
 * Provides the helpers settle, find and tap, which the other start-screen tests also call. The
 * first test uses them to walk the shop's four tabs from a launched home activity, check for one
 * known title on each page, and open the original book 青石巷 through to its detail. The other two
 * tests build the channel adapters directly. One lays out empty channels and expects no rows; the
 * other reuses a banner row for a second section. ReplacementServer stays up across every test in
 * the class, and Config sets the screen height to 800dp.
 */
package com.pelvetor.bookshop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.adapter.BSBoutiqueBookAdapter;
import com.pelvetor.bookshop.adapter.BSOriginalBookAdapter;
import com.pelvetor.bookshop.adapter.BSPublishBookAdapter;
import com.pelvetor.bookshop.view.BookshopBannerView;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model3.BannerInfo;
import app.model3.BoutiqueInfo;
import app.model3.FeedItem;

/** From the home screen: the shop's tabs list the server's books, and a listed original book opens its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BookshopTabsFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        server.ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.ReplacementServer.stop();
    }

    /**
     * Runs the main loop for a while as time goes on (the banner gallery posts its fling until time
     * moves), and on until the banner is at rest, so that an activity's setup() that follows ends.
     */
    public static void settle() throws InterruptedException {
        // 200 rounds of 10ms move the emulated clock 2 seconds in all and sleep as long in real
        // time, so work on other threads also gets time to finish.
        for (int step = 0; step < 200; step++) {
            // Within a round at most 500 tasks run, and only those already due; a task scheduled
            // later waits until the clock reaches it, so delayed posts get their turn step by
            // step.
            for (int task = 0; task < 500 && !shadowOf(Looper.getMainLooper()).isIdle()
                    && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); task++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        StartApp.rest();
    }

    /**
     * Depth-first search for the first visible TextView whose text equals text; a hidden view is
     * skipped with its whole subtree. Every visible TextView met on the way is added to texts in
     * visit order, so a failed search can report what was on screen.
     */
    private static TextView find(View view, String text, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // ArrayList.add always returns true, so the add only records the text and contentEquals
        // alone decides the match.
        if (view instanceof TextView && (texts.add(((TextView) view).getText().toString()) && text.contentEquals(((TextView) view).getText()))) {
            return (TextView) view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup runs
        // zero rounds.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text, texts);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Finds the text, then climbs to the nearest clickable ancestor, or stops at a row whose
     * parent is an AdapterView. It clicks that view the way a touch would, settles the loop and
     * returns the view that got the click.
     */
    public static View tap(View root, String text) throws InterruptedException {
        List<String> texts = new ArrayList<String>();
        View view = find(root, text, texts);
        assertTrue(text + " in " + texts, view != null);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // A list row goes through performItemClick with its adapter position, which calls the
            // list's OnItemClickListener.
            list.performItemClick(view, list.getPositionForView(view), 0);
        }
        settle();
        return view;
    }

    @Test
    public void eachTabListsTheServersBooksAndAnOriginalBookOpens() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        View root = home.getWindow().getDecorView();
        tap(root, "书城");
        BookshopMainFragment shop = null;
        // The last BookshopMainFragment among the manager's fragments is kept; shop stays null if
        // there is none.
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            shop = fragment instanceof BookshopMainFragment ? (BookshopMainFragment) fragment : shop;
        }
        // Each pair is a tab label and a title that must appear on that tab's page.
        String[][] tabs = {{"出版", "河流与城市"}, {"分类", "经管"}, {"精选", "山间小记"}, {"原创", "青石巷"}};
        View page = null;
        for (String[] tab : tabs) {
            tap(root, tab[0]);
            // pager is read as a static field of BookshopMainFragment, while pagerAdapter belongs
            // to this instance; the page checked is the fragment at the pager's current item.
            page = shop.pagerAdapter.getItem(BookshopMainFragment.pager.getCurrentItem()).getView();
            List<String> texts = new ArrayList<String>();
            assertTrue(tab[0] + ": " + texts, find(page, tab[1], texts) != null);
        }
        // page still holds the 原创 tab's view, the last one in tabs, so this tap lands on that
        // page's 青石巷 row.
        tap(page, "青石巷");

        // Robolectric records a started activity but does not run it, so the intent is taken here
        // and handed to a detail activity built by hand.
        Intent open = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals("2001", open.getStringExtra("book_id"));
        Activity detail = Robolectric.buildActivity(BookDetailOriginalActivity.class, open).setup().get();
        // settle lets the detail's requests and replies finish before the catalogue text is read.
        settle();
        // A serial's catalogue entry: its chapters and the day of its last update.
        assertEquals("目录  连载至13章(2024-07-01)",
                ((TextView) detail.findViewById(R.id.item2_bookdetail_catalogue)).getText().toString());
    }

    /** A channel whose reply holds no sections lays out an empty list. */
    @Test
    public void aChannelWithNoSectionsShowsNoRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<BoutiqueInfo> none = new ArrayList<BoutiqueInfo>();
        ArrayList<BannerInfo> banners = new ArrayList<BannerInfo>();
        // The same empty section and banner lists go to all three channel adapters.
        BaseAdapter[] channels = {new BSBoutiqueBookAdapter(none, banners, activity),
                new BSPublishBookAdapter(none, banners, activity), new BSOriginalBookAdapter(none, banners, activity)};
        for (BaseAdapter channel : channels) {
            ListView list = new ListView(activity);
            list.setAdapter(channel);
            // A ListView with no measure and layout pass has no children at all, so the zero count
            // would hold anyway; the 720x1280 pass makes zero mean the adapter produced no rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            assertEquals(channel.getClass().getSimpleName(), 0, list.getChildCount());
        }
    }

    /** A banner row reused for the original channel's next banner section shows that section's items. */
    @Test
    public void aReusedBannerRowShowsItsOwnSection() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<BoutiqueInfo> sections = new ArrayList<BoutiqueInfo>();
        for (String id : new String[] {"b1", "b2"}) {
            BoutiqueInfo section = new BoutiqueInfo();
            // Each section has category type 99 and one item of type 1 carrying a book, and the
            // ids b1 and b2 tell the two sections apart.
            section.fillObject(new JSONObject("{\"category\":{\"type\":\"99\"},\"boutique_data\":"
                    + "[{\"type\":\"1\",\"book\":{\"book_id\":\"" + id + "\"}}]}"));
            sections.add(section);
        }
        BSOriginalBookAdapter adapter = new BSOriginalBookAdapter(sections, new ArrayList<BannerInfo>(), activity);
        ListView list = new ListView(activity);
        // The row built for position 0 is passed back as convertView for position 2, so the
        // adapter must rebind the reused row; the check passes only if the banner now holds b2.
        View row = adapter.getView(2, adapter.getView(0, null, list), list);
        BookshopBannerView banner = row.findViewById(R.id.bookshop_banner_image_view);
        assertEquals("b2", ((FeedItem) banner.getAdapter().getItem(0)).getBook().getBook_id());
    }
}
