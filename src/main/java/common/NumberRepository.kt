/*
 * Number parsing for the main screen and the saved theme mode's application.
 */
package common

import androidx.appcompat.app.AppCompatDelegate
import app.dialer.DialerMapper

object NumberRepository {
    /** Runs of 7+ digits (an optional leading +; spaces, dots, dashes and brackets inside a number
     * are dropped); runs over 15 digits are cut into 10-digit numbers. */
    @JvmStatic
    fun parseNumbers(text: String): List<String> =
        Regex("\\+?\\d{7,}").findAll(text.replace(Regex("(?<=\\d)[ ().-]+(?=\\d)"), ""))
            .flatMap { @Suppress("UNCHECKED_CAST") (DialerMapper(0).invoke(it) as List<String>) }
            .toList()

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
