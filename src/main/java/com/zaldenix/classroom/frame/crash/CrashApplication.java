/*
 * Application subclass that sets up process-wide services at start. It registers itself and its
 * context with RuntimeManager, installs the crash handler and sends earlier crash reports, keeps a
 * static reference for getInstance, and creates one Volley request queue. Activities registered
 * through addActivity are finished together by exit before the process stops. initEngineManager
 * creates the Baidu map manager on first use, and MyGeneralListener shows toasts for network
 * errors and clears m_bKeyRight when the key is rejected.
 */
package com.zaldenix.classroom.frame.crash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.zaldenix.classroom.frame.runtimedata.RuntimeManager;

import java.util.LinkedList;
import java.util.List;

public class CrashApplication extends Application {
	private static CrashApplication mInstance = null;
	private RequestQueue queue;

	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;

	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		RuntimeManager.setApplicationContext(getApplicationContext());
		RuntimeManager.setApplication(this);

		// The handler is initialised before earlier reports are sent.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		crashHandler.sendPreviousReportsToServer();
		mInstance = this;
		queue = Volley.newRequestQueue(this);
		RuntimeManager.setApplicationContext(getApplicationContext());
		
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Ends the whole process after each registered activity has been asked to finish.
		System.exit(0);
	}
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// init runs on every call, even when the manager already exists; a false return only shows
		// an error toast.
		if (!mBMapManager.init("YOUR_BAIDU_MAP_KEY",
				new MyGeneralListener())) {
			Toast.makeText(
					CrashApplication.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Returns null until onCreate has run.
	 */
	public static CrashApplication getInstance() {
		return mInstance;
	}
	public RequestQueue getQueue() {
		return queue;
	}

	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 2: network connection error, 3: bad network data
			if (iError == 2) {
				Toast.makeText(
						CrashApplication.getInstance().getApplicationContext(),
						"您的网络出错啦！", Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(
						CrashApplication.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300: the map key was rejected
			if (iError == 300) {
				
				CrashApplication.getInstance().m_bKeyRight = false;
			}
		}
	}

}
