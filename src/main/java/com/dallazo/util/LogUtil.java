/*
 * All four logging methods have empty bodies, so every call to them writes nothing anywhere.
 */
package com.dallazo.util;

public class LogUtil
{
	public final static String TAG = "ListenApp";
	public static void writeLog(String log) {
	}
	public static void writeLog(String tableName,String log){
	}
	public static void writeLogToFile(String log){
	}
	public static void writeLogToFile(String tableName,String log){
	}
	
}
