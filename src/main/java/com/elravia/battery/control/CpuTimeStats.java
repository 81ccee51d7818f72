/*
 * Static helpers that read frequency files through BatteryExec.readProcFile and parse them line by
 * line, skipping any line that fails to parse. Three of them read the same encoded path and split
 * each line on a space into a frequency and a count, which is multiplied by 10; readFrequencyTable
 * instead reads a given file whose lines carry a MHz label before a colon. getTimeInStates adds a
 * sleep entry and stamps each entry with the total it leaves in totalTimeInState, while
 * getDeepSleepSummary turns the same counts into a percentage string. CpuController uses
 * getStatsFrequencies and readFrequencyTable when it builds its frequency list.
 */
package com.elravia.battery.control;

import android.content.Context;
import android.os.SystemClock;

import com.common.codec.Base64Utils;
import com.common.codec.DecoderException;
import com.common.util.StringUtils;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.util.TimeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public final class CpuTimeStats {
	/**
	 * Passed as the flags argument of every readProcFile call in this class.
	 */
	public static final int[] procFlags = { 4105 };
	/**
	 * Shared across calls: each getTimeInStates call that reads data resets and rebuilds it, and a
	 * failed read leaves the previous value.
	 */
	public static long totalTimeInState = 0L;

	/**
	 * Returns "0.0%" when the file cannot be read or when sleep time is not positive; otherwise
	 * returns the percentage followed by a formatted sleep duration.
	 */
	public static String getDeepSleepSummary(Context context) {
		String[] result = new String[1];
		String cpuFile = null;
		try {
			cpuFile = new String(Base64Utils
					.decode("L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL3N0YXRzL3RpbWVfaW5fc3RhdGU="
							.getBytes()));
		} catch (DecoderException ignored) {
		}
		if (!StringUtils.isEmpty(cpuFile)
				&& BatteryExec.readProcFile(cpuFile,
						procFlags, result, null, null)
				&& !StringUtils.isEmpty(result[0])
		) {
			String[] lines = result[0].split("\n");
			if (lines != null && lines.length > 0) {
				long totalAllTime = 0;
				for (String line : lines) {
					String[] cells = line.split(" ");
					try {
						// The second column is multiplied by 10, so the line "200000 150" adds
						// 1500 to the total.
						FrequencyTime timeInState = new FrequencyTime(
								Integer.parseInt(cells[0]),
								Long.parseLong(cells[1]) * 10L
						);
						totalAllTime += timeInState.time;
					} catch (Exception ignored) {

					}
				}
				// time spent asleep: elapsed real time minus uptime
				long sleepTime = SystemClock.elapsedRealtime()
						- SystemClock.uptimeMillis();
				// A zero or negative difference returns the bare percentage with no duration part.
				if (sleepTime <= 0L)
					return "0.0%";
				// Sleep is added to the summed counts, so counts of 9000 and a sleep time of 1000
				// give 1000 / 10000 * 100 = "10.0%".
				long totalWithSleep = totalAllTime + sleepTime;
				StringBuilder builder = new StringBuilder(8);
				Formatter formatter = new Formatter(builder);
				String percent;
				if (totalWithSleep == 0L) {
					percent = "0.0%";
				} else {
					builder.setLength(0);
					formatter.format("%.1f%%",
							Float.valueOf((float) sleepTime / totalWithSleep * 100.0F));
					percent = builder.toString();
				}
				// Produces text such as "10.0% - " followed by whatever TimeFormat.formatDuration
				// returns for the sleep time.
				return String.format(
						"%s - %s",
						new Object[] {
								percent,
								TimeFormat
										.formatDuration(context, sleepTime) }
				);
			}
		}
		return "0.0%";
	}

	/**
	 * Each parsed line becomes a FrequencyTime in file order. When sleep time is positive it is
	 * appended as a frequency-0 entry, and every entry then receives the same grand total, so
	 * counts of 3000 and 6000 with a sleep time of 1000 each carry a total of 10000.
	 */
	public static ArrayList getTimeInStates() {
		String[] result = new String[1];
		String cpuFile = null;
		try {
			cpuFile = new String(Base64Utils
					.decode("L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL3N0YXRzL3RpbWVfaW5fc3RhdGU="
							.getBytes()));
		} catch (DecoderException ignored) {
		}
		ArrayList<FrequencyTime> frequencyTimeList = new ArrayList<FrequencyTime>();
		if (!StringUtils.isEmpty(cpuFile)
				&& BatteryExec.readProcFile(cpuFile,
						procFlags, result, null, null)
				&& !StringUtils.isEmpty(result[0])
		) {
			String[] lines = result[0].split("\n");
			// The reset happens only after a successful read, so a failed read returns an empty
			// list while the old total stays.
			totalTimeInState = 0L;
			if (lines != null && lines.length > 0) {
				for (String line : lines) {
					String[] cells = line.split(" ");
					try {
						FrequencyTime timeInState = new FrequencyTime(
								Integer.parseInt(cells[0]),
								Long.parseLong(cells[1]) * 10L
						);
						totalTimeInState += timeInState.time;
						frequencyTimeList.add(timeInState);
					} catch (Exception ignored) {

					}
				}
				// time spent asleep: elapsed real time minus uptime
				long sleepTime = SystemClock.elapsedRealtime()
						- SystemClock.uptimeMillis();
				// Without positive sleep time, no sleep entry is added and the total is the sum of
				// the file entries alone.
				if (sleepTime <= 0L)
					for (int i = 0; i < frequencyTimeList.size(); i++) {
						frequencyTimeList.get(i)
								.setTotal(totalTimeInState);
					}
				else {
					// Frequency 0 marks the sleep entry and sets it apart from the real
					// frequencies.
					FrequencyTime timeInState = new FrequencyTime(0, sleepTime);
					frequencyTimeList.add(timeInState);
					totalTimeInState += sleepTime;
					for (int i = 0; i < frequencyTimeList.size(); i++) {
						frequencyTimeList.get(i)
								.setTotal(totalTimeInState);
					}
				}
			}
		}
		return frequencyTimeList;
	}

	/**
	 * Only lines whose text before the first colon ends in "mhz" in any letter case count: "1200
	 * MHz: 1250" lowers to "1200 mhz", strips to "1200" and yields 1200000. Other lines and
	 * non-numeric values are skipped.
	 */
	public static List readFrequencyTable(File file) {
		String[] result = new String[1];
		List frequencies = new ArrayList();
		if (file.exists()
				&& BatteryExec.readProcFile(
						file.getAbsolutePath(), procFlags, result, null,
						null)
				&& !StringUtils.isEmpty(result[0])
		) {
			String[] lines = result[0].split("\n");
			if (lines != null && lines.length > 0) {
				for (String line : lines) {
					String[] cells = line.split(":");
					try {
						String freqAsStr = cells[0];
						if (!StringUtils.isEmpty(freqAsStr)) {
							String freqAsStrLower = freqAsStr.toLowerCase()
									.trim();
							if (freqAsStrLower.endsWith("mhz")) {
								String tmpStr = freqAsStrLower.replace("mhz",
										"").trim();
								Integer freqInMhz = Integer.parseInt(tmpStr) * 1000;
								frequencies.add(freqInMhz);
							}
						}
					} catch (Exception ignored) {
					}
				}
			}
		}
		return frequencies;
	}

	/**
	 * Takes the first space-separated column of each line as an Integer and keeps the file order.
	 * Non-numeric lines are skipped, and an unreadable file gives an empty list.
	 */
	public static List getStatsFrequencies() {
		String[] result = new String[1];
		String frequenciesFilePath = null;
		try {
			frequenciesFilePath = new String(
					Base64Utils
							.decode("L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL3N0YXRzL3RpbWVfaW5fc3RhdGU="
									.getBytes()));
		} catch (DecoderException ignored) {

		}
		List frequencies = new ArrayList();
		if (!StringUtils.isEmpty(frequenciesFilePath)
				&& BatteryExec.readProcFile(
						frequenciesFilePath, procFlags, result, null, null)
				&& !StringUtils.isEmpty(result[0])
		) {
			String[] lines = result[0].split("\n");
			if (lines != null && lines.length > 0) {
				for (String line : lines) {
					String[] cells = line.split(" ");
					try {
						if (!StringUtils.isEmpty(cells[0])) {
							frequencies.add(Integer.parseInt(cells[0]));
						}
					} catch (Exception ignored) {
					}
				}
			}
		}
		return frequencies;
	}
}
