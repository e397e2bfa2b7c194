/*
 * Hands control back to ListenBubbleService when a MediaPlayer finishes playing, by calling its
 * releasePlayer method from the completion callback.
 */
package app.bubble;

import android.media.MediaPlayer;

import ru.parleo.app.ListenBubbleService;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ListenBubbleService service;

    public PlaybackCompletionListener(ListenBubbleService service) {
        this.service = service;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.service.releasePlayer();
    }
}
