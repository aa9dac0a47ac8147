/*
 * Ties a DrawThread's life to the view's surface: a new thread is made and started when the
 * surface is created, and stopped and waited for when it is destroyed.
 */
package com.pellara.fingeroracle.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.pellara.fingeroracle.DrawThread;

/**
 * The scan square of fragment_main. State changes are posted to a Handler of the UI thread, and a
 * DrawThread draws the view while its surface exists.
 */
public class DrawView extends SquaresViewWithAnaliser {
    private DrawThread drawThread;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // new Handler() binds to the looper of the thread running this constructor, the UI thread
        // when the view is inflated, so posted state changes run there.
        setHandler(new Handler());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A fresh thread each time the surface is created, because a Thread can be started only
        // once.
        drawThread = new DrawThread(holder, this);
        drawThread.setRunning(true);
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        drawThread.setRunning(false);
        try {
            // join blocks until the render thread ends, so nothing is drawn to the holder after
            // this returns; surfaceCreated must have run before, or drawThread is null here. An
            // interrupt only ends the wait early and is printed.
            drawThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
