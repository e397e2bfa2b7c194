package app.bubble;

import android.os.Handler;
import android.os.Looper;

import app.speech.AudioPlaybackRunnable;
import app.tasks.ActionTask;
import ru.parleo.app.WordInputActivity;
import util.Functions;

/** The word input screen's requests: mode 0 translates the text, mode 1 adds it to the dictionary. */
public final class SearchTask implements Runnable {
    private final WordInputActivity activity;
    private final String text;
    private final int mode;

    public SearchTask(WordInputActivity activity, String text, int mode) {
        this.activity = activity;
        this.text = text;
        this.mode = mode;
    }

    @Override
    public final void run() {
        Handler main = new Handler(Looper.getMainLooper());
        if (mode == 0) {
            main.post(new AudioPlaybackRunnable(activity, Functions.translate(activity, text).trim(), text, 7));
        } else {
            main.post(new ActionTask(3, activity, Functions.addWord(activity, text, "Android (word input)")));
        }
    }
}
