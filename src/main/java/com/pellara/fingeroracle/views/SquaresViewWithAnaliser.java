/*
 * Adds a finger image, a laser bar and a jumping marker to the squares animation, and reports
 * transitions to an OnSquareStateChangedListener by posting Runnables to a Handler. onStateChange
 * posts the callback for the state being entered and then delegates to the base class. During
 * STATE_TO_STOP the finger fades in while the laser sweeps over it; during STATE_ANALYZE the
 * marker moves to a random spot every 150 ms, and after 50 moves the view queues STATE_TO_INF and
 * reports completion. setHandler must be called before the first frame is drawn, since the first
 * transition after construction posts to it.
 */
package com.pellara.fingeroracle.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.SurfaceHolder;

import com.pellara.fingeroracle.R;
import com.pellara.fingeroracle.interfaces.OnSquareStateChangedListener;

import java.util.Random;

public abstract class SquaresViewWithAnaliser extends SquaresView {

	/**
	 * Shares the value 3 with STATE_STOP, so when the base wind-down ends in STATE_STOP this class
	 * treats it as the analysis phase.
	 */
	public static final int STATE_ANALYZE = 3;

	/**
	 * Laser width factor from 0 to 1; at 1 the bar spans from a quarter to three quarters of the
	 * view width.
	 */
	private float width;

	private Drawable laser;
	private Drawable finger;
	private Drawable analizer;

	/**
	 * Finger opacity from 0 to 1, scaled to 0..255 when drawn.
	 */
	private float fingerAlpha;

	private int halfWidth;
	private int quarterWidth;

	private int left;
	private int right;
	private int top;
	private int bottom;

	/**
	 * Analizers ints
	 */
	private Random ran;
	/**
	 * Index of the current 150 ms slot in analysis; a change of slot moves the marker.
	 */
	private int analizerCount;
	/**
	 * Finger box size minus the marker's intrinsic size; Random.nextInt throws unless these ranges
	 * are positive.
	 */
	private int analizerRanBoundsX;
	private int analizerRanBoundsY;
	private int analizerX;
	private int analizerY;
	private Handler handler;

	private OnSquareStateChangedListener listener;

	/**
	 * Each wrapper checks for a listener before calling it, so no listener is required.
	 */
	Runnable onCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onComplete();
			}
		}
	};

	Runnable onStartRunnable = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onStart();
			}
		}
	};
	Runnable onAnalizeRunnable = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onAnalize();
			}
		}
	};
	Runnable onFailRunnable = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onFail();
			}
		}
	};
	/**
	 * Runs 200 ms after STATE_INF begins and checks the state again, so a restart is reported only
	 * if the view is still spinning.
	 */
	Runnable onResetRunnable = new Runnable() {
		@Override
		public void run() {
			if (getState() == STATE_INF && listener != null) {
				listener.onRestart();
			}
		}
	};

	public SquaresViewWithAnaliser(Context context) {
		super(context);
	}

	public SquaresViewWithAnaliser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquaresViewWithAnaliser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setOnSquareStateChangedListener(OnSquareStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		this.laser = getResources().getDrawable(R.drawable.lazer);
		this.finger = getResources().getDrawable(R.drawable.finger);
		this.analizer = getResources().getDrawable(R.drawable.analizer);
		fingerAlpha = 0;
		ran = new Random();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
		// The finger box is centred at halfWidth on both axes and matches the image's aspect
		// ratio; a 400 px view with a 1:2 image gives 150,100 to 250,300.
		halfWidth = this.getWidth() / 2;
		quarterWidth = this.getWidth() / 4;
		float ratio = finger.getIntrinsicWidth() / (float) finger.getIntrinsicHeight();
		finger.setBounds((int) (halfWidth - quarterWidth * ratio), halfWidth - quarterWidth,
				(int) (halfWidth + quarterWidth * ratio), halfWidth + quarterWidth);
		analizerRanBoundsX = finger.getBounds().right - finger.getBounds().left - analizer.getIntrinsicWidth();
		analizerRanBoundsY = finger.getBounds().bottom - finger.getBounds().top - analizer.getIntrinsicHeight();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float anim = 0;

		switch (getState()) {
			case STATE_TO_STOP:
				if (width < 1) {
					width = Math.min(width + 0.1f, 1);
					left = (int) (halfWidth - quarterWidth * width);
					right = (int) (halfWidth + quarterWidth * width);
				}
				// 0.5 - cos(8πt)/2 goes from 0 to 1 and back four times, so the laser sweeps the
				// finger's height four times during the wind-down.
				anim = 0.5f - FloatMath.cos(((float) getElapsedTime() / (float) getAnimTime()) * 8 * (float) Math.PI) / 2;
				// 1 - cos(πt/2) rises slowly from 0 and reaches 1 when the wind-down ends.
				fingerAlpha = 1 - FloatMath.cos(((float) getElapsedTime() / (float) getAnimTime()) * (float) Math.PI / 2);
				top = (int) ((halfWidth - laser.getIntrinsicHeight()) * anim);
				bottom = (int) ((halfWidth - laser.getIntrinsicHeight()) * anim + laser.getIntrinsicHeight());
				break;
			case STATE_ANALYZE:
				if (width > 0) {
					width = Math.max(width - 0.1f, 0);
					left = (int) (halfWidth - quarterWidth * width);
					right = (int) (halfWidth + quarterWidth * width);
				}
				break;
			default:
				if (width > 0) {
					width = Math.max(width - 0.1f, 0);
					left = (int) (halfWidth - quarterWidth * width);
					right = (int) (halfWidth + quarterWidth * width);
				}
				// Outside the wind-down and analysis, the finger fades by 0.03 per frame; the
				// guard keeps alpha from going negative.
				if (this.fingerAlpha >= 0.03) {
					this.fingerAlpha -= 0.03;
				}
				break;
		}

		canvas.save();

		finger.setAlpha((int) (255 * this.fingerAlpha));

		finger.draw(canvas);

		// The laser's top and bottom are relative to the finger's top edge, which lies at
		// quarterWidth.
		canvas.translate(0, quarterWidth);

		laser.setBounds(left, top, right, bottom);

		laser.draw(canvas);

		canvas.restore();
		if (getState() == STATE_ANALYZE) {
			// Marker coordinates are offsets from the finger's top-left corner.
			canvas.translate(finger.getBounds().left, finger.getBounds().top);

			// A new random spot is chosen only when elapsed time enters a new 150 ms slot, so the
			// marker holds still between moves.
			if (analizerCount != getElapsedTime() / 150) {
				analizerCount = (int) (getElapsedTime() / 150);
				analizerX = ran.nextInt(analizerRanBoundsX);
				analizerY = ran.nextInt(analizerRanBoundsY);
				analizer.setBounds(analizerX, analizerY,
						analizerX + (analizer.getIntrinsicWidth() / 2),
						analizerY + (analizer.getIntrinsicHeight() / 2));
			}

			// After 50 slots, the view queues a return to spinning and posts completion.
			if (analizerCount >= 50) {
				setPendingState(STATE_TO_INF);
				handler.post(onCompleteRunnable);
			}
			analizer.draw(canvas);
		}

	}

	@Override
	protected void onStateChange(int state) {

		// getState() still returns the state being left, because the base class updates it only
		// afterwards.
		switch (state) {
			case STATE_TO_STOP:
				handler.post(onStartRunnable);
				break;
			case STATE_ANALYZE:
				handler.post(onAnalizeRunnable);
				break;
			case STATE_TO_INF:
				// A return to spinning counts as a failure only from STATE_TO_INF, STATE_INF or
				// STATE_TO_STOP, not from the analysis value 3.
				if (getState() < STATE_ANALYZE) {
					handler.post(onFailRunnable);
				}
				break;
			case STATE_INF:
				handler.postDelayed(onResetRunnable, 200);
				break;
		}

		super.onStateChange(state);
		// Restarts the marker slot count in every new state.
		analizerCount = 0;
	}

}
