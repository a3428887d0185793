/*
 * State for a licence that passed the signature, device and expiry checks. activate stores the key
 * only on this state, and checkLicence wraps it in RevokedLicence when the revoked flag is set.
 */
package app.billing;

import java.util.Objects;

import app.common.NumberRepository;

public final class ProLicence extends NumberRepository {
    public final Licence licence;

    public ProLicence(Licence licence) {
        this.licence = licence;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProLicence)) {
            return false;
        }
        if (!Objects.equals(this.licence, ((ProLicence) obj).licence)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.licence.hashCode();
    }

    public final String toString() {
        return "Pro(licence=" + this.licence + ")";
    }
}
