/*
 * Runs as a long-lived Android service that keeps a small draggable bubble window and an
 * expandable floating panel over other apps, shows battery, CPU and memory figures, and lets the
 * user switch power modes and clean memory. onCreate copies preferences into the static
 * BatteryConstants flags and builds the windows, the persistent foreground notification and the
 * broadcast receiver, then posts periodic runnables on handler. updateBatteryInfo takes one
 * reading from BatteryExec and passes it to the panel texts, the notification, the history
 * database and cloud tasks. When CoreUtil.hasKitkat() holds and root is granted, mode changes and
 * memory cleaning go through modeTasks, a queue of shell commands sent one at a time:
 * onStateChanged(true, ...) sends the first and onUpdate sends each next one, then closes the
 * dialog and broadcasts the mode change once the queue is empty. Most methods share fields such as
 * lastLevel, lastMemory, modeId, floatX and floatY, so they assume onCreate has already run.
 */
package com.elravia.battery.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.common.analytics.Analytics;
import com.common.net.UpdateResultListener;
import com.common.net.UpdateTask;
import com.common.util.CoreUtil;
import com.common.util.DateUtils;
import com.common.util.NetworkUtils;
import com.common.util.NumberUtils;
import com.common.util.StringUtils;
import com.elravia.base.ui.CircleFlowIndicator;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.FloatationDialog;
import com.elravia.base.ui.HorizontalPager;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.BatteryManagerActivity;
import com.elravia.battery.R;
import com.elravia.battery.control.BatteryOptimizer;
import com.elravia.battery.control.CallbackRegistry;
import com.elravia.battery.control.CompletionListener;
import com.elravia.battery.control.EntryQueue;
import com.elravia.battery.control.ListenerHolder;
import com.elravia.battery.control.MemoryCleaner;
import com.elravia.battery.control.ProcessEntry;
import com.elravia.battery.control.RootShell;
import com.elravia.battery.control.UpdateListener;
import com.elravia.battery.crash.CrashHandler;
import com.elravia.battery.list.ItemGroup;
import com.elravia.battery.db.BatteryDao;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.gui.BatteryOptimizeActivity;
import com.elravia.battery.gui.QuickCustomizeActivity;
import com.elravia.battery.gui.SelectionCallback;
import com.elravia.battery.gui.SystemSettingsActivity;
import com.elravia.battery.gui.TaskRunner;
import com.elravia.battery.gui.dialog.LoadingDialog;
import com.elravia.battery.gui.dialog.PowerOffDialog;
import com.elravia.battery.gui.dialog.RemindDialog;
import com.elravia.battery.gui.dialog.SafeCleanLoadingDialog;
import com.elravia.battery.gui.dialog.SuperAppCheckDialog;
import com.elravia.battery.modes2.ModeConfig;
import com.elravia.battery.modes2.ModePrefs;
import com.elravia.battery.modes2.SettingItem;
import com.elravia.battery.modes2.ItemComparator;
import com.elravia.battery.modes2.SettingItemFactory;
import com.elravia.battery.slider.SliderPanel;
import com.elravia.battery.slider.SliderControls;
import com.elravia.battery.util.BatteryHelper;
import com.elravia.battery.util.TimeFormat;
import com.elravia.battery.util.TrafficStatsCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BatteryService extends Service implements View.OnClickListener, View.OnTouchListener, UpdateResultListener,
        FloatationDialog.OnKeyListener, HorizontalPager.OnScreenSwitchListener, CompletionListener, UpdateListener,
        SelectionCallback, Runnable {
    /**
     * Shared by every instance because it is static; onCreate and hideFloatation fill it in. With
     * gravity TOP|RIGHT its x counts pixels in from the right screen edge and y counts pixels down
     * from the top, so floatX and floatY are copied into it unchanged.
     */
    public static WindowManager.LayoutParams floatLayoutParams = new WindowManager.LayoutParams();
    /**
     * Divisor that turns BatteryExec's last level into a percentage in refreshLevelText and
     * refreshBatteryInfo. At 100 the reading passes through unchanged, e.g. 87 * 100 / 100 = 87;
     * it must not be zero.
     */
    static int fullCapacity = 100;
    /**
     * Parameter types used in onCreate to look up startForeground(int, Notification) by
     * reflection; startNotification then invokes the found Method with startForegroundArgs.
     */
    private static final Class[] startForegroundSignature = new Class[]{
            int.class, Notification.class};
    /**
     * Parameter types for the reflective lookup of stopForeground(boolean), which stopNotification
     * invokes with stopForegroundArgs.
     */
    private static final Class[] stopForegroundSignature = new Class[]{
            boolean.class};
    /**
     * Actions the eventReceiver listens for; filled and registered once in onCreate.
     */
    private IntentFilter eventFilter;
    /**
     * Bubble backgrounds: leftBackground is used while the bubble sits in the left half of the
     * screen and rightBackground otherwise, as decided by updateFloatBackground.
     */
    private Drawable leftBackground;
    private Drawable rightBackground;
    private CircleFlowIndicator flowIndicator;
    /**
     * Content view of the persistent foreground notification; onCreate sets its background and
     * mode text, and updateNotification and switchMode rewrite its texts before reposting
     * statusNotification.
     */
    RemoteViews notificationViews;
    private NotificationManager notificationManager;
    SharedPreferences prefs;
    Dialog currentDialog;
    /**
     * Active mode type, one of the values in modeTypes (1 to 6); refreshModeViews selects the mode
     * row whose tag equals it, and the notification shows its name.
     */
    int modeId;
    ModeConfig currentMode;
    TextView timeText;
    private LoadingDialog modeDialog;
    private TextView loadingText;
    /**
     * Holds the SliderPanel controls that rebuildSettingViews assigns by setting type (Wi-Fi,
     * hotspot, Bluetooth, auto-sync, GPS); run() refreshes its last control after a brightness
     * change.
     */
    SliderControls settingPanels;
    private LinearLayout cpuLabelLayout;
    RemindDialog remindDialog;
    private int brightnessValue;
    /**
     * Poll-frequency code from the current mode's getKillTime(); updateModeInterval turns it into
     * modeIntervalMs.
     */
    private int currentKillTime;
    /**
     * Timestamps in milliseconds of the last daily alive report and the last accepted event
     * upload, mirrored in prefs under updatealivetime and updateeventtime.
     */
    long aliveTime;
    long eventTime;
    private SafeCleanLoadingDialog loadingDialog;
    ImageView rocketImage;
    ActivityManager.RunningTaskInfo topTask;
    String topTaskName;
    /**
     * The small bubble window; it is added to and removed from windowManager directly, while the
     * expanded panel is the separate floatDialog.
     */
    View floatView;
    LayoutInflater inflater;
    WindowManager windowManager;
    /**
     * Raw list of SettingItem objects, cleared and refilled by rebuildSettingViews.
     */
    ArrayList settingItems;
    View dialogView;
    String healthText;
    String temperatureText;
    /**
     * Scaled touch slop from ViewConfiguration; a move larger than this on either axis turns a
     * press on the bubble into a drag.
     */
    int touchSlop;
    /**
     * Position of the last handled touch inside the bubble view, used to measure movement against
     * touchSlop.
     */
    float lastTouchX;
    float lastTouchY;
    /**
     * Raw screen coordinates of the latest touch; updateFloatPosition derives the bubble's
     * position from them.
     */
    float rawY;
    float touchX;
    private int orientation;
    /**
     * Bubble position in pixels, measured from the right edge and the top edge of the screen; it
     * is stored in prefs divided by density.
     */
    int floatX;
    int floatY;
    private BatteryDao historyDb;
    private ServiceHelper serviceHelper;
    private LinearLayout modeLayout;
    TelephonyManager telephonyManager;
    ExecutorService executor;
    UpdateTask updateTask;
    /**
     * Found by reflection in onCreate; stays null when the lookup throws NoSuchMethodException,
     * and then only the NotificationManager is used.
     */
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    private GestureDetector gestureDetector;
    UpdateTask infoUpdateTask;
    FloatationDialog floatDialog;
    List taskList;
    /**
     * Last BatteryManager health constant passed to updateBatteryInfo.
     */
    int healthState;
    private WindowManager.LayoutParams dialogLayoutParams;
    private CharSequence notificationTitle;
    /**
     * The persistent notification, posted under id R.string.app_name; updateNotification swaps its
     * icon to match the battery level.
     */
    Notification statusNotification;
    private PendingIntent contentPendingIntent;
    TextView levelText;
    private LinearLayout floatLayout;
    private ImageView closeImage;
    private TextView phoneTypeText;
    private TextView statusText;
    private TextView healthTextView;
    private TextView voltageText;
    TextView temperatureTextView;
    private TextView cpuText;
    private TextView ramText;
    private MemoryCleaner memoryInfo;
    /**
     * Total RAM in bytes, set in onCreate from MemoryCleaner.getTotalMemory() times 1024; it is
     * the divisor of every RAM percentage, so it must be set before any memory method runs.
     */
    private long totalMemory;
    private Button cleanButton;
    private Intent homeIntent;
    ActivityManager activityManager;
    /**
     * Queue of shell commands for mode changes and memory cleaning; onStateChanged and onUpdate
     * poll its entries one at a time and send them through the root shell.
     */
    private EntryQueue modeTasks = new EntryQueue();
    /**
     * Bubble size in dp until onCreate multiplies both values by density, e.g. at density 2.0 the
     * bubble becomes 140 by 100 pixels.
     */
    private int floatHeight = 50;
    private int floatWidth = 70;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Battery level from the previous updateBatteryInfo call; -1 means no reading yet, which
     * suppresses the improvement notice and forces the first notification refresh.
     */
    int lastLevel = -1;
    /**
     * Available memory at the last reading; -1 means none yet, so the first refreshMemory reports
     * no freed amount.
     */
    private long lastMemory = -1L;
    /**
     * Set by cleanMemory when a tip is wanted but the work is queued; onUpdate passes it to
     * refreshMemory once the queue is empty, and refreshMemory clears it.
     */
    private boolean pendingRefresh = false;
    long lastRxBytes = 0L;
    /**
     * Delay in milliseconds before modeTimeoutRunnable fires; updateModeInterval sets it, and -1
     * keeps scheduleModeTimeout from posting at all.
     */
    long modeIntervalMs = 3600000L;
    /**
     * Mode row view ids; index i pairs with modeTypes[i], so both arrays must keep the same length
     * and order.
     */
    int[] modeViewIds = new int[]{
            R.id.aimodeLinearLayout,
            R.id.powersaveModeLinearLayout,
            R.id.gamemodeLinearLayout,
            R.id.dailymodeLinearLayout,
            R.id.standbyModeLinearLayout,
            R.id.customModeLinearLayout
    };
    private int[] modeTypes = new int[]{1, 2, 3, 4, 5, 6};
    /**
     * Package names of activities that answer the HOME intent, stored as both key and value;
     * filled once in onCreate.
     */
    Map homePackages = new HashMap();
    /**
     * Display density, set in onCreate; converts between stored bubble positions and pixels.
     */
    float density = 0.0f;
    /**
     * Stored bubble position in density-independent units; the defaults 0 and 92 put a new bubble
     * at the right edge, 92 units from the top, once scaled by density.
     */
    private int savedFloatX = 0;
    private int savedFloatY = 92;
    /**
     * Reused argument arrays for the reflective startForeground and stopForeground calls.
     */
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];
    boolean pendingModeChange = false;
    private Runnable cloudCheckTask = new CloudCheckTask(this);
    /**
     * Index of the page shown in the panel's HorizontalPager; onDestroy saves the pager's page as
     * ServiceDisplayId and onCreate restores it.
     */
    int currentScreen = 0;
    int trafficPollCount = 0;
    int memoryPollCount = 0;
    Runnable iconUpdateRunnable = new IconUpdateRunnable(this);
    /**
     * Returned from onBind to clients that bind to this service.
     */
    private final IBinder binder = new BatteryServiceBinder(this);
    int refreshIntervalMs = 60000;
    Runnable statusRunnable = new PeriodicRefreshRunnable(this);
    Handler handler = new BatteryServiceHandler(this);
    /**
     * 0 while a touch on the bubble is still a tap, 1 once it has moved past touchSlop and counts
     * as a drag.
     */
    int touchState = 0;
    /**
     * Initialised from screenWidth, which is still 0 at this point; onCreate and
     * onConfigurationChanged later set it to screenHeight in landscape and screenWidth in
     * portrait.
     */
    int screenSize = screenWidth;
    Runnable wifiDisconnectRunnable = new NetworkDisconnectTask(this);
    /**
     * Handles the actions added to eventFilter; registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver eventReceiver = new ServiceEventReceiver(this);
    /**
     * When true, automatic power-off shows a PowerOffDialog instead of sending a power-off
     * command.
     */
    boolean hasRunningWarning = false;
    private long lastSwitchTime = 0L;
    Runnable taskMonitorRunnable = new TaskMonitorRunnable(this);
    Runnable modeTimeoutRunnable = new PeriodicCleanTask(this);
    Runnable wifiTipRunnable = new WifiTipTask(this);

    /**
     * Items are rebuilt from BatteryApplication.IDS. Id 6 is included only when BluetoothMode
     * reports it available, and each item's order comes from prefs keyed by its id, defaulting to
     * its index in IDS.
     */
    void rebuildSettingViews() {
        // Clearing first makes each call rebuild the list from scratch instead of appending
        // duplicates.
        settingItems.clear();
        int[] ids = BatteryApplication.IDS;
        int length = ids.length;
        BluetoothMode.getInstance();
        for (int i = 0; i < length; i++) {
            int id = ids[i];
            if (id != SettingItemFactory.BT_TYPE || BluetoothMode.getInstance().hasController()) {
                SettingItem item = SettingItemFactory.createItem(id, prefs.getInt(String.valueOf(id), i),
                        getBaseContext());
                // A null item from the factory is skipped, so settingItems can be shorter than
                // IDS.
                if (item != null) {
                    settingItems.add(item);
                }
            }
        }
        // ItemComparator decides the display order; the loop below then renumbers each item with
        // its position through setOrder, so after a rebuild the orders run from 0 to size - 1.
        Collections.sort(settingItems, new ItemComparator());
        // The date line is refreshed on every rebuild, formatted with the weekday.
        timeText.setText(TimeFormat.formatDateWithWeekday(getBaseContext(), new Date(System.currentTimeMillis())));
        int size = settingItems.size();
        LinearLayout settingsLayout = (LinearLayout) dialogView.findViewById(R.id.settingsLinearLayout);
        // Old rows are removed so the layout mirrors settingItems exactly.
        settingsLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            SettingItem item = (SettingItem) settingItems.get(i);
            item.setOrder(i);
            // The VISIBLE_SETTINGS marker becomes a section header with a customise icon instead
            // of a control, and HIDDEN_SETTINGS markers produce no row at all.
            if (item.getType() == SettingItemFactory.VISIBLE_SETTINGS) {
                View header = inflater.inflate(R.layout.rowseparatorlayout, null);
                header.findViewById(R.id.shareIcon).setVisibility(View.GONE);
                ImageView customizeImage = (ImageView) header.findViewById(R.id.customizeImage);
                customizeImage.setImageResource(R.drawable.main_settings_w);
                customizeImage.setVisibility(View.VISIBLE);
                // ServiceClickListener handles taps on the customise icon.
                customizeImage.setOnClickListener(new ServiceClickListener(this));
                TextView title = (TextView) header.findViewById(R.id.title);
                title.setTextColor(Color.WHITE);
                title.setText(R.string.quick_settings);
                settingsLayout.addView(header);
                ImageView divider = new ImageView(getBaseContext());
                divider.setBackgroundResource(R.drawable.divider_horizontal);
                settingsLayout.addView(divider);
            } else if (item.getType() != SettingItemFactory.HIDDEN_SETTINGS && item.getType() != SettingItemFactory.VISIBLE_SETTINGS) {
                SliderPanel control = item.getHandler();
                // Five setting types are also registered in fixed settingPanels slots; any other
                // type still gets a row but no slot.
                if (item.getType() == SettingItemFactory.WIFI_TYPE) {
                    settingPanels.setMainControl(control);
                } else if (item.getType() == SettingItemFactory.WIFI_HS_TYPE) {
                    settingPanels.setExtraControl(control);
                } else if (item.getType() == SettingItemFactory.BT_TYPE) {
                    settingPanels.setBackupControl(control);
                } else if (item.getType() == SettingItemFactory.AUTOSYNC_TYPE) {
                    settingPanels.setAuxControl(control);
                } else if (item.getType() == SettingItemFactory.GPS_TYPE) {
                    settingPanels.setRightControl(control);
                }
                // The control reports selections back through this service's SelectionCallback
                // methods.
                control.setGuiListener(this);
                // The row is created against the panel dialog's window, so floatDialog must
                // already exist when this runs.
                View view = control.createView(floatDialog.getWindow(), inflater, item, this, true, -1);
                settingsLayout.addView(view);
                // Each control row, like the header, is followed by a horizontal divider.
                ImageView divider = new ImageView(getBaseContext());
                divider.setBackgroundResource(R.drawable.divider_horizontal);
                settingsLayout.addView(divider);
            }
        }
    }

    /**
     * Re-reads the saved mode id (default 1) and its configuration from prefs, then re-marks the
     * selected mode row; currentKillTime and the pending mode timeout are left as they were.
     */
    void reloadMode() {
        modeId = prefs.getInt("ModeId", 1);
        currentMode = ModePrefs.loadMode(prefs, modeId);
        refreshModeViews();
    }

    /**
     * Closes both windows without re-adding the bubble, unlike hideFloatation, and remembers the
     * panel's current page in currentScreen.
     */
    void closeFloatation() {
        hideFloatationView();
        if (floatDialog.isShowing()) {
            floatDialog.dismiss();
        }
        if (floatView != null && floatView.isShown()) {
            windowManager.removeView(floatView);
        }
        currentScreen = ((HorizontalPager) dialogView.findViewById(R.id.serverHorizontalPager)).getCurrentScreen();
    }

    void scheduleWifiTip() {
        int delay = 300000;
        // BatteryConstants.wifiTipType is re-read from prefs inside the condition; type 0 turns
        // the reminder off, and then nothing is scheduled or removed.
        if (prefs != null && (BatteryConstants.wifiTipType = prefs.getInt("WifiTipType", 2)) != 0) {
            // Removing first keeps at most one reminder pending.
            handler.removeCallbacks(wifiTipRunnable);
            // Delays per type: 1 gives one minute, 3 and 5 give fifteen minutes, 4 gives ten, 6
            // gives twenty, and 2 or any other value keeps the five-minute default.
            switch (BatteryConstants.wifiTipType) {
                case 1:
                    delay = 60000;
                    break;
                case 3:
                    delay = 900000;
                    break;
                case 4:
                    delay = 600000;
                    break;
                case 5:
                    delay = 900000;
                    break;
                case 6:
                    delay = 1200000;
                    break;
                default:
                    break;
            }
            handler.postDelayed(wifiTipRunnable, delay);
        }
    }

    /**
     * Unschedules any pending Wi-Fi reminder, so scheduleWifiTip must be called again to resume
     * it.
     */
    void cancelWifiTip() {
        if (remindDialog != null && !remindDialog.isShowing()) {
            remindDialog.dismiss();
            remindDialog = null;
        }
        handler.removeCallbacks(wifiTipRunnable);
    }

    /**
     * Runs cleanMemory with no progress dialog, rocket or toast.
     */
    void cleanMemoryQuietly() {
        cleanMemory(false);
    }

    /**
     * Creates the remind dialog only when none exists and the panel is closed, so at most one is
     * kept in remindDialog; its close button routes to onClick, which dismisses it and clears the
     * field.
     */
    void showRemindDialog() {
        if (remindDialog == null && !floatDialog.isShowing()) {
            remindDialog = new RemindDialog(this);
            remindDialog.findViewById(R.id.remindClose).setOnClickListener(this);
            remindDialog.refreshItems();
        }
    }

    /**
     * Shows the battery level as a percentage in the bubble. With the one-percent option a value
     * from BatteryHelper.readSysValue in 0..100 replaces the scaled level; a value above 100
     * leaves the fallback 100, and a negative one falls back to the scaled level.
     */
    void refreshLevelText() {
        int level = 100;
        BatteryExec.getInstance().batteryUpdate();
        // A last level of 0 is taken as no reading: the bubble then shows lastLevel, which is -1
        // before the first update.
        if (BatteryExec.getInstance().getLastBatteryLevel() != 0) {
            int scaledLevel = BatteryExec.getInstance().getLastBatteryLevel() * 100 / fullCapacity;
            if (BatteryConstants.onePercent) {
                int fileLevel = BatteryHelper.readSysValue();
                if (fileLevel >= 0) {
                    if (fileLevel <= 100) {
                        level = fileLevel;
                    }
                } else {
                    level = scaledLevel;
                }
            } else {
                level = scaledLevel;
            }
            levelText.setText("" + level);
            // The notification refresh is queued on the single-thread executor after the text is
            // set.
            executor.submit(new GuardedUpdateTask(this));
        } else {
            levelText.setText("" + lastLevel);
        }
    }

    void openQuickSettings() {
        sendBroadcast(new Intent("android.intent.action.END_SERVICE_DIALOG"));
        Intent intent = new Intent(this, SystemSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent customizeIntent = new Intent(getBaseContext(), QuickCustomizeActivity.class);
        customizeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List list = new ArrayList();
        list.add(customizeIntent);
        SystemSettingsActivity.settingsIntents = new ItemGroup(list, getClass().getName());
        startActivity(intent);
    }

    /**
     * Formats with at most one fraction digit in the default locale and forces one digit after the
     * separator, e.g. 3.0f gives "3" from NumberFormat and then "3.0" with the locale's separator,
     * while 3.14f gives "3.1". Any exception yields an empty string.
     */
    public static String formatOneDecimal(float value) {
        String text;
        try {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            char separator = new DecimalFormatSymbols().getDecimalSeparator();
            text = numberFormat.format(value);
            // Zero returns the literal "0.0", which uses a dot whatever the locale.
            if ("0".equals(text)) {
                text = "0.0";
            } else if (text != null && text.indexOf(separator) < 0) {
                text = text + separator + "0";
            }
        } catch (Exception e) {
            text = "";
        }
        return text;
    }

    /**
     * Central handler for one battery reading: it may trigger automatic power-off, updates the
     * panel's level, CPU, voltage, temperature, status and health texts, records and announces a
     * level rise, starts a cloud drain report on a large drop, refreshes the notification and
     * finally redraws the RAM line. lastLevel still holds the previous reading until near the end,
     * so the comparisons must stay above the line that overwrites it.
     */
    final void updateBatteryInfo(int cpuFreq, int plugType, int level, int health, int voltage, int temperature,
                                 int status) {
        // Automatic power-off fires only when all of these hold: status is DISCHARGING (running on
        // battery), the feature is on, the threshold is positive, the level is at or below the
        // threshold, and the root shell is connected. A threshold of -1, the default, never fires.
        if (status == BatteryManager.BATTERY_STATUS_DISCHARGING && BatteryConstants.autoPoweroff
                && BatteryConstants.poweroffBatteryLevel > 0 && BatteryConstants.poweroffBatteryLevel >= level
                && BatteryApplication.app.getControlManager().isRootGranted()) {
            try {
                // The power-off is logged in the history database before any command is sent.
                historyDb.open();
                historyDb.insertPoweroff(BatteryConstants.poweroffBatteryLevel, System.currentTimeMillis());
                historyDb.close();
                SharedPreferences.Editor editor = prefs.edit();
                // The feature is switched off in prefs and in memory before acting, so the next
                // reading cannot trigger it again.
                editor.putBoolean(BatteryConstants.powerOffKey, false);
                editor.commit();
                BatteryConstants.autoPoweroff = false;
                if (hasRunningWarning) {
                    PowerOffDialog warningDialog = new PowerOffDialog(getBaseContext());
                    warningDialog.show();
                } else {
                    // The command type picks the shell command, each preceded by sync: 0 sends
                    // reboot -p, 1 sends shutdown and 2 sends poweroff -f; other values send
                    // nothing.
                    BatteryConstants.poweroffCommandType = prefs.getInt("PoweroffBatteryCommandTypeKey", 0);
                    if (BatteryConstants.poweroffCommandType == 0) {
                        BatteryApplication.app.getControlManager().sendCommand("sync;reboot -p\r");
                    } else if (BatteryConstants.poweroffCommandType == 1) {
                        BatteryApplication.app.getControlManager().sendCommand("sync;shutdown\r");
                    } else if (BatteryConstants.poweroffCommandType == 2) {
                        BatteryApplication.app.getControlManager().sendCommand("sync;poweroff -f\r");
                    }
                }
            } catch (Exception e) {
            }
        }
        // Only content type 0 shows the battery level in the bubble; onClick shows RAM figures for
        // types 2 and 3 instead. A level of 0 is not shown.
        if (BatteryConstants.contentType == 0 && level > 0) {
            levelText.setText(String.valueOf(level));
        }

        // A frequency of 0 hides the CPU row.
        if (cpuFreq == 0) {
            cpuLabelLayout.setVisibility(View.GONE);
        } else {
            cpuLabelLayout.setVisibility(View.VISIBLE);
        }

        // cpuFreq is divided by 1000 for the MHz label, e.g. 1200000 shows "1200MHz"; a reading
        // above BatteryExec's last cpuinfo maximum leaves the previous text.
        if (cpuFreq <= BatteryExec.getInstance().getLastCpuinfoMaxFreq()) {
            cpuText.setText(String.valueOf(cpuFreq / 1000) + "MHz");
        }
        voltageText.setText(voltage + " "
                + getString(R.string.battery_voltage_units));
        // temperatureText is kept in a field because updateNotification puts it in the
        // notification's health line.
        if (BatteryConstants.fahrenheitTemp) {
            temperatureText = BatteryHelper.formatFahrenheit(
                    getBaseContext(), temperature);
            temperatureTextView.setText(temperatureText);
        } else {
            temperatureText = String.format(
                    "%s%s",
                    formatTemperature(temperature),
                    getString(R.string.battery_temperature_units));
            temperatureTextView.setText(temperatureText);
        }

        String statusString;
        // Charging adds AC when plugType equals BATTERY_PLUGGED_AC and USB for any other positive
        // plug type.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            statusString = getString(R.string.battery_status_charging);
            if (plugType > 0) {
                statusString = statusString
                        + " "
                        + getString(plugType == BatteryManager.BATTERY_PLUGGED_AC ? R.string.battery_status_charging_ac
                        : R.string.battery_status_charging_usb);
            }
        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            statusString = getString(R.string.battery_status_discharging);
        } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            statusString = getString(R.string.battery_status_not_charging);
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            statusString = getString(R.string.battery_status_full);
        } else {
            statusString = getString(R.string.battery_status_unknown);
        }
        statusText.setText(statusString);

        // Only good health gets its own colour; every other state is drawn in gray.
        healthState = health;
        if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            healthText = getString(R.string.battery_health_good);
            healthTextView.setTextColor(0xFF439E2F);
        } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            healthText = getString(R.string.battery_health_overheat);
            healthTextView.setTextColor(Color.GRAY);
        } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
            healthText = getString(R.string.battery_health_dead);
            healthTextView.setTextColor(Color.GRAY);
        } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            healthText = getString(R.string.battery_health_over_voltage);
            healthTextView.setTextColor(Color.GRAY);
        } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            healthText = getString(R.string.battery_health_unspecified_failure);
            healthTextView.setTextColor(Color.GRAY);
        } else {
            healthText = getString(R.string.battery_health_unknown);
            healthTextView.setTextColor(Color.GRAY);
        }
        healthTextView.setText(healthText);

        // A level that rose while not charging, e.g. lastLevel 40 and level 42 on battery, counts
        // as an improvement: it is stored in the history database and announced. A full 100, the
        // first reading (-1) and a previous 0 are excluded.
        if (status != BatteryManager.BATTERY_STATUS_CHARGING && lastLevel < level && level != 100
                && lastLevel != -1 && lastLevel != 0) {
            try {
                historyDb.open();
                historyDb.insertOptimization(lastLevel, level, modeId, System.currentTimeMillis());
                historyDb.close();
                CharSequence title = getText(R.string.important_tips);
                Notification notification = new Notification(R.drawable.icon_status, title, System.currentTimeMillis());
                RemoteViews infoViews = new RemoteViews(getPackageName(), R.layout.notificationinfolayout);
                int resId;
                // The platform notification background drawable is looked up by name and applied
                // only when found, that is when the id is above 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    resId = getResources().getIdentifier("notification_row_legacy_bg", "drawable", "android");
                } else {
                    resId = getResources().getIdentifier("notification_bg", "drawable", "android");
                }
                if (resId > 0) {
                    infoViews.setInt(R.id.notificationBgLayout, "setBackgroundResource", resId);
                }
                // The old level gets a percent sign here, and another is appended after the
                // formatted message for the new level.
                String changeBattery = NumberUtils.formatLevel(lastLevel) + "%";
                String afterBattery = NumberUtils.formatLevel(level);
                infoViews.setTextViewText(R.id.notificationText, getString(R.string.we_improve_the_power_for_you, changeBattery, afterBattery) + "%");
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView = infoViews;
                notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, BatteryOptimizeActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
                try {
                    // The notice is posted only when important info is enabled; the database write
                    // above happens either way.
                    if (BatteryConstants.importantInfo) {
                        notificationManager.notify(R.string.important_tips, notification);
                    }
                } catch (Throwable e) {
                }
            } catch (Exception e) {
                Log.e("BatteryService", "Exception", e);
            }
        }

        // A drop of more than 5 points between readings, e.g. 50 to 44, submits a "drain"
        // TaskRunner when the device is connected and cloud reporting is on.
        if (lastLevel != level && lastLevel > level && lastLevel - level > 5
                && NetworkUtils.isConnected(getBaseContext()) && BatteryConstants.cloud) {
            TaskRunner.executor.submit(new TaskRunner(getBaseContext(), "drain"));
        }

        if (BatteryConstants.notificationsEnabled) {
            // With an unchanged level the current icon is mapped back to a percentage by the
            // reverse lookup, and only a mismatch triggers a refresh; a changed level or the first
            // reading always triggers one. Type 7 uses a fixed icon, so nothing is compared.
            if (lastLevel == level && lastLevel != -1) {
                if (BatteryConstants.notificationType != 7) {
                    int oldPercent;
                    if (BatteryConstants.notificationType == 0) {
                        oldPercent = indexInDefaultIcons(statusNotification.icon);
                    } else if (BatteryConstants.notificationType == 2) {
                        oldPercent = indexInGreenIcons(statusNotification.icon);
                    } else if (BatteryConstants.notificationType == 3) {
                        oldPercent = indexInOrangeIcons(statusNotification.icon);
                    } else if (BatteryConstants.notificationType == 1) {
                        oldPercent = indexInWhiteIcons(statusNotification.icon);
                    } else if (BatteryConstants.notificationType == 4) {
                        oldPercent = indexInBlueIcons(statusNotification.icon);
                    } else if (BatteryConstants.notificationType == 5) {
                        oldPercent = indexInHelloKittyIcons(statusNotification.icon);
                    } else if (BatteryConstants.notificationType == 6) {
                        oldPercent = indexInGreenBatteryIcons(statusNotification.icon);
                    } else {
                        oldPercent = indexInDefaultIcons(statusNotification.icon);
                    }

                    if (level != oldPercent) {
                        lastLevel = level;
                        executor.submit(new GuardedUpdateTask(this));
                    }
                }
            } else {
                lastLevel = level;
                executor.submit(new GuardedUpdateTask(this));
            }
        }

        // lastLevel is overwritten here on every call, whether or not notifications are enabled,
        // so the next call compares against this reading.
        lastLevel = level;
        memoryInfo.refreshMemoryInfo();
        long availMemory = memoryInfo.getAvailMem();
        // Used share of RAM, e.g. 3 GB total with 1 GB available gives about 66.67 before
        // NumberUtils.formatPercent formats it.
        double percent = (totalMemory - availMemory) * 100.0 / totalMemory;
        ramText.setText(Formatter.formatFileSize(getBaseContext(),
                totalMemory - availMemory)
                + "/"
                + Formatter.formatFileSize(getBaseContext(),
                totalMemory)
                + " -- "
                + NumberUtils.formatPercent(percent) + "%");
        // Storing availMemory here makes a later refreshMemory measure freed memory against this
        // reading.
        lastMemory = availMemory;
    }

    /**
     * commit() writes synchronously, so the stored time is on disk before checkCloudUpdate carries
     * on.
     */
    private void saveAliveTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("updatealivetime", time);
        editor.commit();
    }

    /**
     * Reacts to start intents: a CHANGE_MODE extra switches at once to MODE_TYPE (default 1),
     * while a CHANGE_WIFI_TIP extra only re-reads the reminder type. The new mode id is not
     * written to prefs here, and any exception is swallowed.
     */
    private void handleIntent(Intent intent) {
        try {
            if (intent != null) {
                boolean modeFlag = intent.getBooleanExtra("android.intent.extra.CHANGE_MODE", false);

                boolean wifiTipFlag = intent.getBooleanExtra("android.intent.extra.CHANGE_WIFI_TIP", false);

                if (modeFlag) {
                    int newModeType = intent.getIntExtra("android.intent.extra.MODE_TYPE", 1);
                    currentMode = ModePrefs.loadMode(prefs, newModeType);
                    currentKillTime = currentMode.getKillTime();
                    updateModeInterval(currentKillTime);
                    // Removing the extra matters because onStartCommand and onStart both call this
                    // method and the platform's default onStartCommand forwards to onStart; the
                    // second pass then sees no mode change and does not switch again.
                    intent.removeExtra("android.intent.extra.CHANGE_MODE");
                    switchMode(newModeType);
                } else if (wifiTipFlag && prefs != null) {
                    BatteryConstants.wifiTipType = prefs.getInt("WifiTipType", 2);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cloud reporting runs only with a network. Until the server answers "info=ok" (see
     * onUpdateResult) each call submits an info upload; after that it sends at most one alive
     * report per day, asking for events when seven or more days have passed since the last
     * accepted event upload.
     */
    void checkCloudUpdate() {
        if (BatteryHelper.isNetworkAvailable(getBaseContext())) {
            if (!prefs.getBoolean("updateinfodata", false)) {
                infoUpdateTask = new UpdateTask(getApplicationContext(), false, false);
                infoUpdateTask.setListener(this);
                executor.submit(infoUpdateTask);
            } else {
                aliveTime = prefs.getLong("updatealivetime", 0L);
                eventTime = prefs.getLong("updateeventtime", 0L);
                // Zero timestamps are seeded with the current time, so the first alive report
                // waits a full day.
                if (aliveTime == 0L) {
                    aliveTime = System.currentTimeMillis();
                    saveAliveTime(aliveTime);
                }
                if (eventTime == 0L) {
                    eventTime = System.currentTimeMillis();
                    saveEventTime(eventTime);
                }
                if (DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(aliveTime)) >= 1L) {
                    // aliveTime is stamped before the task runs, so a failed report still waits
                    // another day, while eventTime moves only on a successful alive=ok result.
                    saveAliveTime(System.currentTimeMillis());
                    boolean sendEvents = DateUtils.daysBetween(new Date(System.currentTimeMillis()),
                            new Date(eventTime)) >= 7L;
                    updateTask = new UpdateTask(getApplicationContext(), true, sendEvents);
                    updateTask.setListener(this);
                    executor.submit(updateTask);
                }
            }
        }
    }

    /**
     * Tracks a press on the bubble: a release without a drag opens the panel, while a drag moves
     * the bubble and, on release, stores its position in density-independent units, e.g. floatX
     * 184 at density 2.0 is saved as 92.
     */
    void handleFloatTouch(MotionEvent event) {
        rawY = event.getRawY();
        touchX = event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState = 0;
                lastTouchY = event.getY();
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == 1) {
                    updateFloatPosition();
                    SharedPreferences.Editor editor = prefs.edit();
                    int savedX = (int) (floatX / density);
                    int savedY = (int) (floatY / density);
                    editor.putInt("FloatationX", savedX);
                    editor.putInt("FloatationY", savedY);
                    editor.commit();
                } else {
                    showFloatation();
                }
                touchState = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                if ((int) Math.abs(x - lastTouchX) > touchSlop) {
                    touchState = 1;
                }
                float y = event.getY();
                if ((int) Math.abs(y - lastTouchY) > touchSlop) {
                    touchState = 1;
                }
                // a drag past the touch slop moves the floating window
                if (touchState == 1) {
                    // lastTouch follows the finger so the slop test compares against the latest
                    // point; the window position itself comes from the raw coordinates.
                    lastTouchX = x;
                    lastTouchY = y;
                    updateFloatPosition();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the RAM line and, when available memory rose since lastMemory, plays the rocket
     * animation whose listener gets the freed bytes and their share of total, e.g. 300 MB before
     * and 420 MB after frees 120 MB. With needtip a rise also makes the rocket visible and no rise
     * shows the memory-good toast.
     */
    private void refreshMemory(boolean needtip) {
        // The cleaning progress dialog is closed first, whichever path led here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        memoryInfo.refreshMemoryInfo();
        long currentMemory = memoryInfo.getAvailMem();
        double value = totalMemory - currentMemory;
        double percent = value * 100 / totalMemory;
        ramText.setText(Formatter.formatFileSize(this, totalMemory
                - currentMemory)
                + "/"
                + Formatter.formatFileSize(this, totalMemory)
                + " -- "
                + NumberUtils.formatPercent(percent) + "%");
        if (lastMemory != -1 && lastMemory < currentMemory) {
            long freedMemory = currentMemory - lastMemory;
            double freedPercent = freedMemory * 100.0 / totalMemory;
            if (needtip) {
                rocketImage.setVisibility(View.VISIBLE);
            }
            Animation dropRocket = AnimationUtils.loadAnimation(getBaseContext(),
                    R.anim.rocket_up);
            dropRocket.setAnimationListener(new MemoryReleaseAnimationListener(this, freedMemory, freedPercent));
            rocketImage.startAnimation(dropRocket);
        } else {
            if (needtip) {
                showMemoryGood();
            }
        }
        // The new reading becomes the baseline for the next comparison.
        lastMemory = currentMemory;
        pendingRefresh = false;
    }

    private void saveEventTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("updateeventtime", time);
        editor.commit();
    }

    /**
     * Before KitKat, or without a root shell, background processes are killed directly. Otherwise
     * kill tasks and a free-memory entry are queued.
     */
    private void cleanMemory(boolean needtip) {
        // Nothing runs before the application object exists.
        if (BatteryApplication.app != null) {
            try {
                if (needtip && loadingDialog != null
                        && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // The direct path uses killBackgroundProcesses; the queued path adds one entry per
                // process from collectKillTasks and ends with a free-memory entry labelled
                // R.string.freememory.
                if (!CoreUtil.hasKitkat() || !BatteryApplication.app.getControlManager().isRootGranted()) {
                    memoryInfo.killBackgroundProcesses();
                } else {
                    memoryInfo.collectKillTasks(modeTasks);
                    modeTasks.add(new ProcessEntry(11, MemoryCleaner.loadEncodedCommand(), R.string.freememory));
                }
                // On the queued path the result comes later: onStateChanged(true, false) sends the
                // first entry, and onUpdate sends the rest and calls refreshMemory(pendingRefresh)
                // once the queue is empty.
                if (CoreUtil.hasKitkat() && BatteryApplication.app.getControlManager().isRootGranted()) {
                    if (modeTasks.isEmpty()) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (needtip) {
                            showMemoryGood();
                        }
                    } else {
                        if (needtip) {
                            // pendingRefresh carries needtip across the asynchronous queue to that
                            // final refreshMemory call.
                            pendingRefresh = true;
                        }
                        onStateChanged(true, false);
                    }
                } else {
                    // The direct path reads memory straight away.
                    refreshMemory(needtip);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps a poll-frequency code to milliseconds: 0 gives -1 (disabled), 1 to 4 give 15, 30, 45
     * and 60 minutes, 5 to 15 give 2 to 12 hours in one-hour steps, and any other code falls back
     * to one hour.
     */
    private void updateModeInterval(int pollFrequency) {
        switch (pollFrequency) {
            case 0:
                modeIntervalMs = -1L;
                break;
            case 1:
                modeIntervalMs = 900000L;
                break;
            case 2:
                modeIntervalMs = 1800000L;
                break;
            case 3:
                modeIntervalMs = 2700000L;
                break;
            case 4:
                modeIntervalMs = 3600000L;
                break;
            case 5:
                modeIntervalMs = 7200000L;
                break;
            case 6:
                modeIntervalMs = 10800000L;
                break;
            case 7:
                modeIntervalMs = 14400000L;
                break;
            case 8:
                modeIntervalMs = 18000000L;
                break;
            case 9:
                modeIntervalMs = 21600000L;
                break;
            case 10:
                modeIntervalMs = 25200000L;
                break;
            case 11:
                modeIntervalMs = 28800000L;
                break;
            case 12:
                modeIntervalMs = 32400000L;
                break;
            case 13:
                modeIntervalMs = 36000000L;
                break;
            case 14:
                modeIntervalMs = 39600000L;
                break;
            case 15:
                modeIntervalMs = 43200000L;
                break;
            default:
                modeIntervalMs = 3600000L;
                break;
        }
    }

    /**
     * Rebuilds the foreground notification for the given level: mode name, level text and a health
     * line of healthText plus temperatureText, then the icon. The RemoteViews are updated even
     * when notifications are disabled, but nothing is posted then.
     */
    void updateNotification(int level) {
        statusNotification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        notificationViews.setTextViewText(R.id.modeText,
                BatteryHelper.getModeName(getBaseContext(), modeId));
        // Before the first reading healthText is empty, so good health is shown.
        if (StringUtils.isEmpty(healthText)) {
            healthText = getString(R.string.battery_health_good);
        }
        String healthLine = String.format("%s %s", healthText, temperatureText);
        notificationViews.setTextViewText(R.id.level, "" + level);
        notificationViews.setTextViewText(R.id.healthText, healthLine);
        statusNotification.contentView = notificationViews;
        if (BatteryConstants.notificationsEnabled) {
            if (BatteryConstants.notificationType == 7) {
                try {
                    statusNotification.icon = R.drawable.icon_status;
                    startNotification(statusNotification);
                } catch (Throwable e) {
                }
            } else {
                // level indexes the chosen icon array directly, so it must lie within that array's
                // bounds; unknown types use the default set, and failures while posting are
                // swallowed.
                if (BatteryConstants.notificationType == 0) {
                    statusNotification.icon = BatteryConstants.defaultStatIcons[level];
                } else if (BatteryConstants.notificationType == 2) {
                    statusNotification.icon = BatteryConstants.greenStatIcons[level];
                } else if (BatteryConstants.notificationType == 3) {
                    statusNotification.icon = BatteryConstants.orangeStatIcons[level];
                } else if (BatteryConstants.notificationType == 1) {
                    statusNotification.icon = BatteryConstants.whiteStatIcons[level];
                } else if (BatteryConstants.notificationType == 4) {
                    statusNotification.icon = BatteryConstants.blueStatusIcons[level];
                } else if (BatteryConstants.notificationType == 5) {
                    statusNotification.icon = BatteryConstants.helloKittyDigitIcons[level];
                } else if (BatteryConstants.notificationType == 6) {
                    statusNotification.icon = BatteryConstants.greenBatteryIcons[level];
                } else {
                    statusNotification.icon = BatteryConstants.defaultStatIcons[level];
                }
                try {
                    startNotification(statusNotification);
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Short success toast with the OK icon.
     */
    void showOkToast(String text) {
        CustomizeToast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon, 80)
                .show();
    }

    /**
     * Because x is measured from the right edge, a floatX of at least half the screen width means
     * the bubble is in the left half, e.g. width 720 and floatX 400, and the left background is
     * used; a background is only reassigned when it differs. Window type 3 drops the background
     * and aligns larger text towards the bubble's own side; other types centre 12-point text.
     */
    private void updateFloatBackground() {
        if (floatX >= screenWidth / 2
                && floatX <= screenWidth) {
            if (floatLayout.getBackground() != leftBackground) {
                floatLayout
                        .setBackgroundDrawable(leftBackground);
            }
        } else {
            if (floatLayout.getBackground() != rightBackground) {
                floatLayout
                        .setBackgroundDrawable(rightBackground);
            }
        }
        if (BatteryConstants.windowType != 3) {
            if (levelText != null) {
                levelText.setGravity(Gravity.CENTER);
                levelText.setTextSize(12);
            }
        } else {
            floatLayout.setBackgroundDrawable(null);
            if (floatX >= screenWidth / 2
                    && floatX <= screenWidth) {
                if (levelText != null) {
                    levelText.setGravity(Gravity.LEFT);
                    levelText.setTextSize(14);
                }
            } else {
                if (levelText != null) {
                    levelText.setGravity(Gravity.RIGHT);
                    levelText.setTextSize(14);
                }
            }
        }
    }

    /**
     * Applies modeId as the active mode; the caller must set currentMode first. With root the
     * mode's optimisations are queued and the first command sent, and the completion broadcast
     * comes from onUpdate once the queue is empty; without root the dialog closes and the
     * ACTION_CHANGED_MODE broadcast and the listener callback happen at once.
     */
    void switchMode(int newModeId) {
        modeId = newModeId;
        // The timeout uses currentKillTime as last set, not the new mode id.
        scheduleModeTimeout();

        if (BatteryApplication.app.getControlManager().isRootGranted()) {
            // Settings that feed the optimizer are re-read so changes made elsewhere take effect.
            BatteryConstants.limitIO = prefs.getBoolean("LimitIO", false);
            BatteryConstants.wifiInterval = prefs.getInt("WiFiInterval", 600);
            BatteryConstants.runWifiInterval = prefs.getBoolean("RunWiFiInterval", true);
            BatteryOptimizer.getInstance().applyOptimizations(modeTasks, currentMode, BatteryConstants.limitIO,
                    BatteryConstants.runWifiInterval, BatteryConstants.wifiInterval);
            onStateChanged(true, false);
        } else {
            if (modeDialog != null && modeDialog.isShowing()) {
                modeDialog.dismiss();
            }
            Intent broadcastIntent = new Intent("com.elravia.battery.intent.action.ACTION_CHANGED_MODE");
            broadcastIntent.putExtra("android.intent.extra.EXTRA_CHANGED_MODE_TYPE", modeId);
            sendBroadcast(broadcastIntent);

            if (ListenerHolder.getInstance().getListener() != null) {
                ListenerHolder.getInstance().getListener().onFinished();
            }
        }

        // The notification's mode label is refreshed to the new mode.
        if (BatteryConstants.notificationsEnabled) {
            try {
                statusNotification.flags = Notification.FLAG_FOREGROUND_SERVICE;
                notificationViews
                        .setTextViewText(
                                R.id.modeText,
                                BatteryHelper.getModeName(getBaseContext(), modeId));
                statusNotification.contentView = notificationViews;
                if (BatteryConstants.notificationsEnabled) {
                    try {
                        startNotification(statusNotification);
                    } catch (Throwable e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the mode row layout for the current orientation and then looks the rows up through
     * dialogView, so modeLayout must sit inside dialogView. Each row gets this service as click
     * listener and its mode type as tag, and only the row whose tag equals modeId is selected.
     */
    final void refreshModeViews() {
        modeLayout.removeAllViews();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            modeLayout.addView(inflater.inflate(
                    R.layout.floatationhorizontal, null));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            modeLayout.addView(inflater.inflate(R.layout.floatationvertical,
                    null));
        }

        int ln = modeViewIds.length;
        for (int i = 0; i < ln; i++) {
            LinearLayout linearLayout = (LinearLayout) dialogView
                    .findViewById(modeViewIds[i]);
            linearLayout.setOnClickListener(this);
            linearLayout.setTag(modeTypes[i]);
            if ((Integer) linearLayout.getTag() == modeId) {
                linearLayout.setSelected(true);
            } else {
                linearLayout.setSelected(false);
            }
        }
    }

    /**
     * Opens BatteryManagerActivity in a new task for the given mode type instead of switching in
     * place; END_SERVICE_DIALOG, one of the actions in eventFilter, is broadcast first.
     */
    private void startModeActivity(int newModeType) {
        sendBroadcast(new Intent("android.intent.action.END_SERVICE_DIALOG"));
        Intent intent = new Intent(this, BatteryManagerActivity.class);
        intent.putExtra("android.intent.extra.MODE_TYPE", newModeType);
        intent.putExtra("RunCustomActivity", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Content type 2: shows the used share of RAM in the bubble, e.g. 75 when three quarters is in
     * use, and updates lastMemory.
     */
    final void refreshPercent() {
        memoryInfo.refreshMemoryInfo();
        long currentMemory = memoryInfo.getAvailMem();
        double value = totalMemory - currentMemory;
        double percent = value * 100 / totalMemory;

        levelText.setText(NumberUtils.formatPercent(percent) + "%");
        lastMemory = currentMemory;
    }

    /**
     * Short alert toast for a string resource; onValueSelected reuses it.
     */
    private void showToast(int resId) {
        CustomizeToast.makeText(getBaseContext(), resId, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon, 80).show();
    }

    /**
     * Content type 3: shows available RAM in the bubble as a formatted size and updates
     * lastMemory.
     */
    final void refreshMemoryText() {
        memoryInfo.refreshMemoryInfo();
        long currentMemory = memoryInfo.getAvailMem();
        levelText.setText(Formatter.formatFileSize(getBaseContext(),
                currentMemory));
        lastMemory = currentMemory;
    }

    /**
     * Handles a tap on a mode row: reports it, selects the row whose id matches viewId and reads
     * its mode type from the tag; a viewId matching no row leaves newModeId at 0.
     */
    private void onModeClicked(int viewId) {
        BatteryHelper.reportModeEvent(viewId);

        int newModeId = 0;
        int ln = modeViewIds.length;

        for (int i = 0; i < ln; i++) {
            LinearLayout modeView = (LinearLayout) dialogView
                    .findViewById(modeViewIds[i]);
            if (modeView.getId() == viewId) {
                modeView.setSelected(true);
                newModeId = (Integer) modeView.getTag();
            } else {
                modeView.setSelected(false);
            }
        }

        // The kernel version from os.version is compared with the one ModePrefs stored; if none is
        // stored, saveKernelVersion's return value is used, and a mismatch shows a warning toast.
        // This runs before the mode test below, so it happens even when the mode stays the same.
        String nowOsVersion = System.getProperty("os.version");
        if (nowOsVersion == null) {
            nowOsVersion = "";
        }
        String oldOsVersion = ModePrefs.loadKernelVersion(prefs);
        if ("".equals(oldOsVersion)) {
            oldOsVersion = ModePrefs.saveKernelVersion(prefs);
        }
        if (!"".equals(oldOsVersion)) {
            if (!oldOsVersion.equals(nowOsVersion)) {
                showToast(R.string.your_kernel_version_is_different);
            }
        }

        // Only a different mode shows the progress dialog, persists the id and switches; tapping
        // the active mode does nothing more.
        if (newModeId != modeId) {
            loadingText.setText(R.string.changing_mode);

            if (modeDialog != null && !modeDialog.isShowing()) {
                modeDialog.show();
            }

            modeId = newModeId;
            ModePrefs.saveModeId(prefs, modeId);

            currentMode = ModePrefs.loadMode(prefs, modeId);
            currentKillTime = currentMode.getKillTime();
            switchMode(modeId);
        }
    }

    /**
     * The input is in tenths of a degree. For example, 273 gives "27.3" and -5 gives "-0.5".
     */
    static String formatTemperature(int temp) {
        String tempString;
        int degrees = Math.abs(temp) / 10;
        int tenths = Math.abs(temp) % 10;
        tempString = (temp < 0 ? "-" : "") + degrees + "." + tenths;
        return tempString;
    }

    private void showMemoryGood() {
        CustomizeToast.makeText(getBaseContext(),
                R.string.memory_is_currently_in_a_great_state,
                Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon, 80).show();
    }

    /**
     * Reverse lookup from an icon resource to its index, which is the level it shows; an icon not
     * in the array gives 0. The other indexIn methods do the same for their own icon sets.
     */
    private static int indexInDefaultIcons(int val) {
        int ln = BatteryConstants.defaultStatIcons.length;
        for (int i = 0; i < ln; i++) {
            if (val == BatteryConstants.defaultStatIcons[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Closes the panel and puts the bubble back: the bubble is removed if shown and added again
     * with fresh type, flags, format, size and gravity, while x and y keep the last position. With
     * window type 2 the bubble is not re-added, and addView failures are swallowed.
     */
    final void hideFloatation() {
        hideFloatationView();
        if (floatView != null && floatView.isShown()) {
            windowManager.removeView(floatView);
        }
        if (floatDialog != null && floatDialog.isShowing()) {
            floatDialog.dismiss();
        }
        floatLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        floatLayoutParams.width = floatWidth;
        floatLayoutParams.height = floatHeight;
        floatLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        if (floatView != null && BatteryConstants.windowType != 2) {
            try {
                windowManager.addView(floatView, floatLayoutParams);
            } catch (Exception e) {
            }
        }
        // The page is remembered here so onDestroy and later opens can use it.
        currentScreen = ((HorizontalPager) dialogView.findViewById(R.id.serverHorizontalPager)).getCurrentScreen();
    }

    private static int indexInGreenIcons(int val) {
        int ln = BatteryConstants.greenStatIcons.length;
        for (int i = 0; i < ln; i++) {
            if (val == BatteryConstants.greenStatIcons[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Opens the panel: plays the entry animation for animationType 0 to 4 (any other value plays
     * none), removes the bubble, shows the dialog and starts WaveAnimationRunnable on a new
     * thread.
     */
    final void showFloatation() {
        if (BatteryConstants.animationType == 0) {
            Animation fade = AnimationUtils.loadAnimation(this,
                    R.anim.fade_in);
            dialogView.startAnimation(fade);
        } else if (BatteryConstants.animationType == 1) {
            Animation pushRightIn = AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in);
            dialogView.startAnimation(pushRightIn);
        } else if (BatteryConstants.animationType == 2) {
            Animation pushLeftIn = AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in);
            dialogView.startAnimation(pushLeftIn);
        } else if (BatteryConstants.animationType == 3) {
            Animation pushUpIn = AnimationUtils.loadAnimation(this,
                    R.anim.slide_in_down);
            dialogView.startAnimation(pushUpIn);
        } else if (BatteryConstants.animationType == 4) {
            Animation pushUpIn = AnimationUtils.loadAnimation(this, R.anim.scale_fade_in);
            dialogView.startAnimation(pushUpIn);
        }
        hideFloatationView();
        if (floatView != null && floatView.isShown()) {
            windowManager.removeView(floatView);
        }
        if (floatDialog != null && !floatDialog.isShowing()) {
            floatDialog.show();
        }
        new Thread(new WaveAnimationRunnable(this)).start();
    }

    void clearCurrentDialog() {
        currentDialog = null;
    }

    private static int indexInOrangeIcons(int val) {
        int ln = BatteryConstants.orangeStatIcons.length;
        for (int i = 0; i < ln; i++) {
            if (val == BatteryConstants.orangeStatIcons[i]) {
                return i;
            }
        }
        return 0;
    }

    final void hideFloatationView() {
        if (floatView != null) {
            floatView.isShown();
        }
        if (floatDialog != null) {
            floatDialog.isShowing();
        }
    }

    private static int indexInWhiteIcons(int val) {
        int ln = BatteryConstants.whiteStatIcons.length;
        for (int i = 0; i < ln; i++) {
            if (val == BatteryConstants.whiteStatIcons[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Moves the bubble to the latest raw touch. x centres the bubble under the finger, e.g. width
     * 720, touchX 600 and floatWidth 140 give 720 - 600 - 70 = 50 pixels from the right edge, and
     * y puts the bubble's bottom at the finger. Screen size and orientation are re-read each time
     * so a rotation is picked up.
     */
    final void updateFloatPosition() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        orientation = getResources().getConfiguration().orientation;

        floatX = (int) (screenWidth - touchX - floatWidth / 2);
        floatY = (int) (rawY - floatHeight);

        updateFloatBackground();

        floatLayoutParams.x = floatX;
        floatLayoutParams.y = floatY;
        if (floatView != null && floatView.isShown()) {
            try {
                windowManager.updateViewLayout(floatView,
                        floatLayoutParams);
            } catch (Exception e) {
            }
        }
    }

    private static int indexInBlueIcons(int val) {
        int ln = BatteryConstants.blueStatusIcons.length;
        for (int i = 0; i < ln; i++) {
            if (val == BatteryConstants.blueStatusIcons[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Replaces any pending timeout with one based on currentKillTime; a disabled interval (-1)
     * leaves nothing scheduled.
     */
    private void scheduleModeTimeout() {
        handler.removeCallbacks(modeTimeoutRunnable);
        updateModeInterval(currentKillTime);
        if (modeIntervalMs > 0)
            handler.postDelayed(modeTimeoutRunnable, modeIntervalMs);
    }

    private static int indexInHelloKittyIcons(int val) {
        int ln = BatteryConstants.helloKittyDigitIcons.length;
        for (int i = 0; i < ln; i++) {
            if (val == BatteryConstants.helloKittyDigitIcons[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * True when BatteryHelper counts at least two su apps; onClick then shows SuperAppCheckDialog
     * instead of changing mode.
     */
    private boolean isControlReady() {
        return BatteryHelper.countSuApps(getBaseContext()) >= 2;
    }

    private static int indexInGreenBatteryIcons(int val) {
        int ln = BatteryConstants.greenBatteryIcons.length;
        for (int i = 0; i < ln; i++) {
            if (val == BatteryConstants.greenBatteryIcons[i]) {
                return i;
            }
        }
        return 0;
    }

    private void showOptimizeDialog() {
        SuperAppCheckDialog checkDialog = new SuperAppCheckDialog(getBaseContext());
        if (!checkDialog.isShowing()) {
            checkDialog.show();
        }
    }

    /**
     * Reads a full snapshot from BatteryExec and passes it to updateBatteryInfo. The level is
     * scaled by fullCapacity; with the one-percent option a readSysValue result of 0..100 replaces
     * it, a larger one is capped at 100 and a negative one is ignored.
     */
    void refreshBatteryInfo() {
        int maxLevel = 100;
        BatteryExec.getInstance().batteryUpdate();
        BatteryExec.getInstance().scalingCurFreq();
        int level = BatteryExec.getInstance().getLastBatteryLevel() * 100 / fullCapacity;
        if (BatteryConstants.onePercent) {
            int fileLevel = BatteryHelper.readSysValue();
            if (fileLevel >= 0) {
                level = fileLevel <= 100 ? fileLevel : maxLevel;
            }
        }
        updateBatteryInfo(BatteryExec.getInstance().getLastScalingCurFreq(), BatteryExec.getInstance().getLastPlugType(),
                level, BatteryExec.getInstance().getLastBatteryHealth(), BatteryExec.getInstance().getLastBatteryVoltage(),
                BatteryExec.getInstance().getLastBatteryTemperature(), BatteryExec.getInstance().getLastBatteryStatus());
    }

    /**
     * UpdateListener callback that advances the command queue: it sends the next entry, showing
     * its label and reporting it to the listener, or, once the queue is empty, closes the dialog,
     * reports completion, refreshes memory with pendingRefresh and broadcasts ACTION_CHANGED_MODE
     * with modeId.
     */
    @Override
    public final void onUpdate() {
        if (!modeTasks.isEmpty()) {
            ProcessEntry entry = modeTasks.poll();
            if (ListenerHolder.getInstance().getListener() != null) {
                ListenerHolder.getInstance().getListener().onPackage(getString(entry.getLabelId()));
            }
            loadingText.setText(getString(entry.getLabelId()));
            // Each command goes to the root shell followed by a space and a carriage return.
            BatteryApplication.app.getControlManager().sendCommand(entry.getCommand() + " \r");
        } else if (modeTasks.isEmpty()) {
            if (modeDialog != null && modeDialog.isShowing()) {
                modeDialog.dismiss();
            }
            if (ListenerHolder.getInstance().getListener() != null) {
                ListenerHolder.getInstance().getListener().onFinished();
            }

            refreshMemory(pendingRefresh);

            Intent broadcastIntent = new Intent("com.elravia.battery.intent.action.ACTION_CHANGED_MODE");
            broadcastIntent.putExtra("android.intent.extra.EXTRA_CHANGED_MODE_TYPE", modeId);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * The selection id is a string resource shown as an alert toast.
     */
    @Override
    public final void onValueSelected(int id) {
        showToast(id);
    }

    /**
     * The dismissed dialog is kept in currentDialog until clearCurrentDialog resets it.
     */
    @Override
    public final void onDialogDismissed(Dialog dialog) {
        this.currentDialog = dialog;
    }

    /**
     * Posts the notification under id R.string.app_name; when startForeground was found by
     * reflection the service also becomes foreground with the same id and notification. Invocation
     * errors are logged, not thrown.
     */
    final void startNotification(Notification notification) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (startForegroundMethod != null) {
            startForegroundArgs[0] = R.string.app_name;
            startForegroundArgs[1] = notification;
            try {
                startForegroundMethod.invoke(this, startForegroundArgs);
            } catch (InvocationTargetException e) {
                Log.w("MyApp", "Unable to invoke startForeground", e);
            } catch (IllegalAccessException e) {
                Log.w("MyApp", "Unable to invoke startForeground", e);
            }
        }
        // notify runs in every case, so the notification is posted or replaced even without
        // startForeground.
        notificationManager.notify(R.string.app_name, notification);
    }

    /**
     * Handles server replies: "info=ok" after trimming marks the info upload done whatever success
     * says, while "alive=ok" needs success and then stamps eventTime and flushes analytics. Empty
     * or other results change nothing.
     */
    @Override
    public final void onUpdateResult(String result, boolean success) {
        if (!StringUtils.isEmpty(result)) {
            if ("info=ok".equals(result.trim())) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("updateinfodata", true);
                editor.commit();
            } else if ("alive=ok".equals(result.trim()) && success) {
                saveEventTime(System.currentTimeMillis());
                Analytics.getInstance();
                Analytics.flush();
            }
        }
    }

    /**
     * runNext true sends the next queued command, if any, and broadcasts WIPE_BATTERY; an empty
     * queue does nothing. runNext false ends the work: both dialogs close, the listener is told it
     * finished, and showWait adds a please-wait toast.
     */
    @Override
    public final void onStateChanged(boolean runNext, boolean showWait) {
        if (runNext) {
            if (!modeTasks.isEmpty()) {
                ProcessEntry entry = modeTasks.poll();
                if (ListenerHolder.getInstance().getListener() != null) {
                    ListenerHolder.getInstance().getListener().onPackage(getString(entry.getLabelId()));
                }
                loadingText.setText(getString(entry.getLabelId()));
                BatteryApplication.app.getControlManager().sendCommand(entry.getCommand() + " \r");
                sendBroadcast(new Intent("android.intent.action.WIPE_BATTERY"));
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (modeDialog != null && modeDialog.isShowing()) {
                modeDialog.dismiss();
            }
            if (ListenerHolder.getInstance().getListener() != null) {
                ListenerHolder.getInstance().getListener().onFinished();
            }
            if (showWait) {
                CustomizeToast.makeSimpleText(getBaseContext(), R.string.please_wait, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called through CallbackRegistry, which onCreate sets up when the shell is running without
     * root; it asks the control manager for root.
     */
    @Override
    public final void onComplete() {
        BatteryApplication.app.getControlManager().requestRoot();
    }

    /**
     * Reverse of startNotification: leaves the foreground state, passing true so the notification
     * is removed, when the method was found, then cancels id R.string.app_name.
     */
    final void stopNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (stopForegroundMethod != null) {
            stopForegroundArgs[0] = Boolean.TRUE;
            try {
                stopForegroundMethod.invoke(this, stopForegroundArgs);
            } catch (InvocationTargetException e) {
                Log.w("MyApp", "Unable to invoke stopForeground", e);
            } catch (IllegalAccessException e) {
                Log.w("MyApp", "Unable to invoke stopForeground", e);
            }
        }
        notificationManager.cancel(R.string.app_name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Routes clicks from the bubble panel and the remind dialog by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.floatationCloseImage) {
            // The exit animation matches animationType; hideFloatation runs when it ends, or at
            // once for type 5 and any unknown type.
            Animation drop = null;
            if (BatteryConstants.animationType == 0) {
                drop = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                dialogView.startAnimation(drop);
            } else if (BatteryConstants.animationType == 1) {
                drop = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
                dialogView.startAnimation(drop);
            } else if (BatteryConstants.animationType == 2) {
                drop = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
                dialogView.startAnimation(drop);
            } else if (BatteryConstants.animationType == 3) {
                drop = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
                dialogView.startAnimation(drop);
            } else if (BatteryConstants.animationType == 4) {
                drop = AnimationUtils.loadAnimation(this, R.anim.scale_fade_out);
                dialogView.startAnimation(drop);
            } else if (BatteryConstants.animationType == 5) {
                drop = null;
            }
            if (drop != null) {
                drop.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        hideFloatation();
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }

                });
            } else {
                hideFloatation();
            }
        } else if (v.getId() == R.id.cleanButton) {
            // Cleaning starts first, then the bubble text is refreshed for RAM content types 2 and
            // 3, and a "free" cloud task is sent when connected with cloud reporting on.
            cleanMemory(true);
            if (BatteryConstants.contentType == 2) {
                refreshPercent();
            } else if (BatteryConstants.contentType == 3) {
                refreshMemoryText();
            }

            if (NetworkUtils.isConnected(getBaseContext()) && BatteryConstants.cloud) {
                TaskRunner.executor.submit(new TaskRunner(getBaseContext(), "free"));
            }
        } else if (v.getId() == R.id.powersaveModeLinearLayout) {
            // Every mode row follows the same rule: when hasKitkat() is false it switches in
            // place; otherwise two or more su apps show a check dialog,
            // ModePrefs.loadModeId(prefs, n) equal to n switches in place, and any other value
            // opens BatteryManagerActivity for that mode.
            if (CoreUtil.hasKitkat()) {
                if (isControlReady()) {
                    showOptimizeDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 2) == 2) {
                        onModeClicked(R.id.powersaveModeLinearLayout);
                    } else {
                        startModeActivity(2);
                    }
                }
            } else {
                onModeClicked(R.id.powersaveModeLinearLayout);
            }
        } else if (v.getId() == R.id.aimodeLinearLayout) {
            if (CoreUtil.hasKitkat()) {
                if (isControlReady()) {
                    showOptimizeDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 1) == 1) {
                        onModeClicked(R.id.aimodeLinearLayout);
                    } else {
                        startModeActivity(1);
                    }
                }
            } else {
                onModeClicked(R.id.aimodeLinearLayout);
            }
        } else if (v.getId() == R.id.gamemodeLinearLayout) {
            if (CoreUtil.hasKitkat()) {
                if (isControlReady()) {
                    showOptimizeDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 3) == 3) {
                        onModeClicked(R.id.gamemodeLinearLayout);
                    } else {
                        startModeActivity(3);
                    }
                }
            } else {
                onModeClicked(R.id.gamemodeLinearLayout);
            }
        } else if (v.getId() == R.id.dailymodeLinearLayout) {
            if (CoreUtil.hasKitkat()) {
                if (isControlReady()) {
                    showOptimizeDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 4) == 4) {
                        onModeClicked(R.id.dailymodeLinearLayout);
                    } else {
                        startModeActivity(4);
                    }
                }
            } else {
                onModeClicked(R.id.dailymodeLinearLayout);
            }
        } else if (v.getId() == R.id.standbyModeLinearLayout) {
            if (CoreUtil.hasKitkat()) {
                if (isControlReady()) {
                    showOptimizeDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 5) == 5) {
                        onModeClicked(R.id.standbyModeLinearLayout);
                    } else {
                        startModeActivity(5);
                    }
                }
            } else {
                onModeClicked(R.id.standbyModeLinearLayout);
            }
        } else if (v.getId() == R.id.customModeLinearLayout) {
            if (CoreUtil.hasKitkat()) {
                if (isControlReady()) {
                    showOptimizeDialog();
                } else {
                    if (ModePrefs.loadModeId(prefs, 6) == 6) {
                        onModeClicked(R.id.customModeLinearLayout);
                    } else {
                        startModeActivity(6);
                    }
                }
            } else {
                onModeClicked(R.id.customModeLinearLayout);
            }
        } else if (v.getId() == R.id.remindClose) {
            // The field is cleared so showRemindDialog can create a new dialog later.
            if (remindDialog != null && remindDialog.isShowing()) {
                remindDialog.dismiss();
                remindDialog = null;
            }
        } else if (v.getId() == R.id.homeButton) {
            if (floatDialog != null && floatDialog.isShowing()) {
                floatDialog.dismiss();
            }
            // The home button closes the panel, hands off to BatteryHelper.runInBackground and
            // broadcasts SWHO_FLOATATION_WINDOW, one of the actions in eventFilter.
            BatteryHelper.runInBackground(getBaseContext(), handler);
            sendBroadcast(new Intent("android.intent.action.SWHO_FLOATATION_WINDOW"));
        }
    }

    /**
     * Reacts to rotation: when the orientation really changed, the bubble's x offset is rescaled
     * and its background and text updated; then, in every case, the panel is resized for landscape
     * or portrait, the pager goes back to page 0 and the mode rows are rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != getResources().getConfiguration().orientation) {
            orientation = getResources().getConfiguration().orientation;

            float widthRatio = 0;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (screenWidth > screenHeight) {
                    widthRatio = (float) screenWidth / screenHeight;
                } else {
                    widthRatio = (float) screenHeight / screenWidth;
                }
            } else {
                if (screenWidth < screenHeight) {
                    widthRatio = (float) screenWidth / screenHeight;
                } else {
                    widthRatio = (float) screenHeight / screenWidth;
                }
            }

            // This rescales the right-edge offset by the screen aspect ratio so the window keeps
            // roughly the same relative place after rotation. screenWidth and screenHeight are not
            // re-read here; they are the last measured values. For example, with 720x1280 and
            // floatX 100, landscape gives widthRatio = 1280/720 ≈ 1.78 and x ≈ 177, while portrait
            // gives widthRatio = 0.5625 and x = 56.
            floatX = (int) (widthRatio * floatX);
            // currentWidth is the long side in landscape and the short side in portrait. It is used
            // for the same left-half test that updateFloatBackground applies with screenWidth.
            int currentWidth;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (screenWidth > screenHeight) {
                    currentWidth = screenWidth;
                } else {
                    currentWidth = screenHeight;
                }
                if (floatX >= currentWidth / 2 && floatX <= currentWidth) {
                    floatLayout.setBackgroundDrawable(leftBackground);
                } else {
                    floatLayout.setBackgroundDrawable(rightBackground);
                }
            } else {
                if (screenWidth < screenHeight) {
                    currentWidth = screenWidth;
                } else {
                    currentWidth = screenHeight;
                }
                if (floatX >= currentWidth / 2 && floatX <= currentWidth) {
                    floatLayout.setBackgroundDrawable(leftBackground);
                } else {
                    floatLayout.setBackgroundDrawable(rightBackground);
                }
            }
            if (BatteryConstants.windowType != 3) {
                if (levelText != null) {
                    levelText.setGravity(Gravity.CENTER);
                    levelText.setTextSize(12);
                }
            } else {
                floatLayout.setBackgroundDrawable(null);
                if (floatX >= currentWidth / 2 && floatX <= currentWidth) {
                    if (levelText != null) {
                        levelText.setGravity(Gravity.LEFT);
                        levelText.setTextSize(14);
                    }
                } else {
                    if (levelText != null) {
                        levelText.setGravity(Gravity.RIGHT);
                        levelText.setTextSize(14);
                    }
                }
            }

            floatLayoutParams.x = floatX;
            floatLayoutParams.y = floatY;
            if (floatView != null && floatView.isShown()) {
                try {
                    windowManager.updateViewLayout(floatView,
                            floatLayoutParams);
                } catch (Exception e) {
                }
            }
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (floatDialog != null) {
                // Landscape fixes the panel width at 400 dp and the pager height at 240 dp, e.g.
                // 800 and 480 pixels at density 2.0; portrait wraps the panel and uses a 380 dp
                // pager.
                floatDialog.getWindow().setLayout((int) (400.0f * density),
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }

            // screenSize takes the last measured screenHeight in landscape and screenWidth in
            // portrait.
            screenSize = screenHeight;
            ((HorizontalPager) dialogView.findViewById(R.id.serverHorizontalPager))
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) (240.0f * density)));
            currentScreen = 0;
            ((HorizontalPager) dialogView.findViewById(R.id.serverHorizontalPager))
                    .setCurrentScreen(currentScreen, false);
            if (flowIndicator != null) {
                flowIndicator.onSwitched(currentScreen);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenSize = screenWidth;
            currentScreen = 0;
            if (floatDialog != null) {
                floatDialog.getWindow().setLayout(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
            ((HorizontalPager) dialogView.findViewById(R.id.serverHorizontalPager))
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) (380.0f * density)));
            ((HorizontalPager) dialogView.findViewById(R.id.serverHorizontalPager))
                    .setCurrentScreen(currentScreen, false);
            if (flowIndicator != null) {
                flowIndicator.onSwitched(currentScreen);
            }
        }
        // Rebuilding picks floatationhorizontal or floatationvertical for the new orientation.
        refreshModeViews();
    }

    /**
     * Sets up everything the other methods rely on; the order matters because later steps read
     * fields filled by earlier ones, such as prefs, density, floatView, dialogView and modeTasks.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // startTime is set only once per process, so onDestroy can log how long the service has
        // been in use.
        if (BatteryApplication.startTime == 0L) {
            BatteryApplication.startTime = System.currentTimeMillis();
        }
        // A RootShell is created when the application has none yet; every root-dependent call goes
        // through this control manager.
        if (BatteryApplication.app.getControlManager() == null) {
            BatteryApplication.app.setControlManager(new RootShell());
        }
        // Create and attach gesture detector
        gestureDetector = new GestureDetector(getBaseContext(), new FloatingWindowGestureListener(this));
        //stop alarm manager first
        Intent initIntent = new Intent(getBaseContext(), BatteryService.class);
        initIntent.putExtra("Init", true);
        PendingIntent initPendingIntent = PendingIntent.getService(getBaseContext(), 0, initIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancelling the matching PendingIntent removes any alarm set to start this service with
        // the Init extra.
        alarmManager.cancel(initPendingIntent);

        // One worker thread with an unbounded queue runs submitted tasks one after another, so
        // queued notification refreshes never overlap.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        TrafficStatsCompat.initTrafficStats();

        density = getResources().getDisplayMetrics().density;

        // Converts the dp sizes to pixels; this must happen only once per instance.
        floatHeight = (int) (floatHeight * density);
        floatWidth = (int) (floatWidth * density);

        loadingDialog = new SafeCleanLoadingDialog(this);
        loadingDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        // uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        orientation = getResources().getConfiguration().orientation;

        ViewConfiguration vc = ViewConfiguration.get(getBaseContext());
        inflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        floatView = inflater.inflate(R.layout.floatationlayout, null);
        floatLayout = (LinearLayout) floatView
                .findViewById(R.id.floatationLinearLayout);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        touchSlop = vc.getScaledTouchSlop();

        floatLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatLayoutParams.format = PixelFormat.RGBA_8888;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenSize = screenHeight;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenSize = screenWidth;
        }

        leftBackground = getResources().getDrawable(
                R.drawable.floatation_bg_left);
        rightBackground = getResources().getDrawable(
                R.drawable.floatation_bg_right);

        savedFloatX = prefs.getInt("FloatationX", 0);
        savedFloatY = prefs.getInt("FloatationY", 92);

        // Stored units back to pixels, e.g. the default y of 92 at density 1.5 gives 138.
        floatX = (int) (savedFloatX * density);
        floatY = (int) (savedFloatY * density);

        // Runs before the bubble is shown so its first background matches its side.
        updateFloatBackground();

        floatLayoutParams.y = floatY;
        floatLayoutParams.x = floatX;
        floatLayoutParams.width = floatWidth;
        floatLayoutParams.height = floatHeight;
        floatLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        settingPanels = new SliderControls();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        eventFilter = new IntentFilter();
        eventFilter.addAction("android.intent.action.SWHO_FLOATATION_WINDOW");
        eventFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        eventFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        eventFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        eventFilter.addAction("android.intent.action.START_SERVICE_DIALOG");
        eventFilter.addAction("android.intent.action.END_SERVICE_DIALOG");
        eventFilter.addAction("android.intent.action.UPDATE_NOTIFICATION");
        eventFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        eventFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        eventFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        eventFilter.addAction("android.intent.action.UPDATE_SYNC");
        eventFilter.addAction("android.intent.action.UPDATE_GPS");
        eventFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        eventFilter.addAction("action.battery.show.floatation.window.notification");
        eventFilter.addAction("android.intent.action.UPDATE_NOTIFICATION_STYLE");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        settingItems = new ArrayList();

        // Preferences are copied into BatteryConstants statics, which the rest of the code reads
        // instead of prefs. The power-off level defaults to -1, which keeps automatic power-off
        // from firing.
        BatteryConstants.wifiInterval = prefs.getInt("WiFiInterval", 600);
        BatteryConstants.runWifiInterval = prefs.getBoolean("RunWiFiInterval", true);
        BatteryConstants.cloud = prefs.getBoolean("Cloud", true);
        BatteryConstants.wifiTipType = prefs.getInt("WifiTipType", 2);

        BatteryConstants.importantInfo = prefs.getBoolean(
                BatteryConstants.importantInfoKey, true);
        BatteryConstants.animationType = prefs.getInt("AnimationType", 0);
        BatteryConstants.importantInfo = prefs.getBoolean(
                BatteryConstants.importantInfoKey, true);
        BatteryConstants.onePercent = prefs.getBoolean(
                BatteryConstants.onePercentKey, false);
        BatteryConstants.notificationType = prefs.getInt("NotificationType", 0);
        BatteryConstants.fahrenheitTemp = prefs.getBoolean(
                BatteryConstants.fahrenheitTempKey, false);

        BatteryConstants.poweroffBatteryLevel = prefs.getInt("PoweroffBatteryLevel", -1);

        BatteryConstants.limitIO = prefs.getBoolean("LimitIO", false);
        BatteryConstants.autoPoweroff = prefs.getBoolean(BatteryConstants.powerOffKey, false);
        // The queue is emptied, then applyOptimizations below fills it with the current mode's
        // commands, which are sent at the end of onCreate when root is available.
        modeTasks.clear();

        modeDialog = new LoadingDialog(this);
        historyDb = new BatteryDao(getBaseContext());

        loadingText = (TextView) modeDialog.findViewById(R.id.loadingText);
        loadingText.setText(R.string.init);
        modeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        modeId = prefs.getInt("ModeId", 1);

        currentMode = ModePrefs.loadMode(prefs, modeId);
        // currentKillTime must be set before scheduleModeTimeout reads it at the end of onCreate.
        currentKillTime = currentMode.getKillTime();
        updateModeInterval(currentKillTime);

        BatteryOptimizer.refreshBatteryPath();

        // This service is registered as the shell's callback.
        BatteryApplication.app.getControlManager().setShellCallback(this);
        BatteryOptimizer.getInstance().applyOptimizations(modeTasks, currentMode, BatteryConstants.limitIO,
                BatteryConstants.runWifiInterval, BatteryConstants.wifiInterval);

        homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homePackages.clear();
        try {
            // Collects launcher packages; an OutOfMemoryError or any other failure here leaves the
            // map partly or wholly empty instead of stopping the service.
            List<ResolveInfo> homeActivities = getPackageManager().queryIntentActivities(homeIntent, 0);
            if (homeActivities != null) {
                for (ResolveInfo ri : homeActivities) {
                    if (ri != null && ri.activityInfo != null && !StringUtils.isEmpty(ri.activityInfo.packageName)) {
                        homePackages.put(ri.activityInfo.packageName, ri.activityInfo.packageName);
                    }
                }
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        memoryInfo = new MemoryCleaner(this);

        serviceHelper = new ServiceHelper(this);
        serviceHelper.setRegistered(true, this);

        try {
            // startForeground and stopForeground are found by reflection; if either lookup fails
            // both are cleared.
            startForegroundMethod = getClass().getMethod(
                    "startForeground", startForegroundSignature);
            stopForegroundMethod = getClass().getMethod(
                    "stopForeground", stopForegroundSignature);
        } catch (NoSuchMethodException e) {
            stopForegroundMethod = null;
            startForegroundMethod = null;
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            startForegroundMethod = getClass().getMethod(
                    "startForeground", startForegroundSignature);
            stopForegroundMethod = getClass().getMethod(
                    "stopForeground", stopForegroundSignature);
        } catch (NoSuchMethodException e) {
            stopForegroundMethod = null;
            startForegroundMethod = null;
        }

        notificationTitle = getText(R.string.real_time_protection_is_turned_on);
        statusNotification = new Notification(R.drawable.icon_status,
                notificationTitle, System.currentTimeMillis());
        notificationViews = new RemoteViews(getPackageName(),
                R.layout.notificationlayout);

        // -1 means the target SDK could not be read; the background choice below then depends only
        // on the device SDK.
        int targetSdkVersion = -1;

        try {
            targetSdkVersion = getPackageManager().getApplicationInfo(getPackageName(), 0).targetSdkVersion;
        } catch (Exception exception) {
        }

        Context systemUiContext = null;

        try {
            // The system UI package context is loaded with its code so its classes can be
            // inspected.
            systemUiContext = createPackageContext("com.android.systemui", Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
        } catch (Exception ex) {
        }
        // system UIs that draw notifications on a transparent background
        boolean isSoulSystemUI = false;
        try {
            if (systemUiContext != null) {
                // Flags are read from system UI classes by reflection; each field found overwrites
                // isSoulSystemUI, so the last one read decides, and true gives the notification a
                // transparent background.
                Class statusBarFlagClass = Class.forName(
                        "com.android.systemui.statusbar.StatusBarFlag", false,
                        systemUiContext.getClassLoader());
                if (statusBarFlagClass != null) {
                    Field soulField = null, htcField = null;
                    try {
                        soulField = statusBarFlagClass
                                .getField("SOUL_TRANSPARENT_NOTIFICATION");
                    } catch (Exception ex) {
                    }
                    try {
                        htcField = statusBarFlagClass
                                .getField("HTC_STATUS_BAR_TRANSPARENT");
                    } catch (Exception ex) {
                    }

                    if (soulField != null) {
                        soulField.setAccessible(true);
                        isSoulSystemUI = (Boolean) soulField
                                .get(statusBarFlagClass);
                    }
                    if (htcField != null) {
                        try {
                            htcField.setAccessible(true);
                            isSoulSystemUI = (Boolean) htcField
                                    .get(statusBarFlagClass);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (systemUiContext != null) {
                Class featureOptionClass = Class.forName(
                        "com.oppo.common.featureoption.FeatureOption", false,
                        systemUiContext.getClassLoader());
                if (featureOptionClass != null) {
                    Field oppoField = null;
                    try {
                        oppoField = featureOptionClass
                                .getField("MTK_GEMINI_SUPPORT");
                    } catch (Exception ex2) {
                    }

                    if (oppoField != null) {
                        oppoField.setAccessible(true);
                        isSoulSystemUI = (Boolean) oppoField
                                .get(featureOptionClass);
                    }
                }
            }
        } catch (Exception ex3) {
        }

        // Otherwise a platform notification background is chosen by name: apps targeting SDK 1 to
        // 8 get the legacy row background; other targets, and unknown targets on devices at
        // GINGERBREAD or later, get notification_bg from JELLY_BEAN on and notification_row_bg
        // below it; unknown targets below GINGERBREAD also get the legacy one.
        if (!isSoulSystemUI) {
            int notification_bg_resid;
            if (targetSdkVersion >= 0) {
                if (targetSdkVersion > 0 && targetSdkVersion < 9) {
                    notification_bg_resid = getResources().getIdentifier("notification_row_legacy_bg", "drawable", "android");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notification_bg_resid = getResources().getIdentifier("notification_bg", "drawable", "android");
                    } else {
                        notification_bg_resid = getResources().getIdentifier("notification_row_bg", "drawable", "android");
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    notification_bg_resid = getResources().getIdentifier("notification_row_legacy_bg", "drawable", "android");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notification_bg_resid = getResources().getIdentifier("notification_bg", "drawable", "android");
                    } else {
                        notification_bg_resid = getResources().getIdentifier("notification_row_bg", "drawable", "android");
                    }
                }
            }
            if (notification_bg_resid > 0) {
                notificationViews.setInt(R.id.notificationBgLayout, "setBackgroundResource", notification_bg_resid);
            }
        } else {
            notificationViews.setInt(R.id.notificationBgLayout,
                    "setBackgroundColor", Color.TRANSPARENT);
        }

        statusNotification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        notificationViews
                .setTextViewText(R.id.modeText,
                        BatteryHelper.getModeName(getBaseContext(), modeId));

        final Intent switchIntent = new Intent(getBaseContext(),
                BatteryManagerActivity.class);
        switchIntent.putExtra("RunSwitchActivity", true);
        // Tapping the notification opens BatteryManagerActivity with RunSwitchActivity set.
        contentPendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
                switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        statusNotification.contentIntent = contentPendingIntent;
        statusNotification.contentView = notificationViews;

        // notificationsEnabled is not loaded from prefs here, so it reflects whatever
        // BatteryConstants already holds.
        if (!BatteryConstants.notificationsEnabled) {
            stopNotification();
        } else {
            startNotification(statusNotification);
        }
        try {
            super.registerReceiver(eventReceiver, eventFilter);
        } catch (Exception e) {
            Log.e("BatteryService", "Exception", e);
        }

        // The value from MemoryCleaner.getTotalMemory() is scaled by 1024 so it can go to
        // Formatter.formatFileSize as bytes.
        totalMemory = MemoryCleaner.getTotalMemory() * 1024L;

        // The panel is a system-alert dialog whose key events arrive in onKey.
        floatDialog = new FloatationDialog(this,
                R.style.SampleDialog);
        floatDialog.setOnKeyListener(this);
        floatDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        levelText = (TextView) floatView.findViewById(R.id.floatationStatus);
        dialogView = inflater.inflate(R.layout.floatationdailog, null);
        dialogView.findViewById(R.id.homeButton).setOnClickListener(this);

        modeLayout = (LinearLayout) dialogView.findViewById(R.id.modeLinearLayout);
        cpuLabelLayout = (LinearLayout) dialogView.findViewById(R.id.cpuLabelLinearLayout);
        timeText = (TextView) dialogView.findViewById(R.id.timeText);
        floatLayout.setOnTouchListener(this);

        flowIndicator = (CircleFlowIndicator) dialogView.findViewById(R.id.viewflowindic);
        ((HorizontalPager) dialogView.findViewById(R.id.serverHorizontalPager)).setOnScreenSwitchListener(this);

        closeImage = (ImageView) dialogView.findViewById(R.id.floatationCloseImage);
        rocketImage = (ImageView) dialogView.findViewById(R.id.rocketImage);

        phoneTypeText = (TextView) dialogView.findViewById(R.id.phonetype);
        // The device model from the ro.product.model system property is shown in the panel.
        String phoneType = SystemProperties.get("ro.product.model");

        phoneTypeText.setText(phoneType);

        ramText = (TextView) dialogView.findViewById(R.id.ram);
        cpuText = (TextView) dialogView.findViewById(R.id.cpu);
        statusText = (TextView) dialogView.findViewById(R.id.status);
        healthTextView = (TextView) dialogView.findViewById(R.id.health);
        voltageText = (TextView) dialogView.findViewById(R.id.voltage);
        temperatureTextView = (TextView) dialogView.findViewById(R.id.temperature);
        cleanButton = (Button) dialogView.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        // The page indicator gets one dot per pager child and the screen width for its layout.
        flowIndicator.setCount(((HorizontalPager) dialogView.findViewById(R.id.serverHorizontalPager)).getChildCount());
        flowIndicator.setFlowWidth(screenWidth);

        floatDialog.setContentView(dialogView);
        // The last viewed page is restored from prefs, default 0.
        currentScreen = prefs.getInt("ServiceDisplayId", 0);

        ((HorizontalPager) dialogView.findViewById(R.id.serverHorizontalPager)).setCurrentScreen(currentScreen, false);
        flowIndicator.onSwitched(currentScreen);

        // hideFloatation adds the bubble to the window manager, so it must run after floatView,
        // floatLayoutParams and dialogView are ready.
        hideFloatation();
        refreshModeViews();

        // Periodic work starts here; statusRunnable, cloudCheckTask and taskMonitorRunnable are
        // removed before posting so at most one of each is pending.
        handler.post(iconUpdateRunnable);
        handler.removeCallbacks(statusRunnable);
        handler.post(statusRunnable);
        handler.removeCallbacks(cloudCheckTask);
        handler.post(cloudCheckTask);
        handler.removeCallbacks(taskMonitorRunnable);
        handler.post(taskMonitorRunnable);

        scheduleModeTimeout();

        // With root and hasKitkat() the queued optimisations start at once; a running shell
        // without root registers for onComplete, which requests root; otherwise the listener is
        // told setup has finished.
        if (CoreUtil.hasKitkat() && BatteryApplication.app.getControlManager().isRootGranted()) {
            onStateChanged(true, false);
        } else if (CoreUtil.hasKitkat() && !BatteryApplication.app.getControlManager().isRootGranted()
                && BatteryApplication.app.getControlManager().isRunning()) {
            BatteryApplication.app.getControlManager().connect(true);
            CallbackRegistry.getInstance().setCompletionListener(this);
        } else if (ListenerHolder.getInstance().getListener() != null) {
            ListenerHolder.getInstance().getListener().onFinished();
        }
    }

    /**
     * Tears down in this order: announce the shutdown with the mode id, unregister the helper,
     * cancel notifications, log the use time, warn on rooted hasKitkat() devices, unregister the
     * receiver, cancel all handler work, stop the executor, then save the page and bubble position
     * and close every window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            Intent innerBroadCastIntent = new Intent(
                    "com.elravia.battery.intent.action.ACTION_TURN_OFF_SERVICE");
            innerBroadCastIntent.putExtra("android.intent.extra.EXTRA_TURN_OFF_SERVICE_MODE_TYPE", modeId);
            super.sendBroadcast(innerBroadCastIntent);

            serviceHelper.setRegistered(false, this);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
        }

        long useTime = System.currentTimeMillis() - BatteryApplication.startTime;
        if (useTime > 0) {
            // The use time is logged and startTime reset, so a later start measures from now.
            Analytics.getInstance().logEvent("EventBatteryUseTime", useTime);
            BatteryApplication.startTime = System.currentTimeMillis();
        }

        if (CoreUtil.hasKitkat() && (BatteryApplication.app != null) && (BatteryApplication.app.getControlManager() != null) && (BatteryApplication.app.getControlManager().isRootGranted())) {
            CustomizeToast.makeText(getBaseContext(), R.string.invalid_optimization_after_restart, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
        }

        try {
            unregisterReceiver(eventReceiver);
        } catch (Exception e) {
            Log.e("BatteryService", "Exception", e);
        }

        handler.removeCallbacks(cloudCheckTask);
        handler.removeCallbacks(statusRunnable);
        handler.removeCallbacks(iconUpdateRunnable);
        handler.removeCallbacks(taskMonitorRunnable);
        handler.removeCallbacks(wifiTipRunnable);
        handler.removeCallbacks(modeTimeoutRunnable);
        // shutdown refuses new submissions; tasks already queued can still run.
        executor.shutdown();

        stopNotification();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ServiceDisplayId",
                ((HorizontalPager) dialogView.findViewById(R.id.serverHorizontalPager)).getCurrentScreen());
        // The position is stored in density-independent units, matching what onCreate reads back.
        int tempFloatX = (int) (floatX / density);
        int tempFloatY = (int) (floatY / density);

        editor.putInt("FloatationX", tempFloatX);
        editor.putInt("FloatationY", tempFloatY);
        editor.commit();
        hideFloatationView();
        if (floatView != null && floatView.isShown())
            windowManager.removeView(floatView);
        // floatView is cleared so later calls skip the bubble.
        floatView = null;
        // The panel, the progress dialogs and the Wi-Fi reminder are system-alert windows of their own.
        if (floatDialog != null && floatDialog.isShowing())
            floatDialog.dismiss();
        if (modeDialog != null && modeDialog.isShowing())
            modeDialog.dismiss();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (remindDialog != null && remindDialog.isShowing())
            remindDialog.dismiss();
        stopSelf();
    }

    /**
     * Back closes the panel and brings the bubble back; menu and other keys are ignored.
     */
    @Override
    public void onKey(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                hideFloatation();
            }
        }
    }

    /**
     * Page changes are mirrored in currentScreen and the indicator, but only when the indicator
     * exists.
     */
    @Override
    public void onScreenSwitched(final int screen) {
        if (flowIndicator != null) {
            currentScreen = screen;
            flowIndicator.onSwitched(screen);
        }
    }

    /**
     * Older platforms deliver starts here; onStartCommand also calls handleIntent before
     * forwarding to the default implementation.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Bubble touches go through the GestureDetector and its FloatingWindowGestureListener, and its
     * result says whether the event was consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Applies brightnessValue: BrightnessMode converts the percentage to a backlight value, the
     * app window's screenBrightness is set to its share of PEAK_BRIGHTNESS (half the peak gives
     * 0.5), and the system brightness is set as well. The window attributes are fetched once and
     * cached in dialogLayoutParams.
     */
    @Override
    public void run() {
        BrightnessMode.getInstance();
        int newValue = BrightnessMode.percentToBrightness(brightnessValue);
        WindowManager.LayoutParams lp = dialogLayoutParams;
        int maximumBacklight = BrightnessMode.PEAK_BRIGHTNESS;
        if (lp == null) {
            lp = BatteryApplication.app.getWindow().getAttributes();
            dialogLayoutParams = lp;
        }

        lp.screenBrightness = (float) newValue / maximumBacklight;
        BatteryApplication.app.getWindow().setAttributes(lp);

        BrightnessMode.getInstance();
        BrightnessMode.setBrightness(newValue);

        // The most recently used slider control redraws to show the new value.
        if (settingPanels.getLastControl() != null) {
            settingPanels.getLastControl().refresh();
        }
    }
}
