/*
 * Parses a trimmed integer and gives 0 when the text is not a valid int.
 */
package com.lanbelia.sincere.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	// 空串或非数字返回 0
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
