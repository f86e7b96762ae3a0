/*
 * Robolectric tests of the shop's third-party source screens, each against a new DocsServer with
 * the new-book-source URL also pointed at it. The tests stub one reply type and build the main,
 * category or category-list activity. They wait for an adapter or a state view to appear, read
 * rows through the adapters' getView, and tap them to check the next activity's extras. Two tests
 * host the source tab fragment directly, to check its first-load failure and which source a reused
 * cell of the user's own sources deletes.
 */
package com.pelvetor.bookshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.ThirdBookSortlistAdapter;
import com.pelvetor.bookshop.fragment.BSThirdsourceBookFragment;
import com.pelvetor.bookshop.fragment.BookshopBaseFragment;
import com.pelvetor.bookshop.fragment.SourceBookSortlistFragment;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.bookshop.view.NoScrollListView;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.zlibrary.ui.android.R;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.bookstore.api.DocsServer;
import app.model2.BookSource;

/** The third-party novel sources of the shop: ranking sections, category grids and a category's books. */
@RunWith(RobolectricTestRunner.class)
public class BookshopThirdSourceTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // This static URL is pointed at the server as well, so calls built from it are answered by
        // the stubs.
        DocinConfig.defaultNewBooksourceUrl = server.base + "OpenSource/newbooksource.do";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one source channel holding a single category, with sum passed through as given.
     */
    private static String channel(String id, int sum, String categoryId, String name) {
        return "{\"channel_id\":\"" + id + "\",\"sum\":" + sum + ",\"category_list\":[{\"category_id\":\""
                + categoryId + "\",\"name\":\"" + name + "\"}]}";
    }

    @Test
    public void rankingSectionsShowTheirBooksAndOpenTheBookDetail() throws Exception {
        // A section of type 26, whose books the test below expects in a NoScrollListView.
        server.on("source_sortlist", "{\"result\":\"0000\",\"body\":{\"sections\":[{\"category\":"
                + "{\"category_id\":\"c26\",\"name\":\"热门精品\",\"type\":\"26\"},\"boutique_data\":[{\"type\":\"1\","
                + "\"book\":{\"book_id\":\"b7\",\"title\":\"山海\",\"author\":\"甲\",\"book_detail\":{\"summary\":\"长篇\"}}}]}]}}");
        ThirdBookMainActivity activity = Robolectric.buildActivity(ThirdBookMainActivity.class).setup().get();
        // The first fragment of the main activity is the ranking list, whose adapter is set once
        // the reply arrives.
        SourceBookSortlistFragment fragment = (SourceBookSortlistFragment) activity.getSupportFragmentManager()
                .getFragments().get(0);
        // adapter stays null until the load completes, so it being set marks the end of loading.
        DocsServer.await(() -> fragment.adapter != null);

        ThirdBookSortlistAdapter adapter = fragment.adapter;
        assertEquals(1, adapter.getCount());
        // A throwaway FrameLayout serves as the parent, since only the inflated row is read.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("热门精品", ((TextView) row.findViewById(R.id.tv_section_title)).getText().toString());
        // This section type puts a list under this view id; the next test finds a grid under the
        // same id.
        NoScrollListView books = row.findViewById(R.id.gv_book_tags);
        View bookRow = books.getAdapter().getView(0, null, books);
        assertEquals("山海", ((TextView) bookRow.findViewById(R.id.booklist_part_list_title)).getText().toString());
        assertEquals("长篇", ((TextView) bookRow.findViewById(R.id.booklist_part_list_summary)).getText().toString());

        // The click goes through the inner list's item listener and opens the third-party book
        // detail with the book's id.
        books.performItemClick(bookRow, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirdBookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("b7", next.getStringExtra("book_id"));
    }

    @Test
    public void aSectionOfAnotherTypeShowsItsBooksInAGrid() throws Exception {
        // Type 1 instead of 26. The cast to NoScrollGridView below throws ClassCastException if
        // this section is laid out as a list.
        server.on("source_sortlist", "{\"result\":\"0000\",\"body\":{\"sections\":[{\"category\":"
                + "{\"category_id\":\"c1\",\"name\":\"玄幻\",\"type\":\"1\"},\"boutique_data\":[{\"type\":\"1\","
                + "\"book\":{\"book_id\":\"b8\",\"title\":\"长风\",\"author\":\"丙\"}}]}]}}");
        ThirdBookMainActivity activity = Robolectric.buildActivity(ThirdBookMainActivity.class).setup().get();
        SourceBookSortlistFragment fragment = (SourceBookSortlistFragment) activity.getSupportFragmentManager()
                .getFragments().get(0);
        DocsServer.await(() -> fragment.adapter != null);

        View row = fragment.adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("玄幻", ((TextView) row.findViewById(R.id.tv_section_title)).getText().toString());
        assertEquals(1, ((NoScrollGridView) row.findViewById(R.id.gv_book_tags)).getAdapter().getCount());
    }

    @Test
    public void categoryGridsOpenTheBooksOfTheTappedCategory() throws Exception {
        // Three channels with one category each. The girls' grid is expected to begin with channel
        // 2's category, 21 言情, not with the first channel's.
        server.on("source_bookcategory", "{\"result\":\"0000\",\"body\":{\"source_channels\":["
                + channel("1", 120, "11", "玄幻") + "," + channel("2", 80, "21", "言情") + ","
                + channel("3", 30, "31", "历史") + "]}}");
        ThirdBookCategoryActivity activity = Robolectric.buildActivity(ThirdBookCategoryActivity.class).setup().get();
        NoScrollGridView girls = activity.findViewById(R.id.gridview_girl);
        DocsServer.await(() -> girls.getAdapter() != null);
        // type() of the recorded call confirms that the category screen sent that request type.
        assertEquals("source_bookcategory", server.last("source_bookcategory").type());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollview_content).getVisibility());

        // Position 0 of the girls' grid opens the category list for 21 言情 and passes both its id
        // and its name.
        girls.performItemClick(null, 0, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirdBookCategoryListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("21", next.getStringExtra("category_id"));
        assertEquals("言情", next.getStringExtra("category_name"));
    }

    @Test
    public void aCategoryListsItsBooksPageByPageAndOpensOne() throws Exception {
        server.on("source_booklist", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":1},"
                + "\"source_books\":[{\"type\":\"1\",\"book\":{\"book_id\":\"b9\",\"title\":\"长河\",\"author\":\"乙\"}}]}}");
        // The same extras that the category grid sends: the id and the display name.
        Intent intent = new Intent().putExtra("category_id", "21").putExtra("category_name", "言情");
        ThirdBookCategoryListActivity activity = Robolectric.buildActivity(ThirdBookCategoryListActivity.class, intent)
                .setup().get();
        ListView list = activity.findViewById(R.id.lv_book_list);
        DocsServer.await(() -> list.getAdapter() != null);

        JSONObject body = server.last("source_booklist").value().getJSONObject("body");
        assertEquals("21", body.getString("category_id"));
        // The first load asks for page 1.
        assertEquals(1, body.getInt("cur_page"));
        // A ListView with header rows wraps its adapter so that positions count the headers first,
        // so the first book row sits at the header count.
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("长河", ((TextView) row.findViewById(R.id.tv_bd_title)).getText().toString());

        list.performItemClick(row, first, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirdBookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("b9", next.getStringExtra("book_id"));
    }

    @Test
    public void aCategoryEntryWithoutATypeListsAsADocument() throws Exception {
        // An entry with no type and no book, only a document, which must still make a row from the
        // document's title.
        server.on("source_booklist", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":1},"
                + "\"source_books\":[{\"document\":{\"title\":\"茶经\"}}]}}");
        Intent intent = new Intent().putExtra("category_id", "21").putExtra("category_name", "言情");
        ThirdBookCategoryListActivity activity = Robolectric.buildActivity(ThirdBookCategoryListActivity.class, intent)
                .setup().get();
        ListView list = activity.findViewById(R.id.lv_book_list);
        // The wait also ends if the empty view shows, so a failed parse stops it at once and the
        // assertion below reports the failure.
        DocsServer.await(() -> list.getAdapter() != null || activity.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);

        assertTrue(list.getAdapter() != null);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("茶经", ((TextView) row.findViewById(R.id.tv_bd_title)).getText().toString());
    }

    @Test
    public void aFailedCategoryLoadShowsTheRetryViewAndRetryAsksAgain() throws Exception {
        server.on("source_bookcategory", "{\"result\":\"9999\"}");
        ThirdBookCategoryActivity activity = Robolectric.buildActivity(ThirdBookCategoryActivity.class).setup().get();
        DocsServer.await(() -> activity.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        // Calls recorded so far, counted after the failure view shows, so the next wait reacts
        // only to the retry's request.
        int asked = server.calls.size();

        activity.findViewById(R.id.iv_refresh).performClick();

        // The refresh tap must send a new request.
        DocsServer.await(() -> server.calls.size() > asked);
        DocsServer.await(() -> activity.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE);
        // The stub still fails, so once loading ends the empty view is back.
        assertTrue(activity.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedFirstLoadOfTheSourceTabShowsTheRetryView() {
        server.on("customsourcelist", "{\"result\":\"9999\"}");
        // A bare FragmentActivity hosts the tab, so the tab is tested on its own.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BSThirdsourceBookFragment tab = new BSThirdsourceBookFragment();
        // commitNow adds the fragment synchronously, so the tab is attached before the wait
        // starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        DocsServer.await(() -> tab.getCurNetStatus() == BookshopBaseFragment.NetStatus.NetError);
        // Exactly one request, so the failed first load is not retried on its own.
        assertEquals(1, server.count("customsourcelist"));
        assertEquals(View.VISIBLE, tab.errorLayout.getVisibility());
        // Once the error shows, the loading view is hidden with INVISIBLE.
        assertEquals(View.INVISIBLE, tab.loadingLayout.getVisibility());
    }

    /** In edit mode a cell of the user's sources that is reused for another source deletes the source it shows now. */
    @Test
    public void aReusedSourceCellDeletesTheSourceItShows() {
        // The adapter needs only a context, so a plain Activity is enough.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BSThirdsourceBookFragment tab = new BSThirdsourceBookFragment();
        tab.diySources = new ArrayList<BookSource>();
        for (String name : new String[] {"甲", "乙", "丙"}) {
            BookSource source = new BookSource();
            source.setName(name);
            tab.diySources.add(source);
        }
        // SourceAdapter is an inner class, so it is created through the tab instance.
        tab.diyAdapter = tab.new SourceAdapter(activity, tab.diySources);
        GridView grid = new GridView(activity);
        // Trace: getView(2) inflates a cell showing 丙, and getView(0) then reuses it as
        // convertView for 甲, so deleting from that cell removes 甲 and leaves 乙 and 丙.
        tab.diyAdapter.getView(0, tab.diyAdapter.getView(2, null, grid), grid)
                .findViewById(R.id.item_delete).performClick();
        assertEquals(2, tab.diySources.size());
        // With 乙 now first, the source removed was 甲, the one the cell shows now, not 丙, the one
        // the cell was built for.
        assertEquals("乙", tab.diySources.get(0).getName());
    }
}
