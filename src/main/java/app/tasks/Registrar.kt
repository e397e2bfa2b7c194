package app.tasks

import app.channel.PigeonCodec
import app.messenger.BinaryMessenger

/** The web-view proxy API of JsChannel and WebClient. */
class ProxyApi(val registrar: Registrar)

/** Holds the messenger the host handed in, the instance registry and the codec over it. */
class Registrar(val messenger: BinaryMessenger) {
    val instanceManager = InstanceManager()

    fun codec() = PigeonCodec(instanceManager)
}
