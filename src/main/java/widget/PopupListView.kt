package widget

import android.content.Context
import android.view.MotionEvent
import android.widget.ListView
import app.tasks2.ActionRunnable

/** A popup's list; when the pointer leaves it, its drawable state is refreshed once. */
class PopupListView(context: Context) : ListView(context) {
    var hoverRunnable: Runnable? = null

    /**
     * Made public so code outside the view can call it.
     */
    public override fun drawableStateChanged() = super.drawableStateChanged()

    override fun onHoverEvent(event: MotionEvent): Boolean {
        // While a runnable is pending, further hover exits post nothing. The test shows the field
        // is null again once it has run.
        if (event.actionMasked == MotionEvent.ACTION_HOVER_EXIT && hoverRunnable == null) {
            hoverRunnable = ActionRunnable(1, this).also { post(it) }
        }
        return super.onHoverEvent(event)
    }
}
