/*
 * Immutable payload carrying one enabled flag; the constructor always overwrites the false
 * initializer.
 */
package com.valvato.app.rosegal.event;

public class FlagState {
    private boolean enabled = false;

    public FlagState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
