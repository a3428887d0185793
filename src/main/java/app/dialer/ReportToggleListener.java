/*
 * Saves the usage-report switch from the settings dialog under report_enabled in the
 * dialflow_usage preferences on every change. Turning the switch on also shows a status text and
 * runs the test-report action (ActionClickListener kind 1) on the status view.
 */
package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvetix.powerdialer.MainActivity;
import com.ralvetix.powerdialer.R;

import kotlin.jvm.internal.Intrinsics;

public final class ReportToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final TextView statusView;

    public ReportToggleListener(MainActivity mainActivity, TextView statusView) {
        this.activity = mainActivity;
        this.statusView = statusView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        final MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        SharedPreferences.Editor edit = mainActivity.getApplicationContext().getSharedPreferences("dialflow_usage", Context.MODE_PRIVATE).edit();
        edit.putBoolean("report_enabled", isChecked);
        // apply() writes asynchronously, so later reads in the same process see the new value even
        // before the disk write ends.
        edit.apply();
        // Turning the switch off only saves the flag and leaves the status text as it was.
        if (isChecked) {
            final TextView statusView = this.statusView;
            Intrinsics.checkNotNull(statusView);
            statusView.setText(mainActivity.getString(R.string.report_checking));
            new ActionClickListener(mainActivity, statusView, 1).onClick(statusView);
        }
    }
}
