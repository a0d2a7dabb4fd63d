/*
 * Crash handler that installs itself either as the process-wide default or on one thread,
 * remembering the handler it replaced. On an uncaught exception it writes the stack trace to the
 * private app file "xn-mat.error", then passes the exception to the replaced handler. On a later
 * run, loadError reads that file and deletes it, so a report is returned at most once after a
 * successful read and delete. The handler must be constructed before the crash for anything to be
 * recorded.
 */
package com.xn.util;

import android.content.Context;

import com.xn.io.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.Thread.UncaughtExceptionHandler;

public class Chl implements UncaughtExceptionHandler  {

	private static String TAG = "CHL-LOG";
	/**
	 * Only used in the log line; it stays "Default" for the process-wide form.
	 */
	private String threadName = "Default";
	private Context context;
	/**
	 * When null, nothing is chained after the file is written.
	 */
	private UncaughtExceptionHandler defaultHandler;
	
	public Chl(Context ctx) {
		context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	public Chl(Thread thread, Context ctx) {
		MLog.d(TAG, "uncaughtException init:{}, {}", thread.getId(), thread.getName());
		threadName = thread.getName();
		context = ctx;
		defaultHandler = thread.getUncaughtExceptionHandler();
		thread.setUncaughtExceptionHandler(this);
	}
	
	/**
	 * MODE_PRIVATE truncates the file, so only the latest crash is kept. The stream is set to null
	 * after a successful close, so the second try closes it only when the first failed.
	 */
	private void writeErrorFile(Thread thread, Throwable ex) {
		if (context == null) {
			return ;
		}
		
		FileOutputStream fiout = null;
		try 
		{
			fiout = context.openFileOutput("xn-mat.error", Context.MODE_PRIVATE);
			PrintStream hpt = new PrintStream(fiout);
			ex.printStackTrace(hpt);
			
			fiout.close();
			fiout = null;
		}
		catch (Throwable e)
		{
			MLog.e(TAG, "write file:{}", e.getMessage());
		}
		
		try
		{
			if (fiout != null) {
				fiout.close();
			}
		}
		catch (IOException e) 
		{
			MLog.e(TAG, "hl close:{}", e.getMessage());
		}
	}
	
	/**
	 * Makes a single read of at most 4096 chars, so a longer trace is cut off. The file is deleted
	 * only after the read succeeds; on any exception it stays and null is returned.
	 */
	public String loadError() {
		String errStr = null;
		
		if (null == context) {
			return errStr;
		}
		File errFile = context.getFileStreamPath("xn-mat.error");
		if (!errFile.exists()) {
			return errStr;
		}
		
		FileInputStream input = null;
		try 
		{
			input = context.openFileInput("xn-mat.error");
			InputStreamReader reader = new InputStreamReader(input);
			char[] chars = new char[4096];
			int count = reader.read(chars);
			if (count > 0) {
				errStr = String.copyValueOf(chars, 0, count);
			}
			
			reader.close();
			input = null;
			
			boolean ret = context.deleteFile("xn-mat.error");
			if (!ret) {
				MLog.d(TAG, "delete xn-mat.error failed");
			}
		}
		catch (Throwable e) 
		{
			MLog.e(TAG, "loadError:{}", e.getMessage());
			errStr = null;
		}
		
		try
		{
			if (input != null) {
				input.close();
			}
		}
		catch (IOException e) 
		{
			MLog.e(TAG, "loadError close:{}", e.getMessage());
		}
		
		
		return errStr;
	}

	/**
	 * The file is written before chaining because the replaced handler may end the process.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) 
	{
		MLog.e(TAG, "{} uncaughtException", threadName);
		if (throwable != null) {
			writeErrorFile(thread, throwable);
		}
		
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		}
	}

}
