/*
 * Lazily created singleton storing one CompletionListener and one UpdateListener. Each setter
 * replaces the previous value, null included, and each getter returns the latest value, which may
 * be null.
 */
package com.elravia.battery.control;

public final class CallbackRegistry {
	
	public static CallbackRegistry instance;
	
	private CompletionListener completionListener;
	private UpdateListener dataCallback;
	
	public static CallbackRegistry getInstance() {
		if (instance == null) {
			instance = new CallbackRegistry();
		}
		return instance;
	}
	
	public final void setCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
	}
	
	public final void setDataCallback(UpdateListener dataCallback) {
		this.dataCallback = dataCallback;
	}
	
	public final CompletionListener getCompletionListener() {
		return completionListener;
	}
	
	public final UpdateListener getDataCallback() {
		return dataCallback;
	}
}
