/*
 * Acts only if, after the delay, the phase is still DIALING and the queue is active; otherwise it
 * does nothing.
 */
package app.dialer

import kotlinx.coroutines.delay

// Marks the number as failed when the call has not connected within 25 seconds.
internal suspend fun AutoDialer.callTimeoutJob(expectedItem: NumberItem) {
    delay(25_000)
    if (phase == CallState.DIALING && stateFlow.value.active) {
        updateItemStatus(ItemStatus.FAILED)
        updateState(message = "Call did not connect: ${expectedItem.number}")
        // When paused, the advance is deferred through advanceAfterCall.
        if (stateFlow.value.paused) {
            advanceAfterCall = true
        } else {
            scheduleNext()
        }
    }
}
