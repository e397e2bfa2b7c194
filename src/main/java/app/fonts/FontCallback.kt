package app.fonts

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import app.tasks.ActionTask

/** Extended by the host; receives a loaded typeface on the main thread. */
abstract class FontCallback {
    abstract fun onTypefaceLoaded(typeface: Typeface?)

    fun callbackSuccessAsync(typeface: Typeface?) {
        Handler(Looper.getMainLooper()).post(ActionTask(4, this, typeface))
    }
}
