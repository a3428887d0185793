/*
 * Handles dialog button presses. The action number picks the branch, and activity holds the object
 * that branch casts it to: MainActivity for actions 0 to 3 and UpgradeActivity otherwise. Action 0
 * resets the dialer completely, clearing controller state, the saved run and the foreground
 * service before emptying the number field. Actions 1 to 3 send the user to system settings
 * screens. The default action opens a link taken from a string resource.
 */
package app.dialer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvetix.powerdialer.DialerService;
import com.ralvetix.powerdialer.MainActivity;
import com.ralvetix.powerdialer.R;
import com.ralvetix.powerdialer.UpgradeActivity;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import persistence.RunStore;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    /**
     * Declared as AppCompatActivity but cast to an activity type chosen by action; a mismatch throws
     * ClassCastException.
     */
    public final AppCompatActivity activity;

    public DialogClickListener(AppCompatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object p = this.activity;
        switch (this.action) {
            case 0:
                MainActivity mainActivity = (MainActivity) p;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Cancels pending jobs, forces the controller to IDLE with no advance after the
                // current call, and releases the wake lock. Only then is the Cleared state
                // published.
                AutoDialer.cancelJobs();
                AutoDialer.phase = CallState.IDLE;
                AutoDialer.advanceAfterCall = false;
                AutoDialer.releaseWakeLock();
                AutoDialer.stateHolder.setValue(new DialerState(null, 0, "Cleared", 35));
                RunStore runStore = AutoDialer.prefsStore;
                // When a store exists, its lastSaved is nulled and the run key is removed from its
                // preferences. apply() writes the removal asynchronously.
                if (runStore != null) {
                    runStore.lastSaved = null;
                    runStore.prefs.edit().remove("run").apply();
                }
                Context context = AutoDialer.appContext;
                // Stopping DialerService needs appContext; when appContext is null, the step is
                // skipped and the field is still cleared.
                if (context != null) {
                    context.stopService(new Intent(context, DialerService.class));
                }
                EditText editText = mainActivity.etNumbers;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etNumbers");
                    throw null;
                }
                editText.getText().clear();
                mainActivity.updateCount();
                Toast.makeText(mainActivity, R.string.list_cleared, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                MainActivity mainActivity2 = (MainActivity) p;
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                // The package: URI names this app in the battery-optimization request. Any
                // exception from starting it falls back to the app settings screen.
                Intent batteryIntent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + mainActivity2.getPackageName()));
                try {
                    mainActivity2.startActivity(batteryIntent);
                    return;
                } catch (Exception e) {
                    mainActivity2.openAppSettings();
                    return;
                }
            case 2:
                MainActivity mainActivity3 = (MainActivity) p;
                Intrinsics.checkNotNullParameter(mainActivity3, "this$0");
                mainActivity3.openAppSettings();
                return;
            case 3:
                MainActivity mainActivity4 = (MainActivity) p;
                Intrinsics.checkNotNullParameter(mainActivity4, "this$0");
                // Opens this app's details page in system settings, again identified by a package:
                // URI.
                mainActivity4.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mainActivity4.getPackageName())));
                return;
            default:
                UpgradeActivity upgradeActivity = (UpgradeActivity) p;
                Intrinsics.checkNotNullParameter(upgradeActivity, "this$0");
                // The link comes from a string resource. When no app handles VIEW for it, a toast
                // showing that same resource appears instead.
                Intent linkIntent = new Intent("android.intent.action.VIEW", Uri.parse(upgradeActivity.getString(R.string.support_link)));
                try {
                    upgradeActivity.startActivity(linkIntent);
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(upgradeActivity, R.string.support_link, Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
