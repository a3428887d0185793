/*
 * Immutable outcome of a sync, holding three yes/no results and a non-null message, with equality
 * over all four fields.
 */
package app.dialer;

import kotlin.jvm.internal.Intrinsics;

public final class SyncResult {
    public final boolean ok;
    public final boolean revoked;
    public final boolean licenceActivated;
    public final String message;

    public SyncResult(boolean ok, boolean revoked, boolean licenceActivated, String message) {
        // Null is rejected before any field is set.
        Intrinsics.checkNotNullParameter(message, "message");
        this.ok = ok;
        this.revoked = revoked;
        this.licenceActivated = licenceActivated;
        this.message = message;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncResult)) {
            return false;
        }
        SyncResult syncResult = (SyncResult) obj;
        if (this.ok == syncResult.ok && this.revoked == syncResult.revoked && this.licenceActivated == syncResult.licenceActivated && Intrinsics.areEqual(this.message, syncResult.message)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Folds ok, revoked, licenceActivated and message in that order with multiplier 31, so two
        // equal results have the same hash.
        return this.message.hashCode() + ((Boolean.hashCode(this.licenceActivated) + ((Boolean.hashCode(this.revoked) + (Boolean.hashCode(this.ok) * 31)) * 31)) * 31);
    }

    public String toString() {
        return "SyncResult(ok=" + this.ok + ", revoked=" + this.revoked + ", licenceActivated=" + this.licenceActivated + ", message=" + this.message + ")";
    }
}
