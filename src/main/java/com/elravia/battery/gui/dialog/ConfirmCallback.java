/*
 * Callback with one no-argument method, confirm(), for reporting a confirmation.
 */
package com.elravia.battery.gui.dialog;

public abstract interface ConfirmCallback
{
    public abstract void confirm();
}
