/*
 * At startup it reads the theme_mode integer from the private dialflow_prefs preferences,
 * defaulting to 0, and applies it.
 * Then it starts the components listed in the manifest's metadata.
 */
package com.ralvetix.powerdialer;

import common.AppTheme;

import android.app.Application;
import android.content.pm.PackageManager;

import app.startup.ComponentInitializer;

public final class App extends Application {
    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        AppTheme.applyThemeMode(getApplicationContext().getSharedPreferences("dialflow_prefs", MODE_PRIVATE).getInt("theme_mode", 0));
        try {
            ComponentInitializer.getInstance(this).discoverComponents(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
