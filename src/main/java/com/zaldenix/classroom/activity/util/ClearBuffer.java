/*
 * Deletes a path under Constant.ENVIR recursively, removing children before their folder; failed
 * deletions are ignored.
 */
package com.zaldenix.classroom.activity.util;

import com.zaldenix.classroom.activity.setting.Constant;

import java.io.File;

/**
 * 删除Constant.ENVIR下的文件或文件夹
 */
public class ClearBuffer {

	private String path;

	/**
	 * @param path
	 *            相对Constant.ENVIR的路径
	 */
	public ClearBuffer(String path) {
		// ENVIR is read at construction, so a later initPath call does not change this path.
		this.path = Constant.ENVIR + path;
	}

	/**
	 * 删除文件或整个文件夹
	 */
	public void Delete() {
		delete(new File(path));
	}

	private void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		file.delete();
	}
}
