package com.base.app;

/**
 * 
 * @Description 服务名称
 */

public class ServiceName {

	/** 文件管理 */
	public static final String DIR_MANAGER = "dir";

}
