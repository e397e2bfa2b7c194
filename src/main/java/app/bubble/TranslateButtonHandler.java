/*
 * Button callback for ListenBubbleService that disables the pressed button and starts a
 * SpeakRequestTask for one word on a new thread. Type 0 runs the task in mode 1. Any other type
 * first relabels the button with a progress text and uses mode 0.
 */
package app.bubble;

import android.content.Context;
import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import ru.parleo.app.ListenBubbleService;

public final class TranslateButtonHandler implements Function1 {
    private final int type;
    private final ListenBubbleService service;
    private final String word;

    public TranslateButtonHandler(ListenBubbleService service, String word, int type) {
        this.type = type;
        this.service = service;
        this.word = word;
    }

    @Override
    public final Object invoke(Object obj) {
        Button b = (Button) obj;
        Unit unit = Unit.INSTANCE;
        switch (this.type) {
            case 0: {
                Intrinsics.checkNotNullParameter(b, "b");
                b.setEnabled(false);
                ListenBubbleService service = this.service;
                Context appContext = service.getApplicationContext();
                // Nothing in this handler re-enables the button. The task receives the button
                // along with the service and the application context.
                new Thread(new SpeakRequestTask(appContext, word, service, b, 1)).start();
                return unit;
            }
            default: {
                Intrinsics.checkNotNullParameter(b, "b");
                b.setEnabled(false);
                b.setText("Добавляю…");
                ListenBubbleService service2 = this.service;
                Context appContext2 = service2.getApplicationContext();
                new Thread(new SpeakRequestTask(appContext2, word, service2, b, 0)).start();
                return unit;
            }
        }
    }
}
