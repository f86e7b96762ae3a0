package app.cache3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.pelvetor.newshelf.cache.BookCacheManageActivity;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.bookstore.api.DocsServer;
import app.prefs.FileSizeUtils;

/**
 * The clear-cache dialog: it shows the size of the app's caches, clearing deletes them, and the
 * second button opens the book cache management.
 */
@RunWith(RobolectricTestRunner.class)
public class AppClearCacheDialogTest {

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File cached = new File(activity.getCacheDir(), "page.tmp");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();

        ClearCacheDialog dialog = new ClearCacheDialog(activity);
        dialog.show();
        final Button clear = dialog.dialog.findViewById(R.id.cachedialog_btn_app);
        // Other caches of the app (left by earlier tests) may add to the 2 KB of the file above.
        DocsServer.await(() -> dialog.cacheFiles.contains(activity.getCacheDir()) && dialog.cacheSize >= 2048
                && clear.getText().toString().equals("清除应用缓存(" + FileSizeUtils.formatSize(dialog.cacheSize) + ")"));

        clear.performClick();
        DocsServer.await(() -> "已清除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(cached.exists());
        assertFalse(dialog.dialog.isShowing());

        ClearCacheDialog again = new ClearCacheDialog(activity);
        again.show();
        again.dialog.findViewById(R.id.cachedialog_btn_book).performClick();
        assertEquals(BookCacheManageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
