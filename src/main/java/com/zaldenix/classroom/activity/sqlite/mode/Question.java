/*
 * Public-field row holder for one question row, with no logic of its own.
 */
package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 题目（question表）
 */
public class Question {
	public int id;
	public int pid;
	public int type;
	public String tag;
	public String question;
	public String answer;
	public String audio;
}
