/*
 * Result listener with success and failure methods, each given a String.
 */
package com.zaldenix.classroom.activity.listener;

public interface OnResultListener {
	
	void OnSuccessListener(String result);
	void OnFailureListener(String result);
}
