package app.messenger

import java.nio.ByteBuffer

/** The engine's message transport, handed in by the host that loads the plug-in. */
fun interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, reply: ((ByteBuffer?) -> Unit)?)
}
