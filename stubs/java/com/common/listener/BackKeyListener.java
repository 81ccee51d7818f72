// Stand-in for the outside library interface com.common.listener.BackKeyListener (not in the tree; written from its call sites).
package com.common.listener;

/** Told when Back is pressed on a loading screen; the implementer stops its work in cancel(). */
public interface BackKeyListener {

	void cancel();

	default void onBack() {
		cancel();
	}
}
