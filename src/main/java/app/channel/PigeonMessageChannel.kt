package app.channel

import app.messenger.BinaryMessenger

/** Sends a codec-encoded argument list on one named channel and decodes the reply. */
class PigeonMessageChannel(val messenger: BinaryMessenger, val name: String, val codec: PigeonCodec) {
    fun send(args: List<Any?>, reply: ((Any?) -> Unit)?) =
        messenger.send(name, codec.encode(args), reply?.let { r -> { bytes -> r(codec.decode(bytes)) } })
}
