/*
 * Row holder for one sentence; startTime, endTime and timing are doubles, so fractional seconds
 * are kept.
 */
package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 文章的句子（text_detail表），时间单位为秒
 */
public class TextDetail {
	public int pid;
	public int paraId;
	public int senId;
	public double startTime;
	public double endTime;
	public double timing;
	public String sentence;
	public String sentenceCn;
}
