package app.dialer

import com.ralvetix.powerdialer.MainActivity
import observers.StateObserver

/** Follows the dialer state from the activity for as long as it is collected. */
suspend fun followStateInActivity(activity: MainActivity): Nothing =
    AutoDialer.stateFlow.collect(StateObserver(13, activity))
