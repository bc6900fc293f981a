/*
 * Draws a ring fitted to the view's shorter side: a full background circle, then an arc that
 * starts at the top and sweeps clockwise in proportion to mainProgress, with the percentage
 * centred inside.
 */
package com.zaldenix.classroom.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上用画笔颜色画出进度弧，中间显示百分比
 */
public class CircleProgress extends View {

	private static final int MAX = 100;

	private int paintColor = 0xff00aeff;
	private int mainProgress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircleProgress(Context context) {
		super(context);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPaintColor(int color) {
		paintColor = color;
		invalidate();
	}

	/**
	 * @param progress
	 *            0-100
	 */
	public void setMainProgress(int progress) {
		// Out-of-range values are clamped, so 150 shows 100% and -5 shows 0%.
		mainProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		// The stroke is a tenth of the shorter side, and the oval is inset by half the stroke so
		// the ring's outer edge touches the square; a 200 px square view gives a stroke of 20 and
		// an oval from 10 to 190.
		float stroke = size / 10;
		float left = (getWidth() - size) / 2 + stroke / 2;
		float top = (getHeight() - size) / 2 + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xffdddddd);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(paintColor);
		// Starting at -90 degrees puts zero at the top, so 25% sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * mainProgress / MAX, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifting the baseline by half of descent plus ascent centres the text vertically on the
		// view's middle.
		float y = getHeight() / 2 - (paint.descent() + paint.ascent()) / 2;
		canvas.drawText(mainProgress + "%", getWidth() / 2, y, paint);
	}
}
