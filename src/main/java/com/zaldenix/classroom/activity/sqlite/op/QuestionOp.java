/*
 * Builds the question set for one test passage. All question rows with the given pid are read and
 * split by type into blank questions (type 1) and judgement questions (any other type), and each
 * group is cut down to a random subset. The result holds up to five blank questions followed by up
 * to three judgement questions. Within each group the order follows HashSet iteration over the
 * chosen indexes. findData is synchronized and calls closeDatabase(null) before returning; the
 * select methods work only on lists in memory.
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.Question;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 
 * 问题数据库操作类
 * 
 * 
 */
public class QuestionOp extends DatabaseService {

	/** 每次测试固定的填空数量 */
	public static final int BLANK_NUM = 5;
	/** 每次测试固定的判断数量*/
	public static final int JUDGE_NUM = 3;

	/** 表名 */
	public static final String TABLE_NAME = "question";
	/** 行号 */
	public static final String ID = "id";
	/** 文章号ID */
	public static final String PID = "pid";
	/** 问题类型 1是填空 其余是判断 */
	public static final String TYPE = "type";
	/** 判断标签 */
	public static final String TAG = "tag";
	/** 问题 */
	public static final String QUESTION = "question";
	/** 答案 */
	public static final String ANSWER = "answer";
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
	public QuestionOp(Context context) {
		super(context);
	}

	/**
	 * 根据文章号ID 查询测试文章的问题
	 * 
	 */
	public synchronized List<Question> findData(int passageId) {

		Log.e("findData", "findData");
		Cursor cursor = importDatabase
				.openDatabase()
				.rawQuery(
						"select " +
						"id,pid,type,tag,question,answer,audio from question where pid=?",
						new String[] { String.valueOf(passageId)});
		List<Question> quesList=  new ArrayList<Question>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Question ques = new Question();
			ques.id=cursor.getInt(0);
			ques.pid=cursor.getInt(1);
			ques.type=cursor.getInt(2);
			ques.tag=cursor.getString(3);
			ques.question=cursor.getString(4);
			ques.answer=cursor.getString(5);
			ques.audio=cursor.getString(6);
			quesList.add(ques);
			cursor.moveToNext();
		}
		
		List<Question> blank =new ArrayList<Question>(); //填空
		List<Question> judge =new ArrayList<Question>(); //判断
		for(Question ques:quesList){
			// Only type 1 counts as a blank; 0, 2 or any other value goes to judge.
			if(ques.type==1){
				blank.add(ques);
			}else {
				judge.add(ques);
			}
		}
		// selectBlank returns a new list, so from here blank holds only the chosen blank
		// questions, and the judgement questions are appended to it.
		blank =selectBlank(blank);
		judge=selectJudge(judge);
		// Appending keeps the blanks first. With 7 blanks and 2 judgements stored, the result is 5
		// blanks followed by both judgements, 7 items in all.
		blank.addAll(judge);
		
		if (cursor != null) {
			cursor.close();
		}
		// 关闭connection
		closeDatabase(null);
		return blank;
	}
	
	
	/**筛选固定数量的填空问题
	 * @param blank 所有填空
	 * @return 筛选出的填空
	 */
	public List<Question> selectBlank(List<Question> blank){
		List<Question> blankSelect = new ArrayList<Question>();
		//筛选数字
		Set<Integer> points = new HashSet<Integer>();
		Random rand =  new Random();
		int isize=blank.size();
		// Draws distinct indexes until BLANK_NUM are held or every index is used. An empty input
		// skips the loop and returns an empty list.
		while(points.size()<BLANK_NUM&&points.size()<isize){
			points.add(rand.nextInt(isize)%blank.size());
		}
		for (Integer i:points) {
			blankSelect.add(blank.get(i));
		}
		return  blankSelect;
	}
	/**筛选固定数量的判断问题
	 * @param judge 所有判断
	 * @return 筛选出的判断
	 */
	public List<Question> selectJudge(List<Question> judge){
		List<Question> judgeSelect = new ArrayList<Question>();
		//筛选数字
		Set<Integer> points = new HashSet<Integer>();
		Random rand =  new Random();
		int isize=judge.size();
		// Same draw capped at JUDGE_NUM. With 3 or more judgement questions, exactly three
		// distinct ones are returned.
		while(points.size()<JUDGE_NUM&&points.size()<isize){
			points.add(rand.nextInt(isize)%judge.size());
		}
		for (Integer i:points) {
			judgeSelect.add(judge.get(i));
		}
		return  judgeSelect;
	}
}
