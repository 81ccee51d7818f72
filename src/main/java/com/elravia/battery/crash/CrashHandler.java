package com.elravia.battery.crash;

import android.os.Environment;
import android.os.Process;
import android.os.SystemProperties;
import android.util.Log;

import com.common.util.DateUtils;
import com.common.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * File name:CrashHandler.java Description: captures uncaught exceptions at
 * application level, writes device information and the stack trace into a log
 * file which is located at this path:
 * {external storage}/one_battery/onelg/errbattery.lg, then kills the process.
 * 
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** CrashHandler unique instance. */
	private static CrashHandler instance;
	/** CrashHandler log directory in external storage. */
	private String logDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ File.separator + "one_battery" + File.separator + "onelg";

	/** Returns the unique instance of the CrashHandler. */
	public static CrashHandler getInstance() {
		// Created lazily without locking; the first caller creates the one shared instance.
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Writes the stack trace into a string.
	 * 
	 * @param e the throwable to describe, may be null
	 * @return the stack trace, only the message if memory runs out, or an
	 *         empty string if that fails too
	 */
	private static String getStackTraceString(Throwable e) {
		String str;
		if (e == null) {
			str = "";
		} else {
			try {
				StringWriter writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);

				// The whole trace is buffered in memory, so a very deep trace can run out of
				// memory; the catch below falls back to the message only.
				e.printStackTrace(printWriter);
				str = writer.toString();
			} catch (OutOfMemoryError error) {
				try {
					StringWriter writer = new StringWriter();

					// Concatenating with "" writes the text "null" for a missing message instead
					// of failing.
					writer.append("" + e.getMessage());
					str = writer.toString();
				} catch (OutOfMemoryError oome) {
					str = "";
				}
			}
		}

		return str;
	}

	/** Gets the CrashHandler log Directory. */
	public final String getLogDir() {
		return logDir;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable e) {
		try {
			Log.e("CrashHandler", "error", e);

			// Skips the file when the storage root is null; the process is still killed below.
			if (Environment.getExternalStorageDirectory() != null) {
				File dir = new File(logDir);

				if (!dir.isDirectory() && !dir.mkdirs()) {
					dir.mkdirs();
				}

				String model = SystemProperties.get("ro.product.model");
				// The stream is opened without append, so the file holds only the most recent
				// crash.
				BufferedWriter bw = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(logDir
								+ File.separator + "errbattery.lg"), "UTF-8"));
				String sdkVersion = SystemProperties.get("ro.build.version.sdk");
				String release = SystemProperties
						.get("ro.build.version.release");
				String manufacturer = SystemProperties
						.get("ro.product.manufacturer");
				String productName = SystemProperties.get("ro.product.name");
				String cpuAbi = SystemProperties.get("ro.product.cpu.abi");
				String cpuAbi2 = SystemProperties.get("ro.product.cpu.abi2");
				// A property line is written only when its value is non-empty.
				if (!StringUtils.isEmpty(model))
					bw.write("Model:" + model + "\n");
				if (!StringUtils.isEmpty(manufacturer))
					bw.write("Manufacturer:" + manufacturer + "\n");
				if (!StringUtils.isEmpty(sdkVersion))
					bw.write("Version:" + sdkVersion + "\n");
				if (!StringUtils.isEmpty(release))
					bw.write("Release Version:" + release + "\n");
				if (!StringUtils.isEmpty(productName))
					bw.write("ProductName:" + productName + "\n");	
				if (!StringUtils.isEmpty(cpuAbi))
					bw.write("CPU1:" + cpuAbi + "\n");
				if (!StringUtils.isEmpty(cpuAbi2))
					bw.write("CPU2:" + cpuAbi2 + "\n");	

				bw.write(DateUtils.formatDate(System.currentTimeMillis()) + "\n");
				bw.write(getStackTraceString(e) + "\n");

				// Closing flushes the buffered text; until then the file can stay empty.
				bw.close();
			}
		} catch (Exception e2) {
			// Any failure while writing the log is caught here so the kill below always runs.
			Log.e("crash handler", "load file failed...", e2.getCause());
		}

		// Every uncaught exception ends the process here; the exception is not passed to any other
		// handler.
		Process.killProcess(Process.myPid());
	}
}
