package app.speech

import android.content.Context
import java.util.UUID

object SpeechApi {
    /** A random id made on first use and kept in "eb_prefs", so every request of this install names the same device. */
    @JvmStatic
    fun deviceId(context: Context): String {
        val prefs = context.getSharedPreferences("eb_prefs", Context.MODE_PRIVATE)
        prefs.getString("eb_device_id", null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString("eb_device_id", id).apply()
        return id
    }
}
