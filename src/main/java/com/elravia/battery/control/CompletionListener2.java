/*
 * Callback with one no-argument method, fired when some work completes.
 */
package com.elravia.battery.control;

public interface CompletionListener2 {
    void onComplete();
}
