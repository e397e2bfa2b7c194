package app.tasks

import app.channel.PigeonLog

/**
 * kind 0 and 2: a sender's result callback, the result is not used. Other kinds: a channel's reply
 * handler that turns the decoded reply into a Result for callback (5 postMessage,
 * 25 onReceivedClientCertRequest, 26 requestLoading).
 */
class ReplyHandler(val kind: Int, val callback: ((Any?) -> Unit)? = null) : (Any?) -> Unit {
    override fun invoke(reply: Any?) {
        if (kind < 5) return
        val list = reply as? List<*>
        val channel = "dev.flutter.pigeon.webview_flutter_android." + when (kind) {
            5 -> "JavaScriptChannel.postMessage"
            25 -> "WebViewClient.onReceivedClientCertRequest"
            else -> "WebViewClient.requestLoading"
        }
        callback!!(
            when {
                list == null -> Result.failure<Unit>(PigeonLog.error("channel-error", "Unable to establish connection on channel: \"$channel\".", ""))
                list.size > 1 -> Result.failure(PigeonLog.error(list[0] as String, list[1] as String?, list.getOrNull(2)))
                else -> Result.success(Unit)
            }
        )
    }
}
