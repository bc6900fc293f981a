/*
 * Lists the units of one band whose downloaded files are present, split into a base page
 * (difficulty 0) and an improve page (difficulty 1) inside a two-page pager, and lets the user
 * mark units and delete their files. onCreate reads the band id from the intent and calls
 * initWidget, which builds the pager and then runs initBasePart and initImprovePart. Each of those
 * loads the band's units through UnitOp and keeps, via chooseUnitList, only the units whose file
 * exists. Tapping a row flips that unit's isDelete mark, and the delete button hands the current
 * page's list to deleteUnitFile. curPage is kept in step with the pager by the listener set in
 * onResume, and it decides which list delete acts on.
 */
package com.zaldenix.classroom.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.adapter.UnitDownloadAdapter;
import com.zaldenix.classroom.activity.adapter.ViewPagerAdapter;
import com.zaldenix.classroom.activity.setting.Constant;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;
import com.zaldenix.classroom.activity.sqlite.op.UnitOp;
import com.zaldenix.classroom.activity.util.ClearBuffer;
import com.zaldenix.classroom.activity.widget.MyViewPager;
import com.zaldenix.classroom.frame.crash.CrashApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BandDownloadActivity extends Activity{
	
	private Context mContext;
	
	private ImageView backButton;
	private TextView titleText;
	private ImageView buttonDelete;
	
	private LinearLayout baseTabLayout;
	private TextView baseTitle;
	private ImageView baseLine;
	
	private LinearLayout improveTabLayout;
	private TextView improveTitle;
	private ImageView improveLine;
	
	private MyViewPager container;
	private LayoutInflater inflater;
	private View basePart;
	private View improvePart;
	private ViewPagerAdapter viewPagerAdapter;
	private ArrayList<View> viewList;
	private int bandId;
	private ListView basePassageView;
	private ListView improvePassageView;
	
	private UnitDownloadAdapter baseAdapter;
	private UnitDownloadAdapter improveAdapter;
	private List<UseUnit> baseList;
	private List<UseUnit> improveList;
	private List<UseUnit> tempBaseList;
	private List<UseUnit> tempImproveList;
	private UnitOp unitOp;
	
	/**
	 * Page index shared by the pager listener, delete and onResume: 0 is the base page and 1 is
	 * the improve page.
	 */
	public int curPage=0;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.band_download);
        CrashApplication.getInstance().addActivity(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        mContext = this;
        
        unitOp=new UnitOp(mContext);
        
        // The extra arrives as a string and is parsed here, so a missing or non-numeric value
        // throws a NumberFormatException and the screen does not open.
        bandId = Integer.valueOf(getIntent().getStringExtra("bandId"));
        
        Log.e("initWidget", "initWidget");
        initWidget();
        Log.e("initWidget", "initWidget");
    }
    
    public void initWidget()
    {
    	Log.e("backButton","backButton");
    	backButton=(ImageView) findViewById(R.id.back);
    	titleText=(TextView) findViewById(R.id.title);
    	buttonDelete=(ImageView) findViewById(R.id.button_delete);
    	
    	Log.e("baseTabLayout","baseTabLayout");
    	baseTabLayout=(LinearLayout) findViewById(R.id.base_tab_layout);
    	baseTitle=(TextView) findViewById(R.id.base_title);
    	baseLine=(ImageView) findViewById(R.id.base_underline);
    	
    	Log.e("improveTabLayout","improveTabLayout");
    	improveTabLayout=(LinearLayout) findViewById(R.id.improve_tab_layout);
    	improveTitle=(TextView) findViewById(R.id.improve_title);
    	improveLine=(ImageView) findViewById(R.id.improve_underline);
    	
    	Log.e("container","container");
    	container=(MyViewPager) findViewById(R.id.mainBody);
    	inflater = getLayoutInflater();
    	container=(MyViewPager) findViewById(R.id.mainBody);
    	// The pages are inflated with no parent and added to viewList in this order, so index 0 is
    	// base and 1 is improve, which matches the tab clicks and the curPage values.
    	basePart=inflater.inflate(R.layout.base_download, null);
    	improvePart=inflater.inflate(R.layout.improve_download, null);
    	
    	Log.e("viewList","viewList");
    	viewList=new ArrayList<View>();
    	viewList.add(basePart);
    	viewList.add(improvePart);
    	viewPagerAdapter=new ViewPagerAdapter(viewList);
    	container.setAdapter(viewPagerAdapter);
        
        Log.e("initWidget", "initWidget");
        
        backButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				finish();
			}
        });
        
        buttonDelete.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				delete();
			}
        });
        
        titleText.setText("band"+bandId+"已下载");
        
        baseTabLayout.setOnClickListener(new View.OnClickListener()
        {
			
			public void onClick(View v)
			{
				container.setCurrentItem(0);
			}
        });
        
        improveTabLayout.setOnClickListener(new View.OnClickListener()
        {
			
			public void onClick(View v)
			{
				container.setCurrentItem(1);
			}
        });
        
        Log.e("initBasePart","initBasePart");
        initBasePart();
        Log.e("initImprovePart","initImprovePart");
        initImprovePart();
        Log.e("initImprovePart","initImprovePart");
    }
    
    public void delete()
    {
    	// Only the visible page's list is acted on; any curPage other than 0 or 1 does nothing.
    	switch (curPage) {
		case 0:
			deleteUnitFile(baseList,0);
			// The refresh comes after deleteUnitFile, which removes entries from the list in
			// place.
			baseAdapter.notifyDataSetChanged();
			break;
		case 1:
			deleteUnitFile(improveList,1);
			improveAdapter.notifyDataSetChanged();
		default:
			break;
		}
    }
    
    public void initBasePart()
    {
    	basePassageView=(ListView) basePart.findViewById(R.id.base_download_list);
    	
    	// Both pages query the same band's units; the split by difficulty comes only from the file
    	// name that chooseUnitList checks.
    	this.tempBaseList=unitOp.findData(bandId);
    	this.baseList=chooseUnitList(tempBaseList, 0);
    	baseAdapter=new UnitDownloadAdapter(mContext, baseList);
    	basePassageView.setAdapter(baseAdapter);
    	basePassageView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	{
			// A tap only flips the mark, and tapping twice clears it; nothing is removed until the
			// delete button is pressed.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				UseUnit tempUnit=baseList.get(position);
				tempUnit.isDelete=!tempUnit.isDelete;
				baseAdapter.notifyDataSetChanged();
			}
    	});
    }
    
    public void initImprovePart()
    {
    	improvePassageView=(ListView) improvePart.findViewById(R.id.improve_download_list);
    	
    	this.tempImproveList=unitOp.findData(bandId);
    	this.improveList=chooseUnitList(tempImproveList, 1);
    	improveAdapter=new UnitDownloadAdapter(mContext, improveList);
    	improvePassageView.setAdapter(improveAdapter);
    	improvePassageView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				UseUnit tempUnit=improveList.get(position);
				tempUnit.isDelete=!tempUnit.isDelete;
				improveAdapter.notifyDataSetChanged();
			}
    	});
    }
    
    /**
     * Builds the path VIDEO_ADDR/unit<bandId>_<difficulty>_<unitId>, so band 3, difficulty 1 and
     * unit 12 give ".../unit3_1_12". It returns a new list holding the units whose path exists, in
     * input order, and an empty input gives an empty list.
     */
    public List<UseUnit> chooseUnitList(List<UseUnit> unitList,int diffculty)
    {
    	String saveADDR=Constant.VIDEO_ADDR+"/";
		String saveName="unit"+bandId+"_"+diffculty+"_";
		List<UseUnit> tempList=new ArrayList<UseUnit>();
		for(UseUnit tempUnit:unitList)
		{
			File tempFile=new File(saveADDR+saveName+tempUnit.unitId);
			if(tempFile.exists())
			{
				tempList.add(tempUnit);
			}
		}
		return tempList;
    }
    
    /**
     * Walks the list by index and checks each marked unit against the same path pattern as
     * chooseUnitList. A marked unit whose file is missing stays in the list and keeps its mark.
     * For example, with [A marked, B], A is removed at i=0, i drops to -1, and the loop's
     * increment brings B under index 0 to be checked.
     */
    public void deleteUnitFile(List<UseUnit> unitList,int diffculty)
    {
    	String saveADDR=Constant.VIDEO_ADDR+"/";
		String saveName="unit"+bandId+"_"+diffculty+"_";
		for(int i=0;i<unitList.size();i++)
		{
			UseUnit tempUnit=unitList.get(i);
			if(tempUnit.isDelete)
			{
				File tempFile=new File(saveADDR+saveName+tempUnit.unitId);
				Log.e("tempFile",saveADDR+saveName+tempUnit.unitId);
				if(tempFile.exists())
				{
					// The unit's folder goes with the audio files the download unzipped into it.
					new ClearBuffer("audio/unit/" + saveName + tempUnit.unitId).Delete();
					unitList.remove(tempUnit);
					// stay on this index, the next unit has moved into it
					i--;
				}
			}
		}
    }
    
    @Override
	public void onPause() 
	{
		super.onPause();
		// Closes the analytics session that onResume opens.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Puts the pager back on the page that was last shown and colours its tab to match.
		container.setCurrentItem(curPage);
		setBackGround(curPage);
		
		// Each resume sets a fresh listener, which takes the place of the previous one; it is the
		// only place that updates curPage.
		container.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			public void onPageSelected(int position) 
			{
				curPage=position;
				setBackGround(position);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) 
			{
			}

			public void onPageScrollStateChanged(int arg0) 
			{
			}
		});
	}
	
	/**
	 * Resets both tabs to the unselected colours first and then highlights only the given index,
	 * so any value other than 0 or 1 leaves both tabs unselected.
	 */
	public void setBackGround(int item)
	{
		baseTitle.setTextColor(getResources().getColor(R.color.band_tab_unselect));
		baseLine.setImageResource(R.color.white);
		improveTitle.setTextColor(getResources().getColor(R.color.band_tab_unselect));
		improveLine.setImageResource(R.color.white);
		
		switch (item) 
		{
			case 0:
				baseTitle.setTextColor(getResources().getColor(R.color.band_tab_select));
				baseLine.setImageResource(R.color.band_tab_select);
				break;
			case 1:
				improveTitle.setTextColor(getResources().getColor(R.color.band_tab_select));
				improveLine.setImageResource(R.color.band_tab_select);
				break;
			default:
				break;
		}
	}
}
