/*
 * Hashes the public IP, fetched from a public IP echo service, with a fixed prefix into hex
 * SHA-256; any failure yields null.
 */
package app.dialer

import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Outbound-IP based trial fingerprint: fetch the public IP and SHA-256 it so no
 * raw IP is kept. Returns null if the IP can't be fetched, is empty, or
 * anything else fails.
 */
fun fetchTrialFingerprint(address: String): String? {
    return try {
        val connection = URL(address).openConnection() as HttpURLConnection
        // Three-second connect and read timeouts bound the wait; a timeout throws and is caught as
        // null.
        connection.connectTimeout = 3000
        connection.readTimeout = 3000
        val ip = connection.inputStream.bufferedReader().use { it.readText() }.trim()
        connection.disconnect()
        if (ip.isEmpty()) {
            null
        } else {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(("dialflow-trial|" + ip).toByteArray())
            // Each byte becomes two lowercase hex digits, giving a 64-character string.
            digest.joinToString("") { "%02x".format(it) }
        }
    } catch (e: Exception) {
        null
    }
}
