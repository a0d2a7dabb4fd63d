/*
 * Keeps a static name-to-service map that initInstance fills and getDirectoryPath reads. The
 * directory manager is registered under ServiceName.DIR_MANAGER, and folder paths are resolved
 * through it. Both the map and its contents are global, so the whole process shares one
 * registration.
 */
package com.base.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description 应用上下文：initInstance 登记应用的服务（ServiceName），之后按名称使用
 */

public class ACContext {

	private static final Map<String, Object> services = new HashMap<String, Object>();

	public static void initInstance(Context context) {
		// Stores whatever App.dm refers to at this moment, so App.dm must already be built; the
		// context argument is not used.
		services.put(ServiceName.DIR_MANAGER, App.dm);
	}

	/**
	 * 某类文件夹的路径，须在 initInstance 之后调用
	 */
	public static String getDirectoryPath(DirType type) {
		// The cast and call need a registered manager, so this reads as null and fails if
		// initInstance has not run.
		return ((DirectoryManager) services.get(ServiceName.DIR_MANAGER)).getDirPath(type.value());
	}

}
