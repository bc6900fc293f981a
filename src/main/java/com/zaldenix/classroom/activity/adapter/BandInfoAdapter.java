/*
 * Feeds a list of UseBand records to a list view, one row per band, reusing inflated rows through
 * a ViewHolder stored in each row's tag. Each row shows either a result panel or an unlock panel,
 * chosen by isUnlock, along with the band title, the time used as minutes and seconds, a
 * whole-number percentage and the result text.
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
import com.zaldenix.classroom.activity.sqlite.mode.UseBand;

import java.util.List;

public class BandInfoAdapter extends BaseAdapter{
	private Context mContext;
	private List<UseBand> mList;
	
	public BandInfoAdapter(Context context,List<UseBand> list) {
		mContext = context;
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of the row currently being bound; every getView call reassigns it, so it only
	 * reflects the last row bound.
	 */
	public ViewHolder viewHolder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UseBand use = mList.get(position);
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a new holder; otherwise the holder attached as the tag at inflation
		// is reused.
		if(convertView == null){
			convertView = ((LayoutInflater)mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.listitem_band_info, null);
			viewHolder = new ViewHolder();
			viewHolder.bandTitle = (TextView)convertView.findViewById(R.id.band_title);
			viewHolder.useTime = (TextView)convertView.findViewById(R.id.use_time);
			viewHolder.correctRate = (TextView)convertView.findViewById(R.id.correct_rate);
			viewHolder.result = (TextView)convertView.findViewById(R.id.result);
			viewHolder.bandResult = (LinearLayout)convertView.findViewById(R.id.band_result);
			viewHolder.bandUnlock = (LinearLayout)convertView.findViewById(R.id.band_unlock);
									
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// An isUnlock of 0 shows the unlock panel and hides the results with INVISIBLE, which
		// keeps their space; any other value shows the results and removes the unlock panel with
		// GONE.
		if(use.isUnlock == 0){
			//显示解锁
			viewHolder.bandResult.setVisibility(View.INVISIBLE);
			viewHolder.bandUnlock.setVisibility(View.VISIBLE);
		}else{
			viewHolder.bandResult.setVisibility(View.VISIBLE);
			viewHolder.bandUnlock.setVisibility(View.GONE);
		}
		viewHolder.bandTitle.setText("Band "+use.bandId);
		viewHolder.useTime.setText(transformUseTime(use.useTime));
		// correctRate is read as a fraction and truncated, not rounded: 0.857 becomes (int)85.7 =
		// 85, shown as "85%".
		String correctRate = (int)(use.correctRate*100)+"%";
		Log.e("correctRate",correctRate);
		viewHolder.correctRate.setText(correctRate);
		viewHolder.result.setText(use.result);
		return convertView;
	}
	
	public class ViewHolder {
		TextView bandTitle;
		TextView useTime;
		TextView correctRate;
		TextView result;
		
		LinearLayout bandResult;
		LinearLayout bandUnlock;
	}

	/**
	 * Splits seconds into whole minutes and leftover seconds with 分 and 秒 suffixes, so 135 becomes
	 * "2分15秒"; hours are not split out, so 3700 gives "61分40秒".
	 */
	public String transformUseTime(int second){
		String result = "";
		result+= second/60+"分";
		result+= second%60+"秒";
		return result;
	}
}
