/*
 * Public-field row holder for one publish row, with no logic of its own.
 */
package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 单元的发布时间（publish表）
 */
public class Publish {
	public int uid;
	public int bandId;
	public int unitId;
	public int diffcultyType;
	public String publishTime;
	public int limitTime;
}
