/*
 * Holds the list and the selected index that a subclass draws as rows. refreshData replaces both
 * and redraws the list, and each item's id is simply its position.
 */
package com.telsatix.spiner.demo.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表适配器的基类：保存数据和选中项
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/**
	 * 列表项被选中
	 */
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	protected Context mContext;
	protected List<T> mObjects = new ArrayList<T>();
	protected int mSelectItem;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<T> objects, int selIndex) {
		// The caller's list itself is kept, so later changes to it show at the next redraw;
		// selIndex is not checked against the list size.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
