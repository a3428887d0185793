/*
 * The saved theme mode (0 system, 1 light, 2 dark) under "theme_mode" in "dialflow_prefs".
 */
package com.ralvetix.powerdialer

import android.content.Context
import common.AppTheme

object ThemePrefs {
    /** Saves mode and applies it; returns false when it was already the saved mode. */
    fun apply(context: Context, mode: Int): Boolean {
        val prefs = context.getSharedPreferences("dialflow_prefs", Context.MODE_PRIVATE)
        if (prefs.getInt("theme_mode", 0) == mode) return false
        prefs.edit().putInt("theme_mode", mode).apply()
        AppTheme.applyThemeMode(mode)
        return true
    }
}
