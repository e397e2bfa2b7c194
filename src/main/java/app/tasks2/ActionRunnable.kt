/*
 * A Runnable that picks its job by kind and casts source to the matching owner. Kind 0 drives
 * auto-scrolling one animation frame at a time, reposting itself with postOnAnimation until the
 * scroller ramps down. Kind 3 polls the recorder's amplitude every 100 ms to decide when a speech
 * recording ends, and kind 4 checks audio routing every 1500 ms to keep calls off the earpiece.
 * Kinds 1 and 2 are one-shot UI updates for a popup list and a toolbar overflow menu.
 */
package app.tasks2

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.SystemClock
import android.view.MotionEvent
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.Toolbar

import core.TaskOwner
import media.AudioRouting
import widget.PopupListView

import ru.parleo.app.ListenBubbleService
import ru.parleo.app.MainActivity

class ActionRunnable(val kind: Int, val source: Any?) : Runnable {

    /**
     * Builds the instance with kind 5, so it runs the else branch; the Int argument is never read.
     */
    constructor(source: TaskOwner, ignored: Int) : this(5, source)

    override fun run() {
        when (kind) {
            0 -> {
                val f = source as AutoScrollController
                val d = f.targetView
                val b = f.scroller
                if (!f.animating) return
                // A pending reset restarts the ramp at the current time, with stopTime -1 meaning
                // no stop has been requested.
                if (f.needsReset) {
                    f.needsReset = false
                    val t = AnimationUtils.currentAnimationTimeMillis()
                    b.startTime = t
                    b.stopTime = -1
                    b.lastDeltaTime = t
                    b.stopValue = 0.5f
                }
                // Scrolling ends once the ramp-down after stopTime has elapsed, or as soon as the
                // controller no longer wants to animate.
                if (b.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > b.stopTime + b.rampDownDuration ||
                    !f.shouldAnimate()
                ) {
                    f.animating = false
                    return
                }
                // A one-off ACTION_CANCEL is sent to the target view so any touch gesture it was
                // tracking is dropped before the list scrolls.
                if (f.needsCancel) {
                    f.needsCancel = false
                    val uptime = SystemClock.uptimeMillis()
                    val ev = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                    d.onTouchEvent(ev)
                    ev.recycle()
                }
                if (b.lastDeltaTime == 0L) {
                    throw RuntimeException("Cannot compute scroll delta before calling start()")
                }
                val time = AnimationUtils.currentAnimationTimeMillis()
                val v = b.valueAt(time)
                // Elapsed time scaled by the eased ramp value and the scroll velocity
                val dt = (time - b.lastDeltaTime).toFloat() * (v * 4.0f + -4.0f * v * v) * b.velocity
                b.lastDeltaTime = time
                f.targetList.scrollListBy(dt.toInt())
                d.postOnAnimation(this)
            }
            1 -> {
                // Clears the pending hover callback and refreshes the drawable state of the popup
                // list.
                val w = source as PopupListView
                w.hoverRunnable = null
                w.drawableStateChanged()
            }
            2 -> {
                val toolbar = source as Toolbar
                // The overflow menu is shown only when both the menu view and its presenter exist;
                // otherwise nothing happens.
                val menuView = toolbar.mMenuView
                if (menuView != null) {
                    val presenter = menuView.mPresenter
                    if (presenter != null) presenter.showOverflowMenu()
                }
            }
            3 -> {
                val bubble = source as ListenBubbleService
                val threshold = bubble.speechThreshold
                // With no recorder, polling stops because nothing is reposted.
                val r = bubble.recorder ?: return
                var amp = 0
                try {
                    // A failed amplitude read counts as 0 for this tick.
                    amp = r.maxAmplitude
                } catch (e: Exception) {
                }
                val now = SystemClock.elapsedRealtime()
                // peakAmplitude only grows, so it holds the loudest amplitude seen so far.
                if (amp > bubble.peakAmplitude) bubble.peakAmplitude = amp
                val effThreshold =
                    if (!bubble.speechDetected) threshold else maxOf(threshold, bubble.peakAmplitude / 4)
                if (amp > effThreshold) {
                    bubble.speechDetected = true
                    bubble.lastSpeechAt = now
                }
                bubble.activeView?.let { av ->
                    val level = amp / 14000f + 0.04f
                    av.scaleX = level.coerceAtMost(1.0f)
                }
                // Stop after silence following speech, give up when nothing was heard, or cap the session length
                if (bubble.speechDetected && now - bubble.lastSpeechAt > bubble.endSilenceMs) {
                    bubble.submitRecording()
                } else if (!bubble.speechDetected && now - bubble.recordStartedAt > bubble.maxSilenceMs) {
                    bubble.showNotHeard()
                } else if (now - bubble.recordStartedAt > bubble.sessionLimitMs) {
                    bubble.submitRecording()
                } else {
                    // Only this branch reposts, so each ending path stops the polling.
                    bubble.handler.postDelayed(this, 100)
                }
            }
            4 -> {
                val act = source as MainActivity
                val am = act.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // From Android S, a communication device set to the built-in earpiece is moved to
                // the first built-in speaker found, and nothing changes when there is none.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val comm = am.communicationDevice
                    if (comm != null && comm.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                        var speaker: AudioDeviceInfo? = null
                        for (d in am.availableCommunicationDevices)
                            if (d.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                                speaker = d
                                break
                            }
                        speaker?.let { AudioRouting.setCommunicationDevice(am, it) }
                    }
                } else {
                    // On older versions, speakerphone is turned on only in communication mode when
                    // neither it nor a wired headset is already active.
                    if (am.mode == AudioManager.MODE_IN_COMMUNICATION &&
                        !am.isSpeakerphoneOn && !am.isWiredHeadsetOn
                    ) {
                        @Suppress("DEPRECATION")
                        am.isSpeakerphoneOn = true
                    }
                }
                // The check reposts itself unconditionally, so it repeats every 1.5 s until the
                // callback is removed from the handler.
                act.handler.postDelayed(this, 1500)
            }
            else -> {
                val target = (source as TaskOwner).target
            }
        }
    }
}
