/*
 * Two shared constants: NOT_LICENSED when no key is stored, and INVALID for a key that fails
 * parsing or verification.
 */
package app.billing;

import app.common.NumberRepository;

public final class UnlicensedState extends NumberRepository {
    public static final UnlicensedState NOT_LICENSED = new UnlicensedState();
    public static final UnlicensedState INVALID = new UnlicensedState();
}
