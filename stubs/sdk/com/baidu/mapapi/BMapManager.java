// Stand-in for the Baidu map SDK (com.baidu.mapapi.BMapManager): a plain map SDK stand-in. The
// engine starts, but no key is accepted (the key in the code is a placeholder), so init reports
// permission state 300 at once, as the key server does for a bad key. Nothing goes to the network.
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine of the application.
 */
public class BMapManager {
	/** Key check result for a refused key. */
	private static final int PERMISSION_KEY_REFUSED = 300;

	public BMapManager(Context context) {
	}

	/**
	 * Starts the engine and checks the key: the engine itself starts (true), the key is refused
	 * through listener.onGetPermissionState(300).
	 */
	public boolean init(String key, MKGeneralListener listener) {
		listener.onGetPermissionState(PERMISSION_KEY_REFUSED);
		return true;
	}
}
