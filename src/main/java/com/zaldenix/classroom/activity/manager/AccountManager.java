package com.zaldenix.classroom.activity.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaldenix.classroom.activity.listener.RequestCallBack;
import com.zaldenix.classroom.activity.protocol.LoginRequest;
import com.zaldenix.classroom.activity.protocol.LoginResponse;
import com.zaldenix.classroom.frame.components.ConfigManager;
import com.zaldenix.classroom.frame.network.ClientSession;
import com.zaldenix.classroom.frame.network.IErrorReceiver;
import com.zaldenix.classroom.frame.network.IResponseReceiver;
import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.ErrorResponse;

/**
 * The user's account: the saved name and password ("userName", "userPwd") and the login at the
 * server, which sets userName and userId and stores "userId" for the screens.
 */
public class AccountManager {
	private static AccountManager instance;

	private Context mContext;
	/** null until a login succeeded */
	public String userName;
	public int userId;

	private AccountManager(Context context) {
		mContext = context;
	}

	/** One instance per application, so a new application starts logged out. */
	public static synchronized AccountManager Instace(Context context) {
		// Only the application context is held, so the instance keeps no Activity alive.
		Context appContext = context.getApplicationContext();
		// A different application context replaces the instance, which resets userName and userId.
		if (instance == null || instance.mContext != appContext) {
			instance = new AccountManager(appContext);
		}
		return instance;
	}

	/** The saved name and password, "" when absent. */
	public String[] getUserNameAndPwd() {
		String name = ConfigManager.Instance().loadString("userName");
		String pwd = ConfigManager.Instance().loadString("userPwd");
		return new String[] { name == null ? "" : name, pwd == null ? "" : pwd };
	}

	public void saveUserNameAndPwd(String userName, String userPwd) {
		ConfigManager.Instance().putString("userName", userName);
		ConfigManager.Instance().putString("userPwd", userPwd);
	}

	/**
	 * Logs in at the server. The callback comes on the main thread: true after a successful login,
	 * false after a refusal or a network failure.
	 */
	public void login(final String name, String pwd, final RequestCallBack callBack) {
		ClientSession.Instace().asynGetResponse(new LoginRequest(name, pwd),
				new IResponseReceiver() {
					@Override
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, int requestId) {
						LoginResponse loginResponse = (LoginResponse) response;
						// Only result "1" counts as a login. The stored "userId" is the number
						// string that PersonHomeActivity parses.
						boolean success = "1".equals(loginResponse.result);
						if (success) {
							userId = loginResponse.uid;
							// When the answer has no username, the name that was typed is used.
							userName = loginResponse.username != null ? loginResponse.username
									: name;
							ConfigManager.Instance().putString("userId",
									String.valueOf(userId));
						}
						// The fields are set before delivery, so the callback already sees
						// checkUserLogin() as true.
						deliver(callBack, success);
					}
				}, new IErrorReceiver() {
					@Override
					public void onError(ErrorResponse errorResponse,
							BaseHttpRequest request, int requestId) {
						deliver(callBack, false);
					}
				}, null);
	}

	// 登录结果在主线程回调，调用者会直接打开界面
	private void deliver(final RequestCallBack callBack, final boolean result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.requestResult(result);
			}
		});
	}

	/** Whether a login succeeded in this application. */
	public boolean checkUserLogin() {
		// userName is set only by a successful login.
		return userName != null;
	}
}
