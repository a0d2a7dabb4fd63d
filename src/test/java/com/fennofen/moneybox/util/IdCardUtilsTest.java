package com.fennofen.moneybox.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardUtilsTest {

	/** 18 digits with the GB11643 check digit and a real birth date. */
	@Test
	public void checksDigitAndBirthDate() {
		assertTrue(IdCardUtils.isIdcard("110101198001010010"));
		assertTrue(IdCardUtils.isIdcard("11010519491231002X"));
		assertTrue(IdCardUtils.isIdcard("11010519491231002x"));
		assertFalse(IdCardUtils.isIdcard("110101198001010011")); // wrong check digit
		assertFalse(IdCardUtils.isIdcard("11010119800230001X")); // 30 February
		assertFalse(IdCardUtils.isIdcard("11010119800101001"));
		assertFalse(IdCardUtils.isIdcard(null));
	}
}
