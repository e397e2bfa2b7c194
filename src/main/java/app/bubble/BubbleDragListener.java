/*
 * Moves a floating bubble window with the finger, and treats a touch that never left a small slop
 * radius as a tap that opens WordInputActivity. On ACTION_DOWN the listener snapshots the window
 * position and the raw touch point into Ref holders and clears the drag flag. Each ACTION_MOVE
 * repositions the window by the raw offset from that snapshot, and sets the flag once the offset
 * passes 6 dp. ACTION_UP then reads the flag. The holders outlive single events, so a DOWN must
 * come before MOVE and UP for the offsets to mean anything.
 */
package app.bubble;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import ru.parleo.app.BubbleService;
import ru.parleo.app.WordInputActivity;

public final class BubbleDragListener implements View.OnTouchListener {

    /**
     * Window x at the start of the gesture. Along with initialY, touchStartX and touchStartY, it
     * is written only on ACTION_DOWN and read on every later move.
     */
    public final Ref.IntRef initialX;
    public final WindowManager.LayoutParams params;
    public final Ref.IntRef initialY;
    public final Ref.FloatRef touchStartX;
    public final Ref.FloatRef touchStartY;
    /**
     * True once the current gesture has moved past the slop. It is reset on each ACTION_DOWN and
     * checked on ACTION_UP.
     */
    public final Ref.BooleanRef dragged;
    public final BubbleService service;
    public final TextView bubbleView;

    public BubbleDragListener(Ref.IntRef initialX, WindowManager.LayoutParams params, Ref.IntRef initialY, Ref.FloatRef touchStartX, Ref.FloatRef touchStartY, Ref.BooleanRef dragged, BubbleService service, TextView bubbleView) {
        this.initialX = initialX;
        this.params = params;
        this.initialY = initialY;
        this.touchStartX = touchStartX;
        this.touchStartY = touchStartY;
        this.dragged = dragged;
        this.service = service;
        this.bubbleView = bubbleView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        Ref.BooleanRef touchDragState = this.dragged;
        Ref.IntRef touchPosition = this.initialX;
        WindowManager.LayoutParams layoutParams = this.params;
        Ref.IntRef touchPosition2 = this.initialY;
        Ref.FloatRef rawCoordinate = this.touchStartX;
        Ref.FloatRef rawCoordinate2 = this.touchStartY;
        // Anything but down, up and move is left unhandled by returning false.
        if (action != MotionEvent.ACTION_DOWN) {
            BubbleService bubbleService = this.service;
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    return false;
                }
                // Once the finger moved beyond the slop, the gesture counts as a drag
                if (Math.abs(motionEvent.getRawX() - rawCoordinate.element) > bubbleService.dpToPx(6) || Math.abs(motionEvent.getRawY() - rawCoordinate2.element) > bubbleService.dpToPx(6)) {
                    touchDragState.element = true;
                }
                // The bubble follows even moves inside the slop; the slop only decides tap versus
                // drag. Example: window x 100 at down, raw x 500 at down and 530 now gives x =
                // 130.
                layoutParams.x = touchPosition.element + ((int) (motionEvent.getRawX() - rawCoordinate.element));
                layoutParams.y = touchPosition2.element + ((int) (motionEvent.getRawY() - rawCoordinate2.element));
                ViewManager viewManager = bubbleService.windowManager;
                if (viewManager != null) {
                    viewManager.updateViewLayout(this.bubbleView, layoutParams);
                    return true;
                }
                // Reached only when the service's window manager is still null; this throws
                // UninitializedPropertyAccessException naming "wm".
                Intrinsics.throwUninitializedPropertyAccessException("wm");
                throw null;
            } else if (!touchDragState.element) {
                // A new task is required when starting an activity from a service context.
                bubbleService.startActivity(new Intent(bubbleService, WordInputActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {
            touchPosition.element = layoutParams.x;
            touchPosition2.element = layoutParams.y;
            rawCoordinate.element = motionEvent.getRawX();
            rawCoordinate2.element = motionEvent.getRawY();
            touchDragState.element = false;
        }
        return true;
    }
}
