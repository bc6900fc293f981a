/*
 * Keeps a per-user list of saved words in the new_word table: it checks whether a word is stored
 * for a user, inserts a word once, lists a user's words and deletes one. Every public method is
 * synchronized, opens the connection through importDatabase and calls closeDatabase(null) before
 * returning, so calls on one instance run one after another. In practice the pair of uid and word
 * identifies a row, because saveData looks for that pair before inserting. Saving the same word
 * again leaves the first row unchanged.
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.NewWord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 新单词数据库操作类
 * 
 */
public class NewWordOp extends DatabaseService {

	/** 表名 */
	public static final String TABLE_NAME = "new_word";
	/** 用户ID */
	public static final String UID = "uid";
	/** 单词 */
	public static final String WORD = "word";
	/** 音标 */
	public static final String PRON = "pron";
	/** 单词解释 */
	public static final String DEF = "def";
	/** 音频 */
	public static final String AUDIO = "audio";
	/** 次数 */
	public static final String VIEW_COUNT = "view_count";
	/** 创建日期 */
	public static final String CREATE_DATE = "create_date";

	/**
	 * 
	 * 构造方法
	 * 
	 * 
	 * 
	 * @param context
	 * 
	 */
	public NewWordOp(Context context) {

		super(context);
	}

	/**
	 * 
	 * 判断是否存在
	 * 
	 * 
	 * 
	 * @param uid
	 *            用户ID
	 * 
	 * @param word
	 *            单词
	 * 
	 * @return 是否存在
	 * 
	 */
	public synchronized boolean isExistData(int uid, String word) {

		boolean flag = false;

		// The cursor only serves for its row count.
		Cursor cursor = importDatabase
				.openDatabase()
				.rawQuery(
						"select * from new_word where word=? and uid=?",
						new String[] {
								word,
								String.valueOf(uid)});
		int databaseHasNum = cursor.getCount();
		cursor.close();
		// 关闭connection
		closeDatabase(null);
		// Any count above zero means the word is present, whether one row matches or several do.
		if (databaseHasNum != 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 
	 * 保存生词信息
	 * 
	 * 
	 * 
	 * @param newWord
	 *            生词Model
	 * 
	 */
	public synchronized void saveData(NewWord newWord) {


		// create_date is stored as local time text in year-month-day hour:minute:second order,
		// formatted with the default time zone. It is only written when the row turns out to be
		// new.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createDate = sdf.format(new Date());
		
		Cursor cursor = importDatabase
				.openDatabase()
				.rawQuery(
						"select * from new_word where word=? and uid=?",
						new String[] {
								newWord.word,
								String.valueOf(newWord.uid)});
		int databaseHasNum = cursor.getCount();
		cursor.close();

		// The row is inserted only when no row matches both word and uid. An existing row keeps
		// its original create_date, view_count and other columns.
		if (0 == databaseHasNum) {
			importDatabase
					.openDatabase()
					.execSQL(
							"insert into new_word (uid,word,pron,def,audio,view_count,create_date) values(?,?,?,?,?,?,?)",
							new Object[] {
									newWord.uid,
									newWord.word,
									newWord.pron,
									newWord.def,
									newWord.audio,
									newWord.viewCount,
									createDate});
		}

		// 关闭connection
		closeDatabase(null);

	}

	/**
	 * 
	 * 查询生词
	 * 
	 * 
	 * 
	 * @param uid
	 *            用户ID
	 * 
	 * @return 生词信息List
	 * 
	 */
	public synchronized List<NewWord> findData(int uid) {
		List<NewWord> newWords = new ArrayList<NewWord>();
		Cursor cursor = importDatabase
				.openDatabase()
				.rawQuery(
						"select uid, word, pron, def, audio from new_word where uid=" + uid,
						new String[] {});
		// On an empty result moveToFirst leaves the cursor past the end, so the loop never runs
		// and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// fillIn reads columns by position, so it relies on the select order uid, word, pron,
			// def, audio. view_count and create_date are not selected, so they are never filled
			// here.
			newWords.add(fillIn(cursor));
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		// 关闭connection
		closeDatabase(null);
		return newWords;
	}
	
	
	/**
	 * 
	 * 删除单词
	 * 
	 * 
	 * 
	 * @param uid
	 *            用户ID
	 * @param word
	 * 			单词

	 * 
	 */
	public synchronized void deleteData(int uid, String word) {
		// Removes every row with this uid and word. When none match, nothing changes.
		importDatabase
		.openDatabase()
		.execSQL(
				"DELETE FROM new_word WHERE uid=? and word=?",
				new String[] {
						String.valueOf(uid),
						word});
		// 关闭connection
		closeDatabase(null);
	}

	/**
	 * 
	 * 填充生词列表
	 * 
	 * 
	 * 
	 * @param cursor
	 *            数据游标
	 * 
	 * @return NewWord
	 * 
	 */
	private NewWord fillIn(Cursor cursor) {
		
		// Reads only the cursor's current row; moving the cursor is left to the caller.
		NewWord newWord = new NewWord();
		newWord.uid = cursor.getInt(0);
		newWord.word = cursor.getString(1);
		newWord.pron = cursor.getString(2);
		newWord.def = cursor.getString(3);
		newWord.audio = cursor.getString(4);
		return newWord;
	}

}
