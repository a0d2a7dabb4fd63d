package com.base.app;

/**
 * 
 * @Description 文件类型
 */

public enum DirType {

	/**
	 * root root文件夹
	 * 
	 */
	root,
	/**
	 * log 日志文件夹
	 * 
	 */
	log,
	/**
	 * image 图片文件夹
	 * 
	 */
	image,
	/**
	 * app app文件夹
	 * 
	 */
	app,
	/**
	 * crash 崩溃日志文件夹
	 * 
	 */
	crash,
	/**
	 * cache 缓存文件夹
	 * 
	 */
	cache;

	/**
	 * 获取当前的ordinal，用于标记不同的文件夹
	 */
	public int value() {
		// Numbering starts at 1, not 0: root is 1, image is 3, cache is 6.
		return ordinal() + 1;
	}

}
