/*
 * A callback that receives one integer progress value.
 */
package com.elravia.battery.control;

public interface ProgressListener {
	
	public void onProgress(int num);
}
