/*
 * Kotlin function object used as a button callback for ListenBubbleService; a code fixed at
 * construction picks which service action a press triggers. The button argument is only checked
 * for null and not otherwise used, and the result is always Unit.
 */
package app.bubble;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import ru.parleo.app.ListenBubbleService;

public final class ListenButtonHandler implements Function1 {
    /**
     * Codes 0, 1, 2, 5 and 7 call startRecording, code 3 calls submitRecording, and codes 4, 6 and
     * any other value call openWordInput.
     */
    public final int buttonAction;
    public final ListenBubbleService service;

    public ListenButtonHandler(ListenBubbleService service, int action) {
        this.buttonAction = action;
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj) {
        int action = this.buttonAction;
        Unit unit = Unit.INSTANCE;
        ListenBubbleService service = this.service;
        // The cast runs before the null check. A non-Button argument throws ClassCastException,
        // while null passes the cast and then fails checkNotNullParameter with the name "it".
        Button button = (Button) obj;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(button, "it");
                service.startRecording();
                return unit;
            case 1:
                Intrinsics.checkNotNullParameter(button, "it");
                service.startRecording();
                return unit;
            case 2:
                Intrinsics.checkNotNullParameter(button, "it");
                service.startRecording();
                return unit;
            case 3:
                Intrinsics.checkNotNullParameter(button, "it");
                service.submitRecording();
                return unit;
            case 4:
                Intrinsics.checkNotNullParameter(button, "it");
                service.openWordInput();
                return unit;
            case 5:
                Intrinsics.checkNotNullParameter(button, "it");
                service.startRecording();
                return unit;
            case 6:
                Intrinsics.checkNotNullParameter(button, "it");
                service.openWordInput();
                return unit;
            case 7:
                Intrinsics.checkNotNullParameter(button, "it");
                service.startRecording();
                return unit;
            default:
                Intrinsics.checkNotNullParameter(button, "it");
                service.openWordInput();
                return unit;
        }
    }
}
