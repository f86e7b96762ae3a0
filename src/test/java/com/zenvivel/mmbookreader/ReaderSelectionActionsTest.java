package com.zenvivel.mmbookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvetor.zlibrary.ui.android.R;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.IWBAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import app.reader.data.Note;
import app.share.WeiboShareManager;

/**
 * The buttons of the reader's selection menu reach their actions through PopClickListener: copy
 * puts the selection on the clipboard and closes the menu, search opens the book search with the
 * trimmed selection, translate keeps the menu for a selection of only punctuation, share asks for a
 * selection and then offers its channels, and Weibo's share screen sends the trimmed text with the
 * app link. The menu is the one that a long press on the page of an
 * open book shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSelectionActionsTest {

    private MMBookReader reader;

    @Before
    public void showMenu() throws Exception {
        reader = ReaderBooks.reader(ReaderBooks.readerIntent(ReaderBooks.txt("Spring.txt")));
        ReaderBooks.page(reader);
        ReaderBooks.longPress(reader);
    }

    private void tap(String selection, int button) {
        Note mark = new Note();
        mark.content = selection;
        reader.popClickListener.currentMark = mark;
        reader.popup.selectionPop.getContentView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copyPutsTheSelectionOnTheClipboardAndClosesTheMenu() {
        tap("春眠不觉晓", R.id.sp_copy);

        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("春眠不觉晓", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("[春眠不觉晓]\n已保存到剪贴板", ShadowToast.getTextOfLatestToast());
        assertNull(reader.popup);
    }

    @Test
    public void searchOpensTheBookSearchWithTheTrimmedSelection() {
        tap("\u3000 \n处处闻啼鸟 ", R.id.sp_search);

        Intent search = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("处处闻啼鸟", search.getStringExtra("searchKeyWord"));
        assertNull(reader.popup);
    }

    @Test
    public void translatingASelectionOfOnlyPunctuationKeepsTheMenu() {
        tap("。", R.id.sp_dict);
        assertNotNull(reader.popup);
    }

    @Test
    public void shareNeedsASelectionThenOffersWeiboAndMoments() {
        tap("", R.id.sp_share);
        assertEquals("请选择分享内容", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(reader.popup);

        tap("夜来风雨声", R.id.sp_share);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView channels = (ListView) dialog.findViewById(R.id.share_listview);
        assertEquals(2, channels.getAdapter().getCount());
        assertNull(reader.popup);

        // Weibo is not installed here: the user is told so and the dialog closes.
        channels.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("尚未安装微博应用", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weiboSharesTheTrimmedTextWithTheAppLink() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(reader.getPackageManager()).installPackage(weibo);
        tap("夜来风雨声", R.id.sp_share);
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_listview)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        // Weibo's side records what it is handed.
        WeiboMultiMessage[] sent = new WeiboMultiMessage[1];
        WeiboShareManager weiboShare = ReflectionHelpers.getField(share, "mWbLoginManager");
        weiboShare.wbApi = (IWBAPI) Proxy.newProxyInstance(IWBAPI.class.getClassLoader(), new Class<?>[] {IWBAPI.class},
                (proxy, method, args) -> "shareMessage".equals(method.getName()) ? sent[0] = (WeiboMultiMessage) args[0] : null);

        ((EditText) share.findViewById(R.id.EtShareContent)).append("  ");
        share.findViewById(R.id.BtnShare).performClick();
        assertEquals("#青木阅读#\n夜来风雨声 " + ShareActivity.url, sent[0].textObject.text);
    }
}
