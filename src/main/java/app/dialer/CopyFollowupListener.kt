/*
 * Handles a dialog button click by putting the numbers on the clipboard, one per line, under the
 * label "followup", then showing a toast.
 */
package app.dialer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.ralvetix.powerdialer.MainActivity
import com.ralvetix.powerdialer.R

/** Copies the given rows to the clipboard when the user taps "Copy". */
class CopyFollowupListener(
    private val activity: MainActivity,
    private val numbers: ArrayList<String>
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        try {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // An empty list copies an empty string.
            clipboard.setPrimaryClip(ClipData.newPlainText("followup", numbers.joinToString("\n")))
            Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // A failed clipboard call says so instead of showing "Copied".
            Toast.makeText(activity, R.string.copy_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
