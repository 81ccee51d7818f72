/*
 * Edits the power settings of one battery mode, chosen by the MODE_TYPE intent extra, and saves
 * them to shared preferences under keys suffixed with that mode number. onCreate loads the saved
 * ModeConfig and falls back to the CPU's current scaling values. It then fills two frequency
 * wheels, a kill-time wheel, and governor and I/O scheduler spinners; onChanged keeps the minimum
 * wheel from passing the maximum. The buttons save through saveConfig, then notify a progress
 * listener, send a change-mode request to BatteryService, or stop it; onFinished, reached through
 * the ScanListener registered in ListenerHolder, closes the loading dialog. run polls the minimum
 * scaling frequency and posts to a handler, and refreshRunningServices rebuilds a process map
 * shared through BatteryApplication.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.HandlerUtils;
import com.common.util.StringUtils;
import com.elravia.base.ui.ArrayWheelAdapter;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.OnWheelChangedListener;
import com.elravia.base.ui.WheelView;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.R;
import com.elravia.battery.control.CpuController;
import com.elravia.battery.control.ListenerHolder;
import com.elravia.battery.control.OutputParser;
import com.elravia.battery.control.ProgressListenerHolder;
import com.elravia.battery.control.ScanListener;
import com.elravia.battery.crash.CrashHandler;
import com.elravia.battery.gui.dialog.LoadingDialog;
import com.elravia.battery.list.IntegerComparator;
import com.elravia.battery.list.SpinnerAdapter;
import com.elravia.battery.list.SpinnerItem;
import com.elravia.battery.modes2.ModeConfig;
import com.elravia.battery.modes2.ModePrefs;
import com.elravia.battery.service.BatteryService;
import com.elravia.battery.util.BatteryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomModeActivity extends Activity implements View.OnClickListener,
        OnWheelChangedListener, ScanListener, Runnable {
    private TextView recommendText;
    private ImageView titleImage;
    private View cpuLayout;
    /**
     * Mode number from the intent, 1 when absent. Cases 1 to 6 choose the title, image,
     * description and default governor, and the number suffixes every preference key saveConfig
     * writes.
     */
    private int modeType;
    private Button turnOnButton;
    private Button turnOffButton;
    private Button saveTurnOnButton;
    private Button cancelButton;
    /**
     * True when launched with SAVE_MODE_PROFILE. It shows the save button and picks Turn On or
     * Turn Off by whether the mode is already running.
     */
    private boolean saveMode = false;
    private WheelView maxWheel;
    private WheelView minWheel;
    private WheelView safeKillWheel;
    private String[] killTimes;
    private TextView titleText;
    private ActivityManager activityManager;
    private TextView ioText;
    private TextView frequencyText;
    private TextView governorText;
    private CheckBox ioCheckBox;
    private TextView loadingText;
    private int maxFreq;
    private int minFreq;
    private int schedulerIndex;
    private int governorIndex;
    /**
     * Positions in the sorted frequency array, not frequencies; onChanged updates them so the
     * minimum never points above the maximum.
     */
    private int maxIndex;
    private int minIndex;
    /**
     * Index into the hourKill string array, restored from ModeConfig.getKillTime and saved as
     * KillTime_ plus the mode number.
     */
    private int safeKillIndex;
    /**
     * Number of 200 ms polls run has done; it stops at 10.
     */
    private int waitCount = 0;
    /**
     * First minimum frequency run reads. 0 means none taken yet, so a reading of 0 is replaced by
     * the next poll's value.
     */
    private int initialMinFreq = 0;
    private String governor;
    private String scheduler;
    private View loadingView;
    private SharedPreferences prefs;
    private List governorItems;
    private List schedulerItems;
    /**
     * Receives message 1 from run once polling ends.
     */
    private Handler handler = new CustomModeHandler(this);
    private Spinner governorSpinner;
    private Spinner schedulerSpinner;
    private SpinnerAdapter governorAdapter;
    private SpinnerAdapter schedulerAdapter;
    private LoadingDialog loadingDialog;
    private View frequencyLayout;
    private View cpuGovernorLayout;
    /**
     * Checked by run before each poll and before posting; once true, polling stops and no message
     * is sent.
     */
    private boolean stopped;
    private boolean freqChanged = false;
    private ModeConfig modeConfig;

    /**
     * Reads the wheel and spinner selections and writes them as this mode's settings. A stored
     * kernel version that differs from the running one raises a warning and keeps the stored
     * version, but the mode settings are still written.
     */
    private void saveConfig() {
        // The os.version property holds the running kernel release; null becomes "" so the
        // comparison below cannot throw.
        String osVersion = System.getProperty("os.version");
        if (osVersion == null){
            osVersion = "";
        }
        boolean canSave = true;
        String prevVersion = ModePrefs.loadKernelVersion(prefs);
        // An empty stored version means none was recorded, so the first save always records the
        // current one.
        if (!"".equals(prevVersion) && !prevVersion.equals(osVersion)) {
            canSave = false;
            CustomizeToast.makeText(getBaseContext(),
            R.string.your_kernel_version_is_different,
            Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
        }

        // A wheel with no adapter (no frequency support) saves 0, which onCreate reads as "use the
        // current scaling frequency".
        String maxFrequency = (maxWheel.getAdapter() == null ? "0"
                : maxWheel.getAdapter().getItem(
                        maxWheel.getCurrentItem()));
        String minFrequency = (minWheel.getAdapter() == null ? "0"
                : minWheel.getAdapter().getItem(
                        minWheel.getCurrentItem()));
        String scheduler = (schedulerSpinner.getSelectedItem() == null ? ""
                : schedulerSpinner.getSelectedItem().toString());
        String governor = (governorSpinner.getSelectedItem() == null ? ""
                : governorSpinner.getSelectedItem().toString());

        int max = 0;
        int min = 0;
        // If parsing fails the values stay 0; when only the minimum fails, the maximum keeps its
        // parsed value. Example: max "1200000" and an unparsable min give max 1200000, min 0.
        try {
            max = Integer.valueOf(maxFrequency);
            min = Integer.valueOf(minFrequency);
        } catch (Exception ex) {
        }
        
        // The stored values are read back through the ModeConfig getters rather than taken from
        // the local variables.
        ModeConfig config = new ModeConfig(modeType, scheduler, max, min, governor,
                safeKillIndex);
        SharedPreferences.Editor editor = prefs.edit();
        // only record the kernel version when it has not changed
        if (canSave) {
            editor.putString("KernelVersion", osVersion);
        }
        // Example: modeType 3 writes ModeId_3, IOScheduler_3, CPUPolicy_3, MaxCPU_3, MinCPU_3 and
        // KillTime_3.
        editor.putInt("ModeId_" + modeType, modeType);
        editor.putString("IOScheduler_" + modeType, config.getIoScheduler());
        editor.putString("CPUPolicy_" + modeType, config.getPolicy());
        editor.putInt("MaxCPU_" + modeType, config.getMaxCpu());
        editor.putInt("MinCPU_" + modeType, config.getMinCpu());
        editor.putInt("KillTime_" + modeType, config.getKillTime());
        // commit writes synchronously, so the values are stored before the rest of onClick runs.
        editor.commit();
    }

    /**
     * Rebuilds the shared BatteryApplication.mServiceMap from the running services, with the
     * process name as both key and value. Callers then look for a process named after this package
     * to tell whether this app has a qualifying service running.
     */
    private void refreshRunningServices() {
        BatteryApplication.mServiceMap.clear();
        // At most 999 entries are requested; a null list counts as empty.
        List servicesList = activityManager
                .getRunningServices(999);
        int count = servicesList != null ? servicesList.size() : 0;
        for (int i = 0; i < count; ++i) {
            ActivityManager.RunningServiceInfo rsInfo = (ActivityManager.RunningServiceInfo) servicesList
                    .get(i);
            // Services that are neither started nor bound with a client label are skipped, as are
            // those in persistent processes, so only ordinary running services mark a process.
            if (!rsInfo.started && rsInfo.clientLabel == 0) {
                continue;
            }
            if ((rsInfo.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) != 0) {
                continue;
            }
            // Several services in one process leave a single entry.
            if (!BatteryApplication.mServiceMap.containsKey(rsInfo.process)) {
                BatteryApplication.mServiceMap
                        .put(rsInfo.process, rsInfo.process);
            }
        }
    }
    
    @Override
    public final void onPackage(String packageName) {
        loadingText.setText(packageName);
    }

    @Override
    public final void onFinished() {
        if ((loadingDialog != null) && loadingDialog.isShowing()
                && !isFinishing()
                && !(getParent() != null && getParent().isFinishing())) {
            loadingDialog.dismiss();
        }
        CustomizeToast.makeTextWithoutIcon(getBaseContext(),
            R.string.saved_successfully,
            Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel.getId() == R.id.cpumax) {
            this.maxIndex = newValue;
            String maxFrequency = maxWheel.getAdapter().getItem(this.maxIndex);
            String minFrequency = minWheel.getAdapter().getItem(
                    minWheel.getCurrentItem());

            try {
                // Non-numeric entries throw NumberFormatException, which is swallowed and leaves
                // both wheels as they are.
                if (Integer.parseInt(maxFrequency) < Integer
                        .parseInt(minFrequency)) {
                    this.minIndex = maxWheel.getCurrentItem();
                    minWheel.setCurrentItem(minIndex);
                }
            } catch (Exception ex) {
            }
        } else if (wheel.getId() == R.id.cpumin) {
            this.minIndex = newValue;
            String maxFrequency = maxWheel.getAdapter().getItem(
                    maxWheel.getCurrentItem());
            String minFrequency = minWheel.getAdapter().getItem(this.minIndex);
            try {
                if (Integer.parseInt(maxFrequency) < Integer
                        .parseInt(minFrequency)) {
                    this.maxIndex = minWheel.getCurrentItem();
                    maxWheel.setCurrentItem(maxIndex);
                }
            } catch (Exception ex) {
            }
        } else if (wheel.getId() == R.id.safeKillWheelView) {
            // The kill-time wheel only records its index and does not constrain the other wheels.
            this.safeKillIndex = newValue;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.optCancel) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
        } else if (v.getId() == R.id.optTurnOn) {            
            saveConfig();
            if (ProgressListenerHolder.getInstance().getListener() != null) {
                ProgressListenerHolder.getInstance().getListener().onProgress(modeType);
            }
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
        } else if (v.getId() == R.id.saveTurnOn) {
            saveConfig();
            // The running service is told only when the edited mode is the active one ("ModeId",
            // default 1); otherwise saving alone is enough.
            int mId = prefs.getInt("ModeId", 1);
            if (mId == modeType) {
                refreshRunningServices();
                if (BatteryApplication.mServiceMap.containsKey(getPackageName())) {                    
                    loadingText.setText(R.string.changing_mode);
                    // Registering this activity lets onPackage and onFinished update and close the
                    // loading dialog.
                    ListenerHolder.getInstance().setListener(this);
                    if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
                        loadingDialog.show();
                    }
                    Intent i = new Intent(getBaseContext(), BatteryService.class);
                    // The extras carry the change request and this mode number to BatteryService.
                    i.putExtra("android.intent.extra.CHANGE_MODE", true);
                    i.putExtra("android.intent.extra.MODE_TYPE", modeType);
                    startService(i);
                } else {
                    CustomizeToast.makeTextWithoutIcon(getBaseContext(),
                        R.string.saved_successfully,
                        Toast.LENGTH_SHORT).show();
                }
                refreshRunningServices();
            } else {
                CustomizeToast.makeTextWithoutIcon(getBaseContext(),
                    R.string.saved_successfully,
                    Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.optTurnOff) {
            // Stop the battery service
            Intent i = new Intent(getBaseContext(), BatteryService.class);
            stopService(i);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
        } else if (v.getId() == R.id.ioCheckbox) {
            // Updates the global flag at once and persists it; onResume restores it from the
            // stored value.
            BatteryConstants.limitIO = ioCheckBox.isChecked();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("LimitIO", BatteryConstants.limitIO);
            editor.commit();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custommodelayout);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Install the crash handler
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        // Density scales the wheels' 16-unit text size below; for example, density 2.0 gives 32
        // pixels.
        float density = getResources().getDisplayMetrics().density;
        this.activityManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        this.loadingDialog = new LoadingDialog(this);
        this.loadingView = getLayoutInflater().inflate(R.layout.loadinglayout,
                null);
        this.loadingText = ((TextView) this.loadingView
                .findViewById(R.id.loadingText));
        this.loadingText.setText(R.string.init);
        this.loadingDialog.setContentView(this.loadingView);

        this.loadingDialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        this.prefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());

        // Loaded into the global before the I/O limit row's visibility is decided further down.
        BatteryConstants.showHiddenFeature = this.prefs.getBoolean(
                BatteryConstants.showHiddenFeatureKey, false);
        // Missing extras mean mode 1 and the layout without the save button.
        modeType = getIntent().getIntExtra("android.intent.extra.MODE_TYPE",
                1);
        saveMode = getIntent().getBooleanExtra("android.intent.extra.SAVE_MODE_PROFILE",
                false);
        this.ioCheckBox = ((CheckBox) findViewById(R.id.ioCheckbox));
        this.ioCheckBox.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titleText);
        titleImage = (ImageView) findViewById(R.id.titleImage);
        // Values outside 1 to 6 fall back to mode 1's title; the image and description switches
        // below do the same.
        switch (modeType) {
        case 1:
            titleText.setText(R.string.ai_mode);
            break;
        case 2:
            titleText.setText(R.string.powersave_mode);
            break;
        case 3:
            titleText.setText(R.string.game_video_mode);
            break;
        case 4:
            titleText.setText(R.string.daily_mode);
            break;
        case 5:
            titleText.setText(R.string.standby_mode);
            break;
        case 6:
            titleText.setText(R.string.custom_mode);
            break;
        default:
            titleText.setText(R.string.ai_mode);
            break;
        }
        
        switch (modeType) {
        case 1:
            titleImage.setImageResource(R.drawable.aimode);
            break;
        case 2:
            titleImage.setImageResource(R.drawable.powermode);
            break;
        case 3:
            titleImage.setImageResource(R.drawable.gamemode);
            break;
        case 4:
            titleImage.setImageResource(R.drawable.dailymode);
            break;
        case 5:
            titleImage.setImageResource(R.drawable.standbymode);
            break;
        case 6:
            titleImage.setImageResource(R.drawable.custommode);
            break;
        default:
            titleImage.setImageResource(R.drawable.aimode);
            break;
        }
        recommendText = (TextView) findViewById(R.id.recommendText);

        this.cpuLayout = findViewById(R.id.cpuLayout);

        cancelButton = (Button) findViewById(R.id.optCancel);
        turnOnButton = (Button) findViewById(R.id.optTurnOn);
        turnOffButton = (Button) findViewById(R.id.optTurnOff);
        saveTurnOnButton = (Button) findViewById(R.id.saveTurnOn);

        this.maxWheel = ((WheelView) findViewById(R.id.cpumax));
        this.minWheel = ((WheelView) findViewById(R.id.cpumin));

        this.governorSpinner = (Spinner) findViewById(R.id.governorsSpinner);

        this.schedulerSpinner = (Spinner) findViewById(R.id.schedulerSpinner);

        cancelButton.setOnClickListener(this);
        turnOnButton.setOnClickListener(this);
        turnOffButton.setOnClickListener(this);
        saveTurnOnButton.setOnClickListener(this);

        ioText = (TextView) findViewById(R.id.ioText);
        frequencyText = (TextView) findViewById(R.id.frequencyText);
        governorText = (TextView) findViewById(R.id.governorText);

        this.frequencyLayout = findViewById(R.id.frequencyLayout);
        this.cpuGovernorLayout = findViewById(R.id.cpuGovernorLayout);

        this.governorAdapter = new SpinnerAdapter(super.getBaseContext());
        this.schedulerAdapter = new SpinnerAdapter(super.getBaseContext());

        this.safeKillWheel = ((WheelView) findViewById(R.id.safeKillWheelView));

        switch (modeType) {
        case 1:
            recommendText.setText(R.string.ai_mode_desc);
            break;
        case 2:
            recommendText.setText(R.string.powersave_mode_desc);
            break;
        case 3:
            recommendText.setText(R.string.game_mode_desc);
            break;
        case 4:
            recommendText.setText(R.string.daily_mode_desc);
            break;
        case 5:
            recommendText.setText(R.string.standby_mode_desc);
            break;
        case 6:
            recommendText.setText(R.string.custom_mode_desc);
            break;
        default:
            recommendText.setText(R.string.ai_mode_desc);
            break;
        }

        this.killTimes = getResources().getStringArray(R.array.hourKill);
        this.modeConfig = ModePrefs.loadMode(prefs, modeType);

        CpuController.getInstance();

        // These calls refresh BatteryExec's cached current maximum, minimum and governor, which
        // the getLast getters below return.
        BatteryExec.getInstance().scalingMaxFrequencies();
        BatteryExec.getInstance().scalingMinFrequencies();
        BatteryExec.getInstance().scalingGovernor();
             
        safeKillIndex = modeConfig.getKillTime();

        // A saved 0 means nothing is stored, so the current scaling value is shown; likewise an
        // empty saved policy shows the current governor.
        maxFreq = (modeConfig.getMaxCpu() == 0 ? BatteryExec.getInstance()
                .getLastScalingMaxFreq() : modeConfig.getMaxCpu());
        minFreq = (modeConfig.getMinCpu() == 0 ? BatteryExec.getInstance()
                .getLastScalingMinFreq() : modeConfig.getMinCpu());

        governor = StringUtils.isEmpty(modeConfig.getPolicy()) ? BatteryExec
                .getInstance().getLastScalingGovernor()
                : modeConfig.getPolicy();

        // When mId is -1, the default governor and the cfq scheduler are chosen below instead of
        // saved values.
        final int mId = ModePrefs.loadModeId(prefs, modeType);

        // If still not positive, the controller's own frequency limits are used.
        if (maxFreq <= 0) {
            maxFreq = CpuController.getInstance().getMaxFreq();
        }
        if (minFreq <= 0) {
            minFreq = CpuController.getInstance().getMinFreq();
        }
        this.governorItems = new ArrayList();
        this.schedulerItems = new ArrayList();

        // Without frequency support the wheels get no adapter, which saveConfig turns into 0.
        if (CpuController.getInstance().isSupported()) {
            List availableFrequencies = CpuController.getInstance()
                    .getFrequencies();
            // The list is sorted with IntegerComparator and the same array backs both wheels, so
            // maxIndex and minIndex refer to the same positions.
            Collections.sort(availableFrequencies,
                    new IntegerComparator());
            Integer[] allFreqs = new Integer[availableFrequencies.size()];
            for (int x = 0; x < availableFrequencies.size(); x++) {
                allFreqs[x] = (Integer) availableFrequencies.get(x);
            }

            maxWheel.setAdapter(new ArrayWheelAdapter(allFreqs));
            minWheel.setAdapter(new ArrayWheelAdapter(allFreqs));

            int index = -1;
            // The last matching position wins; with no match the index keeps its earlier value,
            // initially 0, the first entry.
            for (Integer freq : allFreqs) {
                ++index;
                if (this.maxFreq == freq.intValue()) {
                    this.maxWheel.setCurrentItem(index);
                    this.maxIndex = index;
                }
            }
            index = -1;
            for (Integer freq : allFreqs) {
                ++index;
                if (this.minFreq == freq.intValue()) {
                    this.minWheel.setCurrentItem(index);
                    this.minIndex = index;
                }
            }

            // With no saved frequencies and a current minimum equal to the maximum, the minimum
            // moves to the first entry. Example: both at 1000000 put the min wheel at index 0.
            if (modeConfig.getMaxCpu() == 0
                    && modeConfig.getMinCpu() == 0
                    && BatteryExec.getInstance().getLastScalingMaxFreq() == BatteryExec
                            .getInstance().getLastScalingMinFreq()) {
                this.minIndex = 0;
            }

            // Reapplied so that the minIndex override above reaches the wheel.
            this.minWheel.setCurrentItem(this.minIndex);
            this.maxWheel.setCurrentItem(this.maxIndex);

            // freqChanged is set only by run(), once it sees the minimum frequency move. The
            // frequency and governor controls are then hidden.
            if (!this.freqChanged) {
                this.frequencyText.setText(R.string.cpu_frequency);
                this.frequencyLayout.setVisibility(View.VISIBLE);
            } else {
                this.frequencyText.setVisibility(View.GONE);
                this.frequencyLayout.setVisibility(View.GONE);
            }
        } else {
            this.frequencyText
                    .setText(R.string.no_support_to_adjust_the_cpu_frequency);
            this.frequencyLayout.setVisibility(View.GONE);
        }

        if (CpuController.getInstance().hasGovernorSupport()) {
            List governorList = CpuController.getInstance().getGovernors();
            boolean defaultFound = false;
            // Every governor becomes a spinner item; governorIndex stays 0 unless a match is
            // found.
            for (int i = 0; i < governorList.size(); i += 1) {
                String val = (String) governorList.get(i);
                this.governorItems.add(new SpinnerItem(val));
                // When mId is not -1, the stored or current governor is chosen and the last match
                // wins. When mId is -1, the mode's default policy is chosen and the first match
                // wins.
                if (mId != -1 && !StringUtils.isEmpty(governor)
                        && governor.equals(val)) {
                    this.governorIndex = i;
                } else if (mId == -1) {
                    String defaultPolicy = "";
                    // set a default policy
                    switch (modeType) {
                    case 1:
                        defaultPolicy = "ondemand";
                        break;
                    case 2:
                        defaultPolicy = "powersave";
                        break;
                    case 3:
                        defaultPolicy = "performance";
                        break;
                    case 4:
                    	defaultPolicy = "ondemand";
                        break;
                    case 5:
                        defaultPolicy = "powersave";
                        break;
                    case 6:
                        // Mode 6 has no default, so no item matches and index 0 stays selected.
                        defaultPolicy = "";
                        break;
                    default:
                        defaultPolicy = "ondemand";
                        break;
                    }
                    if (defaultPolicy.equals(val) && !defaultFound) {
                        this.governorIndex = i;
                        defaultFound = true;
                    }
                }
            }

            if (!this.freqChanged) {
                this.cpuGovernorLayout.setVisibility(View.VISIBLE);
                this.governorText.setText(R.string.cpu_governor);
            } else {
                this.governorText.setVisibility(View.GONE);
                this.cpuGovernorLayout.setVisibility(View.GONE);
            }
        } else {
            this.governorText
                    .setText(R.string.no_support_to_adjust_the_cpu_policy);
            this.cpuGovernorLayout.setVisibility(View.GONE);
        }
        this.governorAdapter.setItems(this.governorItems);
        this.governorSpinner.setAdapter(this.governorAdapter);
        // The selection is set only when governors were listed.
        if (CpuController.getInstance().hasGovernorSupport()) {
            this.governorSpinner.setSelection(this.governorIndex);
        }

        // Block sdcard
        List<File> blockDevices = BatteryHelper.getBlockDevices();

        // The mmcblk0 scheduler file is preferred; if it is absent, the first block device whose
        // path matches the mtd scheduler pattern is used.
        String targetFile = "/sys/block/mmcblk0/queue/scheduler";

        File sdcard = new File(targetFile);
        // check for other block device for sd
        if (!sdcard.exists() && blockDevices != null) {
            for (File blockDevice : blockDevices) {
                Pattern pattern = Pattern
                        .compile("/sys/block/mtd(.*?)/queue/scheduler");
                Matcher matcher = pattern.matcher(blockDevice.getAbsolutePath());
                // if is an mtd block device
                if (matcher.find()) {
                    targetFile = blockDevice.getAbsolutePath();
                    break;
                }
            }
        }

        sdcard = new File(targetFile);

        String schedulerRead = "";

        // If neither file exists, schedulerItems stays empty and the scheduler row is hidden
        // below.
        if (sdcard.exists()) {
            String[] schedulerResponse = new String[1];
            // read current scheduler
            BatteryExec.readProcFile(sdcard.getAbsolutePath(),
                    OutputParser.STRING_FLAGS, schedulerResponse, null, null);
            if (!StringUtils.isEmpty(schedulerResponse[0])) {
                schedulerRead = schedulerResponse[0];
                List schedulers = OutputParser.parseTokens(schedulerRead);
                // The Linux scheduler file lists the choices with the active one in brackets, as
                // in "noop deadline [cfq]". With no saved scheduler, the bracketed one is
                // preselected.
                scheduler = (StringUtils.isEmpty(modeConfig.getIoScheduler()) ? OutputParser
                        .extractBracketed(schedulerRead)
                        : modeConfig.getIoScheduler());
                // A null scheduler or an empty token list leaves schedulerItems empty.
                if ((scheduler != null) && (schedulers != null) && (schedulers.size() > 0)) {
                    for (int i = 0; i < schedulers.size(); ++i) {
                        String s = (String) schedulers.get(i);
                        // If a name appears more than once, the last match decides the index. A
                        // mode never saved picks cfq instead, when the device offers it.
                        if (scheduler.equals(s) && (mId != -1 || !schedulers.contains("cfq"))) {
                            this.schedulerIndex = i;
                        }
                        
                        if (mId == -1) {
                            if ("cfq".equals(s)) {
                                this.schedulerIndex = i;
                            }
                        }
                        this.schedulerItems.add(new SpinnerItem(s));
                    }
                }
            }
        }

        this.schedulerAdapter.setItems(this.schedulerItems);
        this.schedulerSpinner.setAdapter(this.schedulerAdapter);
        // schedulerIndex is 0 when nothing matched, which selects the first listed scheduler.
        this.schedulerSpinner.setSelection(this.schedulerIndex);

        // With no schedulers, the spinner and the IO limit option are hidden. Otherwise the limit
        // option is shown only when showHiddenFeature is on.
        if (this.schedulerItems.size() == 0) {
            this.schedulerSpinner.setVisibility(View.GONE);
            this.ioText.setText(R.string.no_support_to_adjust_the_io_scheduler);
            findViewById(R.id.ioLimitLayout).setVisibility(View.GONE);
        } else if (BatteryConstants.showHiddenFeature) {
            findViewById(R.id.ioLimitLayout).setVisibility(View.VISIBLE);
        }
        this.safeKillWheel
                .setAdapter(new ArrayWheelAdapter(this.killTimes));
        // safeKillIndex comes from saved preferences and positions the wheel over the hourKill
        // entries.
        this.safeKillWheel.setCurrentItem(safeKillIndex);
        this.minWheel.setLabel(getString(R.string.min));
        this.maxWheel.setLabel(getString(R.string.max));
        this.minWheel.textSize = ((int) (16.0F * density));
        this.maxWheel.textSize = ((int) (16.0F * density));
        this.safeKillWheel.textSize = ((int) (16.0F * density));
        // Listeners are attached only after the initial setCurrentItem calls, so the setup
        // positions do not pass through onChanged.
        this.safeKillWheel.addChangingListener(this);
        this.maxWheel.addChangingListener(this);
        this.minWheel.addChangingListener(this);

        // Outside save mode only Turn On shows. In save mode, Turn Off replaces Turn On when this
        // app's process is running and this mode is the active one.
        if (!saveMode) {
            saveTurnOnButton.setVisibility(View.GONE);
            turnOnButton.setVisibility(View.VISIBLE);
            turnOffButton.setVisibility(View.GONE);
        } else {
            refreshRunningServices();
            saveTurnOnButton.setVisibility(View.VISIBLE);
            int currentMode = prefs.getInt("ModeId", 1);
            if (BatteryApplication.mServiceMap.containsKey(getPackageName())) {
                if (currentMode == modeType) {
                    turnOnButton.setVisibility(View.GONE);
                    turnOffButton.setVisibility(View.VISIBLE);
                } else {
                    turnOnButton.setVisibility(View.VISIBLE);
                    turnOffButton.setVisibility(View.GONE);
                }                
            } else {
                turnOnButton.setVisibility(View.VISIBLE);
                turnOffButton.setVisibility(View.GONE);
            }
        }
        overridePendingTransition(R.anim.scale_fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, so the checkbox and the global flag match the stored LimitIO
        // value.
        BatteryConstants.limitIO = this.prefs.getBoolean("LimitIO", false);
        this.ioCheckBox.setChecked(BatteryConstants.limitIO);
    }

    @Override
    public void run() {

        while (this.waitCount < 10 && !this.stopped) {
            // re-sync cpu
            BatteryExec.getInstance().scalingMinFrequencies();
            int newMin = BatteryExec.getInstance().getLastScalingMinFreq();

            if (this.initialMinFreq == 0) {
                this.initialMinFreq = newMin;
            }
            if (this.initialMinFreq != newMin) {
                this.freqChanged = true;
            }
            if (this.freqChanged) {
                break;
            }
            this.waitCount++;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop carries on.
                e.printStackTrace();
            }
        }
        if (!this.stopped) {
            HandlerUtils.sendMessage(this.handler, 1);
        }
    }
}
