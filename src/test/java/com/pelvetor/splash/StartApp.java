package com.pelvetor.splash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start command (README, '## Start'): Robolectric is the host. It does what Android does on a
 * tap on the launcher icon: the Application of the manifest is created, the MAIN/LAUNCHER activity
 * is resolved and started, each activity that the program starts is started in turn, and the
 * privacy consent is answered by tapping its agree button. Then it prints the texts of the top
 * activity's visible views. Before the app starts, the replacement server (stubs/server) starts and
 * the app's host settings point at it; it stops at the end. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        server.ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.ReplacementServer.stop();
    }

    /** Runs the main loop until the program starts another activity; null when it settles. */
    private static Intent runUntilNextActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        int agreeId = app.getResources().getIdentifier("btn_yes", "id", app.getPackageName());
        for (int quiet = 0; quiet < 500; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(agreeId) != null) {
                dialog.findViewById(agreeId).performClick();
                quiet = 0;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Starts the app as a tap on the launcher icon does and returns the activity on top. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        keepClockFlowing();
        Activity top = null;
        while (intent != null) {
            top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = runUntilNextActivity();
        }
        return top;
    }

    private static boolean clockFlowing;

    /**
     * Time flows on a device, so a task that posts itself again until its time is up (the bookshop
     * banner's fling, which its real-time timer starts at any moment) ends there. Robolectric's
     * clock stands still unless a test moves it, and an idle loop (an activity's setup()) would
     * then never end: once the clock has stood still for half a second, the host moves it on.
     */
    private static synchronized void keepClockFlowing() {
        if (clockFlowing) {
            return;
        }
        clockFlowing = true;
        Thread clock = new Thread(() -> {
            long last = SystemClock.uptimeMillis();
            for (int still = 0; ; ) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                if (SystemClock.uptimeMillis() != last) {
                    last = SystemClock.uptimeMillis();
                    still = 0;
                } else if (++still >= 50) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                    last = SystemClock.uptimeMillis();
                }
            }
        }, "device clock");
        clock.setDaemon(true);
        clock.start();
    }

    /**
     * How long, in real time, a test waits for what the app's other threads and the server do: the
     * machines that run the tests are shared and at times busy. A wait ends as soon as its
     * condition holds.
     */
    public static final long PATIENCE_MILLIS = 180_000;

    /**
     * Runs the step, then sleeps 10 ms, until the condition holds or the patience is spent; whether it
     * holds. The condition is asked once a round, so it may take what it finds (a started activity).
     */
    public static boolean waitFor(BooleanSupplier condition, Runnable step) throws InterruptedException {
        for (long end = System.currentTimeMillis() + PATIENCE_MILLIS; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            step.run();
            Thread.sleep(10);
        }
        return true;
    }

    /** Runs the main loop, the clock standing, until the condition holds; whether it does. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /**
     * Runs the main loop until the condition holds, a batch of tasks at a time while the clock moves
     * on: the bookshop banner's scroll animation posts itself again until its time is up.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(waitFor(condition, StartApp::step));
        rest();
    }

    /** Runs the main loop as await does, for at most the given number of 10 ms steps; whether the condition holds. */
    public static boolean within(BooleanSupplier condition, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            step();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** A step of await: a batch of the main loop's tasks, then the clock 10 ms on. */
    private static void step() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int task = 0; task < 100 && !main.isIdle(); task++) {
            main.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
    }

    /**
     * Runs the body with Robolectric's receiver export check on. Android 14 refuses a receiver
     * registered with no export flag in an app that targets 34; Robolectric checks the same with
     * this property.
     */
    public static void withReceiverExportFlagsChecked(ThrowingRunnable body) throws Throwable {
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            body.run();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    /**
     * Moves the clock on until no task is due now. The bookshop banner's fling posts itself again
     * until its time is up, so an idle loop that keeps the clock still (an activity's setup())
     * never ends while a fling runs; after this one it does. The loop has rested once it is seen
     * idle: the app's other threads (a download's callbacks) may post again a moment later.
     */
    public static void rest() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean idle = main.isIdle();
        for (int i = 0; i < 3000 && !idle; i++) {
            for (int task = 0; task < 100 && !main.isIdle(); task++) {
                main.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            idle = main.isIdle();
        }
        assertTrue("the main loop comes to rest", idle);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity top = launch();
        System.out.println("== " + top.getClass().getName());
        printTexts(top.getWindow().getDecorView());
    }
}
