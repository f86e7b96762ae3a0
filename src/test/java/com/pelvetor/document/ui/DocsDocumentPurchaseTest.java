/*
 * Opens DocumentKitDetailActivity for kit k1 against a DocsServer and drives the buy button
 * through its confirm dialog, checking the buy_document request and what the page does with each
 * reply status. open waits until the buy button has text, which shows that the documentinfo reply
 * has been applied. buyAndConfirm clicks buy, confirms the latest dialog, then waits for a new
 * call, a recorded buy_document and a toast. Status 2 leads to the recharge screen, status 1 to a
 * failure toast, and status 0 with an invoice id to an unlocked kit. Without a login the page
 * opens the login screen instead.
 */
package com.pelvetor.document.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.bookstore.api.DocsServer;
import app.model3.DocumentDetail;

/** Buying a document kit on its detail page: only a purchase the server confirms unlocks it. */
@RunWith(RobolectricTestRunner.class)
public class DocsDocumentPurchaseTest {

    /**
     * An unpaid kit priced 2.5 against 5, with two sub-documents that the unlocked check walks
     * through.
     */
    private static final String KIT = "{\"document\":{\"document_id\":\"k1\",\"title\":\"Kit\","
            + "\"current_price\":2.5,\"original_price\":5,\"isPay\":false,\"pay_mode\":\"0\",\"document_amount\":2,"
            + "\"sub_documents\":[{\"document_id\":\"s1\",\"title\":\"A\"},{\"document_id\":\"s2\",\"title\":\"B\"}]}}";

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        server.on("documentinfo", KIT);
    }

    @After
    public void tearDown() {
        // The logout runs even after the logged-out test, so no login can carry over to the next
        // test.
        DocsServer.logout("buyer");
        server.stop();
    }

    private DocumentKitDetailActivity open() {
        DocumentKitDetailActivity activity = Robolectric.buildActivity(DocumentKitDetailActivity.class,
                new Intent().putExtra(DocumentKitDetailActivity.DOC_ID_TAG, "k1")).setup().get();
        // The wait needs the button to exist and to have a label, which it gets from the
        // documentinfo reply.
        DocsServer.await(() -> activity.findViewById(R.id.tv_document_purcharse) != null
                && ((TextView) activity.findViewById(R.id.tv_document_purcharse)).getText().length() > 0);
        return activity;
    }

    private static TextView buyButton(DocumentKitDetailActivity activity) {
        return activity.findViewById(R.id.tv_document_purcharse);
    }

    private void buyAndConfirm(DocumentKitDetailActivity activity) {
        // The call count is taken before the click, so the wait below needs a call made after it;
        // an earlier buy_document alone does not satisfy it.
        int before = server.calls.size();
        buyButton(activity).performClick();
        // Buying goes through a confirm dialog, and the request follows the click on its ok
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok_cancel_ok).performClick();
        DocsServer.await(() -> server.calls.size() > before && server.last("buy_document") != null
                && ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void anUnpaidPurchaseLeavesTheKitLockedAndOpensRecharge() throws Exception {
        DocsServer.login("buyer", "42");
        server.on("buy_document", "{\"result\":\"0000\",\"body\":{\"status\":2}}");
        DocumentKitDetailActivity activity = open();
        // The label shows 250 for a current_price of 2.5, so the price appears multiplied by 100.
        assertEquals("打包购买250豆点", buyButton(activity).getText().toString());

        buyAndConfirm(activity);

        JSONObject body = server.last("buy_document").value().getJSONObject("body");
        assertEquals("k1", body.getString("document_id"));
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertEquals(RechargeListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The label is unchanged, so the kit is still locked.
        assertEquals("打包购买250豆点", buyButton(activity).getText().toString());
    }

    @Test
    public void aFailedPurchaseKeepsTheKitLockedAndAConfirmedOneUnlocksItsDocuments() throws Exception {
        DocsServer.login("buyer", "42");
        server.on("buy_document", "{\"result\":\"0000\",\"body\":{\"status\":1}}");
        DocumentKitDetailActivity activity = open();

        buyAndConfirm(activity);
        assertEquals("购买失败，请重新购买", ShadowToast.getTextOfLatestToast());
        assertEquals("打包购买250豆点", buyButton(activity).getText().toString());

        // Clears the failure toast, so the wait in the next buyAndConfirm needs a fresh toast.
        ShadowToast.reset();
        // Status 0 with an invoice id is the confirmed purchase.
        server.on("buy_document", "{\"result\":\"0000\",\"body\":{\"status\":0,\"document\":{\"invoiceid\":\"inv9\"}}}");
        buyAndConfirm(activity);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals("下载", buyButton(activity).getText().toString());
        android.widget.ListView list = activity.findViewById(R.id.lv_document_subdocs);
        // Every sub-document row after the header views must now be marked paid.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            assertTrue(((DocumentDetail) list.getAdapter().getItem(i)).isPay());
        }
    }

    @Test
    public void buyingLoggedOutOpensTheLoginAndSendsNothing() throws Exception {
        DocumentKitDetailActivity activity = open();

        // No login was made in this test, so the click goes to the login screen and opens no
        // dialog.
        buyButton(activity).performClick();

        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // last gives null for an action that was never called, so nothing was sent.
        assertNull(server.last("buy_document"));
    }
}
