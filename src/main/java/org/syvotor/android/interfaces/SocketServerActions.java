/*
 * Callbacks for a socket exchange: positive result, negative result, connection made.
 */
package org.syvotor.android.interfaces;

public interface SocketServerActions {

	public void onPossitiveResult();
	public void onNegativeResult();
	public void onConnected();
	
}
