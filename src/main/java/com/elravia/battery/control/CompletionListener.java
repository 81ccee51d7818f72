/*
 * A no-argument callback that signals a finished task.
 */
package com.elravia.battery.control;

public interface CompletionListener {
	
	public void onComplete();
}
