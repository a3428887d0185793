/*
 * Runs the auto-dialer inside a foreground service whose notification mirrors the shared dialer
 * state. Each start command posts the notification and restores saved state when no queue is
 * active. It also launches one coroutine per service instance on the main thread to initialize the
 * dialer. onDestroy cancels that coroutine. If the task is swiped away while a queue is active, an
 * alarm restarts the service shortly after. The notification's text and its stop and pause/resume
 * actions follow the state's active and paused flags.
 */
package com.ralvetix.powerdialer

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import app.dialer.AutoDialer
import app.dialer.DialerState
import app.dialer.followStateInService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Foreground service that keeps the auto-dialer alive while the app is in background.
 */
class DialerService : Service() {

    /**
     * SupervisorJob keeps a failing child from cancelling the whole scope, and Dispatchers.Main
     * runs launched work on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Non-null while the coroutine launched by onStartCommand exists, so repeated start commands
     * do not launch it twice.
     */
    private var dialerJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before startForeground posts to it in onStartCommand, and its id
        // must match the one used in buildNotification.
        val channel = NotificationChannel(
                "power_dialer_queue",
                "Power Dialer",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Shows the auto-dialing queue while it runs"
                setShowBadge(false)
            }
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Foreground status is requested first on every start command, with notification id 101,
        // before any other work.
        AutoDialer.stateHolder.value.let { s ->
            startForeground(101, buildNotification(s))
        }

        // ── restore state when the queue is not active ────────────────────────
        if (!AutoDialer.stateHolder.value.active) {
            // Restoring only while inactive keeps a running queue's live state from being replaced
            // by saved data.
            AutoDialer.restoreState(applicationContext)
        }

        // ── start the coroutine once per service instance ─────────────────────
        if (dialerJob == null) {
            dialerJob = scope.launch {
                AutoDialer.initState(applicationContext)
                followStateInService(this@DialerService)
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // then null, which this method does not read.
        return START_STICKY
    }

    override fun onDestroy() {
        dialerJob?.cancel()
        // Cleared so a later start of this instance could launch again.
        dialerJob = null
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Called when the user swipes the app from recents.
        // While the queue is active, schedule a restart of this service via AlarmManager.
        if (AutoDialer.stateHolder.value.active) {
            val restartIntent = PendingIntent.getService(
                this,
                1,
                Intent(this, DialerService::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
            // ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes do not shift it; it
            // fires 1.5 s later and wakes the device if it is asleep.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1500, restartIntent)
        }
        super.onTaskRemoved(rootIntent)
    }

    // ─── Notification ─────────────────────────────────────────────────────────

    fun buildNotification(h: DialerState): Notification {
        // Paused takes priority over the countdown, and the countdown over dialing; for example,
        // active and not paused with waitRemaining 5 and 2 of 10 finished gives "Next call in 5s —
        // 2/10".
        val text = when {
            h.active && h.paused ->
                "Paused — ${h.countFinished()}/${h.items.size} done"
            h.active && h.waitRemaining > 0 ->
                "Next call in ${h.waitRemaining}s — ${h.countFinished()}/${h.items.size}"
            h.active ->
                "Dialing ${h.currentNumber()} — ${h.countFinished()}/${h.items.size}"
            else -> h.message
        }

        // Tapping the notification opens MainActivity.
        val openIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )

        // Only-alert-once and silent keep rebuilt notifications from sounding again, and the
        // notification stays ongoing only while the queue is active.
        val builder = NotificationCompat.Builder(this, "power_dialer_queue")
            .setSmallIcon(R.drawable.ic_stat_dialer)
            .setContentTitle(getString(R.string.notif_title))
            .setContentText(text)
            .setSubText(h.message)
            .setContentIntent(openIntent)
            .setOngoing(h.active)
            .setOnlyAlertOnce(true)
            .setSilent(true)
        // Stop and toggle actions are offered only while a queue runs.
        if (h.active) {
            // Request codes 2 and 3 keep the stop and toggle broadcasts as separate pending
            // intents, and FLAG_UPDATE_CURRENT refreshes an existing one in place.
            val stopIntent = PendingIntent.getBroadcast(
                this, 2,
                Intent(this, DialerActionReceiver::class.java)
                    .setAction("com.example.powerdialer.action.STOP"),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            builder.addAction(0, getString(R.string.notif_action_stop), stopIntent)
            val toggleAction: String
            val toggleLabel: Int
            // A paused queue offers resume; a running one offers pause.
            if (h.paused) {
                toggleAction = "com.example.powerdialer.action.RESUME"
                toggleLabel = R.string.notif_action_resume
            } else {
                toggleAction = "com.example.powerdialer.action.PAUSE"
                toggleLabel = R.string.notif_action_pause
            }
            val toggleIntent = PendingIntent.getBroadcast(
                this, 3,
                Intent(this, DialerActionReceiver::class.java).setAction(toggleAction),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            builder.addAction(0, getString(toggleLabel), toggleIntent)
        }
        return builder.build()
    }
}
