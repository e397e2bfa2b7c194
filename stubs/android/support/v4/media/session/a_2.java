// Stand-in for the outside library's emoji loader callback (obfuscated name a_2), which the host
// hands in: onLoaded on success, p on failure.
package android.support.v4.media.session;

import android.graphics.Typeface;

public abstract class a_2 {
    public abstract void onLoaded(Typeface typeface);

    public abstract void p(Throwable t);
}
