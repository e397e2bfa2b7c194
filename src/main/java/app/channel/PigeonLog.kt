package app.channel

import android.util.Log

object PigeonLog {
    /** Logs a channel error and returns it as a Throwable. */
    @JvmStatic
    fun error(code: String, message: String?, details: Any?): Throwable {
        Log.e("PigeonLog", "$code: $message $details")
        return IllegalStateException("$code: $message")
    }
}
