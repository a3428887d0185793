/*
 * Opens the upgrade screen and checks that the licence status is filled and that the device code
 * reads as two groups of four upper-case hex digits. It then checks that the month plan opens an
 * activation dialog with a title. Last, it checks that a typed key which fails verification is
 * refused with the activation_invalid toast.
 */
package com.ralvetix.powerdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The upgrade screen: status, device code, plan dialog and a refused key. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeScreenTest {
    @Test
    public void planOpensActivationDialogAndTypedKeyIsRefused() {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        assertFalse(((TextView) activity.findViewById(R.id.tv_licence_status)).getText().toString().isEmpty());
        assertTrue(((TextView) activity.findViewById(R.id.tv_device_code)).getText().toString().matches("[0-9A-F]{4}-[0-9A-F]{4}"));

        activity.findViewById(R.id.btn_month).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_activation_title)).getText().toString().length() > 0);

        ((EditText) activity.findViewById(R.id.code_input)).setText("DLF1.abc.def");
        activity.findViewById(R.id.btn_activate).performClick();
        assertEquals(activity.getString(R.string.activation_invalid), ShadowToast.getTextOfLatestToast());
    }
}
