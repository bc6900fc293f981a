/*
 * Shows a screen with two band entries and a back arrow. Tapping either entry opens
 * BandDownloadActivity with that band's number as the string extra "bandId", and the back arrow
 * closes the screen. onCreate must set the layout before initWidget looks up the views. Both
 * entries share one listener, which picks the band from the clicked view's id.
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
import android.widget.RelativeLayout;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.frame.crash.CrashApplication;
import com.umeng.analytics.MobclickAgent;

public class DownloadInfoActivity extends Activity {
	private Context mContext;
	private ImageView backButton;
	private RelativeLayout band1Layout,band2Layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView, because the platform
		// rejects feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download);
		
		CrashApplication.getInstance().addActivity(this);
		// While this screen is in front, the hardware volume keys change the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mContext = this;
		initWidget();
	}
	
	public void initWidget(){
		backButton = (ImageView)findViewById(R.id.back);
		band1Layout = (RelativeLayout)findViewById(R.id.band1_layout);
		band2Layout = (RelativeLayout)findViewById(R.id.band2_layout);

		band1Layout.setOnClickListener(olc);
		band2Layout.setOnClickListener(olc);
		
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * An id that matches neither case leaves bandId at 0, so "0" would be sent.
	 */
	View.OnClickListener olc = new View.OnClickListener() {
		public void onClick(View v) {
			int bandId = 0;
			switch (v.getId()) {
				case R.id.band1_layout:
					bandId = 1;
					break;
				case R.id.band2_layout:
					bandId = 2;
					break;
			}
			
			Intent intent = new Intent();
			intent.setClass(mContext, BandDownloadActivity.class);
			// The band is sent as a String, so band 2 arrives as "2" rather than as an int.
			intent.putExtra("bandId", ""+bandId);
			startActivity(intent);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can measure each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
