/*
 * Row holder that keeps a question, the user's answer and the right answer side by side.
 */
package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 用户的题目及答案（use_question表）
 */
public class UseQuestion {
	public int uid;
	public int pid;
	public int quesId;
	public int number;
	public int type;
	public String tag;
	public String question;
	public String audio;
	public String userAnswer;
	public String rightAnswer;
}
