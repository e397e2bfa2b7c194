/*
 * Lets the user slide the listening panel window up and down, ignoring horizontal movement.
 * ACTION_DOWN records the window's y and the raw touch y into Ref holders. Each ACTION_MOVE
 * rewrites the service's layout params from them and pushes the change through its window manager.
 * Other actions return false.
 */
package app.bubble;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import ru.parleo.app.ListenBubbleService;

public final class ListenDragListener implements View.OnTouchListener {
    public final Ref.IntRef initialY;
    public final ListenBubbleService service;
    public final Ref.FloatRef touchStartY;
    public final LinearLayout listenView;

    public ListenDragListener(Ref.IntRef initialY, ListenBubbleService service, Ref.FloatRef touchStartY, LinearLayout listenView) {
        this.initialY = initialY;
        this.service = service;
        this.touchStartY = touchStartY;
        this.listenView = listenView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();

        Ref.IntRef initialY = this.initialY;
        ListenBubbleService service = this.service;
        Ref.FloatRef touchStartY = this.touchStartY;

        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                return false;
            }
            WindowManager.LayoutParams layoutParams2 = service.layoutParams;
            if (layoutParams2 != null) {
                // The finger offset is subtracted, so moving up raises y, and y is clamped at 0.
                // Example: y 200 at down, raw y 800 at down and 750 now gives 200 - (-50) = 250.
                // Dragging 300 px down from y 200 gives -100, which is clamped to 0.
                layoutParams2.y = Math.max(0, initialY.element - ((int) (motionEvent.getRawY() - touchStartY.element)));
                ViewManager viewManager = service.windowManager;
                if (viewManager != null) {
                    viewManager.updateViewLayout(this.listenView, layoutParams2);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("wm");
                    throw null;
                }
            } else {
                // Both branches throw UninitializedPropertyAccessException when the service's
                // layout params ("lp") or window manager ("wm") are not yet set.
                Intrinsics.throwUninitializedPropertyAccessException("lp");
                throw null;
            }
        } else {
            WindowManager.LayoutParams layoutParams = service.layoutParams;
            if (layoutParams != null) {
                initialY.element = layoutParams.y;
                touchStartY.element = motionEvent.getRawY();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("lp");
                throw null;
            }
        }
        return true;
    }
}
