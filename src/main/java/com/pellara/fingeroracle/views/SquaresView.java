/*
 * Animated SurfaceView that rotates five coloured squares about a shared centre, timed by a
 * millisecond clock that onDraw advances on each frame. A state machine runs from STATE_TO_INF,
 * where the squares fan out while spinning, to STATE_INF, a steady spin, then STATE_TO_STOP, where
 * the fan collapses onto square 0, and finally STATE_STOP. onStateChange sets the timing fields
 * that the draw branches read, and each draw stores every square's angle so that later steps can
 * derive from square 0. Outside callers request transitions through setPendingState, and onDraw
 * applies them only once the current state has drawn a frame.
 */
package com.pellara.fingeroracle.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pellara.fingeroracle.R;
import com.pellara.fingeroracle.Square;

public abstract class SquaresView extends SurfaceView implements SurfaceHolder.Callback {

    public static final int STATE_TO_INF = 0;
    public static final int STATE_INF = 1;
    public static final int STATE_TO_STOP = 2;
    public static final int STATE_STOP = 3;

    private static final int SQUARE_COUNT = 5;

    private final Square[] squares = new Square[SQUARE_COUNT];
    private final Paint paint = new Paint();

    /**
     * Gap between neighbouring squares when STATE_TO_INF begins: 0 when starting from rest,
     * otherwise the gap already on screen.
     */
    private float angleBetween;
    /**
     * Degrees that square 0 turns over one animTime period.
     */
    private float rotateBy;
    private float startAngle;

    /**
     * Length of the current phase in milliseconds; it stays 0 only until the constructor's first
     * transition sets it.
     */
    private long animTime;

    /**
     * Milliseconds accumulated in the current phase; onDraw adds the time since the previous
     * frame.
     */
    private long elapsedTime;
    private long lastTime;

    /**
     * Loop index shared by onDraw, drawStateDefault and drawStateToStop.
     */
    private int i;

    /**
     * Half the side length of each square, in pixels.
     */
    private float drawSize;
    private int center;

    private int state;

    /**
     * Transition requested from outside, or -1 when none is waiting.
     */
    private int pendingState = -1;

    /**
     * Cleared by each state change and set at the end of onDraw, so a pending state never replaces
     * a state that has not yet been drawn.
     */
    private boolean valid = false;

    protected Paint getPaint() {
        return paint;
    }

    /**
     * Starts in STATE_STOP and then switches straight to STATE_TO_INF, so the squares fan out from
     * rest at a zero gap.
     */
    protected void init(Context context) {
        this.state = STATE_STOP;
        this.lastTime = System.nanoTime() / 1000000;
        this.squares[0] = new Square(getResources().getColor(R.color.square1), 0);
        this.squares[1] = new Square(getResources().getColor(R.color.square2), 0);
        this.squares[2] = new Square(getResources().getColor(R.color.square3), 0);
        this.squares[3] = new Square(getResources().getColor(R.color.square4), 0);
        this.squares[4] = new Square(getResources().getColor(R.color.square5), 0);

        onStateChange(STATE_TO_INF);

        SurfaceHolder holder = getHolder();
        holder.addCallback(SquaresView.this);
    }

    public SquaresView(Context context) {
        super(context);
        init(context);
    }

    public SquaresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SquaresView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, which lets center serve as both the x and
        // the y offset.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A 400x400 surface gives sqrt(320000)/4 ≈ 141.4, so each square is about 283 px wide and
        // its diagonal of 400 px fits the width.
        drawSize = FloatMath.sqrt(width * 2 * height) / 4;
        center = width / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Using the real time since the last frame keeps the animation speed independent of the
        // frame rate.
        long time = System.nanoTime() / 1000000;
        elapsedTime += time - lastTime;
        lastTime = System.nanoTime() / 1000000;

        canvas.save();

        canvas.translate(center, center);

        // A pending state waits until the current state has drawn a frame; it never interrupts
        // STATE_TO_INF, and a STATE_TO_STOP request is not applied while already stopped, though
        // it stays queued.
        if (pendingState != -1 && valid && state != pendingState && state != STATE_TO_INF && !(pendingState == STATE_TO_STOP && state == STATE_STOP)) { // execute pending state
            onStateChange(pendingState);
            pendingState = -1;
        }

        switch (state) {
            case STATE_TO_INF:
                // Square 0 turns from startAngle by rotateBy over animTime, for example from 0 to
                // 90 degrees in 1000 ms.
                paintSquare(canvas, 0, (startAngle + (((float) elapsedTime) / ((float) animTime)) * rotateBy));
                for (i = 1; i < SQUARE_COUNT; i++) {
                    // Square i lags square 0 by i*angleBetween at the start and by i*18 degrees at
                    // the end; with angleBetween 0, square 2 lags 18 degrees halfway through.
                    paintSquare(canvas, i, ((squares[0].getAngle() - i * angleBetween) - ((float) i * (18 - angleBetween) * (float) elapsedTime) / ((float) animTime)));
                }
                // onStateChange(STATE_INF) derives elapsedTime from square 0's angle, so the spin
                // carries on without a jump.
                if (elapsedTime >= animTime) {
                    onStateChange(STATE_INF);
                }
                break;
            case STATE_INF:
                // Time wraps at 1000 ms, and square 0 turns 90 degrees per period, which looks
                // seamless because a square repeats every 90 degrees.
                elapsedTime = elapsedTime % animTime;
                paintSquare(canvas, 0, (((float) elapsedTime) / ((float) animTime)) * rotateBy);
                for (i = 1; i < SQUARE_COUNT; i++) {
                    // Fixed 18-degree steps spread the other four squares over 72 degrees behind
                    // square 0.
                    paintSquare(canvas, i, (squares[0].getAngle() - i * 18));
                }
                break;
            case STATE_TO_STOP:
                drawStateToStop(canvas);
                break;

            default:
                drawStateDefault(canvas);
                break;
        }

        valid = true;
        canvas.restore();
    }

    /**
     * Used for STATE_STOP and any unlisted state: every square is drawn at angle 0.
     */
    protected void drawStateDefault(Canvas canvas) {
        for (i = 0; i < SQUARE_COUNT; i++) {
            paintSquare(canvas, i, 0);
        }
    }

    /**
     * Square 0 turns from startAngle to 270 degrees while each other square closes its 18*i lag,
     * so all of them meet when the phase ends.
     */
    protected void drawStateToStop(Canvas canvas) {
        paintSquare(canvas, 0, startAngle + (((float) elapsedTime) / ((float) animTime)) * rotateBy);
        for (i = 1; i < SQUARE_COUNT; i++) {
            paintSquare(canvas, i, (squares[0].getAngle() - 18 * i) + (float) (18 * i * elapsedTime) / ((float) animTime));
        }
        if (elapsedTime >= animTime) {
            onStateChange(STATE_STOP);
        }
    }

    /**
     * The angle is stored before drawing because the later squares and the next state read square
     * 0's stored angle.
     */
    private void paintSquare(Canvas canvas, int i, float updateAngle) {

        canvas.save();

        squares[i].setAngle(updateAngle);
        canvas.rotate(squares[i].getAngle());
        paint.setColor(squares[i].getColor());
        canvas.drawRect(-drawSize, -drawSize, drawSize, drawSize, paint);

        canvas.restore();

    }

    public int getState() {
        return state;
    }

    protected void onStateChange(int state) {
        // Folds leftover time into one period, and skips this while no phase length exists, to
        // avoid dividing by zero.
        if (animTime != 0) {
            elapsedTime = elapsedTime % animTime;
        }
        switch (state) {

            case STATE_INF:
                animTime = 1000;
                // Entering with square 0 at 45 degrees gives elapsedTime 500, so the spin resumes
                // at that angle.
                elapsedTime = (long) (animTime * squares[0].getAngle() / 90);
                rotateBy = 90;
                break;
            case STATE_TO_STOP:
                // Square 0 is reduced below 90 degrees, so rotateBy ends up between 180 and 270.
                squares[0].setAngle(squares[0].getAngle() % 90);
                startAngle = squares[0].getAngle();
                // The wind-down lasts 3000 ms minus the time already spent in the spin period; for
                // example, 400 ms gives 2600 ms.
                animTime = 3000 - elapsedTime;
                elapsedTime = 0;
                rotateBy = 270 - squares[0].getAngle();
                break;
            case (STATE_TO_INF):
                // From rest, startAngle keeps the 0 set on entering STATE_STOP (or from
                // construction); otherwise the current gap between squares 0 and 1 becomes the
                // starting spread.
                if (this.state == STATE_STOP) {
                    angleBetween = 0;
                    animTime = 1000;
                    elapsedTime = 0;
                    rotateBy = 90;
                } else {
                    angleBetween = squares[0].getAngle() - squares[1].getAngle();
                    animTime = 1000;
                    elapsedTime = 0;
                    rotateBy = 90;
                    startAngle = squares[0].getAngle() % 90;
                }
                break;
            default:
                startAngle = 0;
                break;
        }
        valid = false;
        this.state = state;
    }

    public long getAnimTime() {
        return animTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * A later call replaces any request that onDraw has not yet applied.
     */
    public void setPendingState(int state) {
        this.pendingState = state;
    }

    public int getPendingState() {
        return pendingState;
    }

}
