/*
 * Checks that screens reached from the app's start lay out what their code uses, at 360dp × 640dp
 * xhdpi (720 × 1280 px). The first test covers the survey invitation, a document's share dialog
 * and uploader list, and the 书城 category page and book detail: no placeholder text and no
 * zero-height lists. The second registers by phone, then walks the reader: its bars appear on a
 * tap, the batch-buy choices and a quote, the contents and bookmark list, and the recharge popup's
 * tips. The third checks the info dialogs, the login page's third-party labels and the share
 * dialog's 取消. Text checks go through words, which puts a bar on each side of every shown word.
 * Position checks go through ScreensFromStartTest.phone and onScreen. The second and third tests
 * end with AccountFromStartTest.logOut, so each test starts as a new user.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.home.BookshopTabsFromStartTest;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.popwindow.splitpopwindow.RechargePop;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;
import com.zenvivel.mmbookreader.ChapterInfoActivity;
import com.zenvivel.mmbookreader.MMBookReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Screens reached from the start show what their code uses: no view takes another's room, no control shows out of turn. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** The words that the view shows, each between bars: "|是|否|". */
    private static String words(View view) {
        // The leading bar means every word sits between two bars, so "|是|" matches the word 是
        // alone and not a longer text that contains it.
        return "|" + BookstoreAccountFromStartTest.texts(view);
    }

    /** Controls show their words, and rows that show a book's title show no placeholder word beside it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theSurveyShareUploaderCategoryAndDetailPagesShowTheirContent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // SurveyFromStartTest.invitation returns the survey invitation shown to a new user; its
        // yes and no buttons must show 是 and 否.
        Dialog asked = SurveyFromStartTest.invitation(home);
        String invitation = words(asked.getWindow().getDecorView());
        assertTrue(invitation, invitation.contains("|是|") && invitation.contains("|否|"));
        asked.findViewById(R.id.surveyYesTextView).performClick();
        Activity survey = AccountFromStartTest.next();
        // After 是 opens the survey, its retry control must not be visible while nothing has
        // failed.
        assertNotEquals(View.VISIBLE, survey.findViewById(R.id.tv_retry).getVisibility());
        survey.finish();

        home.tabView.onBnbItemClick(0);
        BookshopTabsFromStartTest.settle();
        // The document list slides over the category column: its rows hide the column's words.
        assertNotNull(((View) home.findViewById(R.id.refreshlistview).getParent()).getBackground());
        BookshopTabsFromStartTest.tap(home.getWindow().getDecorView(), "劳动合同范本");
        Activity preview = AccountFromStartTest.next();
        // Tapping bookstore_preview_report must open the share dialog; all five channels and 取消
        // are then checked as whole words.
        preview.findViewById(R.id.bookstore_preview_report).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        String channels = words(share.getWindow().getDecorView());
        for (String channel : new String[] {"新浪微博", "微信", "微信朋友圈", "QQ朋友圈", "取消"}) {
            assertTrue(channels, channels.contains("|" + channel + "|"));
        }
        share.dismiss();
        preview.findViewById(R.id.ll_uploader).performClick();
        Activity uploader = AccountFromStartTest.next();
        // A zero height would mean the uploader list got no room in its layout.
        assertTrue(uploader.findViewById(R.id.uploader_list).getHeight() > 0);
        uploader.finish();
        preview.finish();

        View root = home.getWindow().getDecorView();
        BookshopTabsFromStartTest.tap(root, "书城");
        BookshopTabsFromStartTest.tap(root, "分类");
        // 书籍一 is placeholder text; the category column must show only real category names.
        assertFalse(words(root.findViewById(R.id.lv_book_category)).contains("书籍一"));
        BookshopTabsFromStartTest.tap(root.findViewById(R.id.lv_book_category), "经管");
        View books = root.findViewById(R.id.lv_bookshop_bookcategory_sublist);
        assertTrue(books.getHeight() > 0);
        // The page covers the home screen's dark backdrop, so its grey rows stay readable.
        assertNotNull(((View) books.getParent()).getBackground());
        BookshopTabsFromStartTest.tap(books, "河流与城市");
        Activity detail = AccountFromStartTest.next();
        BookshopTabsFromStartTest.settle();
        String shown = words(detail.getWindow().getDecorView());
        // The detail page must show the related book 山间小记 and no placeholder text.
        assertTrue(shown, shown.contains("|山间小记|") && !shown.contains("书籍一"));
    }

    /**
     * On a phone, from the start: the register page shows only its own fields; the reader's bars show when the page is
     * tapped, as rows of controls with their words; the batch-buy choices say what they buy; the contents list their
     * chapters on screen; 书签 shows 管理 alone until it is tapped; the recharge tips are on screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theRegisterPageAndTheReadersBarsContentsBookmarksAndBuyChoicesShowTheirOwnControls() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // AccountFromStartTest.codeSent reaches the phone register page with a code already sent
        // for 13800000093.
        Activity register = AccountFromStartTest.codeSent(home, "13800000093", "abc123");
        View form = ScreensFromStartTest.phone(register.getWindow().getDecorView(), true);
        assertTrue(ScreensFromStartTest.onScreen(form.findViewById(R.id.et_register_by_phone_phone_number))
                && ScreensFromStartTest.onScreen(form.findViewById(R.id.btn_register)));
        // The page's second form, with email, username and passwords, must be hidden while
        // registering by phone.
        for (int other : new int[] {R.id.edtEmail, R.id.edtUserName, R.id.edtPassword, R.id.edtPasswordConfirm, R.id.btnRegister}) {
            assertFalse(form.findViewById(other).isShown());
        }
        ((EditText) register.findViewById(R.id.et_register_by_phone_verification_code)).setText(String.valueOf(AccountOps.smsCodes.get("13800000093")));
        register.findViewById(R.id.btn_register).performClick();
        // The register page finishes itself once registration succeeds.
        StartApp.await(register::isFinishing);

        // The book detail page is built directly with book_id 2001 instead of being reached
        // through the tabs.
        Activity detail = Robolectric.buildActivity(BookDetailOriginalActivity.class,
                new Intent().putExtra("book_id", "2001")).setup().get();
        BookshopTabsFromStartTest.settle();
        assertFalse(words(detail.getWindow().getDecorView()).contains("查看书籍一"));
        detail.findViewById(R.id.item1_freeread).performClick();
        // A one-element array lets the lambda keep the intent. getNextStartedActivity removes the
        // intent from the queue, so the first non-null one is kept and not polled again.
        Intent[] open = new Intent[1];
        StartApp.await(() -> open[0] != null || (open[0] = shadowOf(detail).getNextStartedActivity()) != null);
        MMBookReader reader = Robolectric.buildActivity(MMBookReader.class, open[0]).setup().get();
        StartApp.rest();
        View page = reader.docinReadView2;
        // The bars must be hidden before the page is tapped.
        assertNotEquals(View.VISIBLE, reader.findViewById(R.id.mBookButtonsView).getVisibility());
        long down = SystemClock.uptimeMillis();
        // A down and an up at the page's centre, 50 ms apart, make one tap.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        StartApp.rest();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.mBookButtonsView).getVisibility());
        assertTrue(reader.findViewById(R.id.MainMenu).isShown() && reader.findViewById(R.id.NavigationBar).isShown());
        View screen = ScreensFromStartTest.phone(reader.getWindow().getDecorView(), true);
        // 1280 / 3 is 426 px in integer division, so the two bars together must take less than a
        // third of the 1280 px screen height.
        assertTrue(reader.findViewById(R.id.MainMenu).getHeight() + reader.findViewById(R.id.NavigationBar).getHeight() < 1280 / 3);
        // The two arrays run in parallel: BtnBack and BtnProBack are both 返回. Each button's parent
        // must show exactly its one word, and the button must be on screen.
        int[] images = {R.id.BtnBack, R.id.BtnTOC, R.id.BtnSearch, R.id.BtnBookMark, R.id.BtnProBack, R.id.BtnChange, R.id.BtnFont, R.id.BtnTTS, R.id.BtnMode, R.id.BtnTurnPage};
        String[] names = {"返回", "目录", "搜索", "书签", "返回", "更换", "字体", "听书", "模式", "翻页"};
        for (int i = 0; i < images.length; i++) {
            View image = screen.findViewById(images[i]);
            assertTrue(names[i], ScreensFromStartTest.onScreen(image) && ("|" + names[i] + "|").equals(words((View) image.getParent())));
        }

        reader.findViewById(R.id.BtnBookMark).performClick();
        // The tap on BtnBookMark comes first; tobuybook then opens the batch-buy popup through
        // reader.popManager.
        reader.findViewById(R.id.tobuybook).performClick();
        View choices = reader.popManager.popup.getContentView();
        StartApp.await(() -> choices.findViewById(R.id.button1).isShown());
        ScreensFromStartTest.phone(choices, true);
        assertTrue(words(choices), words(choices).contains("|购买后10章|购买后40章|购买后100章|购买剩余章节|"));
        for (int choice : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4}) {
            assertTrue(ScreensFromStartTest.onScreen(choices.findViewById(choice)));
        }
        // 购买后10章 quotes the first ten priced chapters: the first and last titles and the price show.
        AccountOps.byName.get("13800000093").coin = 100;
        choices.findViewById(R.id.button1).performClick();
        View quote = reader.popManager.popup.getContentView();
        StartApp.await(() -> words(quote).contains("第13章"));
        ScreensFromStartTest.phone(quote, true);
        // Ten priced chapters starting at chapter 4 run to chapter 13 (4 + 10 − 1), so those two
        // titles bound the quote, with 100豆点 before them.
        assertTrue(words(quote), words(quote).contains("|100豆点|第4章 雨夜|第13章 冬至|") && ScreensFromStartTest.onScreen(quote.findViewById(R.id.buy_to)));
        reader.popManager.popup.dismiss();

        reader.findViewById(R.id.BtnTOC).performClick();
        // The contents screen is started for a result, so its intent is taken from the reader's
        // queue and built by hand.
        ChapterInfoActivity contents = Robolectric.buildActivity(ChapterInfoActivity.class,
                shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
        ListView chapters = (ListView) contents.findViewById(R.id.fragment_chapter_listview);
        StartApp.await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() >= 2);
        ScreensFromStartTest.phone(contents.getWindow().getDecorView(), true);
        // The first two chapter rows must both be on screen.
        assertTrue(ScreensFromStartTest.onScreen(chapters.getChildAt(0)) && ScreensFromStartTest.onScreen(chapters.getChildAt(1)));
        contents.findViewById(R.id.bookmark).performClick();
        StartApp.rest();
        View marks = ScreensFromStartTest.phone(contents.getWindow().getDecorView(), true).findViewById(R.id.bm_bot);
        assertTrue(ScreensFromStartTest.onScreen(marks.findViewById(R.id.bm_manage)));
        // Before 管理 is tapped, the bottom bar shows it alone; after the tap, it shows 完成 and 删除 in
        // its place.
        assertEquals("|管理|", words(marks));
        marks.findViewById(R.id.bm_manage).performClick();
        assertEquals("|完成|删除|", words(marks));

        // RechargePop's content is laid out by hand at 720 × 1280 px. The tips' own rectangle is
        // then mapped into the popup's coordinates to check they fall inside the screen.
        ViewGroup recharge = (ViewGroup) new RechargePop(reader).getContentView();
        recharge.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recharge.layout(0, 0, 720, 1280);
        View tips = recharge.findViewById(R.id.tv_top_tips);
        Rect onScreen = new Rect(0, 0, tips.getWidth(), tips.getHeight());
        recharge.offsetDescendantRectToMyCoords(tips, onScreen);
        assertTrue(onScreen.top >= 0 && onScreen.bottom <= 1280);
        // Logged out, as the class's other tests start as a new user.
        AccountFromStartTest.logOut();
    }

    /** The info dialog shows its caller's title, text and own buttons, and a tap runs them; the survey, the share popup's 取消 and the login page's third-party buttons read. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theInfoDialogsShowTheirCallersPartsAndTheSurveyShareAndLoginButtonsRead() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // The device reports a connected Wi-Fi network before launch.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        Dialog survey = SurveyFromStartTest.invitation(home);
        assertNotNull(((View) survey.findViewById(R.id.surveyTitleTextView).getParent()).getBackground());
        survey.cancel();

        AccountFromStartTest.mine(home).loginButton.performClick();
        Activity login = AccountFromStartTest.next();
        ScreensFromStartTest.phone(login.getWindow().getDecorView(), true);
        for (int button : new int[] {R.id.ivLoginWX, R.id.ivLoginSina, R.id.ivLoginQQ}) {
            // Child 1 of each login icon's parent is its label, which must be on screen and end
            // with 登录.
            View word = ((ViewGroup) login.findViewById(button).getParent()).getChildAt(1);
            assertTrue(words(word), ScreensFromStartTest.onScreen(word) && words(word).endsWith("登录|"));
        }
        login.finish();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));

        // 上传's first dialog: its title, its text and 我了解完了, which closes it.
        AccountFromStartTest.register(home, "13800000391", "abc123");
        home.tabView.onBnbItemClick(3);
        BookshopTabsFromStartTest.settle();
        // On a registered account's shelf, the export icon opens the upload intro dialog.
        com.pelvetor.newshelf.fragment.ShelfCells.shelf().gridFragment.exportIcon.performClick();
        StartApp.rest();
        Dialog intro = ShadowDialog.getLatestDialog();
        View button = intro.findViewById(R.id.tv_common_onebtndialog_ok_btn);
        CharSequence text = ((android.widget.TextView) intro.findViewById(R.id.id_dialog_content)).getText();
        // The body text is taken from the dialog itself, so only the title, the button and their
        // order are fixed.
        assertEquals("|关于豆丁云端|" + text + "|我了解完了|", words(ScreensFromStartTest.phone(intro.getWindow().getDecorView(), false)));
        assertTrue(ScreensFromStartTest.onScreen(intro.findViewById(R.id.id_dialog_content)) && ScreensFromStartTest.onScreen(button));
        button.performClick();
        // 我了解完了 alone closes the dialog.
        assertFalse(intro.isShowing());

        home.tabView.onBnbItemClick(0);
        BookshopTabsFromStartTest.settle();
        BookshopTabsFromStartTest.tap(home.getWindow().getDecorView(), "劳动合同范本");
        Activity preview = AccountFromStartTest.next();
        preview.findViewById(R.id.bookstore_preview_share).performClick();
        StartApp.rest();
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_dialog_cancel);
        ScreensFromStartTest.phone(ShadowDialog.getLatestDialog().getWindow().getDecorView(), false);
        // The share dialog's 取消 must be on screen and have a background.
        assertTrue(ScreensFromStartTest.onScreen(cancel) && cancel.getBackground() != null);
        cancel.performClick();
        preview.finish();

        // A link for another account: OpenInHandler's tip with its own 确定 and 取消 (取消 keeps the account and closes it).
        home.onNewIntent(new Intent().putExtra("URL_SCHEME", "docinbookiphone")
                .putExtra("URL_CONTENT", "docinbookiphone://open?bookId=b1&uid=77&un=reader&up=pw&nn=Reader"));
        StartApp.rest();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("|温馨提示|Reader|确定|不，仍使用当前示例账号\n13800000391|", words(ScreensFromStartTest.phone(tip.getWindow().getDecorView(), false)));
        // The title, text, 确定 and 取消 must all be on screen.
        for (int part : new int[] {R.id.id_dialog_title, R.id.error_content, R.id.ok, R.id.cancel}) {
            assertTrue(ScreensFromStartTest.onScreen(tip.findViewById(part)));
        }
        // 取消 keeps the current account and closes the tip.
        tip.findViewById(R.id.cancel).performClick();
        assertFalse(tip.isShowing());
        // Logged out, as the class's other tests start as a new user.
        AccountFromStartTest.logOut();
    }
}
