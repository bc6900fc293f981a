/*
 * Same flow as the download screen, but it leads to learning information. The learning_info layout
 * offers two bands and a back arrow. A tap on a band starts BandLearningInfoActivity with "bandId"
 * set to "1" or "2". initWidget runs after setContentView so that findViewById can resolve the
 * views.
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

public class LearningInfoActivity extends Activity {
	private Context mContext;
	private ImageView backButton;
	private RelativeLayout band1Layout,band2Layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.learning_info);
		
		CrashApplication.getInstance().addActivity(this);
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
	 * One listener serves both band layouts, and the clicked view's id selects the band. An
	 * unmatched id would send "0".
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
			intent.setClass(mContext, BandLearningInfoActivity.class);
			// Concatenating with "" turns the band into a String extra, so band 1 becomes "1".
			intent.putExtra("bandId", ""+bandId);
			startActivity(intent);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Matches the pause call below, letting the analytics agent record how long the screen was
		// shown.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
