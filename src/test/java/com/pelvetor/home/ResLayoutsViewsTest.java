/*
 * Before each test, starts a local DocsServer, points the app at it and sets the VIP-area source,
 * and after each test undoes both. The test opens FragmentContainerActivity with a fragment_name
 * extra naming DocumentSearchFragment. It types a query, fires the search editor action and checks
 * that the fragment now in fl_fragment is the document result list, attached directly to that
 * frame.
 */
package com.pelvetor.home;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;

import com.pelvetor.document.ui.DocumentSearchDocumentListFragment;
import com.pelvetor.document.ui.DocumentSearchFragment;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;
import app.vip.VipConstants;

/** The VIP area's document search, hosted alone in FragmentContainerActivity, opens its results over the search page. */
@RunWith(RobolectricTestRunner.class)
public class ResLayoutsViewsTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // This is a static field shared across tests, so tearDown sets it back to empty and later
        // tests in the same process do not see this source.
        VipConstants.vipAreaSource = "FROM_PLUS_VIP_AREA";
    }

    @After
    public void tearDown() {
        VipConstants.vipAreaSource = "";
        server.stop();
    }

    @Test
    public void aSearchOpensTheResultListInTheHostsFragmentFrame() {
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent().putExtra("fragment_name", DocumentSearchFragment.class.getName())).setup().get();
        AutoCompleteTextView input = activity.findViewById(R.id.auto_tv_search);
        input.setText("java");
        // Calls the editor action directly, as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        assertTrue(shown instanceof DocumentSearchDocumentListFragment);
        // The result list's root view must have the host's frame itself as its parent, not a frame
        // nested inside the search page.
        assertSame(activity.findViewById(R.id.fl_fragment), shown.getView().getParent());
    }
}
