/*
 * Public-field row holder for one use_band row; correctRate is a double.
 */
package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 用户的波段学习情况（use_band表）
 */
public class UseBand {
	public int uid;
	public int bandId;
	public int useTime;
	public double correctRate;
	public String result;
	public int isUnlock;
}
