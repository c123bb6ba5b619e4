/*
 * Immutable payload pairing an active flag with a count, both fixed at construction; note the
 * constructor takes the flag first, then the count.
 */
package com.valvato.app.rosegal.event;

public class FlagCount {
    private int count;
    private boolean active;

    public FlagCount(boolean active,int count) {
        this.active = active;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public boolean isActive() {
        return active;
    }
}
