/*
 * Callback for an app update: start with a URL, save, or failure.
 */
package com.zaldenix.classroom.activity.listener;

public interface AppUpdateCallBack {

	public void appUpdateBegin(String url);

	public void appUpdateSave(String target, String defaultName);

	public void appUpdateFaild();
}
