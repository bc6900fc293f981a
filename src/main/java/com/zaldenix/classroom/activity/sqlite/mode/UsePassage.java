/*
 * Public-field row holder for one use_passage row, combining passage fields with the user's rate,
 * time and completion flags.
 */
package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 用户的文章学习情况（use_passage表）
 */
public class UsePassage {
	public int uid;
	public int bandId;
	public int unitId;
	public int diffcultyId;
	public int passageType;
	public int number;
	public int pid;
	public String title;
	public String titleCn;
	public String audio;
	public double correctRate;
	public int useTime;
	public int isCompletion;
	public int isDownload;
}
