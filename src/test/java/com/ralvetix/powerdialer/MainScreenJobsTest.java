/*
 * Drives the main screen, the dialer service and the run state through real views and
 * Robolectric's paused main looper. It covers interval chips, refusal when the trial is over,
 * dialing in turn with pause, resume and stop, and the countdown after an unanswered call. It also
 * covers restoring a saved run, the battery and settings dialogs, theme chips and the service
 * notification. AutoDialer's state is reached statically and outlives a single test, so every test
 * stops the run afterwards, and some reset the state before asserting on stateFlow.
 */
package com.ralvetix.powerdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import app.dialer.AutoDialer;
import app.dialer.DialerState;
import app.dialer.ItemStatus;
import app.dialer.NumberItem;
import app.dialer.ToggleItemListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ReportServer;

/** Jobs of the main screen, run by clicking its real views. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopRun() {
        // Without this, a run started in one test could keep dialing into the next one.
        AutoDialer.stop();
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // their listeners are attached before any click.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Work posted to the main looper runs only when the test idles it, so state updates and
        // screen redraws need this call before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appAppliesSavedThemeAtStart() {
        // commit() writes synchronously, so the onCreate call that follows reads mode 2, which
        // must map to MODE_NIGHT_YES.
        app.getSharedPreferences("dialflow_prefs", Context.MODE_PRIVATE).edit().putInt("theme_mode", 2).commit();
        ((App) app).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void intervalChipsAndCustomValueSetTheWait() {
        MainActivity activity = start();
        LinearLayout chips = activity.findViewById(R.id.chips_container);
        // The third chip sets a 10-second wait.
        chips.getChildAt(2).performClick();
        assertEquals(10, activity.intervalSeconds);
        // The last chip shows the custom row instead of setting a fixed wait.
        chips.getChildAt(chips.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_row).getVisibility());
        EditText custom = activity.findViewById(R.id.et_custom);
        custom.setText("300");
        // Custom values are bounded: 300 is cut to the upper limit of 120, text that is not a
        // number falls back to 5, and 0 is raised to the minimum of 1.
        assertEquals(120, activity.intervalSeconds);
        custom.setText("abc");
        assertEquals(5, activity.intervalSeconds);
        custom.setText("0");
        assertEquals(1, activity.intervalSeconds);
    }

    @Test
    public void playIsRefusedWhenTheTrialIsOver() {
        MainActivity activity = start();
        activity.trialAvailable = false;
        // Backdates the trial start by 30 hours (30 × 3,600,000 ms), with trialAvailable already
        // false, so the trial counts as over.
        activity.trial.preferences.edit().putLong("trial_start_ms", System.currentTimeMillis() - 30L * 3600_000L).commit();
        ((EditText) activity.findViewById(R.id.et_numbers)).setText("9876543210");
        activity.findViewById(R.id.btn_play).performClick();
        // Play must open UpgradeActivity instead of dialing, and the run must stay inactive.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AutoDialer.stateFlow.getValue().active);
    }

    @Test
    public void playDialsInTurnAndPauseResumeStopWork() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = start();
        activity.trialAvailable = true;
        ((EditText) activity.findViewById(R.id.et_numbers)).setText("9876543210\n9876543211");
        activity.findViewById(R.id.btn_play).performClick();
        idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) call = shadowOf(app).getNextStartedActivity();
        assertNotNull(call);
        // The first number in the list is dialed first, and its item shows DIALING.
        assertEquals("tel:9876543210", call.getData().toString());
        assertEquals(ItemStatus.DIALING, AutoDialer.stateFlow.getValue().items.get(0).status);
        activity.findViewById(R.id.btn_pause).performClick();
        assertTrue(AutoDialer.stateFlow.getValue().paused);
        // Resume and stop are sent as action strings to DialerActionReceiver rather than through
        // the screen's buttons.
        new DialerActionReceiver().onReceive(app, new Intent("com.example.powerdialer.action.RESUME"));
        assertFalse(AutoDialer.stateFlow.getValue().paused);
        new DialerActionReceiver().onReceive(app, new Intent("com.example.powerdialer.action.STOP"));
        assertFalse(AutoDialer.stateFlow.getValue().active);
        // Stopping returns the item being dialed to PENDING instead of marking it done or failed.
        assertEquals(ItemStatus.PENDING, AutoDialer.stateFlow.getValue().items.get(0).status);
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.et_numbers)).getText().toString());
    }

    @Test
    public void unansweredCallFailsAndTheNextNumberIsDialedAfterTheCountdown() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        AutoDialer.INSTANCE.start(app, new ArrayList<>(List.of(new NumberItem("111", ItemStatus.PENDING, false),
                new NumberItem("222", ItemStatus.PENDING, false))), 3, 0, false);
        // Advances the clock one second at a time, for at most 60 seconds, until the second item
        // leaves PENDING. The unanswered first call must time out and the countdown must run out
        // before 222 is dialed.
        for (int i = 0; i < 60 && AutoDialer.stateFlow.getValue().items.get(1).status == ItemStatus.PENDING; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(ItemStatus.FAILED, AutoDialer.stateFlow.getValue().items.get(0).status);
        assertEquals(1, AutoDialer.stateFlow.getValue().currentIndex);
        // The next intent started after the loop must be the call to 222.
        assertEquals("tel:222", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void followUpFlagIsKeptAndAnInterruptedRunIsRestored() {
        // A saved run in the stored format, with the first item DONE, index 1, and the run both
        // active and paused.
        String run = "{\"items\":[{\"n\":\"9876543210\",\"s\":\"DONE\",\"f\":false},{\"n\":\"9876543211\",\"s\":\"PENDING\",\"f\":false}],"
                + "\"index\":1,\"active\":true,\"paused\":true,\"delay\":7}";
        app.getSharedPreferences("dialflow_run", Context.MODE_PRIVATE).edit().putString("run", run).commit();
        start();
        assertTrue(AutoDialer.stateFlow.getValue().active);
        assertEquals(1, AutoDialer.stateFlow.getValue().currentIndex);
        // Toggling item 0 sets its follow-up flag, and the run is saved at once, so the stored
        // JSON must now contain "f":true.
        new ToggleItemListener(0, AutoDialer.stateFlow.getValue().items.get(0)).onClick(null);
        assertTrue(AutoDialer.stateFlow.getValue().items.get(0).followUp);
        assertTrue(app.getSharedPreferences("dialflow_run", Context.MODE_PRIVATE).getString("run", "").contains("\"f\":true"));
    }

    @Test
    public void pauseDuringTheCountdownStaysPausedAfterARestart() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        AutoDialer.INSTANCE.start(app, new ArrayList<>(List.of(new NumberItem("111", ItemStatus.PENDING, false),
                new NumberItem("222", ItemStatus.PENDING, false))), 30, 0, false);
        // Loops until waitRemaining turns non-zero, that is, until the countdown after the first
        // call has begun.
        for (int i = 0; i < 60 && AutoDialer.stateFlow.getValue().waitRemaining == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        AutoDialer.pause();
        AutoDialer.cancelJobs();
        // Pausing, cancelling the jobs and resetting to an empty idle state leaves only the saved
        // run, as after a restart.
        AutoDialer.stateHolder.setValue(new DialerState(List.of(), -1, false, false, "Idle", 0));
        // Drains every intent started so far, so the null check below sees only what restoreState
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        assertTrue(AutoDialer.INSTANCE.restoreState(app));
        assertTrue(AutoDialer.stateFlow.getValue().paused);
        // The restored run must come back paused and place no call.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void batteryDialogWithMakerWordingOpensAppSettings() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_power).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // startsWith allows device-maker wording to follow the common battery message.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith(activity.getString(R.string.battery_msg)));
        // The neutral button must open this app's details page in system settings.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsDialogShowsDeviceIdAndTestReportReachesTheServer() throws Exception {
        ReportServer server = new ReportServer(0);
        try {
            // report_url takes precedence over the report_server_url setting, so the report goes
            // to the local server.
            app.getSharedPreferences("dialflow_usage", Context.MODE_PRIVATE).edit()
                    .putString("report_url", "http://127.0.0.1:" + server.port() + "/report").commit();
            MainActivity activity = start();
            activity.findViewById(R.id.btn_settings).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((CompoundButton) dialog.findViewById(R.id.toggleReport)).setChecked(true);
            TextView deviceId = dialog.findViewById(R.id.tvDeviceId);
            // Clicking the device id must copy its shown text to the clipboard.
            deviceId.performClick();
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(deviceId.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            int before = server.reports.size();
            dialog.findViewById(R.id.btnTestReport).performClick();
            TextView status = dialog.findViewById(R.id.tvReportStatus);
            // The report is sent off the main thread, so the loop polls for up to 100 × 50 ms = 5
            // s, idling the looper each time so posted UI updates run.
            for (int i = 0; i < 100 && server.reports.size() == before; i++) {
                Thread.sleep(50);
                idle();
            }
            // An extra wait so the server's answer reaches the status view after the report is
            // recorded.
            Thread.sleep(200);
            idle();
            assertTrue(server.reports.size() > before);
            // The status must have moved past the "checking" text.
            assertFalse(status.getText().toString().equals(activity.getString(R.string.report_checking)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void themeChipIsSavedAndApplied() {
        MainActivity activity = start();
        ((LinearLayout) activity.findViewById(R.id.theme_chips)).getChildAt(2).performClick();
        assertEquals(2, app.getSharedPreferences("dialflow_prefs", Context.MODE_PRIVATE).getInt("theme_mode", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void serviceShowsProgressNotification() {
        DialerService service = Robolectric.buildService(DialerService.class).create().startCommand(0, 1).get();
        // Starting the service must already show a foreground notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        AutoDialer.INSTANCE.start(app, new ArrayList<>(List.of(new NumberItem("111", ItemStatus.PENDING, false))), 5, 0, false);
        AutoDialer.pause();
        idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        // After the pause, notification 101 is reposted with the paused text and a count of 0 done
        // out of 1 item.
        assertEquals("Paused — 0/1 done", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
