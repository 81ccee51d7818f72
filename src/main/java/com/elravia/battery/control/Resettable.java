/*
 * Callback with one method that returns something to its starting state.
 */
package com.elravia.battery.control;

public interface Resettable {
    void reset();
}
