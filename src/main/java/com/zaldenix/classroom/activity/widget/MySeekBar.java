/*
 * SeekBar subclass that adds no behaviour and only passes its two constructors through to SeekBar.
 */
package com.zaldenix.classroom.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 播放进度条
 */
public class MySeekBar extends SeekBar {

	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
