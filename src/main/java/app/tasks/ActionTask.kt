/*
 * Dispatches on an integer kind to one of five deferred jobs. Each job reads its two untyped
 * arguments by casting them to the types that kind expects, so a caller passing the wrong types
 * gets a ClassCastException at run time. Kind 0 forwards a JavaScript channel message over a
 * Pigeon message channel. Kind 1 posts a word to a remote endpoint and reports the outcome through
 * a main-thread toast. Kinds 2 and 3 update views from a JSON result that is null on failure, and
 * any other kind hands a possibly null Typeface to a font callback.
 */
package app.tasks

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.bubble.ToastOnAddResult
import app.bubble.WordInputClickListener
import app.channel.PigeonLog
import app.channel.PigeonMessageChannel
import app.fonts.FontCallback
import app.speech.SpeechApi
import app.util.PigeonArgs
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import ru.parleo.app.WordInputActivity

// Runs one of several deferred actions, selected by kind.
class ActionTask(val kind: Int, val firstArg: Any?, val secondArg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val channel = firstArg as JsChannel
                val json = secondArg as String

                val host = channel.api
                val reply = ReplyHandler(0)
                val registry = host.registrar
                val instanceManager = registry.instanceManager
                // The message is sent only if the channel object is registered in the instance
                // manager; otherwise an error is logged, nothing is sent and no reply handler
                // runs.
                if (!instanceManager.containsInstance(channel)) {
                    PigeonLog.error(
                        "missing-instance-error",
                        "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    // The channel name is fixed, the messenger and codec come from the registrar,
                    // and the arguments are wrapped as the channel followed by the JSON string.
                    PigeonMessageChannel(
                        registry.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                        registry.codec()
                    ).send(PigeonArgs.wrap(channel, json), ReplyHandler(5, reply))
                }
            }

            1 -> {
                val appContext = firstArg as Context
                val chosen = secondArg as String

                // ok stays false unless a 2xx status is read, so an exception or a status such as
                // 404 both count as a failed add.
                var ok = false
                var conn: HttpURLConnection? = null
                try {
                    conn = URL("https://wordnest.example/app/word/add").openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    // Connecting may take up to 15 s and reading up to 60 s, so a slow server can
                    // hold this thread for over a minute.
                    conn.connectTimeout = 15000
                    conn.readTimeout = 60000
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.setRequestProperty("X-Device-Id", SpeechApi.deviceId(appContext))
                    conn.setRequestProperty("X-Device-Name", "Android (capture)")
                    val prefs = appContext.getSharedPreferences("eb_prefs", Context.MODE_PRIVATE)
                    // A missing invite code is sent as an empty header value instead of the header
                    // being left out.
                    conn.setRequestProperty("X-Invite-Code", prefs.getString("eb_code", "") ?: "")
                    // The body is a JSON object with a single word field, encoded as UTF-8 so
                    // non-ASCII words are sent intact.
                    val body = JSONObject().put("word", chosen).toString().toByteArray(Charsets.UTF_8)
                    conn.outputStream.use { it.write(body) }
                    // Reading responseCode completes the request and blocks until the status line
                    // arrives.
                    val code = conn.responseCode
                    ok = code in 200..299
                    conn.disconnect()
                } catch (e: Exception) {
                    // Any failure is reported as an unsuccessful add.
                    conn?.disconnect()
                }
                // This runs after both success and failure. Android forbids network calls on the
                // main thread, so the result is posted to the main looper for the toast instead of
                // being shown here.
                Handler(Looper.getMainLooper()).post(ToastOnAddResult(appContext, ok))
            }

            2 -> {
                val r = firstArg as JSONObject?
                val v = secondArg as View
                // A null result re-enables the view and restores the add label. A non-null result
                // only switches the label to the already-added text and leaves the enabled state
                // untouched.
                if (r == null) {
                    v.isEnabled = true
                    val btn = v as? Button
                    btn?.text = "В словарь"
                } else {
                    val btn = v as? Button
                    btn?.text = "В словаре"
                }
            }

            3 -> {
                val a = firstArg as WordInputActivity
                val r = secondArg as JSONObject?

                a.addButton.isEnabled = true
                // The add button is re-enabled and relabelled on both outcomes, before the null
                // check.
                a.addButton.text = "В словарь"
                // On failure only a network-error toast appears; the form stays visible and the
                // result box is not touched.
                if (r == null) {
                    Toast.makeText(a, "Не вышло — проверь сеть", Toast.LENGTH_SHORT).show()
                } else {
                    val card: Int = a.cardColor
                    val hint: Int = a.hintColor
                    val text: Int = a.textColor
                    val word = r.optString("word", "")
                    // The returned word replaces the query only when non-empty, so a missing field
                    // keeps the existing query.
                    if (word.isNotEmpty()) a.query = word
                    val translation = r.optString("translation", "")
                    val example = r.optString("example_en", "")
                    val situation = r.optString("situation_ru", "")
                    // Clearing first stops repeated results from stacking up in the box.
                    a.resultBox.removeAllViews()

                    val wordView = TextView(a).apply {
                        this.text = a.query
                        textSize = 22f
                        setTextColor(text)
                        typeface = Typeface.DEFAULT_BOLD
                    }
                    val transView = TextView(a).apply {
                        // An empty translation shows a fixed fallback line instead of a blank
                        // view.
                        this.text = if (translation.isNotEmpty()) translation else "перевод откроется в Wordnest"
                        textSize = 16f
                        setTextColor(text)
                        typeface = Typeface.DEFAULT_BOLD
                        setPadding(0, a.dpToPx(2f), 0, 0)
                    }
                    a.resultBox.addView(wordView)
                    a.resultBox.addView(transView)

                    // The example and situation views are optional and are added only when their
                    // fields are non-empty. They get top margins of 10 dp and 8 dp.
                    if (example.isNotEmpty()) {
                        val exampleView = TextView(a).apply {
                            this.text = "“$example”"
                            textSize = 14f
                            setTextColor(hint)
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
                            background = a.createRoundedBackground(-0x208, 12f)
                            setPadding(a.dpToPx(12f), a.dpToPx(10f), a.dpToPx(12f), a.dpToPx(10f))
                        }
                        a.resultBox.addView(exampleView, WordInputActivity.paramsWithTopMargin(a.dpToPx(10f)))
                    }

                    if (situation.isNotEmpty()) {
                        val sitView = TextView(a).apply {
                            this.text = situation
                            textSize = 13f
                            setTextColor(hint)
                        }
                        a.resultBox.addView(sitView, WordInputActivity.paramsWithTopMargin(a.dpToPx(8f)))
                    }

                    val row = LinearLayout(a).apply { orientation = LinearLayout.HORIZONTAL }
                    // The two buttons pass the card and text colors in opposite order.
                    val againBtn = a.createButton(card, "Ещё", text).apply {
                        background = a.createOutlinedBackground()
                    }
                    val openBtn = a.createButton(text, "Открыть Wordnest", card)
                    // Both buttons have zero width and weight 1, so they split the row equally,
                    // with a 9 dp gap after the first.
                    row.addView(againBtn, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                        rightMargin = a.dpToPx(9f)
                    })
                    row.addView(openBtn, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    a.resultBox.addView(row, WordInputActivity.paramsWithTopMargin(a.dpToPx(14f)))

                    // The two click listeners differ only in the integer passed with the activity.
                    againBtn.setOnClickListener(WordInputClickListener(a, 2))
                    openBtn.setOnClickListener(WordInputClickListener(a, 3))

                    // The form is hidden and the result box shown only on success.
                    a.formBox.visibility = View.GONE
                    a.resultBox.visibility = View.VISIBLE
                }
            }

            else -> {
                (firstArg as FontCallback).onTypefaceLoaded(secondArg as Typeface?)
            }
        }
    }
}
