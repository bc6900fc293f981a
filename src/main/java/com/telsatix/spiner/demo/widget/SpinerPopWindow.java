/*
 * A popup that lists strings through a NormalSpinerAdapter and closes on a tap. refreshData fills
 * the list before the popup is shown. A tap marks that row as selected in the adapter, dismisses
 * the window and then passes the position to the listener from setItemListener, if one is set.
 * Touches outside the popup also close it.
 */
package com.telsatix.spiner.demo.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telsatix.spiner.demo.R;

import java.util.List;

/**
 * 下拉选择窗口：列出名称，点击一项时回调onItemClick(位置)并关闭
 */
public class SpinerPopWindow extends PopupWindow implements OnItemClickListener {

	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		ListView listView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new NormalSpinerAdapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	public void setItemListener(
			AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The current list is passed back in, so only the selection changes; the next time the
		// window opens, the tapped row shows as selected.
		mAdapter.refreshData(mAdapter.mObjects, pos);
		dismiss();
		if (mItemSelectListener != null) {
			// The listener runs after dismiss, so it always finds the window already closed.
			mItemSelectListener.onItemClick(pos);
		}
	}
}
