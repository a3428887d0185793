/*
 * Licensing and upgrade screen: it shows the device code, the current licence state and the trial
 * time left, and it wires nine buttons to UpgradeClickListener with indices 0 to 8. onCreate sets
 * up the trial, the LicenceStore and the views before it first calls updateLicenceStatus, and
 * onResume refreshes the status each time the screen returns. showActivationDialog builds a
 * payment dialog around a freshly generated reference code, and showConfirmDialog shows a titled
 * message. View fields start null, and using one before onCreate sets it throws through
 * Intrinsics.throwUninitializedPropertyAccessException.
 */
package com.ralvetix.powerdialer;

import app.common.NumberRepository;

import app.dialer.DialogClickListener;
import app.dialer.MainClickListener;
import app.dialer.ShareClickListener;
import app.dialer.UpgradeClickListener;
import app.dialer.UpiPayClickListener;

import app.billing.DeviceId;
import app.billing.ExpiredLicence;
import app.billing.Licence;
import app.billing.LicenceStore;
import app.billing.LicenceVerifier;
import app.billing.ProLicence;
import app.billing.RevokedLicence;
import app.billing.UnlicensedState;
import app.billing.WrongDeviceLicence;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class UpgradeActivity extends AppCompatActivity {
    public TextView tvDeviceCode;
    public TextView tvLicenceStatus;
    public TextView tvTrialLine;
    public EditText codeInput;
    /**
     * Holds the preferences from which updateLicenceStatus reads trial_used and trial_start_ms.
     */
    public LicenceStore trial;

    /**
     * Builds and shows a custom dialog for one purchase option. The third argument and the
     * generated code go to the UPI pay listener, and the first two arguments, the body text and
     * the code go to both share listeners.
     */
    public final void showActivationDialog(String planName, String amount, String price) {
        Dialog dialog = new Dialog(this);
        // With no title, the layout supplies all visible content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activation);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setCanceledOnTouchOutside(true);
        String upiId = getString(R.string.upi_id);
        Intrinsics.checkNotNullExpressionValue(upiId, "getString(...)");
        String upiDisplay = getString(R.string.upi_display);
        Intrinsics.checkNotNullExpressionValue(upiDisplay, "getString(...)");
        // The body is formatted from the two strings read just above, and the first of them also
        // goes to the UPI pay listener.
        String body = getString(R.string.activation_body_fmt, upiId, upiDisplay);
        Intrinsics.checkNotNullExpressionValue(body, "getString(...)");
        // The range 1..5 only counts iterations; the loop body never uses its values.
        IntProgression intRange = new IntRange(1, 5);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(intRange, 10));
        Iterator it = intRange.iterator();
        // Five random characters from the code alphabet
        while (it.hasNext()) {
            it.next();
            String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            // Indices 0..31 inclusive cover all 32 characters of the alphabet, which leaves out I,
            // O, 0 and 1.
            IntRange indexRange = new IntRange(0, 31);
            Random random = Random.Default;
            Intrinsics.checkNotNullParameter(random, "random");
            int index;
            try {
                index = RangesKt.random(indexRange, random);
            } catch (IllegalArgumentException e) {
                throw new NoSuchElementException(e.getMessage());
            }
            arrayList.add(Character.valueOf(alphabet.charAt(index)));
        }
        // The characters are joined with no separator after the DLF- prefix, giving a code shaped
        // like DLF-K7QZ3.
        String reference = "DLF-".concat(CollectionsKt.joinToString(arrayList, "", "", "", -1, "...", null));
        // For arguments "X" and "Y", the headline gets "Y · X" and the subtitle below gets "Y
        // (X)".
        String headline = amount + " \u00b7 " + planName;
        TextView titleView = dialog.findViewById(R.id.tv_activation_title);
        TextView subtitleView = dialog.findViewById(R.id.tv_activation_subtitle);
        TextView bodyView = dialog.findViewById(R.id.tv_activation_body);
        TextView referenceView = dialog.findViewById(R.id.tv_activation_ref);
        titleView.setText(getString(R.string.activation_title_fmt, headline));
        String subtitle = amount + " (" + planName + ')';
        subtitleView.setText(subtitle);
        bodyView.setText(body);
        // The same code also goes to the pay and share listeners, so the reference the user sees
        // matches the one that is sent.
        referenceView.setText(reference);
        dialog.findViewById(R.id.btn_pay_upi).setOnClickListener(new UpiPayClickListener(upiId, this, price, reference));
        dialog.findViewById(R.id.btn_whatsapp).setOnClickListener(new ShareClickListener(0, this, planName, amount, body, reference));
        dialog.findViewById(R.id.btn_copy_details).setOnClickListener(new ShareClickListener(1, this, planName, amount, body, reference));
        dialog.findViewById(R.id.btn_close).setOnClickListener(new MainClickListener(6, dialog));
        dialog.show();
        // The width is set after show(): 92% of the screen width with wrap-content height, so a
        // 1080 px display gives 993 px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setLayout((int) (screenWidth * 0.92f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shows an alert with a title, a message and a positive button that has no listener. When the
     * third argument is non-null, an extra button with that label is added and handled by
     * DialogClickListener kind 4.
     */
    public final void showConfirmDialog(String title, String message, String neutralLabel) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        if (neutralLabel != null) {
            DialogClickListener dialogClickListener = new DialogClickListener(this, 4);
            alertDialogBuilder.setNeutralButton(neutralLabel, dialogClickListener);
        }
        alertDialogBuilder.create().show();
    }

    /**
     * Fills the licence text, its colour and the trial line. The licence is checked twice: once
     * for the text, and again for the colour and the trial line.
     */
    public final void updateLicenceStatus() {
        TextView statusView = this.tvLicenceStatus;
        if (statusView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvLicenceStatus");
            throw null;
        }
        LicenceVerifier licenceVerifier = LicenceVerifier.INSTANCE;
        NumberRepository licenceState = licenceVerifier.checkLicence(this);
        String text;
        if (licenceState instanceof ProLicence) {
            Licence licence = ((ProLicence) licenceState).licence;
            Long expiresAt = licence.expiresAt;
            // A Pro licence of type "life", or one with no expiry, shows the lifetime text; any
            // other Pro licence shows its formatted expiry date.
            text = (Intrinsics.areEqual(licence.type, "life") || expiresAt == null) ? getString(R.string.licence_lifetime) : getString(R.string.licence_valid_until, LicenceVerifier.formatDate(expiresAt));
            Intrinsics.checkNotNull(text);
        } else if (licenceState instanceof ExpiredLicence) {
            text = getString(R.string.licence_expired_fmt, LicenceVerifier.formatDate(((ExpiredLicence) licenceState).licence.expiresAt));
            Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        } else if (licenceState instanceof WrongDeviceLicence) {
            text = getString(R.string.licence_wrong_device, LicenceVerifier.formatLicenceKey(((WrongDeviceLicence) licenceState).deviceCode));
            Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        } else if (licenceState instanceof RevokedLicence) {
            text = getString(R.string.licence_revoked);
            Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        } else if (licenceState.equals(UnlicensedState.INVALID)) {
            text = getString(R.string.licence_invalid);
            Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        } else {
            // Any state other than these six throws NoWhenBranchMatchedException, so a new licence state
            // needs its own branch here.
            if (!licenceState.equals(UnlicensedState.NOT_LICENSED)) {
                throw new NoWhenBranchMatchedException();
            }
            text = getString(R.string.licence_none);
            Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        }
        statusView.setText(text);
        NumberRepository licenceState2 = licenceVerifier.checkLicence(this);
        TextView colouredView = this.tvLicenceStatus;
        if (colouredView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvLicenceStatus");
            throw null;
        }
        // Pro and expired licences each get their own colour, and every other state shares a
        // third.
        colouredView.setTextColor(getColor(licenceState2 instanceof ProLicence ? R.color.licence_pro : licenceState2 instanceof ExpiredLicence ? R.color.licence_expired : R.color.licence_other));
        TextView trialLineView = this.tvTrialLine;
        if (trialLineView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTrialLine");
            throw null;
        }
        if (licenceState2 instanceof ProLicence) {
            // A Pro licence blanks the trial line.
            text = "";
        } else {
            LicenceStore licenceStore = this.trial;
            if (licenceStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("trial");
                throw null;
            }
            SharedPreferences prefs = licenceStore.preferences;
            boolean trialUsed = prefs.getBoolean("trial_used", false);
            // The trial lasts 24 hours from its recorded start
            long remainingMs = 86400000L;
            // A trial that has not been used reports the full 24 hours. A used trial with no
            // positive start time counts as ended.
            if (trialUsed) {
                long startMs = prefs.getLong("trial_start_ms", 0L);
                if (startMs > 0L) {
                    // The time left is 24 hours minus the time elapsed, clamped at 0, so a trial
                    // started 23 hours ago has 3,600,000 ms left.
                    remainingMs = 86400000L - (System.currentTimeMillis() - startMs);
                    if (remainingMs < 0L) {
                        remainingMs = 0L;
                    }
                } else {
                    remainingMs = 0L;
                }
            }
            if (remainingMs > 0L) {
                long minutes = remainingMs / 60000L;
                // A remainder under one minute is rounded up to 1, so 30,000 ms shows as 1m and an
                // active trial never reads 0m.
                if (minutes < 1L) {
                    minutes = 1L;
                }
                long hours = minutes / 60L;
                long restMinutes = minutes % 60L;
                // With hours the label reads like "1h 30m" for 90 minutes; under an hour it shows
                // minutes only, such as "45m".
                text = getString(R.string.trial_left_fmt, hours > 0L ? hours + "h " + restMinutes + "m" : minutes + "m");
            } else {
                // No time left, or a used trial without a valid start, shows the ended-trial text.
                text = getString(R.string.trial_ended);
            }
            Intrinsics.checkNotNull(text);
        }
        trialLineView.setText(text);
    }

    @Override // androidx.appcompat.app.AppCompatActivity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        // initTrial runs before the LicenceStore is created and before updateLicenceStatus reads
        // the trial preferences.
        LicenceVerifier.INSTANCE.initTrial(this);
        this.trial = new LicenceStore(this);
        this.tvLicenceStatus = findViewById(R.id.tv_licence_status);
        this.tvTrialLine = findViewById(R.id.tv_trial_line);
        this.tvDeviceCode = findViewById(R.id.tv_device_code);
        this.codeInput = findViewById(R.id.code_input);
        findViewById(R.id.btn_back).setOnClickListener(new UpgradeClickListener(this, 0));
        findViewById(R.id.btn_month).setOnClickListener(new UpgradeClickListener(this, 1));
        findViewById(R.id.btn_quarter).setOnClickListener(new UpgradeClickListener(this, 2));
        findViewById(R.id.btn_lifetime).setOnClickListener(new UpgradeClickListener(this, 3));
        findViewById(R.id.btn_activate).setOnClickListener(new UpgradeClickListener(this, 4));
        findViewById(R.id.btn_copy_device).setOnClickListener(new UpgradeClickListener(this, 5));
        findViewById(R.id.tv_renew).setOnClickListener(new UpgradeClickListener(this, 6));
        findViewById(R.id.tv_revoked).setOnClickListener(new UpgradeClickListener(this, 7));
        findViewById(R.id.tv_support).setOnClickListener(new UpgradeClickListener(this, 8));
        TextView deviceCodeView = this.tvDeviceCode;
        if (deviceCodeView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDeviceCode");
            throw null;
        }
        deviceCodeView.setText(DeviceId.INSTANCE.getFormattedDeviceId(this));
        // The first status render comes only after every view field and trial are set,
        // because updateLicenceStatus throws on any that is unset.
        updateLicenceStatus();
    }

    @Override // androidx.appcompat.app.AppCompatActivity
    public final void onResume() {
        super.onResume();
        // Re-checks the licence and redraws the status whenever the screen comes back to the
        // foreground, so changes made while away appear.
        LicenceVerifier.INSTANCE.checkLicence(this);
        updateLicenceStatus();
    }
}
