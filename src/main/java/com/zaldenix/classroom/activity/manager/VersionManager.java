/*
 * Keeps one instance holding the package name as the app id, and checks for updates by sending a
 * VersionRequest through ClientSession. The receiver parses the server's version as an integer. It
 * calls appUpdateSave only when the result is "1" and that number is greater than the running
 * version. Parse errors, other results and network errors all end in appUpdateFaild.
 */
package com.zaldenix.classroom.activity.manager;

import android.content.Context;

import com.zaldenix.classroom.activity.listener.AppUpdateCallBack;
import com.zaldenix.classroom.activity.protocol.VersionRequest;
import com.zaldenix.classroom.activity.protocol.VersionResponse;
import com.zaldenix.classroom.frame.network.ClientSession;
import com.zaldenix.classroom.frame.network.IErrorReceiver;
import com.zaldenix.classroom.frame.network.IResponseReceiver;
import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.ErrorResponse;

/**
 * Asks the server for the app's latest version and compares it with the running versionCode.
 */
public class VersionManager {
	private static VersionManager instance;

	private String appId;

	private VersionManager(Context context) {
		// Only the package name is kept, not the context.
		appId = context.getPackageName();
	}

	public static synchronized VersionManager Instace(Context context) {
		if (instance == null) {
			// The first caller's context fixes appId; later calls reuse it, whatever context they
			// pass.
			instance = new VersionManager(context);
		}
		return instance;
	}

	/**
	 * A newer version gives appUpdateSave(version, url), anything else appUpdateFaild(); both on
	 * a worker thread.
	 */
	public void checkNewVersion(final int currentVersion, final AppUpdateCallBack callBack) {
		ClientSession.Instace().asynGetResponse(new VersionRequest(appId),
				new IResponseReceiver() {
					@Override
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, int requestId) {
						VersionResponse versionResponse = (VersionResponse) response;
						// Stays 0 when the version is missing or not a number, because trim on
						// null and parseInt on "abc" both throw into the catch. Then 0 > 12 is
						// false, and the caller gets appUpdateFaild.
						int latest = 0;
						try {
							latest = Integer.parseInt(versionResponse.version.trim());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if ("1".equals(versionResponse.result) && latest > currentVersion) {
							// Passes on the raw version string, not the parsed number.
							callBack.appUpdateSave(versionResponse.version, versionResponse.url);
						} else {
							callBack.appUpdateFaild();
						}
					}
				}, new IErrorReceiver() {
					@Override
					public void onError(ErrorResponse errorResponse,
							BaseHttpRequest request, int requestId) {
						callBack.appUpdateFaild();
					}
				}, null);
	}
}
