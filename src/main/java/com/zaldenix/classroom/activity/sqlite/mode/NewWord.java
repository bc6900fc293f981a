/*
 * Row holder for new_word; WordDialog fills word, pron, def and audio, and sets uid to the user
 * id.
 */
package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 单词本中的单词（new_word表）
 */
public class NewWord {
	public int uid;
	public String word;
	public String pron;
	public String def;
	public String audio;
	public int viewCount;
}
