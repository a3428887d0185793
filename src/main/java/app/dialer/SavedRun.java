/*
 * Snapshot of a dialing run: the items, the index reached, the active and paused flags, and the
 * delay between calls in seconds, with value equality.
 */
package app.dialer;

import java.util.ArrayList;

public final class SavedRun {
    public final ArrayList<NumberItem> items;
    public final int currentIndex;
    public final boolean active;
    public final boolean paused;
    public final int delaySec;

    public SavedRun(ArrayList<NumberItem> items, int currentIndex, boolean active, boolean paused, int delaySec) {
        // The list is stored without a null check; equals and hashCode dereference it, so it must
        // be non-null for them to work.
        this.items = items;
        this.currentIndex = currentIndex;
        this.active = active;
        this.paused = paused;
        this.delaySec = delaySec;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SavedRun)) {
            return false;
        }
        SavedRun savedRun = (SavedRun) obj;
        // List equality compares the entries pairwise using NumberItem.equals, in order.
        if (!this.items.equals(savedRun.items)) {
            return false;
        }
        if (this.currentIndex != savedRun.currentIndex) {
            return false;
        }
        if (this.active != savedRun.active) {
            return false;
        }
        if (this.paused != savedRun.paused) {
            return false;
        }
        return this.delaySec == savedRun.delaySec;
    }

    public int hashCode() {
        // Combines the fields in declaration order with multiplier 31.
        return Integer.hashCode(this.delaySec) + ((Boolean.hashCode(this.paused) + ((Boolean.hashCode(this.active) + ((Integer.hashCode(this.currentIndex) + (this.items.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    public String toString() {
        return "SavedRun(items=" + this.items + ", currentIndex=" + this.currentIndex + ", active=" + this.active + ", paused=" + this.paused + ", delaySec=" + this.delaySec + ")";
    }
}
