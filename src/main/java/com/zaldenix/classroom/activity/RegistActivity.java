/*
 * Registration screen. regist first runs verification, which copies the four fields into the
 * member strings and marks the first bad field. Only when every field passes does it show the
 * waiting dialog and send a RegistRequest. The reply comes on a worker thread and becomes a what
 * code for the handler. The handler closes the dialog and, on success, returns the name and
 * password through setResult before finishing. The member strings therefore hold the values that
 * were sent.
 */
package com.zaldenix.classroom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.protocol.RegistRequest;
import com.zaldenix.classroom.activity.protocol.LoginResponse;
import com.zaldenix.classroom.activity.widget.cdialog.CustomDialog;
import com.zaldenix.classroom.activity.widget.cdialog.CustomToast;
import com.zaldenix.classroom.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.classroom.frame.crash.CrashApplication;
import com.zaldenix.classroom.frame.network.ClientSession;
import com.zaldenix.classroom.frame.network.IErrorReceiver;
import com.zaldenix.classroom.frame.network.IResponseReceiver;
import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.ErrorResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

/**
 * Register by email: checks the form like the login form, registers at the server and returns
 * the new name and password to LoginActivity ("userName", "userPwd").
 */
public class RegistActivity extends Activity {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private Context mContext;
	private ImageView backButton;
	private EditText userNameET, userPwdET, reUserPwdET, emailET;
	private Button registBtn;
	private String userName, userPwd, reUserPwd, email;

	private CustomDialog cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_by_email);

		CrashApplication.getInstance().addActivity(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mContext = this;
		// The waiting dialog is built once and reused for every attempt; the handler dismisses it
		// for each reply.
		cd = new WaittingDialog().waittingDialog(mContext);
		initWidget();
	}

	public void initWidget() {
		backButton = (ImageView) findViewById(R.id.back);
		userNameET = (EditText) findViewById(R.id.editText_userId);
		userPwdET = (EditText) findViewById(R.id.editText_userPwd);
		reUserPwdET = (EditText) findViewById(R.id.editText_reUserPwd);
		emailET = (EditText) findViewById(R.id.editText_email);
		registBtn = (Button) findViewById(R.id.button_regist);

		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		registBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				regist();
			}
		});
	}

	/**
	 * Replies come on ClientSession's worker thread. What codes: 0 registered (return the
	 * account), 1 name taken, 2 network failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first for every code, so the dialog closes however the request ended.
			cd.dismiss();
			switch (msg.what) {
			case 0:
				CustomToast.showToast(mContext, R.string.regist_success, 1000);
				Intent intent = new Intent();
				// These are the values verification copied before sending, not values read again
				// from the fields, so edits made during the request do not change what is
				// returned.
				intent.putExtra("userName", userName);
				intent.putExtra("userPwd", userPwd);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 1:
				// Any result other than "1" is shown as a taken name on the name field.
				userNameET.setError(getResources().getString(
						R.string.regist_userid_exist));
				break;
			case 2:
				CustomToast.showToast(mContext, R.string.please_check_network, 1000);
				break;
			}
		}
	};

	public void regist() {
		if (!verification()) {
			return;
		}
		// Shown only after verification passes, so a form error never leaves the dialog on screen.
		cd.show();
		ClientSession.Instace().asynGetResponse(
				new RegistRequest(userName, userPwd, email),
				new IResponseReceiver() {
					@Override
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, int requestId) {
						LoginResponse registResponse = (LoginResponse) response;
						// Result "1" becomes code 0 and any other result becomes code 1.
						handler.sendEmptyMessage("1".equals(registResponse.result) ? 0 : 1);
					}
				}, new IErrorReceiver() {
					@Override
					public void onError(ErrorResponse response,
							BaseHttpRequest request, int requestId) {
						handler.sendEmptyMessage(2);
					}
				}, null);
	}

	/**
	 * Reads the four fields; name and password follow LoginActivity's rules (name 3+, password
	 * 6 to 12). The message is shown on the first field that fails.
	 */
	public boolean verification() {
		userName = userNameET.getText().toString();
		userPwd = userPwdET.getText().toString();
		reUserPwd = reUserPwdET.getText().toString();
		email = emailET.getText().toString().trim();

		if (userName.length() == 0) {
			return showError(userNameET, R.string.regist_check_username_1);
		}
		if (userName.length() < 3) {
			return showError(userNameET, R.string.regist_check_username_2);
		}
		if (userPwd.length() == 0) {
			return showError(userPwdET, R.string.regist_check_userpwd_1);
		}
		// The range is inclusive: 6 and 12 characters pass, 5 and 13 fail.
		if (userPwd.length() < 6 || userPwd.length() > 12) {
			return showError(userPwdET, R.string.regist_check_userpwd_2);
		}
		// Checked after the length rules, so the mismatch message only appears for a password of
		// valid length.
		if (!userPwd.equals(reUserPwd)) {
			return showError(reUserPwdET, R.string.regist_check_reuserpwd);
		}
		if (email.length() == 0) {
			return showError(emailET, R.string.regist_check_email_1);
		}
		if (!EMAIL.matcher(email).matches()) {
			return showError(emailET, R.string.regist_check_email_2);
		}
		return true;
	}

	/**
	 * Always returns false so callers can return its result directly; requestFocus moves the
	 * cursor to the field with the error.
	 */
	private boolean showError(EditText field, int resId) {
		field.setError(getResources().getString(resId));
		field.requestFocus();
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
