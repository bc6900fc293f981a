/*
 * Lists the units of one band from the unit table, sorted by unit_id ascending, as UseUnit objects
 * with their ids, titles and an is_download flag read as an int. findData is synchronized. It
 * builds each object through fillIn while stepping the cursor, then closes the cursor and calls
 * closeDatabase(null).
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 单元（级别）数据库操作类
 * 
 */
public class UnitOp extends DatabaseService {

	/** 表名 */
	public static final String TABLE_NAME = "unit";
	/** 频道ID */
	public static final String BAND_ID = "band_id";
	/** 单元ID */
	public static final String UNIT_ID = "unit_id";
	/** 单元名 */
	public static final String TITLE = "title";
	/** 单元中文名 */
	public static final String TITLE_CN = "title_cn";
	/** 是否已经下载单元 */
	public static final String IS_DOWNLOAD = "is_download";
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public UnitOp(Context context) {
		super(context);
	}

	/**
	 * 根据BandId，查询单元信息
	 * @param bandId 波段ID
	 * @return 单元List
	 */
	public synchronized List<UseUnit> findData(int bandId) {
		Log.e("UseUnit", "UseUnit");
		List<UseUnit> units = new ArrayList<UseUnit>();
		Log.e("Cursor", "Cursor");
		// The ORDER BY makes the list follow unit_id, for example 1, 2, 3, whatever order the rows
		// were inserted in.
		Cursor cursor = importDatabase.openDatabase().rawQuery(
				"select band_id, unit_id, title, title_cn, is_download from unit where band_id="+bandId + " order by unit_id ASC ",
				new String[] {});
		Log.e("for", "for");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			units.add(fillIn(cursor));
			cursor.moveToNext();
		}
		Log.e("if", "if");
		if (cursor != null) {
			cursor.close();
		}
		Log.e("closeDatabase", "closeDatabase");
		closeDatabase(null);
		Log.e("closeDatabase", "closeDatabase");
		return units;
	}
	
	/**
	 * 填充单元信息
	 * @param cursor 数据源
	 * @return 单元信息
	 */
	private UseUnit fillIn(Cursor cursor){
		// Reads the cursor's current row by column position, in the order band_id, unit_id, title,
		// title_cn, is_download.
		UseUnit unit = new UseUnit();
		unit.bandId = cursor.getInt(0);
		unit.unitId = cursor.getInt(1);
		unit.title = cursor.getString(2);
		unit.titleCn = cursor.getString(3);
		unit.isDownload = cursor.getInt(4);
		return unit;
	}
}
