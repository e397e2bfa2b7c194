/*
 * Runnable that shows a short toast saying whether a word was added. It must run on a thread with
 * a Looper, such as the main thread, because Toast needs one.
 */
package app.bubble;

import android.content.Context;
import android.widget.Toast;

public final class ToastOnAddResult implements Runnable {

    public final Context context;
    public final boolean added;

    public ToastOnAddResult(Context context, boolean z) {
        this.context = context;
        this.added = z;
    }

    @Override
    public final void run() {
        Toast.makeText(this.context, this.added ? "\u2713 слово добавлено в Parleo" : "Не удалось добавить слово", Toast.LENGTH_SHORT).show();
    }
}
