/*
 * Collects a user name and password, checks them locally, then logs in through AccountManager. The
 * login callback decides whether to store the credentials, seed band progress rows and move on to
 * MainActivity. UI changes go through the handler's message codes 0 to 3. The registration screen
 * is opened for a result so that a new account's name and password can be prefilled. The typed
 * text is copied into userName and userPwd on pause and written back on resume, and finish() turns
 * auto-login off when AccountManager has no user name.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.listener.RequestCallBack;
import com.zaldenix.classroom.activity.manager.AccountManager;
import com.zaldenix.classroom.activity.setting.SettingConfig;
import com.zaldenix.classroom.activity.sqlite.mode.UseBand;
import com.zaldenix.classroom.activity.sqlite.op.UseBandOp;
import com.zaldenix.classroom.activity.widget.cdialog.CustomDialog;
import com.zaldenix.classroom.activity.widget.cdialog.CustomToast;
import com.zaldenix.classroom.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.classroom.frame.components.ConfigManager;
import com.zaldenix.classroom.frame.crash.CrashApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity {
	private static final String TAG=LoginActivity.class.getSimpleName();
	private Context mContext;
	private EditText userNameET, userPwdET;
	private String userName, userPwd;
	private Button loginBtn, registBtn, backBtn;
	private final int request_Code = 100;
	
	private TextView findPassword;
	
	private CustomDialog cd;
	/**
	 * Static reference to the most recent instance, assigned in onCreate, so other classes can
	 * reach this screen.
	 */
	public static LoginActivity instance = null;
	
	private CheckBox autoLogin;
	
	private UseBandOp useBandOp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "LoginActivity1");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		CrashApplication.getInstance().addActivity(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		instance = this;
		mContext = this;
		cd = new WaittingDialog().waittingDialog(mContext); 
		userNameET = (EditText) findViewById(R.id.editText_userId);
		userPwdET = (EditText) findViewById(R.id.editText_userPwd);
		
		// Stored credentials come back as an array: index 0 is the name and index 1 is the
		// password.
		String[] nameAndPwd = AccountManager.Instace(mContext).getUserNameAndPwd();
		userName = nameAndPwd[0];
		userPwd = nameAndPwd[1];
		
		// Code 0 is queued instead of setting the text directly, so the fields are filled when the
		// handler runs it.
		handler.sendEmptyMessage(0);

		autoLogin = (CheckBox) findViewById(R.id.checkBox_autoLogin);
		autoLogin.setChecked(SettingConfig.Instance().isAutoLogin());
		autoLogin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingConfig.Instance().setAutoLogin(isChecked);
			}
		});
		Log.v(TAG, "LoginActivity2");
		// Whatever was stored, the box ends up checked and the setting is saved as true, so
		// auto-login starts enabled on every visit.
		if (!autoLogin.isChecked()) {
			autoLogin.setChecked(true);
			SettingConfig.Instance().setAutoLogin(true);
		}
		Log.v(TAG, "LoginActivity3");

		loginBtn = (Button) findViewById(R.id.button_login);
		loginBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});

		registBtn = (Button) findViewById(R.id.button_regist);
		registBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, RegistActivity.class);
				// request_Code (100) lets onActivityResult recognise the reply from registration.
				startActivityForResult(intent, request_Code);
			}
		});
		Log.v(TAG, "LoginActivity4");



	}
	
	/**
	 * Message codes: 0 copies userName and userPwd into the fields, 1 shows the waiting dialog, 2
	 * dismisses it, and 3 shows a welcome toast with the name for 1000 ms. Any other code is
	 * ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				userNameET.setText(userName);
				userPwdET.setText(userPwd);
				break;
			case 1:
				cd.show();
				break;
			case 2:
				cd.dismiss();
				break;
			case 3:
				 CustomToast.showToast(mContext, getResources().getString(R.string.welcome)+userName, 1000);
				break;
			}
		}
	};

	public void login() {
		if (verification()) {
			// The dialog appears only after the local checks pass. Both the success branch and the
			// failure branch send code 2, so it is always dismissed.
			handler.sendEmptyMessage(1);
			AccountManager.Instace(mContext).login(userName, userPwd,
					new RequestCallBack() {
						@Override
						public void requestResult(boolean result) {
							if (result) {
								// 保存用户账号和密码
								if (SettingConfig.Instance().isAutoLogin()) {
									// With auto-login on, the welcome toast is shown, the
									// credentials are kept and three band rows are seeded. With it
									// off, the stored pair is reset to empty strings.
									handler.sendEmptyMessage(3);
									AccountManager.Instace(mContext)
											.saveUserNameAndPwd(userName,
													userPwd);
									saveUseBand();
								} else {
									AccountManager.Instace(mContext)
											.saveUserNameAndPwd("", "");
								}
								handler.sendEmptyMessage(2);
								Intent intent = new Intent();
								intent.setClass(mContext, MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
								startActivity(intent);
								// This calls the overridden finish() below. Login has succeeded at
								// this point, so auto-login is cleared there only if
								// AccountManager's userName is null.
								finish();
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					});
		}
	}
	
	public void saveUseBand(){
		// The stored "userId" must be numeric text, otherwise Integer.valueOf throws
		// NumberFormatException.
		int uid = Integer.valueOf(ConfigManager.Instance().loadString("userId"));
		useBandOp = new UseBandOp(mContext);
		List<UseBand> useBandList = new ArrayList<UseBand>();
		// Builds rows for bands 1, 2 and 3 with zero time, a zero rate and an empty result. Only
		// band 1 (i == 0) is unlocked.
		for(int i=0;i<3;i++){
		  UseBand useBand = new UseBand();
		  useBand.uid = uid;
		  useBand.bandId = (i+1);
		  useBand.useTime = 0;
		  useBand.correctRate = 0.0;
		  useBand.result = "";
		  if(i==0){
			  useBand.isUnlock = 1;
		  }else{
			  useBand.isUnlock = 0;
		  }
		  useBandList.add(useBand);
		}
		useBandOp.saveData(useBandList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "LoginActivity5");
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case request_Code:
			if (Activity.RESULT_OK == resultCode) {
				Log.v(TAG, "LoginActivity6");
				// The name and password returned by registration replace the current values, and
				// code 0 refills the fields.
				userName = data.getExtras().getString("userName");
				userPwd = data.getExtras().getString("userPwd");
				handler.sendEmptyMessage(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the fields into userName and userPwd first, so login() sends exactly these strings.
	 * The checks stop at the first failure: the name needs at least 3 characters, the password
	 * must not be empty, and it must be 6 to 12 characters. For example, "abc" with "12345" fails
	 * only the last check.
	 */
	public boolean verification() {
		userName = userNameET.getText().toString();
		userPwd = userPwdET.getText().toString();

		if (userName.length() < 3) {
			userNameET.setError(getResources().getString(
					R.string.login_check_effective_user_id));
			return false;
		}

		if (userPwd.length() == 0) {
			userPwdET.setError(getResources().getString(
					R.string.login_check_user_pwd_null));
			return false;
		}

		// 6~12位
		if (!checkUserPwd(userPwd)) {
			userPwdET.setError(getResources().getString(
					R.string.login_check_user_pwd_constraint));
			return false;
		}

		return true;
	}

	public boolean checkUserPwd(String userPwd) {
		// Both bounds are inclusive: lengths 6 and 12 pass, while 5 and 13 fail.
		if (userPwd.length() >= 6 && userPwd.length() <= 12) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void finish() {
		super.finish();
		Log.v(TAG, "LoginActivity9");
		// A null user name means no login happened, so leaving this screen switches auto-login
		// off. This still runs after super.finish().
		if (AccountManager.Instace(mContext).userName == null) {
			// 仅仅关闭登陆界面，没有进行登录操作，即不自动登录
			Log.v(TAG, "LoginActivity10");
			SettingConfig.Instance().setAutoLogin(false);
		}
	}

	@Override
	protected void onPause() {
		// Saves the typed text before pausing, and onResume puts it back into the fields.
		userName = String.valueOf(userNameET.getText());
		userPwd = String.valueOf(userPwdET.getText());
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		userNameET.setText(userName);
		userPwdET.setText(userPwd);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
