/*
 * Prints a message to standard output only while the static isDebug flag is true.
 */
package com.alnora.zhijiao.android.config;

public class LogUtils {
	public static boolean isDebug = false;

	public static void i(String log) {
		if (isDebug) {
			System.out.println(log);
		}
	}

}
