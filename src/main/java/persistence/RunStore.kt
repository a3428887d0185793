/*
 * Preferences that hold AutoDialer's saved run ("run" in dialflow_run) and the last JSON written.
 */
package persistence

import android.content.Context
import android.content.SharedPreferences

class RunStore(context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("dialflow_run", Context.MODE_PRIVATE)
    @JvmField var lastSaved: String? = null
}
