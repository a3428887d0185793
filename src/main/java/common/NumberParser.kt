/*
 * Number parsing for the main screen.
 */
package common

import app.dialer.DialerMapper

object NumberParser {
    /** Runs of 7+ digits (an optional leading +; spaces, dots, dashes and brackets inside a number
     * are dropped); runs over 15 digits are cut into 10-digit numbers. */
    @JvmStatic
    fun parseNumbers(text: String): List<String> =
        Regex("\\+?\\d{7,}").findAll(text.replace(Regex("(?<=\\d)[ ().-]+(?=\\d)"), ""))
            .flatMap { @Suppress("UNCHECKED_CAST") (DialerMapper(0).invoke(it) as List<String>) }
            .toList()
}
