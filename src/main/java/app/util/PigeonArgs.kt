package app.util

object PigeonArgs {
    @JvmStatic
    fun wrap(channel: Any, json: String): List<Any?> = listOf(channel, json)
}
