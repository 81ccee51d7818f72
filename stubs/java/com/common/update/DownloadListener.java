// Stand-in for the outside library interface com.common.update.DownloadListener (not in the tree; written from its call sites).
package com.common.update;

import java.io.File;

/** Progress of a DownloadTask; sizes are in bytes. */
public interface DownloadListener {

	void onDownloadFileSize(int total);

	void onDownloadProgress(int downloaded);

	void onDownloadComplete(File file);

	/** The download failed. */
	void onNoNetwork();
}
