/*
 * Lists the current user's saved new words. The user id is read from ConfigManager, NewWordOp
 * loads that user's entries, and NewWordAdapter shows them in the list. initWidget must run before
 * init, because init uses the back button and list view that it binds.
 */
package com.zaldenix.classroom.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.adapter.NewWordAdapter;
import com.zaldenix.classroom.activity.sqlite.mode.NewWord;
import com.zaldenix.classroom.activity.sqlite.op.NewWordOp;
import com.zaldenix.classroom.frame.components.ConfigManager;
import com.zaldenix.classroom.frame.crash.CrashApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NewWordActivity extends Activity {
	private Context mContext;
	private ImageView backButton;
	private ListView newWordListView;
	
	private List<NewWord> newWordList;
	private NewWordAdapter newWordAdapter;
	private int userId;
	private NewWordOp newWordOp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_word);
		
		CrashApplication.getInstance().addActivity(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mContext = this;
		initWidget();
		init();
	}
	
	public void initWidget(){
		backButton = (ImageView)findViewById(R.id.back);
		newWordListView = (ListView)findViewById(R.id.new_word_list);
	}
	
	public void init(){
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// The stored "userId" has to parse as an integer, or Integer.valueOf throws
		// NumberFormatException.
		userId = Integer.valueOf(ConfigManager.Instance().loadString("userId"));
		newWordOp = new NewWordOp(mContext);
		// The list is loaded only here in onCreate, and onResume does not reload it.
		newWordList = newWordOp.findData(userId);
		// Logs each entry's word and audio fields and leaves the list unchanged.
		for(int i=0;i<newWordList.size();i++){
			Log.v("newWordList.get(i).word", "newWordList.get(i).word="+newWordList.get(i).word);
			Log.v("newWordList.get(i).word", "newWordList.get(i).audio="+newWordList.get(i).audio);
		}
		// The adapter receives the user id along with the list it displays.
		newWordAdapter = new NewWordAdapter(mContext,newWordList,userId);
		newWordListView.setAdapter(newWordAdapter);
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
