/*
 * Handler that calls owner.readOutput() when it receives message 1, on the looper of the thread
 * that created it.
 */
package com.elravia.battery.control;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
    final ShellSession owner;

    RefreshHandler(ShellSession shell) {
        super();
        owner = shell;
    }

    @Override
    public final void handleMessage(Message message) {
        if(message.what == 1)
            owner.readOutput();
    }
}
