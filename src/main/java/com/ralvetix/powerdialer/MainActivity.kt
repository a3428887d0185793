/*
 * Drives the single screen of the auto dialer: it parses phone numbers typed into a text box, lets
 * the user pick a wait interval, and hands the list to AutoDialer to call in turn. AutoDialer's
 * state is the source the UI draws from; renderState redraws pills, buttons, progress, the trial
 * banner and a reused list of rows on every flow emission and on each resume. Call permissions are
 * requested through one system dialog, and if both call permissions end up granted the result
 * handler starts dialing straight away. Interval and theme chips are built in code, and a theme
 * change recreates the activity so the chips are rebuilt from the newly saved mode.
 */
package com.ralvetix.powerdialer

import app.billing.LicenceStore
import app.billing.LicenceVerifier
import app.billing.ProLicence
import app.dialer.AutoDialer
import app.dialer.CopyFollowupListener
import app.dialer.DialerState
import app.dialer.ItemStatus
import app.dialer.MainClickListener
import app.dialer.MainStartCoroutine
import app.dialer.NumberItem
import app.dialer.SearchTextWatcher
import app.dialer.ToggleItemListener
import app.dialer.trialSetup
import common.NumberParser
import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var tvStatus: TextView
    private lateinit var tvStatePill: TextView
    lateinit var etNumbers: EditText
    private lateinit var tvCount: TextView
    private lateinit var btnClear: TextView
    lateinit var chipsContainer: LinearLayout
    lateinit var customRow: LinearLayout
    private lateinit var etCustom: EditText
    private lateinit var actionsRow: LinearLayout
    private lateinit var btnPlay: TextView
    private lateinit var btnPause: TextView
    private lateinit var btnStop: TextView
    private lateinit var tvNextPill: TextView
    private lateinit var tvCurrent: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvProgress: TextView
    private lateinit var tvQueueCount: TextView
    private lateinit var listContainer: LinearLayout
    private lateinit var tvProBadge: TextView
    private lateinit var tvTrialBanner: TextView
    private lateinit var btnUpgrade: TextView
    private lateinit var btnGrant: TextView
    private lateinit var btnPower: TextView
    private lateinit var themeChips: LinearLayout
    private lateinit var btnSettings: TextView

    /**
     * Seconds between calls passed to AutoDialer.start; the default 5 matches the chip preselected
     * as "5s", and the chip handlers and custom field keep it updated.
     */
    @JvmField var intervalSeconds = 5
    /**
     * True while the custom chip is selected; startDialing then re-reads the custom field so the
     * latest typed value is used.
     */
    @JvmField var useCustomInterval = false

    // Row views we reuse instead of rebuilding (so the list doesn't flicker).
    private val rowLayouts = ArrayList<LinearLayout>()

    /**
     * Parallel to rowLayouts: index i holds the label of queue row i, and renderState relies on
     * all three lists having the same size.
     */
    private val labelViews = ArrayList<TextView>()

    /**
     * Flag toggle view of each row, at the same index as rowLayouts and labelViews.
     */
    private val flagViews = ArrayList<TextView>()

    /**
     * Guards the completion dialog so it opens once per finished session; renderState resets it
     * whenever a session is active again.
     */
    private var completionShown = false
    @JvmField var trialAvailable = false
    /**
     * Created in onCreate before the state collector starts and before onResume, so renderState
     * can always read its preferences for the banner.
     */
    lateinit var trial: LicenceStore

    /**
     * Wires every view and handler once; the state collector is launched last so that all views
     * bound above exist before the first renderState call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Keep the screen on when we're running an auto-call session.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Bind views.
        tvStatus = findViewById(R.id.tv_status)
        tvStatePill = findViewById(R.id.tv_state_pill)
        etNumbers = findViewById(R.id.et_numbers)
        tvCount = findViewById(R.id.tv_count)
        btnClear = findViewById(R.id.btn_clear)
        chipsContainer = findViewById(R.id.chips_container)
        customRow = findViewById(R.id.custom_row)
        etCustom = findViewById(R.id.et_custom)
        actionsRow = findViewById(R.id.actions_row)
        btnPlay = findViewById(R.id.btn_play)
        btnPause = findViewById(R.id.btn_pause)
        btnStop = findViewById(R.id.btn_stop)
        tvNextPill = findViewById(R.id.tv_next_pill)
        tvCurrent = findViewById(R.id.tv_current)
        progressBar = findViewById(R.id.progress_bar)
        tvProgress = findViewById(R.id.tv_progress)
        tvQueueCount = findViewById(R.id.tv_queue_count)
        listContainer = findViewById(R.id.list_container)
        tvProBadge = findViewById(R.id.tv_pro_badge)
        tvTrialBanner = findViewById(R.id.tv_trial_banner)
        btnUpgrade = findViewById(R.id.btn_upgrade)
        btnGrant = findViewById(R.id.btn_grant)
        btnPower = findViewById(R.id.btn_power)
        themeChips = findViewById(R.id.theme_chips)
        btnSettings = findViewById(R.id.btn_settings)

        // --- Free 24-hour trial (started on first launch) ---
        LicenceVerifier.initTrial(this)
        // Trial bookkeeping reads "trial_used" from the store's preferences; when it is false the
        // trial is started in a coroutine, and runCatching swallows any failure so startup goes on
        // either way.
        trial = LicenceStore(this)
        val trialUsed = trial.preferences.getBoolean("trial_used", false)
        trialAvailable = !trialUsed
        if (!trialUsed) {
            lifecycleScope.launch { runCatching { trialSetup() } }
        }
        // Upgrade button opens the upgrade screen.
        btnUpgrade.setOnClickListener { startActivity(Intent(this, UpgradeActivity::class.java)) }

        // --- Usage report, only when enabled in prefs ---
        val usagePrefs = applicationContext.getSharedPreferences("dialflow_usage", MODE_PRIVATE)
        // Sync runs only when the "report_enabled" flag in the private "dialflow_usage"
        // preferences is true; runCatching keeps a failed sync from crashing the screen.
        if (usagePrefs.getBoolean("report_enabled", false)) {
            lifecycleScope.launch(block = MainStartCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
        }

        // Build interval chips.
        val intervalValues = listOf("3s", "5s", "10s", getString(R.string.interval_custom))
        // Chips share the row equally (width 0, weight 1) with an 8dp gap after every chip except
        // the last.
        for ((i, label) in intervalValues.withIndex()) {
            val chip = TextView(this).apply {
                val lp = LinearLayout.LayoutParams(0, dpToPx(40), 1f)
                lp.marginEnd = if (i == intervalValues.lastIndex) 0 else dpToPx(8)
                layoutParams = lp
                gravity = Gravity.CENTER
                textSize = 14f
                text = label
                setBackgroundResource(R.drawable.bg_chip)
                setTextColor(ContextCompat.getColorStateList(this@MainActivity, R.color.chip_text))
                // Preselection matches the default intervalSeconds of 5.
                isSelected = label == "5s"
                setOnClickListener {
                    // Deselect others, select this.
                    for (j in 0 until chipsContainer.childCount) {
                        (chipsContainer.getChildAt(j) as TextView).isSelected = (j == i)
                    }
                    // The custom chip is recognised by comparing against the same localized string
                    // used to build it; fixed chips parse their own label, so "10s" becomes 10.
                    useCustomInterval = (label == getString(R.string.interval_custom))
                    customRow.visibility = if (useCustomInterval) View.VISIBLE else View.GONE
                    if (useCustomInterval) {
                        intervalSeconds = readCustomValue()
                    } else {
                        intervalSeconds = label.removeSuffix("s").toInt()
                    }
                }
            }
            chipsContainer.addView(chip)
        }

        // Appearance mode (System / Light / Dark) — persisted, applied live.
        setupThemeChips()

        // Keeps the parsed-number count live as the user types.
        etNumbers.addTextChangedListener(SearchTextWatcher(this, 0))
        etCustom.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit to the custom field goes through readCustomValue, so intervalSeconds
            // stays within 1..120.
            override fun afterTextChanged(s: Editable?) { intervalSeconds = readCustomValue() }
        })
        // Initial count, covering text already present in the box.
        updateCount()

        // Play starts dialing the numbers in the box.
        btnPlay.setOnClickListener(MainClickListener(1, this))

        // Grant the required runtime permissions (asks Android -> goes to Settings
        // if previously denied).
        btnGrant.setOnClickListener { requestCallPermissions() }

        // Exempt the app from battery optimization so auto dial keeps going
        // with the screen off / Doze (opens the system "allow?" dialog).
        btnPower.setOnClickListener(MainClickListener(3, this))
        // In-app usage-report settings dialog.
        btnSettings.setOnClickListener(MainClickListener(4, this))
        // Restore a saved dialer session when none is active.
        if (!AutoDialer.stateHolder.value.active && AutoDialer.restoreState(this)) {
            // The toast depends on restoreState returning true, so nothing is shown when there was
            // nothing to restore.
            Toast.makeText(this, R.string.state_restored, Toast.LENGTH_LONG).show()
        }
        // Visibility reflects the current exemption; onResume refreshes it again after the user
        // returns from the system dialog.
        refreshPowerButton()

        // Pause / Stop go to the AutoDialer.
        btnPause.setOnClickListener { if (AutoDialer.stateHolder.value.paused) AutoDialer.resume() else AutoDialer.pause() }
        btnStop.setOnClickListener { AutoDialer.stop() }
        btnClear.setOnClickListener {
            // Clearing is refused while a session is active; renderState also disables the box
            // then.
            if (AutoDialer.stateHolder.value.active) {
                Toast.makeText(this, R.string.can_clear_active, Toast.LENGTH_SHORT).show()
            } else {
                etNumbers.setText("")
            }
        }

        // Collect the engine's live state and render it on the main thread.
        lifecycleScope.launch {
            // repeatOnLifecycle cancels the collector when the activity drops below STARTED and
            // relaunches it when started again, so no rendering happens while stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AutoDialer.stateFlow.collect { s -> renderState(s) }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results of requestCallPermissions are handled; the grant button is refreshed first
        // so it hides as soon as both call permissions are held.
        if (requestCode == REQ_CALL_PERMS) {
            refreshGrantButton()
            val required = listOf(
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
            )
            // Only CALL_PHONE and READ_PHONE_STATE decide whether dialing starts; a refused
            // notification permission does not block it.
            val allGranted = required.all {
                ContextCompat.checkSelfPermission(this, it) ==
                    PackageManager.PERMISSION_GRANTED
            }
            // Dialing uses the text box as it is now, not as it was when the request was made.
            if (allGranted) startDialing(NumberParser.parseNumbers(etNumbers.text.toString()))
            else Toast.makeText(this, R.string.perm_missing_toast, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Maps one DialerState snapshot onto every view; it is called from the flow collector and from
     * onResume, so it must give the same result when run repeatedly with the same state.
     */
    fun renderState(s: DialerState) {
        tvStatus.text = s.message
        val queue = s.items
        // A run counts as completed only when it is no longer active, has items, and every item is
        // finished; a stopped empty queue stays idle.
        val completed = !s.active && queue.isNotEmpty() && s.countFinished() == queue.size
        val paused = s.paused
        val running = s.active && !paused

        // Status pill colour.
        val (pillText, pillBg, dotColor) = when {
            // Paused is tested first, so a state that is both paused and active gets the paused
            // pill rather than the running one.
            paused -> Triple(getString(R.string.pill_paused), R.drawable.bg_pill_neutral, R.color.primary)
            s.active -> Triple(getString(R.string.pill_running), R.drawable.bg_pill_active, R.color.primary)
            completed -> Triple(getString(R.string.pill_done), R.drawable.bg_pill_ok, R.color.green)
            else -> Triple(getString(R.string.pill_idle), R.drawable.bg_pill_neutral, R.color.text_tertiary)
        }
        tvStatePill.setBackgroundResource(pillBg)
        tvStatePill.text = pillText
        tvStatePill.setTextColor(getColor(dotColor))
        tvStatus.setTextColor(getColor(dotColor))

        // Toggle Play/Pause/Stop.
        btnPlay.visibility = if (running) View.GONE else View.VISIBLE
        // While paused, the Play button becomes "resume".
        btnPlay.text = getString(if (paused) R.string.resume else R.string.play)
        // The Pause/Stop row appears whenever the queue has items, running or not.
        actionsRow.visibility = if (queue.isNotEmpty()) View.VISIBLE else View.GONE
        btnPause.visibility = if (running) View.VISIBLE else View.GONE
        // The numbers box is disabled during a session, while the chips and custom row are only
        // dimmed to 45%, not disabled.
        etNumbers.isEnabled = !s.active
        etNumbers.alpha = if (s.active) 0.45f else 1f
        chipsContainer.alpha = if (s.active) 0.45f else 1f
        customRow.alpha = chipsContainer.alpha

        // Current row + countdown.
        val total = queue.size
        val idx = s.currentIndex
        // currentIndex may lie outside the queue, for example negative; the current-number line
        // then shows a dash.
        val hasCurrent = idx in 0 until total
        tvCurrent.text = if (hasCurrent) s.currentNumber() else "—"
        val wait = s.waitRemaining
        // The countdown pill appears only during a session with a positive wait.
        if (s.active && wait > 0) {
            tvNextPill.visibility = View.VISIBLE
            tvNextPill.text = getString(R.string.next_in_fmt, wait)
        } else {
            tvNextPill.visibility = View.GONE
        }

        // Live stats.
        val completedCount = s.countFinished()
        // Integer percentage rounded down: 3 of 8 finished gives 300 / 8 = 37.
        val progress = if (total > 0) (completedCount * 100 / total) else 0
        progressBar.progress = progress
        tvProgress.text = if (total > 0) "$completedCount / $total" else "—"
        // Clamped so a finished count above the queue size never shows a negative remainder.
        val remaining = (total - completedCount).coerceAtLeast(0)
        tvQueueCount.text = if (total > 0) "$remaining LEFT" else "0"

        // Trial banner / Pro badge + Upgrade button.
        val pro = LicenceVerifier.checkLicence(this) is ProLicence
        tvProBadge.visibility = if (pro) View.VISIBLE else View.GONE
        btnUpgrade.visibility = if (pro) View.GONE else View.VISIBLE
        if (pro) {
            tvTrialBanner.visibility = View.GONE
        } else {
            tvTrialBanner.visibility = View.VISIBLE
            // Time left in the 24-hour trial; a full day while it hasn't started.
            val sp = trial.preferences
            val used = sp.getBoolean("trial_used", false)
            // Three cases: a trial not yet started shows a full 24 hours; a started trial with a
            // saved start time shows 24 h minus elapsed time, floored at 0; a trial marked used
            // without a start time counts as 0 and shows the expired text.
            val remainingMs = if (used) {
                val start = sp.getLong("trial_start_ms", 0L)
                if (start > 0L) {
                    val left = 24L * 3600L * 1000L - (System.currentTimeMillis() - start)
                    if (left < 0L) 0L else left
                } else 0L
            } else 24L * 3600L * 1000L
            tvTrialBanner.text = if (remainingMs > 0) {
                // Minutes are rounded down but shown as at least 1 while any time remains:
                // 5,430,000 ms gives 90 min, printed "1h 30m"; 30,000 ms gives 0, raised to 1,
                // printed "1m".
                var totalMin = remainingMs / 60000L
                if (totalMin < 1L) totalMin = 1L
                val h = totalMin / 60L
                val m = totalMin % 60L
                val time = if (h > 0L) "${h}h ${m}m" else "${m}m"
                getString(R.string.trial_banner_fmt, time)
            } else {
                getString(R.string.trial_expired)
            }
        }

        // Rebuild / update the queue list.
        if (rowLayouts.size != queue.size) {
            listContainer.removeAllViews()
            rowLayouts.clear(); labelViews.clear(); flagViews.clear()
            for (item in queue) {
                val label = TextView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    textSize = 16f
                    gravity = Gravity.CENTER_VERTICAL
                    setTextColor(context.getColor(R.color.text_primary))
                }
                val flagView = TextView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setPadding(dpToPx(10), dpToPx(6), dpToPx(4), dpToPx(6))
                    textSize = 13f
                    setTextColor(context.getColor(R.color.text_secondary))
                }
                val rowLayout = LinearLayout(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = dpToPx(8) }
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(dpToPx(14), dpToPx(13), dpToPx(8), dpToPx(13))
                    addView(label); addView(flagView)
                }
                listContainer.addView(rowLayout)
                // Adding to all three lists together keeps their indexes aligned with the queue.
                rowLayouts.add(rowLayout); labelViews.add(label); flagViews.add(flagView)
            }
        }

        // Always refresh each row.
        for (i in queue.indices) {
            val item = queue[i]
            val row = rowLayouts[i]
            val label = labelViews[i]
            val flagView = flagViews[i]
            // The current-row highlight and the ▶ marker apply only while a session is active, not
            // after it stops.
            val isCurrent = (i == idx) && s.active
            row.setBackgroundResource(if (isCurrent) R.drawable.bg_row_current else R.drawable.bg_row)

            // Status symbol and label.
            val (symbolText, statusText) = when (item.status) {
                ItemStatus.PENDING -> "○" to getString(R.string.pill_pending)
                ItemStatus.DIALING -> "◐" to getString(R.string.pill_calling)
                ItemStatus.IN_CALL -> "●" to getString(R.string.pill_answered)
                ItemStatus.DONE -> "✓" to getString(R.string.pill_outgoing)
                ItemStatus.FAILED -> "✕" to getString(R.string.pill_failed)
            }

            val statusColor = when (item.status) {
                ItemStatus.PENDING -> R.color.text_secondary
                ItemStatus.DIALING -> R.color.primary
                ItemStatus.IN_CALL -> R.color.green
                ItemStatus.DONE -> R.color.green
                ItemStatus.FAILED -> R.color.red
            }
            val colorInt = getColor(statusColor)

            // Format: <symbol>  <number>   ·   <status>; the current row shows ▶ as symbol.
            val spannable = android.text.SpannableStringBuilder()
            // numberStart is the length after the symbol and its gap; numberEnd is read straight after and
            // equals it, so the bold span starts exactly at the number.
            val numberStart = spannable.append(
                if (isCurrent) "▶  " else "$symbolText  "
            ).length
            val numberEnd = spannable.length
            spannable.append(item.number)
            val statusStart = spannable.length
            // For a pending item the text reads "○  <number>   ·   <pending text>"; the spans
            // below colour the symbol, bold the number, and shrink the status suffix to 75% and
            // colour it.
            spannable.append("   ·   $statusText")

            // Apply colors & bold formatting using SpannableStringBuilder
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(colorInt), 
                0, 
                numberStart, 
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 
                numberEnd, 
                statusStart, 
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.RelativeSizeSpan(0.75f), 
                statusStart, 
                spannable.length, 
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(colorInt), 
                statusStart, 
                spannable.length, 
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            label.text = spannable

            // Follow-up flag: tap to toggle, highlighted when flagged.
            val flag = item.followUp
            flagView.text = if (flag) "⚑" else "⚐"
            flagView.setTextColor(getColor(if (flag) R.color.green else R.color.text_secondary))
            // A fresh listener is set on every render, so index i and the captured item match the
            // latest state; the tap stores the inverse of the followUp value currently shown.
            flagView.setOnClickListener(ToggleItemListener(i, item))
        }

        // The session ended on its own (not by Stop) — offer follow-up numbers.
        if (s.active) completionShown = false
        if (completed && !completionShown) {
            completionShown = true
            // Follow-up numbers are taken from the flow's current value rather than s, kept in
            // queue order.
            val follow = AutoDialer.stateFlow.value.items
                .filter { it.followUp }
                .map { i -> i.number }
            // The variant with a follow-up count, and the copy button, are used only when at least
            // one number is flagged.
            val msg = if (follow.isEmpty()) {
                getString(R.string.done_summary_fmt, s.countFinished(), queue.size)
            } else {
                getString(R.string.done_followup_fmt, s.countFinished(), queue.size, follow.size)
            }
            AlertDialog.Builder(this)
                .setTitle(R.string.done_title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok) { _, _ -> }
                .setNegativeButton(android.R.string.cancel, null)
                // Copied as plain text, one number per line.
                .apply { if (follow.isNotEmpty()) setNeutralButton(R.string.done_copy_followup, CopyFollowupListener(this@MainActivity, ArrayList(follow))) }
                .show()
        }
    }

    /** Read the custom interval field, clamped to 1..120 s (5 when not a number). */
    fun readCustomValue(): Int {
        val s = etCustom.text.toString()
        // Examples: empty or "abc" gives 5, "0" gives 1, "300" gives 120.
        val v = s.toIntOrNull() ?: 5
        return v.coerceIn(1, 120)
    }

    /** Convert dp to pixels for this screen. */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * Held only in memory for this activity instance; it separates "never asked", where the
     * rationale flag is also false, from a denial with don't ask again.
     */
    private var permissionRequested = false

    /**
     * Request the denied permissions in ONE system dialog:
     *  - A permission never asked: Android prompts on-screen (no page).
     *  - Previously denied with "don't ask again": Android won't show the prompt
     *    at all, so we guide the user to the app's settings page.
     */
    fun requestCallPermissions() {
        val required = listOf(
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
        )
        // Every call permission not yet granted, whether or not the system will still prompt for
        // it.
        val notGranted = required.filter {
            ContextCompat.checkSelfPermission(
                this,
                it,
            ) != PackageManager.PERMISSION_GRANTED
        }
        if (notGranted.isEmpty()) { // all call permissions already granted
            refreshGrantButton()
            return
        }

        // "Permanently denied": Android stopped showing the on-screen prompt
        // (rationale is false AND we've asked before). MUST go to Settings.
        val permanentlyDenied = notGranted.any {
            !ActivityCompat.shouldShowRequestPermissionRationale(this, it)
        }
        // The settings route is taken only after this instance has already asked once; on the
        // first tap the system dialog is always tried.
        if (permanentlyDenied && permissionRequested) {
            AlertDialog.Builder(this)
                .setTitle(R.string.perm_needed_title)
                .setMessage(R.string.perm_settings_msg) // enable in app settings
                .setPositiveButton(R.string.open_settings) { _, _ -> openAppSettings() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            return
        }

        // First time / soft denial: fire the system dialog for all denied
        // permissions together (plus notifications on Android 13+).
        permissionRequested = true
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions add
        // nothing.
        val extra = if (Build.VERSION.SDK_INT >= 33) {
            listOf(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            emptyList()
        }
        val extraMissing = extra.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        // distinct removes duplicates before the single request is sent with REQ_CALL_PERMS.
        val all = (notGranted + extraMissing).distinct()
        requestPermissions(all.toTypedArray(), REQ_CALL_PERMS)
    }

    /**
     * Build three equal-width System / Light / Dark buttons. Tapping one saves
     * the choice and applies it instantly. The selected one shows a highlight
     * (uses the "selected" state of the shared chip background).
     */
    fun setupThemeChips() {
        // The integer saved under "theme_mode" in "dialflow_prefs" selects the chip: 0 system, 1
        // light, 2 dark, defaulting to 0.
        val options = listOf(
            0 to getString(R.string.mode_system),
            1 to getString(R.string.mode_light),
            2 to getString(R.string.mode_dark),
        )
        val saved = applicationContext.getSharedPreferences("dialflow_prefs", MODE_PRIVATE)
            .getInt("theme_mode", 0)
        // Cleared first so that a repeated call does not add duplicate chips.
        themeChips.removeAllViews()
        for ((mode, label) in options) {
            val chip = TextView(this).apply {
                val lp = LinearLayout.LayoutParams(0, dpToPx(34), 1f)
                lp.marginEnd = if (mode == options.last().first) 0 else dpToPx(6)
                layoutParams = lp
                gravity = Gravity.CENTER
                textSize = 12f
                text = label
                setBackgroundResource(R.drawable.bg_chip)
                setTextColor(ContextCompat.getColorStateList(this@MainActivity, R.color.chip_text))
                isSelected = (mode == saved)
                setOnClickListener {
                    // saved is captured at build time; tapping the current mode does nothing, and
                    // recreate runs only when ThemePrefs.apply returns true, after which the
                    // rebuilt activity reads the new saved mode.
                    if (mode != saved && ThemePrefs.apply(this@MainActivity, mode)) recreate()
                }
            }
            themeChips.addView(chip)
        }
    }

    /** Launch the dialer with the given numbers. */
    fun startDialing(numbers: List<String>) {
        // An empty parse result stops here with a toast, so AutoDialer.start is never given an
        // empty list.
        if (numbers.isEmpty()) {
            Toast.makeText(this, R.string.no_valid_numbers, Toast.LENGTH_SHORT).show()
            return
        }
        if (useCustomInterval) intervalSeconds = readCustomValue()
        // Every number starts as PENDING with its follow-up flag off; the session is started on
        // the application context with the current interval.
        val items = numbers.map { NumberItem(it, ItemStatus.PENDING, false) }
        AutoDialer.start(applicationContext, ArrayList(items), intervalSeconds, 0, false)
    }

    /** Refresh the "N number(s) found" label. */
    fun updateCount() {
        // Uses the same parser as Play, so the count matches what would be dialed.
        val n = NumberParser.parseNumbers(etNumbers.text.toString()).size
        // Empty when nothing parses, so no "0 number(s) found" is shown.
        tvCount.text = if (n == 0) "" else "$n number(s) found"
    }

    /** Show the Grant button only when call permissions are still needed. */
    private fun refreshGrantButton() {
        val needed = listOf(
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
        ).any {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        btnGrant.visibility = if (needed) View.VISIBLE else View.GONE
    }

    /** Hide the battery-exemption button once the app is already exempt. */
    private fun refreshPowerButton() {
        // If the power service call throws, the app is treated as not exempt and the button stays
        // visible.
        val ignoring = try {
            (getSystemService(POWER_SERVICE) as PowerManager)
                .isIgnoringBatteryOptimizations(packageName)
        } catch (e: Exception) {
            false
        }
        btnPower.visibility = if (ignoring) View.GONE else View.VISIBLE
        btnPower.text = getString(R.string.settings_all_day)
    }

    override fun onResume() {
        super.onResume()
        // The result is discarded; renderState below makes its own check for the badge.
        LicenceVerifier.checkLicence(this)
        refreshGrantButton()
        refreshPowerButton()
        // Draws the latest state straight away rather than waiting for the collector's next
        // emission.
        renderState(AutoDialer.stateHolder.value)
    }

    /** Open this app's system permission page as a last resort. */
    fun openAppSettings() {
        try {
            startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:$packageName")),
            )
        } catch (e: Exception) {
            Toast.makeText(this, R.string.no_valid_numbers, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Request code shared by requestCallPermissions and onRequestPermissionsResult; results
         * with any other code are ignored there.
         */
        private const val REQ_CALL_PERMS = 41
    }
}
