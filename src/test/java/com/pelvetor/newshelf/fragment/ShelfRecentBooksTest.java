/*
 * Writes three books, launches the app and grants storage permissions. It opens each book from the
 * grid shelf through ShelfCells.open and checks that each started activity carries that book's id.
 * The header's four recent slots are then read, keeping only the visible ones, and must list
 * Gamma, Beta, Alpha, the reverse of the opening order. Last, the DAO's recent list for user "-1"
 * must hold three books with Gamma first.
 */
package com.pelvetor.newshelf.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.splash.StartApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookstore.api.DocsServer;
import app.cloud.CloudSettings;
import app.storage.BookDao;

/** Books put into the Books folder and opened from the shelf show in its recent slots, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRecentBooksTest {

    /** The names in the recent slots that show, without the file extension. */
    private static List<String> slots(GridStyleShelfFragment grid) {
        List<String> names = new ArrayList<String>();
        // slots and labels are paired by index, so the label read for slot i is always that slot's
        // own.
        int[] slots = {R.id.item1_container, R.id.item2_container, R.id.item3_container, R.id.item4_container};
        int[] labels = {R.id.tv_grid_label_1, R.id.tv_grid_label_2, R.id.tv_grid_label_3, R.id.tv_grid_label_4};
        for (int i = 0; i < slots.length; i++) {
            // Hidden slots are skipped; with three opened books only three names come back, though
            // four slots exist.
            if (grid.headerView.findViewById(slots[i]).getVisibility() == View.VISIBLE) {
                names.add(((TextView) grid.headerView.findViewById(labels[i])).getText().toString().replace(".txt", ""));
            }
        }
        return names;
    }

    @Test
    public void openedBooksShowInTheRecentSlots() throws Exception {
        new File(CloudSettings.booksDir).mkdirs();
        for (String name : new String[] {"Alpha", "Beta", "Gamma"}) {
            try (FileOutputStream out = new FileOutputStream(new File(CloudSettings.booksDir, name + ".txt"))) {
                for (int i = 0; i < 400; i++) {
                    out.write("Once upon a time.\n".getBytes("UTF-8"));
                }
            }
        }
        StartApp.launch();
        // Permissions are granted after launch and before any book is opened, so the opens below
        // run with storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        GridStyleShelfFragment grid = ShelfCells.grid();
        for (String name : new String[] {"Alpha", "Beta", "Gamma"}) {
            Intent reader = ShelfCells.open(grid, ShelfCells.book(grid, name));
            // The book name is the assertion message, so a failure says which book's id differed;
            // a missing extra reads as -1.
            assertEquals(name, reader.getLongExtra("BookId", -1), ShelfCells.book(grid, name).getBookId());
        }
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), slots(grid));

        // Back from the reader, the shelf reads the recent books from the database again.
        DocsServer.await(() -> BookDao.getInstance().getRecentBooks("-1").size() == 3);
        // Index 0 of the DAO's recent list must be the last book opened, matching the first slot
        // shown.
        assertEquals("Gamma", BookDao.getInstance().getRecentBooks("-1").get(0).getBookName().replace(".txt", ""));
    }
}
