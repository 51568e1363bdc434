/*
 * Static helpers for whole-file UTF-8 text reads and writes, size lookup, and delete in the
 * foreground or background. Errors are printed and swallowed, so a failure shows up as an empty
 * string, a missing write or a file left in place rather than an exception.
 */
package com.dallazo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写工具，文本按UTF-8读写
 */
public class FileUtil
{
	/**
	 * 读取整个文本文件，文件不存在或读取失败时返回空字符串
	 */
	public static String readFile(String path)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			// Bytes are gathered first and decoded once at the end, so a multibyte UTF-8 character
			// split across two 1024-byte reads is not corrupted.
			byte[] buf = new byte[1024];
			int length;
			while ((length = in.read(buf)) != -1) {
				out.write(buf, 0, length);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an IOException, including a missing file, so callers cannot tell an
		// empty file from a failed read.
		return "";
	}

	/**
	 * 写入文本，append为true时追加到文件末尾，否则覆盖
	 */
	public static void writeToFile(String path, String text, boolean append)
	{
		FileOutputStream out = null;
		try {
			// With append false the file is truncated first; a missing file is created, but a
			// missing parent folder makes the write fail silently.
			out = new FileOutputStream(path, append);
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 文件字节数，文件不存在时为0
	 */
	public static long getFileSize(String path)
	{
		// Returns 0 both for a missing file and an empty one.
		return new File(path).length();
	}

	/**
	 * 删除文件；还没开始下载的章节没有路径，无可删除
	 */
	public static void deleteFile(String path)
	{
		if (path != null) {
			// The delete result is ignored, so callers are not told whether the file existed.
			new File(path).delete();
		}
	}

	/**
	 * 在后台线程删除文件
	 */
	public static void deleteFileBackground(final String path)
	{
		// Starts a fresh thread per call and does not wait, so the file may still exist when this
		// returns.
		new Thread() {
			@Override
			public void run() {
				deleteFile(path);
			}
		}.start();
	}
}
