/*
 * Static one-call wrappers for getting the sRGB color space, starting a foreground service from
 * MainActivity or WordInputActivity, and marking an EditText as important for autofill.
 */
package app.bubble;

import android.content.Intent;
import android.graphics.ColorSpace;
import android.view.View;
import android.widget.EditText;

import ru.parleo.app.MainActivity;
import ru.parleo.app.WordInputActivity;

public abstract class MiscCompat {
    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    /**
     * The intent is passed through unchanged; the caller chooses which service it names.
     */
    public static void startMainForegroundService(MainActivity mainActivity, Intent intent) {
        mainActivity.startForegroundService(intent);
    }

    public static void startWordInputForegroundService(WordInputActivity wordInputActivity, Intent intent) {
        wordInputActivity.startForegroundService(intent);
    }

    public static void setAutofillImportant(EditText view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
