// Stand-in for the outside library interface com.common.update.VersionCheckListener (not in the tree; written from its call sites).
package com.common.update;

/** Told the result of a check the user asked for. */
public interface VersionCheckListener {

	/** The server's version record. */
	void onUpdateInfo(VersionInfo info);

	/** The check failed; the code is the HTTP status, or -1 when no record could be had. */
	void onUpdateState(int code);
}
