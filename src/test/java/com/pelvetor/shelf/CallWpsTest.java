/*
 * Sends CallWps the plug-in download broadcast with a percent value and checks that the install
 * button then shows that value with a percent sign. The broadcast names the plug-in "wpsplugin"
 * and marks it as loading.
 */
package com.pelvetor.shelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.splash.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The WPS page: the plug-in download's progress broadcasts show on its install button. */
@RunWith(RobolectricTestRunner.class)
public class CallWpsTest {

    @Test
    public void downloadProgressShowsOnTheInstallButton() throws Throwable {
        // Runs inside StartApp.withReceiverExportFlagsChecked, since the page receives broadcasts.
        StartApp.withReceiverExportFlagsChecked(() -> {
            CallWps page = Robolectric.buildActivity(CallWps.class).setup().get();

            page.sendBroadcast(new Intent(CallWps.PLUGIN_DOWNLOAD_ACTION).putExtra("pluginName", "wpsplugin")
                    .putExtra("isPluginLoading", true).putExtra("wpspluginPercent", 42));
            // Idling delivers the broadcast to the page's receiver before the button is read.
            shadowOf(Looper.getMainLooper()).idle();

            // A percent value of 42 is shown as "42%".
            assertEquals("42%", ((Button) page.findViewById(R.id.install_wps_btn)).getText().toString());
        });
    }
}
