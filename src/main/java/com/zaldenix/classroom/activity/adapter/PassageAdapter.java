/*
 * Shows passages in a list where each row has a completion mark, the passage number and title, and
 * a result panel with correct rate and listening time that the arrow expands or collapses. Which
 * passages are expanded is kept in openSet, matched through UsePassage's equals and hashCode,
 * rather than in the row views, because rows are recycled. getView reads the set on every bind and
 * the arrow's click handler updates it. The list can be given at construction, appended with
 * addList, emptied with clearList or replaced with setmList; none of these call
 * notifyDataSetChanged, so callers do.
 */
package com.zaldenix.classroom.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.sqlite.mode.UsePassage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PassageAdapter extends BaseAdapter{
	/**
	 * Labels put before the listening time and correct rate texts in getView.
	 */
	public static final String USE_TIME_START_TAG = "听力时间：";
	public static final String USE_TIME_END_TAG = "听力时间：";
	public static final String CORRECT_RATE_TAG = "正确率：";
	
	/**
	 * Starts as an empty ArrayList so the one-argument constructor gives an adapter that addList
	 * can fill.
	 */
	public List<UsePassage> mList = new ArrayList<UsePassage>();
	/** 结果面板展开的文章 */
	private Set<UsePassage> openSet = new HashSet<UsePassage>();
	private Context mContext;
	
	public PassageAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Keeps the given list itself, so addList and clearList also change the caller's list.
	 */
	public PassageAdapter(Context context,List<UsePassage> list) {
		mContext = context;
		mList = list;
	}
	
	public void addList(List<UsePassage> lessonsTemps) {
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
	public UsePassage getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UsePassage curPassage = mList.get(position);
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = ((LayoutInflater)mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listitem_passage, null);
			viewHolder = new ViewHolder();
			
			viewHolder.backView = convertView.findViewById(R.id.backlayout);
			viewHolder.finishLogo = (ImageView)convertView.findViewById(R.id.finish_logo);
			viewHolder.passageNum = (TextView)convertView.findViewById(R.id.passage_num);
			viewHolder.passageTitle = (TextView)convertView.findViewById(R.id.passage_title);
			viewHolder.resultLayout = (RelativeLayout)convertView.findViewById(R.id.result_layout);
			viewHolder.passageArrowLayout = (RelativeLayout)convertView.findViewById(R.id.passage_arrow_layout);
			viewHolder.passageArrow = (ImageView)convertView.findViewById(R.id.passage_arrow);
			viewHolder.correctRate = (TextView)convertView.findViewById(R.id.correct_rate);
			viewHolder.useTime = (TextView)convertView.findViewById(R.id.use_time);
									
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// An isCompletion of 0 hides the finished mark with INVISIBLE, keeping its space; any
		// other value shows it.
		if(curPassage.isCompletion == 0){
			viewHolder.finishLogo.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.finishLogo.setVisibility(View.VISIBLE);
		}
		
		viewHolder.passageNum.setText("Passage"+(curPassage.number));
		viewHolder.passageTitle.setText(curPassage.title);
		// An unfinished passage always shows 0% whatever correctRate holds; a finished one prints
		// the fraction times 100 as a double, so 0.75 shows as "75.0%".
		if(curPassage.isCompletion == 0){
			viewHolder.correctRate.setText(CORRECT_RATE_TAG+"0%");
		}else{
			viewHolder.correctRate.setText(CORRECT_RATE_TAG+curPassage.correctRate*100+"%");
		}
		// Time uses transform, so 95 seconds gives "1分35秒".
		viewHolder.useTime.setText(USE_TIME_START_TAG+transform(curPassage.useTime));
		// The panel and arrow follow this passage's own state, so a recycled row does not keep
		// another passage's.
		if(openSet.contains(curPassage)){
			viewHolder.passageArrow.setImageResource(R.drawable.passage_up_arrow);
			viewHolder.resultLayout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.passageArrow.setImageResource(R.drawable.passage_down_arrow);
			viewHolder.resultLayout.setVisibility(View.GONE);
		}
		// Final copy of the holder so the click listener can reach this row's views.
		final ViewHolder holder = viewHolder;
		viewHolder.passageArrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The panel's current visibility tells open from closed; the state is flipped and
				// openSet updated to match, so the next bind of this passage restores it.
				if(holder.resultLayout.isShown()){
					holder.passageArrow.setImageResource(R.drawable.passage_down_arrow);
					holder.resultLayout.setVisibility(View.GONE);
					openSet.remove(curPassage);
				}else{
					holder.passageArrow.setImageResource(R.drawable.passage_up_arrow);
					holder.resultLayout.setVisibility(View.VISIBLE);
					openSet.add(curPassage);
				}
				// Rebinding every visible row reapplies openSet, which now agrees with what was
				// just set on this row.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	public class ViewHolder {
		View backView;
		ImageView finishLogo;
		TextView passageNum;
		TextView passageTitle;
		RelativeLayout resultLayout;
		RelativeLayout passageArrowLayout;
		ImageView passageArrow;
		TextView correctRate;
		TextView useTime;
	}
	
	/**
	 * Same minutes-and-seconds split as elsewhere, with no zero padding: 125 gives "2分5秒".
	 */
	public String transform(int time) {
		String result = "";
		result += time/60+"分";
		result += time%60+"秒";
		return result;
	}

	/**
	 * Returns the backing list itself, so edits to it change what the adapter shows after the next
	 * notify.
	 */
	public List<UsePassage> getmList() {
		return mList;
	}

	/**
	 * Swaps the backing list without notifying the view.
	 */
	public void setmList(List<UsePassage> mList) {
		this.mList = mList;
	}
}
