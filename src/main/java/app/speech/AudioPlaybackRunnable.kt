/*
 * A Runnable that picks one of several unrelated jobs by kind and casts source, extra1 and extra2
 * to the types that job needs, so a mismatched kind and argument set fails with a
 * ClassCastException. Kind 0 starts emoji metadata loading on a supplied executor, and kinds 1 and
 * 2 forward WebView client callbacks over a message channel. Kind 3 uploads a recording for speech
 * recognition, translates the text and posts a PostedAction to the service handler. Kind 4
 * translates text and posts a new instance with kind 5, which shows the result in the listen
 * bubble. Kind 6 plays returned audio, and any other kind renders a translation in
 * WordInputActivity.
 */
package app.speech

import app.tasks.PostedAction
import app.tasks.ReplyHandler
import app.tasks.WebClient

import app.channel.PigeonLog
import app.channel.PigeonMessageChannel

import listeners.ActionClickListener
import app.bubble.ListenButtonHandler
import app.bubble.PlaybackCompletionListener
import app.bubble.WordInputClickListener

import util.Functions

import android.content.Context
import android.graphics.Typeface
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ThreadPoolExecutor

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import ru.parleo.app.ListenBubbleService
import ru.parleo.app.WordInputActivity

/**
 * What source, extra1 and extra2 hold depends on kind.
 */
class AudioPlaybackRunnable(val source: Any?, val extra1: Any?, val extra2: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Emoji setup: the executor is stored on the metadata loader under its lock before
                // load is called, so the load can use it.
                val emojiLoader = source as EmojiLoader
                val listener = extra1 as android.support.v4.media.session.a_2
                val executor = extra2 as ThreadPoolExecutor
                try {
                    // A null config becomes an exception here so the catch below handles it like
                    // any other failure.
                    val config = Functions.createEmojiConfig(emojiLoader.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = config.metadataLoader
                    synchronized(loader.lock) { loader.executor = executor }
                    config.metadataLoader.load(LoaderCallback(listener, executor))
                } catch (t: Throwable) {
                    // On any throwable the error goes to listener.p and the executor is shut down,
                    // so its threads do not linger after a failed load.
                    listener.p(t)
                    executor.shutdown()
                }
            }
            1 -> {
                val client = source as WebClient
                val view = extra1 as WebView
                val request = extra2 as ClientCertRequest
                // Forwards onReceivedClientCertRequest across the channel as the list client,
                // view, request; the reply goes through ReplyHandler(25) wrapping a fresh
                // ReplyHandler(2).
                val api = client.api
                val reply = ReplyHandler(2)
                val instanceManager = api.registrar.instanceManager
                // If the client was never registered with the instance manager, nothing is sent
                // and only an error is logged.
                if (!instanceManager.containsInstance(client)) {
                    PigeonLog.error(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = api.registrar.messenger
                    val codec = api.registrar.codec()
                    val channel = PigeonMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec)
                    channel.send(listOf(client, view, request), ReplyHandler(25, reply))
                }
            }
            2 -> {
                val client = source as WebClient
                val view = extra1 as WebView
                val request = extra2 as WebResourceRequest
                // Same pattern as kind 1 for requestLoading, with ReplyHandler(26) wrapping the
                // reply.
                val api = client.api
                val reply = ReplyHandler(2)
                val instanceManager = api.registrar.instanceManager
                if (!instanceManager.containsInstance(client)) {
                    PigeonLog.error(
                        "missing-instance-error",
                        "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = api.registrar.messenger
                    val codec = api.registrar.codec()
                    val channel = PigeonMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec)
                    channel.send(listOf(client, view, request), ReplyHandler(26, reply))
                }
            }
            3 -> {
                // Speech recognition: the holders result and alt start empty and stay empty on
                // every failure path, so the posted action always receives strings.
                val file = source as File?
                val context = extra1 as Context?
                val svc = extra2 as ListenBubbleService
                val result = Ref.ObjectRef<String>()
                var text = ""
                result.element = ""
                val alt = Ref.ObjectRef<String>()
                alt.element = ""
                // Recordings missing or 800 bytes or smaller are not uploaded, for example a
                // 600-byte file goes straight to deletion with empty results.
                if (file != null && file.exists() && file.length() > 800) {
                    context!!
                    // Uploads the recording as multipart form data and reads the recognized text
                    var connection: HttpURLConnection? = null
                    val response = try {
                        // The boundary includes the current time in milliseconds, which makes a
                        // clash with the audio bytes unlikely.
                        val boundary = "ebB" + System.currentTimeMillis()
                        connection = URL("https://speech.example/api/stt").openConnection() as HttpURLConnection
                        connection.requestMethod = "POST"
                        // The connect timeout is 15 seconds and the read timeout 90 seconds, since
                        // recognition can take a while after the upload.
                        connection.connectTimeout = 15000
                        connection.readTimeout = 90000
                        connection.doOutput = true
                        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary)
                        Functions.applyClientHeaders(context, connection, "Android (listen)")
                        val head = ("--" + boundary +
                            "\r\nContent-Disposition: form-data; name=\"audio\"; filename=\"listen.m4a\"\r\nContent-Type: audio/mp4\r\n\r\n").toByteArray()
                        val tail = ("\r\n--" + boundary + "--\r\n").toByteArray()
                        // The body is the head part, the raw file bytes and the closing boundary;
                        // use closes the stream even when the copy fails.
                        connection.outputStream.use { out ->
                            out.write(head)
                            FileInputStream(file).use { input -> input.copyTo(out) }
                            out.write(tail)
                            out.flush()
                        }
                        val reply = Functions.readResponse(connection)
                        val code = reply.first
                        val body = reply.second
                        connection.disconnect()
                        // Only a 2xx reply is parsed as JSON with keys text and alt, defaulting to
                        // empty strings; any other status gives an empty pair.
                        if (code in 200..299) {
                            val json = JSONObject(body)
                            Pair(json.optString("text", ""), json.optString("alt", ""))
                        } else {
                            Pair("", "")
                        }
                    } catch (e: Exception) {
                        connection?.disconnect()
                        Pair("", "")
                    }
                    result.element = response.first.trim()
                    alt.element = response.second.trim()
                }
                // Translation runs only when recognition produced text, so text stays empty
                // otherwise.
                if (result.element.length > 0) {
                    text = Functions.translate(context!!, result.element).trim()
                }
                // The recording is deleted whether or not it was uploaded, and a failed delete is
                // ignored.
                if (file != null) {
                    try {
                        file.delete()
                    } catch (e: Exception) {
                    }
                }
                // The holders and the translated text are handed to PostedAction with kind 4 on
                // the service handler.
                svc.handler.post(PostedAction(svc, result, text, alt, 4))
            }
            4 -> {
                val ctx = source as Context?
                val sourceText = extra1 as String
                val svc = extra2 as ListenBubbleService
                // Translates the source text, then posts kind 5 to the service handler with the
                // service, the translated text and the original.
                val translated = Functions.translate(ctx!!, sourceText).trim()
                svc.handler.post(AudioPlaybackRunnable(svc, translated, sourceText, 5))
            }
            5 -> {
                val svc = source as ListenBubbleService
                val translatedText = extra1 as String
                val sourceText = extra2 as String
                // The translating flag is cleared before either branch, so the service no longer
                // counts a translation in progress.
                svc.translating = false
                // An empty translation is treated as a network failure and shows an error panel
                // with a retry button, ListenButtonHandler(svc, 2).
                if (translatedText.length == 0) {
                    svc.showTranslation(
                        "Нет связи",
                        svc.makeTextView("Проверь интернет и попробуй ещё раз.", 15f, svc.colorText, false),
                        svc.makeButtonRow(svc.makeButton("Ещё раз", true, ListenButtonHandler(svc, 2)))
                    )
                } else {
                    svc.setPanelContent(sourceText, translatedText, "")
                }
            }
            6 -> {
                // Playback: the play view is re-enabled first, so it is usable again whether or
                // not audio arrived.
                val play = source as View
                val audio = extra1 as ByteArray?
                val svc = extra2 as ListenBubbleService
                play.isEnabled = true
                if (audio == null) {
                    (play as? Button)?.text = "Нет звука"
                } else {
                    // Any previous player is released first, because the bytes go to the same
                    // cache file, eb_say.mp3, which each call overwrites.
                    svc.releasePlayer()
                    val file = File(svc.cacheDir, "eb_say.mp3")
                    try {
                        val out = FileOutputStream(file)
                        out.use { o ->
                            o.write(audio)
                        }
                        val player = MediaPlayer()
                        // svc.player is assigned before prepare() and start(), so a failure releases it.
                        svc.player = player
                        player.setDataSource(file.absolutePath)
                        player.setOnCompletionListener(PlaybackCompletionListener(svc))
                        player.prepare()
                        player.start()
                    } catch (e: Exception) {
                        svc.releasePlayer()
                    }
                }
            }
            else -> {
                // Shows a translation in WordInputActivity: the translate button is restored
                // first, and an empty translation only shows a short toast.
                val act = source as WordInputActivity
                val translation = extra1 as String
                val orig = extra2 as String
                val button = act.translateButton
                button.isEnabled = true
                act.translateButton.text = "Перевод"
                if (translation.length == 0) {
                    Toast.makeText(act, "Не вышло — проверь сеть", Toast.LENGTH_SHORT).show()
                } else {
                    val accent = act.cardColor
                    val dim = act.textColor
                    val box = act.resultBox
                    // Clearing the result box first keeps a repeated translation from stacking
                    // under the previous one.
                    box.removeAllViews()
                    val srcLabel = TextView(act)
                    srcLabel.text = orig
                    srcLabel.textSize = 17f
                    srcLabel.setTextColor(act.hintColor)
                    val translated = TextView(act)
                    translated.text = translation
                    translated.textSize = 21f
                    translated.setTextColor(dim)
                    translated.typeface = Typeface.DEFAULT_BOLD
                    translated.background = act.createRoundedBackground(-520, 14f)
                    translated.setPadding(act.dpToPx(14f), act.dpToPx(12f), act.dpToPx(14f), act.dpToPx(12f))
                    val r1 = act.resultBox
                    r1.addView(srcLabel, WordInputActivity.paramsWithTopMargin(act.dpToPx(14f)))
                    val r2 = act.resultBox
                    r2.addView(translated, WordInputActivity.paramsWithTopMargin(act.dpToPx(8f)))
                    val actions = LinearLayout(act)
                    actions.orientation = LinearLayout.HORIZONTAL
                    val more = act.createButton(accent, "Ещё", dim)
                    more.background = act.createOutlinedBackground()
                    val morePlan = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    morePlan.rightMargin = act.dpToPx(9f)
                    actions.addView(more, morePlan)
                    // The original is split on runs of whitespace; two words or fewer, such as
                    // "good morning", get the add-to-dictionary button, while three or more get
                    // the open-app button.
                    val words = orig.split(Regex("\\s+"))
                    if (words.size <= 2) {
                        val cards = act.createButton(dim, "В словарь", accent)
                        cards.setOnClickListener(ActionClickListener(1, cards, act))
                        val cardsPlan = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                        actions.addView(cards, cardsPlan)
                    } else {
                        val open = act.createButton(dim, "Открыть Lexofy", accent)
                        open.setOnClickListener(WordInputClickListener(act, 0))
                        val openPlan = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                        actions.addView(open, openPlan)
                    }
                    val r3 = act.resultBox
                    r3.addView(actions, WordInputActivity.paramsWithTopMargin(act.dpToPx(14f)))
                    // The more button is added before its listener is set, which makes no
                    // difference because clicks only arrive after run returns.
                    more.setOnClickListener(WordInputClickListener(act, 1))
                    val fb = act.formBox
                    // The form is hidden and the result box shown only on success, so an empty
                    // translation leaves the form in place.
                    fb.visibility = View.GONE
                    val rb = act.resultBox
                    rb.visibility = View.VISIBLE
                }
            }
        }
    }
}
