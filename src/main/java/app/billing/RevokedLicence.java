/*
 * Produced only by checkLicence, for a stored key that still validates as pro but whose local
 * revoked flag is true. It keeps the licence so the licence's details stay available.
 */
package app.billing;

import java.util.Objects;

import app.common.NumberRepository;

public final class RevokedLicence extends NumberRepository {
    public final Licence licence;

    public RevokedLicence(Licence licence) {
        this.licence = licence;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RevokedLicence)) {
            return false;
        }
        if (!Objects.equals(this.licence, ((RevokedLicence) obj).licence)) {
            return false;
        }
        return true;
    }

    /**
     * Equality and hash follow the wrapped licence alone.
     */
    public final int hashCode() {
        return this.licence.hashCode();
    }

    public final String toString() {
        return "Revoked(licence=" + this.licence + ")";
    }
}
