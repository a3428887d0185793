/*
 * Immutable value holding one decoded licence payload: its type, optional expiry in epoch seconds,
 * bound device code, issue time and reference. Equality and hashing both use all five fields.
 */
package app.billing;

import java.util.Objects;

public final class Licence {
    public final String type;
    /**
     * Null means no expiry, and validate then treats the licence like type "life".
     */
    public final Long expiresAt;
    /**
     * Validate fills this with an empty string when the payload has no "did".
     */
    public final String deviceCode;
    public final long issuedAt;
    public final String ref;

    public Licence(String type, Long expiresAt, String deviceCode, long issuedAt, String ref) {
        this.type = type;
        this.expiresAt = expiresAt;
        this.deviceCode = deviceCode;
        this.issuedAt = issuedAt;
        this.ref = ref;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Licence)) {
            return false;
        }
        Licence licence = (Licence) obj;
        if (!Objects.equals(this.type, licence.type)) {
            return false;
        }
        if (!Objects.equals(this.expiresAt, licence.expiresAt)) {
            return false;
        }
        if (!Objects.equals(this.deviceCode, licence.deviceCode)) {
            return false;
        }
        if (this.issuedAt != licence.issuedAt) {
            return false;
        }
        if (!Objects.equals(this.ref, licence.ref)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int typeHash = this.type.hashCode() * 31;
        Long l = this.expiresAt;
        // Standard 31-multiplier chain in field order: (((type*31 + exp)*31 + device)*31 +
        // issuedAt)*31 + ref, with a null expiry counting as 0.
        return this.ref.hashCode() + ((Long.hashCode(this.issuedAt) + ((this.deviceCode.hashCode() + ((typeHash + (l == null ? 0 : l.hashCode())) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "Licence(type=" + this.type + ", expiresAt=" + this.expiresAt + ", deviceCode=" + this.deviceCode + ", issuedAt=" + this.issuedAt + ", ref=" + this.ref + ")";
    }
}
