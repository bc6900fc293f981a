/*
 * Splits the width into count equal cells and draws one dot centred in each; a count of zero or
 * less draws nothing.
 */
package com.zaldenix.classroom.activity.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 文章完成指示器：横向画出count个圆点，当前一个用绿色大圆点标出，其余为灰色
 */
public class PassageIndicator extends View {

	private int count;
	/**
	 * -1 means no dot is highlighted until setCurrIndicator is called.
	 */
	private int currIndex = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PassageIndicator(Context context) {
		super(context);
	}

	public PassageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndicator(int count) {
		this.count = count;
		invalidate();
	}

	/**
	 * @param index
	 *            从0开始，超出范围时不标出
	 */
	public void setCurrIndicator(int index) {
		currIndex = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0 || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		float cell = (float) getWidth() / count;
		// The radius is a quarter of the smaller of cell width and height, and the current dot is
		// 1.5 times that; width 300, count 3 and height 40 give cells of 100, a radius of 10 and a
		// current radius of 15.
		float radius = Math.min(cell, getHeight()) / 4;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = cell * i + cell / 2;
			if (i == currIndex) {
				paint.setColor(0xff33aa33);
				canvas.drawCircle(cx, cy, radius * 1.5f, paint);
			} else {
				paint.setColor(0xffcccccc);
				canvas.drawCircle(cx, cy, radius, paint);
			}
		}
	}
}
