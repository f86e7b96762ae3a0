/*
 * Launches the app from its start screen in Robolectric against the replacement server, and checks
 * what each screen shows on a 720x1280 px window. The helpers lay a window out with phone, then
 * judge views by their window position: onScreen and inside compare vertical spans, booksOnScreen
 * counts book cells, and readable measures text contrast against the first opaque background. The
 * shown overloads collect the ids and words of visible leaf views, so a dialog's controls can be
 * compared, in tree order, with an exact list. Positions are only meaningful after phone has
 * measured and laid out the window, so every check follows a call to phone or to a helper that
 * calls it. The server runs once for the whole class, and the books written to storage and the
 * shelf's database outlive each test.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.booksource.activity.CustomEditView;
import com.pelvetor.bookshop.fragment.BSThirdsourceBookFragment;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.bookshop.fragment.BookshopAlbumListTest;
import com.pelvetor.bookshop.home.BookshopTabsFromStartTest;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfViewHolder;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import com.pelvetor.newshelf.fragment.FolderFragment;
import com.pelvetor.newshelf.fragment.GridStyleShelfFragment;
import com.pelvetor.newshelf.fragment.ListStyleShelfFragment;
import com.pelvetor.newshelf.fragment.SDCardFragment;
import com.pelvetor.newshelf.fragment.ShelfCells;
import com.pelvetor.newshelf.fragment.ShelfFolderTest;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.cloud.CloudSettings;
import app.storage.BookDao;
import batchedit.BatchEditHelper;

/** Screens at phone size (720x1280 px at xhdpi), tried from the start: each shows what its code uses, and nothing of other screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensFromStartTest {

    /**
     * Starts the replacement server once before any test of the class runs, so each launch of the
     * app finds the server's responses.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    /**
     * Stops the server once, after the last test of the class.
     */
    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** Lays the window out as a phone's screen does; a dialog's window is as tall as its content. */
    public static View phone(View root, boolean fullScreen) {
        // Width is always exactly 720 px; height is exactly 1280 px for a full screen but AT_MOST
        // 1280 otherwise, so a dialog's decor measures to its content, e.g. content needing 400 px
        // measures 400 rather than 1280.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, fullScreen ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        // For a dialog the layout uses the measured height, so its window spans 0..400 in the
        // example above, not the whole screen.
        root.layout(0, 0, 720, fullScreen ? 1280 : root.getMeasuredHeight());
        return root;
    }

    /** True when the view shows, with some height, inside the screen. */
    static boolean onScreen(View view) {
        // Only the vertical span is checked: e.g. a view whose top is at y=1200 and height 100
        // ends at 1300, past 1280, so it is not on screen even if it shows.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= 1280;
    }

    /** True when the view shows, with some height, inside the area on the screen. */
    private static boolean inside(View view, View area) {
        // Both views must be on screen and the view's top and bottom must fall within the area's;
        // horizontal positions are not compared.
        int[] at = new int[2];
        int[] box = new int[2];
        view.getLocationInWindow(at);
        area.getLocationInWindow(box);
        return onScreen(view) && onScreen(area) && at[1] >= box[1] && at[1] + view.getHeight() <= box[1] + area.getHeight();
    }

    /** True when a book's cover shows in the shelf's list, laid out on the phone's screen. */
    private static boolean booksShown(View root, ListView books) {
        // Runs the main looper's pending work, such as adapter updates posted by a click, before
        // the window is laid out and searched.
        shadowOf(Looper.getMainLooper()).idle();
        phone(root, true);
        // findViewById returns the first cover found in the list's tree, so one laid-out book is
        // enough for a true result.
        View cover = books.findViewById(R.id.ns_grid_item_book_cover);
        return cover != null && inside(cover, books);
    }

    /** The books whose cover lies in the shelf's list on the phone's screen; each shows its name once, readable. */
    private static int booksOnScreen(View view, ListView books) {
        // A view tagged with a BookShelfViewHolder is one book's cell; the recursion stops there
        // and counts at most one.
        if (view.getTag() instanceof BookShelfViewHolder) {
            BookShelfViewHolder book = (BookShelfViewHolder) view.getTag();
            CharSequence name = book.subtitleText.getText();
            boolean shown = inside(book.coverImage, books);
            // A cover outside the list passes unchecked; a cover inside needs a non-empty name,
            // shown by exactly one TextView of the cell, with readable contrast. The && binds
            // tighter than ||, so the three checks apply only to shown books.
            assertTrue(name + " shows once", !shown || name.length() > 0 && showing(view, name) == 1 && readable(book.subtitleText));
            return shown ? 1 : 0;
        }
        int shown = 0;
        // The instanceof test sits in the loop condition, so a plain view has no children to visit
        // and adds 0.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown += booksOnScreen(((ViewGroup) view).getChildAt(i), books);
        }
        return shown;
    }

    /** How many views under the view show the words. */
    private static int showing(View view, CharSequence words) {
        // The view counts itself when it is a shown TextView whose text equals the words exactly,
        // then adds every match among its descendants; e.g. one title and one identical subtitle
        // give 2.
        int found = view instanceof TextView && view.isShown() && words.toString().contentEquals(((TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += showing(((ViewGroup) view).getChildAt(i), words);
        }
        return found;
    }

    /** True when the words' colour stands out (3:1) from the first opaque colour behind them, a colour or a placeholder image's. */
    public static boolean readable(TextView words) {
        // Walks from the text view up through its parents until the parent is no longer a View,
        // which is where the window's root ends.
        for (View view = words; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            // Backgrounds other than a ColorDrawable or BitmapDrawable give colour 0, whose alpha
            // is 0, so the walk goes on to the parent; a bitmap is judged by its pixel at (1,1)
            // alone.
            int colour = view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor()
                    : view.getBackground() instanceof BitmapDrawable ? ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(1, 1) : 0;
            if (Color.alpha(colour) == 255) {
                float text = Color.luminance(words.getCurrentTextColor());
                float back = Color.luminance(colour);
                // Contrast ratio of the lighter to the darker relative luminance, each plus 0.05:
                // black text on white gives 1.05/0.05 = 21, text of luminance 0.2 on white gives
                // 1.05/0.25 = 4.2 and passes, luminance 0.4 gives 1.05/0.45 ≈ 2.33 and fails.
                return (Math.max(text, back) + 0.05f) / (Math.min(text, back) + 0.05f) >= 3;
            }
        }
        // Reached when no view up to the root has an opaque colour, so text over a transparent
        // chain never counts as readable.
        return false;
    }

    /** A book of some 6 KB, as a user keeps on the card or the shelf keeps in its folder. */
    private static void writeBook(File file) throws Exception {
        // Creates any missing parent folders first; mkdirs returns false when they already exist,
        // and that result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each line is 15 ASCII bytes, so 400 lines make 6000 bytes, the "some 6 KB" of the
            // file.
            for (int i = 0; i < 400; i++) {
                out.write("Roses are red.\n".getBytes("UTF-8"));
            }
        }
    }

    /** The SD card list's row of the file, laid out on the phone's screen. */
    private static View fileRow(View root, ListView files, String file) {
        // Lays the window out first so the list has attached, positioned rows to search.
        phone(root, true);
        // Only the list's attached children are searched, so a file whose row lies beyond the
        // visible rows is reported as not listed.
        for (int i = 0; i < files.getChildCount(); i++) {
            TextView name = files.getChildAt(i).findViewById(R.id.file_name);
            if (name != null && file.contentEquals(name.getText())) {
                return files.getChildAt(i);
            }
        }
        throw new AssertionError("not listed: " + file);
    }

    /** True when the edit bar's 编辑 shows, and its five actions just while editing. */
    private static boolean shown(BatchEditHelper bar, boolean editing) {
        // Each of the five actions must be on screen exactly when editing is expected; one
        // mismatch makes the result false.
        for (View action : new View[] {bar.selectAll, bar.inverse, bar.important, bar.delete, bar.move}) {
            if (onScreen(action) != editing) {
                return false;
            }
        }
        // The edit button must be on screen in both states, editing or not.
        return onScreen(bar.editButton);
    }

    /** The ids of the views that show in the window, with their words. */
    private static List<String> shown(View view, List<String> found) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // Only leaf views with an assigned id are listed, by resource entry name; text views add
        // "=" and their text, e.g. "tv_price1=199豆点", and a text view with no text gives a bare
        // "name=".
        if (view.getId() > 0 && !(view instanceof ViewGroup)) {
            found.add(view.getResources().getResourceEntryName(view.getId())
                    + (view instanceof TextView ? "=" + ((TextView) view).getText() : ""));
        }
        // Children are visited in order, depth first, which fixes the order the exact assertEquals
        // lists rely on.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Lays the dialog's decor out at its content's height and starts a fresh list for each call.
     */
    private static List<String> shown(Dialog dialog) {
        return shown(phone(dialog.getWindow().getDecorView(), false), new ArrayList<String>());
    }

    /**
     * Goes from launch through the tab bar to the folder side menu and its new-folder dialog,
     * checking each one's controls.
     */
    @Test
    public void theTabBarSwitchesTabsAndTheFolderMenuAndItsDialogShowTheirOwnControls() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        View root = home.getWindow().getDecorView();
        assertTrue(onScreen(phone(root, true).findViewById(R.id.tabLayout)));
        View shelf = root.findViewById(R.id.lv_user_staticlist);
        // The failure message carries the list's height; the shelf's list must be taller than 600
        // of the 1280 px.
        assertTrue(shelf.getHeight() + " px", onScreen(shelf) && shelf.getHeight() > 600);
        BookshopTabsFromStartTest.tap(root, "书城");
        // After tapping 书城, the fragment at position 1 must be the shop's main fragment and
        // visible, before going back to 书架.
        assertTrue(AccountFromStartTest.shown(home, 1, BookshopMainFragment.class).isVisible());
        BookshopTabsFromStartTest.tap(root, "书架");

        root.findViewById(R.id.btn_menu_toolbar).performClick();
        // Runs the work posted by the menu button's click, so the folder menu exists when it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        FolderFragment folders = ShelfFolderTest.folderMenu(home);
        List<String> menu = shown(phone(root, true), new ArrayList<String>());
        // Outside editing, the menu must show 编辑 and neither 完成 nor 取消移动.
        assertTrue(String.valueOf(menu), menu.contains("nsf_menu_folder_edit=编辑") && !menu.contains("nsf_menu_folder_complete=完成")
                && !menu.contains("nsf_menu_folder_movecancle=取消移动"));
        assertEquals("我的书房|2|", AccountFromStartTest.texts(folders.myShelfHeader));
        assertEquals("未分类|2|", AccountFromStartTest.texts(folders.unclassifiedHeader));
        TextView count = folders.myShelfHeader.findViewById(R.id.nsf_menu_folder_allcount);
        int[] at = new int[2];
        count.getLocationInWindow(at);
        // The count's right edge must lie in the part of the screen the sliding menu uses, 720 px
        // less the menu offset and shadow width; e.g. an offset of 120 px and a shadow of 15 px
        // would leave it 585 px.
        assertTrue(readable(BookshopAlbumListTest.shown(folders.myShelfHeader, "我的书房")) && readable(count)
                && at[0] + count.getWidth() <= 720 - home.getResources().getDimensionPixelSize(R.dimen.sliding_menu_offset)
                - home.getResources().getDimensionPixelSize(R.dimen.shadow_width));

        // The new-folder dialog must show a title, an empty name field and its two buttons, in
        // this order.
        folders.addFolderButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[nsf_fragment_folder_title=新建文件夹, nsf_fragment_folder_rename_name=, nsf_fragment_folder_rename_ok=确定, "
                + "nsf_fragment_folder_rename_cancle=取消]", String.valueOf(shown(ShadowDialog.getLatestDialog())));
    }

    @Test
    public void aDocumentsPageItsRewardAndTheShelfsDeleteShowTheirOwnControls() throws Exception {
        // Storage permissions let the app list and read the book written below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // Reports a connected Wi-Fi network as the active one, for the code that asks the
        // ConnectivityManager before loading.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Writes the book into the cloud settings' books folder before the app is launched.
        writeBook(new File(CloudSettings.booksDir, "Poems.txt"));
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        AccountFromStartTest.register(home, "13800000041", "abc123");

        // Tab 0 holds the documents list, where the named document is tapped.
        home.tabView.onBnbItemClick(0);
        BookshopTabsFromStartTest.settle();
        BookshopTabsFromStartTest.tap(home.getWindow().getDecorView(), "劳动合同范本");
        Activity preview = AccountFromStartTest.next();
        View page = preview.findViewById(R.id.bookstore_preview_webView_container);
        // Waits, through StartApp.await, until the preview's page container holds a child view.
        StartApp.await(() -> ((ViewGroup) page).getChildCount() > 0);
        phone(preview.getWindow().getDecorView(), true);
        // On failure the message shows whether the page is shown and the page's and window's
        // heights.
        assertTrue(page.isShown() + " " + page.getHeight() + " " + preview.getWindow().getDecorView().getHeight(), onScreen(page) && page.getHeight() > 300);

        preview.findViewById(R.id.bookstore_preview_state).performClick();
        // Waits until the latest dialog is the one with the price rows before reading its
        // controls.
        StartApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_price1) != null);
        List<String> reward = shown(ShadowDialog.getLatestDialog());
        // The reward dialog must list all three prices; other controls may show as well.
        assertTrue(String.valueOf(reward), reward.containsAll(List.of("tv_price1=199豆点", "tv_price2=299豆点", "tv_price3=399豆点")));
        ShadowDialog.getLatestDialog().dismiss();
        TextView state = preview.findViewById(R.id.bookstore_preview_state);
        // After the dialog closes, the preview's state button must come to read 阅读.
        StartApp.await(() -> "阅读".contentEquals(state.getText()));
        preview.finish();

        // Tab 3 is the shelf; ShelfCells.shelf gives its fragment.
        home.tabView.onBnbItemClick(3);
        BookshopTabsFromStartTest.settle();
        View root = home.getWindow().getDecorView();
        // 上传 lists the books to upload over the upload bar; its 上传 leaves.
        DocinShelfFragment shelf = ShelfCells.shelf();
        shelf.gridFragment.exportIcon.performClick();
        // After the export icon's click, a book cover must show in the grid, with the menu's
        // start-all button and upload icon on screen.
        assertTrue(booksShown(root, shelf.gridFragment.listView) && onScreen(shelf.shelfMenuFragment.startAllButton)
                && onScreen(shelf.shelfMenuFragment.uploadIcon));
        shelf.shelfMenuFragment.uploadIcon.performClick();
        // The setting button's screen is where 全选 then 删除 are tapped; the delete confirmation's
        // four controls are then compared exactly.
        root.findViewById(R.id.setting).performClick();
        BookshopTabsFromStartTest.settle();
        BookshopTabsFromStartTest.tap(root, "全选");
        BookshopTabsFromStartTest.tap(root, "删除");
        assertEquals("[id_ok_cancel_title=删除项目, id_ok_cancel_content=删除后文件将从书架中移除，确定吗？, id_ok_cancel_ok=确认删除, "
                + "id_dialog_cancel=再想想]", String.valueOf(shown(ShadowDialog.getLatestDialog())));
    }

    /**
     * Checks the news channel's articles, the scanner's buttons and the captcha dialog shown when
     * registering.
     */
    @Test
    public void theNewsChannelListsItsArticlesTheScannerShowsItsBackButtonAndHelpAndTheRegisterCaptchaItsOwnControls() throws Exception {
        // The camera permission lets the scanner screen open with its buttons.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        home.tabView.onBnbItemClick(2);
        BookshopTabsFromStartTest.settle();
        View root = home.getWindow().getDecorView();
        BookshopTabsFromStartTest.tap(root, "资讯");
        ListView articles = root.findViewById(R.id.lv_subscribe_news_list_content);
        // Waits for the article list's adapter to hold more than two rows before laying the window
        // out.
        StartApp.await(() -> articles.getAdapter() != null && articles.getAdapter().getCount() > 2);
        phone(root, true);
        // More than two rows must be attached after layout, and the named article's text must read
        // against its background.
        assertTrue(onScreen(articles) && articles.getChildCount() > 2 && readable(BookshopAlbumListTest.shown(articles, "本周新上线的文档专题\n2026-12-10")));
        // Calls the home activity's onKeyDown with a back key event, as a back press would, to
        // leave the channel.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        BookshopTabsFromStartTest.settle();
        // 精品's page is white too: its title reads.
        BookshopTabsFromStartTest.tap(root, "精品");
        assertTrue(readable(BookshopAlbumListTest.shown(root, "精品")));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        BookshopTabsFromStartTest.settle();

        // The top bar's left button opens the scanner as the next activity.
        root.findViewById(R.id.docin_home_top_title_left_btn).performClick();
        Activity scan = AccountFromStartTest.next();
        phone(scan.getWindow().getDecorView(), true);
        assertTrue(onScreen(scan.findViewById(R.id.scan_back_btn)));
        assertTrue(onScreen(scan.findViewById(R.id.scan_help_btn)));
        // Finishes the scanner before going on to registration from the home activity.
        scan.finish();

        AccountFromStartTest.passwordLogin(home).findViewById(R.id.btn_register).performClick();
        Activity register = AccountFromStartTest.next();
        ((EditText) register.findViewById(R.id.et_register_by_phone_phone_number)).setText("13800000041");
        register.findViewById(R.id.btn_send_verification_code).performClick();
        // AccountOps.captchas is a static list; the test waits until the server side has recorded
        // a captcha.
        StartApp.await(() -> !AccountOps.captchas.isEmpty());
        // The captcha dialog must show an empty input, the captcha image (no text, as it is not a
        // TextView) and its confirm button.
        assertEquals("[et_register_verify_code_input=, iv_register_verify_code_img, btn_register_verify_code_sure=确定]",
                String.valueOf(shown(ShadowDialog.getLatestDialog())));
        // Clears the static captcha list, which would otherwise still hold this test's captcha in
        // later tests.
        AccountOps.captchas.clear();
    }

    /**
     * Fills the shelf and the SD card, then checks both shelf styles in and out of editing and the
     * SD card list.
     */
    @Test
    public void theShelfShowsItsBooksInGridAndListAndEachModeItsBooksAndBar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // One book goes to the external storage root, where the SD card list finds it; the three
        // below go to the shelf's folder.
        writeBook(new File(Environment.getExternalStorageDirectory(), "Poems.txt"));
        for (String book : new String[] {"Alpha.txt", "Beta.txt", "Gamma.txt"}) {
            writeBook(new File(CloudSettings.booksDir, book));
        }
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        View root = home.getWindow().getDecorView();
        DocinShelfFragment shelf = ShelfCells.shelf();
        GridStyleShelfFragment grid = shelf.gridFragment;
        // At start the grid shows a cover and its edit bar outside editing.
        assertTrue(booksShown(root, grid.listView) && shown(grid.batchEditHelper, false));
        // Five books: two rows of the grid show on the first screen.
        assertTrue(booksOnScreen(grid.listView, grid.listView) >= 4);

        // A long press edits: the books and the edit bar show; 编辑 leaves.
        ShelfCells.cell(grid, grid.bookAdapter.mBookDataList.get(0)).performLongClick();
        // After the long press the grid still shows covers and the bar is in editing.
        assertTrue(booksShown(root, grid.listView) && shown(grid.batchEditHelper, true));
        grid.batchEditHelper.editButton.performClick();
        assertTrue(booksShown(root, grid.listView) && shown(grid.batchEditHelper, false));

        // The list shows its books with the actions hidden; 编辑 shows them.
        grid.styleButton.performClick();
        // Runs the work the style button posted, so the list fragment is in place when fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ListStyleShelfFragment list = shelf.getListFragment();
        assertTrue(booksShown(root, list.listView) && shown(list.editHelper, false));
        // At least three rows of the list show a book, each with its name once and readable.
        assertTrue(booksOnScreen(list.listView, list.listView) >= 3);
        // The menu's edit icon puts the list's bar into editing.
        shelf.shelfMenuFragment.editIcon.performClick();
        assertTrue(booksShown(root, list.listView) && shown(list.editHelper, true));
        // Leaves editing; no check follows, it only restores the bar before the SD card is opened.
        list.editHelper.editButton.performClick();

        // The SD card lists its files over its import bar, and 扫描 opens the scan choices.
        shelf.slidingMenu.showMenu();
        // The folder menu's SD card row opens the card fragment of the same shelf.
        ShelfFolderTest.folderMenu(home).sdCardLayout.performClick();
        SDCardFragment card = shelf.sdCardFragment;
        // Waits until the card fragment is visible and its adapter's map holds Poems.txt as a key.
        StartApp.await(() -> card.isVisible() && card.arrayAdapter.aList != null && card.arrayAdapter.aList.containsKey("Poems.txt"));
        ListView files = card.getView().findViewById(R.id.lv_shelf_pull_sdcard_listview);
        // Finds the row of Poems.txt among the attached rows; fileRow throws when no attached row
        // shows that name.
        View poems = fileRow(root, files, "Poems.txt");
        assertTrue(inside(poems, files) && readable(poems.findViewById(R.id.file_name)) && onScreen(card.mBtnImport));
        // After the scan button's click the window is laid out again before the scan button and
        // start-to-scan button are checked.
        shelf.shelfMenuFragment.scanButton.performClick();
        phone(root, true);
        assertTrue(onScreen(card.mBtnStartToScan) && onScreen(shelf.shelfMenuFragment.scanButton));

        // The shelf's folder and database outlive a test: the class's other tests find the shelf they start with.
        ArrayList<BookMetaInfo> added = new ArrayList<BookMetaInfo>();
        // Only Alpha, Beta and Gamma are removed, and only when their file is deleted; the &&
        // stops deletion for any other name, and a book whose file stays also stays in the
        // database.
        for (BookMetaInfo book : grid.bookAdapter.mBookDataList) {
            if (List.of("Alpha", "Beta", "Gamma").contains(book.getBookName()) && new File(book.getBookPath()).delete()) {
                added.add(book);
            }
        }
        // Removes the database records of just the books whose files were deleted.
        BookDao.getInstance().deleteBooks(added);
    }

    /**
     * Checks the contrast of one document title, a row of the mine page, the shop's 精选 tab and the
     * third-sources empty tip.
     */
    @Test
    public void theDocumentsTabMineAndThirdSourcesReadOnTheirPages() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        View root = home.getWindow().getDecorView();
        home.tabView.onBnbItemClick(0);
        // Waits until a view showing the document's title exists before checking its contrast.
        StartApp.await(() -> BookshopAlbumListTest.shown(root, "劳动合同范本") != null);
        assertTrue(readable(BookshopAlbumListTest.shown(root, "劳动合同范本")));
        // The mine page's recharge row title must be readable as well.
        assertTrue(readable(AccountFromStartTest.mine(home).rechargeItem.findViewById(R.id.tv_item_title)));
        home.tabView.onBnbItemClick(1);
        BookshopTabsFromStartTest.settle();
        assertTrue(readable(BookshopAlbumListTest.shown(root, "精选")));
        BookshopTabsFromStartTest.tap(root, "三方小说");
        TextView tip = root.findViewById(R.id.empty_tips);
        // Under 三方小说, the empty tip must show and read against its background.
        assertTrue(tip.isShown() && readable(tip));
    }

    /**
     * Checks the messages list, a third-source OPDS feed and a book search down to the reader's
     * in-book search.
     */
    @Test
    public void myMessagesAnOpdsFeedAndABookSearchListTheirRowsOnScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        View root = home.getWindow().getDecorView();
        // 我的消息: the server's two messages on one screen.
        AccountFromStartTest.register(home, "13800000391", "abc123");
        AccountFromStartTest.mine(home).myMessageItem.performClick();
        Activity page = AccountFromStartTest.next();
        RecyclerView messages = page.findViewById(R.id.msg_rv);
        // Waits for the messages adapter to hold exactly two items, then the second row must lie
        // within the list.
        StartApp.await(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 2);
        phone(page.getWindow().getDecorView(), true);
        assertTrue(messages.getChildCount() == 2 && inside(messages.getChildAt(1), messages));
        page.finish();
        // Logged out, as the next test starts as a new user.
        AccountFromStartTest.logOut();

        // 三方小说: the server's OPDS source, added under the address that 添加 suggests, lists its feed's two books.
        BookshopTabsFromStartTest.tap(root, "书城");
        BookshopTabsFromStartTest.tap(root, "三方小说");
        BSThirdsourceBookFragment sources = AccountFromStartTest.shown(home, 1, BSThirdsourceBookFragment.class);
        sources.addButton.performClick();
        Activity add = AccountFromStartTest.next();
        AutoCompleteTextView url = add.findViewById(R.id.et_diybooksources_url).findViewById(R.id.et);
        // Waits for the address field's suggestions to hold exactly one entry, which is then typed
        // in as the source's address.
        StartApp.await(() -> url.getAdapter() != null && url.getAdapter().getCount() == 1);
        url.setText(String.valueOf(url.getAdapter().getItem(0)));
        ((CustomEditView) add.findViewById(R.id.et_diybooksources_name)).setText("示例书库");
        add.findViewById(R.id.bt_diybooksources_addsuccess).performClick();
        // Waits until the add screen is finishing after the success button's click.
        StartApp.await(add::isFinishing);
        // Calls Activity's non-public performPause and then performResume(false, "back") through
        // ReflectionHelpers, running the home activity's pause and resume lifecycle without other
        // navigation; the source grid is checked after.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        // The source grid must come to list exactly the one source just added.
        StartApp.await(() -> sources.gridView.getAdapter() != null && sources.gridView.getAdapter().getCount() == 1);
        BookshopTabsFromStartTest.tap(sources.gridView, "示例书库");
        Activity feed = AccountFromStartTest.next();
        ListView books = feed.findViewById(R.id.lv_opds);
        // Waits for the feed list's adapter to hold exactly two books, then both rows must be
        // attached and the second inside the list.
        StartApp.await(() -> books.getAdapter().getCount() == 2);
        phone(feed.getWindow().getDecorView(), true);
        assertTrue(books.getChildCount() == 2 && inside(books.getChildAt(1), books));
        // The feed's page shows none of the old catalogue's controls, and its top images their words.
        assertFalse(feed.findViewById(R.id.pirate_searchWord).isShown() || feed.findViewById(R.id.searchWord).isShown());
        // The feed's top images must show 返回 and 搜索 on screen.
        assertTrue(onScreen(BookshopAlbumListTest.shown(feed.getWindow().getDecorView(), "返回")) && onScreen(BookshopAlbumListTest.shown(feed.getWindow().getDecorView(), "搜索")));
        feed.finish();

        // 书城's search finds 青石巷; in its free chapters the reader's search lists the hits of 老周.
        root.findViewById(R.id.bookshop_top_search).performClick();
        BookshopTabsFromStartTest.settle();
        ((EditText) root.findViewById(R.id.auto_tv_search)).setText("青石");
        root.findViewById(R.id.ib_right).performClick();
        BookshopTabsFromStartTest.settle();
        // The search result for 青石 must show the book and author row readably in the results list.
        assertTrue(readable(BookshopAlbumListTest.shown(root.findViewById(R.id.lv_data_content), "青石巷\n南屿")));
        BookshopTabsFromStartTest.tap(root.findViewById(R.id.lv_data_content), "青石巷\n南屿");
        Activity detail = AccountFromStartTest.next();
        BookshopTabsFromStartTest.settle();
        // The detail screen's free-read button opens the reader as the next activity.
        detail.findViewById(R.id.item1_freeread).performClick();
        Activity reader = AccountFromStartTest.next();
        // The reader opens the book's text as it draws its first page.
        phone(reader.getWindow().getDecorView(), true).draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        BookshopTabsFromStartTest.settle();
        // The reader's search button opens the search screen, where 老周 is searched.
        reader.findViewById(R.id.BtnSearch).performClick();
        Activity search = AccountFromStartTest.next();
        ((EditText) search.findViewById(R.id.EtKeyWord)).setText("老周");
        search.findViewById(R.id.BtnStart).performClick();
        // The search is taken as finished once its progress bar is GONE.
        StartApp.await(() -> search.findViewById(R.id.PbSearch).getVisibility() == View.GONE);
        ListView hits = search.findViewById(R.id.LvSearch);
        phone(search.getWindow().getDecorView(), true);
        // Exactly two hits must be attached, the second inside the list, and the count text must
        // read 已搜到2条记录.
        assertTrue(hits.getChildCount() == 2 && inside(hits.getChildAt(1), hits));
        assertTrue(onScreen(search.findViewById(R.id.TvCount)));
        assertEquals("已搜到2条记录", ((TextView) search.findViewById(R.id.TvCount)).getText().toString());
    }

    /**
     * 书城's five top tabs, coupons, Plus rights, 充值豆点 and its payment choice, 充值记录's tabs and a
     * document's buy dialog lie on the screen; drawn natively, so that words take their real width.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theShopTabsCouponsPlusRightsRechargeAndBuyDialogShowTheirRowsAndControlsOnScreen() throws Exception {
        // Storage permissions are granted before launch, as in the other tests that register and
        // open documents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        View root = home.getWindow().getDecorView();
        BookshopMainFragment shop = AccountFromStartTest.shown(home, 1, BookshopMainFragment.class);
        BookshopTabsFromStartTest.settle();
        // Goes from the fifth tab down to the first; each tab button must lie wholly within x
        // 0..720 before its click.
        for (int tab = 4; tab >= 0; tab--) {
            phone(root, true);
            View button = shop.checkGroup.getChildAt(tab);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(tab + " at x=" + at[0], onScreen(button) && button.getWidth() > 0 && at[0] >= 0 && at[0] + button.getWidth() <= 720);
            button.performClick();
            BookshopTabsFromStartTest.settle();
            // pager is a static field of BookshopMainFragment; after the click its current item
            // must equal the tab's index.
            assertEquals(tab, BookshopMainFragment.pager.getCurrentItem());
            phone(root, true);
            // The page the adapter gives for that index must have its view on screen.
            assertTrue(onScreen(shop.pagerAdapter.getItem(tab).getView()));
        }

        AccountFromStartTest.register(home, "13800000051", "abc123");
        AccountFromStartTest.mine(home).couponsItem.performClick();
        com.pelvetor.coupons.CouponsActivity coupons = (com.pelvetor.coupons.CouponsActivity) AccountFromStartTest.next();
        // Waits for the coupons adapter to hold two items; both rows must be attached and the
        // second inside the list.
        StartApp.await(() -> coupons.getAdapter().getItemCount() == 2);
        phone(coupons.getWindow().getDecorView(), true);
        assertTrue(coupons.recyclerview.getChildCount() == 2 && inside(coupons.recyclerview.getChildAt(1), coupons.recyclerview));
        coupons.finish();

        // The eight Plus rights, as far as the page scrolls.
        AccountFromStartTest.mine(home).startVipButton.performClick();
        Activity plus = AccountFromStartTest.next();
        ListView page = plus.findViewById(R.id.lv_main_content);
        StartApp.await(() -> page.getAdapter() != null);
        ViewGroup rights = null;
        // Scrolls row by row with setSelection, laying out again each time, until the rights row's
        // last child lies inside the page or the rows run out; while that row is not attached,
        // findViewById returns null and the loop goes on.
        for (int row = 0; row < page.getCount() && (rights == null || !inside(rights.getChildAt(rights.getChildCount() - 1), page)); row++) {
            page.setSelection(row);
            phone(plus.getWindow().getDecorView(), true);
            rights = page.findViewById(R.id.linearLayout);
        }
        // The rights row must hold exactly eight children.
        assertEquals(8, rights.getChildCount());
        for (int i = 0; i < 8; i++) {
            View right = rights.getChildAt(i);
            // getRight is relative to the rights row, so each right must end within the row's
            // width as well as lie inside the page.
            assertTrue(inside(right, page) && right.getWidth() > 0 && right.getRight() <= rights.getWidth());
        }
        plus.finish();

        AccountFromStartTest.mine(home).rechargeItem.performClick();
        Activity recharge = AccountFromStartTest.next();
        BookshopTabsFromStartTest.settle();
        // The exchange rate text must be at least one line tall, so its words are not cut off.
        TextView rate = phone(recharge.getWindow().getDecorView(), true).findViewById(R.id.tv_exchange_rate);
        assertTrue(onScreen(recharge.findViewById(R.id.rl_select_pay_option)) && onScreen(recharge.findViewById(R.id.btn_recharge))
                && rate.getHeight() >= rate.getLineHeight());
        recharge.findViewById(R.id.rl_select_pay_option).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView choices = options.findViewById(R.id.recycler_view);
        StartApp.await(() -> choices.getAdapter().getItemCount() >= 2);
        // Lays the payment dialog out at its content height; the sheet is the first child of its
        // content frame and must have a background.
        View sheet = ((ViewGroup) phone(options.getWindow().getDecorView(), false).findViewById(android.R.id.content)).getChildAt(0);
        // At least two payment choices must be attached, the second inside the list.
        assertTrue(sheet.getBackground() != null && choices.getChildCount() >= 2 && inside(choices.getChildAt(1), choices));
        options.dismiss();
        recharge.finish();

        AccountFromStartTest.mine(home).rechargeRecordItem.performClick();
        Activity record = AccountFromStartTest.next();
        View coins = phone(record.getWindow().getDecorView(), true).findViewById(R.id.iv_recharge_record_docincoin_checker);
        assertTrue(onScreen(coins) && onScreen(record.findViewById(R.id.iv_recharge_record_voucher_checker)));
        // The two checkers' grandparent must hold the two tab labels, in this order.
        assertEquals("豆点|代金券|", BookstoreAccountFromStartTest.texts((View) coins.getParent().getParent()));
        record.finish();

        // A priced document, bought with no balance: the buy dialog offers a recharge package.
        home.tabView.onBnbItemClick(0);
        BookshopTabsFromStartTest.settle();
        // The documents tab's search bar opens the search view, where 模板 is searched and the
        // priced document is tapped.
        root.findViewById(R.id.document_home_top_title_search_bar).performClick();
        View search = root.findViewById(R.id.svg_content);
        ((EditText) search.findViewById(R.id.auto_tv_search)).setText("模板");
        search.findViewById(R.id.ib_right).performClick();
        BookshopTabsFromStartTest.settle();
        BookshopTabsFromStartTest.tap(root.findViewById(R.id.lv_data_content), "民事起诉状模板");
        Activity document = AccountFromStartTest.next();
        // Tapped once its pages show, as a user taps it: the document's info has come by then.
        ViewGroup documentPages = document.findViewById(R.id.bookstore_preview_webView_container);
        // Waits until the document's page container holds a view, as the comment above explains.
        StartApp.await(() -> documentPages.getChildCount() > 0);
        document.findViewById(R.id.bookstore_preview_state).performClick();
        // Waits until the latest dialog is the buy dialog with its package list.
        StartApp.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_products) != null);
        Dialog buy = ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView packages = buy.findViewById(R.id.rv_products);
        StartApp.await(() -> packages.getAdapter() != null && packages.getAdapter().getItemCount() > 0);
        // Lays the buy dialog out at its content height; the first package's price text must lie
        // inside the package list.
        phone(buy.getWindow().getDecorView(), false);
        assertTrue(inside(packages.getChildAt(0).findViewById(R.id.tv_recharge_doudian), packages));
    }
}
