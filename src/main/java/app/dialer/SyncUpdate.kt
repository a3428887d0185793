/*
 * Runs a sync off the main thread; only when it activated or revoked a licence does it recheck the
 * licence and redraw, and a revocation also stops CallController.
 */
package app.dialer

import app.billing.LicenceVerifier
import com.ralvetix.powerdialer.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//  Sync
// ═════════════════════════════════════════════════════════════════════════

private suspend fun MainActivity.syncUpdate() {
    val result = withContext(Dispatchers.IO) { SyncEngine(applicationContext).sync() }
    if (result.licenceActivated || result.revoked) {
        LicenceVerifier.checkLicence(this)
        renderState(CallController.stateHolder.value)
        if (result.revoked) CallController.stop()
    }
}
