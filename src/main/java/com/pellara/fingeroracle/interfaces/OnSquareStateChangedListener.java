/*
 * Callbacks for the phases of the squares animation: start, analysis, completion, failure and
 * restart.
 */
package com.pellara.fingeroracle.interfaces;

public interface OnSquareStateChangedListener {

	public void onFail();

	public void onStart();

	public void onAnalize();

	public void onComplete();

	public void onRestart();

}
