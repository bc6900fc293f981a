/*
 * Maps the active network to 0, 1 or 2 through ConnectivityManager.
 */
package com.zaldenix.classroom.activity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：无网络(0)、移动网络(1)、WIFI等不计流量的网络(2)
 */
public class NetWorkState {

	private Context mContext;

	public NetWorkState(Context context) {
		mContext = context;
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return 0 无网络，1 移动网络，2 WIFI
	 */
	public int getAPNType() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network counts as 0, the same as a disconnected network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than mobile returns 2, not only WIFI.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		return 2;
	}
}
