/*
 * Immutable snapshot of the dialer screen: the number items, the current index, the active and
 * paused flags, a status message and the remaining wait. A flag-driven constructor and `copy`
 * supply defaults or carry fields over. `countFinished` and `currentNumber` derive the values
 * shown to the user.
 */
package app.dialer;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DialerState {
    public final List<NumberItem> items;
    public final int currentIndex;
    public final boolean active;
    public final boolean paused;
    public final String message;
    /**
     * Seconds of wait left; both the convenience constructor and `copy` reset it to 0 unless it is
     * carried over.
     */
    public final int waitRemaining;

    public DialerState(List<NumberItem> items, int currentIndex, boolean active, boolean paused, String message, int waitRemaining) {
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(message, "message");
        this.items = items;
        this.currentIndex = currentIndex;
        this.active = active;
        this.paused = paused;
        this.message = message;
        this.waitRemaining = waitRemaining;
    }

    public DialerState(ArrayList items, int currentIndex, String message, int flags) {
        // Bit 1 means an empty list, bit 2 means index -1 and bit 16 means the message "Idle";
        // active and paused are always false. Example: flags 19 gives an empty idle state.
        this((flags & 1) != 0 ? CollectionsKt.emptyList() : items, (flags & 2) != 0 ? -1 : currentIndex, false, false, (flags & 16) != 0 ? "Idle" : message, 0);
    }
    public static DialerState copy(DialerState dialerState, List<NumberItem> items, boolean paused, String message, int flags) {
        // Bit 1 keeps the old items, bit 8 the paused flag, bit 16 the message and bit 32 the
        // wait; currentIndex and active always come from the source. Example: flags 49 with paused
        // true returns the same state, now paused.
        List<NumberItem> newItems = (flags & 1) != 0 ? dialerState.items : items;
        if ((flags & 8) != 0) {
            paused = dialerState.paused;
        }
        if ((flags & 16) != 0) {
            message = dialerState.message;
        }
        int waitRemaining = (flags & 32) != 0 ? dialerState.waitRemaining : 0;
        Intrinsics.checkNotNullParameter(newItems, "items");
        Intrinsics.checkNotNullParameter(message, "message");
        return new DialerState(newItems, dialerState.currentIndex, dialerState.active, paused, message, waitRemaining);
    }

    public final int countFinished() {
        List<NumberItem> list = this.items;
        int i = 0;
        // An empty list counts nothing; otherwise only DONE and FAILED items are counted.
        if (list != null && list.isEmpty()) {
            return 0;
        }
        Iterator<NumberItem> it = list.iterator();
        while (it.hasNext()) {
            ItemStatus itemStatus = it.next().status;
            if (itemStatus == ItemStatus.DONE || itemStatus == ItemStatus.FAILED) {
                i++;
                // The count turns negative only after passing Integer.MAX_VALUE.
                if (i < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        return i;
    }

    public final String currentNumber() {
        List<NumberItem> list = this.items;
        int size = list.size();
        int i = this.currentIndex;
        // An index outside the list, such as the -1 default, shows a dash instead of a number.
        return (i < 0 || i >= size) ? "—" : list.get(i).number;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DialerState)) {
            return false;
        }
        DialerState dialerState = (DialerState) obj;
        // The items are compared through list equality, which is element-wise.
        if (!Intrinsics.areEqual(this.items, dialerState.items) || this.currentIndex != dialerState.currentIndex || this.active != dialerState.active || this.paused != dialerState.paused || !Intrinsics.areEqual(this.message, dialerState.message) || this.waitRemaining != dialerState.waitRemaining) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return Integer.hashCode(this.waitRemaining) + ((this.message.hashCode() + ((Boolean.hashCode(this.paused) + ((Boolean.hashCode(this.active) + ((Integer.hashCode(this.currentIndex) + (this.items.hashCode() * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public String toString() {
        return "DialerState(items=" + this.items + ", currentIndex=" + this.currentIndex + ", active=" + this.active + ", paused=" + this.paused + ", message=" + this.message + ", waitRemaining=" + this.waitRemaining + ")";
    }
}
