/*
 * Collector of AutoDialer's state: kind 12 reposts the DialerService notification, any other kind
 * redraws the MainActivity.
 */
package observers

import android.app.NotificationManager
import app.dialer.DialerState
import com.ralvetix.powerdialer.DialerService
import com.ralvetix.powerdialer.MainActivity
import kotlinx.coroutines.flow.FlowCollector

class StateObserver(private val kind: Int, private val target: Any) : FlowCollector<DialerState> {
    override suspend fun emit(value: DialerState) {
        if (kind == 12) {
            val service = target as DialerService
            service.getSystemService(NotificationManager::class.java)!!.notify(101, service.buildNotification(value))
        } else {
            (target as MainActivity).renderState(value)
        }
    }
}
