// Stand-in for the outside library class com.shared.analytics.Analytics (not in the tree; written from its call sites).
package com.shared.analytics;

public final class Analytics {

	private static final Analytics instance = new Analytics();

	private Analytics() {
	}

	public static Analytics getInstance() {
		return instance;
	}

	/** Records the event in the com.common.analytics store. */
	public void logEvent(String name) {
		com.common.analytics.Analytics.getInstance().logEvent(name, 1);
	}
}
