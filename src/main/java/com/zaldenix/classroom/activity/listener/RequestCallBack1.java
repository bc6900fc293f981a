/*
 * Request callback that is handed a Volley Request object.
 */
package com.zaldenix.classroom.activity.listener;

import com.android.volley.Request;

public interface RequestCallBack1 {

	void requestResult1(Request request);

}
