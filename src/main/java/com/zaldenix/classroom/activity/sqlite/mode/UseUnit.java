/*
 * Public-field row holder for one use_unit row; isDelete is its only boolean, while isNew,
 * isDownload and completion are ints.
 */
package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 用户的单元学习情况（use_unit表，单元列表也用它）
 */
public class UseUnit {
	public int uid;
	public int bandId;
	public int unitId;
	public int diffcultyId;
	public String title;
	public String titleCn;
	public double correctRate;
	public int useTime;
	public int completion;
	public int status;
	public String publishTime;
	public int isNew;
	public int isDownload;
	public boolean isDelete;
}
