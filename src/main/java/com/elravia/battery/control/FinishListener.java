/*
 * Callback fired when work ends; AppPowerDetector calls it after each detection.
 */
package com.elravia.battery.control;

public interface FinishListener {
    void onFinish();
}
