// Stand-in for the outside library class com.common.analytics.Analytics (not in the tree; written from its call sites).
package com.common.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the events the app records in memory; it has no network of its own. The alive report
 * with events (com.common.report.UpdateTask) carries takeReport(); flush() then drops the events
 * that report held.
 */
public final class Analytics {

	private static Analytics instance;
	private static String eventStore = "event";
	private static String timeStore = "time";

	/** "name,value" lines in the order recorded. */
	private final List<String> events = new ArrayList<String>();
	/** Timer name to start time. */
	private final Map<String, Long> timers = new LinkedHashMap<String, Long>();
	/** How many events the last report held. */
	private int sentCount;

	private Analytics() {
	}

	public static synchronized Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	/** Names the event and timer sections of the report. */
	public static void init(Context context, String eventStoreName, String timeStoreName) {
		synchronized (Analytics.class) {
			eventStore = eventStoreName;
			timeStore = timeStoreName;
		}
		getInstance();
	}

	public static void startTimer(String name) {
		Analytics analytics = getInstance();
		synchronized (analytics) {
			analytics.timers.put(name, System.currentTimeMillis());
		}
	}

	public synchronized void trackEvent(String name, long value) {
		events.add(name + "," + value);
	}

	public void logEvent(String name, long value) {
		trackEvent(name, value);
	}

	public void onEvent(String name, int value) {
		trackEvent(name, value);
	}

	/** The stored events and running timers as text; the events in it count as sent. */
	public static String takeReport() {
		Analytics analytics = getInstance();
		synchronized (analytics) {
			StringBuilder report = new StringBuilder();
			report.append('[').append(eventStore).append("]\n");
			for (String event : analytics.events) {
				report.append(event).append('\n');
			}
			report.append('[').append(timeStore).append("]\n");
			long now = System.currentTimeMillis();
			for (Map.Entry<String, Long> timer : analytics.timers.entrySet()) {
				report.append(timer.getKey()).append(',').append(now - timer.getValue()).append('\n');
			}
			analytics.sentCount = analytics.events.size();
			return report.toString();
		}
	}

	/** Drops the events the last report held; events recorded since stay. */
	public static void flush() {
		Analytics analytics = getInstance();
		synchronized (analytics) {
			analytics.events.subList(0, Math.min(analytics.sentCount, analytics.events.size())).clear();
			analytics.sentCount = 0;
		}
	}
}
