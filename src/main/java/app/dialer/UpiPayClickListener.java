/*
 * Click handler that builds a UPI payment link from the stored payee, amount and reference and
 * asks the system to open it. If no app can handle the link, it shows a long toast instead.
 */
package app.dialer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.ralvetix.powerdialer.R;
import com.ralvetix.powerdialer.UpgradeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UpiPayClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;
    public final String upiId;
    public final String amount;
    public final String reference;

    /**
     * The parameter order differs from the field order: the payee comes first, then the activity.
     */
    public UpiPayClickListener(String upiId, UpgradeActivity activity, String amount, String reference) {
        this.upiId = upiId;
        this.activity = activity;
        this.amount = amount;
        this.reference = reference;
    }

    @Override
    public final void onClick(View view) {
        String upiId = this.upiId;
        // The names in these checks are the captured-variable names used in their error messages.
        Intrinsics.checkNotNullParameter(upiId, "$upiId");
        UpgradeActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        String amount = this.amount;
        Intrinsics.checkNotNullParameter(amount, "$amount");
        String reference = this.reference;
        Intrinsics.checkNotNullParameter(reference, "$reference");
        // Build a UPI payment link with payee, amount and note filled in.
        Uri uri = Uri.parse("upi://pay").buildUpon().appendQueryParameter("pa", upiId).appendQueryParameter("pn", activity.getString(R.string.upi_payee_name)).appendQueryParameter("am", amount).appendQueryParameter("cu", "INR").appendQueryParameter("tn", reference).build();
        // A VIEW intent on the link lets any installed app that handles upi links take the
        // payment; the currency is always INR.
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the link.
            Toast.makeText(activity, R.string.upi_no_app, Toast.LENGTH_LONG).show();
        }
    }
}
