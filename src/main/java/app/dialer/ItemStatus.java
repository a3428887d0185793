/*
 * Lists five per-number progress states, from pending to done or failed.
 */
package app.dialer;

public enum ItemStatus {
    PENDING,
    DIALING,
    IN_CALL,
    DONE,
    FAILED;

    ItemStatus() {
    }
}
