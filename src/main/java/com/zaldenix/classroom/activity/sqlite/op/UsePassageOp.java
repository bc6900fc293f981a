/*
 * Stores each user's study record per passage in the use_passage table, covering score, time
 * spent, completion and download flags, with rows matched by user id and passage id. Callers copy
 * chosen passages in with saveData, which inserts only pairs not yet stored, then record progress
 * with updateData. Read methods filter by user, textbook, unit, difficulty and passage type, and
 * the count helpers compare against PASSAGE_NUM to decide whether a group already has data. Each
 * method is synchronized, opens the database through importDatabase and calls closeDatabase(null)
 * before returning.
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.UsePassage;

import java.util.ArrayList;
import java.util.List;

/**
 * 不同的用户，在不同的时间，学习的文章（个人学习数据），从文章表中筛选后插入使用的文章表，
 * 并在此句表中生成相应的学习数据，包括练习分数、答题情况、使用时长、文件下载状态
 */
public class UsePassageOp extends DatabaseService
{
	//数据库表名
	public static final String TABLE_NAME = "use_passage";
	//字段
	public static final String UID = "uid"; //用户的账号id
	public static final String BAND_ID = "band_id";//教材id
	public static final String UNIT_ID = "unit_id";//单元id
	public static final String DIFFCULTY_ID = "diffculty_id";//难度id
	public static final String PASSAGE_TYPE = "passage_type";//类型 0 课程 1 练习 2素材 
	public static final String NUMBER = "number"; //课程是该课的第几篇文章，练习是一组里的第几篇文章，素材是该组素材的第几项素材，
	public static final String PID = "pid";//文章id
	public static final String TITLE = "title";//标题
	public static final String TITLE_CN = "title_cn";//中文标题
	public static final String AUDIO = "audio";//原声配音
	public static final String CORRECT_RATE = "correct_rate";//正确率
	public static final String USE_TIME = "use_time";//使用时长
	public static final String IS_COMPLETION = "is_completion";//完成状态
	public static final String IS_DOWNLOAD = "is_download";// 下载状态
	
	// 判定已有数据所需的最少文章数
	public static final int PASSAGE_NUM = 1;
	
	
	public UsePassageOp(Context context) {
		super(context);
	}
	
	
	// 取每个用户安装后选择班级的文章信息
	public synchronized List<UsePassage> findData(int uid,int bandId,int unitId,int diffcultyId,int passageType)
	{
		List<UsePassage> list = new ArrayList<UsePassage>();
		// The column order here fixes the cursor indices read below, so adding or reordering a
		// column means renumbering every getInt/getString call.
		String sql = "SELECT "+UID+","+BAND_ID+","+UNIT_ID+","+DIFFCULTY_ID+","+PASSAGE_TYPE
				+","+NUMBER+","+PID+","+TITLE+","+TITLE_CN+","+AUDIO+","+CORRECT_RATE+","
				+USE_TIME+","+IS_COMPLETION+","+IS_DOWNLOAD+" FROM "+TABLE_NAME
				+" WHERE "+UID+"=? and "+BAND_ID+"=? and "+UNIT_ID+"=? and "+DIFFCULTY_ID+"=? and "+PASSAGE_TYPE+"=?";
		Cursor cursor = importDatabase.openDatabase().rawQuery(sql, new String[]{
				String.valueOf(uid),String.valueOf(bandId),String.valueOf(unitId),String.valueOf(diffcultyId),String.valueOf(passageType)
		});
		// With no matching rows, moveToFirst finds nothing and isAfterLast is already true, so the
		// loop is skipped and an empty list is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			UsePassage passage = new UsePassage();
			passage.uid = cursor.getInt(0);
			passage.bandId = cursor.getInt(1);
			passage.unitId = cursor.getInt(2);
			passage.diffcultyId = cursor.getInt(3);
			passage.passageType = cursor.getInt(4);
			passage.number = cursor.getInt(5);
			passage.pid = cursor.getInt(6);
			passage.title = cursor.getString(7);
			passage.titleCn = cursor.getString(8);
			passage.audio = cursor.getString(9);
			// correct_rate is the only column read as a double; the others are ints or strings.
			passage.correctRate = cursor.getDouble(10);
			passage.useTime = cursor.getInt(11);
			passage.isCompletion = cursor.getInt(12);
			passage.isDownload = cursor.getInt(13);
			list.add(passage);
			cursor.moveToNext();
		}
		if(cursor != null)
		{
			cursor.close();
		}
		closeDatabase(null);
		return list;
	}
	
	
	/**
	 * Matches on uid and pid only, so the flag comes from the first row for that user and passage,
	 * whatever its band, unit or type.
	 */
	public synchronized int findIsCompletion(int uid,int pid)
	{
		String sql = "SELECT "+IS_COMPLETION+" FROM "+TABLE_NAME
				+" WHERE "+UID+"=? and "+PID+"=?";
		Cursor cursor = importDatabase.openDatabase().rawQuery(sql, new String[]{String.valueOf(uid),String.valueOf(pid)});
		cursor.moveToFirst();
		int flag = cursor.getInt(0);
		if(cursor != null)
		{
			cursor.close();
		}
		closeDatabase(null);
		return flag;
	}
	
	/**
	 * Counts practice rows (passage_type 1) for one user, textbook, unit and difficulty. With
	 * PASSAGE_NUM at 1, a count of 3 gives true and a count of 0 gives false.
	 */
	public synchronized boolean hasPracticeData(int uid,int bandId,int unitId,int diffcultyId)
	{
		String sql = "SELECT COUNT(*) FROM "+TABLE_NAME
				+" WHERE "+UID+"=? and "+BAND_ID+"=? and "+UNIT_ID+"=? and "+DIFFCULTY_ID+"=? and "+PASSAGE_TYPE+"=?";
		Cursor cursor = importDatabase.openDatabase().rawQuery(sql, new String[]{
				String.valueOf(uid),String.valueOf(bandId),String.valueOf(unitId),String.valueOf(diffcultyId),"1"
		});
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		if(cursor != null)
		{
			cursor.close();
		}
		closeDatabase(null);
		return result >= PASSAGE_NUM;
	}
	
	/**
	 * Same count as hasPracticeData but for course rows (passage_type 0).
	 */
	public synchronized boolean hasWarmUpData(int uid,int bandId,int unitId,int diffcultyId)
	{
		String sql = "SELECT COUNT(*) FROM "+TABLE_NAME
				+" WHERE "+UID+"=? and "+BAND_ID+"=? and "+UNIT_ID+"=? and "+DIFFCULTY_ID+"=? and "+PASSAGE_TYPE+"=?";
		Cursor cursor = importDatabase.openDatabase().rawQuery(sql, new String[]{
				String.valueOf(uid),String.valueOf(bandId),String.valueOf(unitId),String.valueOf(diffcultyId),"0"
		});
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		if(cursor != null)
		{
			cursor.close();
		}
		closeDatabase(null);
		return result >= PASSAGE_NUM;
	}
	
	
	/**
	 * Inserts each passage only if no row with the same uid and pid exists. Existing rows keep
	 * their progress and are not updated, even when band, unit or title differ. If the list holds
	 * the same pid twice, the first is inserted and the second is then found by the lookup and
	 * skipped.
	 */
	public synchronized void saveData(List<UsePassage> list)
	{
		for(UsePassage passage : list)
		{
			String sql = "select * from "+TABLE_NAME+" where "+UID+"=? and "+PID+"=?";
			
			Cursor cursor = importDatabase.openDatabase().rawQuery(sql,new String[]{
					String.valueOf(passage.uid),String.valueOf(passage.pid)
			});
			// Only the row count is used; the selected columns are never read.
			int num = cursor.getCount();
			cursor.close();
			// The database is closed after the lookup and opened again for the insert.
			closeDatabase(null);
			
			if(num == 0)
			{
				String insertSql = "insert into "+TABLE_NAME+" ("
						+UID+","+BAND_ID+","+UNIT_ID+","+DIFFCULTY_ID+","+PASSAGE_TYPE+","+NUMBER+","
						+PID+","+TITLE+","+TITLE_CN+","+AUDIO+","+CORRECT_RATE+","+USE_TIME+","+IS_COMPLETION+","+IS_DOWNLOAD
						+") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				
				// Argument order must follow the column list above, from uid through is_download.
				importDatabase.openDatabase().execSQL(insertSql,new Object[]{
						passage.uid,passage.bandId,passage.unitId,passage.diffcultyId,passage.passageType,passage.number,
						passage.pid,passage.title,passage.titleCn,passage.audio,passage.correctRate,passage.useTime,passage.isCompletion,passage.isDownload
				});
			}
		}
		closeDatabase(null);
	}
	
	// 修改  正确率、使用时间、完成状态
	public synchronized void updateData(UsePassage passage)
	{
		// Only correct_rate, use_time and is_completion change. Rows are matched by uid and pid,
		// so audio, is_download and the grouping columns stay as saved.
		String sql = "update "+TABLE_NAME+" set "+CORRECT_RATE+"=?,"+USE_TIME+"=?,"+IS_COMPLETION+"=? where "+UID+"=? and "+PID+"=?";
		importDatabase.openDatabase().execSQL(sql, new Object[]{
				passage.correctRate,passage.useTime,passage.isCompletion,passage.uid,passage.pid
		});
		closeDatabase(null);
	}
	
	/**
	 * Returns practice passages (passage_type 1) the user has completed (is_completion 1). The
	 * column list leaves out passage_type, so indices from number onward are one lower than in
	 * findData.
	 */
	public synchronized List<UsePassage> findDoneData(int uid,int bandId,int unitId,int diffcultyId)
	{
		List<UsePassage> list = new ArrayList<UsePassage>();
		String sql = "SELECT "+UID+","+BAND_ID+","+UNIT_ID+","+DIFFCULTY_ID
				+","+NUMBER+","+PID+","+TITLE+","+TITLE_CN+","+AUDIO+","+CORRECT_RATE+","
				+USE_TIME+","+IS_COMPLETION+","+IS_DOWNLOAD+" FROM "+TABLE_NAME
				+" WHERE "+UID+"=? and "+BAND_ID+"=? and "+UNIT_ID+"=? and "+DIFFCULTY_ID+"=? and "+PASSAGE_TYPE+"=? and "+IS_COMPLETION+"=?";
		Cursor cursor = importDatabase.openDatabase().rawQuery(sql, new String[]{
				String.valueOf(uid),String.valueOf(bandId),String.valueOf(unitId),String.valueOf(diffcultyId),"1","1"
		});
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			UsePassage passage = new UsePassage();
			passage.uid = cursor.getInt(0);
			passage.bandId = cursor.getInt(1);
			passage.unitId = cursor.getInt(2);
			passage.diffcultyId = cursor.getInt(3);
			passage.number = cursor.getInt(4);
			passage.pid = cursor.getInt(5);
			passage.title = cursor.getString(6);
			passage.titleCn = cursor.getString(7);
			passage.audio = cursor.getString(8);
			passage.correctRate = cursor.getDouble(9);
			passage.useTime = cursor.getInt(10);
			passage.isCompletion = cursor.getInt(11);
			passage.isDownload = cursor.getInt(12);
			list.add(passage);
			cursor.moveToNext();
		}
		if(cursor != null)
		{
			cursor.close();
		}
		closeDatabase(null);
		return list;
	}
	
	/**
	 * Counts completed practice passages across every unit and difficulty of one textbook. For
	 * example, two finished in unit 1 and one in unit 2 give 3.
	 */
	public synchronized int findDoneNumData(int uid,int bandId)
	{
		String sql = "SELECT COUNT(*) "+" FROM "+TABLE_NAME
				+" WHERE "+UID+"=? and "+BAND_ID+"=? and "+PASSAGE_TYPE+"=? and "+IS_COMPLETION+"=?";
		Cursor cursor = importDatabase.openDatabase().rawQuery(sql, new String[]{
				String.valueOf(uid),String.valueOf(bandId),"1","1"
		});
		cursor.moveToFirst();
		int num = cursor.getInt(0);
		if(cursor != null)
		{
			cursor.close();
		}
		closeDatabase(null);
		return num;
	}
	
}
