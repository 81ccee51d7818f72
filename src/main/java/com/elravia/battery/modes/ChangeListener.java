package com.elravia.battery.modes;

/**
 * A very simple listener interface whose {@link #onChanged()} is called
 * whenever the watched state has changed.
 */
public interface ChangeListener {
    /**
     * Receives no arguments; listeners re-read the state themselves.
     */
    public void onChanged();
}
