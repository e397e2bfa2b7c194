package app.bubble;

import android.content.Context;
import android.widget.Button;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.speech.AudioPlaybackRunnable;
import app.tasks.ActionTask;
import kotlin.io.ByteStreamsKt;
import ru.parleo.app.ListenBubbleService;
import util.Functions;

/**
 * Worker for a result's buttons: mode 1 fetches the word's speech audio, mode 0 adds the word to
 * the dictionary; either way the answer goes back to the main thread with the button.
 */
public final class SpeakRequestTask implements Runnable {
    private final Context context;
    private final String word;
    private final ListenBubbleService service;
    private final Button button;
    private final int mode;

    public SpeakRequestTask(Context context, String word, ListenBubbleService service, Button button, int mode) {
        this.context = context;
        this.word = word;
        this.service = service;
        this.button = button;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode != 1) {
            service.handler.post(new ActionTask(2, Functions.addWord(context, word, "Android (listen)"), button));
            return;
        }
        // Audio bytes, or null when the request failed or was refused.
        byte[] audio = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("https://speech.example/api/tts").openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            Functions.applyClientHeaders(context, conn, "Android (listen)");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(new JSONObject().put("text", word).toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                try (InputStream in = conn.getInputStream()) {
                    audio = ByteStreamsKt.readBytes(in);
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            if (conn != null) conn.disconnect();
        }
        service.handler.post(new AudioPlaybackRunnable(button, audio, service, 6));
    }
}
