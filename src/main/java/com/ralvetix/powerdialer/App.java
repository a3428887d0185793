/*
 * At startup it reads the theme_mode integer from the private dialflow_prefs preferences,
 * defaulting to 0, and applies it.
 */
package com.ralvetix.powerdialer;

import common.NumberRepository;

import android.app.Application;

public final class App extends Application {
    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        NumberRepository.applyThemeMode(getApplicationContext().getSharedPreferences("dialflow_prefs", 0).getInt("theme_mode", 0));
    }
}
