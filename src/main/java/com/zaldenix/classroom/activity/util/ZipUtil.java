/*
 * Extracts every entry of a zip into a folder, creating directories as needed and streaming each
 * file through one shared 8 KB buffer.
 */
package com.zaldenix.classroom.activity.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压zip文件
 */
public class ZipUtil {

	/**
	 * 解压zip文件到指定文件夹
	 * 
	 * @param zipFile
	 *            zip文件
	 * @param folderPath
	 *            解压目标文件夹
	 */
	public static void upZipFile(File zipFile, String folderPath)
			throws IOException {
		File folder = new File(folderPath);
		folder.mkdirs();
		ZipFile zf = new ZipFile(zipFile);
		try {
			byte[] buffer = new byte[8192];
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				// Entry names are joined to the folder as they stand, so a nested name such as
				// a/b.mp3 lands in a subfolder.
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created here for files whose directory entry comes later in
				// the archive or is absent.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			// Closing in finally releases the archive even when an entry fails, and the
			// IOException still reaches the caller.
			zf.close();
		}
	}
}
