/*
 * Shows one unit's passages in two lists, warm-up and practice, and lets the user download the
 * unit's audio archive. onCreate reads the band, difficulty, unit and user ids saved in
 * ConfigManager and joins the first three into the voaid key. init then wires the views and calls
 * getPassageData, whose response callback replaces the two list fields and messages adpaterHandler
 * to hand them to the adapters. Tapping a passage stores it in TextDataManager and under the "pid"
 * key and opens the tip panel, whose start button launches PassageActivity. A runnable repaints
 * the download icon or progress ring each second from DownloadStateManager.downloadSet, looked up
 * by voaid.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.adapter.PassageAdapter;
import com.zaldenix.classroom.activity.manager.DownloadStateManager;
import com.zaldenix.classroom.activity.manager.TextDataManager;
import com.zaldenix.classroom.activity.protocol.GetPassGroupRequest;
import com.zaldenix.classroom.activity.protocol.GetPassGroupResponse;
import com.zaldenix.classroom.activity.setting.Constant;
import com.zaldenix.classroom.activity.sqlite.mode.UsePassage;
import com.zaldenix.classroom.activity.util.FileDownProcessBar;
import com.zaldenix.classroom.activity.widget.CircleProgress;
import com.zaldenix.classroom.activity.widget.cdialog.CustomDialog;
import com.zaldenix.classroom.activity.widget.cdialog.CustomToast;
import com.zaldenix.classroom.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.classroom.frame.components.ConfigManager;
import com.zaldenix.classroom.frame.network.ClientSession;
import com.zaldenix.classroom.frame.network.INetStateReceiver;
import com.zaldenix.classroom.frame.network.IResponseReceiver;
import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.ErrorResponse;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnitActivity extends Activity implements
		OnActivityGroupKeyDown {
	private static final String TAG = UnitActivity.class.getSimpleName();
	private Context mContext;
	private String voaid;
	private int userId = 0;
	private int bandId = 0;
	private int unitId = 0;
	private int diffcultyId = 0;
	private int isFirst = 0;

	// Unit
	private RelativeLayout passageLayout;
	private RelativeLayout tipLayout;// 提示面板
	private ImageView closeTip;// 关闭提示
	private Button startPractice;// 开始操作
	private ImageView backButton;// 返回按钮
	private TextView bandTitle;// Band标题
	private ImageView personHome;// 个人主页
	private ImageView download;// 下载
	private CircleProgress downloading;
	private TextView downloadPercent;// 下载百分比（0-100）
	private TextView unitTitle;// 单元标题

	// PassageNav
	private ListView warmUpListView;// 前奏测试
	private ListView practiceListView;// 基础操作
	private PassageAdapter warmUpAdapter;
	private PassageAdapter practiceAdapter;
	private List<UsePassage> warmUpList = new ArrayList<UsePassage>();// 提示面板前奏测试passage列表
	private List<UsePassage> practiceList = new ArrayList<UsePassage>();// 提示面板基础操作passage列表
	private int isCompletion;
	private CustomDialog waitDialog;

	public final static int PASSAGE_NUM = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isFirst arrives as a string extra and is parsed with Integer.valueOf, which throws if
		// the extra is missing or not numeric, so every caller must supply it.
		isFirst=Integer.valueOf(getIntent().getStringExtra("isFirst"));
		mContext = this;
		waitDialog = new WaittingDialog().waittingDialog(mContext);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unit);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// userId is saved as a string and parsed here, so a missing or non-numeric value throws
		// during onCreate.
		userId = Integer.valueOf(ConfigManager.Instance().loadString("userId"));
		bandId = ConfigManager.Instance().loadInt("bandId");
		unitId = ConfigManager.Instance().loadInt("unitId");
		diffcultyId = ConfigManager.Instance().loadInt("diffcultyId");
		// With bandId 2, diffcultyId 0 and unitId 5 the key is "2_0_5". The same key is looked up
		// in downloadSet and used in the audio file names.
		voaid = bandId + "_" + diffcultyId + "_" + unitId;
		passageLayout = (RelativeLayout) findViewById(R.id.passage_layout);
		tipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
		closeTip = (ImageView) findViewById(R.id.close_tip);
		startPractice = (Button) findViewById(R.id.start_practice);
		backButton = (ImageView) findViewById(R.id.back);
		bandTitle = (TextView) findViewById(R.id.band_title);
		personHome = (ImageView) findViewById(R.id.person_home);// 个人主页
		download = (ImageView) findViewById(R.id.download);// 下载
		downloading = (CircleProgress) findViewById(R.id.downloading);
		downloadPercent = (TextView) findViewById(R.id.download_percent);
		unitTitle = (TextView) findViewById(R.id.unit_title);
		warmUpListView = (ListView) findViewById(R.id.warm_up_list);
		practiceListView = (ListView) findViewById(R.id.practice_list);
		// init needs every view found above, and it also sends the passage request.
		init();
		// Starts the once-a-second progress refresh; onDestroy removes the callback.
		handlerDownload.post(runnable);
	}

	/**
	 * 每秒刷新一次下载进度
	 */
	private Handler handlerDownload = new Handler();
	/**
	 * Each run repaints and then reposts itself 1000 ms later, so the loop continues until
	 * onDestroy removes the callback.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			paintProgressBar();
			handlerDownload.postDelayed(this, 1000);
		}
	};

	/**
	 * While voaid is in downloadSet, the ring and percentage show that entry's downloadPercentage,
	 * for example 40 shows as "40". Otherwise the plain icon is shown, with the downloaded image
	 * when the unit file exists.
	 */
	public void paintProgressBar() {
		if (download != null && downloading != null && downloadPercent != null) {
			if (DownloadStateManager.downloadSet.containsKey(voaid)) {
				download.setVisibility(View.GONE);
				downloading.setVisibility(View.VISIBLE);
				downloadPercent.setVisibility(View.VISIBLE);

				if (DownloadStateManager.downloadSet.containsKey(voaid)) {
					downloading.setPaintColor(0xff00aeff);// blue
					downloading
							.setMainProgress(DownloadStateManager.downloadSet
									.get(voaid).downloadPercentage);
					downloadPercent
							.setText(DownloadStateManager.downloadSet.get(voaid).downloadPercentage
									+ "");
				}
			} else {
				download.setVisibility(View.VISIBLE);
				downloading.setVisibility(View.GONE);
				downloadPercent.setVisibility(View.GONE);
				// The file tested here is VIDEO_ADDR + "/unit" + voaid with no extension, for
				// example ".../unit2_0_5".
				File file = new File(Constant.VIDEO_ADDR + "/unit" + voaid);
				if (!file.exists()) {
					download.setImageResource(R.drawable.download);
				} else {
					download.setImageResource(R.drawable.downloaded);
				}
			}
		}
	}

	public void init() {
		// Unit
		warmUpAdapter = new PassageAdapter(mContext, warmUpList);
		warmUpListView.setAdapter(warmUpAdapter);
		warmUpListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the warmUpList field, which getPassageData replaces, and
				// adpaterHandler gives the adapter that same list.
				UsePassage passage = warmUpList.get(position);
				TextDataManager.Instace().passageTemp = passage;
				ConfigManager.Instance().putInt("pid", passage.pid);
				// Warm-up passages send -1 to PassageActivity, while practice passages send their
				// own isCompletion.
				isCompletion = -1;
				tipLayout.setVisibility(View.VISIBLE);
			}
		});
		practiceAdapter = new PassageAdapter(mContext, practiceList);
		practiceListView.setAdapter(practiceAdapter);
		practiceListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UsePassage passage = practiceList.get(position);
				TextDataManager.Instace().passageTemp = passage;
				ConfigManager.Instance().putInt("pid", passage.pid);
				isCompletion = passage.isCompletion;
				tipLayout.setVisibility(View.VISIBLE);
			}
		});

		// 关闭提示面板
		closeTip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				passageLayout.setVisibility(View.VISIBLE);
				tipLayout.setVisibility(View.GONE);
			}
		});

		// 开始练习
		startPractice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tip panel is hidden before launching, so the list shows again when the user
				// comes back.
				passageLayout.setVisibility(View.VISIBLE);
				tipLayout.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(mContext, PassageActivity.class);
				// isCompletion is passed as a string, so -1 arrives as "-1".
				intent.putExtra("isCompletion", isCompletion + "");
				startActivity(intent);
				UnitActivity.this.overridePendingTransition(
						R.anim.slide_in_right, android.R.anim.fade_out);
			}
		});

		// 返回
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 个人主页
		personHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PersonHomeActivity.class);
				startActivity(intent);
				UnitActivity.this.overridePendingTransition(
						R.anim.slide_in_right, android.R.anim.fade_out);
			}
		});

		// 下载
		download.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A download starts only when this .zip is absent, and otherwise the click does
				// nothing. The views switch to the progress ring at once instead of waiting for
				// the next one-second repaint.
				File file = new File(Constant.VIDEO_ADDR + "/unit" + voaid
						+ ".zip");
				// 下载unit音频
				if (!file.exists()) {
					download.setVisibility(View.GONE);
					downloading.setVisibility(View.VISIBLE);
					downloadPercent.setVisibility(View.VISIBLE);
					download();
				}
			}
		});

		bandTitle.setText("Band " + bandId);
		unitTitle.setText("Unit " + unitId);
		getPassageData();
	}

	public void getPassageData() {
		// title and titleCn are read from config and sent with the request along with the ids.
		final String title = ConfigManager.Instance().loadString("title");
		final String titleCn = ConfigManager.Instance().loadString("titleCn");
		// Message 1 shows the wait dialog. It is dismissed by message 0 after a response or by
		// onNetError.
		waitHandler.sendEmptyMessage(1);
		Log.v(TAG, "userId=" + userId);
		Log.v(TAG, "bandId=" + bandId);
		Log.v(TAG, "diffcultyId=" + diffcultyId);
		Log.v(TAG, "unitId=" + unitId);
		Log.v(TAG, "isFirst=" + isFirst);
		Log.v(TAG, "title=" + title);
		Log.v(TAG, "titleCn=" + titleCn);
		// The callback does no view work itself. It swaps fields and then posts to adpaterHandler
		// and waitHandler.
		ClientSession.Instace().asynGetResponse(
				new GetPassGroupRequest(userId, bandId, diffcultyId, unitId,
						isFirst, title, titleCn), new IResponseReceiver() {

					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, int rspCookie) {
						// The cast relies on a GetPassGroupRequest always being answered with a
						// GetPassGroupResponse.
						GetPassGroupResponse passageResponse = (GetPassGroupResponse) response;
						Log.v("ClientSession.Instace().asynGetResponse",
								"ClientSession.Instace().asynGetResponse1");
						// Replaces the list reference, so the item-click listeners read the new
						// list while the adapters get it in adpaterHandler.
						warmUpList = passageResponse.warmerList;
						Log.v("ClientSession.Instace().asynGetResponse",
								"ClientSession.Instace().asynGetResponse2");
						// A null warmerList is only logged here and is still handed to the adapter
						// by message 1.
						if (warmUpList != null) {
							Log.v("asynGetResponse", "warmUpList!=null");
							Log.v("asynGetResponse", "warmUpList.size()="
									+ warmUpList.size());
							for (int i = 0; i < warmUpList.size(); i++) {
								Log.v("warmUpList", "warmUpList.get(i).number="
										+ warmUpList.get(i).number);
								Log.v("warmUpList", "warmUpList.get(i).pid="
										+ warmUpList.get(i).pid);
								Log.v("warmUpList", "warmUpList.get(i).bandId="
										+ warmUpList.get(i).bandId);
								Log.v("warmUpList", "warmUpList.get(i).title="
										+ warmUpList.get(i).title);
								Log.v("warmUpList", "warmUpList.get(i).pid="
										+ warmUpList.get(i).pid);
							}
						} else {
							Log.v("asynGetResponse", "warmUpList=null");
						}
						Log.v("ClientSession.Instace().asynGetResponse",
								"ClientSession.Instace().asynGetResponse3");
						practiceList = passageResponse.practiceList;
						Log.v("ClientSession.Instace().asynGetResponse",
								"ClientSession.Instace().asynGetResponse4");
						Log.v("ClientSession.Instace().asynGetResponse",
								"ClientSession.Instace().asynGetResponse5");
						// Message 0 hands practiceList to practiceAdapter and 1 warmUpList to
						// warmUpAdapter in adpaterHandler, each with its refresh.
						adpaterHandler.sendEmptyMessage(0);
						Log.v("ClientSession.Instace().asynGetResponse",
								"ClientSession.Instace().asynGetResponse6");
						Log.v("ClientSession.Instace().asynGetResponse",
								"ClientSession.Instace().asynGetResponse7");
						adpaterHandler.sendEmptyMessage(1);
						Log.v("ClientSession.Instace().asynGetResponse",
								"ClientSession.Instace().asynGetResponse8");
						// A network error dismisses the dialog in mNetStateReceiver.onNetError.
						waitHandler.sendEmptyMessage(0);
						Log.v("ClientSession.Instace().asynGetResponse",
								"ClientSession.Instace().asynGetResponse9");
					}
				}, null, mNetStateReceiver);
	}

	/** 刷新Adapter */
	public Handler adpaterHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The adapter's mList field is set directly, and notifyDataSetChanged makes the
				// ListView read the new rows.
				practiceAdapter.mList = practiceList;
				practiceAdapter.notifyDataSetChanged();
				break;
			case 1:
				warmUpAdapter.mList = warmUpList;
				warmUpAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	/** 显示刷新 */
	public Handler waitHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				waitDialog.dismiss();
				break;
			case 1:
				waitDialog.show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Only onNetError does anything; the other network callbacks are empty.
	 */
	private INetStateReceiver mNetStateReceiver = new INetStateReceiver() {
		@Override
		public void onStartSend(BaseHttpRequest request, int rspCookie,
				int sizeInBytes) {
		}
		
		@Override
		public void onStartRecv(BaseHttpRequest request, int rspCookie,
				int sizeInBytes) {
		}
		
		@Override
		public void onStartConnect(BaseHttpRequest request, int rspCookie) {
		}
		
		@Override
		public void onSendFinish(BaseHttpRequest request, int rspCookie) {
		}
		
		@Override
		public void onSend(BaseHttpRequest request, int rspCookie,
				int nSendedLen) {
		}
		
		@Override
		public void onRecvFinish(BaseHttpRequest request, int rspCookie) {
		}
		
		@Override
		public void onRecv(BaseHttpRequest request, int rspCookie,
				int nRecvedLen) {
		}
		
		@Override
		public void onNetError(BaseHttpRequest request, int rspCookie,
				ErrorResponse errorInfo) {
			// Dismisses the dialog shown by getPassageData and shows a 1000 ms toast.
			waitHandler.sendEmptyMessage(0);
			CustomToast.showToast(mContext, R.string.please_check_network, 1000);
		}
		
		@Override
		public void onConnected(BaseHttpRequest request, int rspCookie) {
		}
		
		@Override
		public void onCancel(BaseHttpRequest request, int rspCookie) {
		}
	};

	/**
	 * Tests VIDEO_ADDR + voaid + ".zip" and sets the shared state to "isdownloading". A toast
	 * notes a resume when voaid is already in downloadSet. The URL and save name are then built
	 * from the three ids, and FileDownProcessBar gets voaid, the same key paintProgressBar reads.
	 */
	private void download() {
		Log.v("download", "voaid=" + voaid);
		// unit音频
		File file = new File(Constant.VIDEO_ADDR + voaid + ".zip");
		if (!file.exists()) {
			DownloadStateManager.currentState = "isdownloading";
			if (DownloadStateManager.downloadSet.containsKey(voaid)) {
				CustomToast.showToast(mContext, "开始继续下载...", 1000);
			}
			String fileUrl = "http://static.sound-host.example/band/sound/band" + bandId + "/unit"
					+ diffcultyId + "_" + unitId + ".zip";
			Log.v("download", "fileUrl=" + fileUrl);
			// For ids 2, 0 and 5 the save name is "unit2_0_5", which is "unit" followed by voaid.
			String saveName = "unit" + bandId + "_" + diffcultyId + "_" + unitId;
			Log.v("download", "saveName=" + saveName);
			FileDownProcessBar fdpb = new FileDownProcessBar(mContext, fileUrl,saveName, voaid);
			fdpb.downLoadAudioFile();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so analytics sees each visible session.
		MobclickAgent.onResume(this);
	}

	public void onDestroy() {
		super.onDestroy();
		// Stops the one-second repaint. Without this the runnable would keep reposting and holding
		// this activity after it is destroyed.
		handlerDownload.removeCallbacks(runnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onSubActivityKeyDown(int keyCode, KeyEvent event) {
		// Always returns false and does nothing with the key.
		return false;
	}

}
