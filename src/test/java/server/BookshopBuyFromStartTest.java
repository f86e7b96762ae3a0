/*
 * Runs a purchase from app launch: a new account registers, goes to 书城 and 出版, opens a priced
 * book's detail and taps its buy button. With the new account's zero balance the tap leads to
 * RechargeListActivity, which shows the price of 1200 and a balance of 0, and the server's coin
 * count stays 0. The h800dp qualifier sets the screen height against which the buy button's
 * isShown and height checks run.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.bookshop.home.BookshopTabsFromStartTest;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A new account taps buy on a priced published book: it is refused for lack of balance, the recharge screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BookshopBuyFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void aPricedBookIsRefusedForLackOfBalance() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        AccountFromStartTest.register(home, "13800000002", "abc123");
        View root = home.getWindow().getDecorView();
        BookshopTabsFromStartTest.tap(root, "书城");
        BookshopTabsFromStartTest.tap(root, "出版");
        // Keeps the last BookshopMainFragment among the activity's fragments; if none is found,
        // shop stays null and the next line fails.
        BookshopMainFragment shop = null;
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            shop = fragment instanceof BookshopMainFragment ? (BookshopMainFragment) fragment : shop;
        }
        // The book title is tapped within the view of the pager page currently shown, so only the
        // 出版 page's own list is searched.
        BookshopTabsFromStartTest.tap(shop.pagerAdapter.getItem(BookshopMainFragment.pager.getCurrentItem()).getView(), "河流与城市");
        // The detail screen is the next activity started after the tap.
        Activity detail = AccountFromStartTest.next();
        BookshopTabsFromStartTest.settle();
        TextView buy = detail.findViewById(R.id.book_detail_tv_purchase);
        // The button must be shown, laid out with a height and read exactly "1200豆点 购买".
        assertTrue(buy.isShown() && buy.getHeight() > 0 && "1200豆点 购买".contentEquals(buy.getText()));
        buy.performClick();
        // Buying without balance starts the recharge screen, not a purchase.
        Activity recharge = AccountFromStartTest.next();
        assertEquals(RechargeListActivity.class, recharge.getClass());
        BookshopTabsFromStartTest.settle();
        assertEquals("价格：1200豆点", ((TextView) recharge.findViewById(R.id.tv_top_doc_price_tips)).getText().toString());
        assertEquals("余额：0豆点", ((TextView) recharge.findViewById(R.id.tv_top_user_money_tips)).getText().toString());
        // The tap must leave the account's coin balance on the server at 0.
        assertEquals(0, AccountOps.byName.get("13800000002").coin);
    }
}
