/*
 * Handles taps on a TextView in one of two ways chosen by kind. With 0 it copies the view's text
 * to the clipboard as "device" and shows a toast. Any other value reads report_enabled from the
 * usage preferences, sets a placeholder string and starts updateReportStatus in the activity's
 * lifecycle scope.
 */
package app.dialer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.ralvetix.powerdialer.MainActivity
import com.ralvetix.powerdialer.R
import kotlinx.coroutines.launch

/** Shared click handler: kind 0 copies the device ID, any other kind refreshes the report status. */
class ActionClickListener(
    private val activity: MainActivity,
    private val view: TextView,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                try {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("device", view.text.toString()))
                    Toast.makeText(activity, R.string.device_id_copied, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
            else -> {
                // report_enabled is read on the click thread before the coroutine starts,
                // defaulting to false when it was never set.
                val reportEnabled = activity.applicationContext
                    .getSharedPreferences("dialflow_usage", Context.MODE_PRIVATE)
                    .getBoolean("report_enabled", false)
                view.text = activity.getString(R.string.report_checking)
                // lifecycleScope cancels this coroutine when the activity is destroyed.
                activity.lifecycleScope.launch { updateReportStatus(activity, view, reportEnabled) }
            }
        }
    }
}
