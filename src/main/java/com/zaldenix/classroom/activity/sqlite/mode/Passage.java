/*
 * Public-field row holder for one passage row; callers fill and read the fields directly, with no
 * checks.
 */
package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 文章（passage表）
 */
public class Passage {
	public int id;
	public int bandId;
	public int unitId;
	public int number;
	public int diffcultyId;
	public int passageType;
	public String title;
	public String titleCn;
	public String audio;
}
