// Stand-in for the outside library interface com.common.log.LogUploadListener (not in the tree; written from its call sites).
package com.common.log;

public interface LogUploadListener {

	/** The server's reply, "" when the upload failed. */
	void onLogUploaded(String response);
}
