/*
 * Sends a plan's payment details to support in one of two ways, chosen by mode. Zero opens a
 * prefilled chat link to the support phone, and any other value copies the details as plain text.
 * The device code is looked up on each click.
 */
package app.dialer

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import app.billing.DeviceId
import com.ralvetix.powerdialer.R
import com.ralvetix.powerdialer.UpgradeActivity

internal class ShareClickListener(private val mode: Int, private val activity: UpgradeActivity, private val planName: String, private val price: String, private val upiDisplay: String, private val reference: String) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any nonzero mode copies and returns before the link is built.
        if (mode != 0) {
            // Copy the payment details to the clipboard
            val text = "DialFlow Pro — $planName\nAmount: $price\nUPI: $upiDisplay\nReference: $reference\nDevice code: ${DeviceId.getFormattedDeviceId(activity)}"
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(planName, text))
            Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show()
            return
        }
        val message = activity.getString(R.string.upgrade_whatsapp_message, planName, price, upiDisplay, reference, DeviceId.getFormattedDeviceId(activity))
        // Uri.encode escapes spaces and newlines in the message for the query; the phone resource
        // is inserted unescaped.
        val url = "https://wa.me/" + activity.getString(R.string.support_phone) + "?text=" + Uri.encode(message)
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // With no handler, the support phone resource is shown instead.
            Toast.makeText(activity, R.string.support_phone, Toast.LENGTH_LONG).show()
        }
    }
}
