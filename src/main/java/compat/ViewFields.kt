package compat

/** View's mScrollY field, looked up by reflection once. */
object ViewFields {
    val cachedField by lazy {
        runCatching { android.view.View::class.java.getDeclaredField("mScrollY").apply { isAccessible = true } }.getOrNull()
    }
}
