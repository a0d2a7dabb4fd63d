// Stand-in for the gesture-lock library's com.way.util.StringUtil (only isEmpty is used).
package com.way.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
