/*
 * Gathers static helpers for a battery app. They turn charge values and temperatures into display
 * strings, map mode numbers and view ids to labels and analytics events, post notifications, and
 * parse or query the comma-separated "AppFilter" preference, storing parsed entries in
 * BatteryApplication.mAppFilterMap. Other helpers probe the device: block-device paths, scheduler
 * files under /sys/block, network availability and how many of four SU manager packages are
 * installed. loadNativeLibrary turns the CPU ABI property into an ABI name and passes it to
 * installNativeLibrary, which copies libonebattery.so out of the installed APK into the app's data
 * directory and loads it with System.load.
 */
package com.elravia.battery.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;

import com.lib.analytics.Analytics;
import com.lib.util.StringUtils;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 辅助类
 */
public final class BatteryHelper {

	/**
	 * 将电量值换算为毫安时字符串
	 * 
	 * @param context
	 * @param value
	 * @return
	 */
	public static String formatMah(Context context, double value) {
		// The raw value is divided by 3600 before formatting, so 7200 gives "2" and 5000 gives
		// about 1.3889, shown as "1.39" because the number format keeps at most two fraction
		// digits; locale grouping and decimal symbols apply.
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(2);
		return String.format("%s%s", numberFormat.format(value / 3600.0),
				context.getString(R.string.mah));
	}

	/**
	 * 返回模式名称
	 * 
	 * @param context
	 * @param mode
	 * @return
	 */
	public static String getModeName(Context context, int mode) {
		// Modes 1 to 6 each get their own label, and any other value, including 0 or a negative,
		// falls back to the same label as mode 1.
		String modeName;
		switch (mode) {
		case 1:
			modeName = context.getString(R.string.ai_mode);
			break;
		case 2:
			modeName = context.getString(R.string.powersave_mode);
			break;
		case 3:
			modeName = context.getString(R.string.game_video_mode);
			break;
		case 4:
			modeName = context.getString(R.string.daily_mode);
			break;
		case 5:
			modeName = context.getString(R.string.standby_mode);
			break;
		case 6:
			modeName = context.getString(R.string.custom_mode);
			break;
		default:
			modeName = context.getString(R.string.ai_mode);
			break;
		}
		return modeName;
	}

	/**
	 * 设置事件统计结果
	 * 
	 * @param viewId
	 */
	public static void reportModeEvent(int viewId) {
		// Every mode except AI mode has two view ids that report the same event, so either row
		// variant is counted identically; an id not listed here reports nothing.
		switch (viewId) {
		case R.id.aimodeLinearLayout:
			Analytics.getInstance().onEvent("EventBatteryAiMode");
			break;
		case R.id.powersaveModeLayout:
		case R.id.powersaveModeLinearLayout:
			Analytics.getInstance().onEvent("EventBatteryPowersaveMode");
			break;
		case R.id.gamemodeLayout:
		case R.id.gamemodeLinearLayout:
			Analytics.getInstance().onEvent("EventBatteryGameMode");
			break;
		case R.id.dailymodeLayout:
		case R.id.dailymodeLinearLayout:
			Analytics.getInstance().onEvent("EventBatteryDailyMode");
			break;
		case R.id.standbyModeLayout:
		case R.id.standbyModeLinearLayout:
			Analytics.getInstance().onEvent("EventBatteryStandbyMode");
			break;
		case R.id.customModeLayout:
		case R.id.customModeLinearLayout:
			Analytics.getInstance().onEvent("EventBatteryCustomMode");
			break;
		default:
			break;
		}
	}

	/**
	 * 在后台线程中运行任务
	 * 
	 * @param context
	 * @param handler
	 */
	public static void runInBackground(final Context context, Handler handler) {
		// Each call starts a fresh thread running BackgroundTask with the given context and
		// handler, and nothing here limits how many run at once.
		new Thread(new BackgroundTask(context, handler)).start();
	}

	/**
	 * 根据CPU架构安装运行库
	 * 
	 * @param context
	 * @param abi
	 * @param folder
	 */
	private static void installNativeLibrary(final Context context,
			String abi, String folder) {
		// The loop runs at most twice: a pass that throws while the folder is "lib" retries once
		// with "files", and any other outcome breaks out. A null context skips the work entirely,
		// and an empty abi leaves after one pass without loading anything.
		while (context != null) {
			try {
				if (!StringUtils.isEmpty(abi)) {
					// 获取内置文件目录
					File targetLibraryDirectory = new File(context.getFilesDir().getParentFile(), folder);
					File library = new File(targetLibraryDirectory,
							"libonebattery.so");
					// Anything at that path that is not a directory, including nothing at all, is
					// deleted and then recreated as a directory before the copy.
					if (!targetLibraryDirectory.isDirectory()) {
						targetLibraryDirectory.delete();

						targetLibraryDirectory.mkdirs();
					} else if (!targetLibraryDirectory.exists()) {
						targetLibraryDirectory.mkdirs();
					}

					// The library is read straight from the installed APK under "lib/<abi>/". If
					// that entry is missing, getEntry returns null, the size check below throws,
					// and control reaches the retry logic in the catch.
					final File apk = new File(context.getPackageCodePath());
					final ZipFile apkZip = new ZipFile(apk);
					final ZipEntry binaryZipEntry = apkZip
							.getEntry("lib/" + abi + "/libonebattery.so");
					// The copy only happens when the target file is missing or its length differs
					// from the entry's uncompressed size, so an unchanged library is not rewritten
					// on every call.
					if (!library.exists()
							|| binaryZipEntry.getSize() != library.length()) {
						final InputStream is = apkZip
								.getInputStream(binaryZipEntry);
						final OutputStream os = new FileOutputStream(library);
						Log.e("BatteryExec",
								"Installing JNI library "
										+ library.getAbsolutePath());
						// Data is copied in 64 KiB chunks. The finally block closes both streams
						// even when a read or write fails, and that exception still reaches the
						// outer catch.
						final byte[] buf = new byte[65536];
						int read;
						try {
							while ((read = is.read(buf)) > 0) {
								os.write(buf, 0, read);
							}
						} finally {
							is.close();
							os.close();
						}
					} else {
						Log.e("BatteryExec", "JNI library "
								+ library.getAbsolutePath() + " is up to date");
					}
					apkZip.close();
					// Whichever copy is on disk, freshly written or already current, is loaded by
					// absolute path once the APK zip is closed.
					System.load(library.getAbsolutePath());
				}
				break;
			} catch (Exception e) {
				Log.e("BatteryExec", "cannot install onebattery library", e);
				// 安装到 lib 目录失败时改用 files 目录重试
				if ("lib".equals(folder)) {
					folder = "files";
					continue;
				} else {
					break;
				}
			}
		}
	}

	/**
	 * 通知显示
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param notificationId
	 * @param autoCancel
	 * @param openDefence
	 * @param apkPackageName
	 */
	public static void showNotification(final Context context,
			final String title, final String msg, final int notificationId,
			final boolean autoCancel, final boolean openDefence,
			String apkPackageName) {
		// An empty title or message means nothing is posted at all.
		if (StringUtils.isEmpty(title) || StringUtils.isEmpty(msg)) {
			return;
		}
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			final Notification notification = new Notification(R.drawable.icon_status,
					msg, System.currentTimeMillis());
			// Without openDefence the PendingIntent wraps an empty Intent. With it, tapping opens
			// a web page with apkPackageName passed as the "packagename" query parameter, in a new
			// task.
			Intent intent = new Intent();
			if (openDefence) {
				intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.cloud-defence.example/cloud/defence.php?"
								+ "packagename" + "="
								+ apkPackageName));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			notification.setLatestEventInfo(
					context,
					title,
					msg,
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			// The flags are replaced with FLAG_AUTO_CANCEL alone, so a tap dismisses the
			// notification. When autoCancel is true it is cancelled right after being posted. Any
			// exception, such as a missing manager, is swallowed and the caller sees nothing.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(notificationId, notification);
			if (autoCancel) {
				notificationManager.cancel(notificationId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 加载应用过滤器
	 * 
	 * @param uiSettings
	 */
	public static void loadAppFilter(SharedPreferences uiSettings) {
		// The map is cleared first, so it reflects only the current preference, and an empty
		// preference leaves it empty. Only entries with exactly one "/" contribute, and each
		// stores its package part as both key and value. For example, "com.a/Main,,bad,com.b/x/y"
		// stores only "com.a".
		BatteryApplication.mAppFilterMap.clear();
		String appFilter = uiSettings.getString("AppFilter", "");
		if (StringUtils.isEmpty(appFilter)) {
			return;
		}
		String[] split = appFilter.split(",");
		for (String item : split) {
			if (StringUtils.isEmpty(item)) {
				continue;
			}
			String[] itemNames = item.split("/");
			if (itemNames != null && itemNames.length == 2) {
				if (!BatteryApplication.mAppFilterMap.containsKey(item)) {
					BatteryApplication.mAppFilterMap.put(itemNames[0],
							itemNames[0]);
				}
			}
		}
	}

	/**
	 * 收集各块设备的 queue/scheduler 文件
	 * 
	 * @param list
	 * @param blockDir
	 */
	private static void collectSchedulers(List list, File blockDir) {
		// A missing root, a non-directory root or a null listing adds nothing. Each subdirectory
		// contributes its queue/scheduler file only if that file exists, and the leading slash in
		// the child path still resolves under subDir.
		if (blockDir == null || !blockDir.exists() || !blockDir.isDirectory()) {
			return;
		}
		File[] files = blockDir.listFiles();
		if (files == null) {
			return;
		}
		for (File subDir : files) {
			if (subDir == null) {
				continue;
			}
			if (subDir.isDirectory()) {
				File queueDir = new File(subDir, "/queue/scheduler");
				if (queueDir.exists()) {
					list.add(queueDir);
				}
			}
		}

	}

	/**
	 * 判断"/dev/block"路径是否存在
	 * 
	 * @return
	 */
	public static boolean hasDevBlock() {
		return new File("/dev/block").exists();
	}

	/**
	 * 判断网络是否正常连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(final Context context) {
		// Any thrown error, including one from a null context, leaves the result false. Otherwise
		// it is true only when there is an active network that reports itself available.
		boolean available = false;
		try {
			final ConnectivityManager cm = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				available = false;
			} else {
				final NetworkInfo activeNetworkInfo = cm
						.getActiveNetworkInfo();
				available = activeNetworkInfo != null && activeNetworkInfo.isAvailable();
			}
		} catch (final Throwable e) {
		}
		return available;
	}

	/**
	 * 判断程序是否被过滤
	 * 
	 * @param apkPackage
	 * @param uiSettings
	 */
	public static boolean isAppAllowed(String apkPackage,
			SharedPreferences uiSettings) {
		// The stored entries are "package/activity" joined by commas, so only an entry that starts
		// with the whole package name counts as filtered. Null or empty packages are never allowed.
		return !StringUtils.isEmpty(apkPackage)
				&& ("," + uiSettings.getString("AppFilter", "")).indexOf("," + apkPackage + "/") < 0;
	}

	/**
	 * 获取 eu.chainfire.supersu 的包信息，未安装时返回 null
	 * 
	 * @param context
	 * @return
	 */
	public static PackageInfo getChainfireSuInfo(final Context context) {
		// Every exception is caught, not only a missing package, so null also covers a null
		// context. The three lookups below follow the same pattern, and countSuApps relies on the
		// null result.
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					"eu.chainfire.supersu", PackageManager.MATCH_DEFAULT_ONLY);
		} catch (Exception e) {
		}
		return packageInfo;
	}

	/**
	 * 将温度（十分之一摄氏度）转换为华氏温度字符串
	 * 
	 * @param context
	 * @param temp
	 * @return
	 */
	public static String formatFahrenheit(Context context, int temp) {
		// The input is in tenths of a degree Celsius: 250 becomes 25.0 °C, then 25 × 9 / 5 + 32 =
		// 77, formatted with "#.00" as "77.00". The pattern drops a leading zero, so -175 gives
		// ".50". On an exception, the fallback prints the float's default form, such as "77.0".
		float f = temp / 10.0F * 9.0F / 5.0F + 32.0F;
		try {
			return String.format("%s%s", new DecimalFormat("#.00").format(f),
					context.getString(R.string.fahrenheit_temperature_units));
		} catch (Exception ex) {
			return String.format("%s%s", new Object[] { Float.valueOf(f),
					context.getString(R.string.fahrenheit_temperature_units) });
		}
	}

	/**
	 * 判断"/sys/block/mmcblk0"路径是否存在
	 * 
	 * @return
	 */
	public static boolean hasMmcBlock0() {
		return new File("/sys/block/mmcblk0").exists();
	}

	/**
	 * 获取 com.noshufou.android.su 的包信息，未安装时返回 null
	 * 
	 * @param context
	 * @return
	 */
	public static PackageInfo getNoshufouSuInfo(final Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					"com.noshufou.android.su", PackageManager.MATCH_DEFAULT_ONLY);
		} catch (Exception e) {
		}
		return packageInfo;
	}

	/**
	 * 判断"/sys/block/mmcblk1"路径是否存在
	 * 
	 * @return
	 */
	public static boolean hasMmcBlock1() {
		return new File("/sys/block/mmcblk1").exists();
	}

	/**
	 * 获取 com.koushikdutta.superuser 的包信息，未安装时返回 null
	 * 
	 * @param context
	 * @return
	 */
	public static PackageInfo getKoushikSuInfo(final Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					"com.koushikdutta.superuser", PackageManager.MATCH_DEFAULT_ONLY);
		} catch (Exception e) {
		}
		return packageInfo;
	}

	/**
	 * 判断"/block/path"路径是否存在
	 * 
	 * @return
	 */
	public static boolean hasBlockPath() {
		return new File("/block/path").exists();
	}

	/**
	 * 获取 com.lbe.security.shuame 的包信息，未安装时返回 null
	 * 
	 * @param context
	 * @return
	 */
	public static PackageInfo getShuameInfo(final Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					"com.lbe.security.shuame", PackageManager.MATCH_DEFAULT_ONLY);
		} catch (Exception e) {
		}
		return packageInfo;
	}

	/**
	 * 返回 /sys/block 下所有块设备的 scheduler 文件
	 * 
	 * @return
	 */
	public static List getBlockDevices() {
		// The result is a raw List of File objects, each a queue/scheduler file, and it is empty
		// when /sys/block is absent or unreadable.
		File block = new File("/sys/block");
		List list = new ArrayList();

		collectSchedulers(list, block);
		return list;

	}

	/**
	 * 读取系统VALUE
	 * 
	 * @return
	 */
	public static int readSysValue() {
		// The result is -1 when the file is missing or the value read exceeds 115; any value up to
		// 115, including a negative one, is returned as is. count[0] starts at 0, so a read that
		// leaves the array untouched yields 0.
		int result = -1;
		long count[] = new long[1];
		if (new File(BatteryConstants.chargeCounterPath).exists()) {
			BatteryExec.readProcFile(BatteryConstants.chargeCounterPath,
					BatteryConstants.chargeCounterFormat, null, count, null);
			if (count[0] <= 115) {
				result = (int) count[0];
			}
		}
		return result;
	}

	/**
	 * 判断用户安装的 SU 管理应用个数
	 * 
	 * @param context
	 * @return
	 */
	public static int countSuApps(final Context context) {
		// The result ranges from 0 to 4, counting one for each of the four SU manager packages
		// whose lookup returns non-null.
		int appWithsu = 0;
		if (BatteryHelper.getChainfireSuInfo(context) != null) {
			appWithsu++;
		}
		if (BatteryHelper.getNoshufouSuInfo(context) != null) {
			appWithsu++;
		}
		if (BatteryHelper.getKoushikSuInfo(context) != null) {
			appWithsu++;
		}

		if (BatteryHelper.getShuameInfo(context) != null) {
			appWithsu++;
		}
		return appWithsu;
	}

	/**
	 * 加载运行库CPU架构
	 * 
	 * @param context
	 */
	public static void loadNativeLibrary(final Context context) {

		// The four recognised ABI strings pass through unchanged. Any other value, including an
		// empty property, falls back to "armeabi", so installNativeLibrary always receives a
		// non-empty abi. Every call starts with the "lib" folder, so a failure gets one retry
		// under "files".
		final String abi = SystemProperties.get("ro.product.cpu.abi");
		if ("armeabi-v7a".equals(abi)) {
			BatteryHelper.installNativeLibrary(context, "armeabi-v7a", "lib");
		} else if ("armeabi".equals(abi)) {
			BatteryHelper.installNativeLibrary(context, "armeabi", "lib");
		} else if ("x86".equals(abi)) {
			BatteryHelper.installNativeLibrary(context, "x86", "lib");
		} else if ("mips".equals(abi)) {
			BatteryHelper.installNativeLibrary(context, "mips", "lib");
		} else {
			BatteryHelper.installNativeLibrary(context, "armeabi", "lib");
		}
	}

}
