/*
 * Base of the licence states (ProLicence, ExpiredLicence, RevokedLicence, WrongDeviceLicence,
 * UnlicensedState) that LicenceVerifier returns.
 */
package app.common;

public abstract class NumberRepository {
}
