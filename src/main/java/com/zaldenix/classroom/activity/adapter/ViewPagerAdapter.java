/*
 * Pages through a fixed list of prepared views. Each page's view is added to the container when
 * the pager asks for it and removed when the pager drops it, and the view itself serves as the
 * page key.
 */
package com.zaldenix.classroom.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的适配器：按顺序分页显示一组View
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> mList;

	public ViewPagerAdapter(List<View> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mList.get(position);
		// A view can have only one parent, so destroyItem has to remove it before the same
		// position is instantiated again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
