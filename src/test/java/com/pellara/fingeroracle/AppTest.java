/*
 * Drives the whole app through AppHost: the main screen's label, banner and moving picture, a held
 * finger going from scanning through analysing to the result, failure on lifting or moving too
 * far, and the rate and share buttons. Fragment checks go through shown, which first runs pending
 * main-looper work so committed transactions are in place; timing checks use runUntil with
 * real-time limits. Tracker hits are found in ShadowLog under the tag Tracker, in the text format
 * Tracker logs.
 */
package com.pellara.fingeroracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pellara.fingeroracle.fragments.MainFragment;
import com.pellara.fingeroracle.fragments.ResultFragment;
import com.pellara.fingeroracle.fragments.ShareFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * HttpClientRunner supplies the project's httpclient, and NATIVE graphics makes Bitmap and Canvas
 * really draw, so pixels can be compared.
 */
@RunWith(HttpClientRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own started activity.
     */
    private final AppHost app = new AppHost();

    @After
    public void close() {
        // Destroys any surface so the render thread is joined before the next test starts.
        app.close();
    }

    private Fragment shown() {
        // Runs posted work first, since a fragment transaction committed by a click or callback is
        // applied only on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; x and y are in the square's own
        // pixel coordinates.
        app.square.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private boolean labelReads(int text, long ms) throws InterruptedException {
        // Polls the how-to label against a string resource until it matches or ms of real time
        // pass.
        return app.runUntil(ms, () -> app.label().equals(app.activity.getString(text)));
    }

    @Test
    public void startShowsTurningSquaresLabelAndBanner() throws Exception {
        assertTrue(shown() instanceof MainFragment);
        assertEquals(app.activity.getString(R.string.begin), app.label());
        ViewGroup ads = (ViewGroup) app.activity.findViewById(R.id.adsLayout);
        // One child is expected: the placeholder banner added when the ad is shown.
        assertEquals(1, ads.getChildCount());

        // Half a second of running lets the render thread draw several frames before the first
        // picture is taken.
        app.runUntil(500, () -> false);
        Bitmap before;
        synchronized (app.surface) {
            before = app.surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // The centre pixel must be the square5 colour, and a frame 200 ms later must differ
        // somewhere in the bitmap, which shows the picture moves.
        int center = before.getPixel(before.getWidth() / 2, before.getHeight() / 2);
        assertEquals(app.activity.getResources().getColor(R.color.square5), center);
        app.runUntil(200, () -> false);
        synchronized (app.surface) {
            assertFalse(before.sameAs(app.surface.bitmap));
        }

        app.controller.pause().stop();
        // Pausing and stopping the activity must take the banner away again.
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void heldFingerIsScannedAnalysedAndOpensResult() throws Exception {
        // Waits for a surface; before it exists app.square is null and touch would fail.
        app.runUntil(2000, () -> app.square != null);
        touch(MotionEvent.ACTION_DOWN, 160, 160);
        assertTrue(labelReads(R.string.scanning, 3000));
        assertTrue(labelReads(R.string.analysing, 4000));
        // Analysis may take a while, hence ten seconds; the main screen must be on the back stack
        // under the name main so Back returns to it.
        assertTrue(app.runUntil(10000, () -> shown() instanceof ResultFragment));
        assertEquals("main", app.activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());
    }

    @Test
    public void liftOrMoveWhileScanningFailsAndRestarts() throws Exception {
        app.runUntil(2000, () -> app.square != null);
        touch(MotionEvent.ACTION_DOWN, 160, 160);
        assertTrue(labelReads(R.string.scanning, 3000));
        // Lifting the finger while scanning must fail the scan, and the label must then go back to
        // begin without further input.
        touch(MotionEvent.ACTION_UP, 160, 160);
        assertTrue(labelReads(R.string.failed, 1000));
        assertTrue(labelReads(R.string.begin, 3000));

        touch(MotionEvent.ACTION_DOWN, 160, 160);
        assertTrue(labelReads(R.string.scanning, 3000));
        // 50 dp in pixels from xdpi: at an xdpi of 320, delta is 100.
        float delta = 50 * app.activity.getResources().getDisplayMetrics().xdpi / 160;
        // A move of delta - 1 from the down point must still count as holding still, while delta +
        // 2 below must fail; at a delta of 100, y 259 keeps scanning and y 262 fails.
        touch(MotionEvent.ACTION_MOVE, 160, 159 + delta);
        app.runUntil(300, () -> false);
        assertEquals(app.activity.getString(R.string.scanning), app.label());
        touch(MotionEvent.ACTION_MOVE, 160, 162 + delta);
        assertTrue(labelReads(R.string.failed, 1000));
    }

    @Test
    public void rateTapSendsEventAndOpensShareScreen() throws Exception {
        // Labels follow button order; each click must log an event with category ui_action, action
        // rate_button_press, that label and value 0.
        String[] labels = {"accurate", "not bad", "wrong"};
        int[] buttons = {R.id.button_accurate, R.id.button_not_bad, R.id.button_wrong};
        // onComplete opens the result screen directly, with no scan.
        app.activity.onComplete();
        for (int i = 0; i < 3; i++) {
            assertTrue(shown() instanceof ResultFragment);
            app.activity.findViewById(buttons[i]).performClick();
            assertTrue(shown() instanceof ShareFragment);
            String event = "event ui_action rate_button_press " + labels[i] + " 0";
            assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.equals(event)));
            // Back pops the share screen, so the next button is pressed on the result screen
            // again.
            app.activity.onBackPressed();
        }
        assertTrue(shown() instanceof ResultFragment);
        // After the three rounds only the result entry sits above main, so one more Back shows
        // MainFragment.
        app.activity.onBackPressed();
        assertTrue(shown() instanceof MainFragment);
    }

    @Test
    public void shareAndStoreButtonsStartTheirIntents() {
        // onRate goes straight to the share screen; shown() only commits the transaction so its
        // buttons can be found.
        app.activity.onRate(MainActivity.RATE_ACCURATE);
        shown();
        app.activity.findViewById(R.id.button_share).performClick();
        // getNextStartedActivity hands out started intents in order, so the chooser is read before
        // the store button starts its own intent.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share app", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.pellara.fingeroracle",
                send.getStringExtra(Intent.EXTRA_TEXT));

        app.activity.findViewById(R.id.button_play_store).performClick();
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The store button opens a market: URI for the app, not the web link that is shared.
        assertEquals("market://details?id=com.pellara.fingeroracle", view.getDataString());
    }
}
