/*
 * Request callback that is told whether the connection is Wi-Fi.
 */
package com.zaldenix.classroom.activity.listener;

public interface RequestCallBack {
	
	void requestResult(boolean isWifi);

}
