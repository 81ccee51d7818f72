// Stand-in for the outside library interface com.common.update.VersionCheckCallback (not in the tree; written from its call sites).
package com.common.update;

/** Told the result of a background check; failures are not reported. */
public interface VersionCheckCallback {

	void onUpdateAvailable(VersionInfo info);
}
