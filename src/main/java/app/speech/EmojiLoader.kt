@file:Suppress("DEPRECATION")

package app.speech

import android.content.Context
import android.graphics.Typeface
import android.provider.FontRequest
import android.provider.FontsContract
import android.support.v4.media.session.a_2
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Loads the emoji font in the background on a single-thread executor of its own. */
class EmojiLoader(val context: Context) {
    fun load(callback: a_2) {
        val executor = ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
        executor.execute(AudioPlaybackRunnable(this, callback, executor, 0))
    }
}

class EmojiConfig(val metadataLoader: FontMetadataLoader)

/** Fetches the emoji font from the font provider and builds its Typeface. */
class FontMetadataLoader(val context: Context, val request: FontRequest) {
    val lock = Any()
    var executor: Executor? = null

    fun load(callback: LoaderCallback) = synchronized(lock) { executor!! }.execute {
        runCatching {
            val result = FontsContract.fetchFonts(context, null, request)
            if (result.statusCode != FontsContract.FontFamilyResult.STATUS_OK) throw RuntimeException("fetchFonts failed (${result.statusCode})")
            val fonts = result.fonts
            if (fonts.isEmpty() || fonts[0].resultCode != FontsContract.Columns.RESULT_CODE_OK) throw RuntimeException("fetchFonts result is not OK.")
            FontsContract.buildTypeface(context, null, fonts) ?: throw RuntimeException("Unable to open file.")
        }.fold(callback::onLoaded, callback::onFailed)
    }
}

/** Tells the listener the outcome and shuts the load's executor down. */
class LoaderCallback(val listener: a_2, val executor: ThreadPoolExecutor) {
    fun onLoaded(typeface: Typeface) = try { listener.onLoaded(typeface) } finally { executor.shutdown() }

    fun onFailed(t: Throwable) = try { listener.p(t) } finally { executor.shutdown() }
}
