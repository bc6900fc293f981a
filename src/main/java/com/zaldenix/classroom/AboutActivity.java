/*
 * Shows the installed version name, then asks VersionManager whether the server has a higher
 * version code. Its callbacks arrive on a worker thread and only post what codes to the handler,
 * which updates the status text and progress bar on the main thread. When a newer version exists,
 * the handler starts the apk download, and the download's success or failure comes back to the
 * same handler as codes 2 or 3.
 */
package com.zaldenix.classroom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenix.classroom.activity.listener.AppUpdateCallBack;
import com.zaldenix.classroom.activity.listener.DownLoadFailCallBack;
import com.zaldenix.classroom.activity.manager.VersionManager;
import com.zaldenix.classroom.activity.util.FileDownProcessBar;
import com.zaldenix.classroom.frame.crash.CrashApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * About page: shows the app's version, asks the server for a newer one and, when there is one,
 * downloads its apk with the progress shown.
 */
public class AboutActivity extends Activity implements AppUpdateCallBack {
	private Context mContext;
	private ImageView backButton;
	private TextView appVersion, updateState;
	private ProgressBar updateProgress;

	private int versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		// Registers this screen with the application object.
		CrashApplication.getInstance().addActivity(this);
		// While this screen is in front, the volume keys adjust the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mContext = this;
		initWidget();

		String versionName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			// Uses the code as text when the package has no version name, e.g. code 12 shows "12".
			// If the lookup throws, versionCode stays 0 and the name stays empty.
			versionName = info.versionName != null ? info.versionName : "" + versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		appVersion.setText(getResources().getString(R.string.about_version) + versionName);

		// Passes versionCode as read above; after a failed lookup it is 0, so any positive version
		// from the server counts as newer.
		VersionManager.Instace(mContext).checkNewVersion(versionCode, this);
	}

	public void initWidget() {
		backButton = (ImageView) findViewById(R.id.back);
		appVersion = (TextView) findViewById(R.id.app_version);
		updateState = (TextView) findViewById(R.id.textView1);
		updateProgress = (ProgressBar) findViewById(R.id.progressBar_update);

		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The version check answers on a worker thread, so everything goes through here. What codes:
	 * 0 a newer version (obj its apk url), 1 no newer version or the check failed, 2 apk saved, 3
	 * download failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				updateState.setText(R.string.about_update_running);
				// The bar is reset to 0 and shown before each download, since case 3 hides it.
				updateProgress.setProgress(0);
				updateProgress.setVisibility(View.VISIBLE);
				// Built here on the main thread: FileDownProcessBar reports through its own Handler.
				new FileDownProcessBar(mContext, updateProgress).downLoadApkFile(
						(String) msg.obj, getResources().getString(R.string.APK_NAME),
						new DownLoadFailCallBack() {
							@Override
							public void downLoadSuccess(String url) {
								// The download callbacks only post codes 2 and 3 back to this
								// handler, so all view changes stay in handleMessage.
								handler.sendEmptyMessage(2);
							}

							@Override
							public void downLoadFaild(String url) {
								handler.sendEmptyMessage(3);
							}
						});
				break;
			case 1:
				updateState.setText(R.string.about_update_isnew);
				break;
			case 2:
				// Sets the bar to full on success, whatever progress was last reported.
				updateProgress.setProgress(100);
				updateState.setText(R.string.complete);
				break;
			case 3:
				// Hides the bar on failure; a later case 0 makes it visible again.
				updateProgress.setVisibility(View.GONE);
				updateState.setText(R.string.about_error);
				break;
			}
		}
	};

	@Override
	public void appUpdateBegin(String url) {
	}

	@Override
	public void appUpdateSave(String version, String url) {
		// The apk url travels as obj for case 0. The version string is not needed, because
		// VersionManager has already done the newer-than check.
		handler.obtainMessage(0, url).sendToTarget();
	}

	@Override
	public void appUpdateFaild() {
		// "No newer version" and a failed check both arrive here, so the screen shows the
		// up-to-date text in either case.
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can time this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
