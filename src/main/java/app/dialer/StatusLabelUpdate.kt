/*
 * Refreshes sync state on the IO dispatcher and turns the result into one status string, which it
 * saves with a timestamp in seconds and shows in the given view; a licence change triggers a
 * recheck and redraw.
 */
package app.dialer

import android.content.Context
import android.widget.TextView
import app.billing.LicenceVerifier
import com.ralvetix.powerdialer.MainActivity
import com.ralvetix.powerdialer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun MainActivity.statusLabelUpdate(statusView: TextView, userInitiated: Boolean) {
    val result = withContext(Dispatchers.IO) {
        SyncEngine(applicationContext).refresh(userInitiated)
    }
    // The checks run in order, so a failed refresh shows offline even when other flags are set,
    // and revocation outranks activation.
    val status = when {
        !result.ok -> getString(R.string.sync_offline)
        result.revoked -> getString(R.string.status_revoked)
        result.licenceActivated -> getString(R.string.status_activated)
        else -> getString(R.string.status_ok)
    }
    applicationContext.getSharedPreferences("dialflow_usage", Context.MODE_PRIVATE).edit()
        .putString("last_status", status)
        .putLong("last_sync_epoch", System.currentTimeMillis() / 1000)
        .apply()
    statusView.text = status
    if (result.licenceActivated || result.revoked) {
        LicenceVerifier.checkLicence(this)
        renderState(AutoDialer.stateHolder.value)
    }
    if (result.revoked) AutoDialer.stop()
}

/** Test-report action: a refresh when reporting is on, else the disabled notice. */
suspend fun updateReportStatus(activity: MainActivity, view: TextView, reportEnabled: Boolean) {
    if (reportEnabled) activity.statusLabelUpdate(view, true)
    else view.text = activity.getString(R.string.report_disabled)
}
