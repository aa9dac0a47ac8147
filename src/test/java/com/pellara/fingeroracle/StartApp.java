/*
 * Boots the app through AppHost, lets it run three seconds, then builds a screenshot in two
 * layers: the decor view drawn onto a bitmap, and over it the surface bitmap the render thread
 * filled, placed where the square sits in the window. Log output goes to standard output so the
 * run can be followed. The surface is closed before the activity is paused and stopped.
 */
package com.pellara.fingeroracle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README.md): boots the app under Robolectric, runs it for a few seconds, prints the
 * how-to label and writes a picture of the screen to target/screen.png. Not part of the test run.
 */
@RunWith(HttpClientRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Sends Robolectric's log, including the Log.i lines of the library classes, to standard
        // output.
        ShadowLog.stream = System.out;
        AppHost app = new AppHost();
        app.runUntil(3000, () -> false);
        System.out.println("label_how_to: " + app.label());

        // Drawing the decor view leaves out what the render thread drew on its surface, so that
        // bitmap is painted over it at the square's position below.
        View screen = app.activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        int[] at = new int[2];
        // Coordinates relative to the window, the same origin as the decor view's bitmap.
        app.square.getLocationInWindow(at);
        synchronized (app.surface) {
            canvas.drawBitmap(app.surface.bitmap, at[0], at[1], null);
        }
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());

        // Closed first so the render thread is joined before the activity stops.
        app.close();
        app.controller.pause().stop();
    }
}
