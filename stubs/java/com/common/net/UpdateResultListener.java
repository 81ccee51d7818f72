// Stand-in for the outside library interface com.common.net.UpdateResultListener (not in the tree; written from its call sites).
package com.common.net;

public interface UpdateResultListener {

	/** The server's reply and whether the report held the stored events. */
	void onUpdateResult(String response, boolean isEvent);
}
