/*
 * Saves the usage-report switch from the settings dialog under report_enabled in the
 * dialflow_usage preferences on every change. Turning the switch on also shows a status text and
 * passes a StatusLabelUpdate, built with the status view and true, to r0.t.j.
 */
package app.dialer;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.lifecycle.I_2;

import com.ralvetix.powerdialer.MainActivity;

public final class ReportToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final TextView statusView;

    public ReportToggleListener(MainActivity mainActivity, TextView textView) {
        this.activity = mainActivity;
        this.statusView = textView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int i = MainActivity.defaultInt;
        final MainActivity mainActivity = this.activity;
        k0.g_2.e(mainActivity, "this$0");
        SharedPreferences.Editor edit = mainActivity.getApplicationContext().getSharedPreferences("dialflow_usage", 0).edit();
        edit.putBoolean("report_enabled", isChecked);
        // apply() writes asynchronously, so later reads in the same process see the new value even
        // before the disk write ends.
        edit.apply();
        // Turning the switch off only saves the flag and leaves the status text as it was.
        if (isChecked) {
            final TextView textView = this.statusView;
            k0.g_2.b(textView);
            textView.setText(mainActivity.getString(2131558531));
            r0.t.j(I_2.c(mainActivity), null, new StatusLabelUpdate(mainActivity, textView, true, null), 3);
        }
    }
}
