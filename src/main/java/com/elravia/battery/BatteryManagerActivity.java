/*
 * Hosts five tab screens as embedded child activities, swapping the visible child's decor view
 * when a tab is clicked or when launch extras ask for a tab. It also runs background work on a
 * single-thread executor: a first-time device-info report, a daily heartbeat, a version check
 * every 14 days and crash-log upload, each gated by timestamps kept in the default shared
 * preferences. The task callbacks do no UI work themselves; they post numbered messages to an
 * UpdateHandler. Back and Menu keys go first to the current child activity, then to the popup menu
 * or to the home/finish logic.
 */
package com.elravia.battery;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.common.analytics.Analytics;
import com.common.log.LogUploadListener;
import com.common.log.LogUploadTask;
import com.common.report.UpdateListener;
import com.common.report.UpdateTask;
import com.common.update.DownloadListener;
import com.common.update.DownloadTask;
import com.common.update.VersionCheckCallback;
import com.common.update.VersionCheckListener;
import com.common.update.VersionCheckTask;
import com.common.update.VersionInfo;
import com.common.update.VersionUtils;
import com.common.util.DateUtils;
import com.common.util.HandlerUtils;
import com.common.util.StringUtils;
import com.elravia.base.ui.BestProgressDialog;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.TabButton;
import com.elravia.battery.control.BatteryOptimizer;
import com.elravia.battery.crash.CrashHandler;
import com.elravia.battery.gui.AboutActivity;
import com.elravia.battery.gui.AdvancedActivity;
import com.elravia.battery.gui.ApplicationActivity;
import com.elravia.battery.gui.CpuStatsActivity;
import com.elravia.battery.gui.OptimizeActivity;
import com.elravia.battery.gui.PoweroffActivity;
import com.elravia.battery.gui.SwitchActivity;
import com.elravia.battery.gui.dialog.ProVersionDialog;
import com.elravia.battery.sysinfo.SystemInfoTask;
import com.elravia.battery.util.BatteryHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BatteryManagerActivity extends ActivityGroup implements OnClickListener, 
UpdateListener, LogUploadListener, VersionCheckCallback, VersionCheckListener, DownloadListener{
	
	/**
	 * Order of the tab buttons used by bindTabClicks and highlightTab; a new tab needs its id here
	 * plus a matching case in onClick, or it gets no click handling or highlight reset.
	 */
	private int[] tabButtonIds = {R.id.powersaveTabButton, R.id.defenseTabButton, R.id.switchTabButton,
			R.id.statisticsTabButton, R.id.settingsTabButton}; 
	private LinearLayout baseLayout;
	private LinearLayout.LayoutParams contentLayoutParams;
	/**
	 * Decor view of the child activity currently attached to baseLayout; onCreate and switchTab
	 * replace it.
	 */
	private View currentView;
	// Main Activity
	private final String powersaveTag = "powersave";
	/**
	 * Each tag names one embedded child activity to the local activity manager; handleIntent also
	 * starts powersaveTag with freshly built intents instead of optimizeIntent.
	 */
	private final String statisticsTag = "statistics";  	// Statistics Activity
	private final String switchTag = "switch";
	private final String defenseTag = "defense";
	private final String settingsTag = "settings";
	// Statistics Activity
	private Intent statisticsIntent;
	/**
	 * Built once in onCreate and reused on every tab click; only cpuStatsIntent carries NEW_TASK
	 * and CLEAR_TOP flags.
	 */
	private Intent optimizeIntent;
	private Intent switchIntent;
	private Intent advancedIntent;
	private Intent cpuStatsIntent;
	// Check update
	private SharedPreferences preferences;
	/**
	 * In-memory copies of the "updatetime", "updatealivetime" and "updateeventtime" preferences; a
	 * stored 0 means never recorded, and onStart replaces it with the current time.
	 */
	private long updateTime;
	private long updateAliveTime;
	private long updateEventTime;
	/**
	 * Timestamp of the last pro-version prompt, reloaded from "ProTime" on every checkProTime
	 * call.
	 */
	private long proTime = 0;
	private PopupWindow menuPopup;
	// Download
	BestProgressDialog downloadProgressDialog;
	/**
	 * Reset to 0 by startDownload before each download starts.
	 */
	ProgressBar progressBar;
	// Update
	Dialog updateDialog;
	TextView currentVersionText;
	TextView latestVersionText;
	TextView sizeVersionText;
	TextView updateInfoText;
	Button updateButton;
	Button laterButton;
	/**
	 * The menu-triggered version check runs on its own thread rather than on executor, so it does
	 * not wait behind queued report or log tasks.
	 */
	private Thread versionThread;
	private VersionCheckTask versionCheckTask; 
	Thread downloadThread;
	DownloadTask downloadTask;
	Dialog loadingDialog;
	/**
	 * One worker thread with an unbounded queue, so submitted report, version, system-info and log
	 * tasks run one at a time in submission order.
	 */
	private ExecutorService executor;
	private LogUploadTask logUploadTask;
	private String logDirectory;
	private UpdateTask updateCheckTask;
	private UpdateTask aliveCheckTask;
	private ActivityManager activityManager;
	private Intent homeIntent;
	private ResolveInfo homeResolveInfo;
	/**
	 * Package of the home-screen activity; the Back key handling compares it with the previous
	 * task's top activity.
	 */
	private String launcherPackage = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batterymanager);
		// 添加异常处理
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
		// Set only when still zero, so an earlier start time is kept; onPause measures usage from
		// this value.
		if (BatteryApplication.startTime == 0) {
			BatteryApplication.startTime = System.currentTimeMillis();
		}
		BatteryApplication.app.setWindow(getWindow());
		BatteryOptimizer.getInstance();
		BatteryOptimizer.refreshBatteryPath();
		executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
		logDirectory = CrashHandler.getInstance().getLogDir();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Copied into a static so other screens can read the chosen animation type without
		// touching preferences.
		BatteryConstants.animationType = preferences.getInt("AnimationType", 0);
		activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		// Finds the package that handles the HOME intent; an empty name falls back to the stock
		// launcher package so later string comparisons have a value.
		homeResolveInfo = getPackageManager().resolveActivity(homeIntent, 0);
		launcherPackage = homeResolveInfo.activityInfo.packageName;
		if (StringUtils.isEmpty(launcherPackage)) {
			launcherPackage = "com.android.launcher";
		}
		// 初始化检测更新对话框
		loadingDialog = new Dialog(this, R.style.SampleDialog);
		// This dialog is shown when the update menu item starts a manual check.
		loadingDialog.setContentView(R.layout.loadinglayout);
		TextView loadingText = (TextView)loadingDialog.findViewById(R.id.loadingText);
		loadingText.setText(R.string.checking_for_update);
		// 初始化下载进度对话框
		downloadProgressDialog = new BestProgressDialog(this, R.style.SampleDialog);
		downloadProgressDialog.setContentView(R.layout.downloaderprogresslayout);
		progressBar = (ProgressBar)downloadProgressDialog.findViewById(R.id.downloadProgressBar);
		View cancelButton = downloadProgressDialog.findViewById(R.id.cancelDownloadButton);
		// The cancel button is handled by the cancelDownloadButton case in onClick.
		cancelButton.setOnClickListener(this);
		
		bindTabClicks();
		
		// One fill-parent parameter object is shared by every child view added to baseLayout.
		contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		baseLayout = (LinearLayout)findViewById(R.id.baseLinearlayout);
		// Clears baseLayout so the child decor view added below is its only content.
		baseLayout.removeAllViews();
		cpuStatsIntent = new Intent(getBaseContext(), CpuStatsActivity.class);
		cpuStatsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cpuStatsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		optimizeIntent = new Intent(getBaseContext(), OptimizeActivity.class);
		statisticsIntent = new Intent(getBaseContext(), ApplicationActivity.class);
		switchIntent = new Intent(getBaseContext(), SwitchActivity.class);
		advancedIntent = new Intent(getBaseContext(), AdvancedActivity.class);
		// The power-save tab is the default screen; handleIntent below may replace it with another
		// tab.
		currentView = getLocalActivityManager().startActivity(powersaveTag, optimizeIntent).getDecorView();
		baseLayout.addView(currentView, contentLayoutParams);
		
		//设置Tab按钮被选中
		highlightTab(R.id.powersaveTabButton);
		
		// The popup is inflated once; its buttons route to onClick, and touches or key presses
		// dismiss it.
		menuPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.menulayout, null),
				LayoutParams.FILL_PARENT,
		        LayoutParams.WRAP_CONTENT);
		menuPopup.setAnimationStyle(R.style.PopupwindowStyle);
		menuPopup.getContentView().findViewById(R.id.helpMenuButton).setOnClickListener(this);
		menuPopup.getContentView().findViewById(R.id.abootMenuButton).setOnClickListener(this);
		menuPopup.getContentView().findViewById(R.id.updateMenuButton).setOnClickListener(this);
		menuPopup.getContentView().findViewById(R.id.updateMenuButton).setVisibility(View.VISIBLE);
		menuPopup.getContentView().findViewById(R.id.reviewsMenuButton).setOnClickListener(this);
		// Any Throwable while building the notification is swallowed, so a failure here never
		// stops onCreate.
		try {
			BatteryConstants.autoPoweroff = preferences.getBoolean(BatteryConstants.powerOffKey, false);
			BatteryConstants.poweroffBatteryLevel = preferences.getInt("PoweroffBatteryLevel", -1);
			// The notification is posted only when auto power-off is enabled and a level was
			// stored; the default of -1 means no level was ever saved.
			if (BatteryConstants.autoPoweroff && BatteryConstants.poweroffBatteryLevel > 0) {
				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		        CharSequence tickerText = getText(R.string.auto_shutdown);
		        Notification notification = new Notification(R.drawable.icon_status, tickerText, System.currentTimeMillis());
		        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notificationpowerofflayout);
		        int id = 0;
				// Looks up a framework notification background by name for the running platform;
				// getIdentifier returns 0 when nothing is found, which the check below skips.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			    	id = getResources().getIdentifier("notification_row_legacy_bg", "drawable", "android");
		        } else {
			        id = getResources().getIdentifier("notification_bg", "drawable", "android");
		        }
		        if (id > 0) {
			        remoteViews.setInt(R.id.notificationBgLayout, "setBackgroundResource", id);
		        }
		        // For a stored level of 15 the text becomes "15% " followed by the auto_shutdown
		        // string.
		        remoteViews.setTextViewText(R.id.poweroffTipText, (BatteryConstants.poweroffBatteryLevel + "% ") + getString(R.string.auto_shutdown));
		        // FLAG_NO_CLEAR keeps the notification from being removed by the clear-all action.
		        notification.flags = Notification.FLAG_NO_CLEAR;
		        notification.contentView = remoteViews;
		        Intent notificationIntent = new Intent(this, PoweroffActivity.class);
	            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	            notification.contentIntent = pendingIntent;
		        // The auto_shutdown string resource id is also the notification id, so each
		        // onCreate replaces the earlier notification instead of adding another.
		        notificationManager.notify(R.string.auto_shutdown, notification);
			}
		} catch (Throwable throwable) {
		}
		// Runs after the default tab is in place so that launch extras can switch to another tab.
		handleIntent(getIntent());
		overridePendingTransition(R.anim.main_alpha_in, R.anim.main_alpha_out);
	}
	
	private void bindTabClicks() {
		int size = tabButtonIds.length;
		for (int i = 0; i < size; i++) {
			findViewById(tabButtonIds[i]).setOnClickListener(this);
		}
	}
	
	/**
	 * Extras are checked in priority order: switch first, then payment, custom, statistics,
	 * defense and settings. With runStatistics and runSettings both true, only statistics opens.
	 * With none set, the current tab stays. Any of the four EXTRA_RUN flags forces
	 * startedFromWidget to true, which changes the Back key handling.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			BatteryFlags.startedFromWidget = intent.getBooleanExtra("android.intent.extra.EXTRA_RUN_APP", false);
			boolean runSwitchActivity = intent.getBooleanExtra("RunSwitchActivity", false);
			boolean runPaymentActivity = intent.getBooleanExtra("RunPaymentActivity", false);
			boolean runCustomActivity = intent.getBooleanExtra("RunCustomActivity", false);
			boolean runSwitch = intent.getBooleanExtra("android.intent.extra.EXTRA_RUN_SWITCH", false);
			boolean runSettings = intent.getBooleanExtra("android.intent.extra.EXTRA_RUN_SETTINGS", false);
			boolean runDefenseSettings = intent.getBooleanExtra("android.intent.extra.EXTRA_RUN_DEFENSE", false);
			boolean runStatistics = intent.getBooleanExtra("android.intent.extra.EXTRA_RUN_STATISTICS", false);
			if (runSwitch || runStatistics || runSettings || runDefenseSettings) {
				BatteryFlags.startedFromWidget = true;
			}
			if (runSwitchActivity || runSwitch) {
				highlightTab(R.id.switchTabButton);
				switchTab(switchTag, switchIntent);
			} else {
				if (runPaymentActivity) {
					highlightTab(R.id.powersaveTabButton);
					Intent optmizeActivityIntent = new Intent(getBaseContext(), OptimizeActivity.class);
					optmizeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        optmizeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The payment case copies every extra of the incoming intent, while the custom
					// case below passes only the mode type (default 1) and the RunCustomActivity
					// flag.
					optmizeActivityIntent.putExtras(intent);
					switchTab(powersaveTag, optmizeActivityIntent);
				} else if (runCustomActivity) {
					highlightTab(R.id.powersaveTabButton);
					Intent optmizeActivityIntent = new Intent(getBaseContext(), OptimizeActivity.class);
					optmizeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        optmizeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        optmizeActivityIntent.putExtra("android.intent.extra.MODE_TYPE", intent
							.getIntExtra("android.intent.extra.MODE_TYPE", 1));
			        optmizeActivityIntent.putExtra("RunCustomActivity", true);
					switchTab(powersaveTag, optmizeActivityIntent);
				} else if (runStatistics) {
					highlightTab(R.id.statisticsTabButton);
					switchTab(statisticsTag, statisticsIntent);
				} else if (runDefenseSettings) {
					highlightTab(R.id.defenseTabButton);
					switchTab(defenseTag, cpuStatsIntent);
				} else if (runSettings) {
					highlightTab(R.id.settingsTabButton);
					switchTab(settingsTag, advancedIntent);
				}
			}
		}
	}
	
	/**
	 * Switches the Tab content.
	 *
	 * @param tag    the tag
	 * @param intent the intent
	 */
	private void switchTab(String tag, Intent intent) {
		// Only the view is detached; the previous child activity stays registered with the local
		// activity manager under its tag.
		baseLayout.removeAllViews();
		currentView = getLocalActivityManager().startActivity(tag, intent).getDecorView();
		baseLayout.addView(currentView, contentLayoutParams);
	}
	
	/**
	 * Highlight tab.
	 *
	 * @param id the id
	 */
	private void highlightTab(int id) {
		// Exactly one button ends up checked with black text; all others are unchecked and get the
		// unselected text colour.
		int size = tabButtonIds.length;
		for (int i = 0; i < size; i++) {
			TabButton tabButton = (TabButton)findViewById(tabButtonIds[i]);
			if (id == tabButtonIds[i]) {
				tabButton.setChecked(true);
				tabButton.setTextColor(Color.BLACK);
			} else {
				tabButton.setChecked(false);
				tabButton.setTextColor(0xff676767);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// A touch while the popup is open only dismisses it; otherwise the touch also goes to the
		// current child activity. In both cases super still dispatches the event normally.
		if (menuPopup != null && menuPopup.isShowing() && !isFinishing()) {
			menuPopup.dismiss();
		} else {
			getLocalActivityManager().getCurrentActivity().onTouchEvent(e);
		}
		return super.dispatchTouchEvent(e);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			// Every tab case highlights the button, swaps the content and then runs checkProTime,
			// so the pro-version prompt can appear on any tab click.
			case R.id.defenseTabButton:
				highlightTab(v.getId());
				switchTab(defenseTag, cpuStatsIntent);
				checkProTime();
				break;
			case R.id.powersaveTabButton:
				highlightTab(v.getId());
				switchTab(powersaveTag, optimizeIntent);
				checkProTime();
				break;
			case R.id.switchTabButton:
				highlightTab(v.getId());
				switchTab(switchTag, switchIntent);
				checkProTime();
				break;
			case R.id.statisticsTabButton:
				highlightTab(v.getId());
				switchTab(statisticsTag, statisticsIntent);
				checkProTime();
				break;
			case R.id.settingsTabButton:
				highlightTab(v.getId());
				switchTab(settingsTag, advancedIntent);
				checkProTime();
				break;
			case R.id.cancelDownloadButton:
				if (downloadTask != null) {
					downloadTask.cancel();
				}
				if (downloadProgressDialog != null &&
						downloadProgressDialog.isShowing() && !isFinishing()) {
					downloadProgressDialog.dismiss();
				}
				// Restamping updatetime after a cancel delays the next automatic version check by
				// the full 14-day interval.
				saveUpdateTime(System.currentTimeMillis());
				break;
			case R.id.helpMenuButton:
				dismissMenu();
				try {
					String language = getResources().getConfiguration().locale.getLanguage();
					// A "zh" locale language opens one help page; every other language opens the
					// other.
					if ("zh".equals(language)) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/cn/blog/guide"));
					} else {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/blog/help"));
					}
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(intent);
				} catch (Exception e) {
					CustomizeToast.makeText(getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT,
			        		R.drawable.dialog_alert_icon).show();
				}
				break;
			case R.id.abootMenuButton:
				dismissMenu();
				intent = new Intent(getBaseContext(), AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.updateMenuButton:
				dismissMenu();
				if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
					loadingDialog.show();
				}
				// The cast is needed because this class implements both VersionCheckListener and
				// VersionCheckCallback; it decides which interface the task reports to, while
				// onStart passes the VersionCheckCallback one.
				versionCheckTask = new VersionCheckTask("https://b.vendor.example/batteryversionupdate.php");
				versionCheckTask.setListener((VersionCheckListener) this);
				versionThread = new Thread(versionCheckTask);
				versionThread.start();
				break;
			case R.id.reviewsMenuButton:
				try {
					dismissMenu();
					// Failure to start a handler for the store link is caught below and reported
					// with a toast.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BatteryConstants.playStoreUrl));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(intent);
				} catch (Exception e) {
					CustomizeToast.makeText(getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT,
			        		R.drawable.dialog_alert_icon).show();
				}
				break;
		}
	}
	
	private void dismissMenu() {
		if (menuPopup != null && menuPopup.isShowing() && !isFinishing()) {
			menuPopup.dismiss();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (BatteryApplication.startTime == 0) {
			BatteryApplication.startTime = System.currentTimeMillis();
		}
		// Nothing is reported without a network. Until "updateinfodata" is true, only the
		// device-info task runs, and the timed checks wait for a later onStart.
		if (BatteryHelper.isNetworkAvailable(getBaseContext())) {
			boolean updateInfoData = preferences.getBoolean("updateinfodata", false);
			if (!updateInfoData) {
				updateCheckTask = new UpdateTask(this, false, false);
				updateCheckTask.setListener(this);
				executor.submit(updateCheckTask);
			} else {
				updateTime = preferences.getLong("updatetime", 0);
				updateAliveTime = preferences.getLong("updatealivetime", 0);
				updateEventTime = preferences.getLong("updateeventtime", 0);
				// A missing timestamp is set to now, so the first timed check waits a full
				// interval instead of running at once.
				if (updateTime == 0) {
					updateTime = System.currentTimeMillis();
					saveUpdateTime(updateTime);
				}
				if (updateAliveTime == 0) {
					updateAliveTime = System.currentTimeMillis();
					saveUpdateAliveTime(updateAliveTime);
				}
				if (updateEventTime == 0) {
					updateEventTime = System.currentTimeMillis();
					saveUpdateEventTime(updateEventTime);
				}
				// When DateUtils.daysBetween reports at least 14 days, a version check is queued
				// and updatetime is stamped right away, so a failed check is not retried before
				// another 14 days.
				if (DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(updateTime)) >= 14) {
					versionCheckTask = new VersionCheckTask("https://b.vendor.example/batteryversionupdate.php");
					versionCheckTask.setListener((VersionCheckCallback) this);
					executor.submit(versionCheckTask);
					saveUpdateTime(System.currentTimeMillis());
				}
				// The heartbeat runs at most once per day. It is marked as an event report when
				// seven or more days have passed since updateeventtime. Both stamps are saved only
				// in onReportResult.
				if (DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(updateAliveTime)) > 0) {
					boolean isEvent = false;
					if (DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(updateEventTime)) >= 7) {
						isEvent = true;
					}
					aliveCheckTask = new UpdateTask(this, true, isEvent);
					aliveCheckTask.setListener(this);
					executor.submit(aliveCheckTask);
				}
				// 检测是否需要上传日志
				uploadErrorLogs();
			}
		}
	}
	
	/**
	 * Package-private, unlike the other save helpers; commit writes synchronously.
	 */
	void saveUpdateTime(long time) {
		Editor editor = preferences.edit();
		editor.putLong("updatetime", time);
		editor.commit();
	}
	
	private void saveUpdateAliveTime(long time) {
		Editor editor = preferences.edit();
		editor.putLong("updatealivetime", time);
		editor.commit();
	}
	
	private void saveProTime() {
		Editor editor = preferences.edit();
		editor.putLong("ProTime", System.currentTimeMillis());
		editor.commit();
	}
	
	private void saveUpdateEventTime(long time) {
		Editor editor = preferences.edit();
		editor.putLong("updateeventtime", time);
		editor.commit();
	}
	
	/**
	 * On the very first call the dialog is shown and the time is stored. The 5-day test then sees
	 * a zero-day gap and does nothing. A later call five or more days after the stored time shows
	 * the dialog again and restamps it.
	 */
	private void checkProTime() {
		proTime = preferences.getLong("ProTime", 0);
		if (proTime == 0) {
			proTime = System.currentTimeMillis();
			saveProTime();
			ProVersionDialog proDialog = new ProVersionDialog(BatteryManagerActivity.this);
			if (!proDialog.isShowing() && !isFinishing()) {
				proDialog.show();
			}
		}
		if (DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(proTime)) >= 5) {
			// 每五天弹出一次购买界面
			saveProTime();
			ProVersionDialog proDialog = new ProVersionDialog(BatteryManagerActivity.this);
			if (!proDialog.isShowing() && !isFinishing()) {
				proDialog.show();
			}
		}
	}
	
	// Shows the dialog with the latest and current version, download size and release notes
	void showUpdateDialog(VersionInfo updateInfo) {
		// A new dialog is built on every call, and the view fields are reassigned to that dialog's
		// widgets.
		updateDialog = new Dialog(this, R.style.SampleDialog);
		updateDialog.setContentView(R.layout.updateversioninfolayout);
		updateInfoText = (TextView)updateDialog.findViewById(R.id.updateInfoText);
		latestVersionText = (TextView)updateDialog.findViewById(R.id.latestVersionText);
		currentVersionText = (TextView)updateDialog.findViewById(R.id.currentVersionText);
		sizeVersionText = (TextView)updateDialog.findViewById(R.id.sizeVersionText);
		updateButton = (Button)updateDialog.findViewById(R.id.updateButton);
		updateButton.setOnClickListener(new UpdateDialogClickListener(this, updateInfo));
		laterButton = (Button)updateDialog.findViewById(R.id.laterButton);
		laterButton.setOnClickListener(new DismissDialogClickListener(this));
		latestVersionText.setText(String.format("V%s", updateInfo.getVersion()));
		currentVersionText.setText(String.format("V%s", VersionUtils.getVersionName(getBaseContext())));
		// 1048576 bytes is shown when the size string is missing or not a number.
		long fileSize = 1048576L;
		try {
			fileSize = Long.parseLong(updateInfo.getFileSize());
		} catch (Exception e) {
		}
		sizeVersionText.setText(Formatter.formatFileSize(getBaseContext(), fileSize));
		// The release notes are treated as HTML markup.
		updateInfoText.setText(Html.fromHtml(updateInfo.getUpdateInfo()));
		if (updateDialog != null && !updateDialog.isShowing() && !isFinishing()) {
			updateDialog.show();
		}
	}
	
	// Starts downloading the new version and shows the progress dialog
	void startDownload(String downloadUrl) {
		// The task is also registered as the progress dialog's stop listener, and the bar is reset
		// to 0 before the dialog is shown.
		downloadTask = new DownloadTask(getBaseContext(), downloadUrl, this);
		downloadProgressDialog.setStopListener(downloadTask);
		progressBar.setProgress(0);
		if (downloadProgressDialog != null && !downloadProgressDialog.isShowing() && !isFinishing()) {
			downloadProgressDialog.show();
		}
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu key: an open popup is dismissed. Otherwise the child activity gets the key first,
		// and if it does not consume it the popup opens at the bottom-left of the batterymain
		// view. The key is always reported as handled.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuPopup.isShowing() && !isFinishing()) {
				menuPopup.dismiss();
			} else {
				if (!getLocalActivityManager().getCurrentActivity().isFinishing()) {
					if (getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event)) {
						return true;
					}
				}
				if (menuPopup != null && !menuPopup.isShowing() && !isFinishing()) {
					menuPopup.showAtLocation((View) findViewById(R.id.batterymain), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuPopup.isShowing() && !isFinishing()) {
				menuPopup.dismiss();
			} else {
				if (!getLocalActivityManager().getCurrentActivity().isFinishing()) {
					if (getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event)) {
						return true;
					}
				}
				// When launched from a widget, Back finishes with RESULT_OK. Otherwise, if
				// vibrateOnAlert is set, default Back handling runs after a gc request.
				if (!BatteryFlags.startedFromWidget) {
					if (BatteryConstants.vibrateOnAlert) {
						try {
							Runtime.getRuntime().gc();
						} catch (Exception e) {
						}
						return super.onKeyDown(keyCode, event);
					} else {
						try {
							// Index 0 is this task and index 1 the one below it. If that task's
							// top activity is the launcher, or there is no second task, the home
							// screen is started instead of finishing. Any exception falls back to
							// default Back handling.
							List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(2);
							if (runningTasks.size() == 2) {
								ActivityManager.RunningTaskInfo previousTask = runningTasks.get(1);
								String topPackageName = previousTask.topActivity.getPackageName();
								if (launcherPackage.equals(topPackageName)) {
									Intent homeIntent = new Intent(Intent.ACTION_MAIN);
							        homeIntent.addCategory(Intent.CATEGORY_HOME);
							        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
											Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							        startActivity(homeIntent);
								} else {
									return super.onKeyDown(keyCode, event);
								}
							} else {
								Intent homeIntent = new Intent(Intent.ACTION_MAIN);
						        homeIntent.addCategory(Intent.CATEGORY_HOME);
						        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
										Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						        startActivity(homeIntent);
							}
						} catch (Exception e) {
							Log.e("BatteryManagerActivity", "Exception", e);
							return super.onKeyDown(keyCode, event);
						}
						return true;
					}
				} else {
					setResult(RESULT_OK);
					finish();
					return super.onKeyDown(keyCode, event);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clears the shared running-app and service maps each time this activity leaves the
		// screen.
		BatteryApplication.mRunningMap.clear();
		BatteryApplication.mServiceMap.clear();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The elapsed time since startTime is reported and the start is reset. For example, a
		// start at t and a pause at t+60000 reports 60000 ms.
		long useTime = System.currentTimeMillis() - BatteryApplication.startTime;
		if (useTime > 0) {	
			Analytics.getInstance().trackEvent("EventBatteryUseTime", useTime);
			BatteryApplication.startTime = System.currentTimeMillis();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels every task this activity may have started; tasks never created are still null
		// and are skipped.
		super.onDestroy();
		if (downloadTask != null) {
			downloadTask.cancel();
		}
		if (logUploadTask != null) {
			logUploadTask.cancel();
		}
		if (versionCheckTask != null) {
			versionCheckTask.cancel();
		}
		if (updateCheckTask != null) {
			updateCheckTask.cancel();
		}
		if (aliveCheckTask != null) {
			aliveCheckTask.cancel();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// From API 11, walks up the superclass chain to the class named Activity and reflectively
		// calls noteStateNotSaved on its mFragments. The fragment manager is then not left marked
		// as saved. Any reflection failure is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Class<?> classType = getClass();
			try {
				do {
					classType = classType.getSuperclass();
				} while (!"Activity".equals(classType.getSimpleName()));
				Field fragmentsField = classType.getDeclaredField("mFragments");
				fragmentsField.setAccessible(true);
				Object mFragments = fragmentsField.get(this);
				Method noteStateNotSavedMethod = mFragments.getClass().getDeclaredMethod("noteStateNotSaved");
				noteStateNotSavedMethod.invoke(mFragments);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Collects every non-empty file ending in "errbattery.lg", each framed by start and end
	 * markers with its path first. A read error keeps the lines read so far. A task is submitted
	 * only when something was collected.
	 */
	private void uploadErrorLogs() {
		StringBuffer logStrBuffer = new StringBuffer();
        File fileDir = new File(logDirectory);
        if (fileDir.isDirectory()) {
            File[] fileList = fileDir.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    if (file != null && file.exists()) {
                        if (file.length() > 0 && file.getPath().endsWith("errbattery.lg")) {
                        	logStrBuffer.append("=========Start==========\r\n");
                        	logStrBuffer.append(file.getAbsolutePath()).append("\r\n");
                            BufferedReader reader = null;
                            try {
                                reader = new BufferedReader(
                                        new InputStreamReader(new FileInputStream(file), "UTF-8"));
                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                	logStrBuffer.append(line).append("\r\n");
                                }
                            } catch (Exception e) {
                            } finally {
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (Exception e) {
                                    	e.printStackTrace();
                                    }
                                }
                            }
                            logStrBuffer.append("==========End=========\n");
                        }
                    }
                }
            }
        }
		if (!StringUtils.isEmpty(logStrBuffer.toString())) {
			logUploadTask = new LogUploadTask(this, logStrBuffer.toString());
			logUploadTask.setListener(this);
			executor.submit(logUploadTask);
		}
	}

	@Override
	public void onUpdateState(int code) {
		// The numbered messages are interpreted by UpdateHandler: 1 state, 2 version info, 3
		// finished file, 4 available update, 6 file size, 7 progress, 8 no network and 9 log
		// upload done.
		HandlerUtils.sendMessage(handler, 1, code);
	}

	@Override
	public void onUpdateAvailable(VersionInfo updateInfo) {
		// Restamping here keeps the automatic 14-day check from repeating soon after an update was
		// offered.
		saveUpdateTime(System.currentTimeMillis());
		HandlerUtils.sendMessage(handler, 4, updateInfo);
	}

	@Override
	public void onDownloadFileSize(int fileSize) {
		HandlerUtils.sendMessage(handler, 6, fileSize);
	}

	@Override
	public void onUpdateInfo(VersionInfo updateInfo) {
		HandlerUtils.sendMessage(handler, 2, updateInfo);
	}

	@Override
	public void onDownloadProgress(int downloaded) {
		HandlerUtils.sendMessage(handler, 7, downloaded);
	}
	
	/**
	 * Initialised when the object is constructed, so the handler exists before any task can call
	 * back.
	 */
	private Handler handler = new UpdateHandler(this);

	@Override
	public void onDownloadComplete(File downFile) {
		HandlerUtils.sendMessage(handler, 3, downFile);
	}

	@Override
	public void onReportResult(String updateResult, boolean isEvent) {
		// "info=ok" marks device info as sent and queues a SystemInfoTask. "alive=ok" restamps the
		// heartbeat and, for event reports, the event time, then flushes analytics. Any other
		// reply changes no stamp, so the next onStart tries again.
		if (!StringUtils.isEmpty(updateResult)) {
			if ("info=ok".equals(updateResult.trim())) {
				// 提交设备信息成功
				Editor editor = preferences.edit();
				editor.putBoolean("updateinfodata", true);
				editor.commit();
				SystemInfoTask systemInfoUpdate = new SystemInfoTask(this);
				systemInfoUpdate.setCallback(this);
				executor.submit(systemInfoUpdate);
			} else if ("alive=ok".equals(updateResult.trim())) {
				// 提交心跳成功
				saveUpdateAliveTime(System.currentTimeMillis());
				if (isEvent) {
					// 如果是提交事件状态成功则记录当前时间
					saveUpdateEventTime(System.currentTimeMillis());
					Analytics.getInstance();
					Analytics.flush();
				}
			}
		}
	}

	@Override
	public void onLogUploaded(String response) {
		if (!StringUtils.isEmpty(response)) {
			// On "loginfo=ok" every file in the log directory is deleted, not only the
			// "errbattery.lg" files that were sent.
			if ("loginfo=ok".equals(response.trim())) {
				File fileDir = new File(logDirectory);
		        if (fileDir.isDirectory()) {
		            File[] fileList = fileDir.listFiles();
		            if (fileList != null) {
		                for (File file : fileList) {
	                		//上传成功后删除日志
	                		file.delete();
		                }
		            }
		        }
			}
			// Sent for any non-empty reply, successful or not; a null or empty reply sends
			// nothing.
			HandlerUtils.sendMessage(handler, 9);
		}
	}

	@Override
	public void onNoNetwork() {
		// Message 8 always carries the value 1.
		HandlerUtils.sendMessage(handler, 8, 1);
	}
	
}
