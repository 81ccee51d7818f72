// Stand-in for the outside library interface com.common.report.UpdateListener (not in the tree; written from its call sites).
package com.common.report;

/**
 * Receives the server's answer to an info or alive report; isEvent tells whether the report held
 * the stored events. It is also a com.lib.info.UpdateListener, so a device-info reply reaches
 * onReportResult as well.
 */
public interface UpdateListener extends com.lib.info.UpdateListener {

	void onReportResult(String response, boolean isEvent);

	@Override
	default void onResponse(String response, boolean isEvent) {
		onReportResult(response, isEvent);
	}
}
