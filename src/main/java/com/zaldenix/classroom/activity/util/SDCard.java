/*
 * Reports whether external storage is mounted with read-write access, by comparing the state
 * string with MEDIA_MOUNTED.
 */
package com.zaldenix.classroom.activity.util;

import android.os.Environment;

/**
 * SD卡（外部存储）状态
 */
public class SDCard {

	/**
	 * 外部存储是否已挂载
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
