/*
 * Stores the questions drawn for each user and passage in use_question together with the user's
 * answers. saveData inserts only questions whose uid, pid and ques_id combination is not yet
 * stored. hasData reports whether a passage holds exactly QUES_NUM questions, findData reads them
 * back, and updateData writes the answers. Each method is synchronized and calls
 * closeDatabase(null) after its statements.
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.UseQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目
 */
public class UseQuestionOp extends DatabaseService
{
	//数据库表名
	public static final String TABLE_NAME = "use_question";
	//字段
	public static final String UID = "uid";//用户id
	public static final String PID = "pid";//文章id
	public static final String QUES_ID = "ques_id";//单选题题目id
	public static final String NUMBER = "number";//题号
	public static final String TYPE = "type";// 题目类型
	public static final String TAG = "tag";//题目类型1：单选；2：视频；3：图片；4：文字输入；5：多选；6：判断；7：字母排序；8：翻译
	public static final String QUESTION = "question";//题目
	public static final String AUDIO = "audio";//音频
	public static final String USER_ANSWER = "user_answer";//用户的答案
	public static final String RIGHT_ANSWER = "right_answer";//题目的正确答案
	
	/**
	 * The number of questions hasData expects per passage. The test is equality, so 7 or 9 stored
	 * rows both count as no data.
	 */
	public static final int QUES_NUM = 8;

	
	public UseQuestionOp(Context context) {
		super(context);
	}
	
	
	// 取单选题筛选后插入数据库里的数据
	public synchronized List<UseQuestion> findData(int uid, int pid)
	{
		List<UseQuestion> list = new ArrayList<UseQuestion>();
		// Column order fixes the cursor indices below. tag is read as a string.
		String sql = "SELECT "+UID+","+PID+","+QUES_ID+","+NUMBER+","+TYPE+","+TAG+","+QUESTION+","+AUDIO+","+USER_ANSWER+","+RIGHT_ANSWER
				+" FROM "+TABLE_NAME+" WHERE "+UID+"=? and "+PID+"=?";
		Cursor cursor = importDatabase.openDatabase().rawQuery(sql, new String[]{String.valueOf(uid),String.valueOf(pid)});
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			UseQuestion question = new UseQuestion();
			question.uid = cursor.getInt(0);
			question.pid = cursor.getInt(1);
			question.quesId = cursor.getInt(2);
			question.number = cursor.getInt(3);
			question.type = cursor.getInt(4);
			question.tag = cursor.getString(5);
			question.question = cursor.getString(6);
			question.audio = cursor.getString(7);
			question.userAnswer = cursor.getString(8);
			question.rightAnswer = cursor.getString(9);
			list.add(question);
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
	 * A single COUNT(*) row comes back, so getInt(0) reads the number of stored questions for this
	 * user and passage.
	 */
	public synchronized boolean hasData(int uid, int pid)
	{
		Log.e("hasData","hasData");
		String sql = "SELECT COUNT(*) FROM "+TABLE_NAME+" WHERE "+UID+"=? and "+PID+"=?";
		Cursor cursor = importDatabase.openDatabase().rawQuery(sql, new String[]{String.valueOf(uid),String.valueOf(pid)});
		cursor.moveToFirst();
		Log.e("cursor","cursor");
		int result = cursor.getInt(0);
		if(cursor != null)
		{
			cursor.close();
		}
		closeDatabase(null);
		return result == QUES_NUM;
	}
	
	
	// 保存单选题筛选后的数据
	public synchronized void saveData(List<UseQuestion> list)
	{
		for(UseQuestion question : list)
		{
			// The existence check uses all three keys, so the same question id may be stored once
			// per passage.
			String sql = "select * from "+TABLE_NAME+" where "+UID+"=? and "+PID+"=? and "+QUES_ID+"=?";
			Cursor cursor = importDatabase.openDatabase().rawQuery(sql,new String[]
					{String.valueOf(question.uid),String.valueOf(question.pid),String.valueOf(question.quesId)});
			int num = cursor.getCount();
			cursor.close();
			closeDatabase(null);
			if(num == 0)
			{
				String insertSql = "insert into "+TABLE_NAME+" ("+UID+","+PID+","
						+QUES_ID+","+NUMBER+","+TYPE+","+TAG+","+QUESTION+","+AUDIO+","+USER_ANSWER+","+RIGHT_ANSWER
						+") values(?,?,?,?,?,?,?,?,?,?)";
				
				importDatabase.openDatabase().execSQL(insertSql, new Object[]{
						question.uid,question.pid,question.quesId,
						question.number,question.type,question.tag,question.question,
						question.audio,question.userAnswer,question.rightAnswer
				});
			}
			// Runs after every question, whether or not a row was inserted.
			closeDatabase(null);
		}
	}
	

	// 单选题筛选后保存入数据库的数据，保存答案
	public synchronized void updateData(List<UseQuestion> list)
	{
		for(UseQuestion question : list)
		{
			importDatabase.openDatabase().execSQL("update "+TABLE_NAME+" set "+USER_ANSWER+"=? WHERE "+UID+"=? and "+QUES_ID+"=?",
					new Object[]{question.userAnswer,question.uid,question.quesId});
		}
		closeDatabase(null);
	}

}
