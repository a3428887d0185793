/*
 * Runs one dial session as a shared engine. start sets up state, the wake lock and the foreground
 * service. dialNext places the call at currentIndex, and scheduleNext starts a countdown job
 * before the next dial. pause and resume hold or continue that cycle through phase and
 * advanceAfterCall, and stop and finishWithMessage end it. Items, index and flags live in
 * stateHolder, and most writes call saveState, which stores the JSON snapshot that restoreState
 * reads back to restart an interrupted run.
 */
package app.dialer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.PowerManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.ralvetix.powerdialer.DialerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import persistence.RunStore

/**
 * Drives an auto-dial run: dials each number in turn, waits between calls and
 * persists progress so an interrupted run can be restored.
 */
object AutoDialer {

    /**
     * Dials the number at currentIndex without advancing the index; an index of -1 or past the end
     * makes getOrNull return null and ends the run with "All numbers dialed".
     */
    fun dialNext() {
        val ctx = appContext ?: run { finishWithMessage("No context"); return }
        val cur = stateHolder.value
        val item = cur.items.getOrNull(cur.currentIndex) ?: run {
            finishWithMessage("All numbers dialed"); return
        }

        // The permission is checked on every dial, not only at start; without it the current
        // number is marked FAILED and the whole run ends.
        val granted = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) ==
            PackageManager.PERMISSION_GRANTED
        if (!granted) {
            updateItemStatus(ItemStatus.FAILED)
            finishWithMessage("Missing CALL_PHONE permission")
            return
        }

        phase = CallState.DIALING
        callStartMillis = System.currentTimeMillis()
        updateItemStatus(ItemStatus.DIALING)
        val number = item.number
        updateState(message = "Dialing $number…")

        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because ctx is the application context captured in
            // start, not an Activity.
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
            // Count every dispatched call.
            val usage = ctx.applicationContext
                .getSharedPreferences("dialflow_usage", Context.MODE_PRIVATE)
            // calls_total is a read-then-write increment, reached only when startActivity returned
            // without throwing.
            usage.edit().putInt("calls_total", usage.getInt("calls_total", 0) + 1).apply()
        } catch (e: Exception) {
            // A dispatch failure marks the number FAILED; while paused, moving on is deferred to
            // resume through advanceAfterCall, otherwise the countdown to the next number starts
            // at once.
            updateItemStatus(ItemStatus.FAILED)
            if (stateHolder.value.paused) advanceAfterCall = true else scheduleNext()
            return
        }

        // Any monitor from an earlier call is cancelled first, so one CallTimeoutJob, tied to this
        // item, runs at a time.
        callMonitorJob?.cancel()
        val currentItem = item
        callMonitorJob = scope.launch { callTimeoutJob(currentItem) }
    }

    /**
     * Ends the run but keeps each item's status, unlike stop; active=false is saved through
     * updateState, so restoreState will not restart this run.
     */
    fun finishWithMessage(message: String) {
        cancelJobs(); phase = CallState.IDLE; advanceAfterCall = false; releaseWakeLock()
        updateState(active = false, paused = false, message = message, waitRemaining = 0)
        appContext?.let { ctx ->
            ctx.stopService(Intent(ctx, DialerService::class.java))
        }
    }

    /** Binds the engine to the application context and its run store when nothing has yet. */
    fun initState(context: Context) {
        if (appContext == null) appContext = context.applicationContext
        if (prefsStore == null) prefsStore = RunStore(appContext!!)
    }

    // Ends the run and puts every number back to pending.
    @JvmStatic
    fun stop() {
        cancelJobs(); phase = CallState.IDLE; advanceAfterCall = false; releaseWakeLock()
        val items = stateHolder.value.items.map { it.copy(status = ItemStatus.PENDING) }
        // currentIndex -1 makes updateItemStatus a no-op until start sets a new index.
        stateHolder.value = DialerState(
            items = items, currentIndex = -1, active = false, paused = false,
            message = "Stopped", waitRemaining = 0
        )
        saveState()
        appContext?.let { ctx ->
            ctx.stopService(Intent(ctx, DialerService::class.java))
        }
    }

    // Shared scope for all engine coroutines, on the main dispatcher.
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // Running engine jobs, or null.
    var countdownJob: Job? = null
    var callMonitorJob: Job? = null
    var sessionJob: Job? = null

    // The live engine state. The service and the Activity collect this to redraw.
    @JvmField
    val stateHolder = MutableStateFlow(DialerState())
    @JvmField
    val stateFlow: StateFlow<DialerState> = stateHolder

    /**
     * Engine step kept outside stateHolder and never saved; pause sets HOLDING when it interrupts
     * a countdown, and a paused start sets it too.
     */
    @JvmField
    var phase: CallState = CallState.IDLE
    // Set while paused when the current number is already finished, so that
    // resuming moves on to the next number instead of dialing it again.
    @JvmField
    var advanceAfterCall = false
    // Time the current call was dispatched.
    var callStartMillis = 0L
    // Phone call state observed when the run started.
    var lastCallState = 0
    // Application context captured at start.
    @JvmField
    var appContext: Context? = null
    // Persistence for crash/quit recovery.
    @JvmField
    var prefsStore: RunStore? = null
    /**
     * Seconds between calls; start clamps it to 1..120 and saveState stores it as delay.
     */
    var delaySeconds = 5
    // Partial wake lock held while a run is active.
    var wakeLock: android.os.PowerManager.WakeLock? = null

    /**
     * Nulls each field after cancelling, so later ?.cancel() calls on them do nothing.
     */
    @JvmStatic
    fun cancelJobs() { countdownJob?.cancel(); countdownJob = null; callMonitorJob?.cancel(); callMonitorJob = null; sessionJob?.cancel(); sessionJob = null }
    /**
     * Changes and saves only the item at currentIndex; with -1 or an index past the list nothing
     * changes and nothing is saved.
     */
    fun updateItemStatus(status: ItemStatus) {
        val cur = stateHolder.value
        if (cur.currentIndex in cur.items.indices) {
            val updated = cur.items.mapIndexed { i, item ->
                if (i == cur.currentIndex) item.copy(status = status) else item
            }
            stateHolder.value = cur.copy(items = updated)
            saveState()
        }
    }

    /**
     * Pausing during a countdown drops the remaining wait and sets advanceAfterCall, so resume
     * starts a fresh full countdown; in any other phase only the paused flag and message change.
     */
    @JvmStatic
    fun pause() {
        val cur = stateHolder.value
        if (!cur.active || cur.paused) return
        if (phase == CallState.WAITING) { countdownJob?.cancel(); countdownJob = null; phase = CallState.HOLDING; advanceAfterCall = true }
        stateHolder.value = cur.copy(paused = true, message = "Paused")
        saveState()
    }

    fun resume() {
        val cur = stateHolder.value
        if (!cur.active || !cur.paused) return
        stateHolder.value = cur.copy(paused = false)
        val currentItem = cur.items.getOrNull(cur.currentIndex)
        // A finished current item moves on. Example: paused with 2s left of a 5s countdown, resume
        // waits the full 5s again.
        if (advanceAfterCall && currentItem != null && currentItem.status in setOf(ItemStatus.DONE, ItemStatus.FAILED)) {
            advanceAfterCall = false
            scheduleNext()
            return
        }
        // A held number that was never dialed is dialed now.
        if (phase == CallState.HOLDING && currentItem?.status == ItemStatus.PENDING) {
            dialNext(); return
        }
        val msg = when (phase) {
            CallState.DIALING -> "Dialing ${cur.currentNumber()}…"
            CallState.HOLDING -> "On call: ${cur.currentNumber()}"
            else -> "Running"
        }
        // paused=false was assigned to stateHolder without saving; this updateState is what
        // persists it on this path.
        updateState(message = msg)
    }
    /**
     * Returns true only when start was called. A live run, no saved data, unparsable JSON, an
     * unknown status name (valueOf throws), an inactive run or an empty list all return false.
     */
    fun restoreState(context: Context): Boolean {
        if (stateHolder.value.active) return false  // a live run already
        val prefs = context.applicationContext
            .getSharedPreferences("dialflow_run", Context.MODE_PRIVATE)
        val raw = prefs.getString("run", null) ?: return false
        val run = try {
            val json = JSONObject(raw)
            val arr = json.getJSONArray("items")
            val items = ArrayList<NumberItem>(arr.length())
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                items.add(NumberItem(obj.getString("n"), ItemStatus.valueOf(obj.getString("s")), obj.optBoolean("f", false)))
            }
            SavedRun(items, json.optInt("index", -1), json.optBoolean("active", false),
                json.optBoolean("paused", false), json.optInt("delay", 5))
        } catch (e: Exception) {
            null
        }
        if (run == null || !run.active || run.items.isEmpty()) return false

        // Skip numbers that are already finished.
        var resume = run.currentIndex.coerceIn(0, run.items.size - 1)
        val itemsCopy = run.items.toMutableList()
        // coerceIn maps a saved index of -1 to 0 and one past the end to the last item, then
        // finished items are skipped. Example: statuses [DONE, FAILED, PENDING] from index 0 give
        // 2.
        while (resume < itemsCopy.size && itemsCopy[resume].status in setOf(ItemStatus.DONE, ItemStatus.FAILED)) resume++
        if (resume >= itemsCopy.size) {
            // Every item is finished: an inactive state is saved, so a later restore stops at the
            // active check.
            stateHolder.value = DialerState(
                items = run.items, currentIndex = -1, active = false, paused = false,
                message = "All ${run.items.size} numbers dialed"
            )
            saveState()
            return false
        }
        // Force a recovered paused number to redial rather than being skipped.
        val itemsWithFix = itemsCopy.toMutableList()
        // A paused number caught mid-call, such as one still DIALING, becomes PENDING, so resume's
        // HOLDING branch dials it instead of only redrawing the message.
        if (run.paused && itemsWithFix[resume].status !in setOf(ItemStatus.DONE, ItemStatus.FAILED)) itemsWithFix[resume] = itemsWithFix[resume].copy(status = ItemStatus.PENDING)
        start(context, ArrayList(itemsWithFix), run.delaySec, resume, run.paused)
        return true
    }

    /**
     * With paused true nothing is dialed until resume. An empty list returns before any state
     * changes.
     */
    fun start(context: Context, items: ArrayList<NumberItem>, delay: Int, startIndex: Int, paused: Boolean) {
        if (items.isEmpty()) return
        appContext = context.applicationContext
        prefsStore = RunStore(appContext!!)
        cancelJobs()
        // Example: a delay of 0 becomes 1, and 300 becomes 120.
        delaySeconds = delay.coerceIn(1, 120)
        advanceAfterCall = false
        phase = CallState.IDLE
        stateHolder.value = DialerState(
            items = items, currentIndex = startIndex, active = true, paused = paused,
            message = if (paused) "Paused" else "Starting…", waitRemaining = 0
        )
        saveState()

        // A lock still held is reused; it is not reference counted, so one release frees it, and
        // it times out after 36,000,000 ms (ten hours) if never released.
        if (wakeLock?.isHeld != true) {
            appContext?.let { ctx ->
                val powerManager = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
                val lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PowerDialer:autoDial")
                lock.setReferenceCounted(false)
                lock.acquire(36000000L)
                wakeLock = lock
            }
        }

        // Stays 0 when reading callState throws SecurityException.
        var callState = 0
        appContext?.let { ctx ->
            val telephony = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            try {
                callState = telephony.callState
            } catch (e: SecurityException) {
            }
        }
        lastCallState = callState

        sessionJob?.cancel()
        sessionJob = scope.launch { callStateMonitor() }

        val ctx = appContext!!
        ctx.startForegroundService(Intent(ctx, DialerService::class.java))

        // On a paused start, advanceAfterCall is true only when the start item is already DONE or
        // FAILED, so resume moves past it; a PENDING item is dialed by resume instead.
        if (paused) {
            phase = CallState.HOLDING
            val item = stateHolder.value.items.getOrNull(startIndex)
            advanceAfterCall = item?.status in setOf(ItemStatus.DONE, ItemStatus.FAILED)
        } else {
            dialNext()
        }
    }

    /**
     * Writes nothing before start has created prefsStore. message and waitRemaining are not
     * stored, so updates that change only them build the same JSON and the lastSaved check skips
     * the write.
     */
    @JvmStatic
    fun saveState() {
        val store = prefsStore ?: return
        val state = stateHolder.value
        val delaySec = delaySeconds
        val arr = JSONArray()
        state.items.forEach { item ->
            arr.put(JSONObject().apply { put("n", item.number); put("s", item.status.name); put("f", item.followUp) })
        }
        val json = JSONObject().apply {
            put("v", 1); put("items", arr); put("index", state.currentIndex)
            put("active", state.active); put("paused", state.paused); put("delay", delaySec)
        }
        val raw = json.toString()
        if (raw != store.lastSaved) {
            store.lastSaved = raw
            store.prefs.edit().putString("run", raw).apply()
        }
    }

    @JvmStatic
    fun releaseWakeLock() { wakeLock?.let { if (it.isHeld) it.release() }; wakeLock = null }

    /**
     * Null arguments keep the current value, so no field can be set to null through here; every
     * call ends in saveState.
     */
    fun updateState(
        items: List<NumberItem>? = null, currentIndex: Int? = null,
        active: Boolean? = null, paused: Boolean? = null,
        message: String? = null, waitRemaining: Int? = null
    ) {
        val cur = stateHolder.value
        stateHolder.value = cur.copy(
            items = items ?: cur.items,
            currentIndex = currentIndex ?: cur.currentIndex,
            active = active ?: cur.active,
            paused = paused ?: cur.paused,
            message = message ?: cur.message,
            waitRemaining = waitRemaining ?: cur.waitRemaining
        )
        saveState()
    }

    /**
     * Starts the wait before the next dial without changing currentIndex; it cancels the countdown
     * and call monitor but leaves sessionJob running.
     */
    fun scheduleNext() {
        countdownJob?.cancel(); callMonitorJob?.cancel(); callMonitorJob = null; advanceAfterCall = false
        phase = CallState.WAITING
        val remaining = delaySeconds
        updateState(message = "Next call in ${remaining}s", waitRemaining = remaining)
        countdownJob = scope.launch { dialCountdown(Ref.IntRef().also { it.element = remaining }) }
    }
}

// Kotlin forms of the Java state classes' constructor and copy, with the named defaults that the
// engine passes.
fun DialerState(
    items: Collection<NumberItem> = emptyList(), currentIndex: Int = -1, active: Boolean = false,
    paused: Boolean = false, message: String = "Idle", waitRemaining: Int = 0
): DialerState = DialerState(items.toList(), currentIndex, active, paused, message, waitRemaining)

fun DialerState.copy(
    items: List<NumberItem> = this.items, currentIndex: Int = this.currentIndex, active: Boolean = this.active,
    paused: Boolean = this.paused, message: String = this.message, waitRemaining: Int = this.waitRemaining
): DialerState = DialerState(items = items, currentIndex = currentIndex, active = active, paused = paused, message = message, waitRemaining = waitRemaining)

fun NumberItem.copy(status: ItemStatus = this.status, followUp: Boolean = this.followUp): NumberItem = NumberItem.copy(this, status, followUp, 0)
