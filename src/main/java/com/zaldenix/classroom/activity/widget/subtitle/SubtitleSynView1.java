/*
 * Builds one TextView per subtitle inside a vertical LinearLayout held by the scroll view, so
 * child index i is sentence i+1. snyParagraph recolours the chosen sentence, resets the previous
 * one and scrolls to it after layout; a currParagraph of 0 means no sentence is marked. All the
 * TextViews share one touch listener that turns a tap into a word, and the word goes to the
 * callback set with setTpstcb.
 */
package com.zaldenix.classroom.activity.widget.subtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 同步原文：每句一个TextView，标出并滚动到正在播放的句子；
 * 点击句子中的单词时，把该单词交给TextPageSelectTextCallBack.selectTextEvent
 */
public class SubtitleSynView1 extends ScrollView {

	private static final int COLOR_NORMAL = 0xff333333;
	private static final int COLOR_CURRENT = 0xff00aeff;

	private LinearLayout container;
	private SubtitleSum subtitleSum;
	private TextPageSelectTextCallBack tpstcb;
	private int currParagraph;

	public SubtitleSynView1(Context context) {
		super(context);
		init(context);
	}

	public SubtitleSynView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setTpstcb(TextPageSelectTextCallBack tpstcb) {
		this.tpstcb = tpstcb;
	}

	/**
	 * 设置字幕并重新生成句子
	 */
	public void setSubtitleSum(SubtitleSum subtitleSum) {
		this.subtitleSum = subtitleSum;
		currParagraph = 0;
		// The views are rebuilt rather than reused, and the mark is dropped along with them.
		container.removeAllViews();
		if (subtitleSum == null || subtitleSum.subtitles == null) {
			return;
		}
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());
		for (int i = 0; i < subtitleSum.subtitles.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv.setTextColor(COLOR_NORMAL);
			tv.setPadding(padding, padding, padding, padding);
			tv.setOnTouchListener(wordTouch);
			container.addView(tv);
		}
		updateSubtitleView();
	}

	/**
	 * 语言切换后按字幕内容重新显示
	 */
	public void updateSubtitleView() {
		if (subtitleSum == null || subtitleSum.subtitles == null) {
			return;
		}
		// A count mismatch means the list changed size after the views were built, so they are
		// rebuilt; that rebuild calls back here once with matching counts.
		if (container.getChildCount() != subtitleSum.subtitles.size()) {
			setSubtitleSum(subtitleSum);
			return;
		}
		for (int i = 0; i < container.getChildCount(); i++) {
			((TextView) container.getChildAt(i))
					.setText(subtitleSum.subtitles.get(i).content);
		}
	}

	/**
	 * 标出第paragraph句（从1开始）并滚动到该句
	 */
	public void snyParagraph(int paragraph) {
		// Indexes outside 1 to the child count, such as the 0 that getParagraph returns before the
		// first sentence, are ignored and leave the current mark in place.
		if (paragraph == currParagraph || paragraph < 1
				|| paragraph > container.getChildCount()) {
			return;
		}
		unsnyParagraph();
		currParagraph = paragraph;
		final TextView tv = (TextView) container.getChildAt(paragraph - 1);
		tv.setTextColor(COLOR_CURRENT);
		// Posting waits for layout, so getTop is valid even for freshly added views.
		post(new Runnable() {

			@Override
			public void run() {
				smoothScrollTo(0, tv.getTop());
			}
		});
	}

	/**
	 * 取消标出的句子
	 */
	public void unsnyParagraph() {
		if (currParagraph >= 1 && currParagraph <= container.getChildCount()) {
			((TextView) container.getChildAt(currParagraph - 1))
					.setTextColor(COLOR_NORMAL);
		}
		currParagraph = 0;
	}

	/**
	 * 点击（按下后在原处抬起）时取出手指下的单词
	 */
	private OnTouchListener wordTouch = new OnTouchListener() {

		private float downX, downY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				// Consuming ACTION_DOWN is needed to receive the matching ACTION_UP.
				return true;
			case MotionEvent.ACTION_UP:
				// Movement under ten density-independent pixels counts as a tap; any larger
				// movement selects nothing.
				float slop = v.getResources().getDisplayMetrics().density * 10;
				if (Math.abs(event.getX() - downX) < slop
						&& Math.abs(event.getY() - downY) < slop) {
					selectWord((TextView) v, event.getX(), event.getY());
				}
				return true;
			}
			return false;
		}
	};

	private void selectWord(TextView tv, float x, float y) {
		CharSequence text = tv.getText();
		int offset = tv.getOffsetForPosition(x, y);
		if (tpstcb == null || offset < 0 || text.length() == 0) {
			return;
		}
		// A tap past the end of the text, or just after a word's last letter, steps back one
		// character, so tapping the space after "cat" still picks "cat".
		if (offset >= text.length()
				|| (!isLetter(text.charAt(offset)) && offset > 0 && isLetter(text
						.charAt(offset - 1)))) {
			offset--;
		}
		// A non-letter under the finger, such as a comma, is sent on its own as a one-character
		// string.
		if (!isLetter(text.charAt(offset))) {
			tpstcb.selectTextEvent(String.valueOf(text.charAt(offset)));
			return;
		}
		int start = offset;
		int end = offset;
		// The word grows left and right over ASCII letters only, so "don't" yields "don" or "t",
		// and accented letters split words.
		while (start > 0 && isLetter(text.charAt(start - 1))) {
			start--;
		}
		while (end < text.length() && isLetter(text.charAt(end))) {
			end++;
		}
		tpstcb.selectTextEvent(text.subSequence(start, end).toString());
	}

	private static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
}
