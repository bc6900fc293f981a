/*
 * Holds process-wide static references to the application, its context and one activity's display
 * metrics. The setters fill them at start and the getters return them, which are null until set.
 * ConfigManager reaches its preferences through getApplicationContext, so the context must be set
 * before any setting is read.
 */
package com.zaldenix.classroom.frame.runtimedata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.zaldenix.classroom.activity.setting.Constant;

/**
 * Process-wide runtime data: the application, its context and the screen metrics, set at start.
 */
public class RuntimeManager {
	private static Application application;
	private static Context applicationContext;
	private static DisplayMetrics displayMetrics;

	public static void setApplication(Application app) {
		application = app;
	}

	public static Application getApplication() {
		return application;
	}

	public static void setApplicationContext(Context context) {
		// The field is assigned before Constant.initPath runs.
		applicationContext = context;
		// 外部存储目录随应用而定，路径在每次启动时重设
		Constant.initPath();
	}

	/** 应用路径、配置等都从这里取 */
	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void setDisplayMetrics(Activity activity) {
		displayMetrics = activity.getResources().getDisplayMetrics();
	}
}
