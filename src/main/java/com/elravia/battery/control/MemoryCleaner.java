/*
 * Finds background app processes and ends them, either by queuing "kill -15 <pid>" entries or by
 * stopping packages through ActivityManager. collectKillTasks and killBackgroundProcesses prepare
 * the same way: load the home-screen packages, rebuild the shared service map in
 * BatteryApplication, clear the running map, and load the user's app filter from default
 * preferences. Both then apply the same rules to each running process and clear the filter map at
 * the end. The class also reads memory figures from ActivityManager and total memory from
 * /proc/meminfo.
 */
package com.elravia.battery.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.common.codec.Base64Exception;
import com.common.codec.Base64Utils;
import com.common.util.StringUtils;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.R;
import com.elravia.battery.util.BatteryHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MemoryCleaner {
	
	private Context context;
	
	private PackageManager packageManager;
	private ActivityManager activityManager;
	private ActivityManager.MemoryInfo memoryInfo;
	
	/**
	 * Gates only the keep-alive branch of collectKillTasks; killBackgroundProcesses does not read
	 * it.
	 */
	public static boolean killEnabled = true;
	
	/**
	 * Filled by refreshMemoryInfo. Only availMem is read back, through getAvailMem.
	 */
	private long availMem;
	private long threshold;
	private boolean lowMemory;
	
	/**
	 * Packages whose activities resolve the HOME intent, rebuilt on every pass. Here, and in the
	 * two maps below, key equals value, so each map acts as a set.
	 */
	private Map homeApps = new HashMap();
	private Map protectedApps = new HashMap();
	private Intent homeIntent;
	/**
	 * Static, filled by the static initializer, and refilled by the constructor if it is found
	 * empty.
	 */
	private static HashMap keepAliveApps = new HashMap();
	
	static {
		initWhitelist();
	}
	
	/**
	 * Looked up once in the constructor. Null means the method was not found, and killPackage
	 * falls back to another call.
	 */
	private Method killBackgroundMethod, forceStopMethod;
	
	// format flags passed to readProcFile when parsing /proc/meminfo
	public static final int[] readFlags = { 288, 8224 };
	
	/**
	 * Returns "" if decoding throws.
	 */
	public static String loadEncodedCommand() {
		String s = "";
		try {
			s = new String(Base64Utils.decodeBytes("ZWNobyAzID4gL3Byb2Mvc3lzL3ZtL2Ryb3BfY2FjaGVz".getBytes()));
		} catch (Base64Exception b) { }
		return s;
	}
	
	/**
	 * Returns 0 when readProcFile reports failure. Otherwise it returns the one value parsed into
	 * statsData with readFlags.
	 */
	public static long getTotalMemory() {
    	long total = 0;
    	final long[] statsData = new long[1];
    	if (BatteryExec.readProcFile( "/proc/meminfo", readFlags, null, statsData, null)) {
    		total = statsData[0];
    	}
        return total;
    }
	
	public MemoryCleaner(Context context) {
		this.context = context;
		// Refills the static map when it is empty. Because the map is static, it is never filled
		// twice in one process.
		if (keepAliveApps.isEmpty()) {
			initWhitelist();
		}
		
		homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		
        // Cleared and refilled by each constructor. These packages are excluded only from the
        // keep-alive branch, not from the non-system or filter branches.
        protectedApps.clear();
        protectedApps.put("com.android.systemui", "com.android.systemui");
        protectedApps.put("com.noshufou.android.su", "com.noshufou.android.su");
        protectedApps.put("eu.chainfire.supersu", "eu.chainfire.supersu");
        protectedApps.put("com.androidrootuser", "com.androidrootuser");
        protectedApps.put("com.koushikdutta.superuser", "com.koushikdutta.superuser");
        protectedApps.put("com.noshufou.android.su.fixer", "com.noshufou.android.su.fixer");
        protectedApps.put("burrows.apps.rootchecker", "burrows.apps.rootchecker");
        protectedApps.put("com.joeykrim.rootcheck", "com.joeykrim.rootcheck");
        protectedApps.put("org.freeandroidtools.root_checker", "org.freeandroidtools.root_checker");
        protectedApps.put("com.Supersu_Root_Copy_2", "com.Supersu_Root_Copy_2");
        
        activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = context.getPackageManager();
        memoryInfo = new ActivityManager.MemoryInfo();
        
        try {
    		// getMethod finds only public methods of the runtime class. Any failure leaves the
    		// field null.
    		killBackgroundMethod = activityManager.getClass().getMethod("killBackgroundProcesses", new Class[] {String.class});
    	} catch (Exception e) {
    		killBackgroundMethod = null;
    	}
    	try {
    		forceStopMethod = activityManager.getClass().getMethod("forceStopPackage", new Class[] {String.class});
    	} catch (Exception e) {
    		forceStopMethod = null;
    	}
	}
	
	/**
	 * Tries forceStopPackage, then killBackgroundProcesses, then restartPackage. Example: if
	 * forceStop is found but its invoke throws, killBackground is tried; if killBackground was not
	 * found, restartPackage runs instead.
	 */
	private void killPackage(String pkg) {
		if(forceStopMethod != null) {
			try {
				forceStopMethod.invoke(activityManager, pkg);
			} catch (Exception e) {
				Log.e("MemoryControler", "ActivityManager invoke error", e);
				if (killBackgroundMethod != null) {
					try {
						killBackgroundMethod.invoke(activityManager, pkg);
					} catch (Exception ee) {
						Log.e("MemoryControler", "ActivityManager invoke error", ee);
					}
				} else {
					activityManager.restartPackage(pkg);
				}
			}
		} else if (killBackgroundMethod != null) {
			try {
				killBackgroundMethod.invoke(activityManager, pkg);
			} catch (Exception e) {
				Log.e("MemoryControler", "ActivityManager invoke error", e);
			}
		} else {
			activityManager.restartPackage(pkg);
		}
	}
	
	private static void initWhitelist() {
		keepAliveApps.put("com.android.browser", "com.android.browser");
		keepAliveApps.put("com.cooliris.media", "com.cooliris.media");
		keepAliveApps.put("com.android.quicksearchbox", "com.android.quicksearchbox");
		keepAliveApps.put("com.android.voicedialer", "com.android.voicedialer");
		keepAliveApps.put("com.android.packageinstaller", "com.android.packageinstaller");
		keepAliveApps.put("com.android.defcontainer", "com.android.defcontainer");
		keepAliveApps.put("com.android.camera", "com.android.camera");
		keepAliveApps.put("com.cyanogenmod.stats", "com.cyanogenmod.stats");
		keepAliveApps.put("com.android.music", "com.android.music");
		keepAliveApps.put("com.android.spare_parts", "com.android.spare_parts");
		keepAliveApps.put("org.openintents.cmfilemanager", "org.openintents.cmfilemanager");
	}
	
	/**
	 * Any exception or OutOfMemoryError leaves the map as far as it was filled, possibly empty.
	 */
	private void loadHomeApps() {
		homeApps.clear(); 
		try {
			PackageManager pm = context.getPackageManager();
			
        	List<ResolveInfo> homes = pm.queryIntentActivities(homeIntent, 0);
   
        	if (homes != null) {
        		for (ResolveInfo homeApp : homes) {
        			if (homeApp != null && homeApp.activityInfo != null) {
        				if (!StringUtils.isEmpty(homeApp.activityInfo.packageName)) {
        					homeApps.put(homeApp.activityInfo.packageName, homeApp.activityInfo.packageName);
        				}
       				}
        		}
        	}
        } catch (Exception e) { } catch (OutOfMemoryError oom) { }
	}
	
	
	/**
	 * Records the process name of each service that is started or has a client label, skipping
	 * persistent processes. The list is capped at 999 services.
	 */
	private void refreshServiceList() {
		int i = 0, N;
		BatteryApplication.mServiceMap.clear(); 
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(999);
		N = services != null ? services.size() : 0;
		for (i = 0; i < N; i++) {
			ActivityManager.RunningServiceInfo si = services.get(i);
			if (si.started || si.clientLabel != 0) {
	               if ((si.flags&ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == 0
	                       && !BatteryApplication.mServiceMap.containsKey(si.process)) {
	            	   BatteryApplication.mServiceMap.put(si.process, si.process);
	               }
	        }
		}
	}
	
	/**
	 * On an exception, the three fields keep their previous values.
	 */
	public final void refreshMemoryInfo() {
		try {
			activityManager.getMemoryInfo(memoryInfo);
			availMem = memoryInfo.availMem;
			lowMemory = memoryInfo.lowMemory;
			threshold = memoryInfo.threshold;
		} catch (Exception e) { }
	}
	
	/**
	 * Decision rules: a listed service process that is not in the foreground is killed only if it
	 * is in the filter. An empty or background process is killed if it is non-system, or else if
	 * killEnabled is set and it is in keepAliveApps but neither home nor protected, or else if it
	 * is in the filter. Other importance levels are never killed.
	 */
	public final void collectKillTasks(EntryQueue queue) {
		ApplicationInfo appInfo;
		if (activityManager != null) {
			loadHomeApps();
			refreshServiceList();
			BatteryApplication.mRunningMap.clear();
			List<ActivityManager.RunningAppProcessInfo> process = activityManager.getRunningAppProcesses();
			int i = 0, N = process != null ? process.size() : 0;
			
			if (context != null) {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				// With a null context the filter is not reloaded, so only entries already in the
				// map apply.
				BatteryHelper.loadAppFilter(sharedPref);
			}
			
			for (i = 0; i < N; i++) {
				ActivityManager.RunningAppProcessInfo appProcess = process.get(i);
				String pkg = appProcess.processName;
				// mRunningMap was cleared just above, so in practice this branch matches through
				// the service map.
				if (BatteryApplication.mRunningMap.containsKey(pkg) 
						|| BatteryApplication.mServiceMap.containsKey(pkg)) {
					if (appProcess.importance !=  ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						if (BatteryApplication.mAppFilterMap.containsKey(pkg)) {
							queue.add(new ProcessEntry(10, "kill -15 " + appProcess.pid, R.string.freememory));
						}
					}
				} else if ((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) ||
						(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)) {
					appInfo = null;
					try {
						// A process name that is not a package name, such as one with a ":"
						// suffix, fails the lookup. appInfo then stays null and only the later
						// branches apply.
						appInfo = packageManager.getApplicationInfo(appProcess.processName, 0);
					} catch (PackageManager.NameNotFoundException ne) {
					} catch (Exception e) { } catch (OutOfMemoryError oom) { }
					if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						// Only queued here; the signal is sent when the queue runs.
						queue.add(new ProcessEntry(10, "kill -15 " + appProcess.pid, R.string.freememory));
					} else if (killEnabled && keepAliveApps.containsKey(pkg) && (!homeApps.containsKey(pkg)) && !protectedApps.containsKey(pkg)) {
						queue.add(new ProcessEntry(10, "kill -15 " + appProcess.pid, R.string.freememory));
					} else if (BatteryApplication.mAppFilterMap.containsKey(pkg)) {
						queue.add(new ProcessEntry(10, "kill -15 " + appProcess.pid, R.string.freememory));
					}
				}
			}
			// Cleared so that the next pass reloads the filter from preferences.
			BatteryApplication.mAppFilterMap.clear();
		}
	}
	
	public final long getAvailMem() {
		return availMem;
	}
	
	/**
	 * Uses the same rules as collectKillTasks, but stops packages at once by process name and
	 * ignores killEnabled.
	 */
	public final void killBackgroundProcesses() {
		ApplicationInfo appInfo;
		if (activityManager != null) {
			loadHomeApps();
			refreshServiceList();
			BatteryApplication.mRunningMap.clear();
			List<ActivityManager.RunningAppProcessInfo> process = activityManager.getRunningAppProcesses();
			int i = 0, N = process != null ? process.size() : 0;
			
			if (context != null) {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				BatteryHelper.loadAppFilter(sharedPref);
			}
			
			for (i = 0; i < N; i++) {
				ActivityManager.RunningAppProcessInfo appProcess = process.get(i);
				String pkg = appProcess.processName;
				if (BatteryApplication.mRunningMap.containsKey(pkg) 
						|| BatteryApplication.mServiceMap.containsKey(pkg)) {
					if (appProcess.importance !=  ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						if (BatteryApplication.mAppFilterMap.containsKey(pkg)) {
							killPackage(appProcess.processName);
						}
					}
				} else if ((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) 
						|| (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)) {
					appInfo = null;
					try {
						appInfo = packageManager.getApplicationInfo(appProcess.processName, PackageManager.GET_ACTIVITIES);
					} catch (OutOfMemoryError oom) { } catch (Exception e) { }
					if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						killPackage(appProcess.processName);
					} else if (keepAliveApps.containsKey(pkg) && (!homeApps.containsKey(pkg)) && !protectedApps.containsKey(pkg)) {
						killPackage(appProcess.processName);
					} else if (BatteryApplication.mAppFilterMap.containsKey(pkg)) {
						killPackage(appProcess.processName);
					}
				}
			}
			BatteryApplication.mAppFilterMap.clear();
		}
	}
}
