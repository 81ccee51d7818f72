// Stand-in for the outside library class com.common.log.LogUploader (not in the tree; written from its call sites).
package com.common.log;

public final class LogUploader {

	/** Where LogUploadTask sends the logs; while empty nothing is sent. */
	static String serverUrl = "";

	private LogUploader() {
	}

	public static void setServerUrl(String url) {
		serverUrl = url;
	}
}
