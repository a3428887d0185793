/*
 * Counts down through the shared IntRef, so the caller sees the remaining seconds.
 */
package app.dialer

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

// Counts down the seconds before the next call, then dials the next number or finishes the queue.
internal suspend fun AutoDialer.dialCountdown(remaining: Ref.IntRef) {
    if (remaining.element > 0) {
        delay(1000)
        while (true) {
            // Leaves without dialing once the phase is no longer WAITING.
            if (phase != CallState.WAITING) return
            // Example: starting at 3 shows 2s, 1s, then Dialing… after about three seconds.
            remaining.element--
            updateState(
                message = if (remaining.element > 0) "Next call in ${remaining.element}s" else "Dialing…",
                waitRemaining = remaining.element
            )
            if (remaining.element <= 0) break
            delay(1000)
        }
    }
    val ns = stateFlow.value
    val nextIndex = ns.currentIndex + 1
    if (nextIndex >= ns.items.size) {
        finishWithMessage("All ${ns.items.size} numbers dialed")
    } else {
        // The phase is reset to IDLE and the index advanced before dialNext runs.
        phase = CallState.IDLE
        updateState(currentIndex = nextIndex, waitRemaining = 0)
        dialNext()
    }
}
