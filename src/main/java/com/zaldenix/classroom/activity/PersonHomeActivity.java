/*
 * Shows the user's name and that user's band rows, read from the local database by user id. It
 * also opens the learning statistics, download and word book screens. The name comes from
 * AccountManager when a login succeeded in this process, and from the saved "userName" otherwise.
 */
package com.zaldenix.classroom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.adapter.BandInfoAdapter;
import com.zaldenix.classroom.activity.manager.AccountManager;
import com.zaldenix.classroom.activity.sqlite.mode.UseBand;
import com.zaldenix.classroom.activity.sqlite.op.UseBandOp;
import com.zaldenix.classroom.frame.components.ConfigManager;
import com.zaldenix.classroom.frame.crash.CrashApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The person page: the user's name, the user's band rows, and the ways to learning statistics,
 * downloaded units and the word book.
 */
public class PersonHomeActivity extends Activity {
	private Context mContext;
	private ImageView backButton;
	private TextView personName;
	private ListView bandListView;

	private List<UseBand> useBandList;
	private BandInfoAdapter bandInfoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_home);

		CrashApplication.getInstance().addActivity(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mContext = this;
		// initWidget must run first, because init writes into personName and bandListView, which
		// initWidget looks up.
		initWidget();
		init();
	}

	public void initWidget() {
		backButton = (ImageView) findViewById(R.id.back);
		personName = (TextView) findViewById(R.id.person_name);
		bandListView = (ListView) findViewById(R.id.band_layout);

		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The three entries share one listener, which picks the target screen by view id.
		findViewById(R.id.learning).setOnClickListener(olc);
		findViewById(R.id.download).setOnClickListener(olc);
		findViewById(R.id.new_word).setOnClickListener(olc);
	}

	public void init() {
		String userName = AccountManager.Instace(mContext).userName;
		// userName stays null until a login succeeds in this process, so after a restart the saved
		// name is shown instead.
		if (userName == null) {
			userName = ConfigManager.Instance().loadString("userName");
		}
		personName.setText(userName);

		// Like NewWordActivity, this page needs a logged-in user: "userId" is a number string.
		int uid = Integer.valueOf(ConfigManager.Instance().loadString("userId"));
		// Reads the band rows stored for this uid. They are given to the adapter once and not
		// reloaded when the screen resumes.
		useBandList = new UseBandOp(mContext).findData(uid);
		bandInfoAdapter = new BandInfoAdapter(mContext, useBandList);
		bandListView.setAdapter(bandInfoAdapter);
	}

	View.OnClickListener olc = new View.OnClickListener() {
		public void onClick(View v) {
			// The intent has no target until the switch sets one; an unknown id returns before
			// startActivity, so nothing is launched.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.learning:
				intent.setClass(mContext, LearningInfoActivity.class);
				break;
			case R.id.download:
				intent.setClass(mContext, DownloadInfoActivity.class);
				break;
			case R.id.new_word:
				intent.setClass(mContext, NewWordActivity.class);
				break;
			default:
				return;
			}
			startActivity(intent);
		}
	};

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
