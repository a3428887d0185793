/*
 * Immutable dial-list entry holding a phone number, its status and a follow-up flag, with value
 * equality and a flag-driven copy.
 */
package app.dialer;

import kotlin.jvm.internal.Intrinsics;

public final class NumberItem {
    public final String number;
    public final ItemStatus status;
    public final boolean followUp;

    public NumberItem(String number, ItemStatus status, boolean followUp) {
        Intrinsics.checkNotNullParameter(number, "number");
        Intrinsics.checkNotNullParameter(status, "status");
        this.number = number;
        this.status = status;
        this.followUp = followUp;
    }

    /**
     * Flag bit 2 keeps the old status and bit 4 keeps the old follow-up; the number is always
     * kept. Example: flags 6 returns an item equal to the original.
     */
    public static NumberItem copy(NumberItem numberItem, ItemStatus itemStatus, boolean followUp, int flags) {
        if ((flags & 2) != 0) {
            itemStatus = numberItem.status;
        }
        if ((flags & 4) != 0) {
            followUp = numberItem.followUp;
        }
        // Throws NullPointerException if the source item is null.
        numberItem.getClass();
        Intrinsics.checkNotNullParameter(numberItem.number, "number");
        Intrinsics.checkNotNullParameter(itemStatus, "status");
        return new NumberItem(numberItem.number, itemStatus, followUp);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NumberItem)) {
            return false;
        }
        NumberItem numberItem = (NumberItem) obj;
        // Status is an enum, so an identity comparison is enough.
        if (!Intrinsics.areEqual(this.number, numberItem.number) || this.status != numberItem.status) {
            return false;
        }
        return this.followUp == numberItem.followUp;
    }

    public int hashCode() {
        // Folds number, then status, then followUp with multiplier 31, matching the fields used in
        // equals.
        return Boolean.hashCode(this.followUp) + ((this.status.hashCode() + (this.number.hashCode() * 31)) * 31);
    }

    public String toString() {
        return "NumberItem(number=" + this.number + ", status=" + this.status + ", followUp=" + this.followUp + ")";
    }
}
