/*
 * Draws three bars whose heights are values[0..2] divided by max, times the view height, growing
 * from zero over successive frames. updateChart stores the data, resets the growth factor and
 * requests a redraw; onDraw then keeps invalidating itself, adding 0.02 to the factor each frame
 * until it passes 0.98.
 */
package com.pellara.fingeroracle.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pellara.fingeroracle.R;

public class ChartView extends View {

	int[] values;
	int max;

	float completed = 0;

	Drawable bar;

	public ChartView(Context context) {
		super(context);
		bar = context.getResources().getDrawable(R.drawable.chart_background);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bar = context.getResources().getDrawable(R.drawable.chart_background);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bar = context.getResources().getDrawable(R.drawable.chart_background);
	}

	public void updateChart(int[] values, int max) {
		this.values = values;
		this.max = max;
		// Restarting at zero makes each new data set grow up from the baseline.
		completed = 0;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The width is split into nine columns and the bars fill columns 1, 4 and 7; on a 900 px
		// view the first bar spans x 100 to 200.
		int width = this.getWidth() / 9;
		// Nothing is drawn until data arrives or while max is zero; values needs at least three
		// entries.
		if (values != null && max != 0) {
			bar.setBounds(width,
					(int) (getHeight() - completed * getHeight() * (((float) values[0]) / max)), width * 2,
					getHeight());
			bar.draw(canvas);
			bar.setBounds(width * 4,
					(int) (getHeight() - completed * getHeight() * (((float) values[1]) / max)), width * 5,
					getHeight());
			bar.draw(canvas);
			bar.setBounds(width * 7,
					(int) (getHeight() - completed * getHeight() * (((float) values[2]) / max)), width * 8,
					getHeight());
			bar.draw(canvas);
			// Invalidating from inside onDraw schedules the next frame, so the bars reach close to
			// full height after about 50 frames.
			if (completed <= 0.98) {
				completed += 0.02;
				invalidate();
			}
		}
	}

}
