/*
 * Recursive helpers over a directory tree: one empties it and keeps the top directory, and the
 * other sums the sizes of the files beneath a path.
 */
package com.valtetro.goodstudent.primary.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/** 做题时下载的题目图片所在的目录（与 DownImageUtil 同一目录） */
	public static String SDPATH = DownImageUtil.SDPATH;

	/**
	 * 清空目录：删除其中的所有文件和子目录，目录本身保留。
	 */
	public static void deleteDir(String path) {
		if (path == null) {
			return;
		}
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Children are emptied first because File.delete fails on a directory that is not
			// empty.
			if (file.isDirectory()) {
				deleteDir(file.getPath());
			}
			file.delete();
		}
	}

	/**
	 * 目录（或文件）的总字节数，不存在时为 0。
	 */
	public static long getDirSizes(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		// For a plain file the size is its own length, so the recursion ends at files.
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles returns null on an I/O error, and such a directory then counts as 0 bytes.
		if (files != null) {
			for (File file : files) {
				size += getDirSizes(file);
			}
		}
		return size;
	}
}
