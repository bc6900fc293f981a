/*
 * Returns the sentence rows of one passage from text_detail. Each row carries its paragraph and
 * sentence numbers, start, end and duration values as doubles, and the English and Chinese text.
 * The query has no ORDER BY, so rows come back in whatever order it yields. An unknown pid gives
 * an empty list, and the method calls closeDatabase(null) after closing the cursor.
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.TextDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章详细数据库操作类

 */
public class TextDetailOp extends DatabaseService {
	
	/** 表名 */
	public static final String TABLE_NAME = "text_detail";
	/** 文章ID */
	public static final String PID = "pid";
	/** 段落ID */
	public static final String PARA_ID = "para_id";
	/** 段内序号 */
	public static final String SEN_ID = "sen_id";
	/** 开始时间 */
	public static final String START_TIME = "start_time";
	/** 结束时间 */
	public static final String END_TIME = "end_time";
	/** 时长 */
	public static final String TIMING = "timing";
	/** 句子 */
	public static final String SENTENCE = "sentence";
	/** 句子中文 */
	public static final String SENTENCE_CN = "sentence_cn";

	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public TextDetailOp(Context context) {
			super(context);
		}
	
	/**
	 * 根据文章ID 查询 文章正文
	 * 
	 */
	public synchronized List<TextDetail> findData(int pid) {
		List<TextDetail> textDetails = new ArrayList<TextDetail>();
		

		Cursor cursor =  importDatabase.openDatabase().rawQuery(
				"SELECT pid,para_id,sen_id,start_time,end_time, timing, sentence, sentence_cn " +
				"FROM text_detail WHERE pid=?",
				new String[] {String.valueOf(pid)});
		// moveToFirst on an empty result leaves isAfterLast true, so the loop is skipped.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			TextDetail text = new TextDetail();
			text.pid = cursor.getInt(0);
			text.paraId = cursor.getInt(1);
			text.senId = cursor.getInt(2);
			// The timing columns are read with getDouble, so fractional seconds are kept.
			text.startTime = cursor.getDouble(3);
			text.endTime = cursor.getDouble(4);
			text.timing = cursor.getDouble(5);
			text.sentence = cursor.getString(6);
			text.sentenceCn = cursor.getString(7);
			textDetails.add(text);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		// 关闭connection
		closeDatabase(null);
		return textDetails;
	}
}
