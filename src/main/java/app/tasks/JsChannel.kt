package app.tasks

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/** The page's JavaScript channel; each message goes to the other side from the main thread. */
class JsChannel(val api: ProxyApi) {
    @JavascriptInterface
    fun postMessage(message: String) {
        Handler(Looper.getMainLooper()).post(ActionTask(0, this, message))
    }
}
