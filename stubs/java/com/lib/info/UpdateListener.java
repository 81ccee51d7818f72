// Stand-in for the outside library interface com.lib.info.UpdateListener (not in the tree; written from its call sites).
package com.lib.info;

/** Receives a server reply; the flag tells whether events were part of the request. */
public interface UpdateListener {

	void onResponse(String response, boolean isEvent);
}
