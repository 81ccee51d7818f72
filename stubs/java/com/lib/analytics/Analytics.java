// Stand-in for the outside library class com.lib.analytics.Analytics (not in the tree; written from its call sites).
package com.lib.analytics;

public final class Analytics {

	private static final Analytics instance = new Analytics();

	private Analytics() {
	}

	public static Analytics getInstance() {
		return instance;
	}

	/** Records the event in the com.common.analytics store. */
	public void onEvent(String name) {
		com.common.analytics.Analytics.getInstance().onEvent(name, 1);
	}
}
