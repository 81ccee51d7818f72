/*
 * Shows battery and CPU readings and lets the user pick one of six power modes, then applies the
 * chosen mode through a background service. onCreate wires the views and tags each mode layout
 * with its mode number. onResume then loads the saved mode, rebuilds the running-service list,
 * registers the battery-changed receiver and schedules two refresh tasks, and onPause cancels the
 * tasks and unregisters the receiver. A mode click goes through onClick to selectMode, which saves
 * the mode and hands it to ChangeModeServiceThread when the service is running, or starts the
 * service otherwise; the listener callbacks then update the dialog, toasts and status row. The
 * static BatteryApplication.mServiceMap is shared state: refreshServiceStatus rebuilds it and
 * selectMode reads it.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.DeviceUtils;
import com.common.util.ScreenshotUtils;
import com.common.util.StorageUtils;
import com.common.util.StringUtils;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.RadialProgressWidget;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.BatteryFlags;
import com.elravia.battery.R;
import com.elravia.battery.control.CompletionListener;
import com.elravia.battery.control.CpuTimeStats;
import com.elravia.battery.control.ListenerHolder;
import com.elravia.battery.control.ProgressListener;
import com.elravia.battery.control.ProgressListenerHolder;
import com.elravia.battery.control.ScanListener;
import com.elravia.battery.control.UpdateListener;
import com.elravia.battery.gui.dialog.KillAppDialog;
import com.elravia.battery.gui.dialog.LoadingDialog;
import com.elravia.battery.gui.dialog.SuperAppCheckDialog;
import com.elravia.battery.modes2.ModePrefs;
import com.elravia.battery.util.BatteryHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class OptimizeActivity extends Activity implements View.OnClickListener, ProgressListener,
        CompletionListener, ScanListener, UpdateListener {

    private final String logTag = "OptimizeActivity";
    private ActivityManager activityManager;
    private TextView currentModeText;
    private TextView cpuStatsText;
    RadialProgressWidget progressWidget;
    private LoadingDialog loadingDialog;
    private TextView loadingText;
    private int screenHeight;
    private TextView phoneTypeText;
    TextView cpuText;
    TextView statusText;
    TextView healthText;
    private TextView serviceStatusText;
    private SharedPreferences prefs;
    int displayedLevel;
    private IntentFilter batteryChangedFilter;
    String temperatureValue;
    String batteryHealthText;
    String batteryStatusText;
    TextView voltageText;
    TextView temperatureText;
    /**
     * The handler, the two runnables and the receiver below each get this activity; onResume posts
     * and registers them, and onPause removes them.
     */
    Handler handler = new OptimizeHandler(this);
    View cpuLabelLayout;
    /**
     * Divisor that turns the raw level from BatteryExec into a percentage in updateBatteryInfo; it
     * is static and starts at 100.
     */
    static int batteryMaxLevel = 100;
    /**
     * The order here is only the loop order; the mode number of each layout comes from the switch
     * in initModeLayouts, not from its position in this array.
     */
    private final int[] modeLayoutIds = {
            R.id.aimodeLayout, R.id.powersaveModeLayout, R.id.gamemodeLayout,
            R.id.dailymodeLayout, R.id.standbyModeLayout, R.id.customModeLayout
    };
    /**
     * Mode number 1 to 6, matching the layout tags. It is 0 until onResume loads it from prefs,
     * and selectMode updates it when the user picks a different mode.
     */
    int selectedModeId;

    Runnable refreshRunnable = new OptimizeRefreshTask(this);

    Runnable slowRefreshRunnable = new OptimizeDelayedTask(this);

    private BroadcastReceiver batteryReceiver = new OptimizeBatteryReceiver(this);

    // Captures the main layout to an image file and offers it through a share chooser.
    static void shareScreenshot(OptimizeActivity activity) {
        // Works only when hosted by a parent activity and neither is finishing; without a parent
        // it returns and does nothing.
        if (!activity.isFinishing() && activity.getParent() != null && !activity.getParent().isFinishing()) {
            LinearLayout mainLayout = (LinearLayout) activity.findViewById(R.id.optimizeMain);
            String screenshotPath;
            if (StorageUtils.isExternalStorageMounted()) {
                // On external storage the image goes to DCIM/battery under the root from
                // ScreenshotUtils. Any failure to create either folder is ignored here and only
                // shows up as a missing file below.
                File dcimDir = new File(new StringBuilder(String.valueOf(ScreenshotUtils.getStorageRoot())).append("/DCIM").toString());
                if (!dcimDir.exists()) {
                    try {
                        dcimDir.mkdir();
                    } catch (Exception e) {
                    }
                }
                File batteryDir = new File(dcimDir + "/battery");
                if (!batteryDir.exists()) {
                    try {
                        batteryDir.mkdir();
                    } catch (Exception e) {
                    }
                }
                screenshotPath = new StringBuilder(String.valueOf(batteryDir.getPath())).append("/screenshot_opgscreen.png").toString();
                ScreenshotUtils.saveBitmap(ScreenshotUtils.captureView(mainLayout), screenshotPath);
            } else {
                // Without mounted external storage the image is written into the app's own data
                // folder instead.
                screenshotPath = "/data/data/" + activity.getPackageName() + "/screenshot.png";
                ScreenshotUtils.saveBitmap(ScreenshotUtils.captureView(mainLayout), screenshotPath);
            }
            File screenshotFile = new File(screenshotPath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // If saving failed and no file exists, the share falls back to a text-only message
            // with the same share text.
            if (screenshotFile.exists()) {
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share));
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(screenshotFile));
                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_info));
                shareIntent.putExtra("sms_body", activity.getString(R.string.share_info));
            } else {
                shareIntent.setType("text/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_info));
                shareIntent.putExtra("sms_body", activity.getString(R.string.share_info));
            }
            try {
                // A failure to start the chooser is only logged, so the user sees nothing happen.
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share)));
            } catch (Exception e) {
                Log.e("Exception", "e", e);
            }
        }
    }

    // Reads the current battery and CPU state and shows it in the views.
    static void updateBatteryInfo(OptimizeActivity activity) {
        // These BatteryExec calls refresh its cached values, and the getLast... getters below read
        // those cached values; the getters come after the refresh calls for that reason.
        BatteryExec.getInstance().batteryUpdate();
        BatteryExec.getInstance().scalingCurFreq();
        BatteryExec.getInstance().cpuinfoMaxFreq();
        // Integer percentage of batteryMaxLevel. With the max at 100, a raw 57 stays 57; with a
        // max of 200 it would give 5700 / 200 = 28, the fraction dropped.
        int level = BatteryExec.getInstance().getLastBatteryLevel() * 100 / batteryMaxLevel;
        int displayLevel;
        // With the 1 % setting on, a non-negative reading from BatteryHelper replaces the scaled
        // level and is capped at 100. A negative reading falls back to the scaled level.
        if (BatteryConstants.onePercent && (displayLevel = BatteryHelper.readSysValue()) >= 0) {
            if (displayLevel > 100) {
                displayLevel = 100;
            }
        } else {
            displayLevel = level;
        }
        int lastScalingCurFreq = BatteryExec.getInstance().getLastScalingCurFreq();
        int lastPlugType = BatteryExec.getInstance().getLastPlugType();
        int lastBatteryHealth = BatteryExec.getInstance().getLastBatteryHealth();
        int lastBatteryVoltage = BatteryExec.getInstance().getLastBatteryVoltage();
        int lastBatteryTemperature = BatteryExec.getInstance().getLastBatteryTemperature();
        int lastBatteryStatus = BatteryExec.getInstance().getLastBatteryStatus();
        BatteryExec.getInstance().scalingGovernor();
        // A current frequency of 0 hides the CPU row, and a later non-zero one shows it again.
        // displayedLevel is only updated while the frequency is non-zero.
        if (lastScalingCurFreq == 0) {
            activity.cpuLabelLayout.setVisibility(View.GONE);
        } else {
            activity.cpuLabelLayout.setVisibility(View.VISIBLE);
            BatteryExec.getInstance().scalingMaxFrequencies();
            activity.cpuText.setText(formatFrequency(lastScalingCurFreq));
            if (activity.displayedLevel != displayLevel) {
                activity.displayedLevel = displayLevel;
            }
        }
        // A level of 0 or below leaves the radial widget at its previous value instead of
        // resetting it.
        if (displayLevel > 0) {
            activity.progressWidget.setCurrentValue(displayLevel);
        }
        activity.voltageText.setText(lastBatteryVoltage + " " + activity.getString(R.string.battery_voltage_units));
        // In Fahrenheit mode BatteryHelper builds the whole text, so no unit string is appended.
        // The Celsius path appends the unit string to the tenths-formatted value, e.g. a reading
        // of 312 gives "31.2" plus the unit.
        if (BatteryConstants.fahrenheitTemp) {
            activity.temperatureValue = BatteryHelper.formatFahrenheit(activity.getBaseContext(), lastBatteryTemperature);
            activity.temperatureText.setText(activity.temperatureValue);
        } else {
            activity.temperatureValue = formatTemperature(lastBatteryTemperature);
            activity.temperatureText.setText(activity.temperatureValue + activity.getString(R.string.battery_temperature_units));
        }
        if (lastBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            activity.batteryStatusText = activity.getString(R.string.battery_status_charging);
            // A plug type of 0 means no plug is reported, so only the plain charging text is
            // shown. Any positive type other than AC is labelled as USB.
            if (lastPlugType > 0) {
                activity.batteryStatusText = new StringBuilder(String.valueOf(activity.batteryStatusText)).append(" ")
                        .append(activity.getString(lastPlugType == BatteryManager.BATTERY_PLUGGED_AC ? R.string.battery_status_charging_ac
                                : R.string.battery_status_charging_usb)).toString();
            }
        } else if (lastBatteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            activity.batteryStatusText = activity.getString(R.string.battery_status_discharging);
        } else if (lastBatteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            activity.batteryStatusText = activity.getString(R.string.battery_status_not_charging);
        } else if (lastBatteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
            activity.batteryStatusText = activity.getString(R.string.battery_status_full);
        } else {
            activity.batteryStatusText = activity.getString(R.string.battery_status_unknown);
        }
        activity.statusText.setText(activity.batteryStatusText);
        // Only good health gets the highlight colour; every other health value, including unknown
        // ones, is shown in gray.
        if (lastBatteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
            activity.batteryHealthText = activity.getString(R.string.battery_health_good);
            activity.healthText.setTextColor(0xFF439E2F);
        } else if (lastBatteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            activity.batteryHealthText = activity.getString(R.string.battery_health_overheat);
            activity.healthText.setTextColor(Color.GRAY);
        } else if (lastBatteryHealth == BatteryManager.BATTERY_HEALTH_DEAD) {
            activity.batteryHealthText = activity.getString(R.string.battery_health_dead);
            activity.healthText.setTextColor(Color.GRAY);
        } else if (lastBatteryHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            activity.batteryHealthText = activity.getString(R.string.battery_health_over_voltage);
            activity.healthText.setTextColor(Color.GRAY);
        } else if (lastBatteryHealth == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            activity.batteryHealthText = activity.getString(R.string.battery_health_unspecified_failure);
            activity.healthText.setTextColor(Color.GRAY);
        } else {
            activity.batteryHealthText = activity.getString(R.string.battery_health_unknown);
            activity.healthText.setTextColor(Color.GRAY);
        }
        activity.healthText.setText(activity.batteryHealthText);
    }

    /**
     * Stores the mode number 1 to 6 as each layout's tag. highlightMode, selectMode and onProgress
     * all depend on these tags, so this must run before any of them; an untagged view would fail
     * the Integer cast there.
     */
    private void initModeLayouts() {
        int length = modeLayoutIds.length;
        for (int index = 0; index < length; index++) {
            int i;
            View v = findViewById(modeLayoutIds[index]);
            v.setOnClickListener(this);
            switch (modeLayoutIds[index]) {
                case R.id.aimodeLayout:
                    i = 1;
                    break;
                case R.id.powersaveModeLayout:
                    i = 2;
                    break;
                case R.id.gamemodeLayout:
                    i = 3;
                    break;
                case R.id.dailymodeLayout:
                    i = 4;
                    break;
                case R.id.standbyModeLayout:
                    i = 5;
                    break;
                case R.id.customModeLayout:
                    i = 6;
                    break;
                default:
                    i = 1;
                    break;
            }
            v.setTag(i);
        }
        // Called from onCreate while selectedModeId is still 0, so no layout matches yet; onResume
        // later highlights the saved mode.
        highlightMode(selectedModeId);
    }

    /**
     * Treats the input as kHz and uses integer division, so 1512000 gives "1512MHz" and 998400
     * gives "998MHz".
     */
    static String formatFrequency(int frequency) {
        return new StringBuilder(String.valueOf(frequency / 1000)).append("MHz").toString();
    }

    /**
     * Splits a value in tenths into whole and tenths digits, e.g. 375 gives "37.5" and -5 gives
     * "-0.5"; only the whole value carries the sign.
     */
    static String formatTemperature(int temperature) {
        int v = Math.abs(temperature);
        return new StringBuilder(temperature < 0 ? "-" : "").append(v / 10).append(".").append(v % 10).toString();
    }

    /**
     * Fills in BatteryApplication.app from getApplication when it is still null. Either way it
     * registers this activity as the shell callback and then asks the control manager for root.
     */
    private void bindControlManager() {
        if (BatteryApplication.app != null) {
            BatteryApplication.app.getControlManager().setShellCallback(this);
            BatteryApplication.app.getControlManager().requestRoot();
        } else {
            BatteryApplication.app = (BatteryApplication) getApplication();
            BatteryApplication.app.getControlManager().setShellCallback(this);
            BatteryApplication.app.getControlManager().requestRoot();
        }
    }

    /**
     * Registers this activity with ListenerHolder before starting the thread, so the listener is
     * already set when the thread runs.
     */
    private void runRootInBackground() {
        ListenerHolder.getInstance().setListener(this);
        new StartBatteryServiceThread(this).start();
    }

    /**
     * Marks the layout whose tag equals modeId and clears the rest. The label text uses the
     * selectedModeId field, and every caller here passes that same field.
     */
    private void highlightMode(int modeId) {
        int length = modeLayoutIds.length;
        for (int index = 0; index < length; index++) {
            View v = findViewById(modeLayoutIds[index]);
            if (((Integer) v.getTag()).intValue() == modeId) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
        currentModeText.setText(Html.fromHtml(String.format("<u>%s</u>", new Object[] { BatteryHelper.getModeName(getBaseContext(), selectedModeId) })));
    }

    /**
     * Rebuilds the shared service map from scratch on each call, so a process that has stopped
     * drops out.
     */
    private void refreshServiceStatus() {
        BatteryApplication.mServiceMap.clear();
        // The argument is the largest number of services the system should return. A null list is
        // treated as empty.
        List<RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(0x3e7);
        int numServices = (runningServiceInfos != null ? runningServiceInfos.size() : 0);
        for (int i = 0; i < numServices; i++) {
            RunningServiceInfo serviceInfo = (RunningServiceInfo) runningServiceInfos.get(i);
            // Keeps services that are started or have a client label, skips persistent processes
            // and keys the map by process name, so several services in one process count once.
            if ((serviceInfo.started || serviceInfo.clientLabel != 0)
                    && (serviceInfo.flags & RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == 0
                    && !BatteryApplication.mServiceMap.containsKey(serviceInfo.process)) {
                BatteryApplication.mServiceMap.put(serviceInfo.process, serviceInfo.process);
            }
        }

        // The status reads "on" only when a running service's process name equals this app's
        // package name.
        if (BatteryApplication.mServiceMap.containsKey(getPackageName())) {
            serviceStatusText.setText(R.string.on);
            serviceStatusText.setTextColor(0xFF439E2F);
        } else {
            serviceStatusText.setTextColor(Color.GRAY);
            serviceStatusText.setText(R.string.off);
        }
    }

    /**
     * Entry point for applying a mode, reached from onClick and onProgress with a mode layout's
     * view id.
     */
    private void selectMode(int resourceId) {
        ListenerHolder.getInstance().setListener(this);

        BatteryHelper.reportModeEvent(resourceId);
        // Refreshes the service map first, because the branches below decide between changing and
        // starting the service from it.
        refreshServiceStatus();

        int length = modeLayoutIds.length;
        int id = 0;
        // Finds the mode number from the clicked layout's tag. An id that matches no layout leaves
        // id at 0, which then differs from any saved mode.
        for (int index = 0; index < length; index++) {
            View v = findViewById(modeLayoutIds[index]);
            if (v.getId() == resourceId) {
                v.setSelected(true);
                id = ((Integer) v.getTag()).intValue();
            } else {
                v.setSelected(false);
            }
        }

        String thisKernelVersion = System.getProperty("os.version");
        if (thisKernelVersion == null) {
            thisKernelVersion = "";
        }
        // An empty stored kernel version is replaced by whatever saveKernelVersion returns. After
        // that, the toast appears on every mode change while the stored version differs from
        // os.version.
        String lastKernelVersion = ModePrefs.loadKernelVersion(prefs);
        if ("".equals(lastKernelVersion)) {
            lastKernelVersion = ModePrefs.saveKernelVersion(prefs);
        }
        if (!"".equals(lastKernelVersion)
                && !lastKernelVersion.equals(thisKernelVersion)) {
            CustomizeToast
                    .makeText(
                            getBaseContext(),
                            R.string.your_kernel_version_is_different,
                            Toast.LENGTH_LONG, R.drawable.dialog_alert_icon)
                    .show();
        }

        // A new mode is saved, shown and applied. Re-selecting the current mode, in the else
        // branch, only starts the service when it is not running and does not save anything again.
        if (id != selectedModeId) {
            if (loadingDialog != null && !loadingDialog.isShowing()
                    && !isFinishing() && !isHostFinishing()) {
                loadingDialog.show();
            }
            selectedModeId = id;
            ModePrefs.saveModeId(prefs, selectedModeId);
            currentModeText.setText(Html
                    .fromHtml(String.format(
                            "<u>%s</u>",
                            BatteryHelper.getModeName(getBaseContext(),
                                    selectedModeId))));
            // When the service already runs, the change is applied through it. Otherwise the
            // service is started with the shell marked not running.
            if (BatteryApplication.mServiceMap.containsKey(getPackageName())) {
                // service already running

                ListenerHolder.getInstance().setListener(this);

                new ChangeModeServiceThread(this).start();
            } else {
                // no service
                if (DeviceUtils.isRooted()) {
                    // The rooted and non-rooted paths both mark the shell not running first. The
                    // rooted path then requests root through the control manager, and the other
                    // starts StartBatteryServiceThread.
                    BatteryApplication.app.getControlManager()
                            .setRunning(false);
                    bindControlManager();
                } else {
                    BatteryApplication.app.getControlManager()
                            .setRunning(false);
                    runRootInBackground();
                }
            }
            // Rebuilt again so the status row reflects any change the steps above have already
            // made.
            refreshServiceStatus();
        } else {
            // Always true here, since this branch is only reached when id equals selectedModeId.
            if (id == selectedModeId) {
                // the same

                if (!BatteryApplication.mServiceMap.containsKey(getPackageName())) {
                    // no service
                    if (loadingDialog != null && !loadingDialog.isShowing()
                            && !isFinishing() && !isHostFinishing()) {
                        loadingDialog.show();
                    }
                    if (DeviceUtils.isRooted()) {
                        BatteryApplication.app.getControlManager()
                                .setRunning(false);
                        bindControlManager();
                    } else {
                        BatteryApplication.app.getControlManager()
                                .setRunning(false);
                        runRootInBackground();
                    }
                }
                refreshServiceStatus();
            }
        }
    }

    /**
     * Opens the custom mode screen for the given mode number 1 to 6 and passes it in the MODE_TYPE
     * extra.
     */
    private void openCustomMode(int mode) {
        Intent customModeIntent = new Intent(this, CustomModeActivity.class);
        customModeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customModeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        customModeIntent.putExtra("android.intent.extra.MODE_TYPE", mode);
        startActivity(customModeIntent);
    }

    /**
     * False when there is no parent, so the dialog guards also pass for an activity that is not
     * hosted.
     */
    private boolean isHostFinishing() {
        return getParent() != null && getParent().isFinishing();
    }

    /**
     * True when BatteryHelper counts two or more su apps. On a rooted device, each mode click then
     * shows the su apps dialog instead of switching.
     */
    private boolean hasSeveralSuApps() {
        int suAppCount = BatteryHelper.countSuApps(getBaseContext());
        return suAppCount >= 2;
    }

    private void showSuAppsDialog() {
        // The dialog is built on the parent activity, so this path assumes the screen is hosted.
        SuperAppCheckDialog dialog = new SuperAppCheckDialog(getParent());
        if (!dialog.isShowing() && !isFinishing() && !isHostFinishing()) {
            dialog.show();
        }
    }

    @Override
    public final void onUpdate() {

    }

    /**
     * Maps a mode number back to its layout id, the reverse of initModeLayouts. Numbers outside 1
     * to 6 are ignored.
     */
    @Override
    public final void onProgress(int modeType) {
        if (modeType == 6) {
            selectMode(R.id.customModeLayout);
        } else if (modeType == 4) {
            selectMode(R.id.dailymodeLayout);
        } else if (modeType == 3) {
            selectMode(R.id.gamemodeLayout);
        } else if (modeType == 2) {
            selectMode(R.id.powersaveModeLayout);
        } else if (modeType == 5) {
            selectMode(R.id.standbyModeLayout);
        } else if (modeType == 1) {
            selectMode(R.id.aimodeLayout);
        }
    }

    @Override
    public final void onPackage(String packageName) {
        // Shows the package name as progress text inside the loading dialog.
        loadingText.setText(packageName);
    }

    @Override
    public final void onStateChanged(boolean isRunning, boolean bindSuccess) {
        // A failed bind falls back to the background service thread. The "root fails" toast then
        // appears only when the shell is also reported as not running; a failed bind while running
        // shows no toast.
        if (!bindSuccess) {
            runRootInBackground();
        }
        if (bindSuccess) {
            if (loadingDialog != null && loadingDialog.isShowing()
                    && !isFinishing() && !isHostFinishing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
            }
            CustomizeToast.makeTextWithoutIcon(getBaseContext(), R.string.please_wait, Toast.LENGTH_LONG).show();
        } else if (!isRunning) {
            CustomizeToast.makeTextWithoutIcon(getBaseContext(), R.string.root_fails, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onComplete() {

    }

    /**
     * Marks the service on and dismisses the loading dialog. When BatteryFlags.startedFromWidget is set, it
     * finishes the hosting activity with RESULT_OK.
     */
    @Override
    public final void onFinished() {
        // Uses the same "on" text and colour as refreshServiceStatus, without rebuilding the
        // service map.
        serviceStatusText.setText(R.string.on);
        serviceStatusText.setTextColor(0xFF439E2F);
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing() && !isHostFinishing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
        // Without a parent, the widget flag has no effect here.
        if (BatteryFlags.startedFromWidget) {
            if (getParent() != null) {
                getParent().setResult(RESULT_OK);
                getParent().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch matches a view id registered in onCreate or initModeLayouts.
        if (v.getId() == R.id.helpIcon) {
            try {
                Intent helpIntent;
                // Chooses the help page by the locale's language code, with one page for "zh" and
                // another for every other language. When no app can open it, a toast is shown
                // instead.
                if ("zh".equals(getResources().getConfiguration().locale.getLanguage())) {
                    helpIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.battery-app.example/cn/blog/guide"));
                } else {
                    helpIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.battery-app.example/blog/help"));
                }
                helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                helpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(helpIntent);
            } catch (Exception e) {
                CustomizeToast.makeText(getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
            }
        } else if (v.getId() == R.id.powersaveModeLayout) {
            // Every mode branch below follows the same pattern. On a rooted device, two or more su
            // apps show the dialog instead. Otherwise, when ModePrefs.loadModeId(prefs, n) returns
            // n the mode is applied, and any other result opens the custom mode screen for n. A
            // non-rooted device always applies the mode directly.
            if (DeviceUtils.isRooted()) {
                if (hasSeveralSuApps()) {
                    showSuAppsDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 2) == 2) {
                        selectMode(R.id.powersaveModeLayout);
                    } else {
                        openCustomMode(2);
                    }
                }
            } else {
                selectMode(R.id.powersaveModeLayout);
            }
        } else if (v.getId() == R.id.aimodeLayout) {
            if (DeviceUtils.isRooted()) {
                if (hasSeveralSuApps()) {
                    showSuAppsDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 1) == 1) {
                        selectMode(R.id.aimodeLayout);
                    } else {
                        openCustomMode(1);
                    }
                }
            } else {
                selectMode(R.id.aimodeLayout);
            }
        } else if (v.getId() == R.id.gamemodeLayout) {
            if (DeviceUtils.isRooted()) {
                if (hasSeveralSuApps()) {
                    showSuAppsDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 3) == 3) {
                        selectMode(R.id.gamemodeLayout);
                    } else {
                        openCustomMode(3);
                    }
                }
            } else {
                selectMode(R.id.gamemodeLayout);
            }
        } else if (v.getId() == R.id.dailymodeLayout) {
            if (DeviceUtils.isRooted()) {
                if (hasSeveralSuApps()) {
                    showSuAppsDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 4) == 4) {
                        selectMode(R.id.dailymodeLayout);
                    } else {
                        openCustomMode(4);
                    }
                }
            } else {
                selectMode(R.id.dailymodeLayout);
            }
        } else if (v.getId() == R.id.standbyModeLayout) {
            if (DeviceUtils.isRooted()) {
                if (hasSeveralSuApps()) {
                    showSuAppsDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 5) == 5) {
                        selectMode(R.id.standbyModeLayout);
                    } else {
                        openCustomMode(5);
                    }
                }
            } else {
                selectMode(R.id.standbyModeLayout);
            }
        } else if (v.getId() == R.id.customModeLayout) {
            if (DeviceUtils.isRooted()) {
                if (hasSeveralSuApps()) {
                    showSuAppsDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 6) == 6) {
                        selectMode(R.id.customModeLayout);
                    } else {
                        openCustomMode(6);
                    }
                }
            } else {
                selectMode(R.id.customModeLayout);
            }
        } else if (v.getId() == R.id.toggleMode) {
            // OptimizeStartTask runs on a new plain thread, off the main thread.
            new Thread(new OptimizeStartTask(this)).start();
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.optimizelayout);

        // Relies on BatteryApplication.app already being set at this point. bindControlManager, by
        // contrast, fills it in when it is null.
        BatteryApplication.app.getControlManager().setExitListener(this);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        cpuLabelLayout = findViewById(R.id.cpuLabelLinearLayout);
        cpuStatsText = (TextView)this.findViewById(R.id.cpuStatsText);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        batteryChangedFilter = new IntentFilter();
        batteryChangedFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        currentModeText = (TextView) findViewById(R.id.currentMode);
        currentModeText.setClickable(true);
        currentModeText.setOnClickListener(this);

        progressWidget = (RadialProgressWidget) findViewById(R.id.radialProgressWidget);
        progressWidget.setTouchEnabled(false);
        // Starts at 0, so onResume does not spin the widget until updateBatteryInfo has set a
        // positive level.
        progressWidget.setCurrentValue(0);

        findViewById(R.id.helpIcon).setOnClickListener(this);
        serviceStatusText = (TextView) findViewById(R.id.serviceStatus);
        findViewById(R.id.toggleMode).setOnClickListener(this);
        cpuText = (TextView) findViewById(R.id.cpu);
        phoneTypeText = (TextView) findViewById(R.id.phonetype);
        statusText = (TextView) findViewById(R.id.status);
        healthText = (TextView) findViewById(R.id.health);
        voltageText = (TextView) findViewById(R.id.voltage);
        temperatureText = (TextView) findViewById(R.id.temperature);

        // The dialog is attached to the parent activity when there is one, so it shows above the
        // hosting screen.
        loadingDialog = new LoadingDialog(getParent() != null ? getParent() : this);
        loadingText = (TextView) loadingDialog.findViewById(R.id.loadingText);
        loadingText.setText(R.string.init);

        phoneTypeText.setText(android.os.SystemProperties.get("ro.product.model"));

        try {
            // Forces BatteryExec to load before its first use on the next call; a missing class is
            // ignored.
            Class.forName("com.elravia.battery.BatteryExec");
        } catch (ClassNotFoundException e1) {
        }
        BatteryExec.getInstance().cpufreqUpdateAll();
        // Must run before onResume, whose highlightMode call casts the layout tags.
        initModeLayouts();
        boolean customMode = getIntent().getBooleanExtra("RunCustomActivity", false);
        boolean shownDialog = prefs.getBoolean("RunFirst", false);
        // A launch with RunCustomActivity goes straight to the custom mode screen, with mode 1
        // when no MODE_TYPE is given. Otherwise, on a rooted device where RunFirst is still false,
        // the kill-app dialog is shown.
        if (customMode) {
            Intent customModeIntent = new Intent(this, CustomModeActivity.class);
            customModeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customModeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            customModeIntent.putExtra("android.intent.extra.MODE_TYPE", getIntent().getIntExtra("android.intent.extra.MODE_TYPE",
                    1));
            startActivity(customModeIntent);
        } else {
            if (!shownDialog) {
                if (DeviceUtils.isRooted()) {
                    KillAppDialog dialog = new KillAppDialog(getParent());
                    if (!dialog.isShowing() && !isFinishing() && !isHostFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Finishing or not, the dialog's window goes with the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }

        // Removes this activity from ListenerHolder, which selectMode and runRootInBackground set.
        ListenerHolder.getInstance().setListener(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(slowRefreshRunnable);
        try {
            // Undoes the registration from onResume. Failures, such as the receiver not being
            // registered, are only logged.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Log.e(logTag, "Exception", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty summary leaves the text as it was. A summary starting with "0.0" shows the mode
        // label instead of the deep sleep value.
        String deepSleepSummary = CpuTimeStats.getDeepSleepSummary(this.getBaseContext());
        if (!StringUtils.isEmpty(deepSleepSummary)) {
            if (!deepSleepSummary.startsWith("0.0")) {
                cpuStatsText.setText(String.format("%s: %s", getString(R.string.deep_sleep), deepSleepSummary));
            } else {
                cpuStatsText.setText(R.string.battery_mode);
            }
        }

        // Paired with onStop, so onProgress only reaches this activity between onResume and
        // onStop.
        ProgressListenerHolder.getInstance().setListener(this);
        // Reloads the mode each time the screen returns, with mode 1 when nothing is saved.
        selectedModeId = prefs.getInt("ModeId", 1);
        highlightMode(selectedModeId);
        refreshServiceStatus();
        try {
            registerReceiver(batteryReceiver, batteryChangedFilter);
        } catch (Exception e) {
            Log.e(logTag, "Exception", e);
        }

        // Schedules the first runs at 10 and 60 seconds; onPause cancels both.
        handler.postDelayed(refreshRunnable, 10000);
        handler.postDelayed(slowRefreshRunnable, 60000);
        if (progressWidget.getCurrentValue() > 0) {
            progressWidget.spin();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Walks up the class chain to the class whose simple name is "Activity", reads its
                // mFragments field and calls noteStateNotSaved on it. Any failure is swallowed,
                // including reaching the top of the chain, where getSuperclass returns null.
                Class<?> superClass = getClass();
                do {
                    superClass = superClass.getSuperclass();
                } while (!"Activity".equals(superClass.getSimpleName()));
                Field mFragmentsField = superClass.getDeclaredField("mFragments");
                mFragmentsField.setAccessible(true);
                Object mFragments = mFragmentsField.get(this);
                Method noteStateNotSavedMethod = mFragments.getClass()
                        .getDeclaredMethod("noteStateNotSaved");
                noteStateNotSavedMethod.invoke(mFragments);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears the progress listener set in onResume, so mode callbacks stop arriving while the
        // screen is not visible.
        ProgressListenerHolder.getInstance().setListener(null);
    }

}
