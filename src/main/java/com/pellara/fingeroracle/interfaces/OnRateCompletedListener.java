/*
 * Callback that receives a rating, expressed as one of the three integer constants declared here.
 */
package com.pellara.fingeroracle.interfaces;

public interface OnRateCompletedListener {

	static final int RATE_ACCURATE = 0;
	static final int RATE_NOT_BAD = 1;
	static final int RATE_WRONG = 2;

	public void onRate(int rate);
}
