/*
 * Gates touch paging on isCanTouch, which starts false.
 */
package com.zaldenix.classroom.activity.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手指滑动翻页的ViewPager：isCanTouch为true时才能滑动，setCurrentItem不受影响
 */
public class MyViewPager extends ViewPager {

	public boolean isCanTouch = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While isCanTouch is false the pager neither intercepts nor consumes touches, so children
		// still receive them and paging from code keeps working.
		return isCanTouch && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanTouch && super.onTouchEvent(ev);
	}
}
