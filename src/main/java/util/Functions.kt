package util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.FontRequest
import app.speech.EmojiConfig
import app.speech.FontMetadataLoader
import app.speech.SpeechApi
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Shared network helpers of the word and speech requests. */
object Functions {

    /** The client headers every request of the app sends: device id, device name and invite code. */
    @JvmStatic
    fun applyClientHeaders(context: Context, connection: HttpURLConnection, deviceName: String) {
        connection.setRequestProperty("X-Device-Id", SpeechApi.deviceId(context))
        connection.setRequestProperty("X-Device-Name", deviceName)
        // With no stored invite code, the header is still sent, with an empty value.
        connection.setRequestProperty("X-Invite-Code", context.getSharedPreferences("eb_prefs", Context.MODE_PRIVATE).getString("eb_code", "") ?: "")
    }

    /** Status code and body; the body of a non-2xx reply comes from the error stream. */
    @JvmStatic
    fun readResponse(connection: HttpURLConnection): Pair<Int, String> {
        val code = connection.responseCode
        // errorStream can be null, for example on a reply with no body. The body then reads as "".
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream
        // use closes the stream even when reading throws.
        val body = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
        return Pair(code, body)
    }

    /** POSTs a JSON body and returns the reply's JSON, or null on any failure or non-2xx status. */
    @JvmStatic
    fun postJson(context: Context, url: String, body: JSONObject, deviceName: String): JSONObject? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            // Connecting may take up to 15 s and the reply up to 60 s before a timeout exception,
            // which becomes null below.
            connection.connectTimeout = 15000
            connection.readTimeout = 60000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            applyClientHeaders(context, connection, deviceName)
            // The body is written as UTF-8, matching the JSON content type, and the stream is
            // closed before the status is read.
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val (code, text) = readResponse(connection)
            connection.disconnect()
            // A 2xx reply whose body is not JSON makes JSONObject throw. The catch below turns
            // that into null too.
            if (code in 200..299) JSONObject(text) else null
        } catch (e: Exception) {
            // connection stays null if URL or openConnection failed, so the disconnect is skipped.
            connection?.disconnect()
            null
        }
    }

    /** The translation of text (Russian to English or English to Russian), or "" on any failure. */
    @JvmStatic
    fun translate(context: Context, text: String): String =
        postJson(context, "https://speech.example/api/translate", JSONObject().put("text", text), "Android (translate)")
            ?.optString("text", "") ?: ""

    /** Adds a word to the dictionary; the reply's word card, or null when the add failed. */
    @JvmStatic
    fun addWord(context: Context, word: String, deviceName: String): JSONObject? =
        postJson(context, "https://wordnest.example/app/word/add", JSONObject().put("word", word), deviceName)

    /**
     * The emoji font config for the font provider a system app installs, or null when there is none.
     */
    @JvmStatic
    fun createEmojiConfig(context: Context): EmojiConfig? {
        val pm = context.packageManager
        // Only a provider from a system app is taken. The first match wins, and other providers
        // are ignored.
        val provider = pm.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .mapNotNull { it.providerInfo }
            .firstOrNull { it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 } ?: return null
        @Suppress("DEPRECATION")
        val certs = pm.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures!!.map { it.toByteArray() }
        // listOf(certs) passes one certificate set: all signatures of the provider's package.
        val request = FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font", listOf(certs))
        return EmojiConfig(FontMetadataLoader(context, request))
    }
}
