// Stand-in for the outside library class com.common.analytics.EventTracker (not in the tree; written from its call sites).
package com.common.analytics;

public final class EventTracker {

	private static final EventTracker instance = new EventTracker();

	private EventTracker() {
	}

	public static EventTracker getInstance() {
		return instance;
	}

	/** Records the event in the Analytics store. */
	public void trackEvent(String name) {
		Analytics.getInstance().trackEvent(name, 1);
	}
}
