/*
 * Static holder for the Background service binding. When the connection fires, it takes the
 * service from the binder, stores it for global use and initialises it with the stored context.
 */
package com.zaldenix.classroom.activity.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zaldenix.classroom.activity.service.Background;

public class BackgroundManager {

	public static Background bindService = null;
	/**
	 * Must be set before binding with conn, because onServiceConnected passes it to init.
	 */
	public static Context mContext;

	public static ServiceConnection conn = new ServiceConnection() {// 创建serviceConnection对象
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("unbind", "unbind");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Background.MyBinder binder = (Background.MyBinder) service;
			bindService = binder.getService();
			bindService.init(mContext);
		}
	};
}
