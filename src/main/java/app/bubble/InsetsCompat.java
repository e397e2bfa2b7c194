package app.bubble;

import android.app.Notification;
import android.graphics.Insets;
import android.media.ImageReader;
import android.view.WindowInsets;

import ru.parleo.app.ListenBubbleService;

public abstract class InsetsCompat {
    public static ImageReader createImageReader(int i, int i2) {
        // Format 1 is PixelFormat.RGBA_8888 with up to 3 images buffered; the usage flags 768L are
        // passed as they stand.
        return ImageReader.newInstance(i, i2, 1, 3, 768L);
    }

    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newInsetsBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    /**
     * Starts the service in the foreground with notification id 43 and foreground service type
     * 128, which is the microphone type, so recording is allowed while in the background.
     */
    public static void startForegroundWithType(ListenBubbleService service, Notification notification) {
        service.startForeground(43, notification, 128);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }
}
