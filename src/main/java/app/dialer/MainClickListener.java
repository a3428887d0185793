/*
 * Dispatches clicks for several main-screen controls through one listener: the action chosen at
 * construction picks a branch, and target is the object that branch works on. Actions 0 to 5 cast
 * target to MainActivity and open the upgrade screen, start or resume dialing, request call
 * permissions, show a battery-settings dialog worded for the device maker, show the usage-report
 * settings dialog, or stop the run and empty the number field. Any other action casts target to
 * Dialog and dismisses it. State comes from AutoDialer and SharedPreferences, read at tap
 * time.
 */
package app.dialer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.billing.DeviceId;
import app.billing.LicenceStore;
import app.billing.LicenceVerifier;
import app.billing.ProLicence;

import common.NumberParser;

import com.ralvetix.powerdialer.MainActivity;
import com.ralvetix.powerdialer.R;
import com.ralvetix.powerdialer.UpgradeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class MainClickListener implements View.OnClickListener {
    /**
     * Values 0 to 5 each have a branch in onClick; every other value takes the dismiss branch.
     */
    public final int action;
    /**
     * Its runtime type must fit the chosen action, MainActivity for 0 to 5 and Dialog otherwise,
     * or the cast in onClick throws ClassCastException.
     */
    public final Object target;

    public MainClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        String brandHint;
        Object p = this.target;
        switch (this.action) {
            case 0:
                MainActivity mainActivity = (MainActivity) p;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.startActivity(new Intent(mainActivity, UpgradeActivity.class));
                return;
            case 1:
                final MainActivity mainActivity2 = (MainActivity) p;
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                // A ProLicence result skips all the gating below. Without one, a set
                // trialAvailable also lets the tap through; otherwise the stored trial start
                // decides between dialing and the upgrade screen.
                if (!(LicenceVerifier.INSTANCE.checkLicence(mainActivity2) instanceof ProLicence) && !mainActivity2.trialAvailable) {
                    LicenceStore licenceStore = mainActivity2.trial;
                    if (licenceStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("trial");
                        throw null;
                    }
                    // A missing key reads as 0, so a trial that was never started leaves z false
                    // and the tap opens the upgrade screen.
                    long j = licenceStore.preferences.getLong("trial_start_ms", 0L);
                    boolean z = false;
                    if (j > 0) {
                        long j2 = licenceStore.preferences.getLong("trial_start_ms", 0L);
                        // Time left of the one-day trial, never below zero
                        long remaining;
                        // Example: a start 10 hours ago gives 86400000 - 36000000 = 50400000 ms
                        // left, so z is true. A start 30 hours ago gives a negative value, which
                        // is clamped to 0, so z is false.
                        if (j2 <= 0 || (remaining = 86400000L - (System.currentTimeMillis() - j2)) < 0) {
                            remaining = 0L;
                        }
                        z = remaining > 0;
                    }
                    if (!(z)) {
                        mainActivity2.startActivity(new Intent(mainActivity2, UpgradeActivity.class));
                        return;
                    }
                }
                // One snapshot of the state decides the outcome. Active and paused resumes,
                // inactive starts a new run, and active and running falls through and does
                // nothing.
                final DialerState state = AutoDialer.stateFlow.getValue();
                boolean active = state.active;
                if (active && state.paused) {
                    AutoDialer.INSTANCE.resume();
                } else if (!active) {
                    EditText editText = mainActivity2.etNumbers;
                    if (editText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etNumbers");
                        throw null;
                    }
                    // The list is built from the field's whole text at tap time. When it is empty,
                    // a short toast appears and neither the permission check nor dialing happens.
                    final List numbers = NumberParser.parseNumbers(editText.getText().toString());
                    if (numbers.isEmpty()) {
                        Toast.makeText(mainActivity2, R.string.no_valid_numbers, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        final String[] callPermissions = {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};
                        Iterable permissions = java.util.Arrays.asList(callPermissions);
                        // Collect the call permissions that are not granted yet
                        ArrayList missing = new ArrayList();
                        for (Object obj : permissions) {
                            if (ContextCompat.checkSelfPermission(mainActivity2, (String) obj) != PackageManager.PERMISSION_GRANTED) {
                                missing.add(obj);
                            }
                        }
                        // When either permission is missing, only the permission request runs, so
                        // startDialing is not called from this tap.
                        if (!missing.isEmpty()) {
                            mainActivity2.requestCallPermissions();
                            return;
                        }
                        // Reached only with a non-empty number list and both permissions granted.
                        mainActivity2.startDialing(numbers);
                        return;
                    }
                }
                return;
            case 2:
                MainActivity mainActivity3 = (MainActivity) p;
                Intrinsics.checkNotNullParameter(mainActivity3, "this$0");
                mainActivity3.requestCallPermissions();
                return;
            case 3:
                MainActivity mainActivity4 = (MainActivity) p;
                Intrinsics.checkNotNullParameter(mainActivity4, "this$0");
                final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity4);
                builder.setTitle(R.string.battery_title);
                StringBuilder sb = new StringBuilder();
                sb.append(mainActivity4.getString(R.string.battery_msg));
                String manufacturer = Build.MANUFACTURER;
                // A null manufacturer becomes an empty string so toLowerCase cannot throw
                // NullPointerException.
                if (manufacturer == null) {
                    manufacturer = "";
                }
                // Locale.ROOT keeps the lower-casing independent of the device language, so the
                // brand keywords compare the same everywhere. The brand tests below run in order,
                // and the first match picks the extra text.
                String brand = manufacturer.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(brand, "toLowerCase(...)");
                // Vendor-specific hint appended to the permission message
                if (brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco")) {
                    brandHint = mainActivity4.getString(R.string.battery_hint_xiaomi);
                    Intrinsics.checkNotNullExpressionValue(brandHint, "getString(...)");
                } else if (brand.contains("realme")) {
                    brandHint = mainActivity4.getString(R.string.battery_hint_realme);
                    Intrinsics.checkNotNullExpressionValue(brandHint, "getString(...)");
                } else if (brand.contains("oppo")) {
                    brandHint = mainActivity4.getString(R.string.battery_hint_oppo);
                    Intrinsics.checkNotNullExpressionValue(brandHint, "getString(...)");
                } else if (brand.contains("vivo") || brand.contains("iqoo")) {
                    brandHint = mainActivity4.getString(R.string.battery_hint_vivo);
                    Intrinsics.checkNotNullExpressionValue(brandHint, "getString(...)");
                } else if (brand.contains("oneplus")) {
                    brandHint = mainActivity4.getString(R.string.battery_hint_oneplus);
                    Intrinsics.checkNotNullExpressionValue(brandHint, "getString(...)");
                } else if (brand.contains("samsung")) {
                    brandHint = mainActivity4.getString(R.string.battery_hint_samsung);
                    Intrinsics.checkNotNullExpressionValue(brandHint, "getString(...)");
                } else if (brand.contains("nothing")) {
                    brandHint = mainActivity4.getString(R.string.battery_hint_nothing);
                    Intrinsics.checkNotNullExpressionValue(brandHint, "getString(...)");
                } else {
                    brandHint = "";
                }
                // brandHint is empty when no brand matched, so the message is then only the common text.
                sb.append(brandHint);
                builder.setMessage(sb.toString());
                // The first button runs DialogClickListener action 1, which asks to ignore battery
                // optimization and falls back to app settings. The neutral button runs
                // action 2, which opens app settings. The cancel text gets no listener.
                builder.setPositiveButton(R.string.battery_allow, new DialogClickListener(mainActivity4, 1));
                DialogClickListener dialogClickListener = new DialogClickListener(mainActivity4, 2);
                builder.setNeutralButton(R.string.battery_open_app_settings, dialogClickListener);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
                return;
            case 4:
                final MainActivity mainActivity5 = (MainActivity) p;
                Intrinsics.checkNotNullParameter(mainActivity5, "this$0");
                // The layout is inflated with no parent and becomes the dialog's view through
                // setView. Its child views are filled from dialflow_usage before the dialog is
                // shown.
                View settingsView = mainActivity5.getLayoutInflater().inflate(R.layout.dialog_settings, null);
                final SwitchCompat reportSwitch = settingsView.findViewById(R.id.toggleReport);
                TextView totalCallsView = settingsView.findViewById(R.id.tvTotalCalls);
                final TextView deviceIdView = settingsView.findViewById(R.id.tvDeviceId);
                final TextView testReportButton = settingsView.findViewById(R.id.btnTestReport);
                final TextView statusView = settingsView.findViewById(R.id.tvReportStatus);
                // The switch is set from report_enabled before its listener is attached further
                // down, so restoring the saved value does not save it again or start a status
                // update.
                reportSwitch.setChecked(mainActivity5.getApplicationContext().getSharedPreferences("dialflow_usage", Context.MODE_PRIVATE).getBoolean("report_enabled", false));
                SharedPreferences usage = mainActivity5.getApplicationContext().getSharedPreferences("dialflow_usage", Context.MODE_PRIVATE);
                Object[] totalCallsArgs = new Object[1];
                // calls_total reads as 0 when never written and is the single format argument of
                // the label string.
                totalCallsArgs[0] = Integer.valueOf(usage.getInt("calls_total", 0));
                String totalCalls = mainActivity5.getString(R.string.report_total_calls, totalCallsArgs);
                totalCallsView.setText(totalCalls);
                deviceIdView.setText(DeviceId.INSTANCE.getFormattedDeviceId(mainActivity5));
                AlertDialog.Builder settingsBuilder = new AlertDialog.Builder(mainActivity5);
                settingsBuilder.setTitle(R.string.settings_title);
                settingsBuilder.setView(settingsView);
                settingsBuilder.setPositiveButton(android.R.string.ok, null);
                final Dialog settingsDialog = settingsBuilder.create();
                reportSwitch.setOnCheckedChangeListener(new ReportToggleListener(mainActivity5, statusView));
                // Tapping the device id runs ActionClickListener action 0 on that view; the test
                // button runs action 1 and writes into the status view.
                deviceIdView.setOnClickListener(new ActionClickListener(mainActivity5, deviceIdView, 0));
                testReportButton.setOnClickListener(new ActionClickListener(mainActivity5, statusView, 1));
                // A stored null becomes an empty string before the check. The status view keeps
                // its layout text unless the stored value is blank.
                String lastStatus = mainActivity5.getApplicationContext().getSharedPreferences("dialflow_usage", Context.MODE_PRIVATE).getString("last_status", "");
                if (lastStatus == null) {
                    lastStatus = "";
                }
                if (!lastStatus.isBlank()) {
                    statusView.setText(lastStatus);
                }
                settingsDialog.show();
                return;
            case 5:
                MainActivity mainActivity6 = (MainActivity) p;
                Intrinsics.checkNotNullParameter(mainActivity6, "this$0");
                // The run is stopped first; then the number field is emptied and updateCount
                // recomputes from the empty text.
                AutoDialer.stop();
                EditText editText2 = mainActivity6.etNumbers;
                if (editText2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etNumbers");
                    throw null;
                }
                editText2.getText().clear();
                mainActivity6.updateCount();
                return;
            default:
                // Every action outside 0 to 5 ends here, so target must then be a Dialog.
                Dialog dialog = (Dialog) p;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
        }
    }
}
