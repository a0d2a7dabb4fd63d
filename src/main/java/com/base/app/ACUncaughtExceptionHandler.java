/*
 * Installs itself as the process-wide uncaught-exception handler and writes one crash log per
 * crash, holding the time, app version, device, thread name and stack trace. It then hands the
 * same exception to the handler that was installed before it.
 */
package com.base.app;

import android.content.Context;
import android.os.Build;

import com.base.util.AndroidUtil;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * @Description 崩溃日志：未捕获的异常写入崩溃文件夹（设备信息和堆栈），再交给原来的处理者
 */

public class ACUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;

	private final String crashDirPath;

	private Thread.UncaughtExceptionHandler defaultHandler;

	public ACUncaughtExceptionHandler(Context context, String crashDirPath) {
		this.context = context;
		this.crashDirPath = crashDirPath;
	}

	public void registerForExceptionHandler() {
		// The previous handler must be captured before replacing it; calling this twice would
		// capture this handler itself as the previous one.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Second resolution, so two crashes in the same second produce the same name and the later
		// one overwrites the file.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
		try {
			PrintWriter writer = new PrintWriter(new File(crashDirPath, "crash-" + time + ".log"), "UTF-8");
			writer.println("time: " + time);
			writer.println("app: " + AndroidUtil.getVersionName(context));
			writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passing the exception on lets the previous handler, usually the platform's, end the
		// process as before.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
