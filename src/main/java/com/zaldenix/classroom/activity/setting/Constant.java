/*
 * Sets the app's external-storage paths when the class loads and again on each initPath call.
 * ENVIR ends with a slash and both audio paths are built from it, so all three stay consistent
 * only when they are reset together.
 */
package com.zaldenix.classroom.activity.setting;

import android.os.Environment;

/**
 * 常量：外部存储上的文件路径和学习规则
 */
public class Constant {

	/** 外部存储上的应用目录，以"/"结尾 */
	public static String ENVIR;
	/** 单元音频目录，每个单元解压在其下的 unit{band}_{diffculty}_{unit} 文件夹 */
	public static String VIDEO_ADDR;
	/** 原文音频缓存目录，以"/"结尾 */
	public static String TEMP_TEXT_PATH;
	/** 完成一个单元需要的练习文章数 */
	public static final int BASE_PASSAGE_NUM = 3;

	static {
		initPath();
	}

	/**
	 * 按当前的外部存储目录设置以上路径；外部存储目录改变（如测试中每次新建应用）后需再调用
	 */
	public static void initPath() {
		ENVIR = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/classroom/";
		VIDEO_ADDR = ENVIR + "audio/unit";
		TEMP_TEXT_PATH = ENVIR + "audio/text/";
	}
}
