package app.tasks

import java.util.IdentityHashMap

/** Identifiers of the native objects the other side of the channels knows. */
class InstanceManager {
    private val ids = IdentityHashMap<Any, Long>()

    /** Registers an instance the host created; returns its identifier. */
    fun addHostCreatedInstance(instance: Any): Long = ids.getOrPut(instance) { 65536L + ids.size }

    fun getIdentifier(instance: Any): Long? = ids[instance]

    fun containsInstance(instance: Any): Boolean = ids.containsKey(instance)
}
