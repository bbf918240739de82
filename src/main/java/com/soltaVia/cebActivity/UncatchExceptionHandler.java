/*
 * Singleton installed as the process-wide default uncaught exception handler; it logs each crash
 * and then passes it to whichever handler was default before init, so the usual crash handling
 * still runs.
 */
package com.soltaVia.cebActivity;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常的处理：记录日志后交给原来的默认处理器（系统由此结束进程并报告崩溃）。
 */
public class UncatchExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final UncatchExceptionHandler INSTANCE = new UncatchExceptionHandler();

	/**安装之前的默认处理器*/
	private Thread.UncaughtExceptionHandler defaultHandler;

	private UncatchExceptionHandler() {
	}

	public static UncatchExceptionHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 设为默认的未捕获异常处理器，多次调用只安装一次。
	 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second init would record this instance as its own previous handler,
		// and uncaughtException would call itself endlessly.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("UncatchException", "thread " + thread.getName() + " crashed", ex);
		// If no handler was installed before, the exception is only logged here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
