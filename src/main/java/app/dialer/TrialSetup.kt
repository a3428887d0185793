/*
 * Marks the trial as used once, storing its start time (or zero when the device's public address
 * already had a trial), and keeps a set of every address seen.
 */
package app.dialer

import com.ralvetix.powerdialer.MainActivity
import com.ralvetix.powerdialer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.trialSetup() {
    val ip = withContext(Dispatchers.IO) { fetchTrialFingerprint(getString(R.string.public_ip_url)) }
    val prefs = trial.preferences
    val used = prefs.getStringSet("trial_ips", emptySet()) ?: emptySet()
    if (!prefs.getBoolean("trial_used", false)) {
        // A trial started from an address that already had one starts expired.
        val repeated = ip != null && ip in used
        prefs.edit()
            .putBoolean("trial_used", true)
            .putLong("trial_start_ms", if (repeated) 0L else System.currentTimeMillis())
            .putStringSet("trial_ips", used + setOfNotNull(ip))
            .apply()
    } else if (ip != null && ip !in used) {
        // Once the trial is used, only an unseen, non-null address changes the stored set.
        prefs.edit().putStringSet("trial_ips", used + ip).apply()
    }
    trialAvailable = false
    renderState(AutoDialer.stateHolder.value)
}
