/*
 * Runs a render loop on its own thread that locks the holder's canvas, has the DrawView paint it
 * and posts it back, repeating until setRunning(false) stops it. mRun starts false, so
 * setRunning(true) must come before start() or run exits at once.
 */
package com.pellara.fingeroracle;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.pellara.fingeroracle.views.DrawView;

public class DrawThread extends Thread {
    Canvas mcanvas;
    DrawView drawView;
    volatile boolean mRun;
    final SurfaceHolder surfaceHolder;

    public DrawThread(SurfaceHolder sHolder, DrawView view) {
        surfaceHolder = sHolder;
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mRun = false;
        drawView = view;
        // Together with the transparent format set above, this lets the surface's drawing show on
        // top of the window.
        drawView.setZOrderOnTop(true);
    }

    public void setRunning(boolean run) {
        mRun = run;
    }

    @Override
    public void run() {
        super.run();
        while (mRun) {
            mcanvas = null;
            try {
                mcanvas = surfaceHolder.lockCanvas();
                synchronized (surfaceHolder) {
                    drawView.onDraw(mcanvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mcanvas != null) {
                    surfaceHolder.unlockCanvasAndPost(mcanvas);
                }
            }
        }
    }

    public boolean isRunning() {
        return mRun;
    }
}
