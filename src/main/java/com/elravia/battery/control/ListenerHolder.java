/*
 * Holds one ScanListener for the whole process. The instance is created on the first getInstance()
 * call, and a later setListener() replaces the earlier listener.
 */
package com.elravia.battery.control;

public final class ListenerHolder {

	private static ListenerHolder instance;
	private ScanListener listener;
	public static ListenerHolder getInstance(){
		if(instance == null){
			instance = new ListenerHolder();
		}
		return instance;
	}
	
	public ListenerHolder() {

	}

	public final void setListener(ScanListener listener) {
		this.listener = listener;
	}

	public final ScanListener getListener() {
		return this.listener;
	}
}
