/*
 * Static helpers that each forward to a single platform call. They cover building WindowInsets
 * through WindowInsets.Builder with its system, stable, gesture and tappable insets, creating a
 * GPU-usable RGBA ImageReader, and promoting ListenBubbleService to a foreground service. Callers
 * use only these static methods, so each newer API is referenced in one place.
 */
package app.bubble;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.view.WindowInsets;

import ru.parleo.app.ListenBubbleService;

public abstract class InsetsCompat {
    public static ImageReader createImageReader(int width, int height) {
        // Up to 3 images buffered, which the GPU samples and draws to.
        return ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
    }

    /**
     * Returns an empty builder. The overload below starts from the values of an existing
     * WindowInsets, so unchanged insets carry over.
     */
    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newInsetsBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    /**
     * Each setter changes the given builder in place and returns nothing; the caller still calls
     * build() on it to get WindowInsets.
     */
    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    /**
     * Starts the service in the foreground with notification id 43 and the microphone foreground
     * service type, so recording is allowed while in the background.
     */
    public static void startForegroundWithType(ListenBubbleService service, Notification notification) {
        service.startForeground(43, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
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
