/*
 * Walks a newly registered account from the home screen through three shop screens and checks both
 * what they show and how they lay out at a 720-pixel phone width. The coupons screen lists two
 * coupons, its tabs and toolbar actions fit on screen, its exchange dialog fails and closes, and
 * its history screen names two pages. The Plus screen lists its products, and the monthly products
 * screen loads pictures and ends its payment with 充值失败. The server's coin count is checked at the
 * end to stay 0.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.bookshop.charge.ui.MonthProductsActivity;
import com.pelvetor.bookshop.fragment.BookshopAlbumListTest;
import com.pelvetor.bookshop.home.BookshopTabsFromStartTest;
import com.pelvetor.coupons.CouponsActivity;
import com.pelvetor.coupons.adapter.CouponsListAdapter;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new account's shop jobs from the home screen: its coupons, Plus VIP's products, 包月 and its payment. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreAccountFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** A list's row as the list lays it out at phone width. */
    private static View row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 720, row.getMeasuredHeight());
        return row;
    }

    /** The view's height with its screen laid out at phone size. */
    private static int heightAtPhoneSize(Activity activity, View view) {
        // Forces a layout pass on the whole window at exactly 720 by 1280 pixels, so the returned
        // height comes from that size; above 400 means the view takes more than 400 of the
        // screen's 1280 pixels.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return view.getHeight();
    }

    /**
     * Collects, depth first in child order, the text of each visible non-empty TextView followed
     * by '|'; a group not VISIBLE is skipped with all its children, so a row holding "9折" and
     * "去使用" reads "9折|...|去使用|".
     */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void aNewAccountSeesItsCouponsPlusProductsAndMonthProductsWhosePaymentEndsUnpaid() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        AccountFromStartTest.register(home, "13800000031", "abc123");

        // 我的 -> 优惠券: the coupons the account was given, the soonest to expire first.
        AccountFromStartTest.mine(home).getView().findViewById(R.id.docin_setting_item_coupons).performClick();
        CouponsActivity coupons = (CouponsActivity) AccountFromStartTest.next();
        // Waits for the coupons to load before counting them.
        StartApp.await(() -> coupons.getAdapter().getItemCount() > 0);
        assertEquals(2, coupons.getAdapter().getItemCount());
        assertTrue(heightAtPhoneSize(coupons, coupons.recyclerview) > 400);
        // Creates and binds the holder for position 0 by hand, with view type 0, so its texts can
        // be read without the RecyclerView laying the row out.
        CouponsListAdapter.ViewHolder first = coupons.getAdapter().createViewHolder(coupons.recyclerview, 0);
        coupons.getAdapter().bindViewHolder(first, 0);
        // startsWith fixes the order of the first row's texts: discount, usage rule, then coupon
        // type.
        assertTrue(texts(first.itemView).startsWith("9折|购买文档时可用，一次一份|文档优惠券|") && texts(first.itemView).contains("|去使用|")
                && texts(coupons.findViewById(R.id.docin_toolbar)).startsWith("返回|"));
        // The tabs show their titles, and the toolbar's 兑换 and 规则 lie on the phone's screen.
        View screen = ScreensFromStartTest.phone(coupons.getWindow().getDecorView(), true);
        // Each view must be on the phone's screen, have a width and end within 720 pixels: a view
        // at 650 with width 80 ends at 730 and fails.
        for (View view : new View[] {BookshopAlbumListTest.shown(screen, "文档优惠券"), BookshopAlbumListTest.shown(screen, "Plus会员优惠券"),
                BookshopAlbumListTest.shown(screen, "兑换"), BookshopAlbumListTest.shown(screen, "规则"), coupons.findViewById(R.id.coupons_rules)}) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(ScreensFromStartTest.onScreen(view) && view.getWidth() > 0 && at[0] + view.getWidth() <= 720);
        }
        // 兑换 opens its dialog: 确定 and 取消, readable on the dialog's own background. 确定 gives 兑换失败, readable, and 取消 closes it.
        BookshopTabsFromStartTest.tap(coupons.getWindow().getDecorView(), "兑换");
        // getLatestDialog returns the dialog shown most recently, here the one the 兑换 tap opened.
        Dialog check = ShadowDialog.getLatestDialog();
        TextView confirm = check.findViewById(R.id.tv_confirm);
        TextView cancel = check.findViewById(R.id.tv_cancel);
        assertTrue(check.isShowing() && "确定".contentEquals(confirm.getText()) && "取消".contentEquals(cancel.getText())
                && ScreensFromStartTest.readable(confirm) && ScreensFromStartTest.readable(cancel));
        BookshopTabsFromStartTest.tap(check.getWindow().getDecorView(), "确定");
        Dialog failed = ShadowDialog.getLatestDialog();
        // failed != check shows a second dialog opened over the first, which is still showing
        // until 取消 closes it.
        assertTrue(failed != check && failed.isShowing() && texts(failed.getWindow().getDecorView()).contains("兑换失败|")
                && ScreensFromStartTest.readable(failed.findViewById(R.id.alert_title)));
        failed.dismiss();
        BookshopTabsFromStartTest.tap(check.getWindow().getDecorView(), "取消");
        assertTrue(!check.isShowing());
        // 历史优惠券: its tabs name its two pages, in the pager's order.
        coupons.findViewById(R.id.bottom_view).performClick();
        // The history screen is the activity started by the bottom view's click.
        View history = ScreensFromStartTest.phone(AccountFromStartTest.next().getWindow().getDecorView(), true);
        assertTrue(ScreensFromStartTest.onScreen(BookshopAlbumListTest.shown(history, "使用记录")) && ScreensFromStartTest.onScreen(BookshopAlbumListTest.shown(history, "待生效")));
        coupons.finish();

        // 我的 -> 开通 Plus: the header row (which reads the plan's savings), then the products' row.
        AccountFromStartTest.mine(home).getView().findViewById(R.id.docin_setting_text_top_vip).performClick();
        Activity plus = AccountFromStartTest.next();
        ListView list = plus.findViewById(R.id.lv_main_content);
        StartApp.await(() -> list.getAdapter() != null);
        assertTrue(heightAtPhoneSize(plus, list) > 400);
        String shown = texts(list);
        // The collected text is the failure message, so a mismatch prints what the list showed.
        assertTrue(shown, shown.contains("开通会员") && shown.contains("|Plus会员月卡|¥12|¥15|"));
        // rv_packages sits inside the list's rows and must hold two products.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rv_packages)).getAdapter().getItemCount());
        plus.finish();

        // 书城 -> 出版 -> 包月 -> 开通: the products' pictures; a product's payment ends unpaid.
        View root = home.getWindow().getDecorView();
        BookshopTabsFromStartTest.tap(root, "书城");
        BookshopTabsFromStartTest.tap(root, "出版");
        BookshopTabsFromStartTest.tap(root, "包月");
        root.findViewById(R.id.ll_monthpayment_header).performClick();
        Activity month = AccountFromStartTest.next();
        assertEquals(MonthProductsActivity.class, month.getClass());
        // Lets the grid lay out its children, which getChildAt(0) below needs.
        BookshopTabsFromStartTest.settle();
        GridView grid = month.findViewById(R.id.docin_month_products_header_user_choose_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        View product = grid.getChildAt(0);
        ImageView picture = product.findViewById(R.id.docin_charge_product_cover_img);
        // Waits until the product's cover has loaded as a bitmap.
        StartApp.await(() -> picture.getDrawable() instanceof BitmapDrawable);
        grid.performItemClick(product, 0, 0);
        Activity mode = AccountFromStartTest.next();
        BookshopTabsFromStartTest.settle();
        // Both payment choices must be shown on the mode screen.
        assertTrue(BookstoreListsFromStartTest.texts(mode.getWindow().getDecorView()).contains("|支付宝|京东|"));
        BookshopTabsFromStartTest.tap(mode.getWindow().getDecorView(), "支付宝");
        // The order is issued and the Alipay stand-in answers it unpaid.
        StartApp.await(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        // The unpaid order must leave the account's coin balance at 0.
        assertEquals(0, AccountOps.byName.get("13800000031").coin);
    }
}
