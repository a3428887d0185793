/*
 * Tracks each call by polling the telephony state every 750 ms and reacting only to transitions.
 * OFFHOOK during DIALING moves the phase to IN_CALL. IDLE after IN_CALL marks the number done, and
 * IDLE during DIALING more than 3 seconds after the call started marks it failed. Each outcome
 * either schedules the next number or, when paused, sets advanceAfterCall.
 */
package app.dialer

import android.content.Context
import android.telephony.TelephonyManager
import kotlinx.coroutines.delay

// Polls the telephony call state while the queue is active and advances the queue on changes.
internal suspend fun AutoDialer.callStateMonitor() {
    // Starting from lastCallState means a state already present when monitoring began is not
    // treated as a change.
    val startState = lastCallState
    if (!stateFlow.value.active) return
    var prevState = startState
    delay(750)
    while (stateFlow.value.active) {
        val app = appContext
        // A null appContext and a SecurityException both read as IDLE.
        val telephony = app?.let { it.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager }
        val callState = telephony?.let {
            @Suppress("DEPRECATION")
            try { it.callState } catch (e: SecurityException) { TelephonyManager.CALL_STATE_IDLE }
        } ?: TelephonyManager.CALL_STATE_IDLE
        // prevState updates on every change, so an IDLE ignored by the 3-second rule is not seen
        // again until the state changes.
        if (callState != prevState) {
            prevState = callState
            val state = stateFlow.value
            if (state.active) {
                when (callState) {
                    // RINGING has no branch and is only recorded in prevState.
                    TelephonyManager.CALL_STATE_OFFHOOK -> {
                        if (phase == CallState.DIALING) {
                            callMonitorJob?.cancel()
                            callMonitorJob = null
                            phase = CallState.IN_CALL
                            updateItemStatus(ItemStatus.IN_CALL)
                            updateState(
                                message = "On call: ${state.currentNumber()}"
                            )
                        }
                    }
                    TelephonyManager.CALL_STATE_IDLE -> {
                        when (phase) {
                            CallState.IN_CALL -> {
                                if (stateFlow.value.active) {
                                    updateItemStatus(ItemStatus.DONE)
                                    if (stateFlow.value.paused) {
                                        advanceAfterCall = true
                                        updateState(
                                            message = "Call ended — queue paused"
                                        )
                                    } else {
                                        scheduleNext()
                                    }
                                }
                            }
                            CallState.DIALING -> {
                                // Back to idle while still dialing: the call never went through
                                val elapsed = System.currentTimeMillis() - callStartMillis
                                // Example: with callStartMillis 1000 ms before the idle poll,
                                // elapsed is 1000 and nothing happens; at 3500 the number is
                                // failed.
                                if (elapsed > 3000) {
                                    callMonitorJob?.cancel()
                                    callMonitorJob = null
                                    updateItemStatus(ItemStatus.FAILED)
                                    updateState(
                                        message = "Call failed: ${state.currentNumber()}"
                                    )
                                    if (stateFlow.value.paused) {
                                        advanceAfterCall = true
                                    } else {
                                        scheduleNext()
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
        // Re-checked after handling so a queue made inactive stops polling without another delay.
        if (!stateFlow.value.active) return
        delay(750)
    }
}
