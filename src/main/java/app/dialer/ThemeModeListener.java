/*
 * Applies the theme mode of a tapped chip. A mode that differs from the current one is saved as
 * theme_mode in dialflow_prefs and passed to AppTheme.applyThemeMode, and then the chips are redrawn through
 * setupThemeChips.
 */
package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ralvetix.powerdialer.MainActivity;

import common.AppTheme;

import kotlin.jvm.internal.Intrinsics;

public final class ThemeModeListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final int current;

    public ThemeModeListener(int mode, int current, MainActivity mainActivity) {
        this.mode = mode;
        this.current = current;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        int current = this.current;
        int mode = this.mode;
        // Tapping the chip of the mode already in use does nothing, so there is no save and no
        // redraw.
        if (mode != current) {
            SharedPreferences.Editor edit = mainActivity.getApplicationContext().getSharedPreferences("dialflow_prefs", Context.MODE_PRIVATE).edit();
            edit.putInt("theme_mode", mode);
            edit.apply();
            AppTheme.applyThemeMode(mode);
            mainActivity.setupThemeChips();
        }
    }
}
