/*
 * Drives a launched home screen through four account flows against ReplacementServer, and reads
 * SMS codes and stored account fields from AccountOps. The flows are registering with a wrong and
 * then the right SMS code, resetting a forgotten password through the web page and logging in with
 * the new one, picking and cropping an avatar, and toggling the book-update setting. The steps run
 * in that order because the password reset and the avatar both need the account made at the start.
 * Helpers are shared with AccountFromStartTest.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.AccountFromStartTest.await;
import static server.AccountFromStartTest.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.hwangjr.rxbus.RxBus;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.DocinBookShopSettingActivity;
import com.pelvetor.newshelf.DocinReaderSettingActivity;
import com.pelvetor.oauth.activity.RetrievePasswordActivity;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.UserAccountManager;

/** A wrong SMS code, 找回密码, the avatar and the bookstore setting, as a new user does them. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesFromStartTest {

    /**
     * One server serves every request in the class; it starts before the first test and stops
     * after the last.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** What the WebView gets when it sends the page's form (or opens the page, with no form). */
    private static String page(String url, String form) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST with the form as its body. Without
        // a form the request is a plain GET.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(ReplacementServer.readAll(connection.getInputStream()), StandardCharsets.UTF_8);
    }

    /** A picture as another app (the gallery, the crop) writes it. */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 120x120 solid-colour bitmap saved as a JPEG at quality 90 gives the app a real image
        // file to decode. mkdirs above creates the folder first.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void aWrongCodeAForgottenPasswordANewAvatarAndTheBookUpdateSwitch() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        String phone = "13800000021";

        // A wrong SMS code is told as such and the screen stays; the right one registers.
        Activity register = AccountFromStartTest.codeSent(home, phone, "abc123");
        EditText code = register.findViewById(R.id.et_register_by_phone_verification_code);
        // Any code other than the one sent will do. Adding one would turn 999999 into 1000000, so
        // that value is replaced with 100000.
        code.setText(String.valueOf(AccountOps.smsCodes.get(phone) == 999999 ? 100000 : AccountOps.smsCodes.get(phone) + 1));
        register.findViewById(R.id.btn_register).performClick();
        await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A wrong code shows a toast and keeps the screen open, so the right code can be entered
        // without starting over.
        assertFalse(register.isFinishing());
        code.setText(String.valueOf(AccountOps.smsCodes.get(phone)));
        register.findViewById(R.id.btn_register).performClick();
        await(register::isFinishing);

        // Logged out, 找回密码: the phone, the code from the server's log, a new password; it logs in.
        RxBus.get().post("USER_LOGOUT", 0);
        // The logout runs in the background; syncUserInfo returning false means it has finished.
        await(() -> !new UserAccountManager(home).syncUserInfo());
        Activity login = AccountFromStartTest.passwordLogin(home);
        login.findViewById(R.id.btn_find_password).performClick();
        // The login screen starts password retrieval for a result, so the test builds that
        // activity from the same intent.
        ShadowActivity.IntentForResult find = shadowOf(login).getNextStartedActivityForResult();
        Activity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class, find.intent).setup().get();
        WebView web = retrieve.findViewById(R.id.put_contentview_here);
        // The shadowed WebView only records the URL it was asked to load, so the test requests the
        // pages itself with page.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(page(url, null).contains("name=\"phone\""));
        // The steps chain on one URL. The bare page asks for the phone, posting the phone asks for
        // a password, and posting phone, code and new password returns a page with a link.
        assertTrue(page(url, "phone=" + phone).contains("name=\"password\""));
        String done = page(url, "phone=" + phone + "&code=" + AccountOps.smsCodes.get(phone) + "&password="
                + URLEncoder.encode("new456", "UTF-8"));
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(done);
        assertTrue(link.find());
        // The link is passed to the page's WebViewClient as if tapped, which finishes the
        // retrieval screen with its result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        assertTrue(retrieve.isFinishing());
        // The retrieval result is handed back to the login screen, which fills in the phone
        // number.
        shadowOf(login).receiveResult(find.intent, shadowOf(retrieve).getResultCode(), shadowOf(retrieve).getResultIntent());
        assertEquals(phone, ((EditText) login.findViewById(R.id.email_edittext)).getText().toString());
        ((EditText) login.findViewById(R.id.password_edittext)).setText("new456");
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        assertEquals(phone, mine(home).nicknameView.getText().toString());

        // A new avatar: 我的's picture -> 从相册选择 -> the gallery's picture, cropped -> uploaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity homeShadow = shadowOf(home);
        mine(home).avatarView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_pick_photo_btn).performClick();
        await(() -> homeShadow.peekNextStartedActivityForResult() != null);
        Intent gallery = homeShadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File chosen = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/photo.jpg"));
        // The gallery's answer is a file Uri to the picture written above.
        homeShadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        await(() -> homeShadow.peekNextStartedActivityForResult() != null);
        Intent crop = homeShadow.getNextStartedActivityForResult().intent;
        // The crop request names its output file in EXTRA_OUTPUT; the test writes a picture there
        // as the crop app would, then returns RESULT_OK with no data.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        homeShadow.receiveResult(crop, Activity.RESULT_OK, null);
        await(() -> "头像上传成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The server has stored non-empty avatar bytes for the account.
        assertTrue(AccountOps.byName.get(phone).avatar.length > 0);

        // 设置 -> 书城设置: the book-update switch is kept, as the server saved it.
        DocinReaderSettingActivity settings = Robolectric.buildActivity(DocinReaderSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_docinsetting_bookshopsetting).performClick();
        Activity bookshop = Robolectric.buildActivity(DocinBookShopSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        CheckBox updates = bookshop.findViewById(R.id.switchbtn);
        // The test flips whatever the switch currently shows, so the check holds from either
        // starting state.
        boolean wanted = !updates.isChecked();
        updates.performClick();
        // Waits until the server holds the new value. The assertion below then checks that the
        // switch still shows it.
        await(() -> AccountOps.byName.get(phone).bookUpdate == wanted);
        assertEquals(wanted, updates.isChecked());
    }
}
