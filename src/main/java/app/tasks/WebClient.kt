package app.tasks

import android.os.Handler
import android.os.Looper
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.speech.AudioPlaybackRunnable

/** Passes the web view's certificate requests and navigations to the other side. */
class WebClient(val api: ProxyApi) : WebViewClient() {
    private val main = Handler(Looper.getMainLooper())

    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
        main.post(AudioPlaybackRunnable(this, view, request, 1))
    }

    /** The other side decides on the navigation and loads the URL itself. */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        main.post(AudioPlaybackRunnable(this, view, request, 2))
        return true
    }
}
