/*
 * The saved theme mode's application.
 */
package common

import androidx.appcompat.app.AppCompatDelegate

object AppTheme {
    /** 0 follows the system, 1 is light, 2 is dark. */
    @JvmStatic
    fun applyThemeMode(mode: Int) = AppCompatDelegate.setDefaultNightMode(
        when (mode) {
            1 -> AppCompatDelegate.MODE_NIGHT_NO
            2 -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
    )
}
