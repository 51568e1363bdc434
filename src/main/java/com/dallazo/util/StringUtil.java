/*
 * Formats a millisecond duration as a zero-padded clock string, adding an hour field only once the
 * length reaches one hour.
 */
package com.dallazo.util;

/**
 * 字符串工具
 */
public class StringUtil
{
	/**
	 * 毫秒数转为播放时间文字：不足一小时为"mm:ss"，否则为"hh:mm:ss"。例如 65000 为 "01:05"。
	 */
	public static String formatSongTime(long millisecond)
	{
		long second = millisecond / 1000;
		long hour = second / 3600;
		// For 3725000 ms: 3725 s gives hour 1, minute 125 / 60 = 2 and second 5, so the result is
		// "01:02:05".
		long minute = second % 3600 / 60;
		second = second % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}
}
