/*
 * Tracks each user's progress per band in use_band. It reads a user's rows, inserts new ones,
 * recomputes the average time and correct rate from the band's unit records, and stores a result
 * text. updateData builds a UseUnitOp from the context kept in mContext. It sets is_lock to 1 once
 * the number of started unit records reaches UNIT_NUM*2, except for band 3. All public methods are
 * synchronized on this instance and call closeDatabase(null) after their database work.
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.UseBand;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户学习波段数据库操作类
 * 
 */
public class UseBandOp extends DatabaseService {
	
	/** 上下文 */
	private Context mContext=null;
	/** 表名 */
	public static final String TABLE_NAME = "use_band";
	/** 用户ID */
	public static final String UID = "uid";
	/** 波段ID */
	public static final String BAND_ID = "band_id";
	/** 使用时间 */
	public static final String USE_TIME = "use_time";
	/** 正确率 */
	public static final String CORRECT_RATE = "correct_rate";
	/** 是否解锁 */
	public static final String IS_UNLOCK = "is_lock";
	/** 学习记录 */
	public static final String RESULT = "result";


	/** 单元数量 */
	public static final int UNIT_NUM = 9;

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public UseBandOp(Context context) {
		super(context);
		// Kept so updateData can build a UseUnitOp on the same context.
		this.mContext=context;
	}

	/**
	 * 根据UID, 查询波段信息
	 * @param uid  用户ID
	 * @return  波段List
	 */
	public synchronized List<UseBand> findData(int uid) {
		List<UseBand> useBands = new ArrayList<UseBand>();
		Cursor cursor = importDatabase.openDatabase().rawQuery(
				"SELECT uid,band_id,use_time,correct_rate,result,is_lock FROM use_band WHERE uid=?",
				new String[]{String.valueOf(uid)});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			UseBand useBand = new UseBand();
			useBand.uid = cursor.getInt(0);
			useBand.bandId = cursor.getInt(1);
			useBand.useTime = cursor.getInt(2);
			useBand.correctRate = cursor.getDouble(3);
			useBand.result = cursor.getString(4);
			// The query selects result before is_lock, so index 4 is result and index 5 is the
			// value stored in isUnlock.
			useBand.isUnlock = cursor.getInt(5);
			useBands.add(useBand);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		closeDatabase(null);
		return useBands;
	}
	
	/**
	 * 保存用户该波段的学习情况
	 * @param useBandList UseBandList
	 */
	public synchronized void saveData(List<UseBand> useBandList) {
		// Each band is checked on its own. A band already stored for this user is skipped, so
		// saveData never overwrites use_time, correct_rate, is_lock or result.
		for(UseBand useBand:useBandList){
			Cursor cursor = importDatabase.openDatabase().rawQuery(
					"select * from use_band where uid=? and band_id=?", 
					new String[]{String.valueOf(useBand.uid),String.valueOf(useBand.bandId)});
			int databaseHasNum = cursor.getCount();
			cursor.close();
			closeDatabase(null);
			if (0 == databaseHasNum) {
				importDatabase.openDatabase().execSQL(
						"insert into use_band (uid,band_id,use_time,correct_rate,is_lock,result) values(?,?,?,?,?,?)",
						new Object[] { useBand.uid, useBand.bandId, 
								useBand.useTime, useBand.correctRate,useBand.isUnlock,useBand.result});
				closeDatabase(null);
			}	
		}
	}
	
	/**
	 * 更新用户波段的使用情况（使用时间和正确率）
	 * @param uid 用户ID
	 * @param bandId 波段ID
	 */
	public synchronized void updateData(int uid, int bandId) {
		UseUnitOp useUnitOp= new UseUnitOp(mContext);
		List<UseUnit> useUnitList = useUnitOp.findData(uid, bandId); //获取该频段的所有完成情况
		
		int num=0;
		double rate =0.0;
		int time = 0;
		int isUnlock = 0;//false
		
		//跳过未开始的单元，只累计已开始单元的时间和正确率
		for (UseUnit useUnit : useUnitList) {
			// A unit is skipped only when it has zero use time and an empty publishTime; any use
			// time or a non-empty publishTime counts it as started. A null publishTime is not
			// equal to "", so such a unit is counted.
			if(useUnit.useTime == 0 && "".equals(useUnit.publishTime)){
				continue;
			}
			num++;
			rate+=useUnit.correctRate;
			time+=useUnit.useTime;
		}
		// When no unit has started num is 0, and rate and time stay 0.
		if (num != 0) {
			// Averages over started units only. Rates 0.8 and 0.6 with times 120 and 90 give rate
			// 0.7 and time 105, and the integer division drops any fraction of the time.
			rate=rate/num;
			time=time/num;
		}
		// Unlocking needs exactly UNIT_NUM*2, that is 18 started records; 17 or 19 leave isUnlock
		// at 0.
		if (num == UNIT_NUM*2) {
			isUnlock = 1; //判断是否解锁
		}
		// 更新数据库
		importDatabase.openDatabase().execSQL(
				"update use_band set use_time='" + time + "', correct_rate='" + rate + "' where band_id=" + bandId + " and uid=" + uid);
		// Band 3 is never unlocked here, and this method never resets an is_lock that is already 1
		// back to 0.
		if(bandId !=3){ //bandId为3时不解锁
			if(isUnlock==1) //判断是否解锁
				importDatabase.openDatabase().execSQL("update use_band set is_lock='1' where band_id=" + bandId + " and uid="+ uid);
		}
		closeDatabase(null);
	}
	/**
	 * 更新用户波段的学习记录
	 * @param useBand 用户的波段记录
	 */
	public synchronized void updateResult(UseBand useBand) {
		// 更新数据库
		importDatabase.openDatabase().execSQL(
				"update use_band set result=? where band_id=? and uid=?",
				new Object[] { useBand.result, useBand.bandId, useBand.uid });
		closeDatabase(null);
	}
}
