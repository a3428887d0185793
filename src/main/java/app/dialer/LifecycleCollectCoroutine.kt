/*
 * repeatOnLifecycle cancels followStateInActivity when the activity stops and relaunches it when
 * it starts again.
 */
package app.dialer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.ralvetix.powerdialer.MainActivity

/** Follows the dialer state while the activity is started. */
suspend fun collectStateWhileStarted(activity: MainActivity) {
    activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        followStateInActivity(activity)
    }
}
