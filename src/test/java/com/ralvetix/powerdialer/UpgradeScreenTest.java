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
        assertFalse(((TextView) activity.findViewById(2131230921)).getText().toString().isEmpty());
        assertTrue(((TextView) activity.findViewById(2131230920)).getText().toString().matches("[0-9A-F]{4}-[0-9A-F]{4}"));

        activity.findViewById(2131230793).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(((TextView) dialog.findViewById(2131230925)).getText().toString().length() > 0);

        ((EditText) activity.findViewById(2131230825)).setText("DLF1.abc.def");
        activity.findViewById(2131230786).performClick();
        assertEquals(activity.getString(R.string.activation_invalid), ShadowToast.getTextOfLatestToast());
    }
}
