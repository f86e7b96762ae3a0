/*
 * Drives the login, SMS-code, registration and third-party screens under Robolectric against a
 * NetworkTestServer, then checks what the server received and whether UserAccountManager reports a
 * login. Each test gets a fresh server from startServer, which points the app's two config classes
 * at it and installs two default handlers. Tests add per-path answers with server.on before
 * acting. Screens that finish synchronously are settled by idling the main looper, while flows
 * that finish on other threads are awaited with NetworkTestServer.waitFor. Most assertions read
 * the recorded server.requests list, kept in arrival order.
 */
package com.pelvetor.oauth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.splash.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.account.UserAccountManager;
import app.cloud.CloudSettings;
import app.util.AppConfig;
import app.util.AppConfig2;

/**
 * Logging in (password, phone and SMS code, registration, third-party sign-in) through the login
 * screens against the app's server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLoginTest {
    private NetworkTestServer server;
    /**
     * Default answer for phone-typed requests: status 0 with a desPwd of "dp", which the detail
     * fetch later sends as pwd. It is volatile because a test reassigns it on the test thread
     * while the handler may read it on another.
     */
    private volatile String phoneAnswer = "{\"status\":0,\"desPwd\":\"dp\",\"uid\":\"88\"}";

    @Before
    public void startServer() throws Exception {
        server = new NetworkTestServer();
        server.pointApp(AppConfig2.class, AppConfig.class);
        // The detail answer derives uid from the un parameter. The remainder of its hash by 100000
        // lies between -99999 and 99999, so Math.abs never overflows and uid falls in 0 to 99999.
        server.on("/app/dbox/getuserdetailinfo.do", request -> ("{\"uid\":\"" + Math.abs(request.param("un").hashCode() % 100000)
                + "\",\"nickname\":\"Reader\",\"photo\":\"\"}").getBytes(StandardCharsets.UTF_8))
                .on("/newboutiquebook.do", request -> {
                    String type = request.type();
                    // Requests whose type starts with "phone", such as phoneLogin and
                    // phoneRegister, get phoneAnswer as body; every other type gets only a
                    // nickname.
                    String body = type.startsWith("phone") ? phoneAnswer : "{\"nickname\":\"Reader\"}";
                    return ("{\"result\":\"0000\",\"body\":" + body + "}").getBytes(StandardCharsets.UTF_8);
                });
    }

    @After
    public void stopServer() {
        // Each test builds its own server, so this teardown releases the one just used.
        server.stop();
    }

    /**
     * Counts recorded requests whose path matches exactly; 0 means the path was never called.
     */
    private int requestsTo(String path) {
        int n = 0;
        for (NetworkTestServer.Request r : server.requests) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /**
     * Builds a set-up login screen and fills its two fields; the tests then call loginNow with the
     * same values, so the fields and the call agree.
     */
    private NormalLoginActivity typeCredentials(String user, String password) {
        NormalLoginActivity activity = Robolectric.buildActivity(NormalLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_edittext)).setText(user);
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        return activity;
    }

    @Test
    public void passwordLoginSavesTheAccount() {
        server.on("/app/dbox/loginstatusforandroid.do", "{\"retcode\":\"0\",\"username\":\"reader\"}");
        NormalLoginActivity activity = typeCredentials("reader", "secret");

        activity.loginNow("reader", "secret", "1", "-1");
        // Idling the main looper runs the tasks the login posted, so the assertions below see the
        // finished result.
        shadowOf(Looper.getMainLooper()).idle();

        // The login call is the first recorded request and carries the typed name and password as
        // un and pwd.
        assertEquals("reader", server.requests.get(0).param("un"));
        assertEquals("secret", server.requests.get(0).param("pwd"));
        // A fresh UserAccountManager on the same context shows whether the login left an account
        // behind.
        UserAccountManager account = new UserAccountManager(activity);
        assertTrue(account.isLoggedIn());
        assertEquals("reader", account.userName);
    }

    @Test
    public void wrongPasswordAnswerLogsNobodyIn() {
        server.on("/app/dbox/loginstatusforandroid.do", "{\"retcode\":\"1\"}");
        NormalLoginActivity activity = typeCredentials("stranger", "wrong");

        activity.loginNow("stranger", "wrong", "1", "-1");
        shadowOf(Looper.getMainLooper()).idle();

        // A retcode of "1" must end in the wrong-password toast and, as checked next, in no detail
        // fetch.
        assertEquals(activity.getString(R.string.wrong_usernamepwd), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requestsTo("/app/dbox/getuserdetailinfo.do"));
        UserAccountManager account = new UserAccountManager(activity);
        account.isLoggedIn();
        assertNotEquals("stranger", account.userName);
    }

    private PhoneVerifyActivity typeSmsCode(String code) {
        // The intent carries the phone number and a four-digit code length, matching the four
        // digits typed by each caller.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneVerifyActivity.class)
                .putExtra("LoginPhone", "13800000000").putExtra("LoginCodeDigit", 4);
        PhoneVerifyActivity activity = Robolectric.buildActivity(PhoneVerifyActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_password)).setText(code);
        return activity;
    }

    @Test
    public void smsCodeLogsThePhoneIn() throws Exception {
        // No button is pressed: typing the code alone starts the login.
        PhoneVerifyActivity activity = typeSmsCode("1234");

        // The phone login finishes on another thread, so the test waits for the later accountinfo
        // request before reading the account state.
        assertTrue(NetworkTestServer.waitFor(() -> server.requests.stream().anyMatch(r -> "accountinfo".equals(r.type()))));
        assertTrue(new UserAccountManager(activity).isLoggedIn());
        NetworkTestServer.Request login = server.requests.stream()
                .filter(r -> "phoneLogin".equals(r.type())).findFirst().get();
        assertTrue(login.param("value").contains("\"phoneNumber\":\"13800000000\""));
        // The code is sent as an unquoted JSON number, while the phone number is a quoted string.
        assertTrue(login.param("value").contains("\"verificationCode\":1234"));
        NetworkTestServer.Request detail = server.requests.stream()
                .filter(r -> r.path.equals("/app/dbox/getuserdetailinfo.do")).findFirst().get();
        // The detail fetch sends the phone number encrypted with CloudSettings.desKey as un, and
        // the desPwd "dp" from the phone answer as pwd.
        assertEquals(CloudSettings.desKey.encrypt("13800000000"), detail.param("un"));
        assertEquals("dp", detail.param("pwd"));
    }

    @Test
    public void wrongSmsCodeAnswerStopsTheLogin() throws Exception {
        // Set before the screen is built so the first phone request already gets status 2.
        phoneAnswer = "{\"status\":2}";
        typeSmsCode("4321");

        assertTrue(NetworkTestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A refused code stops the flow before the detail fetch.
        assertEquals(0, requestsTo("/app/dbox/getuserdetailinfo.do"));
    }

    @Test
    public void registrationByPhoneLogsTheNewUserIn() throws Exception {
        // All three fields and the terms box are filled so the click reaches the server.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_register_by_phone_phone_number)).setText("13900000000");
        ((EditText) activity.findViewById(R.id.et_register_by_phone_password)).setText("secret1");
        ((EditText) activity.findViewById(R.id.et_register_by_phone_verification_code)).setText("5678");
        ((CheckBox) activity.findViewById(R.id.checkbox_terms)).setChecked(true);

        activity.findViewById(R.id.btn_register).performClick();

        // Registration also finishes off the main thread, so the test waits for the success toast.
        assertTrue(NetworkTestServer.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast())));
        NetworkTestServer.Request register = server.requests.stream()
                .filter(r -> "phoneRegister".equals(r.type())).findFirst().get();
        assertTrue(register.param("value").contains("\"phoneNumber\":\"13900000000\""));
        // A successful registration leaves the new user logged in.
        assertTrue(new UserAccountManager(activity).isLoggedIn());
    }

    @Test
    public void cancelledWeixinSignInIsShownOnTheLoginScreen() throws Throwable {
        // The body builds a screen that receives broadcasts, and runs inside
        // StartApp.withReceiverExportFlagsChecked.
        StartApp.withReceiverExportFlagsChecked(() -> {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

            // The cancelled result travels in resp_result; idling the looper lets the receiver run
            // before the toast is read.
            activity.sendBroadcast(new Intent("com.pelvetor.thirdlogin.weixin.action").putExtra("resp_result", "ERR_USER_CANCEL"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void thirdPartySignInNeverLogsIn() throws Exception {
        PhoneLoginActivity activity = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.cb_agreement)).setChecked(true);
        // The request count before the tap is the baseline; an unchanged count afterwards proves
        // the QQ tap sent nothing to the server.
        int before = server.requests.size();

        activity.findViewById(R.id.ivLoginQQ).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        assertEquals(before, server.requests.size());
    }
}
