/*
 * Draws each string as one row of the item layout, and gives the row at the selected index a
 * different text color from the others.
 */
package com.telsatix.spiner.demo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsatix.spiner.demo.R;

/**
 * 下拉列表适配器：每项一个名称，选中项用蓝色显示
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list offers one; a new row is inflated with parent
		// supplying layout params, but it is not attached.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.spiner_item_layout, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(mObjects.get(pos));
		// The color is set on every call because a recycled row keeps the color of the item it
		// last showed.
		textView.setTextColor(pos == mSelectItem ? 0xff00aeff : 0xff333333);
		return convertView;
	}
}
