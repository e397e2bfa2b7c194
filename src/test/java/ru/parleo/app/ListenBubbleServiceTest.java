package ru.parleo.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.waitFor;

import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.*;
import android.widget.Button;
import java.io.File;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import java.time.Duration;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import testing.*;

@RunWith(RobolectricTestRunner.class)
public class ListenBubbleServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The path the service records to; the tests write into it and check whether it has been
     * deleted.
     */
    final File rec = new File(app.getCacheDir(), "listen.m4a");
    ListenBubbleService svc;

    /** A microphone at a set level. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        /**
         * Static, so a value set in one test carries over to the next unless that test sets it
         * again; only tests configured with Mic read it.
         */
        static int level;

        @Implementation
        protected int getMaxAmplitude() {
            return level;
        }
    }

    @BeforeClass
    public static void backend() {
        StandInBackend.ensureRunning();
    }

    /** Starts the panel the way MainActivity does for eb_action "listen". */
    void start() {
        // Microphone and overlay permissions are granted first; without them MainActivity asks for
        // them and starts no service.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("eb_action", "listen")).create();
        // The service that MainActivity started is picked up from the queue and run through create
        // and one start command.
        svc = Robolectric.buildService(ListenBubbleService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
    }

    /** The stand-in recogniser reads the recording as a transcript. */
    void say(String transcript) {
        // Pads the transcript with spaces to 900 characters, so the file is larger than the 800
        // bytes that count as too few to upload.
        FilesKt.writeText(rec, String.format("%-900s", transcript), Charsets.UTF_8);
    }

    List<String> texts() { return Views.texts(svc.panel); }

    /**
     * The first text in the panel is its status title.
     */
    String title() { return texts().get(0); }

    /**
     * Returns the clicked button so a test can check its label or enabled state afterwards.
     */
    Button click(String text) {
        Button b = Views.byText(svc.panel, text);
        b.performClick();
        return b;
    }

    void recognise(String transcript) {
        say(transcript);
        click("Готово");
        // The recognising title shows as soon as the button is clicked; the test then waits for
        // the background result.
        assertEquals("Распознаю…", title());
        waitFor(() -> !title().equals("Распознаю…"));
    }

    /**
     * Moves the paused main looper's clock forward and runs everything due in that time.
     */
    void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** Listening 300 ms before ms, ended 200 ms after. */
    void listensFor(long ms) {
        idle(ms - 300);
        assertEquals("Слушаю…", title());
        idle(500);
    }

    int drag(int action, float y) {
        svc.panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
        // Returns the window's y after each event, so a test can follow the drag step by step.
        return svc.layoutParams.y;
    }

    String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Extras that were not set print as "null", and the flags print as one decimal int.
        return i.getComponent().getShortClassName() + " " + i.getFlags() + " " + i.getStringExtra("eb_action") + " "
                + i.getStringExtra("eb_en") + " " + i.getStringExtra("eb_ru");
    }

    @Test
    public void listensAndRecognises() {
        start();
        assertTrue(svc.panel.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, svc.layoutParams.type);
        assertEquals(Gravity.BOTTOM, svc.layoutParams.gravity);
        // The panel runs as a foreground service with notification id 43.
        assertEquals(43, shadowOf(svc).getLastForegroundNotificationId());
        assertEquals(rec.getPath(), shadowOf(svc.recorder).getOutputPath());
        assertEquals(asList("Слушаю…", "Готово", "Написать"), texts());
        recognise("hello friend\nhello buddy");
        assertEquals(asList("hello friend", "привет друг", "или: hello buddy"), texts().subList(0, 3));
        // Recognition deletes the recording once it has been used.
        assertFalse(rec.exists());
        // 800 bytes are too few to upload
        click("Слушать снова");
        // 800 zero bytes replace the padded transcript.
        FilesKt.writeBytes(rec, new byte[800]);
        click("Готово");
        waitFor(() -> title().equals("Не расслышал"));
        click("Написать");
        assertEquals(".WordInputActivity 268435456 null null null", started());
    }

    @Test
    public void translatesOnDemand() {
        start();
        // a result whose translation did not come with it
        svc.setPanelContent("good day", "", "");
        click("Перевести");
        assertEquals("Перевожу…", title());
        waitFor(() -> texts().contains("хороший день"));
        // no word the translator knows (404): no connection
        click("Слушать снова");
        recognise("zzz qqq");
        click("Перевести");
        waitFor(() -> title().equals("Нет связи"));
        click("Ещё раз");
        assertEquals("Слушаю…", title());
    }

    @Test
    public void playsTheHeardText() {
        start();
        recognise("good morning");
        File clip = new File(app.getCacheDir(), "eb_say.mp3");
        // The clip is registered as 300 ms long, so idling 400 ms lets playback finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new MediaInfo(300, 0));
        Button play = click("Озвучить");
        waitFor(() -> svc.player != null);
        assertTrue(play.isEnabled() && svc.player.isPlaying());
        idle(400);
        // When playback ends, the service clears its player.
        assertNull(svc.player);
        // no connection: no audio
        StandInBackend.unreachable(() -> {
            play.performClick();
            waitFor(() -> play.getText().toString().equals("Нет звука"));
        });
        // The button is enabled again after the failure, so the user can retry.
        assertTrue(play.isEnabled());
        // a clip that fails to load: its player is released
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new java.io.IOException("corrupt"));
        android.media.MediaPlayer[] made = {null};
        // Records the player the service creates, since svc.player is already null when the load
        // fails.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0] = player);
        play.performClick();
        waitFor(() -> made[0] != null);
        // END is the state after release, so the failed player was released and not just dropped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made[0]).getState());
        assertNull(svc.player);
    }

    @Test
    public void addsTheHeardWord() {
        start();
        recognise("book");
        // no connection: the button comes back
        StandInBackend.unreachable(() -> waitFor(click("В словарь")::isEnabled));
        Button add = click("В словарь");
        assertEquals("Добавляю…", add.getText().toString());
        waitFor(() -> add.getText().toString().equals("В словаре"));
    }

    @Test
    public void sendsToTheMainScreen() {
        start();
        recognise("good day\ngood time");
        click("Отправить");
        assertEquals(".MainActivity 872415232 xlate good day хороший день", started());
        // Sending stops the service, but its panel object is still there to click again below.
        assertTrue(shadowOf(svc).isStoppedBySelf());
        click("Отправить вариант");
        // The variant sends the alternative in place of the translation.
        assertEquals(".MainActivity 872415232 xlate good day good time", started());
    }

    @Test
    public void movesAndLeavesForWordInput() {
        start();
        drag(MotionEvent.ACTION_DOWN, 500);
        // The finger moves 120 px up from 500 to 380, and with bottom gravity y rises by the same
        // 120.
        assertEquals(120, drag(MotionEvent.ACTION_MOVE, 380));
        // 500 − 700 would give −200, yet y is 0, so the panel is not placed below its bottom
        // start.
        assertEquals(0, drag(MotionEvent.ACTION_MOVE, 700));
        click("Написать");
        assertEquals(".WordInputActivity 268435456 null null null", started());
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    @Config(shadows = Mic.class)
    public void levelLoopEndsTheRecording() {
        start();
        say("hello");
        // silence: not heard once maxSilenceMs has passed
        Mic.level = 0;
        listensFor(svc.maxSilenceMs);
        assertEquals("Не расслышал", title());
        assertFalse(rec.exists());
        // speech all along: submitted at the session limit
        click("Ещё раз");
        say("hello");
        Mic.level = 12000;
        listensFor(svc.sessionLimitMs);
        waitFor(() -> texts().contains("привет"));
        // after a peak of 12000 the bar is 3000: 2000 is silence, submitted after endSilenceMs
        click("Слушать снова");
        say("hello");
        // The level stays at 12000 for 200 ms, so this session has a high peak before it drops.
        idle(200);
        Mic.level = 2000;
        listensFor(svc.endSilenceMs);
        waitFor(() -> texts().contains("привет"));
    }
}
