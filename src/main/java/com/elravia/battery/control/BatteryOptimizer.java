/*
 * Builds the queue of shell steps for one battery-tuning pass. A lazily created singleton decodes
 * Base64 strings into command and path fields when it is built, and refreshBatteryPath fetches a
 * script text from BatteryExec once. decodeCommands splits that script into lines: lines starting
 * with "#" are encoded section headers, and the other lines are encoded commands.
 * applyOptimizations decodes again, then adds ProcessEntry items to the EntryQueue in a fixed
 * order: permission changes, script commands labelled by their section, CPU and I/O scheduler
 * writes taken from a ModeConfig, and the wifi scan interval. No script command exists until
 * refreshBatteryPath has returned non-empty text, because the constructor sees an empty
 * batteryPath.
 */
package com.elravia.battery.control;

import com.common.codec.Base64Utils;
import com.common.util.DeviceUtils;
import com.common.util.StringUtils;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.R;
import com.elravia.battery.modes2.ModeConfig;
import com.elravia.battery.util.BatteryHelper;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BatteryOptimizer {
	
	/**
	 * Set by the first getInstance call and reused by every later call, including the static
	 * refreshBatteryPath.
	 */
	public static BatteryOptimizer instance;
	
	/**
	 * Has one slot per script line, so slot i always matches line i. A slot stays null when its
	 * section's hardware check fails, and applyOptimizations skips null and empty slots.
	 */
	private String[] commands;
	
	/**
	 * The constructor decodes these by index into the six fields below, so reordering them changes
	 * which field gets which value.
	 */
	private String[] encodedCommands = {
			"cm0gLXIgL2RhdGEvc3lzdGVtL2JhdHRlcnlzdGF0cy5iaW4=",
			"cm0gLXIgL2RhdGEvZGFsdmlrLWNhY2hl",
			"L2RhdGEvc3lzdGVtL2JhdHRlcnlzdGF0cy5iaW4=",
			"c2V0cHJvcCB3aWZpLnN1cHBsaWNhbnRfc2Nhbl9pbnRlcnZhbA==",
			"L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL3NjYWxpbmdfbWF4X2ZyZXE=",
			"L3N5cy9wb3dlci93YWtlX2xvY2s="
	};
	
	private String cleanStatsCommand = "";
	private String cleanCacheCommand = "";
	private String statsFilePath = "";
	private String wifiScanProp = "";
	/**
	 * These two have no initial value, so they stay null if an earlier decode in the constructor
	 * throws.
	 */
	private String cpuFreqPath;
	private String wakeLockPath;
	/**
	 * Holds the raw newline-separated script from BatteryExec. While it is empty, decodeCommands
	 * does nothing and refreshBatteryPath fetches again.
	 */
	private String batteryPath = "";
	
	private final boolean dirty;
	
	public static BatteryOptimizer getInstance() {
		if (instance == null) {
			instance = new BatteryOptimizer();
		}
		return instance;
	}
	
	public final String getWifiScanProp() {
		return wifiScanProp;
	}
	
	public final String getStatsFilePath() {
		return statsFilePath;
	}

	public final String getCleanStatsCommand() {
		return cleanStatsCommand;
	}
	
	public final String getCleanCacheCommand() {
		return cleanCacheCommand;
	}
	
	/**
	 * Fetches only while batteryPath is empty. After a non-empty result, later calls do nothing;
	 * an empty result makes the next call try again. The decode rebuilds commands from the new
	 * text.
	 */
	public static void refreshBatteryPath() {
		if (StringUtils.isEmpty(getInstance().batteryPath)) {
			BatteryExec.getInstance().batteryPath();
			getInstance().batteryPath = BatteryExec.getInstance().getBatteryPath();
			getInstance().decodeCommands();
		}
	}
	
	public BatteryOptimizer() {
		dirty = false;
		// batteryPath is still "" at this point, so this call returns at once and commands stays
		// null.
		decodeCommands();
		// All six decodes share one catch. If one throws, that field and every field after it keep
		// their previous values.
		try {
			cleanStatsCommand = new String(Base64Utils.decodeBytes(encodedCommands[0].getBytes()));
			cleanCacheCommand = new String(Base64Utils.decodeBytes(encodedCommands[1].getBytes()));
			statsFilePath = new String(Base64Utils.decodeBytes(encodedCommands[2].getBytes()));
			wifiScanProp = new String(Base64Utils.decodeBytes(encodedCommands[3].getBytes()));
			cpuFreqPath = new String(Base64Utils.decodeBytes(encodedCommands[4].getBytes()));
			wakeLockPath = new String(Base64Utils.decodeBytes(encodedCommands[5].getBytes()));
		} catch (Exception e) { }
	}
	
	/**
	 * Walks the script lines in order. Each header updates section, and each following command is
	 * decoded only while that section's hardware check passes. Example: the lines ["#A", "xB"],
	 * where A decodes to "#journal" and the journal checks fail, leave both slots null. Any
	 * exception ends the loop and leaves later slots null.
	 */
	private void decodeCommands() {
		try {
			if (StringUtils.isEmpty(batteryPath)) return;
			String[] lines = batteryPath.split("\n");
			if (lines != null) {
				int size = lines.length;
				String section = "";
				// Allocated fresh on each call, so earlier results are dropped even when no line
				// is kept.
				commands = new String[size];
				for (int i = 0; i < size; i++) {
					String command = lines[i];
					if (command != null) {
						if (command.startsWith("#")) {
							// Every "#" is stripped before decoding. The decoded text is what is
							// compared and stored, so the kept header values themselves begin with
							// "#".
							section = new String(Base64Utils.decodeString(command.replace("#", "")));
							if ("#mountoptions0".equals(section)) {
								if (BatteryHelper.hasMmcBlock0()) {
									commands[i] = section;
								}
							} else if ("#mountoptions1".equals(section)) {
								if (BatteryHelper.hasMmcBlock1()) {
									commands[i] = section;
								}
							} else if ("#journal".equals(section)) {
								if (BatteryHelper.hasBlockPath() && BatteryHelper.hasDevBlock() && DeviceUtils.isJournalSupported()) {
									commands[i] = section;
								}
							} else {
								// Headers other than the three conditional ones are always kept,
								// so applyOptimizations can still switch labels on them.
								commands[i] = section;
							}
						} else {
							// section holds the last header seen, so each command is kept only
							// under the same condition as its section.
							if ("#mountoptions0".equals(section)) {
								if (BatteryHelper.hasMmcBlock0()) {
									// The first character of a command line is dropped before
									// Base64 decoding. An empty line makes substring throw, and
									// the outer catch then ends decoding.
									command = command.substring(1);
									commands[i] = new String(Base64Utils.decodeBytes(command.getBytes()));
								}
							} else if ("#mountoptions1".equals(section)) {
								if (BatteryHelper.hasMmcBlock1()) {
									command = command.substring(1);
									commands[i] = new String(Base64Utils.decodeBytes(command.getBytes()));
								}
							} else if ("#journal".equals(section)) {
								if (BatteryHelper.hasBlockPath() && BatteryHelper.hasDevBlock() && DeviceUtils.isJournalSupported()) {
									command = command.substring(1);
									commands[i] = new String(Base64Utils.decodeBytes(command.getBytes()));
								}
							} else {
								// Commands before any header see section "" and take this branch,
								// so they are always kept.
								command = command.substring(1);
								commands[i] = new String(Base64Utils.decodeBytes(command.getBytes()));
							}
						}
					}
				}
			}
		} catch (Exception e) { }
	}
	
	/**
	 * Queue order is fixed: chmod entries, script commands, governor, ondemand tunables, max and
	 * min frequency, the mmcblk0 scheduler, mtd schedulers, and then wifi. The leading integer of
	 * each ProcessEntry is passed through unchanged.
	 */
	public final void applyOptimizations(EntryQueue queue, ModeConfig mode, boolean limitIo, boolean wifiIntervalEnabled, int wifiInterval) {
		// Runs the decode again on each call, so the hardware checks reflect the current device
		// state.
		decodeCommands();
		if (commands != null) {
			int size = commands.length;
			// Labels any command that comes before the first header.
			int stringId = R.string.init;
			
			File f = new File(cpuFreqPath);
			// A chmod entry is queued only when the file cannot be read now. The chmod itself runs
			// later, from the queue.
			if (!f.canRead()) {
				queue.add(new ProcessEntry(3, "chmod 664 " + f.getPath(), R.string.optimizing_vm));
			}
			
			File wake = new File(wakeLockPath);
			if (!wake.canRead()) {
				queue.add(new ProcessEntry(3, "chmod 664 " + wake.getPath(), R.string.optimizing_vm));
			}
			
			for (int i = 0; i < size; i++) {
				String command = commands[i];
				if (!StringUtils.isEmpty(command)) {
					// A header changes only the label for the commands that follow it, until the
					// next header. Example: "#internet" followed by two commands queues both with
					// optimizing_internet. Any header not listed here, "#journal" included, maps
					// to optimizing_filesystem.
					if (command.startsWith("#")) {
						if (("#mount".equals(command) || "#mountoptions0".equals(command) || "#mountoptions1".equals(command))) {
							stringId = R.string.optimizing_io;
						} else if ("#battery".equals(command)) {
							stringId = R.string.optimizing_vm;
						} else if ("#internet".equals(command)) {
							stringId = R.string.optimizing_internet;
						} else if ("#sleeper".equals(command) 
								|| "#misckernel".equals(command) 
								|| "#cpuscheduler".equals(command)) {
							stringId = R.string.optimizing_kernel;
						} else if ("#filesystem".equals(command)) {
							stringId = R.string.optimizing_filesystem;
						} else if ("#setprop".equals(command)) {
							stringId = R.string.optimizing_kernel;
						} else if ("#sdcard".equals(command)) {
							stringId = R.string.optimizing_sdcard;
						} else {
							stringId = R.string.optimizing_filesystem;
						}
					} else {
						queue.add(new ProcessEntry(3, commands[i], stringId));
					}
				}
			}
		}
		// A null mode skips all CPU and I/O steps, but the wifi step below still runs.
		if (mode != null) {
			if (CpuController.getInstance().hasGovernorSupport()) {
				String policy = mode.getPolicy();
				if (!StringUtils.isEmpty(policy)) {
					String command = CpuController.getInstance().getEchoBin() 
							+ " " 
							+ policy 
							+ " > " 
							+ CpuController.getInstance().getGovernorFile();
					queue.add(new ProcessEntry(3, command, R.string.optimizing_cpu));
					try {
						// The match ignores case and looks for a substring, so any governor name
						// containing "ondemand" adds both tunables. Exceptions here are swallowed
						// after the governor entry has already been queued.
						if (policy.toLowerCase().indexOf("ondemand") >= 0) {
							command = CpuController.getInstance().getSamplingRateCommand();
							queue.add(new ProcessEntry(9, command, R.string.optimizing_cpu));
							command = CpuController.getInstance().getUpThresholdCommand();
							queue.add(new ProcessEntry(9, command, R.string.optimizing_cpu));
						}
					} catch (Exception e) { }
				}
			}
			if (CpuController.getInstance().isSupported()) {
				int maxCpu = mode.getMaxCpu();
				// A value of zero or less leaves that frequency limit untouched. The min limit is
				// checked the same way.
				if (maxCpu > 0) {
					String command = CpuController.getInstance().getEchoBin() 
							+ " " 
							+ maxCpu 
							+ " > " 
							+ CpuController.getInstance().getMaxFreqFile();
					queue.add(new ProcessEntry(3, command, R.string.optimizing_cpu));
				}
				int minCpu = mode.getMinCpu();
				if (minCpu > 0) {
					String command = CpuController.getInstance().getEchoBin() 
							+ " " 
							+ minCpu 
							+ " > " 
							+ CpuController.getInstance().getMinFreqFile();
					queue.add(new ProcessEntry(3, command, R.string.optimizing_cpu));
				}
			}
			String schedulerPath = "/sys/block/mmcblk0/queue/scheduler";
			String ioScheduler = mode.getIoScheduler();
			// Only the mmcblk0 queue is handled here, and only when its scheduler file exists and
			// the mode names a scheduler.
			if ((new File(schedulerPath)).exists() && !StringUtils.isEmpty(schedulerPath) && !StringUtils.isEmpty(ioScheduler)) {
				String command = CpuController.getInstance().getEchoBin() 
						+ " " 
						+ ioScheduler 
						+ " > " 
						+ schedulerPath;
				queue.add(new ProcessEntry(3, command, R.string.optimize_io));
			}
			// Extra mtd schedulers are set only when limitIo is false.
			if (!limitIo) {
				// Each device's path must match the mtd scheduler pattern. find() searches
				// anywhere in the absolute path.
				List<File> mtdBlocks = BatteryHelper.getBlockDevices();
				File scheduler = null;
				if (mtdBlocks != null && !StringUtils.isEmpty(ioScheduler)) {
					int mtdblockSize = mtdBlocks.size();
					
					for (int i = 0; i < mtdblockSize; i++) {
						scheduler = mtdBlocks.get(i);
						if (scheduler != null && scheduler.exists()) {
							Pattern p = 
								Pattern.compile("/sys/block/mtd(.*?)/queue/scheduler");
							Matcher m = p.matcher(scheduler.getAbsolutePath());
							if (m != null && m.find()) {
								final String[] contents = new String[1];
								// Reads the current scheduler file. The write is queued only if
								// the file mentions ioScheduler. Example: with contents "noop
								// [cfq] deadline" and ioScheduler "deadline", the entry is "<echo>
								// deadline > <path>".
								BatteryExec.readProcFile(scheduler.getAbsolutePath(), OutputParser.STRING_FLAGS, contents, null, null);
								if (!StringUtils.isEmpty(contents[0])
										&& contents[0].indexOf(ioScheduler) >= 0) {
									String command = 
										CpuController.getInstance().getEchoBin() 
										+ " " 
										+ ioScheduler 
										+ " > " 
										+ scheduler.getAbsolutePath();
									queue.add(new ProcessEntry(3, command, R.string.optimize_io));
								}
							}
						}
					}
				}
			}
		}
		// The command is the decoded property command, a space, and the interval. Example: an
		// interval of 120 gives "<prop> 120".
		if (wifiIntervalEnabled) {
			String command = 
					BatteryOptimizer.getInstance().getWifiScanProp() + " " + wifiInterval;
			queue.add(new ProcessEntry(12, command, R.string.optimizing_wifi));
		}
	}
}
