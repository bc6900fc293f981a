/*
 * Base for the database helpers: each instance builds its own ImportDatabase from the given
 * context, and subclasses reach the shared connection through it.
 */
package com.zaldenix.classroom.activity.sqlite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaldenix.classroom.activity.sqlite.ImportDatabase;

/**
 * 数据库操作类的基类：通过 importDatabase 取得数据库
 */
public class DatabaseService {

	protected ImportDatabase importDatabase;

	public DatabaseService(Context context) {
		importDatabase = new ImportDatabase(context);
	}

	/**
	 * 关闭数据库。各Op共用一个连接（别的Op可能正在读它的游标），传null时连接保持打开；
	 * 传入的数据库则关闭
	 * @param db 要关闭的数据库，或null
	 */
	public void closeDatabase(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}
}
