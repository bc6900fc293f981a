/*
 * Lists units for download management, each row showing "unit" plus the unit id, the title,
 * titleCn and a check box image that mirrors the unit's isDelete flag. Rows are reused through a
 * ViewHolder kept in each view's tag. Nothing here changes isDelete, so the image only changes
 * when that flag is changed on the UseUnit and the list is rebound.
 */
package com.zaldenix.classroom.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;

import java.util.List;

public class UnitDownloadAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Held by reference, so changes to the caller's list appear after notifyDataSetChanged.
	 */
	private List<UseUnit> mList;
	
	public UnitDownloadAdapter(Context context,List<UseUnit> list) {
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
	 * Holder of the row being bound, replaced on every getView call.
	 */
	public ViewHolder viewHolder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UseUnit unit = mList.get(position);
		if(convertView == null){
			convertView = ((LayoutInflater)mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.listitem_unit_download, null);
			viewHolder = new ViewHolder();
			viewHolder.unitNum = (TextView)convertView.findViewById(R.id.unit_number);
			viewHolder.unitTitle = (TextView)convertView.findViewById(R.id.unit_title);
			viewHolder.unitTitleCn = (TextView)convertView.findViewById(R.id.unit_title_cn);
			viewHolder.isDelete = (ImageView)convertView.findViewById(R.id.is_delete);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.unitNum.setText("unit "+unit.unitId);
		viewHolder.unitTitle.setText(unit.title);
		viewHolder.unitTitleCn.setText(unit.titleCn);
		// Both branches set the image so a recycled row never keeps another unit's check state.
		if(unit.isDelete){
			viewHolder.isDelete.setImageResource(R.drawable.check_box_checked);
		}else{
			viewHolder.isDelete.setImageResource(R.drawable.check_box);
		}
		return convertView;
	}
	
	public class ViewHolder {
		TextView unitNum;
		TextView unitTitle;
		TextView unitTitleCn;
		ImageView isDelete;
	}

}
