package app.tasks

import kotlin.jvm.internal.Ref
import ru.parleo.app.ListenBubbleService

/** Shows a recognition result on the listen panel; posted to the service's handler. */
class PostedAction(
    val service: ListenBubbleService,
    val result: Ref.ObjectRef<String>,
    val text: String,
    val alt: Ref.ObjectRef<String>,
    val kind: Int
) : Runnable {
    override fun run() {
        // Nothing recognised (failed upload or a too short recording) counts as not heard.
        if (result.element.isEmpty()) service.showNotHeard()
        else service.setPanelContent(result.element, text, alt.element)
    }
}
