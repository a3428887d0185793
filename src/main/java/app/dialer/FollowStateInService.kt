package app.dialer

import com.ralvetix.powerdialer.DialerService
import observers.StateObserver

/** Follows the dialer state from the service for as long as it is collected. */
suspend fun followStateInService(service: DialerService): Nothing =
    AutoDialer.stateFlow.collect(StateObserver(12, service))
