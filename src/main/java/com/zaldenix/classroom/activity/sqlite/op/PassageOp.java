/*
 * Loads the passages for one band, unit and difficulty from the passage table and returns a random
 * subset for a test. passage_type 0 rows feed warm-up selection and type 1 rows feed practice
 * selection. Each find method reads all matching rows into Passage objects, closes the cursor and
 * calls closeDatabase(null), then passes the full list to its select method. Each select method
 * picks up to six distinct indexes at random, so the result holds min(6, rows) passages. They come
 * in HashSet iteration order rather than table order, and an empty query gives an empty list.
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.Passage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 
 * 文章数据库操作类
 * 
 */
public class PassageOp extends DatabaseService {

	/**
	 * Upper bounds on how many passages each selection returns; fewer come back when fewer rows
	 * match.
	 */
	public static final int WARM_UP_NUM = 6;
	public static final int PRACTICE_NUM = 6;

	/** 表名 */
	public static final String TABLE_NAME = "passage";
	/** 行号 */
	public static final String ID = "id";
	/** 频道ID */
	public static final String BAND_ID = "band_id";
	/** 级别ID */
	public static final String UNIT_ID = "unit_id";
	/** 文章号 */
	public static final String NUMBER = "number";
	/** 难度等级 */
	public static final String DIFFCULTY_ID = "diffculty_id";
	/** 文章类型 0是Warm Up类型  1是练习类型 */
	public static final String PASSAGE_TYPE = "passage_type";
	/** 文章标题 */
	public static final String TITLE = "title";
	/** 中文标题 */
	public static final String TITLE_CN = "title_cn";
	/** 音频 */
	public static final String AUDIO = "audio";

	/**
	 * 
	 * 构造方法
	 * 
	 * 
	 * 
	 * @param context
	 * 
	 */
	public PassageOp(Context context) {
		super(context);
	}

	/**
	 * 
	 * 通过bandId，unitId,level 查询缓存文章数据
	 * 
	 * 
	 * 
	 * @param bandId
	 * 
	 *            频道号
	 * 
	 * @param unitId
	 * 
	 *            级别号
	 * @param level
	 * 			  难度等级
	 * 
	 * @return List<Passage>
	 * 
	 */
	public synchronized List<Passage> findWarmUpData(int bandId, int unitId,int level) {

		List<Passage> passages = new ArrayList<Passage>();
		// The bound literal "0" limits the query to warm-up passages.
		Cursor cursor = importDatabase
				.openDatabase()
				.rawQuery(
						"SELECT id,band_id,unit_id,number,diffculty_id,passage_type,title, title_cn, audio" +
						" FROM passage WHERE band_id=? and unit_id=? and diffculty_id=? and passage_type=?",
						new String[] { String.valueOf(bandId),
								String.valueOf(unitId),
								String.valueOf(level),
								"0" });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Passage passage = new Passage();
			// Columns are read by index, so these indexes must follow the order of the select
			// list.
			passage.id = cursor.getInt(0);
			passage.bandId = cursor.getInt(1);
			passage.unitId = cursor.getInt(2);
			passage.number = cursor.getInt(3);
			passage.diffcultyId = cursor.getInt(4);
			passage.passageType = cursor.getInt(5);
			passage.title = cursor.getString(6);
			passage.titleCn = cursor.getString(7);
			passage.audio = cursor.getString(8);
			passages.add(passage);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		// 关闭connection
		closeDatabase(null);
		// The random pick runs on the in-memory list after the cursor is closed.
		return selectWarmUpPassage(passages);
	}
	
	
	
	/**
	 * 通过bandId，unitId,level 查询缓存文章数据
	 * @param bandId
	 * 			频道号
	 * @param unitId
	 * 			级别号
	 * @param level
	 * 			难度等级
	 * @return List<Passage>
	 */
	public synchronized List<Passage> findPracticeData(int bandId, int unitId,int level) {

		List<Passage> passages = new ArrayList<Passage>();
		// Same query as findWarmUpData, except that passage_type is bound to "1" for practice
		// passages.
		Cursor cursor =importDatabase.openDatabase().rawQuery(
						"SELECT id,band_id,unit_id,number,diffculty_id,passage_type,title, title_cn, audio " +
						"FROM passage WHERE band_id=? and unit_id=? and diffculty_id=? and passage_type=?",
						new String[] { String.valueOf(bandId),
								String.valueOf(unitId),
								String.valueOf(level),
								"1" });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Passage passage = new Passage();
			passage.id = cursor.getInt(0);
			passage.bandId = cursor.getInt(1);
			passage.unitId = cursor.getInt(2);
			passage.number = cursor.getInt(3);
			passage.diffcultyId = cursor.getInt(4);
			passage.passageType = cursor.getInt(5);
			passage.title = cursor.getString(6);
			passage.titleCn = cursor.getString(7);
			passage.audio = cursor.getString(8);
			passages.add(passage);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		// 关闭connection
		closeDatabase(null);
		return selectPracticePassage(passages);
	}
	
	/** 选择测试的练习文章
	 * @param passageAll
	 * @return
	 */
	public  List<Passage>  selectPracticePassage(List<Passage> passageAll){

		List<Passage> selectPassages = new ArrayList<Passage>();
		// A set of indexes keeps the picks distinct: a repeated random index adds nothing and the
		// loop draws again.
		Set<Integer> points = new HashSet<Integer>();
		int isize=passageAll.size();
		Random rand =  new Random();
		// The second bound ends the loop once every index is taken when there are fewer rows than
		// PRACTICE_NUM. With 4 rows it stops after 0, 1, 2 and 3 are all drawn. With 0 rows both
		// bounds already hold, so nextInt is never called.
		while(points.size()<PRACTICE_NUM&&points.size()<isize){
			points.add(rand.nextInt(isize)%passageAll.size());
		}
		// The order of the result follows HashSet iteration, not the order of the draws.
		for (Integer i:points) {
			selectPassages.add(passageAll.get(i));
		}
		return selectPassages;
	}
	/** 选择测试的warmup文章
	 * @param passageAll
	 * @return
	 */
	public  List<Passage>  selectWarmUpPassage(List<Passage> passageAll){
		List<Passage> selectPassages = new ArrayList<Passage>();
		Set<Integer> points = new HashSet<Integer>();
		int isize=passageAll.size();
		Random rand =  new Random();
		// Same distinct-index draw as selectPracticePassage, capped at WARM_UP_NUM. With 10 rows
		// it stops when 6 different indexes are in the set.
		while(points.size()<WARM_UP_NUM&&points.size()<isize){
			points.add(rand.nextInt(isize)%passageAll.size());
		}
		for (Integer i:points) {
			selectPassages.add(passageAll.get(i));
		}
		return selectPassages;
	}
}
