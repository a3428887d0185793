/*
 * Derives a short per-device code from a SHA-256 over the Android secure ID, a digest of the app's
 * signing certificate and the package name. getSigningHash supplies the certificate part.
 * getDeviceId joins the three parts with "|", hashes them and caches the full hex digest in the
 * shared cachedDeviceId, then shortens and uppercases it on every call. getFormattedDeviceId
 * inserts a dash into the result. Checked exceptions from the platform and digest calls are
 * rethrown unchecked through sneakyThrow.
 */
package app.billing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.NoSuchElementException;

import app.dialer.DialerMapper;

import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Compact per-device fingerprint for single-device keys.
 *
 * Computed once on first access and cached for the process lifetime.
 */
public final class DeviceId {

    /**
     * Holds the full hex digest, not the short code. It stays null until a computation succeeds,
     * so a failed first call is retried on the next one.
     */
    public static volatile String cachedDeviceId;

    public static final DeviceId INSTANCE = new DeviceId();

    /**
     * Returns the hex SHA-256 of the first signing certificate, or an empty string when no signing
     * information is reported. In that case the middle field of the device transcript is empty.
     */
    public static String getSigningHash(Context context) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        String str = "";

        PackageManager packageManager = context.getPackageManager();
        if (28 <= Build.VERSION.SDK_INT) {
            SigningInfo signingInfo = packageManager.getPackageInfo(context.getPackageName(), 134217728).signingInfo;
            if (signingInfo != null) {
                // Prefer the certificate history unless there are several signers or it is empty
                Signature[] signatures = signingInfo.getSigningCertificateHistory();
                if (!signingInfo.hasMultipleSigners()) {
                    if (signatures.length == 0) {
                        signatures = signingInfo.getApkContentsSigners();
                    }
                } else {
                    signatures = signingInfo.getApkContentsSigners();
                }
                // Throws when the certificate history and the APK signers are both empty, and
                // getDeviceId passes the exception on to its caller.
                if (signatures.length == 0) {
                    throw new NoSuchElementException("Array is empty.");
                }
                byte[] publicKeyBytes = signatures[0].toByteArray();

                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] signatureBytes = md.digest(publicKeyBytes);

                str = ArraysKt.joinToString(signatureBytes, "", "", "", -1, "...", new DialerMapper(2));
            }
        } else {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 64);
            Signature[] signatures = packageInfo.signatures;

            if (signatures != null && signatures.length != 0) {
                if (signatures.length == 0) {
                    throw new NoSuchElementException("Array is empty.");
                }
                byte[] publicKeyBytes = signatures[0].toByteArray();

                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] signatureBytes = md.digest(publicKeyBytes);

                str = ArraysKt.joinToString(signatureBytes, "", "", "", -1, "...", new DialerMapper(2));
            }
        }
        return str;
    }

    /**
     * Returns an 8-char device ID:
     * SHA-256 of (ANDROID_ID + "|" + signingHash + "|" + packageName),
     * first 8 hex chars, uppercased.
     */
    public static String getDeviceId(Context context) {
        try {
            String deviceId = cachedDeviceId;
            if (deviceId == null) {
                // Double-checked locking: the volatile field is read again under the lock, so
                // calls racing on first access compute the digest only once.
                synchronized (INSTANCE) {
                    deviceId = cachedDeviceId;
                    if (deviceId == null) {
                        String androidIdRaw;

                        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                        if (androidId == null) {
                            androidIdRaw = "";
                        } else {
                            androidIdRaw = androidId;
                        }
                        String signingHash = getSigningHash(context);
                        String packageName = context.getPackageName();

                        // For ANDROID_ID "x", signing hash "h" and package "p", the hashed text is
                        // "x|h|p". A missing ANDROID_ID gives "|h|p", and a change to any of the
                        // three parts gives a different id.
                        String transcript = androidIdRaw + "|" + signingHash + "|" + packageName;
                        Charset charset = Charsets.UTF_8;
                        byte[] signatureBytes = transcript.getBytes(charset);

                        MessageDigest md = MessageDigest.getInstance("SHA-256");
                        byte[] hashBytes = md.digest(signatureBytes);

                        String hexString = ArraysKt.joinToString(hashBytes, "", "", "", -1, "...", new DialerMapper(2));
                        deviceId = hexString;
                        cachedDeviceId = deviceId;
                    }
                }
            }
            // The cache keeps the full digest, and shortening and uppercasing are redone on each
            // return.
            String substring = StringsKt.take(deviceId, 8);

            String deviceIdUpper = substring.toUpperCase(Locale.ROOT);
            return deviceIdUpper;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * "AB12CD34" becomes "AB12-CD34". An id shorter than four characters makes substring throw.
     */
    public static String getFormattedDeviceId(Context context) {
        String id = getDeviceId(context);
        String substring = id.substring(0, 4);
        String substring2 = id.substring(4);
        return substring + "-" + substring2;
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast never fails and the original throwable, checked or
        // not, propagates unchanged.
        throw (T) thrown;
    }
}
