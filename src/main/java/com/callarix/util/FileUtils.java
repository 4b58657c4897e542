package com.callarix.util;

import java.io.File;
import java.util.Locale;

/**
 * 文件删除
 */
public class FileUtils {

	/**
	 * 删除目录及其中的一切(也可以是单个文件)
	 */
	public static void deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}

	/**
	 * 删除目录中(含子目录中)的所有文件, 目录本身都保留
	 */
	public static void deleteFileNotDir(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		if (dir.isFile()) {
			dir.delete();
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileNotDir(child);
			}
		}
	}

	/**
	 * 文件或目录(含其中一切)的大小, 按大小选单位: 如 "512B"、"1.50KB"、"12.30M"、"1.02G"
	 */
	public static String getAutoFileOrFilesSize(String path) {
		long size = getSize(new File(path));
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fM", size / (1024.0 * 1024));
		} else {
			return String.format(Locale.US, "%.2fG", size / (1024.0 * 1024 * 1024));
		}
	}

	private static long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
