// Stand-in for the outside library class com.common.update.UpdateInfo (not in the tree; written from its call sites).
package com.common.update;

/** The part of a version record that decides and starts an update. */
public class UpdateInfo {

	private final String versionCode;
	private final String downloadUrl;

	public UpdateInfo(String versionCode, String downloadUrl) {
		this.versionCode = versionCode;
		this.downloadUrl = downloadUrl;
	}

	/** Decimal version code of the offered APK. */
	public String getVersionCode() {
		return versionCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
