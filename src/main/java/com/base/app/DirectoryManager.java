/*
 * Resolves one root folder and one subfolder per DirType inside it. buildAndClean creates them,
 * falling back to the app's private files directory when external storage can't hold the root, and
 * prunes old cache files. Because the fallback only happens inside buildAndClean, paths read
 * before it runs point at external storage.
 */
package com.base.app;

import android.os.Environment;

import java.io.File;

/**
 * 
 * @Description 文件管理：外部存储上的根文件夹（不能建立时用应用自己的 files 目录），
 * 每个 DirType 一个子文件夹（以类型命名），按 DirType.value() 取得
 */

public class DirectoryManager {

	private final IDirectoryContext dirContext;

	private File root;

	public DirectoryManager(IDirectoryContext dirContext) {
		this.dirContext = dirContext;
		root = new File(Environment.getExternalStorageDirectory(), dirContext.rootFolderName);
	}

	/**
	 * 建立各文件夹，删除缓存文件夹里一天前的文件
	 */
	public boolean buildAndClean() {
		// The root is switched only if it neither exists nor can be created; the fallback folder
		// itself is not created here.
		if (!root.isDirectory() && !root.mkdirs()) {
			root = new File(dirContext.context.getFilesDir(), dirContext.rootFolderName);
		}
		boolean built = true;
		for (DirType type : DirType.values()) {
			File dir = getDir(type.value());
			// Keeps checking every type even after a failure, and returns false if any folder is
			// missing at the end.
			built &= dir.isDirectory() || dir.mkdirs();
		}
		File[] files = getDir(DirType.cache.value()).listFiles();
		if (files != null) {
			// Files whose last modification is more than 24 hours old are deleted; subfolders in
			// the cache folder are left alone.
			long expired = System.currentTimeMillis() - TimeConstants.ONE_DAY_MS;
			for (File file : files) {
				if (file.isFile() && file.lastModified() < expired) {
					file.delete();
				}
			}
		}
		return built;
	}

	public File getDir(int dirType) {
		if (dirType == DirType.root.value()) {
			return root;
		}
		// Treats value minus one as the position in DirType.values(), so non-root values must
		// follow declaration order starting at 1; the folder is named after the constant.
		return new File(root, DirType.values()[dirType - 1].name());
	}

	public String getDirPath(int dirType) {
		return getDir(dirType).getAbsolutePath();
	}

}
