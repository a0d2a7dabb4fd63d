/*
 * Carries the application context and root folder name that DirectoryManager reads through these
 * package-private fields.
 */
package com.base.app;

import android.content.Context;

/**
 * 
 * @Description 文件管理的上下文：应用上下文和根文件夹名
 */

public class IDirectoryContext {

	final Context context;

	final String rootFolderName;

	public IDirectoryContext(Context context, String rootFolderName) {
		this.context = context;
		this.rootFolderName = rootFolderName;
	}

}
