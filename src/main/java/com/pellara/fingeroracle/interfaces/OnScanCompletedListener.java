/*
 * Callback with a single no-argument method, used to signal completion without passing any result.
 */
package com.pellara.fingeroracle.interfaces;

public interface OnScanCompletedListener {

	void onComplete();

}
