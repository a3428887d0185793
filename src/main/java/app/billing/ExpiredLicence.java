/*
 * Licence state that validate produces when a signed licence matching this device has an exp
 * earlier than the current clock. activate reads the wrapped licence's expiresAt for its error
 * message.
 */
package app.billing;

import java.util.Objects;

import app.common.NumberRepository;

public final class ExpiredLicence extends NumberRepository {
    public final Licence licence;

    public ExpiredLicence(Licence licence) {
        this.licence = licence;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExpiredLicence)) {
            return false;
        }
        if (!Objects.equals(this.licence, ((ExpiredLicence) obj).licence)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hash and equality depend only on the wrapped licence.
        return this.licence.hashCode();
    }

    public final String toString() {
        return "Expired(licence=" + this.licence + ")";
    }
}
