/*
 * Drives account jobs through the app's own client classes against ReplacementServer, which the
 * class starts once before its tests and stops after them. The register helper follows the
 * register screen's order: loading the captcha image under a token leads to a captcha stored in
 * AccountOps.captchas, the SMS request sends that captcha back, and the code kept in
 * AccountOps.smsCodes completes phoneRegister. The login helper drives NormalLoginActivity and
 * idles the main looper so the login's result is handled before a test reads the account.
 * Asynchronous answers are collected into lists, awaited, then compared through the lists'
 * toString.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.oauth.activity.NormalLoginActivity;

import net.simonvt.messagebar.MessageBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.account.BookShelfService;
import app.account.SyncCallback;
import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.bookstore.api.DocumentInfoLoader;
import app.cloud.CloudSettings;
import app.model.ItemInfo;
import app.model2.ChapterItem;
import app.share.DocinRemoteHelper;
import app.util.AppConfig2;
import app.image.BitmapCallback;
import net.zallario.CloudUploadTask;
import newshelf.callback.UploadCallback;
import com.pelvetor.splash.StartApp;

/** Account jobs through the app's own clients against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

    /**
     * Runs once for the whole class, so every test shares one server and the accounts earlier
     * tests registered; each test registers its own phone number, so their accounts do not
     * collide.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /**
     * Blocks until StartApp.waitFor sees the condition hold and fails the test if it returns
     * false; the condition cannot throw Callable's checked exceptions through waitFor, so any one
     * is rethrown as an AssertionError with the cause attached.
     */
    static void await(Callable<Boolean> done) throws Exception {
        assertTrue(StartApp.waitFor(() -> {
            try {
                return done.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    /** Registers the phone as the register screen does: captcha, SMS code, then the account. */
    static ChapterItem register(String phone, String password) throws Exception {
        // A per-phone token, for example "t13700000001", keeps the captchas of different
        // registrations apart.
        String token = "t" + phone;
        // Only the request matters here: the image and both callbacks are ignored, and the captcha
        // is read back from AccountOps by the same token.
        DocinRemoteHelper.loadBitmapAsync(AppConfig2.API_URL + "servlet/getctime?from=sendmsg&token=" + token, new BitmapCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(android.graphics.Bitmap bitmap) {
            }
        });
        await(() -> AccountOps.captchas.containsKey(token));
        List<Integer> sent = new ArrayList<Integer>();
        BookStoreApi.getInstance().requestPhoneVerificationCode(phone, AccountOps.captchas.get(token), 2, new Callback2.CodeCallback() {
            @Override
            public void onCode(int status, String sign, int length) {
                sent.add(length);
            }

            @Override
            public void onError(String code) {
                sent.add(-Integer.parseInt(code));
            }
        });
        // Errors are added as negated codes, so one list holds either outcome: success adds the
        // code's length, an error code "3" would add -3.
        await(() -> !sent.isEmpty());
        // Exactly one answer, a six-digit code; a refusal would show as a negative number instead.
        assertEquals("[6]", sent.toString());
        // The password goes encrypted with CloudSettings.desKey as the app sends it, with the SMS
        // code the server kept for this phone; callers read the result's getIndex as the outcome.
        return BookStoreApi.getInstance().phoneRegister(phone, AccountOps.smsCodes.get(phone), CloudSettings.desKey.encrypt(password));
    }

    /** Logs in on the password login screen, as a user types it. */
    static Activity login(String name, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        NormalLoginActivity activity = Robolectric.buildActivity(NormalLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_edittext)).setText(name);
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        // loginNow receives the encrypted name and password; the text fields only mirror what a
        // user would have typed.
        activity.loginNow(CloudSettings.desKey.encrypt(name), CloudSettings.desKey.encrypt(password), "1", "-1");
        // Runs the main looper's pending tasks so the login's answer is applied before the
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aRegisteredPhoneLogsInWithItsPasswordOnly() throws Exception {
        // A fresh phone registers with index 0; registering it again returns index 2, so the
        // second password "other123" is not taken.
        assertEquals(0, register("13700000001", "pass1234").getIndex());
        assertEquals(2, BookStoreApi.getInstance().phoneRegister("13700000001", 123456, CloudSettings.desKey.encrypt("other123")).getIndex());

        // A wrong password makes loginAndGetUsername answer "1"; only the right one yields an
        // account below.
        assertEquals("1", DocinRemoteHelper.loginAndGetUsername(CloudSettings.desKey.encrypt("13700000001"),
                CloudSettings.desKey.encrypt("wrong123")));
        UserAccountManager account = new UserAccountManager(login("13700000001", "pass1234"));
        assertTrue(account.syncUserInfo());
        assertEquals("13700000001", CloudSettings.desKey.decrypt(account.userName));
        // The account's userAddress must equal the uid the server stored for this phone.
        assertEquals(AccountOps.byName.get("13700000001").uid, account.userAddress);
    }

    @Test
    public void anUploadedBookIsListedOnlyOnItsOwnersCloudShelf() throws Exception {
        // Two accounts exist, but only the first logs in and uploads; the second checks that the
        // book does not leak onto its shelf.
        register("13700000002", "pass1234");
        register("13700000003", "pass1234");
        Activity shelf = login("13700000002", "pass1234");
        // Gives the device a fixed ANDROID_ID before the upload task runs.
        android.provider.Settings.System.putString(shelf.getContentResolver(), android.provider.Settings.System.ANDROID_ID, "dev1");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "story.txt");
        // A small text file in the app's cache directory is the book that gets uploaded.
        Files.write(file.toPath(), "Once upon a time".getBytes("UTF-8"));
        BookMetaInfo book = new BookMetaInfo();
        book.setBookId(8);
        book.setBookName("story.txt");
        book.setBookPath(file.getPath());
        book.setBookType("1");
        List<Boolean> done = new ArrayList<Boolean>();
        CloudUploadTask task = new CloudUploadTask(shelf, new UploadCallback() {
            @Override
            public void upLoadComplete(BookMetaInfo metainfo, boolean isSuccess) {
                done.add(isSuccess);
            }

            @Override
            public void stopUpLoadComplete() {
            }
        }, book, new MessageBar(shelf));
        task.enqueue(task);
        // Waits for upLoadComplete; "[true]" means exactly one completion and that it succeeded.
        await(() -> !done.isEmpty());
        assertEquals("[true]", done.toString());

        // Each listed node reads as "name:ext", so the upload appears as "story.txt:txt" for its
        // owner and the other account's list is empty.
        assertEquals("[story.txt:txt]", cloudList(shelf, "13700000002"));
        assertEquals("[]", cloudList(shelf, "13700000003"));
    }

    @Test
    public void aFolderNameIsMadeOnceAndOnlyForItsOwner() throws Exception {
        register("13700000005", "pass1234");
        app.account.ShelfSyncManager sync = new app.account.ShelfSyncManager(login("13700000005", "pass1234"));
        String name = CloudSettings.desKey.encrypt("13700000005");
        List<String> answers = new ArrayList<String>();
        SyncCallback.ResultCallback callback = new SyncCallback.SyncCallbackAdapter() {
            @Override
            public void onSuccess(JSONObject result) {
                // The new folder's id arrives in the result's "invoiceid" field.
                answers.add("made " + result.optString("invoiceid"));
            }

            @Override
            public void onInvoiceReady(String invoiceId) {
                answers.add("there " + invoiceId);
            }

            @Override
            public void onLoginRequired() {
                answers.add("login");
            }
        };

        // Three calls: the first makes the folder, the second asks for the same name again, the
        // third uses a wrong password.
        sync.createFolderRemote(name, CloudSettings.desKey.encrypt("pass1234"), "小说", "0", callback);
        sync.createFolderRemote(name, CloudSettings.desKey.encrypt("pass1234"), "小说", "0", callback);
        sync.createFolderRemote(name, CloudSettings.desKey.encrypt("wrong123"), "历史", "0", callback);

        // Expects the answers in call order: "made" with the new id, "there" with that same id,
        // then "login" for the wrong password.
        await(() -> answers.size() == 3);
        // Strips the five characters "made ", so "made 42" gives "42", and the repeat must report
        // that same id.
        String id = answers.get(0).substring(5);
        assertEquals("[made " + id + ", there " + id + ", login]", answers.toString());
    }

    /**
     * Lists the phone's cloud shelf through BookShelfService.uploadBookFile with arguments "0" and
     * "0"; the names are read as soon as the call returns, so its answer must have been delivered
     * by then.
     */
    static String cloudList(Activity activity, String phone) throws Exception {
        List<String> names = new ArrayList<String>();
        new BookShelfService(activity).uploadBookFile(CloudSettings.desKey.encrypt(phone), CloudSettings.desKey.encrypt("pass1234"),
                "0", "0", new SyncCallback.TimeoutCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The shelf comes back as listroot.node, an array with one object per
                        // entry carrying its name and ext.
                        JSONArray nodes = result.optJSONObject("listroot").optJSONArray("node");
                        for (int i = 0; i < nodes.length(); i++) {
                            names.add(nodes.optJSONObject(i).optString("name") + ":" + nodes.optJSONObject(i).optString("ext"));
                        }
                    }

                    @Override
                    public void onTimeout() {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onLoginRequired() {
                        // A refused login shows up as "[login]", not as an empty shelf.
                        names.add("login");
                    }
                });
        return names.toString();
    }

    @Test
    public void theDailySignInRecordsTodayOnce() throws Exception {
        register("13700000004", "pass1234");
        String uid = new UserAccountManager(login("13700000004", "pass1234")).userAddress;
        // The sign-in works by day of the month, so today's number is what the server and the
        // calendar report.
        int today = LocalDate.now().getDayOfMonth();
        DocumentInfoLoader loader = new DocumentInfoLoader();
        List<String> answers = new ArrayList<String>();
        Callback2.IntPairCallback signed = new Callback2.IntPairCallback() {
            @Override
            public void onIntPair(int status, int lotteries) {
                answers.add(status + "/" + lotteries);
            }

            @Override
            public void onError(String code) {
                answers.add(code);
            }
        };

        // Each request is awaited before the next, so the answers arrive in request order; they
        // are recorded as status/lotteries.
        loader.requestSign(signed, uid, 1, today, 0);
        await(() -> answers.size() == 1);
        loader.requestSign(signed, uid, 1, today, 1);
        await(() -> answers.size() == 2);
        loader.requestSign(signed, uid, 2, today - 1, 1);
        await(() -> answers.size() == 3);
        // Signing today gives 0/1, signing today again gives 1/1, and the request with 2 and
        // yesterday gives 2/1.
        assertEquals("[0/1, 1/1, 2/1]", answers.toString());

        List<ItemInfo> days = new ArrayList<ItemInfo>();
        // The sign-in info must report today as the day, one kept day and a list of day items.
        loader.requestSignInfo(new Callback2.DetailedCallback() {
            @Override
            public void onDetailed(int keep, int total, int coin, String desc, int month, int lastDay, int day,
                                   ArrayList<ItemInfo> list, int resign) {
                assertEquals(today, day);
                assertEquals(1, keep);
                days.addAll(list);
            }

            @Override
            public void onError(String code) {
            }
        }, uid);
        await(() -> !days.isEmpty());
        // The first day item is today, shown but no longer enabled, since it is already signed.
        assertEquals(today, days.get(0).id);
        assertTrue(days.get(0).visible);
        assertFalse(days.get(0).enabled);
    }
}
