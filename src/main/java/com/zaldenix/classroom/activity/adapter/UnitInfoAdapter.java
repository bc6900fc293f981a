/*
 * List adapter that turns each UseUnit into a row with a "Unit n" label, the correct rate as a
 * whole percent, the time used as minutes and seconds, and the finished count. Row views are
 * inflated once and then reused, with their text views kept in a ViewHolder stored as the view's
 * tag.
 */
package com.zaldenix.classroom.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;

import java.util.ArrayList;
import java.util.List;

public class UnitInfoAdapter extends BaseAdapter {

	private Context mContext;
	public List<UseUnit> mList = new ArrayList<UseUnit>();
	public boolean modeDelete = false;

	public UnitInfoAdapter(Context mContext, List<UseUnit> mList) {
		this.mContext = mContext;
		this.mList = mList;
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
		// The id is just the row position, so ids shift when the list changes.
		return position;
	}

	/**
	 * Shared by every row and overwritten on each getView call, so it only points at the row bound
	 * last.
	 */
	public ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UseUnit useUnit = mList.get(position);
		// A recycled row already carries its holder as its tag, so the lookups below run only on
		// first inflation.
		if (null == convertView) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listitem_unit_info, null);
			viewHolder = new ViewHolder();
			viewHolder.unitName = (TextView) convertView
					.findViewById(R.id.unit_name);
			viewHolder.correctRate = (TextView) convertView
					.findViewById(R.id.correct_rate);
			viewHolder.useTime = (TextView) convertView
					.findViewById(R.id.use_time);
			viewHolder.finishNum = (TextView) convertView
					.findViewById(R.id.finish_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.unitName.setText("Unit " + useUnit.unitId);
		// The rate is a fraction and the int cast truncates, so 0.876 shows as "87%", never
		// rounded up; the small addition keeps 0.29, which scales to 28.999..., at "29%".
		String correctRate = (int) (useUnit.correctRate * 100.0 + 1e-6) + "%";
		viewHolder.correctRate.setText(correctRate);
		// Logs the raw time at error level for every row that is bound.
		Log.e("useUnit.useTime", useUnit.useTime + "");
		viewHolder.useTime.setText(transformUseTime(useUnit.useTime));
		viewHolder.finishNum.setText(useUnit.completion + "篇");
		return convertView;
	}

	/**
	 * Splits a count into whole minutes and the remainder with integer division, so 125 gives
	 * "2分5秒" and 59 gives "0分59秒".
	 */
	public String transformUseTime(int time) {
		String result = "";
		result += time / 60 + "分";
		result += time % 60 + "秒";
		return result;
	}

	public class ViewHolder {
		TextView unitName;
		TextView correctRate;
		TextView useTime;
		TextView finishNum;
	}

}
