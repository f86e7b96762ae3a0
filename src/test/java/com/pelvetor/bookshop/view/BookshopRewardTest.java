/*
 * Builds DocumentRewardDialog over a plain Activity, signed in as buyer, after writing the
 * reader's balance straight into the DocinReaderUserInfo preferences. rewardFirstPrice opens the
 * dialog for document d9, picks the first price and presses reward. The tests check the reward
 * request's fields and the success broadcast, a refused reply, a short balance, a reward with no
 * price chosen, and an over-long custom amount. The server's recorded calls tell whether a request
 * was sent.
 */
package com.pelvetor.bookshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.bookstore.api.DocsServer;

/** Rewarding a document's author with coins from the reward dialog. */
@RunWith(RobolectricTestRunner.class)
public class BookshopRewardTest {

    private DocsServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        DocsServer.login("buyer", "42");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        DocsServer.logout("buyer");
        server.stop();
    }

    /**
     * The balance is stored as text such as 500豆点/0代金券 under SPUserDouDianKey, and each test
     * writes it before opening a dialog.
     */
    private static void balance(String text) {
        RuntimeEnvironment.getApplication().getSharedPreferences("DocinReaderUserInfo", Context.MODE_PRIVATE)
                .edit().putString("SPUserDouDianKey", text).commit();
    }

    private DocumentRewardDialog rewardFirstPrice() {
        DocumentRewardDialog dialog = new DocumentRewardDialog(activity);
        dialog.showActive("d9");
        dialog.findViewById(R.id.tv_price1).performClick();
        dialog.findViewById(R.id.tv_reward).performClick();
        return dialog;
    }

    /**
     * A success counts as announced when any broadcast's extras, read through toString, mention
     * rewardDocument.
     */
    private static boolean rewardSuccessSent() {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getExtras() != null && sent.getExtras().toString().contains("rewardDocument")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aRewardSendsTheChosenCoinsAndAConfirmedOneIsAnnounced() throws Exception {
        balance("500豆点/0代金券");
        server.on("reward", "{\"result\":\"0000\",\"body\":{\"status\":1}}");

        rewardFirstPrice();
        // Waits for both the request and the announcement, because the broadcast comes only after
        // the reply.
        DocsServer.await(() -> server.last("reward") != null && rewardSuccessSent());

        JSONObject body = server.last("reward").value().getJSONObject("body");
        assertEquals("d9", body.getString("book_id"));
        assertEquals(1, body.getInt("type"));
        // The first price sends 199 coins with type 1 for document d9.
        assertEquals(199, body.getLong("money"));
    }

    @Test
    public void aRefusedRewardOrAShortBalanceCountsAsNoReward() throws Exception {
        balance("500豆点/0代金券");
        // A status of 3 counts as refused even though the result is 0000.
        server.on("reward", "{\"result\":\"0000\",\"body\":{\"status\":3}}");
        rewardFirstPrice();
        DocsServer.await(() -> "打赏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rewardSuccessSent());

        // The count is taken before the second attempt, so an equal count below shows that the
        // short balance sent no request.
        int asked = server.calls.size();
        // A balance of 100 is below the first price of 199, so the dialog starts
        // RechargeListActivity instead of asking the server.
        balance("100豆点/0代金券");
        rewardFirstPrice();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RechargeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(asked, server.calls.size());
        // last still holds the first attempt's reward request, so it is non-null.
        assertTrue(server.last("reward") != null);
    }

    @Test
    public void rewardingWithoutAPriceAsksForOneAndSendsNothing() throws Exception {
        balance("500豆点/0代金券");
        DocumentRewardDialog dialog = new DocumentRewardDialog(activity);
        dialog.showActive("d9");
        // The dialog's window is transparent: its words lie on its own background, not on the page; its close image says 关闭.
        assertNotNull(((View) dialog.findViewById(R.id.tv_reward).getParent()).getBackground());
        // Child 1 of the close image's parent is the label beside it.
        assertEquals("关闭", ((android.widget.TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.iv_quit_reward).getParent()).getChildAt(1)).getText().toString());
        dialog.findViewById(R.id.tv_reward).performClick();
        assertEquals("请选择打赏豆点", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("reward"));
    }

    @Test
    public void anOtherAmountTooLongForACoinCountIsAskedForAgain() throws Exception {
        balance("500豆点/0代金券");
        DocumentRewardDialog dialog = new DocumentRewardDialog(activity);
        dialog.showActive("d9");
        dialog.findViewById(R.id.tv_other_price).performClick();
        android.app.Dialog other = ShadowDialog.getLatestDialog();
        EditText price = other.findViewById(R.id.ed_reward_other_price);
        // Twenty digits are more than a long holds (19 at most). The dialog answers by clearing
        // the field and prompting 请输入豆点, and it sends no request.
        price.setText("12345678901234567890");
        other.findViewById(R.id.btn_reward_other).performClick();
        assertEquals("请输入豆点", ShadowToast.getTextOfLatestToast());
        assertEquals("", price.getText().toString());
        assertNull(server.last("reward"));
    }
}
