/*
 * Start screen that records the application, context and display metrics in RuntimeManager. On a
 * first run or a higher version code it seeds the local database and default settings, then tries
 * to log in with saved credentials. A successful login opens MainActivity. Missing credentials or
 * a failed login post message 1 to handler, which opens LoginActivity and finishes. The AdListener
 * callbacks also route through handler: a received interstitial is shown, and the pending login
 * screen is replaced by a simulated back key 3 s later.
 */
package com.zaldenix.classroom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.listener.RequestCallBack;
import com.zaldenix.classroom.activity.manager.AccountManager;
import com.zaldenix.classroom.activity.setting.SettingConfig;
import com.zaldenix.classroom.activity.sqlite.ImportDatabase;
import com.zaldenix.classroom.activity.widget.cdialog.CustomToast;
import com.zaldenix.classroom.frame.components.ConfigManager;
import com.zaldenix.classroom.frame.crash.CrashApplication;
import com.zaldenix.classroom.frame.runtimedata.RuntimeManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class WelcomeActivity extends Activity implements AdListener {
	private static final String TAG = WelcomeActivity.class.getSimpleName();
	private Context mContext;
	private int lastVersion;// 上次使用的版本号
	private int currentVersion;// 当前版本号
	private String userName = "";
	private String userPwd = "";
	private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomToast.createHander();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mContext = this;

		RuntimeManager.setApplication(this.getApplication());
		RuntimeManager.setApplicationContext(this.getApplicationContext());
		RuntimeManager.setDisplayMetrics(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.intro_pic0);
		CrashApplication.getInstance().addActivity(this);
		setInfo();
		Log.e("login", "login");
		login();
		Log.e("login", "login");
	}

	/** 设置内置数据信息 */
	public void setInfo() {
		try {
			// If either read throws, lastVersion is set to 0, so any positive currentVersion still
			// runs the setup below.
			lastVersion = ConfigManager.Instance().loadInt("version");
			currentVersion = getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
			Log.v(TAG, "currentVersion=" + currentVersion);
		} catch (Exception e) {
			lastVersion = 0;
			e.printStackTrace();
		}

		// 初始化本地数据
		if (currentVersion > lastVersion) {
			// 新建或升级数据库
			ImportDatabase db = new ImportDatabase(mContext);
			db.openDatabase(ImportDatabase.DB_PATH + "/"
					+ "classroom_online.sqlite");
			// Storing currentVersion limits this setup to once per version code. It also resets
			// bandId to 1 and diffcultyId to 0 and clears the saved userName and userPwd keys.
			ConfigManager.Instance().putInt("version", currentVersion);
			ConfigManager.Instance().putInt("bandId", 1);
			ConfigManager.Instance().putInt("diffcultyId", 0);
			ConfigManager.Instance().putBoolean("isShowChinese", true);
			ConfigManager.Instance().putBoolean("isContiPlay", true);
			ConfigManager.Instance().putString("userName", "");
			ConfigManager.Instance().putString("userPwd", "");
			ConfigManager.Instance().putInt("isdowning", 0);// 是否下载中，0未下载
		}
	}

	public void login() {
		// 读取保留的登录信息
		String[] userNameAndPwd = AccountManager.Instace(mContext).getUserNameAndPwd();
		userName = userNameAndPwd[0];
		userPwd = userNameAndPwd[1];
		// Both the trimmed name and the trimmed password must be non-empty; otherwise the login
		// screen opens directly.
		if (!userName.trim().equals("") && !userPwd.trim().equals("")) {
			// android用户登录
			AccountManager.Instace(mContext).login(userName, userPwd, new RequestCallBack() {
				@Override
				public void requestResult(boolean result) {
					if (result) {
						// The credentials are saved again only when auto-login is enabled in
						// SettingConfig.
						if (SettingConfig.Instance().isAutoLogin()) {// 保留账户信息
							handler.sendEmptyMessage(3);
							AccountManager.Instace(mContext).saveUserNameAndPwd(
									userName, userPwd);
						}
						Intent intent = new Intent();
						intent.setClass(mContext, MainActivity.class);
						startActivity(intent);
						WelcomeActivity.this.finish();
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			});
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					// 模拟一个返回事件的按键
					String keyCommand = "input keyevent 4";
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(keyCommand);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Log.e("LoginActivity", "LoginActivity");
				Intent intent = new Intent(WelcomeActivity.this,
						LoginActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
				WelcomeActivity.this
						.overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDismissScreen(Ad ad) {
		handler.sendEmptyMessage(1);// 登录界面
		// Drops any queued back-key message, so dismissing the ad does not also simulate back.
		handler.removeMessages(0);// 返回
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		handler.sendEmptyMessage(1);// 登录界面
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		if (ad == interstitial) {
			interstitial.show();
			// Cancels the queued login-screen message and queues the back key 3000 ms later.
			handler.removeMessages(1);// 登录界面
			handler.sendEmptyMessageDelayed(0, 3000);// 返回
		}
		finish();
	}
}
