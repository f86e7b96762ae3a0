package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.activity.NormalLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A link from the mobile site opens the app as the home screen reads it: a preview link names the
 * document to fetch, a link with an account signs that account in through the login screen, and a
 * link with neither does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenInHandlerTest {

    private OpenInParams open(Activity activity, String url) {
        OpenInHandler handler = new OpenInHandler(activity);
        handler.setUrl(url);
        return handler.parseOpenInUrl(false);
    }

    @Test
    public void linkFromTheMobileSite() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("gotoPreview", open(activity, "docinbookiphone://open?pid=9011").type);
        assertEquals("9011", DocinApplication.getInstance().autoDownloadDocumentId);

        OpenInParams login = open(activity, "docinbookiphone://open?bookId=b1&uid=77&un=reader&up=cHc=&login_type=6&nn=Reader");
        assertEquals("5", login.loginChannel);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("reader", intent.getStringExtra("openin_login_username"));
        assertEquals("cHc=", intent.getStringExtra("openin_login_password"));
        assertEquals("5", intent.getStringExtra("openin_login_channel"));

        assertNull(open(activity, "docinbookiphone://open?bookId=b1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
