// Stand-in for the outside library class com.common.update.UpdateTask (not in the tree; written from its call sites).
package com.common.update;

/** Holds the report URLs for the tasks that send (com.common.report.UpdateTask and com.common.net.UpdateTask). */
public final class UpdateTask {

	private UpdateTask() {
	}

	public static void setInfoUrl(String url) {
		com.common.report.UpdateTask.infoUrl = url;
	}

	public static void setActiveUrl(String url) {
		com.common.report.UpdateTask.activeUrl = url;
	}
}
