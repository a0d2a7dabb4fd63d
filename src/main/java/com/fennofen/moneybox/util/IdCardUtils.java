/*
 * Validates an 18-character ID number in three steps: the character format, the embedded birth
 * date, and then the weighted check character.
 */
package com.fennofen.moneybox.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号校验（18位，GB11643校验码）
 */
public class IdCardUtils {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean isIdcard(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		// 出生日期必须是有效的、不晚于今天的日期
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Non-lenient parsing rejects impossible dates such as month 13 instead of rolling them
		// into the next year.
		format.setLenient(false);
		try {
			Date birthday = format.parse(id.substring(6, 14));
			if (birthday.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum of the first 17 digits modulo 11 picks the expected character from
		// CHECK_CODES; a remainder of 2 expects 'X', and upper-casing accepts a lowercase x.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
