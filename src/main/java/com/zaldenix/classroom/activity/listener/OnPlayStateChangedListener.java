/*
 * Playback listener for two time strings, success, failure and completion.
 */
package com.zaldenix.classroom.activity.listener;

public interface OnPlayStateChangedListener {
	
	void setPlayTime(String time,String time2);
	void playSuccess();
	void playFaild();
	void playCompletion();
}
