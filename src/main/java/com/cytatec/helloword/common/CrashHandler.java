/*
 * Keeps one CrashHandler for the process and installs it as the default uncaught exception handler
 * in init. On a crash it logs the thread name and stack trace, then writes them to a file in the
 * app's files directory. Afterwards it passes the exception to the handler it replaced, so the
 * usual crash handling still runs. init must run before any crash, because saveCrashInfo needs the
 * context.
 */
package com.cytatec.helloword.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常处理：记录崩溃信息，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	public static final String CRASH_DIR = "crash";

	/**
	 * Created eagerly when the class loads, so getInstance always returns the same object.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A later application in the same process finds this handler already set: keep the one
		// it replaced, or a crash would be handed to itself without end.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 崩溃信息写入 files/crash/crash-时间.log
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("Thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.close();
		Log.e(TAG, sw.toString());

		// The milliseconds in the name keep two crashes in the same second from sharing a file.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
		File dir = new File(mContext.getFilesDir(), CRASH_DIR);
		// The result of mkdirs is ignored, and an existing directory is fine.
		dir.mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
			// A write failure is only printed, and the exception still goes on to the earlier
			// handler.
			fos.write(sw.toString().getBytes("utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
