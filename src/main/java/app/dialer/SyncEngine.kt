/*
 * Sends the usage report (total calls and device id) to the report server named by the
 * report_server_url setting (or the report_url preference) and reads its answer; a "revoked" answer revokes the local licence.
 */
package app.dialer

import android.content.Context
import app.billing.DeviceId
import app.billing.LicenceVerifier
import com.ralvetix.powerdialer.R
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class SyncEngine(private val context: Context) {
    fun sync(): SyncResult = refresh(false)

    fun refresh(userInitiated: Boolean): SyncResult = try {
        val usage = context.getSharedPreferences("dialflow_usage", Context.MODE_PRIVATE)
        val calls = usage.getInt("calls_total", 0)
        val body = JSONObject().put("device", DeviceId.getFormattedDeviceId(context))
            .put("calls_total", calls).put("manual", userInitiated).toString()
        val connection = URL(usage.getString("report_url", null) ?: context.getString(R.string.report_server_url)).openConnection() as HttpURLConnection
        connection.connectTimeout = 3000
        connection.readTimeout = 3000
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        connection.disconnect()
        val revoked = answer.optBoolean("revoked", false)
        if (revoked) LicenceVerifier.setRevoked(context, true)
        SyncResult(true, revoked, false, answer.optString("message", ""))
    } catch (e: Exception) {
        SyncResult(false, false, false, e.message ?: "offline")
    }
}
