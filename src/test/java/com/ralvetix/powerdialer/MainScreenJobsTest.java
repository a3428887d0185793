package com.ralvetix.powerdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import app.dialer.AutoDialer;
import app.dialer.ItemStatus;
import app.dialer.ToggleItemListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs of the main screen, run by clicking its real views. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopRun() {
        AutoDialer.stop();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appAppliesSavedThemeAtStart() {
        app.getSharedPreferences("dialflow_prefs", Context.MODE_PRIVATE).edit().putInt("theme_mode", 2).commit();
        ((App) app).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void intervalChipsAndCustomValueSetTheWait() {
        MainActivity activity = start();
        LinearLayout chips = activity.findViewById(R.id.chips_container);
        chips.getChildAt(2).performClick();
        assertEquals(10, activity.intervalSeconds);
        chips.getChildAt(chips.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_row).getVisibility());
        EditText custom = activity.findViewById(R.id.et_custom);
        custom.setText("300");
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
        activity.trial.preferences.edit().putLong("trial_start_ms", System.currentTimeMillis() - 30L * 3600_000L).commit();
        ((EditText) activity.findViewById(R.id.et_numbers)).setText("9876543210");
        activity.findViewById(R.id.btn_play).performClick();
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
        assertEquals("tel:9876543210", call.getData().toString());
        assertEquals(ItemStatus.DIALING, AutoDialer.stateFlow.getValue().items.get(0).status);
        activity.findViewById(R.id.btn_pause).performClick();
        assertTrue(AutoDialer.stateFlow.getValue().paused);
        activity.findViewById(R.id.btn_pause).performClick();
        assertFalse(AutoDialer.stateFlow.getValue().paused);
        activity.findViewById(R.id.btn_stop).performClick();
        assertFalse(AutoDialer.stateFlow.getValue().active);
        assertEquals(ItemStatus.PENDING, AutoDialer.stateFlow.getValue().items.get(0).status);
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.et_numbers)).getText().toString());
    }

    @Test
    public void followUpFlagIsKeptAndAnInterruptedRunIsRestored() {
        String run = "{\"items\":[{\"n\":\"9876543210\",\"s\":\"DONE\",\"f\":false},{\"n\":\"9876543211\",\"s\":\"PENDING\",\"f\":false}],"
                + "\"index\":1,\"active\":true,\"paused\":true,\"delay\":7}";
        app.getSharedPreferences("dialflow_run", Context.MODE_PRIVATE).edit().putString("run", run).commit();
        start();
        assertTrue(AutoDialer.stateFlow.getValue().active);
        assertEquals(1, AutoDialer.stateFlow.getValue().currentIndex);
        new ToggleItemListener(0, AutoDialer.stateFlow.getValue().items.get(0)).onClick(null);
        assertTrue(AutoDialer.stateFlow.getValue().items.get(0).followUp);
        assertTrue(app.getSharedPreferences("dialflow_run", Context.MODE_PRIVATE).getString("run", "").contains("\"f\":true"));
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
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}
