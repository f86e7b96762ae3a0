/*
 * Walks the third-party tab end to end against ReplacementServer: launch home, open the shop tab
 * and its fifth section, then add the server's OPDS source through AddOpdsActivity. The home
 * screen's pause and resume are then replayed so the tab reloads and shows the new source. The
 * test then opens its feed, downloads the first book and checks that opening it starts the reader.
 * Each screen is built from the intent captured from the one before, and await polls until the
 * state checked next is reached.
 */
package com.pelvetor.bookshop.fragment;

import static com.pelvetor.splash.StartApp.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelvetor.booksource.activity.AddOpdsActivity;
import com.pelvetor.booksource.activity.CustomEditView;
import com.pelvetor.booksource.opdsparser.BookstoreOPDSActivity;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.home.DocinHomeActivity;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.ReplacementServer;

/**
 * 三方小说: the server's OPDS source, picked from the 添加 screen's suggestions, shows on the tab,
 * lists its feed, and a book of the feed downloads and opens in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshopThirdSourceOpdsTest {

    /**
     * Kept so the test can read the server's base address for the expected source URL.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /**
     * Returns the first fragment of the given type in the manager, or null so await can keep
     * polling.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void theServersSourceIsAddedListsItsFeedAndABookDownloadsAndOpens() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // Storage permissions are granted before the download, which writes to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // Index 1 of the bottom bar selects the shop.
        home.tabView.onBnbItemClick(1);
        await(() -> find(home.getSupportFragmentManager(), BookshopMainFragment.class) != null);
        BookshopMainFragment shop = find(home.getSupportFragmentManager(), BookshopMainFragment.class);
        // The fifth child of the shop's tab group opens the third-party tab.
        shop.checkGroup.getChildAt(4).performClick();
        await(() -> find(shop.getChildFragmentManager(), BSThirdsourceBookFragment.class) != null);
        BSThirdsourceBookFragment tab = find(shop.getChildFragmentManager(), BSThirdsourceBookFragment.class);
        // The tab must finish its own load before the add button is used.
        await(() -> tab.getCurNetStatus() == BookshopBaseFragment.NetStatus.NetSuccess);

        tab.addButton.performClick();
        AddOpdsActivity add = Robolectric.buildActivity(AddOpdsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AutoCompleteTextView url = add.findViewById(R.id.et_diybooksources_url).findViewById(R.id.et);
        // The URL field must have exactly one suggestion, the server's source.
        await(() -> url.getAdapter() != null && url.getAdapter().getCount() == 1);
        // The user opens the suggestions and picks the first, the server's source.
        url.showDropDown();
        // setListSelection is retried until it takes, as the drop-down may not be ready at once.
        await(() -> {
            url.setListSelection(0);
            return url.getListSelection() == 0;
        });
        // performCompletion copies the selected suggestion into the field.
        url.performCompletion();
        assertEquals(server.base + "opds/catalog.xml", url.getText().toString());
        ((CustomEditView) add.findViewById(R.id.et_diybooksources_name)).setText("示例书库");
        add.findViewById(R.id.bt_diybooksources_addsuccess).performClick();
        // The add screen finishes once the source is saved.
        await(add::isFinishing);

        // Back on the home screen, as when the added screen closes.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        // One grid entry means the newly added source is listed.
        await(() -> tab.gridView.getAdapter() != null && tab.gridView.getAdapter().getCount() == 1);
        TextView name = tab.gridView.getAdapter().getView(0, null, tab.gridView).findViewById(R.id.item_name);
        assertEquals("示例书库", name.getText().toString());
        // Clicking the source opens its feed screen.
        tab.gridView.performItemClick(null, 0, 0);

        BookstoreOPDSActivity feed = Robolectric.buildActivity(BookstoreOPDSActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = feed.findViewById(R.id.lv_opds);
        // The feed is expected to hold two entries.
        await(() -> rows.getAdapter().getCount() == 2);
        TextView title = rows.getAdapter().getView(0, null, rows).findViewById(R.id.opds_item_name);
        assertEquals("Tea and Mountains", title.getText().toString());
        rows.performItemClick(null, 0, 0);
        TextView action = feed.findViewById(R.id.opds_book_action_button);
        // The first book starts undownloaded, so its action reads "下载".
        assertEquals("下载", action.getText().toString());

        action.performClick();
        // The label changes to "打开" when the download is done, and a second click then opens the
        // book.
        await(() -> "打开".equals(action.getText().toString()));
        action.performClick();
        // Opening the book must start MMBookReader.
        Intent read = shadowOf(feed).getNextStartedActivity();
        assertEquals(MMBookReader.class.getName(), read.getComponent().getClassName());
    }
}
