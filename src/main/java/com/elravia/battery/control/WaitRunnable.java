/*
 * Waits for the process owner.pid to exit through BatteryExec.waitFor, then sends the exit code to
 * owner.uiHandler with HandlerUtils.send. If the static call throws anything, it waits again
 * through the BatteryExec instance and sends that code.
 */
package com.elravia.battery.control;

import com.common.util.HandlerUtils;
import com.elravia.battery.BatteryExec;

final class WaitRunnable implements Runnable {
    final ShellSession owner;

    WaitRunnable(ShellSession shell) {
        owner = shell;
    }

    @Override
    public final void run() {
        int code;
        try {
            code = BatteryExec.waitFor(owner.pid);
            HandlerUtils.send(owner.uiHandler, code);
        } catch(Throwable e) {
        	code = BatteryExec.getInstance().waitFor(owner.pid);
        	HandlerUtils.send(owner.uiHandler, code);
        }       
    }
}
