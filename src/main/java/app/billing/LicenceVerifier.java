/*
 * Turns a signed licence string of the form DLF1.payload.signature into a licence state, and keeps
 * the activated key in a LicenceStore. validate splits the key and checks an ECDSA signature
 * against a licence key and a master key read from assets. It then decodes the JSON payload into a
 * Licence and checks device binding and expiry against a clock that is not allowed to move
 * backwards. activate runs validate on user input before storing it, and checkLicence runs it on
 * the stored key, where a local revoked flag turns a pro result into RevokedLicence. The store and
 * both keys are created lazily and shared through static volatile fields.
 */
package app.billing;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.common.NumberRepository;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvetix.powerdialer.R;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Vérifie une licence signée DLF1 et en donne l'état.
 */
public final class LicenceVerifier {

    /**
     * Shared formatter for expiry dates in the default locale, showing the day, the short month
     * name and a four-digit year.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

    /**
     * Created on first use by whichever public method runs first, each time from the application
     * context.
     */
    public static volatile LicenceStore cachedLicenceStore;
    /**
     * Both keys stay null when their asset cannot be loaded, so every validate call retries the
     * load.
     */
    public static volatile PublicKey licencePublicKey;
    public static volatile PublicKey masterPublicKey;

    public static final LicenceVerifier INSTANCE = new LicenceVerifier();

    /** Charge la clé publique EC depuis les assets PEM. Retourne null si échec. */
    public static PublicKey loadPublicKey(Context context, String assetName) {
        PublicKey publicKey = null;
        try {
            InputStream stream = context.getAssets().open(assetName);
            InputStreamReader inputStreamReader = new InputStreamReader(stream, Charsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            String text;
            try {
                text = TextStreamsKt.readText(bufferedReader);
            } catch (Throwable th) {
                CloseableKt.closeFinally(bufferedReader, th);
                throw th;
            }
            CloseableKt.closeFinally(bufferedReader, null);
            // Strips the PEM header and footer and then all whitespace, leaving only the base64
            // body for Base64.decode.
            String body = text.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "");
            Pattern whitespace = Pattern.compile("\\s");
            String base64Body = whitespace.matcher(body).replaceAll("");
            byte[] keyBytes = Base64.decode(base64Body, 0);
            // Any failure, from a missing asset to a key that is not EC, ends in the catch and
            // yields null.
            publicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(keyBytes));
            return publicKey;
        } catch (Exception unused) {
            return publicKey;
        }
    }

    /**
     * Activate a licence: decode + verify + persist.
     * Returns the licence, or throws IllegalArgumentException carrying the error message.
     */
    public static Object activate(Context context, String rawKey) {
        // The result is the Licence itself; a refused key throws with a localised message.
        Object result;
        Object value;

        LicenceStore licenceStore = cachedLicenceStore;
        // The store is passed to validate for the clock check, and on success it receives the key.
        if (licenceStore == null) {
            Context applicationContext = context.getApplicationContext();
            LicenceStore newStore = new LicenceStore(applicationContext);
            cachedLicenceStore = newStore;
            licenceStore = newStore;
        }
        String trimmed = StringsKt.trim((CharSequence) rawKey).toString();
        // Newlines and spaces are removed, so a key pasted across several lines or with spaces in
        // it still validates.
        String str = trimmed.replace("\n", "").replace(" ", "");
        if (str.length() != 0) {
            NumberRepository state = INSTANCE.validate(context, licenceStore, str);
            if (state instanceof ProLicence) {
                // Only a ProLicence result reaches storage; expired, wrong-device and invalid keys
                // are reported but never saved.
                licenceStore.preferences.edit().putString("licence_key", str).apply();
                licenceStore.preferences.edit().putBoolean("revoked", false).apply();
                value = ((ProLicence) state).licence;
                result = value;
            } else if (state instanceof ExpiredLicence) {
                // The expiry is shown through formatDate here, and the device code through
                // formatLicenceKey in the next branch.
                String formattedDate = formatDate(((ExpiredLicence) state).licence.expiresAt);
                throw new IllegalArgumentException(context.getString(R.string.activation_expired, formattedDate));
            } else if (state instanceof WrongDeviceLicence) {
                String formattedCode = formatLicenceKey(((WrongDeviceLicence) state).deviceCode);
                throw new IllegalArgumentException(context.getString(R.string.activation_wrong_device, formattedCode));
            } else {
                throw new IllegalArgumentException(context.getString(R.string.activation_invalid));
            }
        } else {
            // An input that is empty after cleaning fails with the same message as a bad
            // signature.
            throw new IllegalArgumentException(context.getString(R.string.activation_invalid));
        }
        return result;
    }

    /** Vérifie une licence brute. */
    public final NumberRepository validate(Context context, LicenceStore licenceStore, String rawKey) {
        List<String> strList;
        String str = rawKey;
        String delimiter = ".";

        List<String> parts;
        // Split the key on '.' into version, payload and signature
        if (delimiter.length() == 0) {
            strList = StringsKt.split(str, new String[]{delimiter}, false, 0);
        } else {
            int index = str.indexOf(delimiter, 0);
            if (index != -1) {
                ArrayList pieces = new ArrayList(10);
                int start = 0;
                do {
                    pieces.add(str.subSequence(start, index).toString());
                    start = delimiter.length() + index;
                    index = str.indexOf(delimiter, start);
                } while (index != -1);
                pieces.add(str.subSequence(start, str.length()).toString());
                parts = pieces;
            } else {
                parts = Collections.singletonList(str.toString());
            }
            strList = parts;
        }
        // Only exactly three parts whose first is "DLF1" go on. For example, "DLF1.a.b.c" has four
        // parts and a key without any dot has one, and both give INVALID.
        if (strList.size() == 3 && Objects.equals(strList.get(0), "DLF1")) {
            String signedPart = strList.get(1);
            String signaturePart = strList.get(2);
            byte[] signatureBytes;
            try {
                // A signature that is not valid base64 gives INVALID before any key is loaded.
                signatureBytes = decodeBase64(signaturePart);
            } catch (Exception e) {
                return UnlicensedState.INVALID;
            }
            // Load public keys in priority order: licence key first, master fallback
            PublicKey licenceKey = licencePublicKey;
            if (licenceKey == null) {
                // Double-checked locking on this, so concurrent first calls read the asset once. A
                // null load result is stored as well, which leaves the field null and triggers
                // loading again later.
                synchronized (this) {
                    licenceKey = licencePublicKey;
                    if (licenceKey == null) {
                        PublicKey loaded = loadPublicKey(context, "licence_pubkey.pem");
                        licencePublicKey = loaded;
                        licenceKey = loaded;
                    }
                }
            }
            PublicKey masterKey = masterPublicKey;
            if (masterKey == null) {
                synchronized (this) {
                    masterKey = masterPublicKey;
                    if (masterKey == null) {
                        PublicKey loaded = loadPublicKey(context, "master_pubkey.pem");
                        masterPublicKey = loaded;
                        masterKey = loaded;
                    }
                }
            }
            ArrayList<PublicKey> keys = new ArrayList<>();
            // The licence key is tried before the master key. A key that failed to load is
            // skipped, and if both failed the list is empty, so the key ends as INVALID.
            for (int i = 0; i < 2; i++) {
                PublicKey candidate = (i != 0 ? masterKey : licenceKey);
                if (candidate != null) {
                    keys.add(candidate);
                }
            }

            // Try signature verification with each key until one succeeds
            boolean verified = false;
            for (PublicKey key : keys) {
                try {
                    Signature signature = Signature.getInstance("SHA256withECDSA");
                    signature.initVerify(key);
                    Charset charset = Charsets.US_ASCII;
                    // The signature covers the payload text exactly as it appears in the key,
                    // still base64-encoded, not the decoded JSON, so that part must not be
                    // re-encoded before verifying.
                    byte[] payloadBytes = signedPart.getBytes(charset);
                    signature.update(payloadBytes);

                    boolean isValid = signature.verify(signatureBytes);
                    if (isValid) {
                        verified = true;
                        break;
                    }
                } catch (Exception e) {
                    // Ignore and try next key
                }
            }

            if (verified) {
                // Decode payload
                Licence licence = null;
                try {
                    // The second part is decoded only after verification succeeds, so JSON that
                    // was not signed is never parsed.
                    String payloadB64 = strList.get(1);
                    byte[] payloadBytes = decodeBase64(payloadB64);
                    Charset charset = Charsets.UTF_8;
                    String payloadJson = new String(payloadBytes, charset);

                    JSONObject json = new JSONObject(payloadJson);
                    String type = json.optString("t", "sub");
                    // JSONObject.isNull is also true for a missing "exp", so a payload without
                    // expiry decodes to null and later counts as lifetime. The other fields
                    // default to type "sub", device "", issuedAt 0 and ref "".
                    Long expiresAt = json.isNull("exp") ? null : json.getLong("exp");
                    String deviceCode = json.optString("did", "");
                    long issuedAt = json.optLong("iat", 0L);
                    String ref = json.optString("ref", "");
                    licence = new Licence(type, expiresAt, deviceCode, issuedAt, ref);
                } catch (Exception e) {
                    // A malformed payload leaves the licence unset
                }
                if (licence == null) {
                    return UnlicensedState.INVALID;
                }

                // Check device binding
                String deviceCodeExpected = licence.deviceCode;
                boolean compatible;
                // When the payload's code is blank, the licence is accepted on
                // any device.
                if (deviceCodeExpected.isBlank()) {
                    compatible = true;
                } else {
                    // Dashes and spaces are dropped and letters uppercased before an exact
                    // comparison with getDeviceId. For example, "ab12-cd34" matches a device whose
                    // id is "AB12CD34".
                    String targetClean = deviceCodeExpected.replace("-", "").replace(" ", "").toUpperCase(Locale.ROOT);
                    String currentDevice = DeviceId.INSTANCE.getDeviceId(context);
                    compatible = targetClean.equals(currentDevice);
                }
                if (!compatible) {
                    // The payload's code is returned as written, not normalised, and activate
                    // formats it for the message.
                    return new WrongDeviceLicence(licence.deviceCode);
                }

                // Persist last_seen_epoch to detect clock rollback
                long wallClockSec = System.currentTimeMillis() / 1000L;
                long lastKnown = licenceStore.preferences.getLong("last_seen_epoch", 0L);
                long effectiveNow = wallClockSec;
                // Worked case: with the wall clock at 1000 and a stored 1200, nowSec is 1200, so
                // winding the clock back cannot revive a licence whose exp is 1100.
                if (effectiveNow <= lastKnown) {
                    effectiveNow = lastKnown;
                }
                long nowSec = effectiveNow;
                // The preference is written only when time has moved forward. A repeat check
                // within the same second, or with a rolled-back clock, causes no write.
                if (nowSec != lastKnown) {
                    licenceStore.preferences.edit().putLong("last_seen_epoch", nowSec).apply();
                }

                // Type "life" or a missing expiry skips the expiry check. Otherwise the licence
                // stays valid up to and including exp, since only exp < nowSec expires it.
                boolean isLife = Objects.equals(licence.type, "life") || licence.expiresAt == null;
                if (!isLife) {
                    long exp = licence.expiresAt != null ? licence.expiresAt : 0L;
                    if (exp < nowSec) {
                        return new ExpiredLicence(licence);
                    }
                }

                return new ProLicence(licence);
            } else {
                return UnlicensedState.INVALID;
            }
        } else {
            return UnlicensedState.INVALID;
        }
    }

    /**
     * Initialise le stockage de licence puis vérifie la licence enregistrée.
     */
    public static void initTrial(AppCompatActivity application) {
        // This creates the store if needed and runs a first validation, including the
        // last_seen_epoch update; checkLicence's result is discarded here.
        Context context = application.getApplicationContext();
        if (cachedLicenceStore == null) {
            cachedLicenceStore = new LicenceStore(context);
        }
        checkLicence(context);
    }

    /**
     * Marque une licence comme révoquée localement.
     * Une nouvelle activation avec une licence valide corrige l'état.
     */
    public static void setRevoked(Context context, boolean revoked) {
        LicenceStore sp = cachedLicenceStore;
        if (sp == null) {
            Context applicationContext = context.getApplicationContext();
            LicenceStore licenceStore = new LicenceStore(applicationContext);
            cachedLicenceStore = licenceStore;
            sp = licenceStore;
        }
        // apply updates the in-memory preferences at once, so the checkLicence that follows
        // already sees the new flag; its result is discarded.
        sp.preferences.edit().putBoolean("revoked", revoked).apply();
        checkLicence(context);
    }

    /**
     * Checks the stored licence and returns the corresponding state instance.
     */
    public static NumberRepository checkLicence(Context context) {
        NumberRepository result;
        LicenceStore licenceStore = cachedLicenceStore;
        if (licenceStore == null) {
            Context applicationContext = context.getApplicationContext();
            LicenceStore newStore = new LicenceStore(applicationContext);
            cachedLicenceStore = newStore;
            licenceStore = newStore;
        }
        // No stored key gives NOT_LICENSED, while a stored key that fails validation gives
        // INVALID, so callers can tell a device that was never activated from a broken key.
        String licenceKey = licenceStore.preferences.getString("licence_key", null);
        if (licenceKey == null) {
            result = UnlicensedState.NOT_LICENSED;
        } else {
            NumberRepository state = INSTANCE.validate(context, licenceStore, licenceKey);
            boolean revoked = licenceStore.preferences.getBoolean("revoked", false);
            // Revocation overrides only a pro result. An expired, wrong-device or invalid stored
            // key keeps its own state even when revoked.
            if (revoked && (state instanceof ProLicence)) {
                result = new RevokedLicence(((ProLicence) state).licence);
            } else {
                result = state;
            }
        }
        return result;
    }

    /** Format 9 caractères : 4 premiers + '-' + 4 suivants ; entrée inchangée si moins de 8. */
    public static String formatLicenceKey(String code) {
        // Example: "ab12-cd34x" cleans to "AB12CD34X" and becomes "AB12-CD34", dropping everything
        // past the eighth character. "ab-12" cleans to "AB12" and comes back as "ab-12".
        String codeClean = code.replace("-", "").toUpperCase(Locale.ROOT);
        if (codeClean.length() < 8) {
            return code;
        }
        String first = codeClean.substring(0, 4);
        String second = codeClean.substring(4, 8);
        return first + "-" + second;
    }

    /** Formate un timestamp Unix (secondes) en date lisible. Null → "-". */
    public static String formatDate(Long epochSeconds) {
        if (epochSeconds == null) {
            return "-";
        }
        // Seconds are multiplied by 1000 because Date takes milliseconds.
        String format = DATE_FORMAT.format(new Date(epochSeconds * 1000L));
        return format;
    }

    /**
     * Decodes a string as RFC 4648 base64url with optional padding.
     */
    public static byte[] decodeBase64(String str) {
        char[] paddingChars = {'='};
        CharSequence subSequence = "";
        // Scans from the end while the characters are '=', so "YWI=" keeps "YWI". An empty input,
        // or one made only of '=', leaves subSequence empty, and the empty string is what gets
        // decoded.
        int index = str.length() - 1;
        // Strip trailing '=' padding
        if (index >= 0) {
            while (true) {
                int previous = index - 1;
                char ch = str.charAt(index);
                boolean isPadding = false;
                for (int j = 0; j < 1; j++) {
                    if (ch == paddingChars[j]) {
                        isPadding = true;
                        break;
                    }
                }
                if (!isPadding) {
                    subSequence = str.subSequence(0, index + 1);
                    break;
                }
                if (previous < 0) {
                    break;
                }
                index = previous;
            }
        }
        // Base64.decode throws IllegalArgumentException on bad input, and validate catches it for
        // both the signature and the payload.
        byte[] decoded = Base64.decode(subSequence.toString(), 11);
        return decoded;
    }
}
