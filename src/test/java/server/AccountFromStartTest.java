package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.pelvetor.bookshop.home.PersonalMainFragment;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.document.ui.DocumentListWithCategoryMenuFragment;
import com.pelvetor.document.ui.DocumentSubscribeFragment;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.network.NetWorker;
import com.pelvetor.newshelf.sign.LotteryActivity;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Account jobs from the home screen, tapped as a new user does, answered by the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(StartApp.waitFor(condition));
    }

    /** The screen that the last tap started. */
    static Activity next() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class),
                    started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T> T shown(DocinHomeActivity home, int tab, Class<T> type) {
        home.tabView.onBnbItemClick(tab);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayDeque<FragmentManager> managers = new ArrayDeque<FragmentManager>();
        managers.add(home.getSupportFragmentManager());
        while (!managers.isEmpty()) {
            for (Fragment fragment : managers.poll().getFragments()) {
                if (type.isInstance(fragment)) {
                    return type.cast(fragment);
                }
                managers.add(fragment.getChildFragmentManager());
            }
        }
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    /** 我的, as the user sees it on coming back to it. */
    static PersonalMainFragment mine(DocinHomeActivity home) {
        shown(home, 3, Object.class);
        return shown(home, 4, PersonalMainFragment.class);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Logs the user out, as the app does on the bus's USER_LOGOUT, and waits for the logout, which runs in the background.
     * A new account's requests log it in again (NetWorker.ensureLogin) until the account info that they fetch completes
     * its session; such a login that ends after the logout stores the user as logged in again. So, as a user logs out of
     * an account once it is ready, the logout waits until the session is complete and no such login is under way.
     */
    static void logOut() throws InterruptedException {
        await(() -> {
            CloudAccount account = new CloudAccount(RuntimeEnvironment.getApplication());
            return account.refreshSession() && !TextUtils.isEmpty(account.vipStatus) && Thread.getAllStackTraces().values().stream()
                    .flatMap(Arrays::stream).noneMatch(at -> at.getClassName().equals(NetWorker.class.getName()) && at.getMethodName().equals("ensureLogin"));
        });
        RxBus.get().post("USER_LOGOUT", 0);
        await(() -> !app.account.UserSession.getInstance().isLoggedIn());
    }

    /** 我的 -> 登录/注册 -> 账号密码登录; the password login screen. */
    static Activity passwordLogin(DocinHomeActivity home) throws InterruptedException {
        mine(home).loginButton.performClick();
        next().findViewById(R.id.btn_login_by_username).performClick();
        return next();
    }

    /** 注册 on the password login screen: the captcha, the SMS code from the server's log, the account. */
    public static void register(DocinHomeActivity home, String phone, String password) throws InterruptedException {
        Activity register = codeSent(home, phone, password);
        ((EditText) register.findViewById(R.id.et_register_by_phone_verification_code)).setText(String.valueOf(AccountOps.smsCodes.get(phone)));
        register.findViewById(R.id.btn_register).performClick();
        await(register::isFinishing);
    }

    /** The register screen filled in, its terms agreed and the SMS code sent; the code not yet typed. */
    static Activity codeSent(DocinHomeActivity home, String phone, String password) throws InterruptedException {
        passwordLogin(home).findViewById(R.id.btn_register).performClick();
        Activity register = next();
        ((EditText) register.findViewById(R.id.et_register_by_phone_phone_number)).setText(phone);
        ((EditText) register.findViewById(R.id.et_register_by_phone_password)).setText(password);
        register.findViewById(R.id.btn_send_verification_code).performClick();
        await(() -> !AccountOps.captchas.isEmpty());
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.et_register_verify_code_input)).setText(AccountOps.captchas.values().iterator().next());
        captcha.findViewById(R.id.btn_register_verify_code_sure).performClick();
        await(() -> AccountOps.smsCodes.containsKey(phone) && !captcha.isShowing());
        ((CheckBox) register.findViewById(R.id.checkbox_terms)).setChecked(true);
        return register;
    }

    /** The screen's own sign button (the calendar's cells hold buttons under the same id and word). */
    private static View signButton(View view) {
        if (view.getId() == R.id.gv_sign) {
            return null;
        }
        if (view instanceof Button && view.getId() == R.id.btn_sign_sign && "签到".contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = signButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aNewUsersAccountJobsFromTheHomeScreen() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // Documents browse by category.
        View documents = shown(home, 0, DocumentListWithCategoryMenuFragment.class).getView();
        ListView list = documents.findViewById(R.id.refreshlistview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        ListView categories = documents.findViewById(R.id.rlv_category_list);
        await(() -> { layOut(categories); return texts(categories).contains("教育资料"); });
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (texts(categories.getChildAt(i)).equals("教育资料|")) {
                categories.getChildAt(i).findViewById(R.id.category_layout).performClick();
            }
        }
        await(() -> { layOut(documents); return texts(documents).contains("Grade 9 Math Practice"); });
        assertTrue(texts(documents).contains("中学试题"));

        // A registered account's name shows in 我的.
        register(home, "13800000001", "abc123");
        assertEquals("13800000001", mine(home).nicknameView.getText().toString());

        // The daily sign-in records today and goes on to the lottery.
        mine(home).signItem.performClick();
        Activity sign = next();
        AbsListView days = sign.findViewById(R.id.gv_sign);
        await(() -> days.getAdapter() != null && days.getAdapter().getCount() == LocalDate.now().lengthOfMonth());
        signButton(sign.getWindow().getDecorView()).performClick();
        assertEquals(LotteryActivity.class, next().getClass());
        assertTrue(AccountOps.byName.get("13800000001").signins.containsKey(LocalDate.now()));

        // A subscription added from 订阅's category menu shows in its grid.
        View subscribe = shown(home, 2, DocumentSubscribeFragment.class).getView();
        AbsListView grid = subscribe.findViewById(R.id.gv_subscribe_content);
        await(() -> grid.getAdapter() != null);
        int add = grid.getAdapter().getCount() - 1; // + 添加订阅
        grid.performItemClick(null, add, add);
        ListView menu = subscribe.findViewById(R.id.lv_subscribe_menu_list);
        await(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 5);
        layOut(menu);
        assertEquals("教育|", texts(menu.getChildAt(3)));
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        await(() -> { layOut(grid); return texts(grid).equals("精品|资讯|法律|教育|+ 添加订阅|"); });

        // Logged out, the account logs in again with its password.
        logOut();
        assertEquals(View.VISIBLE, mine(home).loginButton.getVisibility());
        Activity login = passwordLogin(home);
        ((EditText) login.findViewById(R.id.email_edittext)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_edittext)).setText("abc123");
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        assertEquals("13800000001", mine(home).nicknameView.getText().toString());

        // 我的消息 lists the server's system messages.
        mine(home).myMessageItem.performClick();
        RecyclerView messages = next().findViewById(R.id.msg_rv);
        await(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 2);
    }
}
