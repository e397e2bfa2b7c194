/*
 * Dispatches view clicks by a numeric kind, with the target and payload typed as Object and cast
 * per case, so a mismatched pair fails with ClassCastException on click. Kind 0 starts translating
 * an English phrase from the listening service, and any other kind submits the word input form.
 */
package app.bubble;

import android.view.View;
import android.widget.Button;

import app.speech.AudioPlaybackRunnable;
import ru.parleo.app.ListenBubbleService;
import ru.parleo.app.WordInputActivity;

public final class ClickHandler implements View.OnClickListener {
    private final int kind;
    private final Object target;
    private final Object payload;

    public ClickHandler(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
    }

    @Override
    public final void onClick(View v) {
        Object target = this.target;
        Object payload = this.payload;
        switch (this.kind) {
            case 0: {
                ListenBubbleService listenBubbleService = (ListenBubbleService) target;
                String english = (String) payload;
                // Marks the service as translating and shows a waiting panel before the background
                // work (mode 4 of AudioPlaybackRunnable) begins on its own thread.
                listenBubbleService.translating = true;
                listenBubbleService.setPanelContent("Перевожу…", listenBubbleService.makeTextView("Пара секунд.", 15.0f, listenBubbleService.colorPrimary, false));
                new Thread(new AudioPlaybackRunnable(listenBubbleService.getApplicationContext(), english, listenBubbleService, 4)).start();
                return;
            }
            default: {
                Button button = (Button) target;
                WordInputActivity wordInputActivity = (WordInputActivity) payload;
                // Disabling the button first stops repeated taps from submitting the text again.
                button.setEnabled(false);
                wordInputActivity.submitText();
                return;
            }
        }
    }
}
