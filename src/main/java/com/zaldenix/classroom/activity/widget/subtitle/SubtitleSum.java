/*
 * Holds one passage's subtitles; getParagraph scans them in order and stops at the first start
 * time after the given position.
 */
package com.zaldenix.classroom.activity.widget.subtitle;

import java.util.List;

/**
 * 一篇文章的字幕：文章信息和按开始时间排列的句子
 */
public class SubtitleSum {

	public int pid;
	public String articleTitle;
	public String mp3Url;
	public List<Subtitle> subtitles;

	/**
	 * 某一时间正在播放的句子
	 * 
	 * @param seconds
	 *            播放位置（秒）
	 * @return 句子序号（从1开始），第一句开始前或没有句子时为0
	 */
	public int getParagraph(double seconds) {
		int paragraph = 0;
		if (subtitles != null) {
			for (int i = 0; i < subtitles.size(); i++) {
				// With start times 0, 4.5 and 9, a position of 6 seconds returns 2; the early
				// break relies on the list being sorted.
				if (subtitles.get(i).pointInTime <= seconds) {
					paragraph = i + 1;
				} else {
					break;
				}
			}
		}
		return paragraph;
	}
}
