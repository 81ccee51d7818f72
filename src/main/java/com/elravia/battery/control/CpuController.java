/*
 * Lazily creates one shared object that, on creation, decodes its stored path and command strings,
 * asks BatteryExec to refresh cpufreq values, and collects the CPU's governors and selectable
 * frequencies into lists that callers read through getters. Frequencies come from the scaling list
 * or from CpuTimeStats.getStatsFrequencies, whichever has more entries, and fall back to a voltage
 * table file when both are empty. The supported flag ends false when no source yields a frequency
 * or when the max or min frequency file is missing. All state is filled once during construction;
 * the getters only read it.
 */
package com.elravia.battery.control;

import android.util.Log;

import com.common.codec.Base64Utils;
import com.common.util.StringUtils;
import com.elravia.battery.BatteryExec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class CpuController {
	private final String tag;
	private final boolean verbose;
	private String governorFile;
	private String maxFreqFile;
	private String minFreqFile;
	private String availableFreqFile;
	private String samplingRateFile;
	private String upThresholdFile;
	private String echoBin;
	private String remountCommand;
	/**
	 * Raw lists of Integer values; the voltage-table fallback stores MHz labels multiplied by
	 * 1000.
	 */
	private List frequencies;
	private List governors;
	private int maxFreq;
	private int minFreq;
	private boolean supported;
	private boolean hasGovernors;
	private final float[] scratch;
	/**
	 * Entries are decoded by position in loadCpuInfo, so index 0 to 6 must stay in the order of
	 * the fields they fill.
	 */
	private String[] encodedPaths;
	public static final int[] procFlags = { 288, 8224, 8224, 8224,
			8224, 8224, 8224, 8224 };
	public static final int[] loadAvgFlags = { 16416, 16416, 16416 };
	public static CpuController instance;

	private CpuController() {
		super();
		this.verbose = false;
		this.tag = "CpuControler";
		this.encodedPaths = new String[] { "L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL3NjYWxpbmdfZ292ZXJub3I=",
				"L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL3NjYWxpbmdfbWF4X2ZyZXE=",
				"L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL3NjYWxpbmdfbWluX2ZyZXE=",
				"ZWNobw==",
				"L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL29uZGVtYW5kL3NhbXBsaW5nX3JhdGU=",
				"L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL29uZGVtYW5kL3VwX3RocmVzaG9sZA==",
				"L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL3NjYWxpbmdfYXZhaWxhYmxlX2ZyZXF1ZW4" };
		this.governorFile = "";
		this.maxFreqFile = "";
		this.minFreqFile = "";
		this.availableFreqFile = "";
		this.samplingRateFile = "";
		this.upThresholdFile = "";
		this.echoBin = "";
		// Holds encoded text until loadCpuInfo decodes it in place; if decoding stops earlier, it
		// keeps the encoded form.
		this.remountCommand = "bW91bnQgLW8gcmVtb3VudCxydyAvc3lzdGVt";
		this.frequencies = new ArrayList();
		this.governors = new ArrayList();
		this.maxFreq = 0;
		this.minFreq = 0;
		// Both flags start true and are recomputed by loadCpuInfo before the constructor returns.
		this.supported = true;
		this.hasGovernors = true;
		this.scratch = new float[3];
		loadCpuInfo();
	}

	/**
	 * The first call runs the whole probe in loadCpuInfo; later calls return the same object
	 * without probing again.
	 */
	public static CpuController getInstance() {
		if (instance == null) {
			instance = new CpuController();
		}
		return instance;
	}

	private void loadCpuInfo() {
		// Fields are assigned one after another, so a decode failure leaves every later field at
		// its initial value, which is an empty string except for remountCommand.
		try {
			this.governorFile = new String(
					Base64Utils.decode(encodedPaths[0].getBytes()));
			this.maxFreqFile = new String(
					Base64Utils.decode(encodedPaths[1].getBytes()));
			this.minFreqFile = new String(
					Base64Utils.decode(encodedPaths[2].getBytes()));
			this.echoBin = new String(
					Base64Utils.decode(encodedPaths[3].getBytes()));
			this.samplingRateFile = new String(
					Base64Utils.decode(encodedPaths[4].getBytes()));
			this.upThresholdFile = new String(
					Base64Utils.decode(encodedPaths[5].getBytes()));
			this.availableFreqFile = new String(
					Base64Utils.decode(encodedPaths[6].getBytes()));
			this.remountCommand = new String(
					Base64Utils.decode(remountCommand.getBytes()));
		} catch (Exception e) {
                    Log.e(this.tag, "Exception", e);
		}

		String availableGovernors;
		// The refresh runs first so that the getLast reads below are taken right after it.
		BatteryExec.getInstance().cpufreqUpdateAll();
		this.maxFreq = BatteryExec.getInstance()
				.getLastCpuinfoMaxFreq();
		this.minFreq = BatteryExec.getInstance()
				.getLastCpuinfoMinFreq();
		availableGovernors = BatteryExec.getInstance()
				.getLastScalingAvailableGovernors();
		String availableFreq = BatteryExec.getInstance()
				.getLastScalingAvailableFrequencies();
		this.governors.clear();
		// The governor text is split on single spaces; empty tokens from doubled spaces are
		// skipped, and only tokens made of letters, digits and hyphens are kept, so "a b" gives
		// two entries while a token with a trailing newline is rejected.
		if (!StringUtils.isEmpty(availableGovernors)) {
			String[] governorsArray = availableGovernors.split(" ");
			for (int i = 0; i < governorsArray.length; ++i) {
				String g = governorsArray[i];
				if (!StringUtils.isEmpty(g)) {
					boolean isValid = false;
					if (!StringUtils.isEmpty(g)) {
						Pattern pattern = Pattern
								.compile("[a-zA-Z1234567890-]+");
						isValid = pattern.matcher(g).matches();
					}
					if (isValid) {
						this.governors.add(g);
					}
				}
			}
			// hasGovernors is true only when at least one token passed the pattern, not merely
			// when the text was non-empty.
			if (this.governors.size() != 0) {
				hasGovernors = true;
			} else {
				hasGovernors = false;
			}

		} else {
			this.hasGovernors = false;
		}
		this.frequencies.clear();
		List scalingFrequencies = new ArrayList();
		List statsFrequencies = null;
		statsFrequencies = CpuTimeStats.getStatsFrequencies();
		// Tokens that fail Integer.valueOf are dropped, so "1000 x 2000" yields [1000, 2000].
		if (!StringUtils.isEmpty(availableFreq)) {
			String[] splitAvailableFreq = availableFreq.split(" ");
			for (String freq : splitAvailableFreq) {
				try {
					scalingFrequencies.add(Integer.valueOf(freq));
				} catch (Exception ignored) {
				}
			}
		}
		int scalingCount = scalingFrequencies.size();
		int statsCount = statsFrequencies.size();
		// When both sources have entries, the longer list wins and a tie goes to the scaling list;
		// 5 scaling against 8 stats entries picks the stats list.
		if (scalingCount > 0 && statsCount > 0) {
			this.supported = true;
			if (scalingCount >= statsCount) {
				this.frequencies.addAll(scalingFrequencies);
			} else {
				this.frequencies.addAll(statsFrequencies);
			}
		} else {
			if (scalingCount > 0 && statsCount == 0) {
				this.supported = true;
				this.frequencies.addAll(scalingFrequencies);
			} else if (scalingCount == 0 && statsCount > 0) {
				this.supported = true;
				this.frequencies.addAll(statsFrequencies);
			} else if (scalingCount == 0 && statsCount == 0) {
				File mV = new File(
						"/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table");
				File uv = new File(
						"/sys/devices/system/cpu/cpu0/cpufreq/UV_uV_table");
				if (mV.exists()) {
					List allfreq = CpuTimeStats.readFrequencyTable(mV);
					if (allfreq.size() > 0) {
						this.supported = true;
						this.frequencies.addAll(allfreq);
					} else {
						this.supported = false;
					}
				} else if (uv.exists()) {
					List othfreq = CpuTimeStats.readFrequencyTable(uv);
					if (othfreq.size() > 0) {
						this.supported = true;
						this.frequencies.addAll(othfreq);
					} else {
						this.supported = false;
					}
				} else {
					this.supported = false;
				}
			} else {
				this.supported = false;
			}
		}
		// Having frequencies is not enough: both limit files must exist. A failed decode leaves
		// those paths empty, and File("") does not exist, so support is then turned off.
		if (this.supported) {
			File maxf = new File(this.maxFreqFile);
			File minf = new File(this.minFreqFile);
			if (!maxf.exists() || !minf.exists()) {
				this.supported = false;
			}
		}
	}

	public final boolean isSupported() {
		return supported;
	}

	/**
	 * Returns the internal list itself, so a caller's changes alter this shared object's data.
	 */
	public final List getGovernors() {
		return this.governors;
	}

	public final boolean hasGovernorSupport() {
		return this.hasGovernors;
	}

	public final List getFrequencies() {
		return this.frequencies;
	}

	public final String getGovernorFile() {
		return this.governorFile;
	}

	public final String getMaxFreqFile() {
		return this.maxFreqFile;
	}

	public final String getMinFreqFile() {
		return this.minFreqFile;
	}

	/**
	 * Builds a shell line of echoBin, the fixed value 10000 and a redirect into samplingRateFile;
	 * the caller runs it.
	 */
	public final String getSamplingRateCommand() {
		return this.echoBin + " 10000 > " + this.samplingRateFile;
	}

	/**
	 * Same form as the sampling-rate line, writing the fixed value 65 into upThresholdFile.
	 */
	public final String getUpThresholdCommand() {
		return this.echoBin + " 65 > " + this.upThresholdFile;
	}

	public final String getEchoBin() {
		return this.echoBin;
	}

	public final int getMaxFreq() {
		return this.maxFreq;
	}

	public final int getMinFreq() {
		return this.minFreq;
	}
}
