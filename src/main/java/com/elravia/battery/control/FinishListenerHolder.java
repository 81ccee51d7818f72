/*
 * Keeps one FinishListener in a process-wide instance for code to set and read later.
 */
package com.elravia.battery.control;

/**
 * Lazy, unsynchronized singleton holding one finish listener. A new listener replaces the old
 * one, and null clears it.
 */
public final class FinishListenerHolder {
	
	/**
	 * Public, so code can also read or replace it without going through getInstance.
	 */
	public static FinishListenerHolder instance;
	private FinishListener listener;
	
	public static FinishListenerHolder getInstance() {
		if (instance == null) {
			instance = new FinishListenerHolder();
		}
		return instance;
	}
	
	public final void setListener(FinishListener listener) {
		this.listener = listener;
	}
	
	public final FinishListener getListener() {
		return listener;
	}
}
