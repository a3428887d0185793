/*
 * Wraps a SharedPreferences file that holds the licence key, the revoked flag and last_seen_epoch.
 * The Context constructor, which LicenceVerifier uses, opens "dlf_licence". The AppHost
 * (activity) constructor opens a separate "dlf_trial" file, so values written through one are not seen
 * through the other.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Persiste la licence activée via SharedPreferences.
 */
public final class LicenceStore {
    public final SharedPreferences preferences;

    public LicenceStore(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("dlf_licence", 0);
        this.preferences = sharedPreferences;
    }

    public LicenceStore(AppCompatActivity application) {
        Context context = application.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("dlf_trial", 0);
        this.preferences = sharedPreferences;
    }
}
