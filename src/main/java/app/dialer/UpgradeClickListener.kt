/*
 * Handles clicks on the upgrade screen, with the action code fixed at construction choosing the
 * branch. Codes 1 to 3 pass a plan's name, amount and price resources to the activity's activation
 * dialog. Code 4 submits the typed key to LicenceVerifier. Code 5 copies the device code, 6 and 7
 * open confirm dialogs, 0 closes the screen, and any other code opens a mail composer to support.
 */
package app.dialer

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import app.billing.LicenceVerifier
import app.billing.DeviceId
import com.ralvetix.powerdialer.R
import com.ralvetix.powerdialer.UpgradeActivity

/**
 * The action code is not range-checked, so a value below 0 or above 7 falls through to the mail
 * branch; the listener reads the activity's codeInput field and dialog helpers.
 */
internal class UpgradeClickListener(private val activity: UpgradeActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            // Finishes without calling setResult in this branch.
            0 -> activity.finish()
            1 -> {
                val planName = activity.getString(R.string.upgrade_activate_1mo)
                val amount = activity.getString(R.string.upgrade_activate_1mo_amount)
                val price = activity.getString(R.string.upgrade_activate_1mo_price)
                activity.showActivationDialog(planName, amount, price)
            }

            2 -> {
                val planName = activity.getString(R.string.upgrade_activate_3mo)
                val amount = activity.getString(R.string.upgrade_activate_3mo_amount)
                val price = activity.getString(R.string.upgrade_activate_3mo_price)
                activity.showActivationDialog(planName, amount, price)
            }

            3 -> {
                val planName = activity.getString(R.string.upgrade_activate_lifetime)
                val amount = activity.getString(R.string.upgrade_activate_lifetime_amount)
                val price = activity.getString(R.string.upgrade_activate_lifetime_price)
                activity.showActivationDialog(planName, amount, price)
            }

            4 -> {
                val activateCode = activity.codeInput.text.toString()
                // Blank input, including whitespace only, returns silently with no toast.
                if (!activateCode.isBlank()) {
                    // Success sets RESULT_OK before finish so the caller receives it; a failure
                    // whose exception carries no message falls back to the invalid-code string.
                    runCatching { LicenceVerifier.activate(activity, activateCode) }.fold(
                        onSuccess = {
                            Toast.makeText(activity, R.string.upgrade_license_activated, Toast.LENGTH_LONG).show()
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        },
                        onFailure = {
                            Toast.makeText(activity, it.message ?: activity.getString(R.string.upgrade_code_invalid), Toast.LENGTH_LONG).show()
                        }
                    )
                }
            }

            5 -> {
                val label = activity.getString(R.string.upgrade_device_id)
                val formattedDeviceId = DeviceId.getFormattedDeviceId(activity)
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip label is the device-id string; only the formatted code is copied.
                clipboard.setPrimaryClip(ClipData.newPlainText(label, formattedDeviceId))
                Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show()
            }

            6 -> {
                val title = activity.getString(R.string.upgrade_renew_title)
                // The renew text takes the support email resource as its format argument.
                val detail = activity.getString(R.string.upgrade_renew_detail, activity.getString(R.string.support_email))
                activity.showConfirmDialog(title, detail, activity.getString(R.string.email))
            }

            7 -> {
                val title = activity.getString(R.string.upgrade_revoked_title)
                val detail = activity.getString(R.string.upgrade_revoked_detail)
                // Passes null as the third argument where the renew branch passes the email label.
                activity.showConfirmDialog(title, detail, null)
            }

            else -> {
                // ACTION_SENDTO with a mailto URI limits handlers to apps that accept that scheme.
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)))
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No mail app: show the support address instead
                    Toast.makeText(activity, R.string.support_email, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
