package com.base.app;

/**
 * 
 * @Description 常量
 */

public class TimeConstants {

	/** 1秒毫秒数 */
	public static final long ONE_SECOND_MS = 1000;

	/** 1天毫秒数 */
	public static final long ONE_DAY_MS = 86400000l;

}
