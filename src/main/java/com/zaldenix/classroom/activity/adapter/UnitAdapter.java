/*
 * Binds UseUnit records to grid cells, each showing a title, a status tag, a note on when answers
 * are published, and either a progress block (correct rate plus a passage indicator) or an
 * alternative block. A cell's state comes from comparing the unit's completion count with
 * Constant.BASE_PASSAGE_NUM and comparing its publishTime string with the current time formatted
 * as yyyy-MM-dd HH:mm:ss. These are plain string comparisons, so they order correctly only when
 * publishTime uses the same zero-padded layout. currViewHolder is left pointing at the holder of
 * the last cell bound.
 */
package com.zaldenix.classroom.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.setting.Constant;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;
import com.zaldenix.classroom.activity.widget.indicator.PassageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UnitAdapter extends BaseAdapter{
	public static final String TAG = "公布答案";
	public static final String PUBLISHED = "答案已公布";
	public static final String UN_PUBLISHED = "答案时间未公布";
	public static final String CHECK_ANSWER = "查看答案";
	public static final String FINISHED = "已完成";
	public static final String UN_FINISH = "未完成";
	/**
	 * Number of dots the completion indicator is given for every unit.
	 */
	public static final int PASSAGE_NUM = 3;
	private static final String tag = UnitAdapter.class.getSimpleName();
	
	public int DownLoadState;
	public List<UseUnit> mList = new ArrayList<UseUnit>();
	private Context mContext;
	
	public UnitAdapter(Context context) {
		mContext = context;
	}
	
	public UnitAdapter(Context context,List<UseUnit> list) {
		mContext = context;
		mList = list;
		Log.v(tag, "mList.size()="+mList.size());
	}
	
	public void addList(List<UseUnit> lessonsTemps) {
		mList.addAll(lessonsTemps);
	}
	
	public void clearList() {
		mList.clear();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public UseUnit getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of the cell currently being bound, reassigned on every getView call.
	 */
	private ViewHolder viewHolder;
	public ViewHolder currViewHolder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UseUnit curUnit = mList.get(position);
		if(convertView == null){
			convertView = ((LayoutInflater)mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.griditem_unit, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView)convertView.findViewById(R.id.title);
			viewHolder.unitStatus = (TextView)convertView.findViewById(R.id.unit_status);
			viewHolder.doLayout = (LinearLayout)convertView.findViewById(R.id.do_layout);
			viewHolder.publishTime = (TextView)convertView.findViewById(R.id.publish_time);
			viewHolder.correctRate = (TextView)convertView.findViewById(R.id.correct_rate);
			viewHolder.finishState = (PassageIndicator)convertView.findViewById(R.id.finish_state);
			viewHolder.undoLayout = (LinearLayout)convertView.findViewById(R.id.undo_layout);
									
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.title.setText(curUnit.title);
		Log.v(tag, "curUnit.title="+curUnit.title);
		Log.v(tag, "curUnit.publishTime="+curUnit.publishTime);
		Log.v(tag, "curUnit.correctRate="+curUnit.correctRate);
		// A unit whose completion equals BASE_PASSAGE_NUM shows FINISHED while publishTime is null
		// or not earlier than now, and CHECK_ANSWER once publishTime is earlier; any other
		// completion shows UN_FINISH.
		if(curUnit.completion == Constant.BASE_PASSAGE_NUM){
			Log.v(tag, "after 1");
			if(curUnit.publishTime==null||getCurTime().compareTo(curUnit.publishTime.trim())<=0){
				Log.v(tag, "after 4");
				viewHolder.unitStatus.setText(FINISHED);
				viewHolder.unitStatus.setBackgroundResource(R.drawable.finished_tag);
				Log.v(tag, "after 5");
			}else{
				Log.v(tag, "after 2");
				viewHolder.unitStatus.setText(CHECK_ANSWER);
				viewHolder.unitStatus.setBackgroundResource(R.drawable.check_answer_tag);
				Log.v(tag, "after 3");
			}
		}else{
			Log.v(tag, "after 6");
			viewHolder.unitStatus.setText(UN_FINISH);
			viewHolder.unitStatus.setBackgroundResource(R.drawable.unfinish_tag);
			Log.v(tag, "after 7");
		}
		Log.v(tag, "after 8");
		// A null or blank publishTime reads as not published, a time already passed reads as
		// published, and a later time is shown as month.day through transformPublishTime.
		if(curUnit.publishTime == null ||  curUnit.publishTime.trim().equals("")){
			Log.v(tag, "after 9");
			viewHolder.publishTime.setText(UN_PUBLISHED);
			Log.v(tag, "after 10");
		}else{
			Log.v(tag, "after 11");
			if(curUnit.publishTime.trim().compareTo(getCurTime())<0){
				Log.v(tag, "after 12");
				viewHolder.publishTime.setText(PUBLISHED);
				Log.v(tag, "after 13");
			}else{
				Log.v(tag, "after 14");
				if(curUnit.publishTime != null){
					Log.v(tag, "after 141");
					Log.v(tag, "curUnit.publishTime="+curUnit.publishTime);
					viewHolder.publishTime.setText(transformPublishTime(curUnit.publishTime));
					Log.v(tag, "after 142");
				}else{
					Log.v(tag, "after 143");
					Log.v(tag, "curUnit.publishTime="+curUnit.publishTime);
					viewHolder.publishTime.setText(UN_PUBLISHED);
					Log.v(tag, "after 144");
				}
				Log.v(tag, "after 15");
			}
		}
		Log.v(tag, "after 16");
		// The alternative block appears only for a unit with zero completion whose publish time
		// has arrived; every other unit, including one with a null publishTime, shows the progress
		// block.
		if(curUnit.completion==0&&curUnit.publishTime!=null&&curUnit.publishTime.trim().compareTo(getCurTime())<=0){
			Log.v(tag, "after 27");
			//do不可见，undo可见
			viewHolder.undoLayout.setVisibility(View.VISIBLE);
			viewHolder.doLayout.setVisibility(View.GONE);
			Log.v(tag, "after 28");
		}else{
			Log.v(tag, "after 17");
			String correctRate="";
			// The percentage text is cut to four characters when the fraction's text is longer
			// than five: 0.8571 gives 85.71 and then "85.7%", while 0.5 stays "50.0%".
			if((curUnit.correctRate+"").length()>5){
				Log.v(tag, "after 18");
				correctRate = (curUnit.correctRate*100+"").substring(0,4)+"%";
				Log.v(tag, "after 19");
			}else{
				Log.v(tag, "after 20");
				correctRate = curUnit.correctRate*100+"%";
				Log.v(tag, "after 21");
			}
			Log.v(tag, "after 22");
			viewHolder.correctRate.setText(correctRate);
			Log.v(tag, "after 23");
			viewHolder.finishState.setIndicator(PASSAGE_NUM);
			Log.v(tag, "after 24");
			// The indicator position is zero-based, so a completion of 2 selects the second of the
			// PASSAGE_NUM dots and a completion of 0 passes -1.
			viewHolder.finishState.setCurrIndicator(curUnit.completion-1);
			Log.v(tag, "after 25");
			//do可见，undo不可见
			viewHolder.undoLayout.setVisibility(View.GONE);
			viewHolder.doLayout.setVisibility(View.VISIBLE);
			Log.v(tag, "after 26");
		}
		// Lets callers reach the last bound holder; it follows whichever cell was bound last, not
		// a chosen position.
		currViewHolder = viewHolder;
		Log.v(tag, "after 29");
		return convertView;
	}
	
	public class ViewHolder {
		TextView title;
		TextView unitStatus;
		LinearLayout doLayout;
		TextView publishTime;
		TextView correctRate;
		PassageIndicator finishState;
		LinearLayout undoLayout;
	}
	
	/**
	 * Reads the first ten characters as a yyyy-MM-dd date and rebuilds it as month.day followed by
	 * TAG, with Integer.valueOf dropping leading zeros, so month "03" and day "07" become "3.7".
	 * If the date part does not split into three pieces, an error message is returned instead.
	 */
	public String transformPublishTime(String publishTime){
		String[] strs = publishTime.substring(0, 10).split("-");
		String result = "";
		if(strs.length!=3){
			result = "服务器数据错误";
		}else{
			result += Integer.valueOf(strs[1])+".";
			result += Integer.valueOf(strs[2]);
			result += TAG;
		}
		return result;
	}
	
	/**
	 * Current local time in the layout that publishTime is compared against; a new formatter is
	 * built on each call.
	 */
	public String getCurTime(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}
}
