// Stand-in for the outside library class com.common.update.VersionInfo (not in the tree; written from its call sites).
package com.common.update;

/** A version record as the update server sends it. */
public class VersionInfo extends UpdateInfo {

	private final String version;
	private final String fileSize;
	private final String updateInfo;

	public VersionInfo(String versionCode, String downloadUrl, String version, String fileSize, String updateInfo) {
		super(versionCode, downloadUrl);
		this.version = version;
		this.fileSize = fileSize;
		this.updateInfo = updateInfo;
	}

	/** Version name, e.g. "2.1". */
	public String getVersion() {
		return version;
	}

	/** APK size in bytes, decimal. */
	public String getFileSize() {
		return fileSize;
	}

	/** Release notes, HTML. */
	public String getUpdateInfo() {
		return updateInfo;
	}
}
