/*
 * Resolves a database path against the app data directory, copies the bundled raw resource there
 * when the file is missing, and opens it read-write. Every instance shares one static connection.
 * openDatabase returns it unchanged while its path matches the requested file; otherwise it closes
 * it and opens the new file. All of this runs under a class lock, so two threads cannot open or
 * close the connection at the same time.
 */
package com.zaldenix.classroom.activity.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.frame.runtimedata.RuntimeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 导入并打开内置数据库：第一次打开时把 R.raw.classroom_online 复制到应用数据目录下。
 * 各Op共用一个打开的连接，换了数据库文件（如应用数据目录变了）才重新打开。
 */
public class ImportDatabase {

	/** 数据库目录，相对应用数据目录（使用时才按当前应用解析） */
	public static String DB_PATH = "databases";
	/** 数据库文件名 */
	public static final String DB_NAME = "classroom_online.sqlite";

	/** 共用的数据库连接 */
	private static SQLiteDatabase database;

	private Context mContext;

	/**
	 * 构造函数，只保存上下文（Activity的字段初始化时还没有可用的上下文）
	 * @param context 上下文
	 */
	public ImportDatabase(Context context) {
		mContext = context;
	}

	/**
	 * 打开默认路径下的数据库
	 */
	public SQLiteDatabase openDatabase() {
		return openDatabase(DB_PATH + "/" + DB_NAME);
	}

	/**
	 * 打开数据库，文件不存在时先从资源复制
	 * @param path 数据库路径，相对路径按应用数据目录解析
	 */
	public SQLiteDatabase openDatabase(String path) {
		// The runtime's application context is preferred; the stored context is used only when
		// that one is null.
		Context context = RuntimeManager.getApplicationContext();
		if (context == null) {
			context = mContext.getApplicationContext();
		}
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(context.getApplicationInfo().dataDir, path);
		}
		synchronized (ImportDatabase.class) {
			if (database != null && database.isOpen()
					&& database.getPath().equals(file.getPath())) {
				return database;
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
			if (!file.exists()) {
				copyDatabase(context, file);
			}
			database = SQLiteDatabase.openDatabase(file.getPath(), null,
					SQLiteDatabase.OPEN_READWRITE);
			return database;
		}
	}

	/**
	 * 把内置数据库复制到指定文件
	 */
	private void copyDatabase(Context context, File file) {
		// On first run the databases folder under the data directory may not exist yet.
		file.getParentFile().mkdirs();
		InputStream is = context.getResources().openRawResource(R.raw.classroom_online);
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
			} finally {
				os.close();
			}
		} catch (IOException e) {
			// Removing the partial copy keeps the next open from finding an existing but truncated
			// file and skipping the copy.
			file.delete();
			throw new RuntimeException("数据库复制失败: " + file, e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
