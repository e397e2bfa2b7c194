package app.channel

import app.tasks.InstanceManager
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.nio.ByteBuffer

/**
 * JSON messages: plain values as themselves, an object known to the InstanceManager as
 * {"id": identifier}.
 */
class PigeonCodec(val instances: InstanceManager) {
    fun encode(args: List<Any?>): ByteBuffer = ByteBuffer.wrap(value(args).toString().toByteArray())

    private fun value(v: Any?): Any = when (v) {
        null -> JSONObject.NULL
        is String, is Number, is Boolean -> v
        is List<*> -> JSONArray(v.map(::value))
        else -> JSONObject().put("id", instances.getIdentifier(v) ?: throw IllegalArgumentException("Unsupported value: $v"))
    }

    /** A JSON array becomes a List (JSON null as null); null bytes stay null. */
    fun decode(bytes: ByteBuffer?): Any? = bytes?.let {
        val v = JSONTokener(Charsets.UTF_8.decode(it).toString()).nextValue()
        if (v is JSONArray) List(v.length()) { i -> v.opt(i).takeIf { e -> e != JSONObject.NULL } } else v
    }
}
