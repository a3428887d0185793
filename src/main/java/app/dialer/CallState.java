/*
 * Lists five call phases, from idle through dialing to holding.
 */
package app.dialer;

public enum CallState {
    IDLE,
    DIALING,
    IN_CALL,
    WAITING,
    HOLDING;

    CallState() {
    }
}
