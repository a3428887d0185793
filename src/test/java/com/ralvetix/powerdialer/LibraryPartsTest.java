/*
 * Exercises small library parts directly. It covers licence key formatting and the no-licence
 * state, and the trial fingerprint fetched from a local ReportServer's /ip echo. It also covers
 * field headers in ParcelReader, an ActivityResult parcel round trip, and adding, looking up and
 * removing context elements by key.
 */
package com.ralvetix.powerdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import app.billing.LicenceVerifier;
import app.billing.UnlicensedState;
import app.dialer.TrialKeyCoroutineKt;
import app.parcel.ParcelReader;
import org.robolectric.RuntimeEnvironment;
import context.ContextElement;
import context.CoroutineContext;
import context.Key;
import result.ActivityResult;

import org.junit.Test;
import server.ReportServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Licence helpers and the library parts. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    @Test
    public void licenceHelpers() {
        // The two cases show that a ten-character key comes back upper-cased and cut to nine
        // characters, while the five-character "ab-12" comes back unchanged.
        assertEquals("AB12-CD34", LicenceVerifier.formatLicenceKey("ab12-cd34x"));
        assertEquals("ab-12", LicenceVerifier.formatLicenceKey("ab-12"));
        // A fresh Robolectric application holds no licence, so the check must return the shared
        // NOT_LICENSED instance, compared by identity.
        assertSame(UnlicensedState.NOT_LICENSED, LicenceVerifier.checkLicence(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void trialAddressLookupHashesTheEchoedAddressAndFailsToNull() throws Exception {
        // Port 0 lets the system pick a free port, read back through port().
        ReportServer server = new ReportServer(0);
        try {
            String url = "http://127.0.0.1:" + server.port() + "/ip";
            String first = TrialKeyCoroutineKt.fetchTrialFingerprint(url);
            // The result must be 64 lower-case hex characters, a 256-bit hash written out in hex.
            assertTrue(first.matches("[0-9a-f]{64}"));
            // A second call against the same echo must give the same value, so the fingerprint is
            // stable for one address.
            assertEquals(first, TrialKeyCoroutineKt.fetchTrialFingerprint(url));
        } finally {
            server.stop();
        }
        // Runs after the server is stopped, against port 1 where nothing listens, so a failed
        // lookup must come back as null rather than throw.
        assertNull(TrialKeyCoroutineKt.fetchTrialFingerprint("http://127.0.0.1:1/ip"));
    }

    @Test
    public void parcelReaderFindsVersionedField() {
        Parcel parcel = Parcel.obtain();
        ParcelReader writer = new ParcelReader(parcel);
        // Headers for fields 1, 2 and 3 surround a string and an int, so finding field 2 means
        // stepping over field 1's header and its string.
        writer.writeHeader(1);
        parcel.writeString("a");
        writer.writeHeader(2);
        parcel.writeInt(7);
        writer.writeHeader(3);
        // Rewinds so that a fresh reader starts at the first header.
        parcel.setDataPosition(0);
        new ParcelReader(parcel).skipToField(2);
        // After skipToField(2) the position must sit just past field 2's header, so the next int
        // read is 7.
        assertEquals(7, parcel.readInt());
    }

    @Test
    public void activityResultRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new ActivityResult(Activity.RESULT_OK, new Intent("x")).writeToParcel(parcel, 0);
        // Without the rewind the creator would start reading at the end of the written data.
        parcel.setDataPosition(0);
        ActivityResult back = ActivityResult.CREATOR.createFromParcel(parcel);
        assertEquals(Activity.RESULT_OK, back.resultCode);
        assertEquals("x", back.data.getAction());
    }

    @Test
    public void contextPlusGetMinusKey() {
        Key ka = new Key() { };
        Key kb = new Key() { };
        ContextElement a = new ContextElement(ka) { };
        ContextElement b = new ContextElement(kb) { };
        CoroutineContext both = a.plus(b);
        // The combined context finds b by its key; removing kb must leave a itself (same
        // instance), and removing ka must leave nothing under ka.
        assertSame(b, both.get(kb));
        assertSame(a, both.minusKey(kb));
        assertNull(both.minusKey(ka).get(ka));
    }
}
