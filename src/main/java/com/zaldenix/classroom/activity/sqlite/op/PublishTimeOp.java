/*
 * Reads and stores publish records, each tying a user to a band, unit and difficulty with a
 * publish time text and an integer limit time. findData returns every row for one band, unit and
 * difficulty across all users. saveData walks a list and inserts a record only when no row has the
 * same uid, band_id, unit_id and diffculty_type, so existing rows are never updated here. Both
 * methods are synchronized and call closeDatabase(null) after their database work.
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.Publish;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布时间数据库操作类
 * 
 */
public class PublishTimeOp extends DatabaseService {
	
	/** 表名 */
	public static final String TABLE_NAME = "publish";
	/** 用户ID */
	public static final String UID = "uid";
	/** 频道ID */
	public static final String BAND_ID = "band_id";
	/** 单元ID */
	public static final String UNIT_ID = "unit_id";
	/** 难度 */
	public static final String DIFFCULTY_TYPE = "diffculty_type";
	/** 发布时间 */
	public static final String PUBLISH_TIME = "publish_time";
	/** 限制时间 */
	public static final String LIMIT_TIME = "limit_time";
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public PublishTimeOp(Context context) {
		super(context);
	}

	/**
	 * 根据波段ID，单元ID，难度类型查询 发布信息
	 * @param bandId 波段ID
	 * @param unitId 单元ID
	 * @param diffculty 难度类型
	 * @return 发布信息List
	 */
	public synchronized List<Publish> findData(int bandId, int unitId, int diffculty) {
		
		List<Publish> publishs = new ArrayList<Publish>();
		Cursor cursor = importDatabase.openDatabase().rawQuery(
				"SELECT uid,band_id,unit_id,diffculty_type,publish_time,limit_time FROM publish WHERE band_id=? and unit_id=? and diffculty_type=?",
				new String[]{String.valueOf(bandId),String.valueOf(unitId),String.valueOf(diffculty)});
		// An empty result leaves the cursor past the end, so the loop is skipped and the list
		// comes back empty.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Publish publish = new Publish();
			publish.uid = cursor.getInt(0);
			publish.bandId = cursor.getInt(1);
			publish.unitId = cursor.getInt(2);
			publish.diffcultyType = cursor.getInt(3);
			publish.publishTime = cursor.getString(4);
			// publish_time is kept as text while limit_time is read as an integer.
			publish.limitTime = cursor.getInt(5);
			publishs.add(publish);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		closeDatabase(null);
		return publishs;
	}
	
	/**
	 * 保存发布时间
	 * @param publishs 数据
	 */
	public synchronized void saveData(List<Publish> publishs) {
		// A null or empty list returns before any query runs.
		if(publishs == null || publishs.size() ==0){
			return ;
		}
		for (int i = 0; i < publishs.size(); i++) {
			Publish tempPublish = publishs.get(i);
			Cursor cursor = importDatabase.openDatabase().rawQuery(
					"select * from publish where uid=? and band_id=? and unit_id=? and diffculty_type=?", 
					new String[]{String.valueOf(tempPublish.uid),String.valueOf(tempPublish.bandId),
							String.valueOf(tempPublish.unitId),String.valueOf(tempPublish.diffcultyType)});
			// A nonzero count means this user already has a record for that band, unit and
			// difficulty.
			int databaseHasNum = cursor.getCount();
			closeDatabase(null);
			// Only new key combinations are inserted. A record whose key already exists is
			// skipped, even when its times differ from the stored ones.
			if (0 == databaseHasNum) {
				importDatabase.openDatabase().execSQL(
						"insert into publish (uid,band_id,unit_id,diffculty_type,publish_time,limit_time) values(?,?,?,?,?,?)",
						new Object[] { tempPublish.uid, tempPublish.bandId,
								tempPublish.unitId, tempPublish.diffcultyType,
								tempPublish.publishTime, tempPublish.limitTime });
				closeDatabase(null);
			}			
			cursor.close();
		}
	}
}
