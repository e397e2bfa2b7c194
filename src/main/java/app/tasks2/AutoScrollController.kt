package app.tasks2

import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ListView

/** Scrolls a ListView frame by frame while a touch is held near its top or bottom edge. */
class AutoScrollController(val targetList: ListView) : View.OnTouchListener {
    val targetView: View = targetList
    val scroller = Scroller()
    var animating = false
    var needsReset = false
    var needsCancel = false

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // The edge zones are the top and bottom fifths; speed is in pixels per ms.
                val edge = v.height / 5
                scroller.velocity = if (event.y < edge) -1f else if (event.y > v.height - edge) 1f else 0f
                if (!animating && shouldAnimate()) {
                    animating = true
                    needsReset = true
                    needsCancel = true
                    targetView.postOnAnimation(ActionRunnable(0, this))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                // Before the first frame there is nothing to ramp down.
                if (needsReset) animating = false else scroller.requestStop()
        }
        return false
    }

    fun shouldAnimate() = scroller.velocity != 0f && targetList.canScrollList(if (scroller.velocity > 0) 1 else -1)

    /** The speed ramp: 0 to 0.5 over 500 ms after start, from a stop (1 - stopValue) to 1. */
    class Scroller {
        var startTime = 0L
        var stopTime = -1L
        var lastDeltaTime = 0L
        var stopValue = 0f
        var rampDownDuration = 500L
        var velocity = 0f

        fun valueAt(time: Long): Float = when {
            time < startTime -> 0f
            stopTime < 0 || time < stopTime -> 0.5f * ((time - startTime) / 500f).coerceIn(0f, 1f)
            else -> 1 - stopValue + stopValue * ((time - stopTime) / rampDownDuration.toFloat()).coerceIn(0f, 1f)
        }

        fun requestStop() {
            val now = AnimationUtils.currentAnimationTimeMillis()
            stopValue = valueAt(now)
            stopTime = now
        }
    }
}
