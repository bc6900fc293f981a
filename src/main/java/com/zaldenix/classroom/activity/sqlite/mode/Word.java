/*
 * Row holder for one word of a passage; isCollect is a flag set by callers.
 */
package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 文章的单词（word表）
 */
public class Word {
	public int pid;
	public int number;
	public String word;
	public String audio;
	public String pron;
	public String def;
	/** 是否已加入单词本 */
	public boolean isCollect;
}
