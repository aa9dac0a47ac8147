/*
 * Plays the device's part in tests: runUntil alternates real sleeps, which give the render thread
 * time to draw, with 16 ms steps of Robolectric's main looper, and after each step updateSurface
 * matches the bitmap surface to whichever DrawView is found by id. square and surface stay null
 * until a laid-out DrawView appears. close must run at the end so the render thread stops; tests
 * read surface.bitmap while holding the holder's lock.
 */
package com.pellara.fingeroracle;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.pellara.fingeroracle.views.DrawView;

import device.BitmapSurfaceHolder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as a device does: the started MainActivity, a surface for the DrawView on screen
 * (created when it shows, destroyed when it goes), and the UI loop beside the render thread.
 */
public class AppHost {
    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views exist as soon as this object is built.
     */
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public DrawView square;
    public BitmapSurfaceHolder surface;

    /** Runs the app until done holds or ms of real time pass; says whether done holds. */
    public boolean runUntil(long ms, BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time; with a 500 ms limit and done never true, the loop makes
        // about 30 rounds of 16 ms and then returns false.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The real sleep gives the render thread time; idleFor then moves the main looper's
            // clock 16 ms and runs what fell due, such as posts to DrawView's Handler.
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Runs after the looper step, because that step may have laid out the square or
            // swapped the fragment.
            updateSurface();
        }
        return true;
    }

    public String label() {
        return ((TextView) activity.findViewById(R.id.label_how_to)).getText().toString();
    }

    public void close() {
        if (square != null) {
            // Every callback the view registered with its fake holder gets surfaceDestroyed with
            // the bitmap holder, which for DrawView joins its render thread.
            for (SurfaceHolder.Callback callback : shadowOf(square).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceDestroyed(surface);
            }
            // Cleared so the next updateSurface can attach a new surface to whichever DrawView is
            // shown.
            square = null;
        }
    }

    private void updateSurface() {
        DrawView shown = (DrawView) activity.findViewById(R.id.square);
        // A different or missing view means the screen changed, so the old surface is destroyed
        // before any new one is made.
        if (shown != square) {
            close();
        }
        // A width of 0 means layout has not happened yet; waiting for it gives the bitmap the
        // view's real size.
        if (shown != null && square == null && shown.getWidth() > 0) {
            square = shown;
            surface = new BitmapSurfaceHolder(shown.getWidth(), shown.getHeight());
            for (SurfaceHolder.Callback callback : shadowOf(shown).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface);
                // Follows surfaceCreated at once with TRANSPARENT as format and the view's size,
                // as a device reports the surface's dimensions after creating it.
                callback.surfaceChanged(surface, PixelFormat.TRANSPARENT, shown.getWidth(), shown.getHeight());
            }
        }
    }
}
