/*
 * Shows one user's learning results for a band on two pager pages, base (difficulty 0) and improve
 * (difficulty 1), each holding a unit list and its totals. onCreate reads bandId from the intent
 * and userId from ConfigManager, builds the views, and calls getUnitData for diffcultyId, which
 * starts at 0. Page changes and tab clicks set curPage and diffcultyId and request again. The
 * reply replaces the matching list, points its adapter at it, and posts messages to
 * adapterHandler, calculateHandler and waitHandler. Those handlers refresh the rows, recompute the
 * totals and dismiss the wait dialog. Network errors only produce a toast.
 */
package com.zaldenix.classroom.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.adapter.UnitInfoAdapter;
import com.zaldenix.classroom.activity.adapter.ViewPagerAdapter;
import com.zaldenix.classroom.activity.protocol.GetAllUnitsRequest;
import com.zaldenix.classroom.activity.protocol.GetAllUnitsResponse;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;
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

public class BandLearningInfoActivity extends Activity
{
	private Context mContext;
	
	private int bandId;
	private int userId;
	
	/**
	 * Difficulty sent with the next request; it always equals the selected page index, 0 for base
	 * and 1 for improve.
	 */
	private int diffcultyId;
	
	private ImageView backButton;
	
	private LinearLayout baseTabLayout;
	private ImageView baseTabLine;
	private TextView baseTabText;
	private LinearLayout improveTabLayout;
	private ImageView improveTabLine;
	private TextView improveTabText;
	
	private TextView titleView;
	
	private MyViewPager container=null;

	private List<View> mList;
	private LayoutInflater inflater;
	private ViewPagerAdapter viewPagerAdapter;

	private View baseUnitView;
	private View improveUnitView;
	
	private ListView baseListView;
	private ListView improveListView;
	
	private TextView baseUnitNumText;
	private TextView baseRateText;
	private TextView baseTimeText;
	private TextView basePassageNumText;
	
	private TextView improveUnitNumText;
	private TextView improveRateText;
	private TextView improveTimeText;
	private TextView improvePassageNumText;
	
	private CustomDialog waitDialog;
	
	/**
	 * Page restored by onResume; it is set together with diffcultyId.
	 */
	private int curPage=0;
	
	private UnitInfoAdapter baseUnitAdapter;
	/**
	 * Start empty so the adapters built in initWidget have a list before the first reply; a reply
	 * replaces the list object instead of filling it.
	 */
	private List<UseUnit> baseUnitList=new ArrayList<UseUnit>();
	private UnitInfoAdapter improveUnitAdapter;
	private List<UseUnit> improveUnitList=new ArrayList<UseUnit>();
	
	//异常监听
		private INetStateReceiver mNetStateReceiver = new INetStateReceiver()
		{
		
			// Every callback here except onNetError is empty, so progress and connection events
			// are ignored.
			public void onStartSend(BaseHttpRequest request, int rspCookie,
					int totalLen) 
			{
			}
		
			public void onStartRecv(BaseHttpRequest request, int rspCookie,
					int webTotalLen) 
			{
			}
		
			public void onStartConnect(BaseHttpRequest request, int rspCookie) 
			{
			}
		
		
			public void onSendFinish(BaseHttpRequest request, int rspCookie)
			{
			}
		
			public void onSend(BaseHttpRequest request, int rspCookie, int sndLen) 
			{
			}
		
			public void onRecvFinish(BaseHttpRequest request, int rspCookie)
			{
			}
		
			public void onRecv(BaseHttpRequest request, int rspCookie, int rcvLen)
			{
			}
		
			// The only reaction to a failed request is this toast; the lists keep whatever they
			// showed before.
			public void onNetError(BaseHttpRequest request, int rspCookie,
					ErrorResponse errorInfo) 
			{
				CustomToast.showToast(mContext, R.string.please_check_network, 1000);
			}
		
			public void onConnected(BaseHttpRequest request, int rspCookie)
			{
			}
		
			public void onCancel(BaseHttpRequest request, int rspCookie) 
			{
			}
		};
			
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.band_learning_info);
			CrashApplication.getInstance().addActivity(this);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			mContext=this;
			// Created once here and dismissed by waitHandler after each reply.
			waitDialog = new WaittingDialog().waittingDialog(mContext);
			
			bandId = Integer.valueOf(getIntent().getStringExtra("bandId"));
			// userId is stored as a string and parsed, so a missing or non-numeric value throws in
			// the same way as bandId.
			userId = Integer.valueOf(ConfigManager.Instance().loadString("userId"));
			
			initWidget();
			getUnitData();
		}
		
		/**
		 * Requests units for the difficulty held in diffcultyId when the call is made; the reply
		 * fills that difficulty's page, even when the other tab was chosen meanwhile.
		 */
		public void getUnitData()
		{
			final int requestDiffcultyId=diffcultyId;
			GetAllUnitsRequest unitCountRequest=new GetAllUnitsRequest(userId, bandId,diffcultyId);
			ClientSession.Instace().asynGetResponse(unitCountRequest, new IResponseReceiver() 
			{
				public void onResponse(BaseHttpResponse response,BaseHttpRequest request, int rspCookie)
				{
					GetAllUnitsResponse unitCountResponse=(GetAllUnitsResponse) response;
					
					// A result other than "1" leaves both lists and their totals unchanged, but
					// the dialog is still dismissed below.
					if(unitCountResponse.result.equals("1"))
					{
						if(requestDiffcultyId==0)
						{
							// The field and the adapter are given the same new list, so the rows
							// and the totals computed from baseUnitList come from the same data.
							baseUnitList=unitCountResponse.useUnitList;
							baseUnitAdapter.mList=baseUnitList;
							
							// Views are changed only inside the handlers; the message value 0 or 1
							// selects which page the handler updates.
							adapterHandler.sendEmptyMessage(0);
							calculateHandler.sendEmptyMessage(0);
						}
						else
						{
							improveUnitList=unitCountResponse.useUnitList;
							improveUnitAdapter.mList=improveUnitList;
							
							adapterHandler.sendEmptyMessage(1);
							calculateHandler.sendEmptyMessage(1);
						}
					}
					
					// Sent on every reply, whatever its result, so the dialog does not stay up
					// after a rejected request.
					waitHandler.sendEmptyMessage(0);
				}
			}, 
			null, mNetStateReceiver);
		}
		
		public void initWidget()
		{
			titleView=(TextView) findViewById(R.id.band_learn_title);
			titleView.setText("Band "+bandId+"学习情况");
			backButton=(ImageView)findViewById(R.id.back);
			baseTabLayout=(LinearLayout)findViewById(R.id.base_tab_layout);
			improveTabLayout=(LinearLayout)findViewById(R.id.improve_tab_layout);
			baseTabLine=(ImageView)findViewById(R.id.base_underline);
			improveTabLine=(ImageView)findViewById(R.id.improve_underline);
			baseTabText=(TextView) findViewById(R.id.base_title);
			improveTabText=(TextView) findViewById(R.id.improve_title);
			
			inflater = getLayoutInflater();
			container=(MyViewPager) findViewById(R.id.mainBody);
			
			baseUnitView=inflater.inflate(R.layout.base_unit_info, null);
			improveUnitView=inflater.inflate(R.layout.improve_unit_info, null);
			
			mList=new ArrayList<View>();
			mList.add(baseUnitView);
			mList.add(improveUnitView);
			viewPagerAdapter=new ViewPagerAdapter(mList);
			
			container.setAdapter(viewPagerAdapter);
			// onPageSelected runs for swipes and also for setCurrentItem calls that change the
			// page, so every page change requests data for the new difficulty.
			container.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
			{
				public void onPageSelected(int position) 
				{
					curPage=position;
					diffcultyId=position;
					
					getUnitData();
					setTabLayoutColor(position);
				}
				
				public void onPageScrolled(int arg0, float arg1, int arg2) 
				{
				}
				
				public void onPageScrollStateChanged(int arg0) 
				{
				}
			});
			
			// A tab click sets the same fields as the page listener and requests before it moves
			// the pager.
			baseTabLayout.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					curPage=0;
					diffcultyId=0;
					getUnitData();
					container.setCurrentItem(0);
				}
			});
			
			improveTabLayout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					curPage=1;
					diffcultyId=1;
					getUnitData();
					container.setCurrentItem(1);
				}
			});
			
			backButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					finish();
				}
			});
			
			initBaseView();
			initImproveView();
			
			// Highlights the base tab at start, matching the difficulty 0 used by the first
			// getUnitData call in onCreate.
			setTabLayoutColor(0);
		}
		
		public void initBaseView()
		{
			baseListView=(ListView) baseUnitView.findViewById(R.id.base_unit_list);
			baseUnitAdapter=new UnitInfoAdapter(mContext, baseUnitList);
			baseListView.setAdapter(baseUnitAdapter);
			
			baseUnitNumText=(TextView) baseUnitView.findViewById(R.id.base_unit_num);
			baseRateText=(TextView) baseUnitView.findViewById(R.id.base_rate);
			baseTimeText=(TextView) baseUnitView.findViewById(R.id.base_time);
			basePassageNumText=(TextView) baseUnitView.findViewById(R.id.base_passage_num);
		}
		
		public void initImproveView()
		{
			improveListView=(ListView) improveUnitView.findViewById(R.id.improve_unit_list);
			improveUnitAdapter=new UnitInfoAdapter(mContext, improveUnitList);
			improveListView.setAdapter(improveUnitAdapter);
			
			improveUnitNumText=(TextView) improveUnitView.findViewById(R.id.improve_unit_num);
			improveRateText=(TextView) improveUnitView.findViewById(R.id.improve_rate);
			improveTimeText=(TextView) improveUnitView.findViewById(R.id.improve_time);
			improvePassageNumText=(TextView) improveUnitView.findViewById(R.id.improve_passage_num);
		}
		
		/**
		 * Message 0 recomputes the base totals and message 1 the improve totals; any other value
		 * is ignored.
		 */
		public Handler calculateHandler=new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what) 
				{
					case 0:
						calculateBaseUnit();
						break;
					case 1:
						calculateImproveUnit();
						break;
					default:
						break;
				}
			}
		};
		
		/**
		 * Redraws the rows of the page named by the message after the adapter's list has been
		 * replaced.
		 */
		public Handler adapterHandler=new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what) 
				{
					case 0:
						baseUnitAdapter.notifyDataSetChanged();
						break;
					case 1:
						improveUnitAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		};
		
		/**
		 * Sums correctRate, useTime and completion over the list and averages only the rate, by
		 * the unit count; an empty list keeps the rate at 0 and shows "0%". For example, rates 0.5
		 * and 0.8, times 100 and 50 and completions 1 and 1 give 2 units, 65%,
		 * transformUseTime(150) = "2分30秒" and 2 passages.
		 */
		public void calculateBaseUnit()
		{
			int baseUnitNum=baseUnitList.size();
			double baseRate=0;
			int baseTime=0;
			int basePassNum=0;
			
			for(UseUnit tempUnit:baseUnitList)
			{
				baseRate+=tempUnit.correctRate;
				baseTime+=tempUnit.useTime;
				basePassNum+=tempUnit.completion;
			}
			
			if(baseUnitNum!=0)
			{
				baseRate=baseRate/baseUnitNum;
			}
			
			// The (int) cast truncates toward zero and does not round; the small addition keeps 0.29,
			// which scales to 28.999..., at 29.
			String rate=(int)(baseRate*100+1e-6)+"%";
			
			baseUnitNumText.setText(baseUnitNum+"个");
			baseRateText.setText(rate);
			baseTimeText.setText(transformUseTime(baseTime));
			basePassageNumText.setText(basePassNum+"篇");
		}
		
		/**
		 * Same computation as calculateBaseUnit, applied to the improve list and its text views.
		 */
		public void calculateImproveUnit()
		{
			int improveUnitNum=improveUnitList.size();
			double improveRate=0;
			int improveTime=0;
			int improvePassNum=0;
			
			for(UseUnit tempUnit:improveUnitList)
			{
				improveRate+=tempUnit.correctRate;
				improveTime+=tempUnit.useTime;
				improvePassNum+=tempUnit.completion;
			}
			
			if(improveUnitNum!=0)
			{
				improveRate=improveRate/improveUnitNum;
			}
			
			improveUnitNumText.setText(improveUnitNum+"个");
			// A whole percent, as on the base page.
			improveRateText.setText((int)(improveRate*100+1e-6)+"%");
			improveTimeText.setText(transformUseTime(improveTime));
			improvePassageNumText.setText(improvePassNum+"篇");
		}
		
		/**
		 * Splits a count of seconds into whole minutes and the seconds that remain, so 125 gives
		 * "2分5秒" and 0 gives "0分0秒".
		 */
		public String transformUseTime(int unitTime)
		{
			String useTime="";
			useTime+=unitTime/60+"分";
			useTime+=unitTime%60+"秒";
			
			return useTime;
		}

		/**
		 * Message 0 dismisses the wait dialog and message 1 shows it.
		 */
		public Handler waitHandler=new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what) 
				{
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
	
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Returns the pager to the last selected page and asks its adapter to refresh the pages.
		container.setCurrentItem(curPage);
		viewPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Resets both tabs to the unselected colours, including both underlines, and then highlights
	 * only the given index; any other value leaves both unselected.
	 */
	public void setTabLayoutColor(int type)
	{
		baseTabText.setTextColor(getResources().getColor(R.color.band_tab_unselect));
		baseTabLine.setImageResource(R.color.band_tab_unselect);
		improveTabText.setTextColor(mContext.getResources().getColor(R.color.band_tab_unselect));
		improveTabLine.setImageResource(R.color.band_tab_unselect);
	
		switch (type) 
		{
			case 0:
				baseTabText.setTextColor(mContext.getResources().getColor(R.color.band_tab_select));
				baseTabLine.setImageResource(R.color.band_tab_select);
				break;
			case 1:
				improveTabText.setTextColor(mContext.getResources().getColor(R.color.band_tab_select));
				improveTabLine.setImageResource(R.color.band_tab_select);
				break;
			default:
				break;
		}
	}
}
