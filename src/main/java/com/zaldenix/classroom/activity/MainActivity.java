/*
 * Shows the home screen of units for one band as two swipeable grid pages, a base page and an
 * improve page, with matching tabs and a dropdown for choosing the band. Choosing a page, a tab or
 * a band updates the shared bandId and diffcultyId fields and calls setListview. setListview
 * highlights the tab, reads the local units, and asks the server for the user's unit results. The
 * response replaces that page's list and posts to main-thread handlers, which refresh the grid,
 * hide the wait dialog and, for base results, remove the lock. Tapping a unit saves its details in
 * ConfigManager and opens UnitActivity. The activity also binds a background service for its whole
 * life, checks for an app update, and guards exit with a double back press or a confirmation
 * panel.
 */
package com.zaldenix.classroom.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsatix.spiner.demo.widget.AbstractSpinerAdapter;
import com.telsatix.spiner.demo.widget.SpinerPopWindow;
import com.zaldenix.classroom.AboutActivity;
import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.adapter.UnitAdapter;
import com.zaldenix.classroom.activity.adapter.ViewPagerAdapter;
import com.zaldenix.classroom.activity.listener.AppUpdateCallBack;
import com.zaldenix.classroom.activity.manager.BackgroundManager;
import com.zaldenix.classroom.activity.manager.VersionManager;
import com.zaldenix.classroom.activity.protocol.GetAllUnitsRequest;
import com.zaldenix.classroom.activity.protocol.GetAllUnitsResponse;
import com.zaldenix.classroom.activity.service.Background;
import com.zaldenix.classroom.activity.setting.Constant;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;
import com.zaldenix.classroom.activity.sqlite.op.UnitOp;
import com.zaldenix.classroom.activity.widget.MyViewPager;
import com.zaldenix.classroom.activity.widget.cdialog.CustomDialog;
import com.zaldenix.classroom.activity.widget.cdialog.CustomToast;
import com.zaldenix.classroom.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.classroom.frame.components.ConfigManager;
import com.zaldenix.classroom.frame.crash.CrashApplication;
import com.zaldenix.classroom.frame.network.ClientSession;
import com.zaldenix.classroom.frame.network.INetStateReceiver;
import com.zaldenix.classroom.frame.network.IResponseReceiver;
import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.ErrorResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for the title bar, as item listener for the band dropdown, and as
 * receiver of the version check results.
 */
public class MainActivity extends Activity implements OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener, AppUpdateCallBack {

    private final static String TAG = MainActivity.class.getSimpleName();

	private Context mContext;
	private MyViewPager container;
	/**
	 * These two values are used in three roles: the pager page index, the diffcultyId value, and
	 * the message code for adapterHandler.
	 */
	public static final int BASE_ID=0;
	public static final int IMPROVE_ID=1;
	private ArrayList<View> viewList;
	private View basePart;
	private View improvePart;
	private ImageView closeTip;
	private RelativeLayout tipLayout;
	private Button yesButton;
	private Button noButton;
	private RelativeLayout exitTipLayout;
	
	private ImageView personHome;
	private ImageView lock;
	
	private LayoutInflater inflater;
	private GridView basePassageView;
	/**
	 * Built during field initialization with this activity as its argument, before onCreate runs.
	 */
	private UnitOp unitOp=new UnitOp(this);
	private UnitAdapter baseAdapter;
	/**
	 * The same list object is handed to baseAdapter in initBasePart, and the response handler
	 * reassigns both together so that the grid and the click handler read one list.
	 */
	private List<UseUnit> baseList = new ArrayList<UseUnit>();
	private GridView improvePassageView;
	private UnitAdapter improveAdapter;
	private List<UseUnit> improveList = new ArrayList<UseUnit>();

	private List<UseUnit> useUnitBaseList = new ArrayList<UseUnit>();
	private List<UseUnit> useUnitImproveList = new ArrayList<UseUnit>();
	
	private List<UseUnit> unitBaseList = new ArrayList<UseUnit>();
	private List<UseUnit> unitImproveList = new ArrayList<UseUnit>();
	 
	private ImageView baseLine;
	private ImageView improveLine;
	private TextView baseTitle;
	private TextView improveTitle;
	private LinearLayout baseTabLayout;
	private LinearLayout improveTabLayout;
	/**
	 * userId is read from ConfigManager in onCreate; bandId is 1-based because the dropdown maps
	 * position pos to pos+1; diffcultyId starts on the base page.
	 */
	private int userId=0;
	private int bandId=1;
	private int diffcultyId=0;
	private ViewPagerAdapter viewPagerAdapter;
	private String version_code;

	
	private volatile boolean isExit = false;
	private RelativeLayout titleLayout;
    private TextView Title;
    private SpinerPopWindow mSpinerPopWindow;
    private CustomDialog waitDialog;
    /**
     * Holds the last page reported by onPageSelected and is copied into diffcultyId there.
     */
    private int curPage=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.band);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mContext = this;
		waitDialog = new WaittingDialog().waittingDialog(mContext);
		// Integer.valueOf throws NumberFormatException if the stored string is not a decimal
		// integer, which would abort onCreate.
		userId = Integer.valueOf(ConfigManager.Instance().loadString(
				"userId"));
		
		Log.v("bandid", "bandid="+bandId);
		//初始化类
		init();
		initWidget();
		//使用导航，Viewpaper实现的滑动页面
		iniView();
        Log.v(TAG, "setupViews before");
		setupViews();
        Log.v(TAG, "setupViews after");
		checkAppUpdate();
	}
	/*
	 * 初始化，设置界面状态
	 */
	public void init(){
		//启动绑定背景服务
		bindService();
		CrashApplication.getInstance().addActivity(this);
		
		
		// The firstuse flag is cleared the first time it is found set, so later launches read it
		// as false.
		boolean isfirst=ConfigManager.Instance().loadBoolean("firstuse");
		if(isfirst){
			ConfigManager.Instance().putBoolean("firstuse", false);
		}
		
	}

	/**
	 * 按难度读取本地单元数据
	 * */
	public void getUnitData(){
		// Loads the local units for the current band into the list that matches the current
		// difficulty; the other list keeps its old contents.
		if(diffcultyId==BASE_ID )unitBaseList=unitOp.findData(bandId);
		else unitImproveList=unitOp.findData(bandId);
			
	}
	
	private void initWidget(){
		tipLayout=(RelativeLayout) findViewById(R.id.tip_layout);
		closeTip=(ImageView)findViewById(R.id.close_tip);
		exitTipLayout=(RelativeLayout) findViewById(R.id.exit_tip_layout);
		yesButton=(Button)findViewById(R.id.yes_button);
		noButton=(Button)findViewById(R.id.no_button);
		
		personHome=(ImageView)findViewById(R.id.person_home);
		baseTabLayout=(LinearLayout)findViewById(R.id.base_tab_layout);
		improveTabLayout=(LinearLayout)findViewById(R.id.improve_tab_layout);
		baseTitle=(TextView)findViewById(R.id.base_title);
		improveTitle=(TextView)findViewById(R.id.improve_title);
		baseLine=(ImageView)findViewById(R.id.base_underline);
		improveLine=(ImageView)findViewById(R.id.improve_underline);
		lock=(ImageView) findViewById(R.id.lock);
		container = (MyViewPager) findViewById(R.id.mainBody);
		

		inflater = getLayoutInflater();// 初始化
		
		// Inflated without a parent because the pager adapter attaches these views as pages.
		basePart=inflater.inflate(R.layout.base_part, null);
		improvePart=inflater.inflate(R.layout.improve_part,null);
		
		personHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent=new Intent();
				intent.setClass(mContext, PersonHomeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
			}
			
		});
		
		baseTabLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the choice in ConfigManager as well as in the field, then reloads;
				// setListview also moves the pager to the matching page.
				ConfigManager.Instance().putInt("diffcultyId", BASE_ID);
				diffcultyId=BASE_ID;
				setListview();
			}
			
		});
		
		improveTabLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigManager.Instance().putInt("diffcultyId", IMPROVE_ID);
				diffcultyId=IMPROVE_ID;
				setListview();
			}
			
		});
		
		closeTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipLayout.setVisibility(View.GONE);
			}
		});
		closeTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipLayout.setVisibility(View.GONE);
			}
		});
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming exit from the panel resets isdowning to 0 before finishing, so the
				// next back press takes the plain double-press path.
				ConfigManager.Instance().putInt("isdowning", 0);
				finish();
			}
		});
		
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitTipLayout.setVisibility(View.GONE);
			}
		});
		
	}
	/*
	 * 获取用户单元学习的测验数据
	 */
	public void getUseUnitData(){
		// Shows the wait dialog first; message 1 in waitHandler means show and message 0 means
		// dismiss. The request carries the current userId, bandId and diffcultyId, so the results
		// belong to whichever band and page were set when this was called.
		waitHandler.sendEmptyMessage(1);
		ClientSession.Instace().asynGetResponse(
				new GetAllUnitsRequest(userId, bandId, diffcultyId),
				new IResponseReceiver() {

					@Override
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, int rspCookie) {
						GetAllUnitsResponse unitResponse = (GetAllUnitsResponse) response;
						if (unitResponse.result.equals("1")) {
						
							if(diffcultyId==BASE_ID)
							{
								Log.v(TAG,"diffcultyId == 0");
								baseList=unitResponse.useUnitList;
								Log.v(TAG,"baseList.size()="+baseList.size());
								Log.v(TAG,"baseAdapter之前");
								// The adapter's list is replaced rather than refilled, and
								// baseList now points to the response list as well. Grid refresh
								// and unlock are posted through handlers so they run on the main
								// looper.
								baseAdapter.mList = baseList;
								Log.v(TAG,"baseAdapter之后");
								lockHandler.sendEmptyMessage(0);
								adapterHandler.sendEmptyMessage(BASE_ID);
								Log.v(TAG,"iniViewHandler之前");
								Log.v(TAG,"iniViewHandler之后");
							}
							else
							{
								improveList=unitResponse.useUnitList;
								improveAdapter.mList = improveList;
								adapterHandler.sendEmptyMessage(IMPROVE_ID);
							}
						}
						waitHandler.sendEmptyMessage(0);
					}

				}, null,mNetStateReceiver);

	}
	/*
	 * 将测验数据和单元数据进行绑定
	 */
	public List<UseUnit> linkList(List<UseUnit> unitList,List<UseUnit> useUnitList){
		for(UseUnit tempUseUnit:useUnitList){
			UseUnit tempUnit=unitList.get(tempUseUnit.unitId-1);
			tempUnit.completion=tempUseUnit.completion;
			tempUnit.correctRate=tempUseUnit.correctRate;
			tempUnit.useTime=tempUseUnit.useTime;
			tempUnit.publishTime=tempUseUnit.publishTime;
		}
		
		return unitList;
	}

	//改变单元信息
	public void setListview(){
		Log.v(TAG,"返回5");
		Log.v(TAG,"diffcultyId"+diffcultyId);
		// A diffcultyId other than 0 or 1 matches no case, so nothing reloads.
		switch(diffcultyId){
			case BASE_ID:
				setTabLayoutColor(0);
				getUnitData();
				getUseUnitData();//获取用户单元学习的测验数据
				Log.v(TAG,"curPage0="+curPage);
				// Moving the pager can fire onPageSelected, which sets diffcultyId to the same
				// page index and calls setListview again.
				container.setCurrentItem(0);
				break;
			case IMPROVE_ID:
				setTabLayoutColor(1);
				getUnitData();
				getUseUnitData();//获取用户单元学习的测验数据
				Log.v(TAG,"curPage1="+curPage);
				container.setCurrentItem(1);
				break;
		}
	}

	
	/*
	 * 根据diffcultyId初始化界面
	 */
	private void iniView(){
		initBasePart();
		initImprovePart();
		viewList=new ArrayList<View>();
		viewList.add(basePart);
		viewList.add(improvePart);
		viewPagerAdapter=new ViewPagerAdapter(viewList);	
		container.setAdapter(viewPagerAdapter);
		// Swiping is the third way, besides tabs and the dropdown, to change the difficulty; only
		// the page selection callback does anything.
		container.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
		
				
			}
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				
			}
			@Override
			public void onPageSelected(int position) {
                curPage=position;
				// The page index becomes the difficulty directly: page 0 is BASE_ID and page 1 is
				// IMPROVE_ID.
				diffcultyId=curPage;
				Log.v(TAG,"curPage="+curPage);
				Log.v(TAG,"diffcultyId="+diffcultyId);
				setTabLayoutColor(position);
				container.setCurrentItem(curPage);
				setListview();
				
				
			}
			
		});
		
	}
	/*
	 * 设置选项栏
	 */
	public void setTabLayoutColor(int type){
		
		// Both tabs are first reset to the unselected color, then only the chosen one is
		// highlighted; a type other than 0 or 1 leaves both unselected.
		baseTitle.setTextColor(getResources().getColor(R.color.band_tab_unselect));
		baseLine.setBackgroundResource(R.color.band_tab_unselect);
		improveTitle.setTextColor(mContext.getResources().getColor(R.color.band_tab_unselect));
		improveLine.setBackgroundResource(R.color.band_tab_unselect);
		
		switch(type)
		{
			case 0:
				baseTitle.setTextColor(mContext.getResources().getColor(R.color.band_tab_select));
				baseLine.setBackgroundResource(R.color.band_tab_select);
				break;
			case 1:
				improveTitle.setTextColor(mContext.getResources().getColor(R.color.band_tab_select));
				improveLine.setBackgroundResource(R.color.band_tab_select);
				break;
		}
	}
	
	/**
	 * 判断是否完成一个部
	 */
	public boolean isFinishBasePart(){
		boolean isFinish=true;
		for (UseUnit tempUnit : baseList) {
			if(tempUnit.completion!=Constant.BASE_PASSAGE_NUM){
				isFinish=false;
				break;
			}
		}
		return isFinish;
	}
	/*
	 * 隐藏第一部分锁
	 */
	public void setIsLock(){
		// Hides the lock image and sets isCanTouch on the pager; it is reached through lockHandler
		// whenever a successful base response arrives.
		lock.setVisibility(View.GONE);
		container.isCanTouch=true;
	}
	
	/**
	 * 初始化基础部分
	 */
	private void initBasePart(){
		basePassageView = (GridView) basePart.findViewById(R.id.passage_list1);
		
		// Created with the current baseList object, which is empty until the first response
		// arrives.
		baseAdapter = new UnitAdapter(mContext, baseList);
				
		basePassageView.setAdapter(baseAdapter);
		basePassageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

					// Grid positions are 0-based and unit ids are 1-based, so tapping the first
					// cell stores unitId 1. The unit's fields and the current band and difficulty
					// go into ConfigManager for UnitActivity to read.
					ConfigManager.Instance().putInt("unitId",position+1);
					ConfigManager.Instance().putString("publishTime",baseList.get(position).publishTime);
					ConfigManager.Instance().putString("title",baseList.get(position).title);
					ConfigManager.Instance().putString("titleCn",baseList.get(position).titleCn);
					ConfigManager.Instance().putInt("diffcultyId",diffcultyId);
					ConfigManager.Instance().putInt("bandId",bandId);
					Intent intent = new Intent();
					
					intent.setClass(mContext, UnitActivity.class);
					Log.e("unitId", position+1+"");
					Log.v(TAG,"baseList.get(arg2).title="+baseList.get(position).title);
					Log.v(TAG,"baseList.get(arg2).isNew="+baseList.get(position).isNew);
					// The isNew field is passed as its string form under the "isFirst" key.
					intent.putExtra("isFirst", baseList.get(position).isNew+"");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);

			}

		});
		
		
	}
	/*
	 * 判断该单元是否锁住,遍历测验表中的unitId中没有这一项则表示不用测验可以直接进入
	 * */

	public String checkIsFirst(List<UseUnit> list,int unitId)
	{
		String isFirst="1";
		for (UseUnit useUnit : list) {
			if(useUnit.unitId==unitId){
				isFirst="0";
				break;
			}
		}
		return isFirst;
	}
	
	
	
	private void initImprovePart(){
		
		improvePassageView = (GridView) improvePart.findViewById(R.id.passage_list);
		
		// Mirrors initBasePart for the improve page, reading improveList, which the response
		// handler reassigns together with improveAdapter.mList.
		improveAdapter = new UnitAdapter(mContext, improveList);
		
		
		improvePassageView.setAdapter(improveAdapter);
		improvePassageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					ConfigManager.Instance().putInt("unitId",position+1);
					ConfigManager.Instance().putString("publishTime",improveList.get(position).publishTime);
					ConfigManager.Instance().putString("title",improveList.get(position).title);
					ConfigManager.Instance().putString("titleCn",improveList.get(position).titleCn);
					ConfigManager.Instance().putInt("diffcultyId",diffcultyId);
					ConfigManager.Instance().putInt("bandId",bandId);
					Intent intent = new Intent();
					
					intent.setClass(mContext, UnitActivity.class);
					Log.e("unitId", position+1+"");
					Log.v(TAG,"baseList.get(arg2).title="+improveList.get(position).title);
					Log.v(TAG,"baseList.get(arg2).isNew="+improveList.get(position).isNew);
					intent.putExtra("isFirst", improveList.get(position).isNew+"");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);

			}
			
		});	
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the analytics session, and onResume resumes it.
		MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onResume() {

		Log.v(TAG,"返回2");
		super.onResume();
		MobclickAgent.onResume(this);
		Log.v(TAG,"返回3");
		// Every return to this screen, including the first start, reloads the units and the user's
		// results for the current band and difficulty.
		setListview();
		
	}
	/**
	 * 重写onKeyDown方法 ，实现拦截返回键的功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Repeated key events from holding the button are ignored, so one press is handled once.
		// An open tip panel is closed before any exit logic runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if(tipLayout.isShown())tipLayout.setVisibility(View.GONE);
			else{
				int isdowning = ConfigManager.Instance().loadInt("isdowning");
				Log.e("isdowning", isdowning+"***");
				// A positive isdowning value shows the exit confirmation panel instead of the
				// double-press exit.
				if(isdowning<=0){
					if(isExit)
					{
						ConfigManager.Instance().putInt("isdowning", 0);
						finish();
					}
					else {
						// The first press shows a hint and arms isExit; a second press before the
						// delayed task clears it finishes the activity.
						CustomToast.showToast(mContext, "再按一次退出程序", 1000);
						doExitInOneSecond();
					}
				}
				else
					{
						tipLayout.setVisibility(View.GONE);
						exitTipLayout.setVisibility(View.VISIBLE);
					}
			}
		}
		return false;
	}

	/**
	 * The first back press sets isExit; a second press within 1500 ms finishes the activity. Each
	 * call starts a new HandlerThread, which task quits.
	 */
	public void doExitInOneSecond() {
		isExit = true;
		HandlerThread thread = new HandlerThread("doTask");
		thread.start();
		Handler handler = new Handler(thread.getLooper());
		handler.postDelayed(task, 1500);
	} 
	
	private Runnable task = new Runnable()
	{
		@Override
		public void run() {
			// Runs on the HandlerThread's looper, not the main thread, so isExit is written from
			// two threads and is volatile; the thread ends here.
			isExit = false;
			Looper.myLooper().quit();
		}   
	     
	};
	
	/**
	 * Refreshes the grid named by msg.what, using BASE_ID or IMPROVE_ID, after the response
	 * handler has swapped that adapter's list.
	 */
	public Handler adapterHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BASE_ID:
				baseAdapter.notifyDataSetChanged();
				break;
			case IMPROVE_ID:
				improveAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	private Handler iniViewHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				iniView();
				break;
			
			}
		}
	};
	
	/**
	 * Created with the no-argument constructor while the activity is built, so this and the other
	 * handlers run their messages on the main thread.
	 */
	public Handler waitHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				waitDialog.dismiss();
				break;
			case 1:
				waitDialog.show();
				break;
			}
		}
	};
	/**
	 * Message 0 is the only case, and it removes the lock on the base page.
	 */
	public Handler lockHandler=new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setIsLock();
				break;
			
			}
		}
	};
	
/**
 * Sent by onItemClick with the 1-based band id in its bundle. Switching bands always goes back to
 * the base difficulty before reloading. A message other than 0 still updates bandId and
 * diffcultyId without reloading.
 */
private Handler changeHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			bandId=bundle.getInt("bandId");
			Log.v("banId", "bandId="+bandId);
			diffcultyId=BASE_ID;
			switch (msg.what) {
			case 0:
				setListview();
				break;

			}
		}

	};
	private INetStateReceiver mNetStateReceiver = new INetStateReceiver() {
		@Override
		public void onStartSend(BaseHttpRequest request, int rspCookie, int totalLen) {
		}
	
		@Override
		public void onStartRecv(BaseHttpRequest request, int rspCookie, int totalLen) {
		}
	
		@Override
		public void onStartConnect(BaseHttpRequest request, int rspCookie) {
		}
	
		@Override
		public void onSendFinish(BaseHttpRequest request, int rspCookie) {
		}
	
		@Override
		public void onSend(BaseHttpRequest request, int rspCookie, int len) {
		}
	
		@Override
		public void onRecvFinish(BaseHttpRequest request, int rspCookie) {
		}
	
		@Override
		public void onRecv(BaseHttpRequest request, int rspCookie, int len) {
		}
	
		@Override
		public void onNetError(BaseHttpRequest request, int rspCookie, ErrorResponse errorInfo) {
				// Only a network error gets a visible reaction, a short toast; the other progress
				// callbacks are empty.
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
	 * 绑定背景服务
	 */
	private void bindService() {
		Intent intent = new Intent(this, Background.class);
		// BackgroundManager gets this context in a static field before the bind, and its shared
		// conn is the connection passed to both bind and unbind.
		BackgroundManager.mContext = mContext;
		
		bindService(intent, BackgroundManager.conn, Context.BIND_AUTO_CREATE);
	}
	/**
	 * 解除绑定
	 */
	private void unBind() {
		// Must use the same connection object as bindService; it is called once, from onDestroy.
		unbindService(BackgroundManager.conn);

	}
	
	@Override
	public void onDestroy() {
		unBind();
		super.onDestroy();
	};
	
	private void setupViews() {
		Title = (TextView) findViewById(R.id.title);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleLayout.setOnClickListener(this);
		// The dropdown's entries come from the band_name string array, in order, so entry pos
		// stands for band pos+1.
		String names[] = getResources().getStringArray(R.array.band_name);
		
		for (int i = 0; i < names.length; i++) {
			nameList.add(names[i]);
		}
		
        mSpinerPopWindow = new SpinerPopWindow(this);
        // Fills the dropdown with the band names and marks entry 0, the first band, as selected.
        mSpinerPopWindow.refreshData(nameList, 0);
        mSpinerPopWindow.setItemListener(this);
       
	}
	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		// The popup is given a fixed width of 200 and is anchored below the title text.
		mSpinerPopWindow.setWidth(200);
		mSpinerPopWindow.showAsDropDown(Title);
	}
	 private List<String> nameList = new ArrayList<String>();
	@Override
	public void onItemClick(int pos) {

		setBand(pos);
        Log.v("pos","pos="+pos);
		Message msg = changeHandler.obtainMessage();
		msg.what = 0;
		Bundle bundle = new Bundle();// 存放数据
		// Maps the 0-based dropdown position to the 1-based band id: choosing the third entry, pos
		// 2, loads band 3.
		bundle.putInt("bandId", pos+1);
		msg.setData(bundle);
		changeHandler.sendMessage(msg);
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout:
			showSpinWindow();
			break;
		default:
			break;
		}
	}
    /**
     * Updates the title text only for a position inside nameList; an out-of-range position leaves
     * the text unchanged.
     */
    private void setBand(int pos) {
        if (pos >= 0 && pos < nameList.size()) {
            String value = nameList.get(pos);
            Title.setText(value);
        }
    }
    public void checkAppUpdate() {
		// Results arrive through the AppUpdateCallBack methods below, which post to updataHandler.
		VersionManager.Instace(this).checkNewVersion(3, this);
	}
	@Override
	public void appUpdateSave(String versioncode, String newAppNetworkUrl) {
        version_code = versioncode;
        // The version is stored in a field before the message is sent so that updataHandler can
        // place it in the dialog text.
        updataHandler.sendEmptyMessage(0);
	}
	/**
	 * Sends message 1, which updataHandler has no case for, so a failed check shows nothing.
	 */
	@Override
	public void appUpdateFaild() {
		//返回最新版本信息失败
        updataHandler.sendEmptyMessage(1);
	}
	@Override
	public void appUpdateBegin(String newAppNetworkUrl) {
		
	}
	

    private void showAlertAndCancel(String message, android.content.DialogInterface.OnClickListener btnOkClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is created first and then set up through its own setters instead of through
        // the builder.
        AlertDialog alertDialog = builder.create();

        alertDialog.setTitle(R.string.alert_title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(
                R.string.alert_btn_ok), btnOkClick);
        // The cancel button's listener is empty; pressing it only closes the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getResources().getString(R.string.alert_btn_cancel), 
                new android.content.DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
        });
        alertDialog.show();
    }

    /**
     * Message 0 shows the update dialog; it is the only case handled.
     */
    Handler updataHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                    //return the latest version message success
            		Log.v(TAG,"updataHandler 1");

                    // The dialog text is the first alert string, then the new version code saved
                    // by appUpdateSave, then the second alert string. Confirming opens
                    // AboutActivity.
                    showAlertAndCancel(getResources().getString(R.string.about_update_alert_1)
                                    + version_code
                                    + getResources().getString(R.string.about_update_alert_2),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                            		Log.v(TAG,"updataHandler 2");
                                     Intent intent= new Intent();
                                     Log.v(TAG,"updataHandler 3");
                                     intent.setClass(mContext, AboutActivity.class);
                                     Log.v(TAG,"updataHandler 4");
                                     startActivity(intent);
                                }
                            });
                    break;
            }
        };
    };
}
