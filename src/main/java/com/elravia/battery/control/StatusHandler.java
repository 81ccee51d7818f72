/*
 * Handler that releases its ShellSession through ShellSession.release() when it receives message
 * 2.
 */
package com.elravia.battery.control;

import android.os.Handler;
import android.os.Message;

final class StatusHandler extends Handler {
    final ShellSession owner;

    StatusHandler(ShellSession shell) {
        super();
        owner = shell;
    }

    @Override
    public final void handleMessage(Message message) {
        if(message.what == 2) {
            ((Integer) message.obj).intValue();
            ShellSession.release(owner);
        }
    }
}
