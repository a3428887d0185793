/*
 * Runs a sync off the main thread; only when it activated or revoked a licence does it recheck the
 * licence and redraw, and a revocation also stops AutoDialer.
 */
package app.dialer

import androidx.lifecycle.lifecycleScope
import app.billing.LicenceVerifier
import com.ralvetix.powerdialer.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//  Sync
// ═════════════════════════════════════════════════════════════════════════

private suspend fun MainActivity.syncUpdate() {
    val result = withContext(Dispatchers.IO) { SyncEngine(applicationContext).sync() }
    if (result.licenceActivated || result.revoked) {
        LicenceVerifier.checkLicence(this)
        renderState(AutoDialer.stateHolder.value)
        if (result.revoked) AutoDialer.stop()
    }
}

/** Body of MainStartCoroutine and RefreshCoroutine: starts a sync when enabled. */
fun startSync(activity: MainActivity, enabled: Boolean): Any =
    if (enabled) activity.lifecycleScope.launch { runCatching { activity.syncUpdate() } } else Unit
