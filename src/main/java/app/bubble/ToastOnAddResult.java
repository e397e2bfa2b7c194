package app.bubble;

import android.content.Context;
import android.widget.Toast;

/**
 * Posted as a Runnable so the toast can be shown on a thread with a looper after a background add
 * finishes.
 */
public final class ToastOnAddResult implements Runnable {

    public final Context context;
    public final boolean added;

    public ToastOnAddResult(Context context, boolean z) {
        this.context = context;
        this.added = z;
    }

    @Override
    public final void run() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.added ? "\u2713 слово добавлено в Parleo" : "Не удалось добавить слово");
        int i2 = 0;
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.context, sb.toString(), i2).show();
    }
}
