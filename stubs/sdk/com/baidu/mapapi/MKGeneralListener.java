// Stand-in for the Baidu map SDK (com.baidu.mapapi.MKGeneralListener): the listener the map
// engine reports its network and key-permission states to.
package com.baidu.mapapi;

/**
 * Receives the engine's network state and the result of its key check (300: key refused).
 */
public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
